package unnamed;

public final class ItemEntry extends IdComponent {
	private Bounds item;

	public ItemEntry(int id, Bounds item) {
		super(id);
		this.item = item;
	}

	public final Bounds getItem() {
		return item;
	}
}
