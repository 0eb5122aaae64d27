/*
 * Base screen that does nothing. Every lifecycle and tick hook has an empty body, and every input,
 * resize and paint method returns false. A subclass overrides only the callbacks it needs and
 * inherits these defaults for the rest.
 */
package unnamed;

public class InputAdapter extends AbstractScreen {

	public InputAdapter()
	{
	}

	public void start()
	{
	}

	public boolean onKeyPressed(int code)
	{
		return false;
	}

	public boolean onKeyReleased(int code)
	{
		return false;
	}

	public boolean onPointerDragged(int startX, int startY, int endX, int endY)
	{
		return false;
	}

	public boolean onPointerPressed(int x, int y)
	{
		return false;
	}

	public boolean onPointerReleased(int x, int y)
	{
		return false;
	}

	public void onHide()
	{
	}

	public void onShow()
	{
	}

	public void destroy()
	{
	}

	public void onTick(long delta)
	{
	}

	public boolean onSizeChanged(int w, int h)
	{
		return false;
	}

	public boolean paint()
	{
		return false;
	}

	public void onWidgetEvent(int id, int event)
	{
	}

	public void update()
	{
	}
}
