package unnamed;

/**
 * State of the save transfer menu: flags[10] = 2 after an export or import, flags[11] = slots
 * imported; operationResult 87 export done, 88 import ok, 89 import failed.
 */
public abstract class Stats {
	/**
	 * Sixteen entries; only [10] and [11] have a meaning given above.
	 */
	public static final int[] flags = new int[16];
	public static int operationResult;
	public static int status;
}
