/*
 * Wraps an LCDUI Font as a TextFont, measures null strings as 0, and keeps a style code in step
 * with the font. Plain maps to 1, bold to 2, underlined to 4 and italic to 8. A mixed style
 * becomes the OR of its parts.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class TextMetrics implements TextFont {
	private Font font;

	private byte styleCode;

	public TextMetrics(Font f) {
		font = f;
		updateStyleCode();
	}

	public final Rect charBounds(char c) {
		return new Rect(0, 0, charWidth(c), font.getHeight());
	}

	public final int stringWidth(String str) {
        // A null string returns 0 before Font is called; substringWidth below does the same.
        if (str == null) {
            return 0;
        }
		return font.stringWidth(str);
	}

	public final int substringWidth(String str, int offset, int length) {
		if (str == null) {
			return 0;
		}
		return font.substringWidth(str, offset, length);
	}

	public final int charWidth(char c) {
		return font.charWidth(c);
	}

	public final int getHeight() {
		return font.getHeight();
	}

	public final byte getStyleCode() {
		return styleCode;
	}

	public final Font getFont() {
		return font;
	}

	/**
	 * The style code is recomputed, so getStyleCode follows the new font.
	 */
	final void setFont(Font font) {
		this.font = font;
		updateStyleCode();
	}

	private void updateStyleCode() {
		int style = font.getStyle();

		switch (style) {
		case Font.STYLE_PLAIN:
			styleCode = 1;
			break;
		case Font.STYLE_BOLD:
			styleCode = 2;
			break;
		case Font.STYLE_ITALIC:
			styleCode = 8;
			break;
		case Font.STYLE_UNDERLINED:
			styleCode = 4;
			break;
		// STYLE_PLAIN is 0, so a mixed style never adds 1. Bold plus italic (1|2 in Font) gives
		// 2|8 = 10.
		default:
			styleCode = (byte) (((style & Font.STYLE_BOLD) != 0 ? 2 : 0) | ((style & Font.STYLE_ITALIC) != 0 ? 8 : 0)
					| ((style & Font.STYLE_UNDERLINED) != 0 ? 4 : 0));
		}
	}
}
