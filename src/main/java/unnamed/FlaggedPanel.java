/*
 * Holds a child ObjectList and a circular flag set at construction; getChildren returns the same
 * list instance on every call.
 */
package unnamed;

public final class FlaggedPanel extends ItemTypes
		implements ScreenOwner {
	private ObjectList contents = new ObjectList(false);
	private boolean circular;

	public FlaggedPanel(boolean unused, boolean circular) {
		this.circular = circular;
	}

	public final ObjectList getChildren() {
		return contents;
	}

	public final boolean isCircular() {
		return circular;
	}

	public final void finish() {
	}
}
