/*
 * Adapts the MIDP Graphics object to the Canvas2 drawing interface, sending text, rectangles,
 * images, clipped colour fills and borders to the one Graphics held in g. initialize must run
 * first, because it stores the screen used for sizes and clip resets and builds the font table and
 * tile buffer. setGraphics must then supply g before any drawing call, and only its first non-null
 * call takes effect. Text calls share textAnchor, set through setTextAnchor, while images always
 * use the top-left anchor. fillRegion caches a 16x16 image of the last colour and tiles it across
 * the area.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameGraphics implements Canvas2 {
	/**
	 * Anchor for every text draw; setTextAnchor is the only writer, and every case it sets keeps
	 * TOP.
	 */
	private int textAnchor = Graphics.LEFT | Graphics.TOP;
	private static int imageAnchor = Graphics.LEFT | Graphics.TOP;
	private GameScreen screen;
	private Graphics g;
	/**
	 * Indexed [size][style]: size 0..2 is small, medium or large, and style is a 4-bit mask
	 * decoded in initialize.
	 */
	private TextFont[][] fonts = new TextMetrics[3][16];
	private TextMetrics lastFont;
	/**
	 * ARGB buffer for the 16x16 fill tile, 256 entries, refilled whenever the fill colour changes.
	 */
	private int[] tilePixels;

	public final void initialize(GameScreen screen) {
		this.screen = screen;
		setFullScreenMode(true);
		for (int s = 0; s < 3; s++) {
			for (int f = 0; f < 16; f++) {
				// Style bits are ORed together: 2 adds bold, 4 underlined and 8 italic, so for
				// example f = 6 gives a bold underlined font.
				fonts[s][f] = new TextMetrics(Font.getFont(
						Font.FACE_PROPORTIONAL,
						((f & 1) != 0 ? Font.STYLE_PLAIN : 0) |
								((f & 2) != 0 ? Font.STYLE_BOLD : 0) |
								((f & 4) != 0 ? Font.STYLE_UNDERLINED : 0) |
								((f & 8) != 0 ? Font.STYLE_ITALIC : 0),
						(s == 0 ? Font.SIZE_SMALL :
							s == 1 ? Font.SIZE_MEDIUM :
							s == 2 ? Font.SIZE_LARGE :
							Font.SIZE_SMALL)));
			}
		}
		tilePixels = new int[256];
	}

	public final void setGraphics(Graphics g) {
		// Only the first non-null Graphics is kept and later calls are ignored, so all drawing
		// stays on that original context.
		if (this.g == null) {
			this.g = g;
		}
	}

	public final void setClip(Rect r) {
		setClip(r.getLeft(), r.getTop(), r.getWidth(), r.getHeight());
	}

	public final void setClip(int x, int y, int width, int height) {
		g.setClip(x, y, width, height);
	}

	public final void resetClip() {
		setClip(0, 0, screen.getWidth(), screen.getHeight());
	}

	public final void setTextAnchor(int align) {
		switch (align) {
		case 0:
			textAnchor = Graphics.LEFT | Graphics.TOP;
			break;
		case 1:
			textAnchor = Graphics.RIGHT | Graphics.TOP;
			break;
		case 2:
			textAnchor = Graphics.HCENTER | Graphics.TOP;
			break;
		default:
			textAnchor = Graphics.LEFT | Graphics.TOP;
		}
	}

	public final void setPaint(int paint) {
		g.setColor(paint);
	}

	public final int getPaint() {
		return g.getColor();
	}

	public final void setFont(TextFont font) {
		g.setFont(((TextMetrics)font).getFont());
	}

	/**
	 * Returns one shared TextMetrics that is re-pointed at the current font on each call, so a
	 * result returned earlier changes too; it is null while no Graphics has been set.
	 */
	public final TextFont getFont() {
		if (lastFont == null) {
			if (g != null) lastFont = new TextMetrics(g.getFont());
		} else {
			lastFont.setFont(g.getFont());
		}
		return lastFont;
	}

	/**
	 * Looks up the table built in initialize; fontSize must be 0..2 and style 0..15, otherwise the
	 * array access throws.
	 */
	public final TextFont loadFont(byte fontSize, byte style) {
		return fonts[fontSize][style];
	}

	public final void drawString(String text, int x, int y) {
		// Empty text draws nothing; drawing errors are printed, not rethrown.
		if (text.length() > 0) try {
			g.drawString(text, x, y, textAnchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void drawChar(char c, int x, int y) {
		try {
			g.drawChar(c, x, y, textAnchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void drawSubstring(String text, int offset, int length,
			int x, int y) {
		if (text.length() > 0) try {
			g.drawSubstring(text, offset, length, x, y,
				textAnchor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void fillRect(int x, int y, int width, int height) {
		g.fillRect(x, y, width, height);
	}

	public final void fillShape(Rect r) {
		g.fillRect(r.getLeft(), r.getTop(), r.getWidth(), r.getHeight());
	}

	/**
	 * Draws four strips of the given thickness along the inside edges of the box, since drawRect
	 * with size n-1 covers n pixels; for example x=0, width=10, thickness=2 puts the side strips
	 * at x 0..1 and 8..9.
	 */
	public final void drawFrame(int x, int y, int width, int height, int thickness) {
		g.drawRect(x, y, thickness - 1, height - 1);
		g.drawRect(x + width - thickness, y, thickness - 1, height -1);
		g.drawRect(x, y, width - 1, thickness - 1);
		g.drawRect(x, y + height - thickness, width - 1, thickness - 1);
	}

	public final void drawImage(Bounds img, int x, int y) {
		g.drawImage(((ImageWrapper)img).getImage(), x, y, imageAnchor);
	}

	public final void fillScreen(int color) {
		g.setColor(color);
		g.fillRect(0, 0, screen.getWidth(), screen.getHeight());
	}

	public final void setFullScreenMode(boolean on) {
		screen.setFullScreenMode(true);
	}

	public final int getHeight() {
		return screen.getHeight();
	}

	public final int getWidth() {
		return screen.getWidth();
	}

	/**
	 * Returns null when the resource cannot be read.
	 */
	public final Bounds loadImage(String resourceName) {
		Image image;
		try {
			image = Image.createImage(resourceName);
		} catch (IOException e) {
			return null;
		}
		return new ImageWrapper(image);
	}

	public final Bounds decodeImage(byte[] buffer) {
		return new ImageWrapper(buffer);
	}

	public final void fillRegion(Rect r, int color) {
		fillRegion(r.getLeft(), r.getTop(), r.getWidth(), r.getHeight(), color);
	}

	private int tileColor;
	private Image tile;
	public final void fillRegion(int x, int y, int width, int height, int color) {

		//left top right bottom
		int clipLeft = g.getClipX();
		int clipTop = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		// Rect takes inclusive corners, hence the -1 here and on the next line.
		Rect clip = new Rect(clipLeft, clipTop, 
			clipLeft + clipWidth - 1, clipTop + clipHeight - 1);
		Rect selfClip = new Rect(x, y, x + width - 1, y + height - 1);
		// Only the part of the region inside the caller's clip is drawn; when the two do not
		// overlap, the width or height comes out zero or negative.
		selfClip.intersect(clip); 
		g.setClip(selfClip.getLeft(), selfClip.getTop(), 
			selfClip.getWidth(), selfClip.getHeight());

		// refill the 16x16 tile only when the colour changes
		if (tileColor != color || tile == null) {
			// The null test covers the first call, when tileColor's default of 0 might already
			// equal the requested colour.
			tileColor = color;
			// Because processAlpha is true, the top byte of color acts as alpha, so an opaque fill
			// needs that byte set to 0xFF.
			for (int i = 0; i < tilePixels.length; i++) {
				tilePixels[i] = color;
			}
			// a tile image, drawn clipped and blended (MicroEmulator's drawRGB does neither)
			tile = Image.createRGBImage(tilePixels, 16, 16, true);
		}

		int tileX = x;

		// Rounds up so that partial tiles cover the edges; width 40 gives 2 full columns plus 1
		// for the 8-pixel rest, and the clip trims the overhang.
		int columns = width/16;
		int rows = height/16;
		if ((width % 16) > 0) ++columns;
		if ((height % 16) > 0) ++rows;

		for (int column = 0; column < columns; ++column) {
			int tileY = y;
			for (int row = 0; row < rows; ++row) {
				g.drawImage(tile, tileX, tileY, imageAnchor);
				tileY += 16;
			}
			tileX += 16;
		}

		// Puts back the caller's clip, which every later draw depends on.
		g.setClip(clipLeft, clipTop, 
			clipWidth, clipHeight);
	}

	public final void drawBorder(Rect rect, int thickness, int arc) {
		// Draws four 2-pixel strips with 7-pixel corner arcs along the inner edges of the
		// rectangle.
		int cornerRadius = 7, size = 2;
		g.fillRoundRect(rect.getLeft(), rect.getTop(),
			size, rect.getHeight(), cornerRadius, cornerRadius);
		// getRight is inclusive, so adding 1 puts the strip's last column on the right edge, the
		// same place the int overload reaches with x + width - size.
		g.fillRoundRect(rect.getRight() - size + 1, rect.getTop(),
			size, rect.getHeight(), cornerRadius, cornerRadius);
		g.fillRoundRect(rect.getLeft(), rect.getTop(),
			rect.getWidth(), size, cornerRadius, cornerRadius);
		g.fillRoundRect(rect.getLeft(), rect.getBottom() - size + 1,
			rect.getWidth(), size, cornerRadius, cornerRadius);
	}

	public final void drawBorder(int x, int y, int width, int height, int thickness, int arc) {
		int cornerRadius = 7, size = 2;
		g.fillRoundRect(x, y,
			size, height, cornerRadius, cornerRadius);
		g.fillRoundRect(x + width - size, y,
			size, height, cornerRadius, cornerRadius);
		g.fillRoundRect(x, y,
			width, size, cornerRadius, cornerRadius);
		g.fillRoundRect(x, y + height - size,
			width, size, cornerRadius, cornerRadius);
	}
}
