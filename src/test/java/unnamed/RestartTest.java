package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.util.Map;

import org.junit.Test;

/**
 * Starts of a MIDlet as separate runs of MicroEmulator (a JVM each), which keeps the record stores in
 * files under user.home, against the stand-in server of this JVM.
 */
public class RestartTest {
	/**
	 * One folder per test instance, so all three runs share the file record stores.
	 */
	private final File home = Phone.home();

	/** Runs CMidletDeia until the server has answered n requests in all; returns the n-th. */
	private Map<String, String> run(int n) throws Exception {
		Process child = Phone.jvm(home, "", "org.microemu.app.Headless", "--usesystemclassloader", "--rms", "file",
				"Platform.J2ME.Midlet.CMidletDeia").redirectOutput(new File(home, "log.txt")).start();
		try {
			Phone.waitFor(n + " requests", () -> Phone.server.requests.size() >= n);
			Thread.sleep(500);
		} finally {
			// The child is ended even after a timeout, and the next run waits until it has gone.
			child.destroy();
			child.waitFor();
		}
		// Exactly n: the pause would have let an extra request show.
		assertEquals(n, Phone.server.requests.size());
		return Phone.server.requests.get(n - 1);
	}

	@Test
	public void firstStartRegistersRestartSkipsItExpiredSessionRegistersAgain() throws Exception {
		// A fresh server, with its request list empty.
		Phone.serve();
		Map<String, String> open = run(2);
		assertEquals("id|rp", Phone.server.requests.get(0).get("opt"));
		assertEquals("deia.com", open.get("url"));
		String key = open.get("cid");

		// n counts the server's requests across both runs, so the restart adds only one: the open.
		Map<String, String> again = run(3);
		assertEquals("open", again.get("cmd"));
		assertEquals(key, again.get("cid"));

		Phone.serve();   // a server that has forgotten the session: the page answers "expired"
		// The new server counts from zero: the old cid, a new registration, then the open.
		Map<String, String> reopened = run(3);
		assertEquals(key, Phone.server.requests.get(0).get("cid"));
		assertEquals("id", Phone.server.requests.get(1).get("opt"));
		assertEquals("deia.com", reopened.get("url"));
		assertNotEquals(key, reopened.get("cid"));
	}
}
