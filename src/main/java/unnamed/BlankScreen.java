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

	public void start() {
   	    App.getInstance().getGameState().setCaption("es");

		App.getInstance().start(new CommandRequest("synch", new String[0], new String[0]), -999, 0, false);
	}

	public void onResize(int width, int height) {
	}

	public boolean onPointerEvent(int button, int id, int x, int y) {
		return false;
	}

	public boolean onKeyPressed(int button, int index) {
		return false;
	}

	public boolean onKeyReleased(int button, int index) {
		return false;
	}

	public boolean onSizeChanged(int key, int direction) {
		return false;
	}

}
