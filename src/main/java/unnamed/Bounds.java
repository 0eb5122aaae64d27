package unnamed;

public interface Bounds {
	int getWidth();

	int getHeight();

	Bounds setBounds(int width, int height, int x, int y);

	Bounds setSize(int width, int height);

	Bounds setWidth(int width);
}
