package unnamed;

/**
 * A key of an EventTimeline: the value it takes from the given time on.
 */
final class TimedEntry {
	final long time;
	final Object value;

	TimedEntry(EventTimeline timeline, long time, Object value) {
		this.time = time;
		this.value = value;
	}
}
