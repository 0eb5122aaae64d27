/*
 * Holds a position that is clamped below at 0 and, while enabled, above at a limit; both end
 * checks report true only while enabled.
 */
package unnamed;

public final class BoundedCursor {

    private int position = 0;
    private int limit = 0;
    private boolean enabled;

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isAtStart() {
        if (enabled && (position == 0)) {
            return true;
        }
        return false;
    }

    public final boolean isAtLimit() {
        if (enabled && (position == limit)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when it had to clamp: with limit 5 and the cursor enabled, seek(8) leaves 5
     * and seek(-2) leaves 0. setLimit does not re-clamp a position already set.
     */
    public final boolean seek(int newPosition) {
        position = newPosition;
        if (position != 0) {
            if (enabled && (position > limit)) {
                position = limit;
                return false;
            }
            if (position < 0) {
                position = 0;
                return false;
            }
        }
        return true;
    }

    public final int getPosition() {
        return position;
    }
}
