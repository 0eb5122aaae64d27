package unnamed;

/** Soft-key shortcut (tag 12): the centre button's label, the key that fires it and the page it opens. */
public final class NamedEntry extends BaseContainer {
	private String label;
	private int key;
	private IdValue value;

	public NamedEntry(String label, int key, IdValue value) {
		this.label = label;
		this.key = key;
		this.value = value;
	}

	public final String getLabel() {
		return label;
	}

	public final int getKey() {
		return key;
	}

	public final IdValue getValue() {
		return value;
	}
}
