// Small stand-in for the bundled collections library's map-based multimap: keys to non-empty value collections.
package unnamed;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiValueMap<K, V> {
	public final Map<K, Collection<V>> map = new LinkedHashMap<>();
	/** The number of values over all keys. */
	public int totalSize;
}
