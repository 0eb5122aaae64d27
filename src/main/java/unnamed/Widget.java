/*
 * Base UI element that holds an id, visibility and selection flags, an owning Container and a
 * target Rect. Its input hooks, onBack and paint return false until overridden. Position changes
 * go to the Rect, and notifyOwner sends events tagged with this widget's id.
 */
package unnamed;

public class Widget implements InputHandler {
	private int id;
	private boolean visible = true;
	private boolean selected = false;
	private Container owner;
	protected Rect target;

	public Widget(int id, Container owner, Rect target)
	{
		this.id = id;
		this.owner = owner;
		this.target = target;
	}

	public final Rect getTarget()
	{
		return this.target;
	}

	public final Container getOwner()
	{
		return this.owner;
	}

	public void update(long dt)
	{
	}

	public boolean paint()
	{
		return false;
	}

	public final boolean isVisible()
	{
		return this.visible;
	}

	public final boolean isSelected()
	{
		return this.selected;
	}

	public final int getId()
	{
		return this.id;
	}

	public boolean onKeyPressed(int code)
	{
		return false;
	}

	public boolean onKeyReleased(int code)
	{
		return false;
	}

	public boolean onKeyRepeated(int code)
	{
		return false;
	}

	public boolean onPointerDragged(int startX, int startY, int endX, int endY)
	{
		return false;
	}

	public boolean onPointerPressed(int x, int y)
	{
		return false;
	}

	public boolean onPointerReleased(int x, int y)
	{
		return false;
	}

	public boolean onBack()
	{
		return false;
	}

	public void setPosition(int px, int py)
	{
		// Moves the Rect in place, so any code holding the same Rect from getTarget sees the new
		// position.
		this.target.setPosition(px, py);
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public final void notifyOwner(int event)
	{
		// With no owner set, the event is dropped without any error.
		if(this.owner != null)
			this.owner.onWidgetEvent(this.id, event);
	}

	public final void setOwner(Container owner)
	{
		this.owner = owner;
	}
}
