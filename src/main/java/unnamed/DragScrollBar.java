package unnamed;

public final class DragScrollBar extends Widget {
	private static int minThumbLength;
	public static int trackPercent;
	private static int edgeMargin;
	private int thumbLength;
	private float thumbPosition;
	private int lastValue;
	private int barColor;

	static {
		minThumbLength = 10;

		trackPercent = 85;

		edgeMargin = 20;
	}

	public DragScrollBar(int id, Container parentCanvas, Rect rect,
	                     int trackColor) {
		super(60, parentCanvas, rect);

		this.thumbLength = 0;

		this.thumbPosition = 0.0F;

		this.barColor = trackColor;
	}

	public final boolean isActive() {
		Canvas2 painter = ServiceLocator.getPainter();
		painter.resetClip();

		if (TextFlowLayout.getContent() != null) {
			int offset = 0;
			int viewSize = 0;
			int viewHeight = 0;
			if (TextFlowLayout.getContent().getScrollPane() == null) {
				offset = GameManager.getInstance().getHistory().getOffset();
				viewHeight = TextFlowLayout.getContent().getContentHeight();
			} else {
				offset = 0 - TextFlowLayout.getContent().getScrollPane().getScrollY();
				viewHeight = TextFlowLayout.getContent().getScrollPane().viewHeight;
			}
			viewSize = viewHeight;
			float viewRatio = (float) viewSize / target.getHeight();
			float pixelFactor = 1.0F / viewRatio;
			this.thumbPosition = target.getTop() + offset * pixelFactor;
			if (viewSize == 0) viewSize = -1;
			this.thumbLength = target.getHeight() * target.getHeight() / viewSize;

			if (this.thumbLength < minThumbLength && this.thumbLength > 0) {
				float decimal = (float) target.getHeight() / this.thumbLength;
				float localAdjust = decimal * 10.0F;
				float localAdjustInv = 1.0F / localAdjust;
				this.thumbLength = minThumbLength;
				this.thumbPosition = target.getTop() + offset * (pixelFactor - localAdjustInv / 10.0F);
			}

			if (this.thumbPosition < target.getTop()) {
				this.thumbPosition = target.getTop();
			} else if (this.thumbPosition + this.thumbLength > target.getBottom()) {
				this.thumbPosition = target.getBottom() - this.thumbLength;
			}

			painter.setPaint(15527148);
			painter.drawRect(target.getLeft() + 1, target.getTop(),
					target.getWidth(), target.getHeight() - 1);

			if (this.thumbLength < target.getHeight()) {
				painter.setPaint(this.barColor);
				painter.drawRect(target.getLeft() + 1, (int) this.thumbPosition,
						target.getWidth(), this.thumbLength);
			}
		}

		return true;
	}

	public final boolean onPointerEvent(int pointerId, int startY, int x,
	                                    int y) {
		if (x <= target.getRight() * trackPercent / 100) return false;

		int margin = target.getHeight() * edgeMargin / 100;
		int min = (int) (this.thumbPosition - margin);
		int max = (int) (this.thumbPosition + this.thumbLength + margin);
		if (y < min || y > max) return false;

		int relativeValue = y;
		int delta = startY - relativeValue;

		if (TextFlowLayout.getContent() != null) {
			if (TextFlowLayout.getContent().getScrollPane() == null) {
				int limit = TextFlowLayout.getContent().getContentHeight() / target.getHeight();

				GameManager.getInstance().getHistory().setOffset(this.lastValue);
				int currentOffset = GameManager.getInstance().getHistory().getOffset();

				GameManager.getInstance().getHistory().setOffset(currentOffset - limit * delta);

				GameManager.getInstance().markDirty();
			} else {
				int limitReached = -9999;
				if (this.thumbPosition + this.thumbLength > target.getBottom() - 1) {
					limitReached = TextFlowLayout.getContent()
							.getScrollPane().getScrollY();
				}

				float pixelsPerScroll = (float) TextFlowLayout.getContent()
						.getScrollPane().viewHeight / target.getHeight();

				TextFlowLayout.getContent().getScrollPane().setScrollY(this.lastValue);
				int currentScroll = TextFlowLayout.getContent().getScrollPane().getScrollY();
				int newScroll = (int) (currentScroll + pixelsPerScroll * delta);

				if (newScroll > 0) TextFlowLayout.getContent().getScrollPane().setScrollY(0);
				else if (newScroll < limitReached) TextFlowLayout.getContent().getScrollPane().setScrollY(limitReached);
				else TextFlowLayout.getContent().getScrollPane().setScrollY(newScroll);

				TextFlowLayout.getContent().getScrollPane().refresh();
			}
		}
		return true;
	}

	public final boolean onKeyPressed(int x, int y) {
		if (x <= target.getRight() * trackPercent / 100) return false;

		int margin = target.getHeight() * edgeMargin / 100;
		int min = (int) (this.thumbPosition - margin);
		int max = (int) (this.thumbPosition + this.thumbLength + margin);
		if (y < min || y > max) return false;

		if (TextFlowLayout.getContent() != null) {
			if (TextFlowLayout.getContent().getScrollPane() == null) {
				this.lastValue = GameManager.getInstance().getNavigator().getPosition();
			} else this.lastValue = TextFlowLayout.getContent().getScrollPane().getScrollY();
		}

		GameManager.getInstance().markDirty();
		return true;
	}

	public final boolean onKeyReleased(int x, int y) {
		GameManager.getInstance().markDirty();
		return false;
	}
}
