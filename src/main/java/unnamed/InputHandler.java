package unnamed;

public interface InputHandler {
	public boolean onKeyPressed(int code);

	public boolean onKeyReleased(int code);

	public boolean onPointerEvent(int x, int y, int dx, int dy);

	public boolean onKeyPressed(int x, int y);

	public boolean onKeyReleased(int x, int y);
}
