package unnamed;

import java.util.Vector;

/** The back history: one ItemSlot per page left (document, page, scroll and selection, request). */
public final class ScreenStack {
	private final Vector slots = new Vector();

	public void push(int column, int row, int type, int width, int depth, int height, SessionRequest owner, String name, boolean visible, int flags) {
		slots.addElement(new ItemSlot(column, row, type, width, depth, height, owner, name, visible, flags));
	}

	public ItemSlot pop() {
		if (slots.isEmpty()) {
			return null;
		}

		ItemSlot slot = (ItemSlot) slots.lastElement();
		slots.removeElementAt(slots.size() - 1);

		return slot;
	}

	public ItemSlot peek() {
		return slots.isEmpty() ? null : (ItemSlot) slots.lastElement();
	}

	public int size() {
		return slots.size();
	}

	public void clear() {
		slots.removeAllElements();
	}
}
