/*
 * Declares width and height accessors and resizing operations that each return a Bounds.
 */
package unnamed;

public interface Bounds {
	int getWidth();

	int getHeight();

	Bounds stretch(int x, int width, int y, int height);

	Bounds scale(int width, int height);

	Bounds scaleToWidth(int width);
}
