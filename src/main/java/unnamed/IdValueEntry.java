package unnamed;

/** Link container (tag 8): activating it shows another page of the same document. */
public final class IdValueEntry extends BaseContainer {
	private IdValue value;

	public IdValueEntry(IdValue value) {
		this.value = value;
	}

	public final IdValue getValue() {
		return value;
	}
}
