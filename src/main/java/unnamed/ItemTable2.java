package unnamed;

/** Item and equipment tables and their names. */
public abstract class ItemTable2 {
	/**
	 * 500 records of 24 ints from data_epone.bin: [0] price, [1] category, [2..7] stats, ...
	 * [19] equip mask, [21] icon, [22] element.
	 */
	public static final int[][] unitRows = new int[500][24];
	/**
	 * Consumable items (ids below 256): [0] price, [1] key-item flag, [2] usage bits, [3] effect
	 * (1 restores HP), [4] its amount, [5] bit 0 thrown. Filled by the loader.
	 */
	public static int[][] itemRows;
	/** Stat bonuses of effect 90, one row per bonus set. Filled by the loader. */
	public static int[][] itemBonuses;
	/** Items 0-249, their descriptions at +250, equipment names at 500+. Filled by the loader. */
	public static String[] itemNames;
	/** Equipment names, their descriptions at +500. Filled by the loader. */
	public static String[] labels;
	public static String[] jobNames;
}
