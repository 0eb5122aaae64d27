package unnamed;

public final class NamedPair extends BaseContainer {

    private String name;
    private String value;

    public NamedPair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final String getValue() {
        return value;
    }
}
