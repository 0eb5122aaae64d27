/*
 * Contract for an owner that exposes its child list and can be finished.
 */
package unnamed;

public interface ScreenOwner {
	public ObjectList getChildren();

	public void finish();
}
