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

	public TextListPanel(int type, int config, int height, int width,
			int size) {

		super(0, null, new Rect(0, height, width - 1, height + size - 1));
	}

	public final void showBackground(boolean arg0) {

		backgroundEnabled = arg0;
	}

	public final void addItem(Bounds image) {

		if (items == null) {

			items = new Vector();
		}

		items.addElement(image);
		maxItemWidth = Math.max(maxItemWidth, image.getWidth());
	}

	public final boolean paint() {

		Canvas2 g2dA;
		(g2dA = ServiceLocator.getPainter()).setClip(target.getLeft(),
				target.getTop(), target.getWidth(), target.getHeight());
		if (backgroundEnabled) {

			g2dA.setPaint(backgroundColor);
			g2dA.fillRect(target.getLeft(), target.getTop(), target.getWidth(),
					target.getHeight());

		}

		int xTemp = target.getLeft() + scrollX;

		if (items != null) {

			Enumeration enumeration = items.elements();

			while (enumeration.hasMoreElements()) {

				Bounds image = (Bounds) enumeration.nextElement();
				g2dA.drawImage(image, xTemp, target.getTop()
						+ target.getHeight() / 2 - image.getHeight() / 2);
				xTemp += image.getWidth() + itemGap;
			}
		}

		xTemp += textGap;

		if (text != "") {

			g2dA.setPaint(textColor);
			g2dA.setFont(textFont);
			g2dA.setTextAnchor(textAnchor);
			g2dA.drawString(text, xTemp, target.getTop() + target.getHeight()
					/ 2 - textFont.getHeight() / 2);
			g2dA.setTextAnchor(0);
		}

		g2dA.resetClip();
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

	public final void setScroll(int scrollRange, int scrollX, int maxScrollX) {

		this.itemGap = 0;
		this.scrollX = scrollRange;
		this.scrollOffset = 0;
	}

	public final void setText(String text) {
		this.text = text;
	}

}
