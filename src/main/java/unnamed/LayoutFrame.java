package unnamed;

final class LayoutFrame {

    public ItemTypes node;
    public ObjectList children;
    public ItemTypes lastNode;
    public int childIndex;

    LayoutFrame(TextFlowBox owner) {
    }
}
