package unnamed;

/**
 * One input event queued by GameScreen: code 0/1/2 key pressed/released/repeated (key),
 * 3/4 pointer pressed/released (endX, endY), 5 pointer dragged from (startX, startY) to (endX, endY).
 */
final class ImageRegion {
	int code;
	int key;
	int startX;
	int startY;
	int endX;
	int endY;

	/**
	 * owner is not stored. Any field a constructor doesn't set stays 0.
	 */
	ImageRegion(GameScreen owner, int code, int key) {
		this.code = code;
		this.key = key;
	}

	/**
	 * A pointer press or release keeps its point in endX and endY.
	 */
	ImageRegion(GameScreen owner, int code, int x, int y) {
		this.code = code;
		this.endX = x;
		this.endY = y;
	}

	ImageRegion(GameScreen owner, int code, int x0, int y0, int x1, int y1) {
		this.code = code;
		this.startX = x0;
		this.startY = y0;
		this.endX = x1;
		this.endY = y1;
	}
}
