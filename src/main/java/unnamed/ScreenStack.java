package unnamed;

import java.util.Vector;

/** The back history: one ItemSlot per page left (document, page, scroll and selection, request). */
public final class ScreenStack {
	/**
	 * The last element is the page left most recently.
	 */
	private final Vector slots = new Vector();

	public void push(int documentId, int documentType, int pageId, int scrollPosition, int listScrollOffset, int listSelectedIndex, SessionRequest request, String title, boolean transientPage, int selectedLink) {
		slots.addElement(new ItemSlot(documentId, documentType, pageId, scrollPosition, listScrollOffset, listSelectedIndex, request, title, transientPage, selectedLink));
	}

	/**
	 * Returns null when the history is empty rather than throwing.
	 */
	public ItemSlot pop() {
		if (slots.isEmpty()) {
			return null;
		}

		ItemSlot slot = (ItemSlot) slots.lastElement();
		slots.removeElementAt(slots.size() - 1);

		return slot;
	}

	/**
	 * Like pop, but the slot stays on the stack.
	 */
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
