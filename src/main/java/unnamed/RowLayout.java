package unnamed;

/**
 * Layout settings for a list row.
 */
public final class RowLayout {
    /** Indent as a percentage of the font height */
    public int indentPercent;

    /**
     * The theme is not stored; indentPercent starts at zero.
     */
    public RowLayout(Theme theme) {
    }
}
