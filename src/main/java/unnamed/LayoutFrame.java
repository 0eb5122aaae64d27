/*
 * A reusable slot of TextFlowBox's layout stack: a parent, a child list, the current child and its
 * index.
 */
package unnamed;

final class LayoutFrame {

    public ItemTypes parent;
    public ObjectList children;
    public ItemTypes child;
    public int childIndex;

    LayoutFrame(TextFlowBox owner) {
    }
}
