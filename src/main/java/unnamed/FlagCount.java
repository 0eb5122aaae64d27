/*
 * Mutable pair of a boolean flag and an index passed together.
 */
package unnamed;

final class FlagCount {
	boolean flag;
	int lastIndex;

	FlagCount(boolean flag, int lastIndex) {
		this.flag = flag;
		this.lastIndex = lastIndex;
	}
}
