/*
 * Holds the fixed attributes of an inline image, which the constructor sets once, and a position
 * that setPosition can change at any later time; the getters only read these fields.
 */
package unnamed;

/** An inline image of a page: the cached image's id, its box, alignment and background colour. */
public final class Icon extends ItemTypes {
	public int width;
	public int height;
	private final int imageId;
	private final byte alignment;
	private final int color;
	/**
	 * Both coordinates read as 0 until setPosition is first called.
	 */
	private int x;
	private int y;

	public Icon(int imageId, int width, int height, byte alignment, int color) {
		this.imageId = imageId;
		this.width = width;
		this.height = height;
		this.alignment = alignment;
		this.color = color;
	}

	public int getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public byte getAlignment() {
		return alignment;
	}

	public int getColor() {
		return color;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
