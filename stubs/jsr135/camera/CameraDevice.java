/*
 * Stand-in for the camera device (the phone's "capture://video" player and its VideoControl), which
 * the emulator does not have. It captures nothing: each snapshot is a synthetic 160x120 scene (it
 * moves with the clock), returned as a real PNG file (RGB, 8 bits, zlib stored blocks, CRC-32 and
 * Adler-32), which Image.createImage decodes. PNG is returned whatever encoding is asked for.
 */
package camera;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VideoControl;

public final class CameraDevice implements VideoControl {
	private static final int WIDTH = 160;
	private static final int HEIGHT = 120;
	private static int[] crcTable;

	private Canvas display;
	private boolean started;
	private boolean closed;

	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
			throw new IllegalArgumentException("the stand-in camera supports USE_DIRECT_VIDEO on a Canvas only");
		}
		display = (Canvas) arg;
		return null;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) throws MediaException {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad display size");
		}
	}

	public void setVisible(boolean visible) {
		// nothing is overlaid: the owner canvas draws the snapshots itself
	}

	/** Player.start: the viewfinder runs. */
	public void start() throws MediaException {
		if (closed) {
			throw new MediaException("closed");
		}
		started = true;
	}

	/** Player.stop. */
	public void stop() {
		started = false;
	}

	/** Player.close. */
	public void close() {
		started = false;
		closed = true;
		display = null;
	}

	public byte[] getSnapshot(String imageType) throws MediaException {
		if (!started || display == null) {
			throw new MediaException("camera not started");
		}
		return encodePng(frame(System.currentTimeMillis()), WIDTH, HEIGHT);
	}

	/** The scene: a sky gradient, a sun crossing it, a ground band and a bar sweeping over it. */
	private static int[] frame(long time) {
		int[] rgb = new int[WIDTH * HEIGHT];
		int sunX = (int) ((time / 40) % (WIDTH + 40)) - 20;
		int barX = (int) ((time / 15) % WIDTH);
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				int c;
				if (y < HEIGHT * 2 / 3) {
					int t = y * 255 / (HEIGHT * 2 / 3);
					c = ((60 + t / 3) << 16) | ((120 + t / 3) << 8) | 230;
					int dx = x - sunX, dy = y - 25;
					if (dx * dx + dy * dy <= 144) {
						c = 0xffdd33;
					}
				} else {
					c = ((x / 8 + y / 8) & 1) == 0 ? 0x3c8c3c : 0x2f7a2f;
				}
				if (x >= barX && x < barX + 4) {
					c = 0xeeeeee;
				}
				rgb[y * WIDTH + x] = c;
			}
		}
		return rgb;
	}

	private static byte[] encodePng(int[] rgb, int width, int height) {
		int rowLength = width * 3 + 1;
		byte[] raw = new byte[rowLength * height];
		for (int y = 0, p = 0; y < height; y++) {
			raw[p++] = 0; // filter: none
			for (int x = 0; x < width; x++) {
				int c = rgb[y * width + x];
				raw[p++] = (byte) (c >> 16);
				raw[p++] = (byte) (c >> 8);
				raw[p++] = (byte) c;
			}
		}

		// zlib stream of stored (uncompressed) deflate blocks
		int blocks = (raw.length + 65534) / 65535;
		byte[] zlib = new byte[2 + raw.length + blocks * 5 + 4];
		int z = 0;
		zlib[z++] = 0x78;
		zlib[z++] = 0x01;
		for (int off = 0; off < raw.length; off += 65535) {
			int len = Math.min(65535, raw.length - off);
			zlib[z++] = (byte) (off + len >= raw.length ? 1 : 0);
			zlib[z++] = (byte) len;
			zlib[z++] = (byte) (len >> 8);
			zlib[z++] = (byte) ~len;
			zlib[z++] = (byte) (~len >> 8);
			System.arraycopy(raw, off, zlib, z, len);
			z += len;
		}
		int a = 1, b = 0;
		for (int i = 0; i < raw.length; i++) {
			a = (a + (raw[i] & 0xff)) % 65521;
			b = (b + a) % 65521;
		}
		putInt(zlib, z, (b << 16) | a);

		byte[] ihdr = new byte[13];
		putInt(ihdr, 0, width);
		putInt(ihdr, 4, height);
		ihdr[8] = 8;  // bit depth
		ihdr[9] = 2;  // colour type: RGB
		// compression, filter and interlace methods 0

		byte[] png = new byte[8 + (12 + ihdr.length) + (12 + zlib.length) + 12];
		byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
		System.arraycopy(signature, 0, png, 0, 8);
		int p = chunk(png, 8, "IHDR", ihdr);
		p = chunk(png, p, "IDAT", zlib);
		chunk(png, p, "IEND", new byte[0]);
		return png;
	}

	private static int chunk(byte[] out, int p, String type, byte[] data) {
		putInt(out, p, data.length);
		for (int i = 0; i < 4; i++) {
			out[p + 4 + i] = (byte) type.charAt(i);
		}
		System.arraycopy(data, 0, out, p + 8, data.length);
		putInt(out, p + 8 + data.length, crc32(out, p + 4, 4 + data.length));
		return p + 12 + data.length;
	}

	private static int crc32(byte[] data, int off, int len) {
		if (crcTable == null) {
			int[] table = new int[256];
			for (int n = 0; n < 256; n++) {
				int c = n;
				for (int k = 0; k < 8; k++) {
					c = (c & 1) != 0 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
				}
				table[n] = c;
			}
			crcTable = table;
		}
		int c = 0xffffffff;
		for (int i = off; i < off + len; i++) {
			c = crcTable[(c ^ data[i]) & 0xff] ^ (c >>> 8);
		}
		return ~c;
	}

	private static void putInt(byte[] out, int p, int v) {
		out[p] = (byte) (v >> 24);
		out[p + 1] = (byte) (v >> 16);
		out[p + 2] = (byte) (v >> 8);
		out[p + 3] = (byte) v;
	}
}
