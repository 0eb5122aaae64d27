/*
 * Same slot shape as LayoutFrame, created with a TextFlowLayout owner.
 */
package unnamed;

final class PendingFrame {

    public ItemTypes parent;
    public ObjectList children;
    public ItemTypes child;
    public int childIndex;

    PendingFrame(TextFlowLayout owner) {
    }
}
