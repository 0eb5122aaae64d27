/*
 * Plays back values keyed by time. addEntry appends entries, and the first entry also sets the
 * clock and the current value. advance moves the clock forward and selects the latest entry the
 * clock has strictly passed.
 */
package unnamed;

import java.util.Vector;

public final class EventTimeline {

    private Vector entries = new Vector();
    private int currentIndex;
    private long time;
    private int mode = 0;
    private boolean finished;
    private Object currentValue;

    public EventTimeline(int capacity, boolean useNaiveMethod, RecordStoreAccess recordStoreAccess) {
    }

    public final boolean isFinished() {
        return finished;
    }

    public final void addEntry(long time, Object value) {
        entries.addElement(new TimedEntry(this, time, value));
        if (entries.size() == 1) {
            this.time = time;
            currentIndex = 0;
            currentValue = value;
        }
    }

    public final Object getCurrentValue() {
        return currentValue;
    }

    /**
     * With entries at 0, 100 and 200, advance(150) stops the scan at index 2 and makes entry 1
     * current; a further advance(100) runs past the end and finishes.
     */
    public final void advance(long delta) {
        if (finished) {
            return;
        }
        time += delta;

        int newIndex = currentIndex + 1;
        // Entries must be added in ascending time order, because the scan stops at the first entry
        // whose time is not below the clock.
        while (newIndex < entries.size() && time > ((TimedEntry) entries.elementAt(newIndex)).time) {
            newIndex++;
        }
        if (newIndex >= entries.size()) {
            // Mode 0 makes the last value current; 10 and 20 finish without changing it.
            switch (mode) {
                case 0:
                    finished = true;
                    currentValue = ((TimedEntry) entries.lastElement()).value;
                    break;

                case 10:
                    finished = true;
                    break;

                case 20:
                    finished = true;
                    break;
                default:
                    break;
            }
            return;
        } else if (newIndex > currentIndex + 1) {
            currentIndex = newIndex - 1;
            currentValue = ((TimedEntry) entries.elementAt(currentIndex)).value;
        }
    }
}
