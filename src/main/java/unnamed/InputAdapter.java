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

	public boolean onPointerEvent(int x, int y, int dx, int dy)
	{
		return false;
	}

	public boolean onKeyPressed(int x, int y)
	{
		return false;
	}

	public boolean onKeyReleased(int x, int y)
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

	public void onResize(int newWidth, int newHeight)
	{
	}

	public void update()
	{
	}
}
