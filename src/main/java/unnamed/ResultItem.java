/*
 * Holds one run of text with its colour, font style and a fresh set of line metrics, and collects
 * the rectangles the run occupied when drawn.
 */
package unnamed;

import java.util.Vector;

/**
 * A run of text: its text, font style, colour, line metrics and the bounds it was drawn in.
 */
public class ResultItem extends ItemTypes {

    private byte fontStyle;
    private int color;
    private String text;
    private TextLineMetrics lineMetrics;
    /**
     * Created on the first addBound, so getBounds returns null until then; clearBounds empties the
     * vector but keeps it.
     */
    private Vector bounds;

    public ResultItem(String text, int param, int color, byte fontStyle) {
        this.color = color;
        this.fontStyle = fontStyle;
        this.text = text;
        lineMetrics = new TextLineMetrics();
    }

    public final String getText() {
        return text;
    }

    public final byte getFontStyle() {
        return fontStyle;
    }

    public final int getColor() {
        return color;
    }

    public final TextLineMetrics getLineMetrics() {
        return lineMetrics;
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
