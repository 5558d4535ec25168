package unnamed;

public abstract class MathUtil {
	/** One step of a multiply-add hash: (seed + hash of v) * factor, with 0 for null. */
	public static int hashCombine(int seed, int factor, Object v) {
		// Overflow wraps, as int hashing usually does.
		return (seed + (v == null ? 0 : v.hashCode())) * factor;
	}

	/** a * b / c + d (int arithmetic). */
	public static int scaleAdd(int a, int b, int c, int d) {
		// Multiplies before dividing to keep precision: scaleAdd(3, 10, 4, 1) = 30 / 4 + 1 = 8. c
		// = 0 throws ArithmeticException.
		return a * b / c + d;
	}

	public static int addScaled(int a, int b, int c, int d) {
		// Same as scaleAdd.
		return a * b / c + d;
	}

	public static int interpolate(int a, int b, int c, int d) {
		// Same as scaleAdd.
		return a * b / c + d;
	}

	/** d - a * b / c (int arithmetic). */
	public static int subScaled(int a, int b, int c, int d) {
		return d - a * b / c;
	}

	public static int interpolateInverse(int a, int b, int c, int d) {
		// Same as subScaled.
		return d - a * b / c;
	}

	public static int approach(int a, int b, int c, int d) {
		// Same as subScaled.
		return d - a * b / c;
	}

	public static int ratio(int a, int b, int c, int d) {
		// Same as subScaled.
		return d - a * b / c;
	}

	/** a / b * c + d (int arithmetic). */
	public static int gridRow(int a, int b, int c, int d) {
		// Divides first, so a is cut down to a multiple of b: gridRow(7, 3, 10, 1) = 2 * 10 + 1 =
		// 21.
		return a / b * c + d;
	}

	public static int gridOffset(int a, int b, int c, int d) {
		// Same as gridRow.
		return a / b * c + d;
	}

	public static int cellIndex(int a, int b, int c, int d) {
		// Same as gridRow.
		return a / b * c + d;
	}

	/** (a - b) * c + d. */
	public static int ratioOffset(int a, int b, int c, int d) {
		return (a - b) * c + d;
	}

	public static int scaleSum(int a, int b, int c, int d) {
		// Same as ratioOffset.
		return (a - b) * c + d;
	}

	/** A random amount below a / b, plus c: randomBelow(a / b) + c. */
	public static int clampInt(int a, int b, int c) {
		// b = 0 throws ArithmeticException.
		return GameUtils.randomBelow(a / b) + c;
	}

	/** (now - start) * scale / duration, not clamped. */
	public static long progress(long now, long start, long scale, long duration) {
		// progress(150, 100, 256, 200) = 50 * 256 / 200 = 64; duration 0 throws.
		return (now - start) * scale / duration;
	}

	/** The prefix followed by the number. */
	public static String concatNumber(int value, String prefix) {
		return prefix + value;
	}

	public static String prefixNumber(int value, String prefix) {
		// Same as concatNumber.
		return prefix + value;
	}

	public static String formatNumber(int value, String prefix) {
		// Same as concatNumber.
		return prefix + value;
	}

	public static String joinParts(StringBuilder sb, String a, String b) {
		return sb.append(a).append(b).toString();
	}

	/** Sets the draw alpha to v * amp + base. */
	public static void setPulse(float v, float amp, float base) {
		GameRenderer.setAlpha(v * amp + base);
	}

	public static void mapRange(float v, float amp, float base) {
		// Same as setPulse.
		GameRenderer.setAlpha(v * amp + base);
	}

	public static void clamp(float v, float amp, float base) {
		// Same as setPulse.
		GameRenderer.setAlpha(v * amp + base);
	}
}
