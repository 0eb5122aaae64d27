package unnamed;

/**
 * The style of a framed block (ClearLineBreak, tag 19): one of the Theme's frames.
 * The 12 ints come in this order from the stream (tag 38) and from the "rp" record:
 * <pre>
 * field0  icon alignment (0 top, 1 bottom, 2 centre) of the block's icon
 * field1  left margin
 * field2  top margin
 * field3  right margin
 * field4  bottom margin
 * field5  border colour (0xRRGGBB)
 * field6  gap after the icon, in percent of the font height
 * field7  border width (0: no border)
 * field8  left padding
 * field9  top padding
 * field10 right padding
 * field11 bottom padding
 * </pre>
 */
public final class BlockStyle {
	public int field0;
	public int field1;
	public int field2;
	public int field3;
	public int field4;
	public int field5;
	public int field6;
	public int field7;
	public int field8;
	public int field9;
	public int field10;
	public int field11;

	public BlockStyle(Theme theme) {
	}
}
