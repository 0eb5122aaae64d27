/*
 * Passes each read, skip, available and close call unchanged to the wrapped stream; mark and reset
 * are not overridden, so they keep InputStream's default behaviour.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * The response stream of an HttpPost: reads through the connection's stream.
 */
public final class StreamReader extends InputStream {
	private InputStream in;

	public StreamReader(InputStream in) {
		this.in = in;
	}

	public final int read() throws IOException {
		return in.read();
	}

	/**
	 * Returns whatever the wrapped stream returns, including -1 at end of stream.
	 */
	public final int read(byte[] buffer, int offset, int length) throws IOException {
		return in.read(buffer, offset, length);
	}

	public final long skip(long n) throws IOException {
		return in.skip(n);
	}

	public final int available() throws IOException {
		return in.available();
	}

	public final void close() throws IOException {
		in.close();
	}
}
