package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ItemTable {
	/** Preferences: the 128 settings ("000".."127"), "sprefver", "lastslot". */
	public static android.content.SharedPreferences prefs;
	/** Speaker/NPC table, one row per id below 1000: [0] face/sprite id, [1] letter, [6] name id, [7] window style, [8] face shown. Filled by the loader. */
	public static short[][] entries;
	/** Rest points: [0] kind 1..3, [4] rest count. Filled by the loader. */
	public static short[][] restPoints;
	/** Name tables read by GameSave.getUnitName: names[i - 1000] and the extra names of code 13,13. Filled by the loader. */
	public static String[] names;
	public static String[] extraNames;
	/** Asset file table of Package.asset (name, unpacked size, packed size, folder 0 bin / 1 image / 2 sound). The data set comes later. */
	public static String[] fileNames = {"data_epone.bin", "bg854.png", "emoji.png", "number.png", "bgm11.wav", "bgm13.wav", "bgm24.wav", "bgm25.wav", "bgm29.wav", "bgm49.wav", "se1.wav", "se21.wav", "se29.wav", "se8.wav"};
	public static int[] fileSizes = {48000, 5667, 15570, 20473, 8044, 8044, 8044, 8044, 8044, 8044, 1644, 1644, 1644, 1644};
	public static int[] packedSizes = {1397, 529, 2873, 12144, 4719, 4853, 5276, 2863, 5328, 6033, 1505, 1524, 1515, 1512};
	public static byte[] fileFolders = {0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};
	private static ExecutorService executor;

	/** Unpacks the single entry of the ZIP archive in src into dst, up to len bytes. */
	public static void inflate(byte[] src, byte[] dst, int len) {
		try {
			java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(src));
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
			out.putNextEntry(new java.util.zip.ZipEntry("0"));
			out.write(data);
			out.closeEntry();
			out.close();
		} catch (java.io.IOException e) {
		}
		return bytes.toByteArray();
	}

	/** The shared single-thread background executor, created on first use. */
	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(r -> {
				Thread t = new Thread(r, "background");
				t.setDaemon(true);
				return t;
			});
		}
		return executor;
	}
}
