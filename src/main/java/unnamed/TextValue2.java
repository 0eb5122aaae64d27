package unnamed;

public final class TextValue2 extends BaseContainer {
    private String text;

    public TextValue2(final String str) {
        this.text = str;
    }

    public final String getText() {
        return this.text;
    }
}
