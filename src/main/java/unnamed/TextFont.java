/*
 * Lets callers measure text without depending on any concrete font implementation.
 */
package unnamed;

public interface TextFont {
	public int getHeight();

	public int stringWidth(String str);

	public int substringWidth(String str, int offset, int length);

	public int charWidth(char c);

	public Rect charBounds(char c);

	public byte getStyleCode();
}
