package unnamed;

/**
 * Registers the site before its start screen: shows the loading message while the register request
 * runs, lets App save the session key and the theme that come back, then goes on to the start screen.
 * When the server can't be reached it shows the loader's message instead.
 */
public final class LoadingScreen extends InputAdapter {
	private RegisterRequest request;
	/**
	 * Holds at most 100 events between ticks.
	 */
	private RingQueue queue = new RingQueue(100);
	private StreamLoader loader;
	private Bounds logo;
	private String message;
	private Class next;

	public LoadingScreen(RegisterRequest request, String logoPath, int position, boolean exitOnBack, String message, Class next) {
		this.request = request;
		this.logo = ServiceLocator.getPainter().loadImage(logoPath);
		this.message = message;
		this.next = next;
	}

	public void start() {
		// The request starts only when the screen starts, not when it is built.
		loader = new StreamLoader(request, queue);
	}

	public void onTick(long delta) {
		Object event;

		// All queued events are handled each tick, so the session key and theme are saved in the
		// order they came.
		while ((event = queue.poll()) != null) {
			if (event instanceof NamedValue) {
				App.getInstance().saveSessionKey(((NamedValue) event).getSessionKey());
			} else if (event instanceof Theme) {
				App.getInstance().saveTheme((Theme) event);
			} else if (event instanceof TextValue) {
				message = ((TextValue) event).getText();
				App.getInstance().markDirty();
			}
		}

		// In state 6 the screen stays, showing the loader's message if it gave one, or else the
		// last text received.
		if (loader != null && loader.getState() == 6) {
			if (loader.getErrorMessage().length() > 0) {
				message = loader.getErrorMessage();
			}
			// Cleared so the end of the loader is handled only once.
			loader = null;
			App.getInstance().markDirty();
		} else if (loader != null && loader.getState() == 4 && queue.size() == 0) {
			loader = null;
			App.getInstance().setNextScreen(next, false, false);
		}
	}

	public boolean paint() {
		Canvas2 painter = ServiceLocator.getPainter();
		int width = painter.getWidth();
		int height = painter.getHeight();

		painter.resetClip();
		painter.setPaint(0xffffff);
		painter.fillRect(0, 0, width, height);

		// The logo starts a third of the way down, and the text follows 4 pixels below it.
		int y = height / 3;

		if (logo != null) {
			painter.drawImage(logo, (width - logo.getWidth()) / 2, y);
			y += logo.getHeight() + 4;
		}

		painter.setPaint(0);
		painter.setTextAnchor(2);
		TextFont font = painter.getFont();
		String[] paragraphs = HttpPost.split(message, "\n");
		for (int p = 0; p < paragraphs.length; p++) {
			String text = paragraphs[p];
			// Wrapped 4 pixels short of each side.
			short[] ends = HttpPost.wrapText(text, font, 0, true, width - 8);
			int from = 0;
			for (int i = 0; i < (ends == null ? 1 : ends.length); i++) {
				// ends[i] is the index of the row's last character, plus 1 for substring's end;
				// null means the paragraph fits on one row.
				int to = ends == null ? text.length() : Math.min(ends[i] + 1, text.length());
				painter.drawString(text.substring(from, to).trim(), width / 2, y);
				y += font.getHeight();
				from = to;
			}
		}
		painter.setTextAnchor(0);

		return true;
	}

	public void destroy() {
		// A request still running is cancelled when the screen goes.
		if (loader != null) {
			loader.cancel();
		}
	}
}
