package unnamed;

public final class NamedValue extends BaseScreen {

    private String text;

    public NamedValue(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
