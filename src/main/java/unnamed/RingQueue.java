/*
 * Works as a circular buffer over a fixed array: head is the slot of the oldest item and count is
 * how many are held. offer fails instead of growing when the queue is full, and every method
 * synchronizes on the queue.
 */
package unnamed;

/** Bounded FIFO shared by the stream thread (offer) and the viewer's tick (poll). */
public final class RingQueue {
	private final Object[] items;
	private int head = 0;
	private int count = 0;

	public RingQueue(int capacity) {
		items = new Object[capacity];
	}

	public synchronized boolean isFull() {
		return count == items.length;
	}

	public synchronized boolean offer(Object item) {
		if (count == items.length) {
			return false;
		}

		// With capacity 4, head 3 and count 2, the new item goes into slot (3 + 2) % 4 = 1.
		items[(head + count) % items.length] = item;
		count++;

		return true;
	}

	public synchronized int size() {
		return count;
	}

	public synchronized Object poll() {
		if (count == 0) {
			return null;
		}

		Object item = items[head];
		items[head] = null;
		head = (head + 1) % items.length;
		count--;

		return item;
	}

	public synchronized void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}

		head = 0;
		count = 0;
	}
}
