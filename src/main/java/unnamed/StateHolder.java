package unnamed;

/**
 * Holds the theme the server sent (tag 38) or the one saved in the "rp" record.
 */
public final class StateHolder {
	private Theme state;

	/**
	 * null until a theme is set.
	 */
	public final Theme getTheme() {
		return state;
	}

	public final void setTheme(Theme theme) {
		state = theme;
	}
}
