package unnamed;

public final class LabeledFlag extends BaseContainer {
	private String name;
	private boolean flag;

	public LabeledFlag(String name, boolean flag) {
		this.name = name;
		this.flag = flag;
	}

	public final String getName() {
		return name;
	}

	public final boolean getFlag() {
		return flag;
	}
}
