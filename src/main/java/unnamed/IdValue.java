package unnamed;

/** The three ints of a link to another page of the same document (tag 8, and a shortcut's target): pageId is the page (TextFlowBox) id. */
public final class IdValue {
	public int id;
	public int pageId;
	public int extra;

	/**
	 * The three values are stored as given, without any range check.
	 */
	public IdValue(int id, int pageId, int extra) {
		this.id = id;
		this.pageId = pageId;
		this.extra = extra;
	}
}
