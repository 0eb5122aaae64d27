/*
 * Pairs an id, passed to IdComponent, with a Bounds image returned unchanged.
 */
package unnamed;

public final class ItemEntry extends IdComponent {
	private Bounds image;

	public ItemEntry(int id, Bounds image) {
		super(id);
		this.image = image;
	}

	public final Bounds getImage() {
		return image;
	}
}
