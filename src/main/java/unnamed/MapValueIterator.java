/*
 * Walks every value of every collection in the owner's map, entry by entry, and never returns
 * keys. Starting on an empty value iterator makes the first next() pull the first entry, and
 * currentKey and currentCollection then track the entry being read.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MapValueIterator implements Iterator {
	public Collection currentCollection;
	public Object currentKey;
	public final Iterator entryIterator;
	public final MultiValueMap owner;
	public Iterator valueIterator;

	public MapValueIterator(MultiValueMap owner) {
		this.owner = owner;
		this.entryIterator = owner.map.entrySet().iterator();
		this.currentKey = null;
		this.currentCollection = null;
		this.valueIterator = EmptyIterator.INSTANCE;
	}

	@Override
	public final boolean hasNext() {
		return this.entryIterator.hasNext() || this.valueIterator.hasNext();
	}

	@Override
	public final Object next() {
		if (this.valueIterator.hasNext()) {
			return this.valueIterator.next();
		}
		Map.Entry entry = (Map.Entry) this.entryIterator.next();
		this.currentKey = entry.getKey();
		Collection collection = (Collection) entry.getValue();
		this.currentCollection = collection;
		this.valueIterator = collection.iterator();
		return this.valueIterator.next();
	}

	@Override
	public final void remove() {
		// An emptied collection's entry is removed too, so hasNext, which only asks whether
		// entries remain, never meets an empty one; totalSize counts single values.
		this.valueIterator.remove();
		Collection collection = this.currentCollection;
		Objects.requireNonNull(collection);
		if (collection.isEmpty()) {
			this.entryIterator.remove();
		}
		this.owner.totalSize--;
	}
}
