package unnamed;

public final class LabelEntry extends BaseContainer {
   private String label;

   public LabelEntry(String value) {
   	  label = value;
   }

   public String getLabel() {
      return label;
   }
}
