package unnamed;

/** One site of the suite: its start screen, its images and colours, and how the page viewer frames it. */
public final class ScreenEntry {
	public String name;
	public String logoPath;
	public String headerPath;
	public String tilePath;
	public Class screenClass;
	public int textColor;
	public int backgroundColor;
	public int shadowSize;
	public int highlightColor;
	public int dividerColor;
	public int foregroundColor;
	public boolean showLogo;
	public boolean showDecor;
	public boolean showExit;
	public boolean exitOnBack;

	/**
	 * The table is not kept, so every field starts at null, 0 or false.
	 */
	ScreenEntry(SiteTable table) {
	}
}
