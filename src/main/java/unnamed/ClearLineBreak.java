/*
 * A framed block node holding a theme frame index, an optional icon and its own child list, which
 * TextFlowBox.layout enters through getChildren.
 */
package unnamed;

public final class ClearLineBreak extends ItemTypes implements ScreenOwner {

    private ObjectList children = new ObjectList(false);
    private int frameIndex;
    private Icon icon;

    public ClearLineBreak(int frameIndex, boolean allowCollapse, int spaces, Icon icon) {
        this.frameIndex = frameIndex;
        this.icon = icon;
    }

    public final void finish() {
    }

    public final Icon getIcon() {
        return icon;
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final ObjectList getChildren() {
        return children;
    }
}
