package unnamed;

/**
 * A text box of one or more lines (the user name, password and search fields of the start screens).
 * The text is painted in the box; it is edited in place only with a full keyboard (typed characters
 * and the clear key), otherwise the owner opens the native TextBox. Events to the owner:
 * 10 activated (fire), 20 focus to the next field (down), 30 focus to the previous field (up),
 * 40 open the native TextBox (a keypad key, or a tap on the field), 50 the same on a long press.
 */
public final class EditField extends Widget {
	private String text = "";
	private TextFont font;
	private int lines;
	private int margin = 2;
	private int textWidth;
	private int backgroundColor = 16777215;
	private String locale = "en";
	private boolean plainText = true;
	private boolean pointerDown = false;
	private Rect textArea = new Rect();

	public EditField(int id, Container owner, int x, int y, int width, int lines, TextFont font) {
		// The box is lines font rows high, and fewer than 1 line counts as 1. For example, 2 lines
		// of a 14-pixel font at y 10 span 10 to 37.
		super(id, owner, new Rect(x, y, x + width - 1, y + Math.max(1, lines) * font.getHeight() - 1));

		this.font = font;
		this.lines = Math.max(1, lines);
		// The default margin is taken off both sides: a box 100 wide leaves 96 for text.
		this.textWidth = width - 2 * this.margin;
	}

	/** True when the field can show and edit text of the language with this ISO code (any language named). */
	public static boolean isSupported(String language) {
		// Any non-empty code counts; null and "" don't, and those fields go to the native TextBox.
		return language != null && language.length() > 0;
	}

	public String getText() {
		return this.text;
	}

	public void setText(String text) {
		// null is kept as "", so length() and substring() never meet null.
		this.text = text == null ? "" : text;
	}

	/** The text starts left pixels into the box and is at most width pixels wide. */
	public void setTextMargins(int left, int width) {
		this.margin = left;
		this.textWidth = width;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	/** The language typed in the field (ISO code). */
	public void setLocale(String language) {
		this.locale = language;
	}

	/** A field that is not plain text (a password) shows a star for every character. */
	public void setPlainText(boolean plain) {
		this.plainText = plain;
	}

	public boolean paint() {
		Canvas2 painter = ServiceLocator.getPainter();

		painter.resetClip();
		painter.setPaint(this.backgroundColor);
		painter.fillRect(target.getLeft(), target.getTop(), target.getWidth(), target.getHeight());

		String shown = this.text;

		if (!this.plainText) {
			StringBuffer stars = new StringBuffer();

			for (int i = 0; i < shown.length(); i++) {
				stars.append('*');
			}

			shown = stars.toString();
		}

		int left = target.getLeft() + this.margin;
		// Clamped so text set wide by setTextMargins still stops at the box's right edge.
		int width = Math.min(this.textWidth, target.getRight() + 1 - left);
		int lineHeight = this.font.getHeight();

		// break the text into rows of the box width; the last rows are shown, so the end stays visible
		int[] starts = new int[shown.length() + 1];
		int rows = 1;
		int rowWidth = 0;

		for (int i = 0; i < shown.length(); i++) {
			int charWidth = this.font.charWidth(shown.charAt(i));

			// The i > starts guard keeps at least one character per row, so a character wider than
			// the box takes a row of its own instead of leaving an empty one.
			if (rowWidth + charWidth > width && i > starts[rows - 1]) {
				starts[rows++] = i;
				rowWidth = 0;
			}

			rowWidth += charWidth;
		}

		// For example, 5 rows in a 2-line box show rows 3 and 4.
		int first = Math.max(0, rows - this.lines);

		// At least one pixel wide, even when the margins leave no room.
		this.textArea.setCorners(left, target.getTop(), left + Math.max(1, width) - 1, target.getBottom());
		painter.setClip(this.textArea);
		painter.setFont(this.font);
		painter.setPaint(0);

		for (int row = first; row < rows; row++) {
			int end = row + 1 < rows ? starts[row + 1] : shown.length();

			painter.drawString(shown.substring(starts[row], end), left, target.getTop() + (row - first) * lineHeight);
		}

		if (isSelected()) {
			// the caret after the last character
			int caretX = left + this.font.substringWidth(shown, starts[rows - 1], shown.length() - starts[rows - 1]);

			// Clamped to the last column of the text area, so a full row still shows its caret.
			painter.fillRect(Math.min(caretX, left + width - 1), target.getTop() + (rows - 1 - first) * lineHeight, 1, lineHeight);
		}

		painter.resetClip();

		return true;
	}

	public boolean onKeyPressed(int code) {
		if (!isSelected()) {
			return false;
		}

		switch (code) {
		// 16 fire, 13 down, 12 up, as in the event list above.
		case 16:
			notifyOwner(10);
			return true;

		case 13:
			notifyOwner(20);
			return true;

		case 12:
			notifyOwner(30);
			return true;

		case 19:
			// the clear key deletes in place, with nothing to delete it goes on to the other layers
			if (this.text.length() > 0 && isSupported(this.locale)) {
				this.text = this.text.substring(0, this.text.length() - 1);
				return true;
			}

			return false;
		}

		if (code >= 0 && code <= 11) {
			// keypad keys: multi-tap typing is done by the native TextBox
			notifyOwner(40);
			return true;
		}

		if (code >= 32) {
			// a full keyboard sends the character itself
			if (isSupported(this.locale)) {
				// The key code is taken as a single UTF-16 character.
				this.text = this.text + (char) code;
			} else {
				notifyOwner(40);
			}

			return true;
		}

		return false;
	}

	public boolean onKeyRepeated(int code) {
		// A held typing key asks for the native TextBox with event 50, not 40.
		if (isSelected() && ((code >= 0 && code <= 11) || code >= 32)) {
			notifyOwner(50);
			return true;
		}

		return false;
	}

	public boolean onPointerPressed(int x, int y) {
		// Only a press that starts inside the box can become a tap on release.
		this.pointerDown = target.contains(x, y);

		return this.pointerDown;
	}

	public boolean onPointerReleased(int x, int y) {
		// Both press and release must fall inside the box; a drag out of it cancels the tap.
		boolean tapped = this.pointerDown && target.contains(x, y);

		this.pointerDown = false;

		if (tapped) {
			notifyOwner(40);
		}

		return tapped;
	}
}
