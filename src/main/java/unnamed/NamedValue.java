/*
 * A BaseScreen subtype that carries only a session key string, which is fixed at construction and
 * can be read back.
 */
package unnamed;

public final class NamedValue extends BaseScreen {

    private String sessionKey;

    public NamedValue(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public final String getSessionKey() {
        return sessionKey;
    }
}
