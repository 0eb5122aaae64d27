/*
 * Axis-aligned rectangle with inclusive corners, where right and bottom are the last covered
 * pixel. Width and height are cached as right-left+1 and bottom-top+1. Every mutator except
 * setPosition recomputes both; setPosition moves the box and keeps its size.
 */
package unnamed;

public final class Rect {
	private int left, top, right, bottom;
	private int width, height;

	/**
	 * A single pixel at the origin, which matches the width and height of 1.
	 */
	public Rect() {
		left = top = right = bottom = 0;
		width = height = 1;
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.width = right - left + 1;
		this.height = bottom - top + 1;
	}

	public Rect(Rect copy) {
		this.left = copy.left;
		this.top = copy.top;
		this.right = copy.right;
		this.bottom = copy.bottom;
		this.width = right - left + 1;
		this.height = bottom - top + 1;
	}

	public final int getLeft() {
		return left;
	}

	public final int getTop() {
		return top;
	}

	public final int getRight() {
		return right;
	}

	public final int getBottom() {
		return bottom;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	/**
	 * Both ends of the range are inclusive.
	 */
	public final boolean containsY(int y) {
		if (y < top || y > bottom) return false;
		return true;
	}

	public final boolean contains(int x, int y) {
		if (y < top || y > bottom || x < left || x > right) return false;
		return true;
	}

	public final void translate(int deltaX, int deltaY) {
		left += deltaX;
		top += deltaY;
		right += deltaX;
		bottom += deltaY;
		width = right - left + 1;
		height = bottom - top + 1;
	}

	public final void setBounds(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.right = left + width - 1;
		this.bottom = top + height - 1;
		this.width = width;
		this.height = height;
	}

	public final void setCorners(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.width = right - left + 1;
		this.height = bottom - top + 1;
	}

	public final void setPosition(int left, int top) {
		this.left = left;
		this.top = top;
		right = left + width - 1;
		bottom = top + height - 1;
	}

	/**
	 * Pushes each side outward by its own amount and returns a new Rect, leaving this one
	 * unchanged.
	 */
	public final Rect expand(int x1, int y1, int x2, int y2) {
		return new Rect(left - x1, top - y1, right + x2, bottom + y2);
	}

	/**
	 * Counts the rows shared with top2..bottom2; for example, 10..19 against 15..30 gives 19-15+1
	 * = 5, and disjoint ranges give 0.
	 */
	public final int verticalOverlap(int top2, int bottom2) {
		if (bottom2 < top || top2 > bottom) return 0;
		return Math.min(bottom, bottom2) - Math.max(top, top2) + 1;
	}

	/**
	 * Shrinks this rect in place; when r does not overlap it, the width or height ends up zero or
	 * negative.
	 */
	public final void intersect(Rect r) {
		left = Math.max(left, r.left);
		right = Math.min(right, r.right);
		top = Math.max(top, r.top);
		bottom = Math.min(bottom, r.bottom);
		width = right - left + 1;
		height = bottom - top + 1;
	}

}
