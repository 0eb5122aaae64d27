package unnamed;

public final class ClearLineBreak extends ItemTypes implements ScreenOwner {

    private ObjectList children = new ObjectList(false);
    private int clearMode;
    private Icon clearance;

    public ClearLineBreak(int clearMode, boolean allowCollapse, int spaces, Icon clearance) {
        this.clearMode = clearMode;
        this.clearance = clearance;
    }

    public final void finish() {
    }

    public final Icon getClearance() {
        return clearance;
    }

    public final int getClearMode() {
        return clearMode;
    }

    public final ObjectList getChildren() {
        return children;
    }
}
