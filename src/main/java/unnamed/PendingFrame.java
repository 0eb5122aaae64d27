package unnamed;

final class PendingFrame {

    public ItemTypes node;
    public ObjectList children;
    public ItemTypes lastNode;
    public int childIndex;

    PendingFrame(TextFlowLayout owner) {
    }
}
