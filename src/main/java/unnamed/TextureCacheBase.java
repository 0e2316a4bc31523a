/*
 * Synchronized least-recently-used store built on a LinkedHashMap in access order: get and put
 * move a key to the newest end, and trimToSize removes from the oldest end. Subclasses free
 * resources in entryEvicted, which runs while the cache lock is held.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最近最少使用的缓存：超过maxSize时淘汰最久未用的项；淘汰、删除和清空的每一项都交给entryEvicted
 */
public class TextureCacheBase {
	protected int maxSize;
	/**
	 * Access order is true; for example with maxSize 2, put A, put B, get A, then put C evicts B.
	 */
	private final LinkedHashMap map = new LinkedHashMap(16, 0.75f, true);

	public TextureCacheBase(int maxSize) {
		this.maxSize = maxSize;
	}

	public synchronized Object get(Object key) {
		return map.get(key);
	}

	public synchronized Object put(Object key, Object value) {
		Object previous = map.put(key, value);
		// Replacing a key hands the old value to entryEvicted, so each value is released whichever
		// way it leaves the map.
		if (previous != null) {
			entryEvicted(key, previous);
		}
		trimToSize(maxSize);
		return previous;
	}

	public synchronized Object remove(Object key) {
		Object value = map.remove(key);
		if (value != null) {
			entryEvicted(key, value);
		}
		return value;
	}

	public synchronized void evictAll() {
		trimToSize(0);
	}

	private void trimToSize(int size) {
		Iterator it = map.entrySet().iterator();
		// Removing through the iterator keeps it valid; a maxSize of 0 or below empties the cache
		// after every put.
		while (map.size() > size && it.hasNext()) {
			Map.Entry eldest = (Map.Entry) it.next();
			it.remove();
			entryEvicted(eldest.getKey(), eldest.getValue());
		}
	}

	protected void entryEvicted(Object key, Object value) {
	}
}
