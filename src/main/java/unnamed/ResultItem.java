package unnamed;

import java.util.Vector;

/**
 * Entry with a title, type, value and a list of bounds.
 */
public class ResultItem extends ItemTypes {

    private byte type;
    private int value;
    private String title;
    private TextLineMetrics children;
    private Vector bounds;

    public ResultItem(String title, int param, int value, byte type) {
        this.value = value;
        this.type = type;
        this.title = title;
        children = new TextLineMetrics();
    }

    public final String getTitle() {
        return title;
    }

    public final byte getType() {
        return type;
    }

    public final int getValue() {
        return value;
    }

    public final TextLineMetrics getChildren() {
        return children;
    }

    public final void addBound(Rect bound) {
        if (bounds == null) {
            bounds = new Vector();
        }
        bounds.addElement(bound);
    }

    public final void clearBounds() {
        if (bounds != null) {
            bounds.removeAllElements();
        }
    }

    public final Vector getBounds() {
        return bounds;
    }
}
