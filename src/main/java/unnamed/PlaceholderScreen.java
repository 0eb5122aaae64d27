/*
 * Declares a final, empty subclass of ItemTypes that adds no members.
 */
package unnamed;

public final class PlaceholderScreen extends ItemTypes {

}
