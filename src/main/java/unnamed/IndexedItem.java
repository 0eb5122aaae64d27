/*
 * Item type holding a percent value fixed at construction.
 */
package unnamed;

public final class IndexedItem extends ItemTypes {
   private int percent;

   public IndexedItem(int percent) {
   	  this.percent = percent;
   }

   public int getPercent() {
      return percent;
   }
}
