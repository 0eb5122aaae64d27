/*
 * Holds one ObjectList, created with the object and returned by getChildren; finish does nothing.
 */
package unnamed;

public class BaseContainer extends ItemTypes implements ScreenOwner {
	private ObjectList content = new ObjectList(false);

	public final ObjectList getChildren() {
		return content;
	}

	public final void finish() {
	}
}
