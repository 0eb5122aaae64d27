package unnamed;

public interface Bounds {
	int getWidth();

	int getHeight();

	Bounds setBounds(int x, int width, int y, int height);

	Bounds setSize(int width, int height);

	Bounds setWidth(int width);
}
