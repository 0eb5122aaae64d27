package unnamed;

/** Stream event (tag 44): an error message; it ends the stream. */
public final class TextValue extends BaseScreen {
	private String text;

	public TextValue(String text) {
		this.text = text;
	}

	public final String getText() {
		return text;
	}
}
