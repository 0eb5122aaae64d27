/*
 * Screen that ignores all input and draws nothing; its only action is in start.
 */
package unnamed;

public class BlankScreen extends InputAdapter {

	public boolean onKeyPressed(int key) {
		return false;
	}

	public boolean onKeyReleased(int key) {
		return false;
	}

	public void onHide() {
	}

	public void onShow() {
	}

	public void destroy() {
	}

	public void onTick(long elapsed) {
	}

	public boolean paint() {
		return false;
	}

	public void update() {
	}

	/**
	 * Sets the client language to "es", then calls App.start with a "synch" CommandRequest with
	 * empty arrays, page -999 and scroll 0, which queues a TweetComposer for the next update.
	 */
	public void start() {
   	    App.getInstance().getClientInfo().setLanguage("es");

		App.getInstance().start(new CommandRequest("synch", new String[0], new String[0]), -999, 0, false);
	}

	public void onWidgetEvent(int id, int event) {
	}

	public boolean onPointerDragged(int startX, int startY, int endX, int endY) {
		return false;
	}

	public boolean onPointerPressed(int x, int y) {
		return false;
	}

	public boolean onPointerReleased(int x, int y) {
		return false;
	}

	public boolean onSizeChanged(int width, int height) {
		return false;
	}

}
