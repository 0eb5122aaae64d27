package unnamed;

final class FlagCount {
	boolean flag;
	int count;

	FlagCount(boolean flag, int count) {
		this.flag = flag;
		this.count = count;
	}
}
