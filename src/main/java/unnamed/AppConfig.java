/*
 * Holds process-wide configuration in static fields: a language bundle, and a settings table that
 * an AppConfig constructor fills from the /config.conf resource. Each line loses any text after
 * '#', is split on '=', and is stored as a trimmed key and value. getSetting only sees entries
 * once a constructor has run.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Esta clase es responsable de manejar los datos globales de los juegos.
 */
public final class AppConfig {

    private static LanguageBundle languageBundle;
    /**
     * Shared by all instances, so constructing AppConfig again re-reads the file and overwrites
     * duplicate keys with the later value.
     */
    private static Hashtable settings;

    static {
        languageBundle = new LanguageBundle();
        settings = new Hashtable();
    }

    /**
     * Loads the key=value settings of /config.conf; text after '#' is
     * ignored.
     */
    public AppConfig() {
        InputStream is = App.getInstance().getClass().getResourceAsStream(
                "/config.conf");
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int c = is.read(); c != -1; c = is.read()) {
                bytes.write(c);
            }
            byte[] buff = bytes.toByteArray();
            // The whole resource is buffered first, so the UTF-8 decode never splits a multi-byte
            // character.
            String s = HttpPost.decodeUtf8(buff, 0, buff.length);
            String[] lines = HttpPost.split(s, "\n");
            String token;
            for (int i = 0; i < lines.length; i++) {
                // Example: "speed = 3 # fast" becomes "speed = 3 ", which is stored as "speed" to
                // "3". A line that starts with '#' becomes empty and is skipped.
                int commentStart = lines[i].indexOf("#");
                token = (commentStart == -1 ? lines[i]
                        : (commentStart > 0 ? lines[i].substring(0, commentStart)
                        : ""));
                if (token.length() > 0) {
                    String[] pair = HttpPost.split(token, "=");
                    // Only lines that split into exactly two parts are stored. Trimming also drops
                    // a trailing carriage return left by CRLF line ends.
                    if (pair.length == 2) {
                        settings.put(pair[0].trim(), pair[1].trim());
                    }
                }
            }
        } catch (IOException ioe) {
        } finally {
            try {
                is.close();
            } catch (IOException ioe) {
            }
        }
    }

    /**
     * Returns null for names that are absent from the file.
     */
    public static String getSetting(String name) {
        return (String) settings.get(name);
    }

    public static LanguageBundle getLanguageBundle() {
        return languageBundle;
    }
}
