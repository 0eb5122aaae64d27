/*
 * An immutable pair of an action string and a text string, both fixed by the constructor.
 */
package unnamed;

public final class NamedPair extends BaseContainer {

    private String action;
    private String text;

    public NamedPair(String action, String text) {
        this.action = action;
        this.text = text;
    }

    public final String getAction() {
        return action;
    }

    public final String getText() {
        return text;
    }
}
