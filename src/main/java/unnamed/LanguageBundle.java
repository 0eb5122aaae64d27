/*
 * Loads translated strings from the /lang.bconf resource at construction into a table keyed by
 * language code, where each value is a table from key to text.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class LanguageBundle {
	private Hashtable bundles;

	public LanguageBundle() {
		try {
			this.bundles = new Hashtable();

			// read the language bundle definition from the config file
			InputStream Is = App.getInstance().getClass().getResourceAsStream("/lang.bconf");
			DataInputStream dis = new DataInputStream(Is);

			try {
				// read all the bundles
				int bundlesCount = dis.readInt();
				// Format: an int bundle count, then per bundle a length-prefixed code, an int key
				// count and that many length-prefixed key and value pairs; each length is a
				// big-endian int byte count, decoded through HttpPost.decodeUtf8.
				for (int i = 0; i < bundlesCount; i++) {
					int strLen = dis.readInt();
					byte buff[] = new byte[strLen];
					dis.readFully(buff);
					String ISOCode = HttpPost.decodeUtf8(buff, 0, buff.length);
					int keys = dis.readInt();

					// A repeated code replaces the earlier bundle with a fresh empty table; a
					// repeated key within a bundle keeps the later value.
					this.bundles.put(ISOCode, new Hashtable());

					// for every bundle, read all the keys
					for (int j = 0; j < keys; j++) {
						strLen = dis.readInt();
						byte key[] = new byte[strLen];
						dis.readFully(key);

						String strKey = HttpPost.decodeUtf8(key, 0, key.length);
						strLen = dis.readInt();
						byte value[] = new byte[strLen];
						dis.readFully(value);

						String strValue = HttpPost.decodeUtf8(value, 0, value.length);
						((Hashtable) this.bundles.get(ISOCode)).put(strKey, strValue);
					}
				}
			} finally {
				// The stream is closed even when reading fails; an IOException is then swallowed,
				// so construction completes and the table holds whatever was read before the
				// failure.
				dis.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Returns the table itself, so caller changes are visible to every other user.
	 */
	public final Hashtable getBundles() {
		return this.bundles;
	}
}
