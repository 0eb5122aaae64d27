/*
 * Holds a URL and a force-exit flag given to the constructor, exposing them only through getters.
 */
package unnamed;

public final class LabeledFlag extends BaseContainer {
	private String url;
	private boolean forceExit;

	public LabeledFlag(String url, boolean forceExit) {
		this.url = url;
		this.forceExit = forceExit;
	}

	public final String getUrl() {
		return url;
	}

	public final boolean isForceExit() {
		return forceExit;
	}
}
