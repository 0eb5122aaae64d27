package unnamed;

/**
 * The layout cursor of TextFlowBox.layout: where the next item goes (offset on the line, height consumed
 * so far), the width a line may take (total less what a row's icon uses), and the last items laid out.
 */
final class ValueTracker {
	/** the next text may break its first word (it starts a line) */
	public boolean lineStart;
	/** the last item laid out */
	public ItemTypes lastItem;
	/** the last item that has a height of its own (text, icon, rule) */
	public ItemTypes lastSizedItem;
	/** the last container closed */
	public ItemTypes lastClosed;
	/** the height of a line when no item gives one */
	public int defaultLineHeight;
	private int total;
	private int used;
	private int offset;
	private int consumed;

	ValueTracker(TextFlowBox box) {
		Canvas2 painter = ServiceLocator.getPainter();
		// With no painter, the default line height is 0.
		defaultLineHeight = painter != null ? painter.loadFont((byte) 2, (byte) 1).getHeight() : 0;
	}

	public final void setTotal(int width) {
		total = width;
	}

	public final void setUsed(int width) {
		used = width;
	}

	/**
	 * For example, a total of 240 with 30 used by an icon leaves 210.
	 */
	public final int getRemaining() {
		return total - used;
	}

	public final int getOffset() {
		return offset;
	}

	public final void setOffset(int x) {
		offset = x;
	}

	public final int getConsumed() {
		return consumed;
	}

	public final void setConsumed(int y) {
		consumed = y;
	}

	/**
	 * Moves back to a line start and a height in one call.
	 */
	public final void restart(int x, int y) {
		offset = x;
		consumed = y;
	}
}
