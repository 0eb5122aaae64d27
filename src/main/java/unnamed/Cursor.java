/*
 * Holds a cursor's width and height, with an offset that starts at zero.
 */
package unnamed;

final class Cursor {
    int offset = 0;
    int width;
    int height;

    Cursor(GameScreen owner, int pos, int width, int height) {
        this.width = width;
        this.height = height;
    }
}
