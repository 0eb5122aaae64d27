/*
 * Holds the theme data that ResultList reads: text styles, row layouts, frames and a config
 * object. Factories create new parts bound to this theme, and range-checked getters return null
 * for ids outside the arrays. initialize builds the default set and must run before getStyle or
 * getLayout.
 */
package unnamed;

/**
 * Theme configuration holding styles, row layouts and frames.
 */
public final class Theme extends BaseScreen {

    public Dimension2[] styles;
    public RowLayout[] layouts;
    public BlockStyle[] frames;
    public ShortIndexFinder config;

    public final void initialize() {
        // ResultList loads its row font with config.fontSize.
        config = new ShortIndexFinder(this);
        config.fontSize = 1;
        config.start = 20;
        config.end = 30;

        // The three default styles share a 90% width and differ only in height.
        styles = new Dimension2[3];
        for (int i = 0; i < styles.length; i++) {
            styles[i] = new Dimension2(this);
        }

        styles[0].height = 1;
        styles[0].widthPercent = 90;

        styles[1].height = 3;
        styles[1].widthPercent = 90;

        styles[2].height = 4;
        styles[2].widthPercent = 90;

        // One default layout; its 50% indent makes ResultList's icon gap half the font height.
        layouts = new RowLayout[1];
        layouts[0] = new RowLayout(this);
        layouts[0].indentPercent = 50;
    }

    public final Dimension2 newStyle() {
        return new Dimension2(this);
    }

    public final RowLayout newLayout() {
        return new RowLayout(this);
    }

    public final BlockStyle newFrame() {
        return new BlockStyle(this);
    }

    public final ShortIndexFinder newConfig() {
        return new ShortIndexFinder(this);
    }

    public final Dimension2 getStyle(int id) {
        if (id >= 0 && id < styles.length) {
            return styles[id];
        }
        return null;
    }

    public final RowLayout getLayout(int id) {
        if (id >= 0 && id < layouts.length) {
            return layouts[id];
        }
        return null;
    }

    public final BlockStyle getFrame(int id) {
        if (id >= 0 && id < frames.length) {
            return frames[id];
        }
        return null;
    }
}
