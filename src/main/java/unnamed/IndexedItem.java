package unnamed;

public final class IndexedItem extends ItemTypes {
   private int index;

   public IndexedItem(int value) {
   	  index = value;
   }

   public int getIndex() {
      return index;
   }
}
