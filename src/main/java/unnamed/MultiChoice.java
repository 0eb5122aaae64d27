package unnamed;

/** Link container (tag 15): a server command (its id in title) with its fields, sent as a CommandRequest. */
public final class MultiChoice extends BaseContainer {
	private String title;
	private String[] keys;
	private String[] values;

	public MultiChoice(String title, String[] keys, String[] values) {
		this.title = title;
		this.keys = keys;
		this.values = values;
	}

	public final String getTitle() {
		return title;
	}

	public final String[] getKeys() {
		return keys;
	}

	public final String[] getValues() {
		return values;
	}
}
