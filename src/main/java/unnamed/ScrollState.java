package unnamed;

final class ScrollState {
   int offsetX;
   int offsetY;

   ScrollState(GameScreen owner, int value, int locationY) {
   	   offsetX = value;
   	   offsetY = locationY;
   }
}
