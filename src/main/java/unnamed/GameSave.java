/*
 * Holds the game's global state in static fields and turns it into and back from a byte image in
 * the first 64 KB of GameUtils.mapBuffer: saveState writes that image, loadState reads it back and
 * resetAll puts back new-game defaults. Party members live both as PlayerCharacter objects in
 * slots and as 256-byte rows in tableRows, which writeSlot fills and which saveState copies to
 * offset 0x5000; unitData rows have their own read helpers. The same class also draws text, glyph
 * and sprite sheets on a Canvas, sets the layer viewports, searches for free rows, resolves unit
 * names, sends a form POST through the bundled HTTP client and reads files from binDir. The byte
 * packing helpers share byteIndex and the wordBytes, intBytes and longBytes scratch arrays, so
 * only one of them can run at a time.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

import jp.syvelor.androidx.elsfree.AJ0017Trial;

public abstract class GameSave {
	public static short saveWord1022;
	public static int menuIndex;
	public static int gold;
	public static int scene;
	public static int visitedRestPoints;
	public static int timerC;
	public static int scrollX;
	public static int timerD;
	public static int scrollY;
	public static int timerE;
	public static int screenWidth;
	public static int unlockFlags;
	public static int screenHeight;
	public static int activeUnits;
	public static int screenMode;
	public static byte saveByte1017;
	public static int logicalWidth;
	public static int offsetX;
	public static int tileSizeX;
	public static int offsetY;
	public static int tileSizeY;
	public static int scaleFactor;
	public static int scaledSize;
	public static float uiScale;
	public static int dragX;
	public static int dragY;
	public static int menuCursor;
	public static boolean menuVisible;
	/* shared loop index of the byte packing helpers */
	public static int byteIndex;
	public static int frameIndex;
	public static short eventCount;
	public static int pendingInput;
	public static short clearCount;
	public static int inputParam;
	public static short saveWord1010;
	public static int gameMode;
	public static byte restPointIndex;
	public static File baseDir;
	public static int partyCount;
	public static File binDir;
	public static long lastSaveTime;
	public static File imageDir;
	public static File soundDir;
	public static boolean touchActive;
	public static short saveWord16128;
	public static Bitmap numberSheet;
	public static Bitmap emojiSheet;
	public static ByteBuffer byteBuffer;
	public static String inputText;
	public static boolean responseReceived;
	public static int dialogState;
	public static String responseText;
	public static int dialogCursor;
	public static int responseCode;
	public static boolean dialogOpen;
	public static boolean inputLocked;
	public static boolean started;
	public static int animTick;
	public static AJ0017Trial activity;
	public static int averageLevel;
	public static int randomSeed;
	public static long playTime;
	public static short mapId;
	public static int scrollOffset;
	public static byte playerSlot;
	public static int scrollLimit;
	/**
	 * Packed indices of the filled party slots 0 to 3, followed by -1 entries; refreshSlots
	 * rebuilds it, so with slots 0 and 2 filled it holds {0, 2, -1, ...}.
	 */
	public static final byte[] slotFlags = new byte[16];
	public static final int[] pairCounts = new int[2];
	public static final int[] slotCounts = new int[8];
	public static final Bitmap[] layerBitmaps = new Bitmap[4];
	public static final Canvas[] layerCanvases = new Canvas[4];
	public static final Paint sharedPaint = new Paint();
	/**
	 * Twelve members, of which recalcAverage, refreshSlots and sortSlots look only at indices 0 to
	 * 3; saveState writes all twelve into tableRows rows 0 to 11.
	 */
	public static final PlayerCharacter[] slots = new PlayerCharacter[12];
	/**
	 * Of the 192 cells, only the first 128 are saved, loaded and seeded from ItemTable.entries;
	 * cells 128 to 191 are set only by resetAll.
	 */
	public static final Effect[] cells = new Effect[192];
	/**
	 * Treated as 512 rows of 256 bytes by getTableByte, getTableUnsignedByte, readTableInt and
	 * readPairShortRaw; it is not part of the save image.
	 */
	public static final byte[] unitData = new byte[131072];
	/**
	 * 20480 bytes read by readPairShort as rows of 20 bytes, which gives 1024 rows.
	 */
	public static final byte[] encounterTable = new byte[20480];
	/**
	 * Indices read in this class: 2 sets the advanceBy step, 7 together with screenMode 2 turns on
	 * the centred 480-pixel viewport, and 8 set to 0 keeps slotWords and skill cooldowns at -1.
	 */
	public static final int[] settings = new int[128];
	public static final byte[] spawnFlags = new byte[64];
	public static final byte[] flagBytes = new byte[128];
	public static final byte[] eventBits = new byte[64];
	/**
	 * Saved in two halves: bytes 0 to 63 at 0xC40 and bytes 64 to 127 at 0x420A.
	 */
	public static final byte[] variables = new byte[128];
	public static final byte[] flagsN = new byte[64];
	public static final byte[] flagsP = new byte[64];
	public static final byte[] flagsM = new byte[64];
	public static final byte[][] pairTable = new byte[2][64];
	public static final short[] bestLevels = new short[512];
	/**
	 * Saved in two parts: entries 0 to 79 at 0xA6 and entries 80 to 255 at 0x900.
	 */
	public static final byte[] itemCounts = new byte[256];
	public static final byte[] charTable = new byte[256];
	public static final byte[] equipCounts = new byte[500];
	public static final byte[] unitTable2 = new byte[500];
	/**
	 * A value of -1 means unset; getWord reads it as 0, and setWord stores -1 when settings[8] is
	 * 0.
	 */
	public static final short[] slotWords = new short[128];
	/**
	 * 112 rows of 256 bytes with the layout that writeSlot writes; rows 0 to 11 mirror slots, rows
	 * 12 to 19 and 20 to 99 are searched by the free-row helpers, and saveState stores all rows as
	 * they are at 0x5000.
	 */
	public static final byte[][] tableRows = new byte[112][256];
	public static final byte[] restCounts = new byte[64];
	public static final short[] shortTable16 = new short[16];
	public static final byte[] textHistory = new byte[10240];
	public static final short[] textHistoryKeys = new short[64];
	public static final short[] shortTable8 = new short[8];
	/**
	 * Each row takes its first 13 bytes from TitleScreen.defaultFlags on reset, and also on load
	 * when the loaded first byte is 0.
	 */
	public static final byte[][] shopStock = new byte[32][16];
	/**
	 * resetAll sets every entry to 1, not 0.
	 */
	public static final short[] counterTable = new short[512];
	public static final short[] extraShorts = new short[8];
	public static final short[] shortTable10 = new short[10];
	public static final byte[] saveBytes16970 = new byte[48];
	public static boolean reloadTextures = false;
	public static int loadStep = 0;
	public static final float[] scaleFactors = new float[8];
	public static boolean redrawRequested = false;
	public static boolean redrawTop = false;
	public static boolean redrawBottom = false;
	/**
	 * Scratch space for the little-endian packing helpers; these arrays and byteIndex are shared
	 * by every call.
	 */
	public static final short[] wordBytes = new short[2];
	public static final int[] intBytes = new int[4];
	public static final long[] longBytes = new long[8];
	public static final byte[] workBuffer = new byte[51200];
	public static boolean workBufferBusy = false;
	public static final byte[] fileBuffer = new byte[3145728];
	public static final byte[] fileBufferCopy = new byte[3145728];
	public static long requestTime = 0L;
	public static final byte[] hashBuffer = new byte[32];
	public static final byte[] hashResult = new byte[32];
	public static boolean networkBusy = false;
	public static HttpClient httpClient = null;
	public static final String[] httpStrings = new String[8];
	/* the sound/text/purchase worker thread started by the activity */
	public static InputState bridge;
	public static Object storeContext;
	/* set only by applyPurchase; PurchaseStore.commit() keeps it in the preferences */
	public static boolean purchased;
	/* held keys: up 1, down 2, left 4, right 8, B 16, A 32, R1 64, R2 128 */
	public static int inputBits;
	public static String deviceModel;
	/* free space in MB when the assets were unpacked */
	public static long freeSpaceMb;
	public static int companionCount;
	public static int frameCounter;
	public static int frameTime;
	/* walk frame column (0 or 32) of the 32x48 sheets */
	public static int walkFrameColumn;
	public static int animTickB;
	public static short hpLevel;
	public static boolean hudVisible;
	public static int forcedEnd;
	public static int modeStep;
	public static boolean refreshPending;
	public static boolean endingLoaded;
	public static boolean texturesReloaded;
	public static boolean doorsCleared;
	public static boolean assetsOk;
	public static boolean needsSave;
	public static int inputMode;
	public static short scoreShort;
	public static int lastSlot;

	/**
	 * Holds 102 cumulative values that never decrease; the last two are both capped at 99999999.
	 */
	public static final int[] expTable = new int[]{
			0,11,34,84,156,264,426,669,1124,1779,
			2698,3727,5163,7083,9483,12483,16233,20920,26779,34102,
			42340,51608,62034,73763,86957,101801,118500,137286,158421,182197,
			208945,239036,272888,310972,353816,402015,456239,517241,585868,663073,
			749928,848549,949272,1060855,1182517,1323252,1482129,1650345,1833628,2031435,
			2280722,2581798,2925515,3322732,3770118,4269245,4815384,5412155,6060425,6757277,
			7504425,8302925,9150122,10047854,10965617,11903090,12861852,13838277,14834113,15852150,
			16909743,18006282,19153190,20351055,21597935,22894852,24241163,25639715,27084604,28581338,
			30178127,31834815,33630422,35531935,37529766,39731481,42141182,44750959,47564353,50573188,
			54002618,57921929,62331755,66714183,71305545,76123758,81135263,86352272,91849692,98043558,
			99999999,99999999 };

	/**
	 * Reverses saveState by reading each region of GameUtils.mapBuffer back from the same offset,
	 * with the same width and in little-endian order. The leader's position and facing are read
	 * first and applied only after the slots are rebuilt.
	 */
	public static void loadState() {
		int i0;
		int j;
		byte leaderVariant;
		byte formatTag = GameUtils.mapBuffer[0];
		// The leader's position and facing are held in locals and assigned after the loadFromTable
		// loop, so they win over whatever that loop sets.
		short leaderX = readBufferShort(4);
		short leaderY = readBufferShort(6);
		short leaderFacing = readBufferShort(8);
		// readBufferLong takes no offset and always reads bytes 10 to 17, which is where saveState
		// writes playTime.
		playTime = readBufferLong();
		visitedRestPoints = readBufferInt(0x12);
		gold = readBufferInt(0x16);
		timerC = readBufferInt(0x1a);
		timerD = readBufferInt(0x1e);
		timerE = readBufferInt(0x22);
		for (i0 = 0; i0 < 80; i0++) itemCounts[i0] = GameUtils.mapBuffer[i0 + 0xa6];
		for (i0 = 0; i0 < 500; i0++) equipCounts[i0] = GameUtils.mapBuffer[i0 + 0xf6];
		for (i0 = 0; i0 < 16; i0++) shortTable16[i0] = readBufferShort(i0 * 2 + 0x2ea);
		for (i0 = 0; i0 < 128; i0++) flagBytes[i0] = GameUtils.mapBuffer[i0 + 0x30a];
		playerSlot = GameUtils.mapBuffer[0x38a];
		mapId = readBufferShort(0x3e6);
		randomSeed = readBufferInt(0x3e9);
		leaderVariant = GameUtils.mapBuffer[0x3ed];
		eventCount = readBufferShort(0x3ee);
		clearCount = readBufferShort(0x3f0);
		saveWord1010 = readBufferShort(0x3f2);
		unlockFlags = readBufferInt(0x3f4);
		restPointIndex = GameUtils.mapBuffer[0x3f8];
		saveByte1017 = GameUtils.mapBuffer[0x3f9];
		activeUnits = readBufferInt(0x3fa);
		saveWord1022 = readBufferShort(0x3fe);
		// Each cell field is stored as a parallel array of 128 entries: shorts for mapId, tileX,
		// tileY and spriteId at 0x400, 0x500, 0x600 and 0x700, then bytes for variant at 0x800 and
		// for direction at 0x880.
		for (i0 = 0; i0 < 128; i0++) cells[i0].mapId = readBufferShort(i0 * 2 + 0x400);
		for (i0 = 0; i0 < 128; i0++) cells[i0].tileX = readBufferShort(i0 * 2 + 0x500);
		for (i0 = 0; i0 < 128; i0++) cells[i0].tileY = readBufferShort(i0 * 2 + 0x600);
		for (i0 = 0; i0 < 128; i0++) cells[i0].spriteId = readBufferShort(i0 * 2 + 0x700);
		for (i0 = 0; i0 < 128; i0++) cells[i0].variant = GameUtils.mapBuffer[i0 + 0x800];
		for (i0 = 0; i0 < 128; i0++) cells[i0].direction = GameUtils.mapBuffer[i0 + 0x880];
		// Bytes 0x50 to 0xFF of itemCounts are kept in a different part of the image (0x900) from
		// the first 80 bytes (0xA6).
		for (i0 = 0; i0 < 176; i0++) itemCounts[i0 + 0x50] = GameUtils.mapBuffer[i0 + 0x900];
		for (i0 = 0; i0 < 8; i0++) shortTable8[i0] = readBufferShort(i0 * 2 + 0x9b0);
		for (i0 = 0; i0 < 32; i0++)
			for (j = 0; j < 16; j++)
				shopStock[i0][j] = GameUtils.mapBuffer[i0 * 16 + 0x9c0 + j];
		/* cells still marked -9 take their defaults from the item table */
		for (i0 = 0; i0 < 128; i0++) {
			Effect cell = cells[i0];
			if (cell.mapId == -9) {
				short[] row = ItemTable.entries[i0];
				// The default is applied only when the table row's entry 1 is not -9; otherwise
				// the cell keeps its loaded values and its -9 mapId, and its frame and spriteType
				// are left as they were.
				if (row[1] != -9) {
					cell.tileX = row[3];
					cell.tileY = row[4];
					cell.frame = 0;
					cell.spriteId = row[0];
					cell.mapId = row[2];
					cell.direction = row[5];
					cell.spriteType = 0;
					cell.variant = (byte) row[1];
				}
			}
		}
		// A shop row whose loaded first byte is 0 is refilled from a default row whose first byte
		// is nonzero; only bytes 0 to 12 are copied, so bytes 13 to 15 keep their loaded values.
		for (i0 = 0; i0 < 32; i0++) {
			if (shopStock[i0][0] == 0 && TitleScreen.defaultFlags[i0][0] != 0) {
				for (j = 0; j < 13; j++) shopStock[i0][j] = TitleScreen.defaultFlags[i0][j];
			}
		}
		for (i0 = 0; i0 < 64; i0++) eventBits[i0] = GameUtils.mapBuffer[i0 + 0xc00];
		for (i0 = 0; i0 < 64; i0++) variables[i0] = GameUtils.mapBuffer[i0 + 0xc40];
		for (i0 = 0; i0 < 64; i0++) flagsM[i0] = GameUtils.mapBuffer[i0 + 0xc80];
		for (i0 = 0; i0 < 64; i0++) flagsN[i0] = GameUtils.mapBuffer[i0 + 0xd00];
		for (i0 = 0; i0 < 64; i0++) pairTable[0][i0] = GameUtils.mapBuffer[i0 + 0xd40];
		for (i0 = 0; i0 < 64; i0++) pairTable[1][i0] = GameUtils.mapBuffer[i0 + 0xd80];
		for (i0 = 0; i0 < 512; i0++) bestLevels[i0] = readBufferShort(i0 * 2 + 0xdc0);
		// The 10240 bytes from 0x11C0 end exactly at 0x39C0, where textHistoryKeys begins; from
		// 0xDC0 to 0x437A the regions sit back to back with no gaps.
		for (i0 = 0; i0 < 10240; i0++) textHistory[i0] = GameUtils.mapBuffer[i0 + 0x11c0];
		for (i0 = 0; i0 < 64; i0++) textHistoryKeys[i0] = readBufferShort(i0 * 2 + 0x39c0);
		for (i0 = 0; i0 < 64; i0++) flagsP[i0] = GameUtils.mapBuffer[i0 + 0x3a40];
		for (i0 = 0; i0 < 512; i0++) counterTable[i0] = readBufferShort(i0 * 2 + 0x3a80);
		for (i0 = 0; i0 < 64; i0++) spawnFlags[i0] = GameUtils.mapBuffer[i0 + 0x3e80];
		for (i0 = 0; i0 < 64; i0++) restCounts[i0] = GameUtils.mapBuffer[i0 + 0x3ec0];
		saveWord16128 = readBufferShort(0x3f00);
		for (i0 = 0; i0 < 10; i0++) shortTable10[i0] = readBufferShort(i0 * 2 + 0x3f02);
		for (i0 = 0; i0 < 256; i0++) charTable[i0] = GameUtils.mapBuffer[i0 + 0x3f16];
		for (i0 = 0; i0 < 500; i0++) unitTable2[i0] = GameUtils.mapBuffer[i0 + 0x4016];
		for (i0 = 0; i0 < 64; i0++) variables[i0 + 0x40] = GameUtils.mapBuffer[i0 + 0x420a];
		for (i0 = 0; i0 < 48; i0++) saveBytes16970[i0] = GameUtils.mapBuffer[i0 + 0x424a];
		for (i0 = 0; i0 < 128; i0++) slotWords[i0] = readBufferShort(i0 * 2 + 0x427a);
		// Rows go to 0x5000 + row * 256, so the 112 rows take 28672 bytes and end at 0xBFFF.
		for (i0 = 0; i0 < 112; i0++)
			for (j = 0; j < 256; j++) {
				tableRows[i0][j] = GameUtils.mapBuffer[i0 * 256 + 0x5000 + j];
			}
		// Rebuilds each slot from row i0 of the table. Only slot 0 receives the saved variant byte
		// from 0x3ED; the others are passed -1.
		for (i0 = 0; i0 < 12; i0++)
			slots[i0].loadFromTable(i0, i0 == 0 ? leaderVariant : -1);
		slots[0].tileX = leaderX;
		slots[0].tileY = leaderY;
		slots[0].facing = leaderFacing;
		// Mode 1 rebuilds slotFlags and places every other member on the leader's tile with no
		// move target.
		refreshSlots(1);
		// When settings[8] is 0, the stored slotWords and the members' skill cooldowns are
		// discarded and set to -1.
		if (settings[8] == 0)
			clearWordFlags();
	}

	/**
	 * Adds a pixel width for each char of text and returns the total; an empty string returns 0.
	 */
	public static int measureText(String text) {
		int i0;
		char[] chars;
		byte[] bytes;
		int advance;
		i0 = 0;
		chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			// On Android the default charset is UTF-8, so the byte count is the char's UTF-8
			// length.
			bytes = ("" + chars[i]).getBytes();
			advance = 20;
			// Three-byte sequences that start with EF BD or EF BE (code points U+FF40 to U+FFBF)
			// count 10, other three-byte chars count 20 and everything else counts 12; for
			// example, "A" followed by U+4E00 measures 12 + 20 = 32.
			if (bytes.length == 3
					&& bytes[0] == -17
					&& (bytes[1] == -66 || bytes[1] == -67)) {
				advance = 10;
			}
			if (bytes.length != 3) advance = 12;
			i0 += advance;
		}
		return i0;
	}

	/**
	 * Builds a temporary member from src with loadState(src, 0), writes it into tableRows row dst,
	 * then resets it; slots is not touched.
	 */
	public static void createSlot(int src, int dst) {
		PlayerCharacter ch;
		ch = new PlayerCharacter();
		ch.loadState(src, 0);
		writeSlot(ch, dst);
		ch.resetState();
		System.gc();
	}

	public static final long now() {
		return System.currentTimeMillis();
	}

	/**
	 * Swaps two entries of slots by reference; slotFlags, partyCount and averageLevel are not
	 * updated here.
	 */
	public static void swapSlots(int i, int j) {
		PlayerCharacter tmp;
		tmp = new PlayerCharacter();
		tmp = slots[i];
		slots[i] = slots[j];
		slots[j] = tmp;
	}

	/**
	 * Moves the first member that has inEvent set to 1 into slot 1, unless slot 1 already holds
	 * such a member.
	 */
	public static void selectActiveSlot() {
		int i;
		int f;
		PlayerCharacter tmp;
		if (slots[1].id >= 0 && slots[1].inEvent == 1)
			return;
		tmp = new PlayerCharacter();
		f = -1;
		// The search runs over all 12 slots, including slot 0, so when the leader is the first
		// match the leader and slot 1 trade places.
		for (i = 0; i < 12; i++) {
			if (slots[i].id >= 0 && slots[i].inEvent == 1) {
				f = i;
				break;
			}
		}
		if (f == -1)
			return;
		// For example, with the match in slot 5, slots 1 and 5 swap, and the average level is
		// computed again because the party range 0 to 3 has changed.
		tmp = slots[f];
		slots[f] = slots[1];
		slots[1] = tmp;
		recalcAverage();
	}

	public static void writeTableByte(int i, int j, byte b) {
		tableRows[i][j] = b;
	}

	/**
	 * Stores k little-endian across bytes j to j+3, so writeTableInt(r, 62, 300) writes 2C 01 00
	 * 00.
	 */
	public static void writeTableInt(int i, int j, int k) {
		for (byteIndex = 0; byteIndex < 4; byteIndex++) {
			tableRows[i][j + byteIndex] = (byte) ((k >> byteIndex * 8) & 0xff);
		}
	}

	/**
	 * Same little-endian packing as writeTableInt, but into GameUtils.mapBuffer at offset i.
	 */
	public static void writeBufferInt(int i, int j) {
		for (byteIndex = 0; byteIndex < 4; byteIndex++) {
			GameUtils.mapBuffer[i + byteIndex] = (byte) ((j >> byteIndex * 8) & 0xff);
		}
	}

	/**
	 * The mask keeps the low 8 bits of each shift, so -1 is stored as FF FF and 999 as E7 03.
	 */
	public static void writeTableShort(int i, int j, short s) {
		for (byteIndex = 0; byteIndex < 2; byteIndex++) {
			tableRows[i][j + byteIndex] = (byte) ((s >> byteIndex * 8) & 0xff);
		}
	}

	/**
	 * Serialises one member into a 256-byte row of tableRows. Every byte is zeroed first, so any
	 * gap and the tail of the name read back as 0.
	 */
	public static void writeSlot(PlayerCharacter unit, int destIndex) {
		int i0;
		for (i0 = 0; i0 < 256; i0++)
			writeTableByte(destIndex, i0, (byte) 0);
		// An empty member (id -1) leaves only the empty-row marker, byte 0 = 0 and id -1, which is
		// the same form initSlotRow writes and the free-row searches look for.
		if (unit.id == -1) {
			writeTableByte(destIndex, 0, (byte) 0);
			writeTableShort(destIndex, 1, (short) -1);
			return;
		}
		// Byte 0 = 1 marks the row as filled, and bytes 1 and 2 hold the id.
		writeTableByte(destIndex, 0, (byte) 1);
		writeTableShort(destIndex, 1, unit.id);
		writeTableShort(destIndex, 3, unit.level);
		writeTableShort(destIndex, 5, unit.hpBonus);
		writeTableShort(destIndex, 7, unit.mpBonus);
		// Offsets: statBonuses at 9 to 24, equipment at 25 to 36, skillLevels at 37 to 44,
		// skillExp at 45 to 60 and actionCount at 61.
		for (i0 = 0; i0 < 8; i0++) {
			writeTableShort(destIndex, i0 * 2 + 9, unit.statBonuses[i0]);
		}
		for (i0 = 0; i0 < 6; i0++) {
			writeTableShort(destIndex, i0 * 2 + 25, unit.equipment[i0]);
		}
		for (i0 = 0; i0 < 8; i0++) {
			writeTableByte(destIndex, i0 + 37, unit.skillLevels[i0]);
		}
		for (i0 = 0; i0 < 8; i0++) {
			writeTableShort(destIndex, i0 * 2 + 45, unit.skillExp[i0]);
		}
		writeTableByte(destIndex, 61, unit.actionCount);
		// hp, mp and exp take four bytes each, at 62, 66 and 70.
		writeTableInt(destIndex, 62, unit.hp);
		writeTableInt(destIndex, 66, unit.mp);
		writeTableInt(destIndex, 70, unit.exp);
		writeTableByte(destIndex, 74, unit.chargeCount);
		writeTableShort(destIndex, 75, unit.flags);
		writeTableByte(destIndex, 77, unit.jobType);
		writeTableByte(destIndex, 78, unit.orderIndex);
		writeTableByte(destIndex, 79, unit.groupIndex);
		writeTableByte(destIndex, 80, unit.rowIndex);
		writeTableByte(destIndex, 81, unit.luck);
		// reserveValues take 82 to 97, restCount 98 and inEvent 99; skillCooldowns take 100 to
		// 123, and bytes 124 to 191 stay zero before trainingPoints at 192 to 199.
		for (i0 = 0; i0 < 8; i0++) {
			writeTableShort(destIndex, i0 * 2 + 82, unit.reserveValues[i0]);
		}
		writeTableByte(destIndex, 98, unit.restCount);
		writeTableByte(destIndex, 99, unit.inEvent);
		for (i0 = 0; i0 < 12; i0++) {
			writeTableShort(destIndex, i0 * 2 + 100, unit.skillCooldowns[i0]);
		}
		for (i0 = 0; i0 < 8; i0++) {
			writeTableByte(destIndex, i0 + 192, unit.trainingPoints[i0]);
		}
		byte[] nameBytes = unit.label.getBytes();
		int len = nameBytes.length;
		// The name is cut to 44 bytes at offsets 200 to 243, so bytes 244 to 255 stay zero and
		// readSlotName finds the end of the name.
		if (len > 44) len = 44;
		for (i0 = 0; i0 < len; i0++) {
			writeTableByte(destIndex, i0 + 200, nameBytes[i0]);
		}
	}

	public static void writeBufferShort(int i, short s) {
		for (byteIndex = 0; byteIndex < 2; byteIndex++) {
			GameUtils.mapBuffer[i + byteIndex] = (byte) ((s >> byteIndex * 8) & 0xff);
		}
	}

	/**
	 * Reads a little-endian short from encounterTable with rows of 20 bytes. i=1, j=2 reads bytes 24
	 * and 25.
	 */
	public static short readPairShort(int i, int j) {
		int pos = j * 2 + i * 20;
		wordBytes[0] = (short) encounterTable[pos];
		// Java bytes are signed, so 256 is added to a negative byte to get 0 to 255 before the two
		// bytes are combined.
		if (wordBytes[0] < 0) {
			wordBytes[0] = (short) (wordBytes[0] + 256);
		}
		wordBytes[1] = (short) encounterTable[pos + 1];
		if (wordBytes[1] < 0) {
			wordBytes[1] = (short) (wordBytes[1] + 256);
		}
		return (short) ((wordBytes[1] << 8) | wordBytes[0]);
	}

	/**
	 * Builds the save image in GameUtils.mapBuffer: it first updates the play time, then writes
	 * the slots into tableRows, then writes each region at the fixed offset that loadState reads
	 * from.
	 */
	public static void saveState() {
		int i0;
		int j;
		long tmpPlay;
		// Clears the whole 65536-byte image first, so unused gaps such as 0x26 to 0xA5 and 0x3E8
		// are saved as zero.
		for (i0 = 0; i0 < 65536; i0++) GameUtils.mapBuffer[i0] = 0;
		tmpPlay = playTime;
		// Adds the time since the last save; with playTime 60000, lastSaveTime 1000 and now 31000,
		// playTime becomes 90000 and lastSaveTime becomes 31000.
		playTime = now() - lastSaveTime + tmpPlay;
		lastSaveTime = now();
		// The slots go into tableRows here, before the rows are copied to 0x5000 at the end, so
		// the saved rows hold the current members.
		for (i0 = 0; i0 < 12; i0++)
			writeSlot(slots[i0], i0);
		// Byte 0 holds 3, which loadState reads as formatTag; byte 1 holds the leader's jobType
		// and bytes 2 and 3 hold the short 999.
		GameUtils.mapBuffer[0] = 3;
		GameUtils.mapBuffer[1] = slots[0].jobType;
		writeBufferShort(2, (short) 0x3e7);
		writeBufferShort(4, (short) slots[0].tileX);
		writeBufferShort(6, (short) slots[0].tileY);
		writeBufferShort(8, (short) slots[0].facing);
		tmpPlay = playTime;
		// playTime is stored little-endian at bytes 10 to 17, the fixed place readBufferLong reads
		// from.
		for (byteIndex = 0; byteIndex < 8; byteIndex++) {
			GameUtils.mapBuffer[byteIndex + 10] = (byte) ((tmpPlay >> byteIndex * 8) & 0xffL);
		}
		writeBufferInt(0x12, visitedRestPoints);
		writeBufferInt(0x16, gold);
		writeBufferInt(0x1a, timerC);
		writeBufferInt(0x1e, timerD);
		writeBufferInt(0x22, timerE);
		for (i0 = 0; i0 < 80; i0++) GameUtils.mapBuffer[i0 + 0xa6] = itemCounts[i0];
		for (i0 = 0; i0 < 500; i0++) GameUtils.mapBuffer[i0 + 0xf6] = equipCounts[i0];
		for (i0 = 0; i0 < 16; i0++) writeBufferShort(i0 * 2 + 0x2ea, shortTable16[i0]);
		for (i0 = 0; i0 < 128; i0++) GameUtils.mapBuffer[i0 + 0x30a] = flagBytes[i0];
		GameUtils.mapBuffer[0x38a] = playerSlot;
		writeBufferShort(0x3e6, mapId);
		// randomSeed takes 0x3E9 to 0x3EC, which overlaps nothing because mapId ends at
		// 0x3E7 and the mode byte sits at 0x3ED.
		writeBufferInt(0x3e9, randomSeed);
		// The leader's variant byte is what loadState passes to slot 0's loadFromTable.
		GameUtils.mapBuffer[0x3ed] = slots[0].variant;
		writeBufferShort(0x3ee, eventCount);
		writeBufferShort(0x3f0, clearCount);
		writeBufferShort(0x3f2, saveWord1010);
		writeBufferInt(0x3f4, unlockFlags);
		GameUtils.mapBuffer[0x3f8] = restPointIndex;
		GameUtils.mapBuffer[0x3f9] = saveByte1017;
		writeBufferInt(0x3fa, activeUnits);
		writeBufferShort(0x3fe, saveWord1022);
		for (i0 = 0; i0 < 128; i0++) writeBufferShort(i0 * 2 + 0x400, (short) cells[i0].mapId);
		for (i0 = 0; i0 < 128; i0++) writeBufferShort(i0 * 2 + 0x500, (short) cells[i0].tileX);
		for (i0 = 0; i0 < 128; i0++) writeBufferShort(i0 * 2 + 0x600, (short) cells[i0].tileY);
		for (i0 = 0; i0 < 128; i0++) writeBufferShort(i0 * 2 + 0x700, (short) cells[i0].spriteId);
		for (i0 = 0; i0 < 128; i0++) GameUtils.mapBuffer[i0 + 0x800] = cells[i0].variant;
		for (i0 = 0; i0 < 128; i0++) GameUtils.mapBuffer[i0 + 0x880] = (byte) cells[i0].direction;
		for (i0 = 0; i0 < 176; i0++) GameUtils.mapBuffer[i0 + 0x900] = itemCounts[i0 + 0x50];
		for (i0 = 0; i0 < 8; i0++) writeBufferShort(i0 * 2 + 0x9b0, shortTable8[i0]);
		for (i0 = 0; i0 < 32; i0++)
			for (j = 0; j < 16; j++)
				GameUtils.mapBuffer[i0 * 16 + 0x9c0 + j] = shopStock[i0][j];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0xc00] = eventBits[i0];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0xc40] = variables[i0];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0xc80] = flagsM[i0];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0xd00] = flagsN[i0];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0xd40] = pairTable[0][i0];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0xd80] = pairTable[1][i0];
		for (i0 = 0; i0 < 512; i0++) writeBufferShort(i0 * 2 + 0xdc0, bestLevels[i0]);
		for (i0 = 0; i0 < 10240; i0++) GameUtils.mapBuffer[i0 + 0x11c0] = textHistory[i0];
		for (i0 = 0; i0 < 64; i0++) writeBufferShort(i0 * 2 + 0x39c0, textHistoryKeys[i0]);
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0x3a40] = flagsP[i0];
		for (i0 = 0; i0 < 512; i0++) writeBufferShort(i0 * 2 + 0x3a80, counterTable[i0]);
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0x3e80] = spawnFlags[i0];
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0x3ec0] = restCounts[i0];
		writeBufferShort(0x3f00, saveWord16128);
		for (i0 = 0; i0 < 10; i0++) writeBufferShort(i0 * 2 + 0x3f02, shortTable10[i0]);
		for (i0 = 0; i0 < 256; i0++) GameUtils.mapBuffer[i0 + 0x3f16] = charTable[i0];
		for (i0 = 0; i0 < 500; i0++) GameUtils.mapBuffer[i0 + 0x4016] = unitTable2[i0];
		// Stores the upper 64 bytes of variables here; the lower 64 go to 0xC40. Both halves
		// must be restored in step.
		for (i0 = 0; i0 < 64; i0++) GameUtils.mapBuffer[i0 + 0x420a] = variables[i0 + 0x40];
		for (i0 = 0; i0 < 48; i0++) GameUtils.mapBuffer[i0 + 0x424a] = saveBytes16970[i0];
		for (i0 = 0; i0 < 128; i0++) writeBufferShort(i0 * 2 + 0x427a, slotWords[i0]);
		// Copies bytes 0 to 3067 (0x000 to 0xBFB) to 0x43FC through 0x4FF7. This must come after
		// those lower regions are written, and it ends just before the tableRows block at 0x5000.
		for (i0 = 0; i0 <= 3067; i0++) GameUtils.mapBuffer[i0 + 0x43fc] = GameUtils.mapBuffer[i0];
		for (i0 = 0; i0 < 112; i0++)
			for (j = 0; j < 256; j++)
				GameUtils.mapBuffer[i0 * 256 + 0x5000 + j] = tableRows[i0][j];
	}

	/**
	 * Reads unitData, not tableRows. Rows are 256 bytes, so i is limited to 0..511.
	 */
	public static byte getTableByte(int i, int j) {
		return unitData[i * 256 + j];
	}

	/**
	 * Reads a little-endian short from GameUtils.mapBuffer; bytes E7 03 give 999 and FF FF give
	 * -1. It works through the shared scratch state, so it must not run at the same time as
	 * another packing helper.
	 */
	public static short readBufferShort(int i) {
		for (byteIndex = 0; byteIndex < 2; byteIndex++) {
			wordBytes[byteIndex] = (short) GameUtils.mapBuffer[i + byteIndex];
			if (wordBytes[byteIndex] < 0) wordBytes[byteIndex] = (short) (wordBytes[byteIndex] + 256);
		}
		return (short) ((wordBytes[1] << 8) | wordBytes[0]);
	}

	/**
	 * Marks row i as empty, with byte 0 = 0, id -1 in bytes 1 and 2 and zeros after that, the same
	 * marker the free-row searches test.
	 */
	public static void initSlotRow(int i) {
		int i0;
		writeTableByte(i, 0, (byte) 0);
		writeTableShort(i, 1, (short) -1);
		for (i0 = 3; i0 <= 255; i0++)
			writeTableByte(i, i0, (byte) 0);
	}

	/** Returns a single byte widened to 0..255. */
	public static short getTableUnsignedByte(int i, int j) {
		int val = unitData[i * 256 + j] & 0xFF;
		return (short) val;
	}

	/**
	 * Reads a little-endian int from unitData row i at byte j. The & 0xFF stops sign extension,
	 * and the top byte's shift sets the sign, so FF FF FF FF gives -1.
	 */
	public static int readTableInt(int i, int j) {
		for (byteIndex = 0; byteIndex < 4; byteIndex++) {
			intBytes[byteIndex] = unitData[i * 256 + j + byteIndex] & 0xFF;
		}
		return intBytes[0] | (intBytes[1] << 8) | (intBytes[2] << 16) | (intBytes[3] << 24);
	}

	/**
	 * Resets every slotWords entry and the skill cooldowns of each filled slot to -1; loadState
	 * calls it when settings[8] is 0.
	 */
	public static void clearWordFlags() {
		for (int i = 0; i < 128; i++) slotWords[i] = -1;
		for (int j = 0; j < 12; j++) {
			if (slots[j].id >= 0) {
				for (int k = 0; k < 12; k++) {
					slots[j].skillCooldowns[k] = -1;
				}
			}
		}
	}

	/**
	 * Returns 0 for an unset (-1) entry, so a caller cannot tell an unset entry from one that
	 * stores 0.
	 */
	public static short getWord(int idx) {
		if (slotWords[idx] == -1) return 0;
		return slotWords[idx];
	}

	/**
	 * When settings[8] is 0, every write stores -1, and getWord then returns 0 for it.
	 */
	public static void setWord(int idx, int value) {
		if (settings[8] == 0) {
			value = -1;
		}
		slotWords[idx] = ((short) value);
	}

	/**
	 * Reads from tableRows, not unitData; the free-row helpers compare its result at offset 1 with
	 * -1 to find empty rows.
	 */
	public static short readTableShort(int i, int j) {
		for (byteIndex = 0; byteIndex < 2; byteIndex++) {
			wordBytes[byteIndex] = (short) tableRows[i][j + byteIndex];
			if (wordBytes[byteIndex] < 0) {
				wordBytes[byteIndex] = (short) (wordBytes[byteIndex] + 256);
			}
		}
		return (short) ((wordBytes[1] << 8) | wordBytes[0]);
	}

	/**
	 * Little-endian short from unitData row i at byte j; unlike readPairShort, it uses 256-byte
	 * rows.
	 */
	public static short readPairShortRaw(int i, int j) {
		wordBytes[0] = (short) unitData[i * 256 + j];
		if (wordBytes[0] < 0) {
			wordBytes[0] = (short) (wordBytes[0] + 256);
		}
		wordBytes[1] = (short) unitData[i * 256 + j + 1];
		if (wordBytes[1] < 0) {
			wordBytes[1] = (short) (wordBytes[1] + 256);
		}
		return (short) ((wordBytes[1] << 8) | wordBytes[0]);
	}

	/**
	 * Little-endian int from tableRows, the partner of writeTableInt; readTableInt reads unitData
	 * instead.
	 */
	public static int readTableIntRaw(int i, int j) {
		for (byteIndex = 0; byteIndex < 4; byteIndex++) {
			intBytes[byteIndex] = tableRows[i][j + byteIndex] & 0xFF;
		}
		return intBytes[0] | (intBytes[1] << 8) | (intBytes[2] << 16) | (intBytes[3] << 24);
	}

	public static byte getTableValue(int i, int j) {
		return tableRows[i][j];
	}

	/**
	 * Same byte combining as readTableInt, but from GameUtils.mapBuffer at offset i.
	 */
	public static int readBufferInt(int i) {
		for (byteIndex = 0; byteIndex < 4; byteIndex++) {
			intBytes[byteIndex] = GameUtils.mapBuffer[i + byteIndex] & 0xFF;
		}
		return intBytes[0] | (intBytes[1] << 8) | (intBytes[2] << 16) | (intBytes[3] << 24);
	}

	public static long readBufferLong() {
		for (byteIndex = 0; byteIndex < 8; byteIndex++) {
			// Each byte is widened to long before shifting, because an int shifted by 32 or more
			// would use only the low five bits of the shift count and wrap around.
			longBytes[byteIndex] = ((long) GameUtils.mapBuffer[10 + byteIndex]) & 0xFF;
		}
		return longBytes[0] | (longBytes[1] << 8) | (longBytes[2] << 16) | (longBytes[3] << 24) |
				(longBytes[4] << 32) | (longBytes[5] << 40) | (longBytes[6] << 48) | (longBytes[7] << 56);
	}

	/**
	 * Puts every field back to new-game values, empties all 112 table rows and builds new slots,
	 * monsters and cells, then seeds the first 128 cells from ItemTable. lastSaveTime is set last,
	 * so play time counts from the reset.
	 */
	public static void resetAll() {
		Monster[] arr;
		arr = Game.monsters;
		scrollX = 0;
		scrollY = 0;
		mapId = 0;
		playerSlot = 0;
		timerC = 0;
		partyCount = 0;
		visitedRestPoints = 0;
		timerD = 0;
		timerE = 0;
		unlockFlags = 0;
		eventCount = 0;
		clearCount = 0;
		saveWord1010 = 0;
		playTime = 0L;
		restPointIndex = 0;
		saveWord16128 = 0;
		// The seed is drawn from 0 to 16777215, which fits in 24 bits.
		randomSeed = GameUtils.randomBelow(16777216);
		menuCursor = 0;
		saveByte1017 = 0;
		activeUnits = 0;
		averageLevel = 0;
		saveWord1022 = 0;
		for (int i = 0; i < 16; i++) {
			slotFlags[i] = -1;
		}
		// Each shop row is zeroed first and then gets the 13 default bytes, so bytes 13 to 15 are
		// always 0 after a reset.
		for (int j = 0; j < 32; j++) {
			for (int k = 0; k < 16; k++) {
				shopStock[j][k] = 0;
			}
			for (int k = 0; k < 13; k++) {
				shopStock[j][k] = TitleScreen.defaultFlags[j][k];
			}
		}
		for (int j = 0; j < 64; j++) {
			flagsP[j] = 0;
			flagsN[j] = 0;
			flagsM[j] = 0;
			eventBits[j] = 0;
		}
		for (int j = 0; j < 64; j++) {
			for (int k = 0; k < 2; k++) {
				pairTable[k][j] = 0;
			}
		}
		for (int j = 0; j < 256; j++) {
			charTable[j] = 0;
			itemCounts[j] = 0;
		}
		for (int j = 0; j < 500; j++) {
			unitTable2[j] = 0;
			equipCounts[j] = 0;
		}
		for (int j = 0; j < 512; j++) {
			bestLevels[j] = 0;
			counterTable[j] = 1;
		}
		for (int j = 0; j < 128; j++) {
			slotWords[j] = -1;
			flagBytes[j] = 0;
			variables[j] = 0;
		}
		for (int j = 0; j < 112; j++) {
			initSlotRow(j);
		}
		for (int j = 0; j < 16; j++) {
			shortTable16[j] = 0;
		}
		for (int j = 0; j < 64; j++) {
			textHistoryKeys[j] = 0;
			spawnFlags[j] = 0;
			restCounts[j] = 0;
		}
		for (int j = 0; j < 10240; j++) {
			textHistory[j] = 0;
		}
		for (int j = 0; j < 8; j++) {
			shortTable8[j] = 0;
		}
		for (int j = 0; j < 10; j++) {
			shortTable10[j] = 0;
		}
		for (int j = 0; j < 48; j++) {
			saveBytes16970[j] = 0;
		}
		// Deletes textures 100 to 319.
		for (int j = 100; j < 320; j++) {
			GameRenderer.deleteTexture(j);
		}
		// Each array is cleared to null and System.gc() is called before new objects are built, so
		// the old and new objects are not both held by the array at once.
		for (int j = 0; j < 12; j++) {
			slots[j] = null;
		}
		System.gc();
		for (int j = 0; j < 12; j++) {
			slots[j] = new PlayerCharacter();
		}
		for (int j = 0; j < 16; j++) {
			arr[j] = null;
		}
		System.gc();
		// Every monster gets new arrays of 4, 4 and 8 entries, then resetState, with phase set to
		// -1 and state to 0.
		for (int j = 0; j < 16; j++) {
			Monster tmp = new Monster();
			tmp.barValues = new int[4];
			tmp.drops = new int[4];
			tmp.flagBits = new byte[8];
			tmp.resetState();
			tmp.phase = -1;
			tmp.state = 0;
			arr[j] = tmp;
		}
		for (int i = 0; i < 192; i++) cells[i] = null;
		System.gc();
		for (int i = 0; i < 192; i++) {
			Effect cell = new Effect();
			cell.state = 0;
			cell.textureId = 0;
			cell.spriteType = 0;
			cell.spriteId = 0;
			cell.frame = 0;
			cell.tileY = 0;
			cell.tileX = 0;
			cell.startTime = 0L;
			cell.variant = 0;
			cell.offsetY = 0.0F;
			cell.offsetX = 0.0F;
			cell.direction = 0;
			cell.target = -1;
			cells[i] = cell;
		}
		// A new game starts with 0 gold and with itemCounts entries 22 to 26 at 15 each.
		gold = 0;
		itemCounts[22] = 15;
		itemCounts[23] = 15;
		itemCounts[24] = 15;
		itemCounts[25] = 15;
		itemCounts[26] = 15;
		GameRenderer.clearLabels();
		EffectManager.clearAll();
		// The cells get the same ItemTable seeding as in loadState, but without the -9 check, so
		// every row is copied.
		for (int i = 0; i < 128; i++) {
			cells[i].tileX = ItemTable.entries[i][3];
			cells[i].tileY = ItemTable.entries[i][4];
			cells[i].frame = 0;
			cells[i].spriteId = ItemTable.entries[i][0];
			cells[i].mapId = ItemTable.entries[i][2];
			cells[i].direction = ItemTable.entries[i][5];
			cells[i].spriteType = 0;
			cells[i].variant = ((byte) ItemTable.entries[i][1]);
		}
		System.gc();
		lastSaveTime = now();
	}

	/**
	 * Draws ASCII text from numberSheet as 16x16 glyphs; alpha is multiplied by 60 and passed to
	 * MathUtil.gridOffset to pick the source row.
	 */
	public static final void drawBitmapText(Canvas canvas, int x, int y, String str, int alpha) {
		byte[] bytes;
		int idx;
		int advance;
		int sx;
		int sy;
		bytes = str.getBytes();
		for (int i = 0; i < str.length(); i++) {
			idx = bytes[i];
			advance = 16;
			// '0' to '9' map to glyphs 0 to 9, 'A' to 'Z' to 10 to 35, and a fixed set of
			// punctuation to 36 to 50; '.' advances only 8 pixels instead of 16.
			if (idx >= 48 && idx <= 57) idx = idx - 48;
			else if (idx >= 65 && idx <= 90) idx = idx - 55;
			else if (idx == 47) idx = 36;
			else if (idx == 45) idx = 37;
			else if (idx == 63) idx = 38;
			else if (idx == 126) idx = 39;
			else if (idx == 42) idx = 40;
			else if (idx == 43) idx = 41;
			else if (idx == 60) idx = 42;
			else if (idx == 62) idx = 43;
			else if (idx == 46) { idx = 44; advance = 8; }
			else if (idx == 37) idx = 45;
			else if (idx == 40) idx = 46;
			else if (idx == 41) idx = 47;
			else if (idx == 58) idx = 48;
			else if (idx == 94) idx = 49;
			else if (idx == 33) idx = 50;
			else { x += 12; continue; }
			// The sheet has 25 columns of 20 pixels, so 'A' (glyph 10) is taken from x 200 and '.'
			// (glyph 44) from x 380.
			sx = (idx % 25) * 20;
			sy = MathUtil.gridOffset(idx, 25, 20, alpha * 60);
			canvas.drawBitmap(numberSheet,
					new Rect(sx, sy, sx + 16, sy + 16),
					new Rect(x, y, x + 16, y + 16),
					sharedPaint);
			x += advance;
		}
	}

	/**
	 * The sheet has 20 columns of 24-pixel cells and each cell copies a 22x22 region; frame 45 is
	 * taken from (120, 48).
	 */
	public static final void drawSprite(Canvas canvas, int x, int y, int frame) {
		int i0, j;
		i0 = (frame % 20) * 24; /* x pos */
		j = (frame / 20) * 24; /* y pos */
		canvas.drawBitmap(emojiSheet, new Rect(i0, j, i0 + 22, j + 22), new Rect(x, y, x + 22, y + 22), sharedPaint);
	}

	public static void clearInput() {
		inputParam = 0;
		pendingInput = 0;
	}

	/**
	 * settings[2] = 2 adds 4, 1 adds 2, and any other value adds 1.
	 */
	public static int advanceBy(int i) {
		if (settings[2] == 2) return i + 4;
		if (settings[2] == 1) return i + 2;
		return i + 1;
	}

	/**
	 * BitmapFactory.decodeFile returns null when the file in imageDir is missing or cannot be
	 * decoded.
	 */
	public static Bitmap loadBitmap(String file) {
		File tempFile;
		tempFile = new File(imageDir, file);
		return BitmapFactory.decodeFile(tempFile.getAbsolutePath());
	}

	/**
	 * Draws one char at a time and returns the total advance. Three-byte chars starting EF BD or
	 * EF BE get size 21 and advance 10, other three-byte chars get size 21 and advance 20, and
	 * everything else gets size 17 and advance 10.
	 */
	public static int drawTextRun(Canvas canvas, int x, int y, String text, int color, int shadow) {
		int xOffset, fontSize;
		int colW;
		xOffset = 0;
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			String ch = "" + chars[i];
			byte[] bytes = ch.getBytes();
			colW = 10;
			if (bytes.length == 3) {
				if (bytes[0] == (byte)0xEF && (bytes[1] == (byte)0xBE || bytes[1] == (byte)0xBD)) {
					fontSize = 21;
				} else {
					fontSize = 21;
					colW = 20;
				}
			} else {
				fontSize = 17;
			}
			sharedPaint.setTextSize(fontSize);
			drawShadowText(canvas, x + xOffset, y, ch, color, shadow);
			xOffset += colW;
		}
		// Puts sharedPaint back to size 21, because each char changed the text size of the shared
		// paint.
		sharedPaint.setTextSize((float) 21);
		return xOffset;
	}

	/**
	 * The text baseline is y + 20. The OR with 0xff000000 makes every colour fully opaque whatever
	 * alpha the caller passes.
	 */
	public static void drawShadowText(Canvas canvas, int x, int y, String str, int color, int shadow) {
		int i0;
		// With shadow 0, black copies go at (+1, 20), (+1, 21) and (0, 21), then the coloured text
		// goes at (0, 20), which gives a drop shadow to the lower right.
		if (shadow == 0) {
			sharedPaint.setColor(0xff000000); /* shadow */
			canvas.drawText(str, x + 1, y + 20, sharedPaint);
			canvas.drawText(str, x + 1, y + 21, sharedPaint);
			canvas.drawText(str, x, y + 21, sharedPaint);
			sharedPaint.setColor(color | 0xff000000);
			canvas.drawText(str, x, y + 20, sharedPaint);
			return;
		}
		// Otherwise the outline colour is drawn at all nine offsets x to x+2 and y+20 to y+22, and
		// the text goes at (x+1, y+21), the centre of that grid.
		sharedPaint.setColor(shadow | 0xff000000); /* outline */
		for (i0 = 0; i0 < 9; i0++)
			canvas.drawText(str, (i0 % 3) + x, (i0 / 3) + y + 20, sharedPaint);
		sharedPaint.setColor(color | 0xff000000);
		canvas.drawText(str, x + 1, y + 21, sharedPaint);
	}

	/**
	 * Counts the empty rows among rows 20 to 99 (80 rows), using the id -1 marker.
	 */
	public static int countFreeSlots() {
		int count = 0;
		for (int i = 20; i < 100; i++) {
			if (readTableShort(i, 1) == -1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Searches rows 12 to 19 and returns 19 when none is empty, so a caller then writes over row
	 * 19.
	 */
	public static int findFreeSlotLow() {
		for (int i = 12; i < 20; i++) {
			if (readTableShort(i, 1) == -1) {
				return i;
			}
		}
		return 19;
	}

	/**
	 * Returns -1 when rows 20 to 99 are all filled.
	 */
	public static int findFreeSlot() {
		for (int i = 20; i < 100; i++) {
			if (readTableShort(i, 1) == -1) {
				return i;
			}
		}
		return -1;
	}

	public static int getRowId(int i) {
		return readTableShort(i, 1);
	}

	/**
	 * Returns byte 77 of the row, which writeSlot fills from jobType.
	 */
	public static int getRowRank(int i) {
		return getTableValue(i, 77);
	}

	/**
	 * With settings[7] = 1, screenMode 2 and a screen taller than 480, the viewport is moved in by
	 * the margin (screenHeight - 480) / 2. At a height of 800 the margin is 160, so the fourth
	 * argument is 640 - tileSizeX and the sixth is 160 + tileSizeY.
	 */
	public static void drawBottomLayer() {
		if (settings[7] == 1 && screenMode == 2) {
			if (screenHeight > 0x1e0) {
				GameRenderer.setViewport(
						scaledSize,
						uiScale,
						offsetX,
						(screenHeight - tileSizeX) - ((screenHeight - 0x1e0) / 2),
						offsetY,
						((screenHeight - 0x1e0) / 2) + tileSizeY);
				return;
			}
		}
		GameRenderer.setViewport(
				scaledSize,
				uiScale,
				offsetX,
				screenHeight - tileSizeX,
				offsetY,
				tileSizeY);
	}

	/**
	 * Uses the same letterbox test as drawBottomLayer; at a height of 800 it passes 640 and 160,
	 * and it passes screenHeight and 0 when the test fails.
	 */
	public static void drawTopLayer() {
		if (settings[7] == 1 && screenMode == 2) {
			if (screenHeight > 0x1e0) {
				GameRenderer.setViewport(
						scaleFactor,
						1.0f,
						0,
						screenHeight - ((screenHeight - 0x1e0) / 2),
						0,
						(screenHeight - 0x1e0) / 2);
				return;
			}
		}
		GameRenderer.setViewport(
				scaleFactor,
				1.0f,
				0,
				screenHeight,
				0,
				0);
	}

	/**
	 * Integer average level of the filled, living members in slots 0 to 3; levels 10, 11 and 13
	 * give 34 / 3 = 11, and an empty or fully downed party gives 0.
	 */
	public static void recalcAverage() {
		int cnt = 0;
		averageLevel = 0;
		for (int i0 = 0; i0 < 4; i0++) {
			if (slots[i0].id >= 0 && slots[i0].hp > 0) {
				averageLevel += slots[i0].level;
				++cnt;
			}
		}
		if (cnt > 0) {
			averageLevel /= cnt;
		} else
			averageLevel = 0;
	}

	/**
	 * Rebuilds slotFlags from the filled party slots 0 to 3. Mode 1 copies the leader's pending
	 * values to the others. Mode 99 places slots 1 to 3 around slot 0. In every mode, if the whole
	 * party is down, slot 0 is revived at 1 hp.
	 * It also records each member's best level (GameUtils.updateMaxStats), so a companion that has
	 * been in the party counts as seen.
	 */
	public static void refreshSlots(int i) {
		int i0;
		int alive;
		for (i0 = 0; i0 < 16; i0++) {
			slotFlags[i0] = -1;
		}
		// The party is packed in slot order, and partyCount is the number of filled slots among 0
		// to 3.
		i0 = 0;
		for (int j = 0; j < 4; j++) {
			if (slots[j].id >= 0) {
				slotFlags[i0] = (byte) j;
				i0++;
			}
		}
		partyCount = i0;
		recalcAverage();
		GameUtils.updateMaxStats();
		// In mode 1, slotFlags[0] is the first filled slot, which acts as the leader the others
		// are placed on.
		if (i == 1) {
			slots[slotFlags[0]].moveTarget = -1;
			for (i0 = 1; i0 < partyCount; i0++) {
				slots[slotFlags[i0]].tileX =
						slots[slotFlags[0]].tileX;
				slots[slotFlags[i0]].tileY =
						slots[slotFlags[0]].tileY;
				slots[slotFlags[i0]].facing =
						slots[slotFlags[0]].facing;
				slots[slotFlags[i0]].moveTarget = -1;
			}
		} else if (i == 99) {
			if (slots[1].id > 0) {
				slots[1].tileX =
						slots[0].tileX - 1;
				slots[1].tileY =
						slots[0].tileY + 1;
				slots[1].facing = 1;
			}
			if (slots[2].id > 0) {
				slots[2].tileX =
						slots[0].tileX;
				slots[2].tileY =
						slots[0].tileY + 1;
				slots[2].facing = 1;
			}
			if (slots[3].id > 0) {
				slots[3].tileX =
						slots[0].tileX + 1;
				slots[3].tileY =
						slots[0].tileY + 1;
				slots[3].facing = 1;
			}
			for (i0 = 0; i0 < 4; i0++) {
				if (slots[i0].id >= 0)
					slots[i0].moveTarget = -1;
			}
		}
		// The revive check runs in every mode, after any repositioning.
		alive = 0;
		for (i0 = 0; i0 < 4; i0++) {
			if (slots[i0].id >= 0 && slots[i0].hp > 0) {
				++alive;
			}
		}
		if (alive == 0) {
			slots[0].hp = 1;
			slots[0].updateDisplay(1);
		}
	}

	/**
	 * Sends a form POST with the fixed fields id=000 and pm=111 to url, through a shared client
	 * that is built on first use. The request is queued with the client's dispatcher, and its
	 * reply goes to a ResponseHandler.
	 */
	public static void postRequest(String url) {
		HttpClient client;
		// The response fields are cleared before the request is queued, so values from an earlier
		// reply are gone.
		responseText = "";
		responseReceived = false;
		responseCode = 0;
		if (httpClient == null) {
			HttpClientBuilder clientBuilder;
			clientBuilder = new HttpClientBuilder();
			clientBuilder.connectTimeout = HttpUtil.checkTimeout(8L);
			clientBuilder.readTimeout = HttpUtil.checkTimeout(5L);
			clientBuilder.writeTimeout = HttpUtil.checkTimeout(5L);
			httpClient = new HttpClient(clientBuilder);
		}
		ArrayList<String> paramNames = new ArrayList<String>();
		ArrayList<String> paramValues = new ArrayList<String>();
		// Each name and value is passed through UrlCodec.canonicalize with this set of characters,
		// with the same arguments for each.
		String forbidden = " \"':;<=>@[]^`{}|/\\?#&!$(),~";
		paramNames.add(UrlCodec.canonicalize("id", 0, 0, forbidden, 91));
		paramValues.add(UrlCodec.canonicalize("000", 0, 0, forbidden, 91));
		paramNames.add(UrlCodec.canonicalize("pm", 0, 0, forbidden, 91));
		paramValues.add(UrlCodec.canonicalize("111", 0, 0, forbidden, 91));
		FormData formBody = new FormData(paramNames, paramValues);
		RequestBuilder reqBuilder = new RequestBuilder();
		/* web socket schemes are sent over plain http(s) */
		if (StringUtil.startsWith(url, "ws:", true)) {
			url = "http:".concat(url.substring(3));
		} else if (StringUtil.startsWith(url, "wss:", true)) {
			url = "https:".concat(url.substring(4));
		}
		UrlBuilder urlBuilder = new UrlBuilder();
		urlBuilder.parse(null, url);
		reqBuilder.url = urlBuilder.build();
		reqBuilder.header(
				"User-Agent",
				httpStrings[1]);
		reqBuilder.method("POST", formBody);
		HttpRequest request = reqBuilder.build();
		client = httpClient;
		HttpCall realCall = new HttpCall(client, request);
		ResponseHandler callback = new ResponseHandler();
		// The compareAndSet lets a call be queued only once; a second attempt skips to the
		// "Already Executed" error.
		if (realCall.executed.compareAndSet(false, true)) {
			realCall.callStackTrace = PlatformUtil.instance.captureStackTrace();
			RequestDispatcher dispatcher = client.dispatcher;
			AsyncCallTask item = new AsyncCallTask(realCall, callback);
			// The item is added to readyCalls before the search, so the search of queued calls
			// finds at least the item itself when no other call to that host exists.
			synchronized (dispatcher) {
				((ArrayDeque) dispatcher.readyCalls).add(item);
				String targetHost = ((ParsedUrl) request.url).host;
				/* share the per-host counter with a call to the same host */
				Iterator runningIt = ((ArrayDeque) dispatcher.runningCalls).iterator();
				AsyncCallTask match = null;
				while (runningIt.hasNext()) {
					AsyncCallTask running = (AsyncCallTask) runningIt.next();
					ParsedUrl req = (ParsedUrl) running.call.request.url;
					if (Game.isEqual(req.host, targetHost)) {
						match = running;
						break;
					}
				}
				if (match == null) {
					Iterator queuedIt = ((ArrayDeque) dispatcher.readyCalls).iterator();
					while (queuedIt.hasNext()) {
						AsyncCallTask queued = (AsyncCallTask) queuedIt.next();
						ParsedUrl req = (ParsedUrl) queued.call.request.url;
						if (Game.isEqual(req.host, targetHost)) {
							match = queued;
							break;
						}
					}
				}
				// Sharing match's callsPerHost means calls to one host count against the same
				// counter.
				if (match != null) {
					item.callsPerHost = match.callsPerHost;
				}
			}
			// promoteAndExecute runs after the synchronized block, so the dispatcher lock is
			// released before calls start.
			dispatcher.promoteAndExecute();
			return;
		}
		Errors.illegalState("Already Executed");
	}

	/**
	 * Reads the 48 bytes at offsets 200 to 247 and decodes as many of them as are nonzero;
	 * writeSlot zero-fills after the name, so the nonzero bytes are the leading ones.
	 */
	public static String readSlotName(int slot) {
		int len = 0;
		byte[] nameBuf = new byte[48];
		for (int i = 0; i < 48; i++) {
			nameBuf[i] = getTableValue(slot, i + 200);
			if (nameBuf[i] != 0) len++;
		}
		return new String(nameBuf, 0, len);
	}

	/**
	 * Looks up a name in this order: the leader's label for 0, "" for a negative value,
	 * ItemTable.names for 1000 and up, then the name id from column 6 of the item row, a matching
	 * slot label, a matching table row (12 to 111), and finally bytes 100 to 107 of the unitData
	 * row.
	 */
	public static String getUnitName(int i) {
		String[] names = ItemTable.names;
		new String();
		byte[] nameBuf = new byte[48];
		if (i == 0) {
			return slots[0].label;
		}
		String result = "";
		if (i < 0) {
			return "";
		}
		if (i >= 1000) {
			return names[i - 1000];
		}
		// A name id of 1000 or more goes straight to ItemTable.names; a smaller id is treated as a
		// unit id.
		short nameId = ItemTable.entries[i][6];
		if (nameId >= 1000) {
			return names[nameId - 1000];
		}
		for (int j = 0; j < 12; j++) {
			PlayerCharacter unit = slots[j];
			if (unit.id == nameId) {
				return unit.label;
			}
		}
		for (int row = 12; row < 112; row++) {
			if (readTableShort(row, 1) == nameId) {
				int len = 0;
				for (int k = 0; k < 48; k++) {
					if ((nameBuf[k] = getTableValue(row, k + 200)) != 0) {
						len++;
					}
				}
				return new String(nameBuf, 0, len);
			}
		}
		// Each nonzero byte b adds char b - 1 of the 59-character string, and zero bytes are
		// skipped.
		for (int k = 0; k < 8; k++) {
			int pos = k + 100;
			if (getTableByte(nameId, pos) != 0) {
				result = result + "\uff65\uff66\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\uff70\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff9e\uff9f"
						.charAt(getTableByte(nameId, pos) - 1);
			}
		}
		// When bytes 100 and 101 are both 13, the name comes from extraNames instead; for example,
		// bytes 13, 13, 15 select extraNames[2].
		if (getTableByte(nameId, 100) == 13 && getTableByte(nameId, 101) == 13) {
			return ItemTable.extraNames[getTableByte(nameId, 102) - 13];
		}
		return result;
	}

	/**
	 * When itemCounts[43] is 0 the limit is 20 stored rows, otherwise 80.
	 */
	public static boolean isSaveValid() {
		int validCount = 0;
		// Counts filled rows among rows 20 to 99. With 20 filled rows and itemCounts[43] at 0 the
		// result is false; it takes 80 filled rows to give false once itemCounts[43] is nonzero.
		for (int i = 20; i < 100; i++) {
			if (readTableShort(i, 1) != -1) validCount++;
		}
		if (itemCounts[43] == 0) {
			return validCount < 20;
		}
		return validCount < 80;
	}

	/**
	 * Moves filled members ahead of empty ones in slots 0 to 3 with pairwise swaps. [empty, A,
	 * empty, B] becomes [A, empty, empty, B] and then [A, B, empty, empty] with two swaps;
	 * refreshSlots(1) runs only if at least one swap happened.
	 */
	public static void sortSlots() {
		int count;
		new PlayerCharacter();
		count = 0;
		for (int i = 0; i < 3; i++) {
			for (int j = i + 1; j < 4; j++) {
				if (slots[i].id < 0 && slots[j].id >= 0) {
					PlayerCharacter swap = slots[i];
					slots[i] = slots[j];
					slots[j] = swap;
					count++;
				}
			}
		}
		if (count > 0) refreshSlots(1);
	}

	/**
	 * Clears pendingInput only when it matches; calling it with 0 while nothing is pending also
	 * returns true.
	 */
	public static boolean consumeFlag(int expected) {
		if (expected == pendingInput) {
			pendingInput = 0;
			return true;
		}
		return false;
	}

	/**
	 * Drops the pending key and the key-repeat count after a long operation, so that nothing
	 * typed meanwhile fires afterwards.
	 */
	public static void resetCounters() {
		clearInput();
		GameUtils.keyRepeatCount = 0;
	}

	/** Stops the party's walking before a script runs. */
	public static void resetMovement() {
		for (int i = 0; i < 4; i++) slots[i].moveTarget = -1;
		BattleState.leaderStep = 0;
		BattleState.scrollX = 0;
		BattleState.scrollY = 0;
	}

	/** Stops the running scene's effects and music before a save is loaded (ElsSaveData.resumeLoaded). */
	public static void stopScene() {
		EffectManager.clearAll();
		GameUtils.stopMusic();
	}

	/** Called only after a successful purchase reply, before PurchaseStore.commit(): records the purchase. */
	public static void applyPurchase() {
		purchased = true;
	}

	/** Packs the party after a member was removed and rebuilds slotFlags even if nothing moved. */
	public static void compactMembers() {
		sortSlots();
		refreshSlots(1);
	}

	/**
	 * Reads the file name from binDir into buf with a single read call. Any exception leaves buf
	 * as far as it was filled and skips the delete.
	 */
	public static void readFileInto(String name, byte[] buf, int deleteAfter) {
		try {
			File file = new File(binDir, name);
			InputStream is = new FileInputStream(file);
			// One InputStream.read fills buf only up to the count it returns; the rest of buf
			// keeps its earlier contents.
			is.read(buf);
			is.close();
			// The file is deleted only when deleteAfter is 1 and the read and close did not throw.
			if (deleteAfter == 1) file.delete();
		} catch (Exception ex) {
			// ignore
		}
	}
}
