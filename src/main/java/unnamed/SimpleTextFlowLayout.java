/*
 * Declares a final screen type that adds no members to BaseScreen.
 */
package unnamed;

public final class SimpleTextFlowLayout extends BaseScreen {}
