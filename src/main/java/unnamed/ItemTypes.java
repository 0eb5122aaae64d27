/*
 * Tells whether an object is a ResultItem, TextEntry, Icon or GridPoint.
 */
package unnamed;

public abstract class ItemTypes
{
    public static boolean isDisplayItem(final Object object) {
        return object instanceof ResultItem || object instanceof TextEntry || object instanceof Icon || object instanceof GridPoint;
    }
}
