package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ItemTable {
	/** Preferences: the 128 settings ("000".."127"), "sprefver", "lastslot". */
	public static android.content.SharedPreferences prefs;
	/**
	 * Speaker/NPC table, one row per id below 1000: [0] face/sprite id, [1] letter, [6] name id,
	 * [7] window style, [8] face shown. Filled by the loader.
	 */
	public static short[][] entries;
	/**
	 * Items lying on the maps (GameUtils.loadLevelTiles), 64 rows: [0] item, [1] map (-1 none),
	 * [2] x, [3] y. Filled by the loader.
	 */
	public static short[][] mapItems;
	/** Rest points: [0] kind 1..3, [4] rest count. Filled by the loader. */
	public static short[][] restPoints;
	/**
	 * Name tables read by GameSave.getUnitName: names[i - 1000] and the extra names of code 13,13.
	 * Filled by the loader.
	 */
	public static String[] names;
	public static String[] extraNames;
	/**
	 * Asset file table of Package.asset (name, unpacked size, packed size, folder 0 bin / 1 image /
	 * 2 sound), written by tools/PackAssets.java.
	 */
	public static String[] fileNames = {"classname.txt", "data_epone.bin", "encount.bin", "equips.txt", "extraname.txt", "hm00.bin", "ho00.bin", "items.bin", "items.txt", "m010.a5m", "m011.a5m", "m200.a5m", "mapitem.bin", "maplabel.txt", "mapname.txt", "moves.bin", "moves.txt", "npc.bin", "restpoint.bin", "script.bin", "scriptimg.bin", "shop.bin", "stage.bin", "statlabel.txt", "strings.txt", "subst.bin", "unit.bin", "unitname.txt", "bg854.png", "button.png", "emoji.png", "f001a.png", "f002a.png", "f003a.png", "f064a.png", "f200a.png", "f201a.png", "icon.png", "number.png", "shadow.png", "system.png", "tem00.png", "teo00.png", "title.png", "w001a.png", "w002a.png", "w003a.png", "w064a.png", "w200a.png", "w201a.png", "bgm11.wav", "bgm13.wav", "bgm24.wav", "bgm25.wav", "bgm29.wav", "bgm49.wav", "se1.wav", "se21.wav", "se29.wav", "se8.wav"};
	/**
	 * Parallel to fileNames: entry i of every table describes fileNames[i], so add or remove
	 * entries in all four together. For example bgm11.wav unpacks to 8044 bytes.
	 */
	public static int[] fileSizes = {1, 48000, 20480, 1060, 1, 256, 256, 8192, 1222, 368640, 368640, 368640, 512, 25, 24, 12288, 271, 20000, 448, 20480, 322, 1216, 11120, 1, 1, 512, 131072, 9, 5667, 2261, 15570, 836, 836, 834, 821, 834, 836, 2261, 20473, 2006, 4312, 1275, 1537, 2201, 1512, 1511, 1510, 1308, 1510, 1511, 8044, 8044, 8044, 8044, 8044, 8044, 1644, 1644, 1644, 1644};
	/**
	 * Bytes of each entry inside Package.asset; bgm11.wav takes 4719.
	 */
	public static int[] packedSizes = {119, 1477, 160, 183, 119, 123, 125, 166, 260, 661, 554, 630, 129, 143, 142, 178, 139, 200, 129, 175, 333, 141, 182, 119, 119, 633, 487, 127, 529, 241, 2873, 861, 860, 864, 775, 865, 861, 241, 12144, 239, 279, 302, 470, 264, 507, 508, 503, 320, 505, 508, 4719, 4853, 5276, 2863, 5328, 6033, 1505, 1524, 1515, 1512};
	/**
	 * 28 bin files, 22 images, then 10 sounds, in the same order as fileNames.
	 */
	public static byte[] fileFolders = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	public static ExecutorService executor;
	/**
	 * 500 records of 24 ints from data_epone.bin: [0] price, [1] category, [2..7] stats, ...
	 * [19] equip mask, [21] icon, [22] element.
	 */
	public static final int[][] equipRows = new int[500][24];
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

	/** Unpacks the single entry of the ZIP archive in src into dst, up to len bytes. */
	public static void inflate(byte[] src, byte[] dst, int len) {
		try {
			java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(src));
			// Only the first entry is read; an archive with no entry leaves dst untouched.
			in.getNextEntry();
			int n = 0;
			int r;
			while (n < len && (r = in.read(dst, n, len - n)) > 0) n += r;
			in.close();
		} catch (java.io.IOException e) {
		}
	}

	/** Packs data as a ZIP archive holding one entry. */
	public static byte[] deflate(byte[] data) {
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try {
			java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(bytes);
			// The entry name does not matter to inflate, which takes the first entry whatever it
			// is called.
			out.putNextEntry(new java.util.zip.ZipEntry("0"));
			out.write(data);
			out.closeEntry();
			out.close();
		} catch (java.io.IOException e) {
		}
		// On an I/O error the bytes written so far are still returned.
		return bytes.toByteArray();
	}

	/** The shared single-thread background executor, created on first use. */
	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "background");
				// A daemon thread never keeps the process alive; tasks run one at a time in
				// submission order.
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}
}
