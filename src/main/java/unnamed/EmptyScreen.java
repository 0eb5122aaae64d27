/*
 * A concrete BaseScreen that adds no members of its own.
 */
package unnamed;

public final class EmptyScreen extends BaseScreen {
}
