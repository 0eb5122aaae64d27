package unnamed;

/**
 * true means the input was taken, and LayerManager stops passing it on.
 */
public interface InputHandler {
	public boolean onKeyPressed(int code);

	public boolean onKeyReleased(int code);

	public boolean onPointerDragged(int startX, int startY, int endX, int endY);

	public boolean onPointerPressed(int x, int y);

	public boolean onPointerReleased(int x, int y);
}
