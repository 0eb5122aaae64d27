/*
 * Fixed-point helpers scaled by 2^shift: fromInt(3) is 196608, and divide shifts x as a long so it
 * cannot overflow.
 */
package unnamed;

/**
 * Numeros con comma fija
 */
public final class FixedPoint {
	public static int shift = 16;

	private static int minValue = Integer.MIN_VALUE;

	public static int fromInt(int value) {
		return value << shift;
	}

	public static int divide(int x, int y) {
		return (int) ((((long) x) << shift) / y);
	}

}
