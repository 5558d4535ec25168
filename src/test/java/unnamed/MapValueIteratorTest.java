/*
 * Checks that MapValueIterator yields all values key by key and that remove drops the last one
 * returned, deleting a key whose list empties and lowering totalSize.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MapValueIteratorTest {
	@Test
	public void iteratesAndRemovesKeepingTotal() {
		MultiValueMap<String, Integer> m = new MultiValueMap<>();
		m.map.put("a", new ArrayList<>(Arrays.asList(1, 2)));
		m.map.put("b", new ArrayList<>(Arrays.asList(3)));
		// totalSize is set by hand because the lists are put into map directly.
		m.totalSize = 3;
		MapValueIterator it = new MapValueIterator(m);
		List<Object> seen = new ArrayList<>();
		while (it.hasNext()) {
			seen.add(it.next());
		}
		assertEquals(Arrays.asList(1, 2, 3), seen);
		it.remove();
		assertFalse(m.map.containsKey("b"));
		assertEquals(2, m.totalSize);
	}
}
