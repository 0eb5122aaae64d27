package unnamed;

public final class GridPoint extends ItemTypes {
	private final int x, y;

	public GridPoint(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	public final int getX()
	{
		return this.x;
	}

	public final int getY()
	{
		return this.y;
	}
}
