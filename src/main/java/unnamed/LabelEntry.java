/*
 * BaseContainer that stores a url string given at construction.
 */
package unnamed;

public final class LabelEntry extends BaseContainer {
   private String url;

   public LabelEntry(String url) {
   	  this.url = url;
   }

   public String getUrl() {
      return url;
   }
}
