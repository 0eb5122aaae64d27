/*
 * BaseContainer subtype with no members of its own.
 */
package unnamed;

public final class EmptyEntry extends BaseContainer {
}
