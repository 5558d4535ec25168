package unnamed;

public class GameData {
	/** MPEG audio layer names by 3 - layer bits: Layer I, Layer II, Layer III. */
	public static final String[] layers = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};
	/** MPEG-1 sample rates by sample-rate index; MPEG-2 halves and MPEG-2.5 quarters them. */
	public static final int[] sampleRates = {44100, 48000, 32000};
	/** Bitrates in bit/s by bitrate index - 1: Layer I, MPEG-2/2.5. */
	public static final int[] bitrates1 = {32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000, 192000, 224000, 256000};
	/** Layer I, MPEG-1. */
	public static final int[] bitrates2 = {32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000, 384000, 416000, 448000};
	/** Layer II, MPEG-1. */
	public static final int[] bitrates3 = {32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000, 384000};
	/** Layer III, MPEG-1. */
	public static final int[] bitrates4 = {32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000};
	/** Layers II and III, MPEG-2/2.5. */
	public static final int[] bitrates5 = {8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000};

	/** Per-map row: [0] map file number, [2] BGM, [3] player slot, [4] bit fields, [5] arena flag, [6] battle background, [7] label index, [8] name index, [9] tile size. */
	public static final short[][] stageData = new short[172][10];
	/** Map events: [0] map, [1] condition, [2] x, [3] y, [4] action, [5] value, [6] passability, [7..9] detail values. */
	public static final short[][] eventTable = new short[384][10];
	/** String tables; loaded at run time by loadData. */
	public static String[] strings;
	public static String[] names;
	public static String[] labels;
	public static String[] classNames;
	public static String[] statLabels;
	/** Title sub-screen (0x3c encyclopedia, 0x50 volume) and its values. */
	public static int chapter;
	public static final int[] progress = new int[16];

	/** Title scene, run every frame in scene 1. */
	public static void startGame() {
	}

	/** Loads the tables, strings and fixed textures on the first viewport set-up. */
	public static void loadData(int mode) {
		// Until the stage table is loaded, every map has GameRenderer.tileSizeBase's 36-px tiles (size 0 never ends setTileSize).
		for (short[] stage : stageData) stage[9] = 36;
	}

	/** Reloads the fixed texture slots after the GL context was lost. */
	public static void reloadGraphics() {
	}

	public static void changeScreen(int screen) {
	}

	public static void resetView() {
	}
}
