/*
 * List item holding its layout id, data, icon, line limit, background choice, child list and focus
 * flags. Height starts at -1 and top at 0 until a layout sets them, and the dirty flag starts set.
 * finish must run after a theme is in App's theme holder: it measures the line height and derives
 * maxHeight, which stays 0 until then.
 */
package unnamed;

public final class MenuItem extends ItemTypes implements ScreenOwner {
	private ObjectList children = new ObjectList(false);
	private BaseContainer itemData;
    private int maxHeight;
    private int maxLines;
    private int lineHeight;
    private int height;
    private int top;
    private boolean hasBackground;
    private int backgroundColor;
    private boolean dirty;
    boolean selectable;

    int layoutId;

    Icon icon;
    private boolean focusable;

    public MenuItem(int layoutId, BaseContainer entryData, Icon icon, int maxLines, boolean hasBackground, int backgroundColor, boolean focusable, boolean selectable) {
    	this.layoutId = layoutId;
        this.icon = icon;
        itemData = entryData;
        this.maxLines = maxLines;
        height = -1;
        top = 0;
        this.hasBackground = hasBackground;
        this.backgroundColor = backgroundColor;
    	dirty = true;
    	this.focusable = focusable;
       this.selectable = selectable;
    }

    public boolean isFocusable() {
    	return focusable;
    }

    public boolean isDirty() {
		return dirty;
	}

	public void markDirty() {
		dirty = true;
	}

    public void markClean() {
		dirty = false;
	}

    public int getMaxHeight() {
		return maxHeight;
	}

    public int getMaxLines() {
		return maxLines;
	}

    public int getLayoutId() {
		return layoutId;
	}

	public Icon getIcon() {
		   return icon;
    }

	public BaseContainer getItemData() {
		   return itemData;
    }

    public int getLineHeight() {
		return lineHeight;
	}

	public int getHeight() {
		return height;
	}

	public int getTop() {
		return top;
	}

	public boolean hasBackground() {
		   return hasBackground;
    }

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setHeight(int value) {
		height = value;
	}

	public void setTop(int value) {
		top = value;
	}

	public ObjectList getChildren() {
		return children;
	}

	/**
	 * Line height comes from the font loaded with the theme's fontSize and 1. lineHeight 12 with
	 * maxLines 3 gives maxHeight 36, a negative maxLines gives -1, and 0 gives 0.
	 */
	public void finish() {
		Theme theme = App.getInstance().getThemeHolder().getTheme();
		lineHeight = ServiceLocator.getPainter().loadFont(theme.config.fontSize, (byte) 1).getHeight();

		if (maxLines >= 0) {
			maxHeight = lineHeight * maxLines;
		} else {
			maxHeight = -1;
		}
	}
}
