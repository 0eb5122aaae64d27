/*
 * Immutable pair of a style index and a color, both set in the constructor and read through
 * getters.
 */
package unnamed;

public final class GridPoint extends ItemTypes {
	private final int styleIndex, color;

	public GridPoint(int styleIndex, int color)
	{
		this.styleIndex = styleIndex;
		this.color = color;
	}

	public final int getStyleIndex()
	{
		return this.styleIndex;
	}

	public final int getColor()
	{
		return this.color;
	}
}
