/*
 * Paints a horizontal row of images followed by one line of text, each centred vertically in the
 * widget's rectangle. addItem appends images and tracks the widest. configure sets the text,
 * colours, font, anchor and the gap before the text. paint clips to the target, fills the
 * background if enabled, and draws the images left to right from the left edge plus scrollX, then
 * the text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TextListPanel extends Widget {
	private String text = "";

	private int backgroundColor;

	private int textColor;

	private TextFont textFont;

	private int textAnchor;

	private int textGap;

	private int itemGap;

	private int scrollOffset;

	private int scrollX;

	private Vector items;

	private int maxItemWidth;

	private boolean backgroundEnabled;

	public TextListPanel(int type, int config, int top, int width,
			int height) {

		// Passes width - 1 and top + height - 1 as the last two Rect values. For example, width
		// 100 and height 20 at top 5 give Rect(0, 5, 99, 24).
		super(0, null, new Rect(0, top, width - 1, top + height - 1));
	}

	public final void showBackground(boolean show) {

		backgroundEnabled = show;
	}

	public final void addItem(Bounds image) {

		if (items == null) {

			items = new Vector();
		}

		items.addElement(image);
		// maxItemWidth only grows, since images are never removed here.
		maxItemWidth = Math.max(maxItemWidth, image.getWidth());
	}

	public final boolean paint() {

		// Drawing is clipped to the widget's rectangle, so images or text pushed past its edges by
		// scrolling are cut off. resetClip undoes this at the end.
		Canvas2 painter;
		(painter = ServiceLocator.getPainter()).setClip(target.getLeft(),
				target.getTop(), target.getWidth(), target.getHeight());
		if (backgroundEnabled) {

			painter.setPaint(backgroundColor);
			painter.fillRect(target.getLeft(), target.getTop(), target.getWidth(),
					target.getHeight());

		}

		// x starts at the left edge shifted by scrollX, and each image moves it right by its width
		// plus itemGap.
		int x = target.getLeft() + scrollX;

		if (items != null) {

			Enumeration enumeration = items.elements();

			while (enumeration.hasMoreElements()) {

				Bounds image = (Bounds) enumeration.nextElement();
				// Centring uses integer halves. A target 30 high at top 10 and an image 11 high
				// give y = 10 + 15 - 5 = 20.
				painter.drawImage(image, x, target.getTop()
						+ target.getHeight() / 2 - image.getHeight() / 2);
				x += image.getWidth() + itemGap;
			}
		}

		// textGap is added even when there are no items, so the text then starts textGap past the
		// scrolled left edge.
		x += textGap;

		if (text != "") {

			painter.setPaint(textColor);
			painter.setFont(textFont);
			painter.setTextAnchor(textAnchor);
			// This reads textFont's height, so configure must have supplied a font before text is
			// painted.
			painter.drawString(text, x, target.getTop() + target.getHeight()
					/ 2 - textFont.getHeight() / 2);
			// The painter is shared through ServiceLocator, so the anchor is set back to 0 for
			// whatever is drawn next.
			painter.setTextAnchor(0);
		}

		painter.resetClip();
		return true;
	}

	public final void configure(String text, int textColor, int backgroundColor,
			TextFont textFont, int anchor, int textGap) {

		this.text = text;
		this.textColor = textColor;
		this.backgroundColor = backgroundColor;
		this.textFont = textFont;
		this.textAnchor = anchor;
		this.textGap = textGap;
	}

	/**
	 * Stores the first argument as the paint offset and sets itemGap and scrollOffset to 0, so
	 * images are packed with no gap afterwards.
	 */
	public final void setScroll(int scrollRange, int scrollX, int maxScrollX) {

		this.itemGap = 0;
		this.scrollX = scrollRange;
		this.scrollOffset = 0;
	}

	public final void setText(String text) {
		this.text = text;
	}

}
