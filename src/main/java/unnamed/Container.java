package unnamed;

/** Owner of widgets: a widget reports its events (0 pressed, 10 activated, 20/30 focus, 40/50 text box) here. */
public interface Container {
	/**
	 * id is the widget's own id; event is one of the codes above.
	 */
	public void onWidgetEvent(int id, int event);
}
