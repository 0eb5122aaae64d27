/*
 * Caches Bounds images in a Hashtable keyed by int ids wrapped in HashKey objects.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The Bounds cache.
 */
public final class ViewCache {

	private HashKey lookupKey = new HashKey(this);
	private Hashtable entries = new Hashtable();

	public final Bounds lookup(int key) {
		// Key -1 means no image. Lookups reuse one HashKey by setting its value instead of
		// allocating a new one.
		if (key == -1)
			return null;
		lookupKey.value = key;
		return (Bounds) entries.get(lookupKey);
	}

	public final void store(Bounds image, int key) {
		HashKey newKey = new HashKey(this, key);
		// The first image stored for a key stays; later stores with the same key are ignored.
		if (entries.containsKey(newKey))
			return;
		else
			entries.put(newKey, image);
	}

	public final void clear() {
		entries.clear();
	}

	public final void visitAll() {
		Enumeration iter = entries.elements();
		while (iter.hasMoreElements()) {
			iter.nextElement();
		}
	}
	public final void reset() {
		visitAll();
		entries.clear();
	}

}
