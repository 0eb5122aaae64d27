package unnamed;

/**
 * The style of a framed block (ClearLineBreak, tag 19): one of the Theme's frames.
 * The 12 ints come in this order from the stream (tag 38) and from the "rp" record:
 * <pre>
 * iconAlign     icon alignment (0 top, 1 bottom, 2 centre) of the block's icon
 * marginLeft    left margin
 * marginTop     top margin
 * marginRight   right margin
 * marginBottom  bottom margin
 * borderColor   border colour (0xRRGGBB)
 * iconGap       gap after the icon, in percent of the font height
 * borderWidth   border width (0: no border)
 * paddingLeft   left padding
 * paddingTop    top padding
 * paddingRight  right padding
 * paddingBottom bottom padding
 * </pre>
 */
public final class BlockStyle {
	public int iconAlign;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	/**
	 * Only the low 24 bits carry the colour; there is no alpha.
	 */
	public int borderColor;
	public int iconGap;
	public int borderWidth;
	public int paddingLeft;
	public int paddingTop;
	public int paddingRight;
	public int paddingBottom;

	/**
	 * Every field starts at 0, which means no border and no margins until the twelve values are
	 * set in the order listed above.
	 */
	public BlockStyle(Theme theme) {
	}
}
