package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UrlPostRequest extends SessionRequest {
    public UrlPostRequest(final String url, final Hashtable post) {
        // Null when post is null. Pair order follows the Hashtable's enumeration, not insertion
        // order.
        final String postParamsString = getPostParamsString(post);
        this.addParam("cmd", "open");
        this.addParam("url", url);
        this.addParam("post", postParamsString);
    }

    // Joins the entries as key=value pairs separated by '&'; null when there are no parameters.
    // Keys and values are URL-encoded, so that a space, '&' or '=' in them stays theirs.
    private static String getPostParamsString(final Hashtable params) {
        if (params != null) {
            StringBuffer buffer = new StringBuffer();
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                // Keys and values must be Strings, or the cast throws.
                String key = (String) keys.nextElement();
                String value = (String) params.get(key);
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                buffer.append(encode(key) + "=" + encode(value));
            }
            return buffer.toString();
        }
        return null;
    }

    // The text's UTF-8 bytes as a form value: letters, digits and "-_.*" stay, a space is '+', any other byte %XX.
    private static String encode(final String text) {
        final byte[] bytes = HttpPost.encodeUtf8(text);
        final StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masked to 0..255 because Java bytes are signed: -61 becomes 195 (0xC3). Without the
            // mask, b >> 4 would be negative.
            final int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) != -1) {
                buffer.append((char) b);
            } else if (b == ' ') {
                buffer.append('+');
            } else {
                // Example: "é" is UTF-8 C3 A9 and becomes "%C3%A9".
                buffer.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 0xF));
            }
        }
        return buffer.toString();
    }
}
