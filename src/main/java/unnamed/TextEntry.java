/*
 * BaseContainer subtype built from two ints, a string and two flags.
 */
package unnamed;

public final class TextEntry extends BaseContainer {

   public TextEntry(int first, int second, String content, boolean firstFlag, boolean secondFlag) {
   }
}
