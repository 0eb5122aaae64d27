/*
 * Keeps the children in insertion order in a Vector. When the list is built indexed, it also maps
 * each child's id to that child in a Hashtable, so a lookup by id is one hash probe; an unindexed
 * list scans instead.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** The children of a container, in order; an indexed list also finds them by id. */
public final class ObjectList {
	private final Vector items = new Vector();
	private final Hashtable index;

	public ObjectList(boolean indexed) {
		index = indexed ? new Hashtable() : null;
	}

	public void add(Object item) {
		items.addElement(item);

		if (index != null) {
			// The id is an IdComponent's component id or a NamedEntry's key, and -1 means the item
			// has no id. Such items are listed but never indexed, and a later item with the same
			// id replaces the earlier one in the index.
			int id = idOf(item);

			if (id != -1) {
				index.put(new Integer(id), item);
			}
		}
	}

	public int size() {
		return items.size();
	}

	/**
	 * An index out of range gives null, not an exception.
	 */
	public Object getAt(int i) {
		return i >= 0 && i < items.size() ? items.elementAt(i) : null;
	}

	/**
	 * The two paths can disagree: the index returns the last added item with that id, while the
	 * scan returns the first. With id -1, the scan finds the first item that has no id, but the
	 * index finds nothing.
	 */
	public Object getById(int id) {
		if (index != null) {
			return index.get(new Integer(id));
		}

		for (int i = 0; i < items.size(); i++) {
			if (idOf(items.elementAt(i)) == id) {
				return items.elementAt(i);
			}
		}

		return null;
	}

	public Object findByClass(Class type) {
		for (int i = 0; i < items.size(); i++) {
			if (type.isInstance(items.elementAt(i))) {
				return items.elementAt(i);
			}
		}

		return null;
	}

	public Enumeration elements() {
		return items.elements();
	}

	public void clear() {
		items.removeAllElements();

		if (index != null) {
			index.clear();
		}
	}

	private static int idOf(Object item) {
		if (item instanceof IdComponent) {
			return ((IdComponent) item).getComponentId();
		}

		if (item instanceof NamedEntry) {
			return ((NamedEntry) item).getKey();
		}

		return -1;
	}
}
