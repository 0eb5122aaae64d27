package unnamed;

/** The three ints of a link to another page of the same document (tag 8, and a shortcut's target): value is the page (TextFlowBox) id. */
public final class IdValue {
	public int id;
	public int value;
	public int extra;

	public IdValue(int id, int value, int extra) {
		this.id = id;
		this.value = value;
		this.extra = extra;
	}
}
