/*
 * Text widget bound to a key code. It draws its text clipped to its bounds and notifies its owner
 * with event 0 when that key is pressed, event 10 when it is released, and event 0 when a pointer
 * release falls near it. Its touch area, 4 pixels larger on each side than the bounds, is
 * recomputed whenever the bounds move or the text changes.
 */
package unnamed;

public final class InputField extends Widget {
	private String text = "";
	private Bounds listener = null;
	private int textColor;
	private TextFont font;
	private int keyCode;
	private boolean enabled = true;
	private int alignment;
	private Rect touchArea;

	public InputField(int id, int keyCode, Container parent, String text, int textColor, TextFont font, int x, int y, int nextId, int prevId, int align) {
		// Right and bottom are inclusive: x 10 with text width 30 gives right 39; max with 0 keeps
		// negative metrics out.
		super(id, parent, new Rect(x, y, x + Math.max(0, font.stringWidth(text)) - 1, y + Math.max(0, font.getHeight()) - 1));

		this.text = text;

		this.textColor = textColor;
		this.font = font;
		this.keyCode = keyCode;
		this.alignment = align;

		updateBounds();
	}

	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		updateBounds();
	}

	public boolean paint() {
        Canvas2 painter = ServiceLocator.getPainter();
        boolean active = false;

        painter.setFont(font);
        painter.setPaint(textColor);

        // only shows if has text
        if (text.length() > 0 && enabled) {
			active = true;
			painter.setClip(target);
			painter.drawString(text, target.getLeft(), target.getTop());
		}

        // The clip is reset only when it was set; the return value reports whether text was drawn.
        if (active) {
			painter.resetClip();
		}

        return active;
    }

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public String getText() {
           return text;
    }

	public int getKeyCode() {
		return keyCode;
	}

	public void setText(String s) {
            text = s;

        // Alignment 0 keeps the left edge; 1 keeps the right edge, so right 99 with width 20 gives
        // left 80; other values leave the bounds unchanged.
        if (alignment == 0) {
			target.setBounds(target.getLeft(), target.getTop(), font.stringWidth(s), font.getHeight());
		} else if (alignment == 1) {
			int width = font.stringWidth(s);

			target.setBounds(target.getRight() - width + 1, target.getTop(), width, font.getHeight());
		}

        updateBounds();
	}

	/**
	 * Must follow every bounds change, since touch detection uses this expanded copy.
	 */
	public void updateBounds() {
	    touchArea = target.expand(4, 4, 4, 4);
	}

    public boolean onKeyPressed(int button) {
    	if (button == keyCode) {
    		notifyOwner(0);

    		return true;
    	}

    	return false;
	}

    public boolean onKeyReleased(int button) {
    	if (button == keyCode) {
    		notifyOwner(10);

    		return true;
    	}

    	return false;
	}

	public boolean onPointerReleased(int x, int y) {
    	if (touchArea.contains(x, y)) {
    		notifyOwner(0);

    		return true;
    	}

    	return false;
	}
}
