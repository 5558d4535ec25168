/*
 * Checks that PrivFrame equality and hash code follow the owner and the data bytes by content,
 * across separate but equal arrays, and that toString shows only the owner.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class PrivFrameTest {
	@Test
	public void equalityFollowsOwnerAndData() {
		PrivFrame a = new PrivFrame("owner", new byte[] {1, 2});
		PrivFrame b = new PrivFrame("owner", new byte[] {1, 2});
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new PrivFrame("owner", new byte[] {1, 3}));
		assertNotEquals(a, new PrivFrame("other", new byte[] {1, 2}));
		assertEquals("PRIV: owner=owner", a.toString());
	}
}
