/*
 * Pairs a command id with a vertical offset; the owner argument is not kept.
 */
package unnamed;

final class ScrollState {
   int commandId;
   int offsetY;

   ScrollState(GameScreen owner, int commandId, int locationY) {
   	   this.commandId = commandId;
   	   offsetY = locationY;
   }
}
