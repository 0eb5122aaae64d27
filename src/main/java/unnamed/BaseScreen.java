/*
 * Abstract base class that adds nothing to ItemTypes; Theme and EmptyScreen extend it.
 */
package unnamed;

public abstract class BaseScreen extends ItemTypes {
}
