package unnamed;

final class Cursor {
    int offset = 0;
    int startX;
    int startY;

    Cursor(GameScreen owner, int pos, int x, int y) {
        this.startX = x;
        this.startY = y;
    }
}
