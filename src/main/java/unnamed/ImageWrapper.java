package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A Bounds over an lcdui Image; stretch, scale and scaleToWidth return a scaled copy (nearest neighbour).
 */
public final class ImageWrapper implements Bounds {
	private Image image;

	public ImageWrapper(Image image) {
		this.image = image;
	}

	public ImageWrapper(byte[] data) {
		this.image = Image.createImage(data, 0, data.length);
	}

	public final Image getImage() {
		return image;
	}

	public final int getWidth() {
		return image.getWidth();
	}

	public final int getHeight() {
		return image.getHeight();
	}

	/** Copy of the image from (x, y) scaled to width x height; a size of 0 keeps the source's. */
	public final Bounds stretch(int x, int width, int y, int height) {
		// The source runs from (x, y) to the image's right and bottom edges.
		int srcWidth = image.getWidth() - x;
		int srcHeight = image.getHeight() - y;
		if (width <= 0) width = srcWidth;
		if (height <= 0) height = srcHeight;
		int[] src = new int[srcWidth * srcHeight];
		image.getRGB(src, 0, srcWidth, x, y, srcWidth, srcHeight);
		int[] dst = new int[width * height];
		for (int j = 0; j < height; j++) {
			// Nearest neighbour: scaling 100 pixels to 50 takes every second source pixel.
			int row = (j * srcHeight / height) * srcWidth;
			for (int i = 0; i < width; i++) {
				dst[j * width + i] = src[row + i * srcWidth / width];
			}
		}
		// true keeps the source's alpha, so transparent pixels stay transparent.
		return new ImageWrapper(Image.createRGBImage(dst, width, height, true));
	}

	public final Bounds scale(int width, int height) {
		return stretch(0, width, 0, height);
	}

	/** Scales to the given width keeping the aspect ratio. */
	public final Bounds scaleToWidth(int width) {
		// Integer division rounds down: 200x100 scaled to width 50 gives 25.
		return scale(width, width * image.getHeight() / image.getWidth());
	}
}
