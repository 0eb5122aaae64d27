package unnamed;

public interface ScreenOwner {
	public ObjectList getScreen();

	public void finish();
}
