package unnamed;

import android.content.Intent;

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
	public static String[] mapNames;
	public static String[] mapLabels;
	public static String[] classNames;
	public static String[] statLabels;
	/** Title sub-screen (0x3c encyclopedia, 0x46 continue's slot list, 0x50 volume, anything else the title menu) and its values: [0] menu cursor, [2] encyclopedia page, [7] volume 0..7, [10] per cent complete. */
	public static int subScreen;
	public static final int[] progress = new int[16];
	/** Where a new game starts: stage, leader tile and facing, and the unit rows of the starting party. */
	public static final int[] startPosition = {10, 5, 7, 0};
	public static final int[] startParty = {0, 1};
	/** The title menu, in cursor order. */
	public static final String[] menuEntries = {"NEW GAME", "CONTINUE", "MONSTERS", "VOLUME", "EXPORT", "IMPORT"};
	/** The fixed texture slots and their images, loaded by loadData and again by reloadGraphics. */
	public static final int[] fixedSlots = {1, 3, 4, 16};
	public static final String[] fixedNames = {"button", "system", "shadow", "icon"};
	/** The companion monster of the encyclopedia page progress[2] (showCompanion), drawn on that page. */
	public static final PlayerCharacter companion = new PlayerCharacter();

	/** Title scene, run every frame in scene 1: the menu, or the encyclopedia or volume screen that drawPanel draws. */
	public static void runTitleMenu() {
		// p is the shared progress array, so the changes made through it persist from frame to
		// frame.
		int[] p = progress;
		GameSave.drawBottomLayer();
		GameRenderer.drawSprite(9, 0, 0, 420, 420, 0, 0);
		if (subScreen == 0x3c) {
			// The page's companion monster, its picture and name: pale while unseen (showCompanion).
			PlayerCharacter unit = companion;
			if (unit.id >= 0) {
				GameRenderer.drawTexturedQuad(unit.midTexture, 210 - unit.spriteW / 2, 280 - unit.spriteH, unit.spriteW, unit.spriteH, 0, 0);
				unit.drawName(210 - unit.panelWidth / 2, 300, 0);
			}
			int key = GameUtils.pollDirectionInput();
			// 21 and 22 are Android's DPAD left and right key codes. The page stops at the first
			// and last companion and never wraps.
			if (key == 21 && p[2] > 0) {
				p[2]--;
				showCompanion();
			}
			if (key == 22 && p[2] < GameSave.companionCount - 1) {
				p[2]++;
				showCompanion();
			}
			// Either button leaves. This undoes the companion load and the count++ made on entry,
			// so the two must stay paired.
			if (GameSave.consumeFlag(96) || GameSave.consumeFlag(97)) {
				unit.resetState();
				ExtraTextures.count--;
				subScreen = 0;
			}
			return;
		}
		if (subScreen == 0x46) {
			if (ElsSaveData.chooseSlot()) {
				subScreen = 0;
			}
			return;
		}
		if (subScreen == 0x50) {
			int key = GameUtils.pollDirectionInput();
			if (key == 19 && p[7] < 7) {
				setVolume(p[7] + 1);
			}
			if (key == 20 && p[7] > 0) {
				setVolume(p[7] - 1);
			}
			if (GameSave.consumeFlag(96) || GameSave.consumeFlag(97)) {
				subScreen = 0;
			}
			return;
		}
		for (int i = 0; i < menuEntries.length; i++) {
			GameRenderer.drawText(150, 150 + i * 30, menuEntries[i], i == p[0] ? 1 : 5, 100, 14);
		}
		GameRenderer.drawAnimatedIcon(120, 146 + p[0] * 30, 48);
		ElsSaveData.drawTransferResult(150, 340);
		int key = GameUtils.pollMenuInput();
		// The cursor stops at both ends of the menu and does not wrap.
		if ((key == 117 || key == 19) && p[0] > 0) {
			p[0]--;
		}
		if ((key == 119 || key == 20) && p[0] < menuEntries.length - 1) {
			p[0]++;
		}
		// Only flag 96 confirms a menu entry.
		if (!GameSave.consumeFlag(96)) {
			return;
		}
		switch (p[0]) {
		case 0:
		case 1:
			// The slot list (sub-screen 0x46, ElsSaveData.chooseSlot) with fresh summaries: continue's, or NEW
			// GAME's, where the new game will play and save.
			ElsSaveData.loadSaveSlots();
			// The slot cursor starts on the slot last used.
			ElsSaveData.slotCursor = GameSave.lastSlot;
			subScreen = 0x46;
			break;
		case 2:
			// The encyclopedia counts the companion monsters whose best level is recorded.
			int seen = 0;
			// This uses the same rows 12..399 and column-118 test as showCompanion and loadData,
			// so the count matches the pages.
			for (int i = 12; i < 400; i++) {
				if (GameSave.readPairShortRaw(i, 118) > 0 && GameSave.bestLevels[i] > 0) {
					seen++;
				}
			}
			// Integer division truncates: 30 seen of 120 gives 25. A zero count gives 0 rather
			// than dividing by zero.
			p[10] = GameSave.companionCount > 0 ? seen * 100 / GameSave.companionCount : 0;
			// Entering the encyclopedia always starts at the first page.
			p[2] = 0;
			showCompanion();
			ExtraTextures.count++;
			subScreen = 0x3c;
			break;
		case 3:
			subScreen = 0x50;
			break;
		case 4:
			// Data export and import: AJ0017Trial.onActivityResult requests 1 and 5 do the work.
			GameSave.activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/octet-stream"), 1);
			break;
		case 5:
			GameSave.activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 5);
			break;
		}
	}

	/**
	 * Loads the companion monster of encyclopedia page progress[2] into companion: the page-th of the rows
	 * 12..399 whose column 118 is set. One without a recorded best level is unseen, as the page counts it, and
	 * takes loadState's mode 100 (flag 16384: the pale picture); a seen one the plain table load (-1).
	 */
	public static void showCompanion() {
		// The page is counted down on each listed row. If it is past the last companion, the
		// companion is left unchanged.
		for (int i = 12, page = progress[2]; i < 400; i++) {
			if (GameSave.readPairShortRaw(i, 118) > 0 && page-- == 0) {
				companion.loadState(i, GameSave.bestLevels[i] > 0 ? -1 : 100);
				return;
			}
		}
	}

	/** Starts a new game: fresh state, the starting party, then the transfer (scene 2) to the start map. */
	public static void newGame() {
		// The title texture 9 is dropped here; changeScreen and loadData load it again.
		GameRenderer.deleteTexture(9);
		GameSave.resetAll();
		for (int i = 0; i < startParty.length; i++) {
			// Party slot i takes unit row startParty[i]; slots beyond the party are left as
			// resetAll left them.
			GameSave.slots[i].loadState(startParty[i], 1);
		}
		GameSave.refreshSlots(1);
		int[] transfer = BattleState.transferParams;
		// The first four transfer values come straight from startPosition, in its order.
		System.arraycopy(startPosition, 0, transfer, 0, 4);
		transfer[4] = 1;
		transfer[6] = 1;
		transfer[7] = -1;
		// Scene 2 runs the transfer, which carries the party to the start map.
		GameSave.scene = 2;
		GameSave.resetCounters();
	}

	/** The volume step 0..7 of the music and the sound effects (settings 0 and 1), kept in the preferences. */
	public static void setVolume(int volume) {
		// progress[7] is the step the volume screen shows and bounds to 0..7.
		progress[7] = volume;
		GameSave.settings[0] = Battle.levels[0] = volume;
		GameSave.settings[1] = Battle.levels[1] = volume;
		// The preference keys are padZeroThree(0) and padZeroThree(1). apply() writes
		// asynchronously.
		ItemTable.prefs.edit().putInt(GameUtils.padZeroThree(0), volume).putInt(GameUtils.padZeroThree(1), volume).apply();
	}

	/** Loads the tables, strings and fixed textures on the first viewport set-up. */
	public static void loadData(int mode) {
		// Until the stage table is loaded, every map has GameRenderer.tileSizeBase's 36-px tiles (size 0 never ends setTileSize).
		for (short[] stage : stageData) stage[9] = 36;
		// The tables that nothing else loads, one line each; a missing file (nothing unpacked: under 100 MB
		// free) leaves its table as it was, or zero where a new one is made.
		GameSave.readFileInto("unit.bin", GameSave.unitData, 0);
		GameSave.readFileInto("encount.bin", GameSave.encounterTable, 0);
		// One file fills stageData and then eventTable, so it must hold 172*10*2 = 3440 bytes
		// followed by 384*10*2 = 7680 bytes.
		readShorts("stage.bin", stageData, eventTable);
		// A fresh array is assigned even when the file is missing, so the table is then all zeros.
		ItemTable.entries = readShorts("npc.bin", new short[1000][10]);
		ItemTable.mapItems = readShorts("mapitem.bin", new short[64][4]);
		ItemTable.restPoints = readShorts("restpoint.bin", new short[32][7]);
		GameSave.readFileInto("script.bin", ScriptRunner.scriptTable, 0);
		GameSave.readFileInto("scriptimg.bin", ScriptRunner.scriptImage, 0);
		GameSave.readFileInto("subst.bin", ElsSaveData.substTable, 0);
		strings = readStrings("strings.txt", 1000);
		mapNames = readStrings("mapname.txt", 1000);
		mapLabels = readStrings("maplabel.txt", 1000);
		classNames = readStrings("classname.txt", 1000);
		statLabels = readStrings("statlabel.txt", 1000);
		ItemTable.names = readStrings("unitname.txt", 1000);
		ItemTable.extraNames = readStrings("extraname.txt", 1000);
		TitleScreen.load();
		ItemTable.itemRows = readInts("items.bin", new int[256][8]);
		ItemTable.itemNames = readStrings("items.txt", 1000);
		ItemTable.labels = readStrings("equips.txt", 1000);
		MoveDataTable.moveData = readInts("moves.bin", new int[256][12]);
		MoveDataTable.names = readStrings("moves.txt", 256);

		// onCreate counted the companion monsters before the unit table was loaded; count them again.
		GameSave.companionCount = 0;
		// This uses the same range and test as the encyclopedia, so per cent complete and page
		// count agree.
		for (int i = 12; i < 400; i++) {
			if (GameSave.readPairShortRaw(i, 118) > 0) {
				GameSave.companionCount++;
			}
		}
		reloadGraphics();
		GameRenderer.loadTexture(9, "title");
		progress[0] = 0;
		// The volume screen starts at the music setting.
		progress[7] = GameSave.settings[0];
		subScreen = 0;
		GameSave.hudVisible = true;
	}

	/** Fills the tables in order from a file of little-endian int16 values, if it is there; returns the last one. */
	public static short[][] readShorts(String file, short[][]... tables) {
		// A missing file leaves every table untouched.
		if (!new java.io.File(GameSave.binDir, file).exists()) return tables[tables.length - 1];
		int size = 0;
		// The size assumes rectangular tables: 64 rows of 4 shorts need 512 bytes.
		for (short[][] table : tables) size += table.length * table[0].length * 2;
		byte[] bytes = new byte[size];
		GameSave.readFileInto(file, bytes, 0);
		int pos = 0;
		for (short[][] table : tables) {
			for (short[] row : table) {
				for (int k = 0; k < row.length; k++, pos += 2) {
					// The low byte is masked and the sign of the high byte survives the cast:
					// 0x34,0x12 gives 4660 and 0xFF,0xFF gives -1.
					row[k] = (short) ((bytes[pos] & 0xFF) | (bytes[pos + 1] << 8));
				}
			}
		}
		return tables[tables.length - 1];
	}

	/** Fills a table from a file of little-endian int32 values and returns it. */
	public static int[][] readInts(String file, int[][] table) {
		// For example, 256 rows of 8 ints need 8192 bytes.
		byte[] bytes = new byte[table.length * table[0].length * 4];
		GameSave.readFileInto(file, bytes, 0);
		int pos = 0;
		for (int[] row : table) {
			for (int k = 0; k < row.length; k++, pos += 4) {
				// The top byte needs no mask, because the shift by 24 pushes its sign bits out.
				row[k] = (bytes[pos] & 0xFF) | (bytes[pos + 1] & 0xFF) << 8 | (bytes[pos + 2] & 0xFF) << 16 | bytes[pos + 3] << 24;
			}
		}
		return table;
	}

	/** A string table of the given size from a UTF-8 text file, one string per line; missing lines are "". */
	public static String[] readStrings(String file, int size) {
		String[] table = new String[size];
		// Entries with no line stay "" rather than null.
		java.util.Arrays.fill(table, "");
		// An unreadable or missing file, or a line that is not valid UTF-8, leaves the whole table
		// "". Lines past size are dropped.
		try {
			java.util.List<String> lines = java.nio.file.Files.readAllLines(new java.io.File(GameSave.binDir, file).toPath());
			for (int i = 0; i < lines.size() && i < size; i++) {
				table[i] = lines.get(i);
			}
		} catch (java.io.IOException e) {
		}
		return table;
	}

	/** Reloads the fixed texture slots after the GL context was lost. */
	public static void reloadGraphics() {
		// fixedSlots and fixedNames are parallel arrays and must stay the same length.
		for (int i = 0; i < fixedSlots.length; i++) {
			GameRenderer.loadTexture(fixedSlots[i], fixedNames[i]);
		}
	}

	/** Sets the title sub-screen (1: the menu). */
	public static void changeScreen(int screen) {
		subScreen = screen;
		// This restores texture 9, which newGame deletes.
		GameRenderer.loadTexture(9, "title");
	}

	/** Drops the cached labels and rebuilds the view on the next frame. */
	public static void resetView() {
		GameRenderer.clearLabels();
		GameSave.redrawRequested = true;
	}
}
