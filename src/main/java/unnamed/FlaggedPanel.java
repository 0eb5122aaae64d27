package unnamed;

public final class FlaggedPanel extends ItemTypes
		implements ScreenOwner {
	private ObjectList contents = new ObjectList(false);
	private boolean flag;

	public FlaggedPanel(boolean unused, boolean flag) {
		this.flag = flag;
	}

	public final ObjectList getChildren() {
		return contents;
	}

	public final boolean getFlag() {
		return flag;
	}

	public final void finish() {
	}
}
