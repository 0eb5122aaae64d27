/*
 * Width percent and height for one theme style, as App reads and writes them.
 */
package unnamed;

public class Dimension2 {
    public int widthPercent;
    public int height;

    public Dimension2(Theme theme) {
    }

    public Dimension2() {

    }
}
