package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class UrlPostRequest extends SessionRequest {
    public UrlPostRequest(final String url, final Hashtable post) {
        String post0 = getPostParamsString(post);
        final String postParamsString = post0;
        this.addParam("cmd", "open");
        this.addParam("url", url);
        this.addParam("post", postParamsString);
    }

    // Joins the entries as key=value pairs separated by '&'; null when there are no parameters.
    private static String getPostParamsString(final Hashtable params) {
        if (params != null) {
            StringBuffer buffer = new StringBuffer();
            Enumeration keys = params.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                String value = (String) params.get(key);
                if (buffer.length() > 0) {
                    buffer.append("&");
                }
                buffer.append(key + "=" + value);
            }
            return buffer.toString();
        }
        return null;
    }
}
