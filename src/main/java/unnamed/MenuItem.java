package unnamed;

public final class MenuItem extends ItemTypes implements ScreenOwner {
	private ObjectList inputField = new ObjectList(false);
	private BaseContainer itemData;
    private int rowHeight;
    private int rowCount;
    private int columnWidth;
    private int selectedIndex;
    private int scrollOffset;
    private boolean wrapping;
    private int visibleCount;
    private boolean focused;
    boolean selectable;

    int itemId;

    Icon itemSource;
    private boolean hasSubmenu;

    public MenuItem(int itemId, BaseContainer entryData, Icon source, int rows, boolean wrap, int maxVisible, boolean showSubmenuIndicator, boolean sel) {
    	this.itemId = itemId;
        itemSource = source;
        itemData = entryData;
        rowCount = rows;
        selectedIndex = -1;
        scrollOffset = 0;
        wrapping = wrap;
        visibleCount = maxVisible;
    	focused = true;
    	hasSubmenu = showSubmenuIndicator;
       selectable = sel;
    }

    public boolean isSubmenu() {
    	return hasSubmenu;
    }

    public boolean isFocused() {
		return focused;
	}

	public void focus() {
		focused = true;
	}

    public void blur() {
		focused = false;
	}

    public int getRowCount() {
		return rowHeight;
	}

    public int getRowHeight() {
		return rowCount;
	}

    public int getItemId() {
		return itemId;
	}

	public Icon getItemSource() {
		   return itemSource;
    }

	public BaseContainer getItemData() {
		   return itemData;
    }

    public int getColumnWidth() {
		return columnWidth;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	public boolean isWrapping() {
		   return wrapping;
    }

	public int getVisibleCount() {
		return visibleCount;
	}

	public void setSelectedIndex(int value) {
		selectedIndex = value;
	}

	public void setScrollOffset(int value) {
		scrollOffset = value;
	}

	public ObjectList getChildren() {
		return inputField;
	}

	public void finish() {
		Theme info = App.getInstance().getThemeHolder().getTheme();
		TextFont font = ServiceLocator.getPainter().loadFont(info.config.kind, (byte) 1);

		columnWidth = font.getHeight();

		if (rowCount >= 0) {
			rowHeight = columnWidth * rowCount;
		} else {
			rowHeight = -1;
		}
	}
}
