/*
 * A container that holds one string, set in the constructor and returned by getNumber.
 */
package unnamed;

public final class TextValue2 extends BaseContainer {
    private String number;

    public TextValue2(final String number) {
        this.number = number;
    }

    public final String getNumber() {
        return this.number;
    }
}
