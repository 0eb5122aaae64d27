package unnamed;

/** A screen that App holds: it gets the ticks, the input and the child-widget events. */
public abstract class AbstractScreen implements Container, InputHandler {
	public abstract void start();

	public abstract void update();

	public abstract boolean paint();

	public abstract void onTick(long delta);

	public abstract boolean onSizeChanged(int w, int h);

	public abstract void onShow();

	public abstract void onHide();

	public abstract void destroy();
}
