/**
 * Fixed-point trigonometry with 16.16 values, where 65536 is one, built on two 64-entry lookup
 * tables. sin folds an angle into ±quarterTurn and indexes sineTable, and cos is sin shifted by a
 * quarter turn. atan2 uses arcTanTable directly for ratios up to one and through the complementary
 * angle above one. length is an integer square root of x² + y².
 */
public final class TrigTable {

	private static int quarterTurn = 102944;
	private static int fullTurn = 411775;
	private static int halfTurn = 205887;
	private static int unit = 65536;
	private static int tableShift = 64;
	/**
	 * 64 in 16.16; multiplying by the angle fraction gives a table index from 0 to 63.
	 */
	private static int tableScale = tableShift << 16;
	private static int[] sineTable = { 0, 1608, 3215, 4821, 6423, 8022, 9616,
			11204, 12785, 14359, 15923, 17479, 19024, 20557, 22078, 23586,
			25079, 26557, 28020, 29465, 30893, 32302, 33692, 35061, 36409,
			37736, 39039, 40319, 41575, 42806, 44011, 45189, 46340, 47464,
			48558, 49624, 50660, 51665, 52639, 53581, 54491, 55368, 56212,
			57022, 57797, 58538, 59243, 59913, 60547, 61144, 61705, 62228,
			62714, 63162, 63571, 63943, 64276, 64571, 64826, 65043, 65220,
			65358, 65457, 65516 };

	private static int[] arcTanTable = { 0, 1023, 2047, 3069, 4090, 5109,
			6126, 7139, 8149, 9155, 10157, 11155, 12146, 13133, 14113, 15087,
			16054, 17015, 17967, 18912, 19849, 20778, 21698, 22610, 23512,
			24405, 25289, 26163, 27027, 27882, 28726, 29561, 30385, 31199,
			32003, 32796, 33579, 34352, 35114, 35866, 36608, 37339, 38060,
			38771, 39471, 40161, 40841, 41512, 42172, 42822, 43463, 44094,
			44716, 45328, 45931, 46524, 47109, 47684, 48251, 48809, 49358,
			49899, 50431, 50955 };

	private static int multiply(int i, int j) {
		return (int) ((long) i * j >> 16);
	}

	private static int divide(int i, int j) {
		return (int) (((long) i << 32) / j >> 16);
	}

	public static int sin(int theta) {
		// Reduces the angle into the half-open half-turn range, then reflects it into
		// ±quarterTurn.
		for (; theta >= halfTurn; theta -= fullTurn);
		for (; theta <= -halfTurn; theta += fullTurn);
		if (theta >= quarterTurn) theta = halfTurn - theta;
		if (theta <= -quarterTurn) theta = -halfTurn - theta;
		int scaled = 0;
		int position = 0;
		if (theta < 0) {
			// Index = |theta| · 64 / quarterTurn. An input of exactly quarterTurn is first
			// reflected to 102943, which gives index 63, not 64.
			scaled = multiply(-theta, tableScale);
			position = divide(scaled, quarterTurn);
			return -sineTable[position >> 16];
		} else {
			scaled = multiply(theta, tableScale);
			position = divide(scaled, quarterTurn);
			return sineTable[position >> 16];
		}
	}

	public static int cos(int theta) {
		return sin(quarterTurn - theta);
	}

	private static int arcTan(int value) {
		boolean reflected = false;
		int result = 0;
		try {
			if (value < 0) {
				reflected = true;
				value = -value;
			}
			if (value <= unit) {
				int product;
				// A ratio of exactly 1 gives index 64 and returns half a quarter turn. An
				// out-of-range index is caught and leaves the result at 0.
				if ((product = multiply(value, tableScale)) >> 16 == tableShift) {
					result = quarterTurn >> 1;
				} else result = arcTanTable[product >> 16];
			} else {
				int product = multiply(divide(unit, value), tableScale);
				result = quarterTurn - arcTanTable[product >> 16];
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		if (reflected) return -result;
		else return result;
	}

	public static int atan2(int y, int x) {
		// When |x| < 3 the result is ±quarterTurn, with no division.
		if ((x >= 0 ? x : -x) < 3) return (y > 0 ? 1 : -1) * quarterTurn;
		int angle = arcTan(divide(y, x));
		if (y > 0) {
			if (x > 0) return angle;
			else return halfTurn + angle;
		} else if (x > 0) return angle;
		else return angle - halfTurn;
	}

	public static int length(int x, int y) {
		long square = (long) x * x + (long) y * y;
		long root = 0;
		// Bitwise square root that takes two bits per step from 2^62 and truncates. Example: x = 3
		// << 16, y = 4 << 16 gives 5 << 16.
		for (long bit = 1L << 62; bit != 0; bit >>= 2) {
			if (square >= root + bit) {
				square -= root + bit;
				root = (root >> 1) + bit;
			} else root >>= 1;
		}
		return (int) root;
	}
}
