package unnamed;

public final class ItemSlot {
    private int width;
    private int height;
    private int depth;
    private int flags;
    private int column;
    private int row;
    private int type;
    private boolean visible;
    private SessionRequest owner;

    public ItemSlot(final int column, final int row, final int type, final int width, final int depth, final int height, final SessionRequest owner, final String name, final boolean visible, final int flags) {
        this.column = column;
        this.row = row;
        this.type = type;
        this.visible = visible;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.owner = owner;
        this.flags = flags;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof ItemSlot) {
            final ItemSlot itemSlot;
            if ((itemSlot = (ItemSlot) o).column == this.column && itemSlot.type == this.type) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int getColumn() {
        return this.column;
    }

    public final SessionRequest getOwner() {
        return this.owner;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final int getRow() {
        return this.row;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getDepth() {
        return this.depth;
    }

    public final int getFlags() {
        return this.flags;
    }
}
