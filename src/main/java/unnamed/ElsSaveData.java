package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds summaries for up to eight save slots, built from the shared 65536-byte mapBuffer.
 */
public abstract class ElsSaveData {
	public static Bitmap previewBitmap;
	public static int previewTexture;
	public static boolean hasSaves;
	public static boolean suspended;
	public static final boolean[] slotUsed = new boolean[10];
	public static int counter;
	/** Cursor of continue's slot list (chooseSlot). */
	public static int slotCursor;
	public static final byte[] slotType = new byte[8];
	public static final long[] slotPlayTime = new long[8];
	public static final short[] slotMapId = new short[8];
	public static final byte[] slotExtra = new byte[8];
	public static final byte[] slotState = new byte[8];
	public static final int[] slotScores = new int[8];
	public static final String[] slotNames = new String[8];
	public static final byte[] slotLeaderVariant = new byte[8];
	public static final short[] slotShorts = new short[8];
	public static final short[][] partIds = new short[8][4];
	public static final short[][] partLevels = new short[8][4];
	public static final short[][] partFlags = new short[8][4];
	public static final int[][] partHp = new int[8][4];
	public static final byte[] cellFlags = new byte[64];
	public static final byte[] cellIds = new byte[64];
	public static final byte[] cellTypes = new byte[64];
	public static final byte[][] cellPairs = new byte[2][64];
	public static final short[] tableShorts = new short[512];
	public static final byte[] nibbles = new byte[16];
	public static final byte[] substTable = new byte[512];
	public static final String[] letters = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n"};
	public static final byte[] scratchBuffer = new byte[65536];
	public static final byte[][] bufferSlots = new byte[8][65536];

	// Decodes the loaded buffer through the upper half of substTable and checks the stored sums of the raw bytes.
	public static boolean verifyChecksum() {
		// Three sums of raw byte values. Bytes 0..3067 are checked against the int at 3068. That
		// range plus 3072..20475 is checked against 20476. All of the above plus 20480..65531 is
		// checked against 65532. The sum fields themselves are skipped. The largest sum, 65532 *
		// 255, fits an int.
		int i = 0;
		int headerSum = 0;
		int midSum = 0;
		int fullSum = 0;
		byte[] table;
		// Decoding happens in place before any check, so the buffer holds decoded bytes even when
		// verification fails.
		while (true) {
			table = substTable;
			if (i > 3067) {
				break;
			}
			int b = GameUtils.mapBuffer[i];
			if (b < 0) {
				b += 256;
			}
			// Bytes are first made 0..255, so the lookup lands in table[256..511].
			GameUtils.mapBuffer[i] = table[b + 256];
			headerSum += b;
			midSum += b;
			fullSum += b;
			i++;
		}
		for (int pos = 3072; pos <= 17403; pos++) {
			byte[] buffer = GameUtils.mapBuffer;
			int b = buffer[pos];
			if (b < 0) {
				b += 256;
			}
			buffer[pos] = table[b + 256];
			midSum += b;
			fullSum += b;
		}
		// The range 17404..20475 is summed but left undecoded.
		for (int pos = 17404; pos <= 20475; pos++) {
			int b = GameUtils.mapBuffer[pos];
			if (b < 0) {
				b += 256;
			}
			midSum += b;
			fullSum += b;
		}
		for (int pos = 20480; pos <= 65531; pos++) {
			byte[] buffer = GameUtils.mapBuffer;
			int b = buffer[pos];
			if (b < 0) {
				b += 256;
			}
			buffer[pos] = table[b + 256];
			fullSum += b;
		}
		boolean valid = headerSum == GameSave.readBufferInt(3068);
		if (midSum != GameSave.readBufferInt(20476)) {
			valid = false;
		}
		if (fullSum != GameSave.readBufferInt(65532)) {
			valid = false;
		}
		// Decoded bytes 0..3066 must equal the raw bytes from 17404 onward. Any mismatch fails,
		// even when the sums match.
		for (int pos = 0; pos < 3067; pos++) {
			byte[] buffer = GameUtils.mapBuffer;
			if (buffer[pos] != buffer[pos + 17404]) {
				return false;
			}
		}
		return valid;
	}

	public static void releaseBitmap() {
		// previewTexture holds a texture handle. Only a positive one is deleted, and resetting it
		// to 0 makes a second call do nothing.
		if (previewTexture > 0) {
			GameRenderer.deleteTexture(previewTexture);
			ExtraTextures.count--;
		}
		previewBitmap = null;
		previewTexture = 0;
	}

	public static void resetState() {
		for (int i = 0; i < 8; i++) {
			slotUsed[i] = false;
			slotNames[i] = "";
		}
		releaseBitmap();
		for (int i = 0; i < 64; i++) {
			cellIds[i] = 0;
			for (int j = 0; j < 2; j++) {
				cellPairs[j][i] = 0;
			}
			cellTypes[i] = 0;
			cellFlags[i] = 0;
		}
		for (int i = 0; i < 16; i++) {
			nibbles[i] = 0;
		}
		for (int i = 0; i < 512; i++) {
			tableShorts[i] = 0;
		}
	}

	/**
	 * Rebuilds all slot summaries and the 512 x 512 preview. Slot i uses the row at y = i * 64,
	 * part k uses a 64 x 48 tile at x = k * 64, and text goes at x = 280.
	 */
	public static void loadSaveSlots() {
		boolean suspendFlag;
		byte[] copyBuffer = new byte[48];
		int[] pixels = new int[256];
		hasSaves = false;
		suspended = false;
		resetState();
		previewBitmap = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(previewBitmap);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		for (int i = 0; i < 8; i++) {
			// hasSaveFile loads the slot into mapBuffer, so the checks and reads below see that
			// slot's bytes. This order cannot change.
			if (hasSaveFile(i)) {
				slotUsed[i] = true;
				hasSaves = true;
				if (!verifyChecksum()) {
					// State 8 marks a failed checksum. State 9 marks a type byte other than 3.
					slotState[i] = 8;
				} else {
					slotType[i] = GameUtils.mapBuffer[0];
					if (slotType[i] != 3) {
						slotState[i] = 9;
					} else {
						slotState[i] = GameUtils.mapBuffer[1];
						slotPlayTime[i] = GameSave.readBufferLong();
						slotMapId[i] = GameSave.readBufferShort(998);
						slotExtra[i] = GameUtils.mapBuffer[906];
						slotScores[i] = GameSave.readBufferInt(1001);
						slotLeaderVariant[i] = GameUtils.mapBuffer[1005];
						slotShorts[i] = GameSave.readBufferShort(1022);
						int part = 0;
						while (true) {
							if (part >= 4) {
								break;
							}
							// Part records sit 256 bytes apart from 20480. A zero first byte means
							// the part is empty, and it gets id -1.
							int rowOffset = part * 256;
							if (GameUtils.mapBuffer[rowOffset + 20480] == 0) {
								partIds[i][part] = -1;
							} else {
								partIds[i][part] = GameSave.readBufferShort(rowOffset + 20481);
								partLevels[i][part] = GameSave.readBufferShort(rowOffset + 20483);
								partFlags[i][part] = GameSave.readBufferShort(rowOffset + 20555);
								partHp[i][part] = GameSave.readBufferInt(rowOffset + 20542);
							}
							part++;
						}
						if (partIds[i][0] != -1) {
							for (int k = 0; k < 48; k++) {
								copyBuffer[k] = GameUtils.mapBuffer[k + 20680];
							}
							// The name depends only on whether the first part's id is 0.
							if (partIds[i][0] == 0) {
								slotNames[i] = "\uff99\uff77\uff73\uff7d";
							} else {
								slotNames[i] = "\uff98\uff73\uff9e\uff68\uff71";
							}
						}
						for (int member = 0; member < 4; member++) {
							if (partIds[i][member] >= 0) {
								short spriteNumber = GameSave.readPairShortRaw(partIds[i][member], 0);
								// This byte indexes letters, so it must be 0..13.
								byte tableByte = member == 0 ? slotLeaderVariant[i] : GameSave.getTableByte(partIds[i][member], 2);
								canvas.drawBitmap(GameSave.loadBitmap("w" + GameUtils.padZeroThree(spriteNumber) + letters[tableByte] + ".png"), new Rect(0, 0, 64, 48), new Rect(member * 64, i * 64, (member * 64) + 64, (i * 64) + 48), GameSave.sharedPaint);
								for (int row = 0; row < 48; row++) {
									previewBitmap.getPixels(pixels, 0, 64, member * 64, (i * 64) + row, 64, 1);
									for (int col = 0; col < 64; col++) {
										int pixel = pixels[col];
										int alpha = pixel & -16777216;
										// Parts with no HP left are drawn gray, dimmed
										// to two thirds. Alpha is kept in every branch.
										if (partHp[i][member] <= 0) {
											int gray = MathUtil.scaleAdd((65280 & pixel) >> 8, 58, 100, ((pixel & 16711680) >> 16) * 29 / 100);
											int level = ((pixel & 255) * 12 / 100 + gray) * 2 / 3;
											pixels[col] = level << 16 | alpha | level << 8 | level;
										} else {
											short flags = partFlags[i][member];
											// Flag 2 halves each channel and lifts red and blue.
											// Flag 1 lifts green. A white pixel with flag 2
											// becomes (163, 127, 207).
											if ((flags & 2) != 0) {
												pixels[col] = (((pixel & 16711680) >> 16) / 2 + 36) << 16 | alpha | (((pixel & 65280) >> 8) / 2) << 8 | ((pixel & 255) / 2 + 80);
											} else if ((flags & 1) != 0) {
												pixels[col] = (((pixel & 16711680) >> 16) / 2) << 16 | alpha | (((pixel & 65280) >> 8) / 2 + 48) << 8 | (pixel & 255) / 2;
											}
										}
									}
									previewBitmap.setPixels(pixels, 0, 64, member * 64, (i * 64) + row, 64, 1);
								}
								// Slots in state 0 get a different text color pair.
								if (slotState[i] == 0) {
									GameSave.drawTextRun(canvas, 280, (i * 64) + 8, slotNames[i], 1061024, 12644607);
								} else {
									GameSave.drawTextRun(canvas, 280, (i * 64) + 8, slotNames[i], 10498224, 15778047);
								}
							}
						}
					}
				}
			}
		}
		try {
			InputStream openFileInput = GameSave.activity.openFileInput("aj0017suspend.bin");
			int read = openFileInput.read();
			openFileInput.close();
			// The flag counts only when the first byte is 111. An empty file reads -1, and any
			// error gives false.
			suspendFlag = read == 111;
		} catch (Exception e) {
			suspendFlag = false;
		}
		suspended = suspendFlag;
	}

	public static boolean hasSaveFile(int i) {
		StringBuilder sb = new StringBuilder("els1save.s");
		// File names are 1-based: slot 0 reads "els1save.s1".
		sb.append(i + 1);
		try {
			InputStream openFileInput = GameSave.activity.openFileInput(sb.toString());
			int read = openFileInput.read(GameUtils.mapBuffer, 0, 65536);
			openFileInput.close();
			// A single read must fill the whole buffer. A shorter read counts as no save.
			if (read == 65536) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean saveSlot(int i) {
		StringBuilder sb = new StringBuilder("els1save.s");
		sb.append(i + 1);
		try {
			// Mode 0 replaces any existing file with the full buffer. Any exception returns false.
			OutputStream openFileOutput = GameSave.activity.openFileOutput(sb.toString(), 0);
			openFileOutput.write(GameUtils.mapBuffer, 0, 65536);
			openFileOutput.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Makes the decoded save image in mapBuffer the running game: resetAll builds fresh slot and
	 * cell objects, and loadState fills them (mapId, playerSlot and the leader's position too).
	 */
	public static void applyLoaded() {
		GameSave.resetAll();
		GameSave.loadState();
	}

	/**
	 * Continue's slot list, run every frame of title sub-screen 0x46 (GameData.runTitleMenu) after
	 * loadSaveSlots: per slot its party preview and name (rows of previewBitmap), the leader's level,
	 * the play time and the map; below them "LOAD FILE", the import of one save image from a document
	 * (AJ0017Trial request 3). Up and down move slotCursor, DPAD_CENTER continues the slot under it (NEW
	 * GAME's list: starts the new game in it), BUTTON_A goes back. True once the list is left.
	 */
	public static boolean chooseSlot() {
		if (previewTexture <= 0) {
			previewTexture = GameRenderer.uploadToFreeSlot(previewBitmap);
			ExtraTextures.count++;
		}
		for (int i = 0; i < 8; i++) {
			int y = i * 46;
			GameRenderer.drawText(24, y + 16, "" + (i + 1), i == slotCursor ? 1 : 5, 100, 14);
			if (!slotUsed[i]) {
				GameRenderer.drawText(48, y + 16, "NO DATA", 5, 100, 14);
			} else if (slotNames[i].length() == 0) {
				// verifyChecksum failed, or the image is of another format or has no leader
				GameRenderer.drawText(48, y + 16, "BROKEN DATA", 2, 100, 14);
			} else {
				long seconds = slotPlayTime[i] / 1000;
				GameRenderer.drawSprite(previewTexture, 44, y, 256, 46, 0, i * 64);
				GameRenderer.drawSprite(previewTexture, 304, y, 112, 20, 280, i * 64);
				GameRenderer.drawText(304, y + 20, "LV" + partLevels[i][0] + " " + seconds / 3600 + ":" + GameUtils.padZeroTwo((int) (seconds / 60 % 60)), 0, 75, 9);
				GameRenderer.drawLabelScaled(304, y + 31, GameData.mapNames[GameData.stageData[slotMapId[i]][8]], 1061024, 12644607);
			}
		}
		GameRenderer.drawText(48, 384, "LOAD FILE", slotCursor == 8 ? 1 : 5, 100, 14);
		GameRenderer.drawAnimatedIcon(0, slotCursor * 46 + 12, 48);
		int key = GameUtils.pollMenuInput();
		if ((key == 117 || key == 19) && slotCursor > 0) {
			slotCursor--;
		}
		if ((key == 119 || key == 20) && slotCursor < 8) {
			slotCursor++;
		}
		if (slotCursor == 8 && GameSave.consumeFlag(96)) {
			GameSave.activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 3);
			releaseBitmap();
			return true;
		}
		if (GameSave.consumeFlag(97) || GameSave.consumeFlag(96) && continueGame(slotCursor)) {
			releaseBitmap();
			return true;
		}
		return false;
	}

	/**
	 * The outcome of the last export or import (Stats.operationResult 87, 88, 89), shown on the
	 * title menu.
	 */
	public static void drawTransferResult(int x, int y) {
		if (Stats.operationResult == 87) {
			GameRenderer.drawText(x, y, "EXPORTED", 3, 100, 14);
		} else if (Stats.operationResult == 88) {
			GameRenderer.drawText(x, y, "IMPORTED " + Stats.flags[11], 3, 100, 14);
		} else if (Stats.operationResult == 89) {
			GameRenderer.drawText(x, y, "IMPORT FAILED", 2, 100, 14);
		}
	}

	/**
	 * Continue from the title menu: loads slot i and resumes the game on its map where it was saved
	 * (resumeLoaded). False, with nothing changed but mapBuffer, when the slot is missing or fails
	 * verifyChecksum. From NEW GAME's list: a new game (GameData.newGame), whatever slot i holds. Either
	 * game then plays and saves (GameUtils.autoSave) in slot i.
	 */
	public static boolean continueGame(int i) {
		// the title menu's entry under its cursor: 0 NEW GAME, 1 CONTINUE
		boolean newGame = GameData.progress[0] == 0;
		if (!newGame && (!hasSaveFile(i) || !verifyChecksum())) {
			return false;
		}
		// The list's previews give their texture slot back before the game loads its pictures into
		// free slots.
		releaseBitmap();
		if (newGame) {
			GameData.newGame();
		} else {
			resumeLoaded();
		}
		GameSave.lastSlot = i;
		ItemTable.prefs.edit().putInt("lastslot", i).apply();
		return true;
	}

	/**
	 * Makes the verified save image in mapBuffer the running game and resumes it on its map where it
	 * was saved: continueGame, and the import of one save image (AJ0017Trial request 3).
	 */
	public static void resumeLoaded() {
		GameSave.stopScene();
		GameRenderer.deleteTexture(9);
		applyLoaded();
		GameSave.redrawRequested = true;
		GameSave.gameMode = 2;
		short mapNumber = GameSave.mapId;
		PlayerCharacter unit = GameSave.slots[0];
		int posX = unit.tileX;
		int posY = unit.tileY;
		int facing = unit.facing;
		byte mapLayer = GameSave.playerSlot;
		// Captures the current map, lead unit position and layer so the scene reloaded
		// through sceneId 2 resumes in the same place. Index 6 is left unchanged.
		int[] resumeState = Game.resumeState;
		resumeState[0] = mapNumber;
		resumeState[1] = posX;
		resumeState[2] = posY;
		resumeState[3] = facing;
		resumeState[4] = 1;
		resumeState[5] = 1;
		resumeState[7] = mapLayer;
		GameSave.scene = 2;
		System.gc();
		GameSave.resetCounters();
	}

	public static void writeSuspendFlag() {
		try {
			OutputStream openFileOutput = GameSave.activity.openFileOutput("aj0017suspend.bin", 0);
			// Writing 0 rather than 111 makes the next load report not suspended.
			openFileOutput.write(0);
			openFileOutput.close();
		} catch (Exception e) {
		}
	}
}
