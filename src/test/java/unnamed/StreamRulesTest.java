package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules the page viewer rests on: the record stream that StreamLoader reads (tags, lengths, its
 * end and error records) and the line wrapping of text runs. The MIDlet runs (for the phone's
 * connection and fonts); the streams come from a test server that answers the bytes each test makes.
 */
public class StreamRulesTest {
	/**
	 * Static, because the server's handler reads them. Each load sets reply first.
	 */
	static byte[] reply;
	static byte[] more = {};   // sent after the reply, when the test server stalls
	/**
	 * 0 means the reply is sent with a fixed length and no pauses.
	 */
	static int stall;   // ms the test server waits after the reply, and after more, before it ends the stream

	/** Runs a StreamLoader on the bytes; returns its records' class names, then its state and message. */
	static String load(byte[] bytes) throws Exception {
		reply = bytes;
		RingQueue records = new RingQueue(100);
		StreamLoader loader = new StreamLoader(new UrlPostRequest("any", null), records);
		// These are the two states in which the asserts below find a finished stream.
		Phone.waitFor("the stream read", () -> loader.getState() == 4 || loader.getState() == 6);
		StringBuilder read = new StringBuilder();
		// Drains the queue in order. A ResultItem shows its text in brackets.
		for (Object record; (record = records.poll()) != null;) read.append(record.getClass().getSimpleName()).append(record instanceof ResultItem ? "(" + ((ResultItem) record).getText() + ")" : "").append(' ');
		// For example, "DefaultRequest | 6 Error in the connection. Please try again".
		return read + "| " + loader.getState() + " " + loader.getErrorMessage();
	}

	/**
	 * A String becomes a 4-byte big-endian length and its UTF-8 bytes, a Long a bare 4-byte int,
	 * and an Integer one byte (its low 8 bits). stream(41, 0, "Kaixo") gives 41, 0, 0, 0, 0, 5,
	 * then the 5 letters: 11 bytes.
	 */
	static byte[] stream(Object... parts) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object part : parts) {
			if (part instanceof String) { out.writeInt(((String) part).getBytes("UTF-8").length); out.write(((String) part).getBytes("UTF-8")); }
			else if (part instanceof Long) out.writeInt(((Long) part).intValue());
			else out.write((Integer) part);
		}
		return bytes.toByteArray();
	}

	@Test
	public void recordStreamAndLineWrapping() throws Exception {
		Phone.start("CMidletDeia");
		// The start's two requests go to the stub server before the server setting is switched.
		Phone.request(2);
		// Port 0 lets the system pick any free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The request body is read to its end before the answer.
			for (byte[] body = new byte[4096]; exchange.getRequestBody().read(body) > 0;) { }
			// Length 0 sends the body chunked, with no fixed length, so it can pause. With stall
			// at 0 the length covers reply only, so more must then stay empty.
			exchange.sendResponseHeaders(200, stall > 0 ? 0 : reply.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply);
			out.flush();
			// parkNanos(0) returns at once.
			java.util.concurrent.locks.LockSupport.parkNanos(stall * 1000000L);
			out.write(more);
			out.flush();
			java.util.concurrent.locks.LockSupport.parkNanos(stall * 1000000L);
			out.close();
		});
		server.start();
		java.lang.reflect.Field settings = AppConfig.class.getDeclaredField("settings");
		settings.setAccessible(true);
		((Hashtable) settings.get(null)).put("server", "localhost:" + server.getAddress().getPort());
		try {
			// tags: a run (0: string, style), a break (1), an unknown tag skipped, the end (42)
			assertEquals("DefaultRequest ResultItem(Kaixo) PlaceholderScreen ReturnEvent | 4 ", load(stream(41, 0, "Kaixo", 1, 1, 99, 42)));
			// an error record (44) ends the stream with its message as a record
			assertEquals("DefaultRequest TextValue | 6 ", load(stream(41, 44, "Page not found")));
			// a negative length, and a stream that ends inside a string: the connection error
			assertEquals("DefaultRequest | 6 Error in the connection. Please try again", load(stream(41, 0, -1L)));
			// Declares 10 bytes but sends 2.
			assertEquals("DefaultRequest | 6 Error in the connection. Please try again", load(stream(41, 0, 10L, 65, 66)));
			// a pause, then a cancel, while the loader waits for the next record: the pause stays as the record
			// comes, and the cancel is no connection error
			reply = stream(41);
			more = stream(43);
			stall = 1500;
			StreamLoader loader = new StreamLoader(new UrlPostRequest("any", null), new RingQueue(100));
			Phone.waitFor("the loader waiting for a record", () -> loader.getState() == 8);
			loader.pause();
			Thread.sleep(1500);
			assertEquals(5, loader.getState());
			loader.cancel();
			Thread.sleep(2000);
			assertEquals("7 ", loader.getState() + " " + loader.getErrorMessage());
		} finally {
			server.stop(0);
		}

		// line wrapping: no line wider than the width, words kept whole, the last line ends the text
		String text = "Athletic came back in the second half with two goals before a full house at San Mames";
		TextFont font = ServiceLocator.getPainter().loadFont((byte) 0, (byte) 1);
		// Wraps to a width of 100 pixels.
		short[] lines = HttpPost.wrapText(text, font, 0, false, 100);
		assertTrue(lines.length > 3);
		// Each entry is the index of a line's last character, so the last entry is the text's last
		// index.
		assertEquals(text.length() - 1, lines[lines.length - 1]);
		// Each line starts one character after the previous line's end.
		for (int i = 0, start = 0; i < lines.length; start = lines[i++] + 1) {
			String line = text.substring(start, lines[i] + 1);
			// trim keeps a space at the break from counting toward the width.
			assertTrue(line, font.stringWidth(line.trim()) <= 100);
			// Each break falls at the text's end or next to a space, so words stay whole.
			assertTrue(line, lines[i] + 1 == text.length() || text.charAt(lines[i]) == ' ' || text.charAt(lines[i] + 1) == ' ');
		}
	}
}
