/*
 * Draws a vertical scroll track with a proportional thumb and lets pointer drags on it scroll the
 * current text flow content. paint recomputes thumbLength and thumbPosition from the content's
 * scroll state on each call, and the pointer handlers hit-test against those values, so they
 * depend on an earlier paint. A press stores the scroll offset in dragStartOffset; every drag
 * event rewinds to it before applying startY minus endY, so a press must come first. Content with
 * no owner scrolls through the app's page scroller; owned content scrolls through its owner's
 * scroll offset.
 */
package unnamed;

public final class DragScrollBar extends Widget {
	/**
	 * Smallest thumb height in pixels; paint enforces it only when the proportional length is
	 * above zero but below it.
	 */
	private static int minThumbLength;
	/**
	 * Horizontal hit boundary as a percentage of the widget's right coordinate: with right edge
	 * 240 and 85, only x above 204 hits the bar.
	 */
	public static int trackPercent;
	/**
	 * Vertical slack around the thumb, as a percentage of widget height, within which presses and
	 * drags still count as hits.
	 */
	private static int edgeMargin;
	private int thumbLength;
	/**
	 * Top of the thumb in screen pixels, kept as a float so fractional steps per offset pixel are
	 * not lost before drawing.
	 */
	private float thumbPosition;
	/**
	 * Scroll offset captured by onPointerPressed; each drag event restarts from it.
	 */
	private int dragStartOffset;
	private int barColor;

	static {
		minThumbLength = 10;

		trackPercent = 85;

		edgeMargin = 20;
	}

	public DragScrollBar(int id, Container owner, Rect rect,
	                     int trackColor) {
		super(60, owner, rect);

		this.thumbLength = 0;

		this.thumbPosition = 0.0F;

		this.barColor = trackColor;
	}

	public final boolean paint() {
		Canvas2 painter = ServiceLocator.getPainter();
		painter.resetClip();

		// Nothing is drawn when no content is registered, yet paint still reports true.
		if (TextFlowLayout.getContent() != null) {
			int offset = 0;
			int viewSize = 0;
			int contentHeight = 0;
			if (TextFlowLayout.getContent().getOwner() == null) {
				offset = App.getInstance().getPageScroll().getPosition();
				contentHeight = TextFlowLayout.getContent().getContentHeight();
			} else {
				// The drag handler keeps owner offsets at or below zero, so negating gives a
				// non-negative distance like the page scroller's position.
				offset = 0 - TextFlowLayout.getContent().getOwner().getScrollOffset();
				contentHeight = TextFlowLayout.getContent().getOwner().contentHeight;
			}
			viewSize = contentHeight;
			// Maps content offset to track pixels: track height 200 and content height 800 give
			// viewRatio 4 and pixelFactor 0.25, so offset 120 puts the thumb 30 pixels below the
			// track top.
			float viewRatio = (float) viewSize / target.getHeight();
			float pixelFactor = 1.0F / viewRatio;
			this.thumbPosition = target.getTop() + offset * pixelFactor;
			if (viewSize == 0) viewSize = target.getHeight();
			// Track height squared over content height, e.g. 200*200/800 = 50; content no taller
			// than the track gives a length of at least the track height.
			this.thumbLength = target.getHeight() * target.getHeight() / viewSize;

			// Small thumbs are lengthened to minThumbLength and the step per offset pixel is
			// reduced slightly: track 200 and content 10000 give length 4, localAdjust 500 and
			// pixelFactor 0.02 minus 0.0002.
			if (this.thumbLength < minThumbLength && this.thumbLength > 0) {
				float decimal = (float) target.getHeight() / this.thumbLength;
				float localAdjust = decimal * 10.0F;
				float localAdjustInv = 1.0F / localAdjust;
				this.thumbLength = minThumbLength;
				this.thumbPosition = target.getTop() + offset * (pixelFactor - localAdjustInv / 10.0F);
			}

			// Keeps the whole thumb inside the track at either end.
			if (this.thumbPosition < target.getTop()) {
				this.thumbPosition = target.getTop();
			} else if (this.thumbPosition + this.thumbLength > target.getBottom()) {
				this.thumbPosition = target.getBottom() - this.thumbLength;
			}

			painter.setPaint(15527148);
			painter.fillRect(target.getLeft() + 1, target.getTop(),
					target.getWidth(), target.getHeight() - 1);

			// The thumb is drawn only when shorter than the track, that is, when there is more
			// content than fits.
			if (this.thumbLength < target.getHeight()) {
				painter.setPaint(this.barColor);
				painter.fillRect(target.getLeft() + 1, (int) this.thumbPosition,
						target.getWidth(), this.thumbLength);
			}
		}

		return true;
	}

	public final boolean onPointerDragged(int startX, int startY, int endX,
	                                    int endY) {
		// Same hit test as onPointerPressed: beyond the horizontal boundary and within edgeMargin
		// of the thumb vertically, e.g. height 200 gives a 40-pixel band above and below it.
		if (endX <= target.getRight() * trackPercent / 100) return false;

		int margin = target.getHeight() * edgeMargin / 100;
		int min = (int) (this.thumbPosition - margin);
		int max = (int) (this.thumbPosition + this.thumbLength + margin);
		if (endY < min || endY > max) return false;

		// Positive when the pointer is now above startY.
		int delta = startY - endY;

		if (TextFlowLayout.getContent() != null) {
			if (TextFlowLayout.getContent().getOwner() == null) {
				// Integer ratio, e.g. 800/200 = 4 content pixels per pointer pixel; content
				// shorter than the track gives 0, so the position returns to the press offset.
				int scale = TextFlowLayout.getContent().getContentHeight() / target.getHeight();

				// Seeking back to the press offset first makes each drag event absolute: the
				// result is the start offset minus scale times delta, not a sum of earlier events.
				App.getInstance().getPageScroll().seek(this.dragStartOffset);
				int currentOffset = App.getInstance().getPageScroll().getPosition();

				App.getInstance().getPageScroll().seek(currentOffset - scale * delta);

				App.getInstance().markDirty();
			} else {
				// The floor stays at -9999 unless the thumb already touches the track bottom, in
				// which case the current offset, read before the reset below, becomes the floor so
				// dragging cannot go further.
				int minScroll = -9999;
				if (this.thumbPosition + this.thumbLength > target.getBottom() - 1) {
					minScroll = TextFlowLayout.getContent()
							.getOwner().getScrollOffset();
				}

				// Float ratio here, unlike the integer one in the unowned branch, so fractional
				// steps survive until the cast.
				float pixelsPerScroll = (float) TextFlowLayout.getContent()
						.getOwner().contentHeight / target.getHeight();

				TextFlowLayout.getContent().getOwner().setScrollOffset(this.dragStartOffset);
				int currentScroll = TextFlowLayout.getContent().getOwner().getScrollOffset();
				int newScroll = (int) (currentScroll + pixelsPerScroll * delta);

				// The new offset is clamped to the range minScroll to 0 before it is applied, and
				// the owner is then refreshed.
				if (newScroll > 0) TextFlowLayout.getContent().getOwner().setScrollOffset(0);
				else if (newScroll < minScroll) TextFlowLayout.getContent().getOwner().setScrollOffset(minScroll);
				else TextFlowLayout.getContent().getOwner().setScrollOffset(newScroll);

				TextFlowLayout.getContent().getOwner().refresh();
			}
		}
		return true;
	}

	/**
	 * Presses outside the bar return false so other widgets can take them; with no content,
	 * dragStartOffset keeps its previous value.
	 */
	public final boolean onPointerPressed(int x, int y) {
		if (x <= target.getRight() * trackPercent / 100) return false;

		int margin = target.getHeight() * edgeMargin / 100;
		int min = (int) (this.thumbPosition - margin);
		int max = (int) (this.thumbPosition + this.thumbLength + margin);
		if (y < min || y > max) return false;

		if (TextFlowLayout.getContent() != null) {
			if (TextFlowLayout.getContent().getOwner() == null) {
				this.dragStartOffset = App.getInstance().getNavigator().getScrollY();
			} else this.dragStartOffset = TextFlowLayout.getContent().getOwner().getScrollOffset();
		}

		App.getInstance().markDirty();
		return true;
	}

	/**
	 * Only requests a redraw; returning false leaves the release unconsumed.
	 */
	public final boolean onPointerReleased(int x, int y) {
		App.getInstance().markDirty();
		return false;
	}
}
