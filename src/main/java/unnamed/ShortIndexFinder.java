/*
 * Holds public size and range fields, plus a static interval lookup.
 */
package unnamed;

public class ShortIndexFinder {

    public byte fontSize;
    public int start;
    public int end;

    public ShortIndexFinder(Theme theme) {
    }

    public ShortIndexFinder() {
    }

    /**
     * Returns one less than the index of the first element that is greater than or equal to val.
     * For {0,10,20}: 15 gives 1, 0 gives -1, and 25 gives max(0,1)=1. An empty array gives 0.
     */
    public static short findIndex(short[] values, short val) {
        for (int i = 0; i < values.length; i++) {
            if (val <= values[i]) {
                return (short) (i - 1);
            }
        }

        return (short) Math.max(0, (values.length - 2));
    }
}
