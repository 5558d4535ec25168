/*
 * Holds the field map's shared static state and the helpers around it. loadMap decodes a stage's
 * .a5m file from mapBuffer into the GameRenderer layer grids and derives collision from the hm/ho
 * tables. It then calls loadLevelTiles, which patches those grids from the saved event bits and
 * refills GameSave.cells. buildMapTexture draws a 14x13-tile view into one texture kept in
 * mapTexture; drawScreenShake draws it each frame, jittered after startShake, and freeMapTexture
 * releases it. The rest covers bit-flag access over GameSave byte arrays, key-repeat input
 * polling, number padding and formatting, and autoSave, which encodes the save image held in the
 * same mapBuffer.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import java.util.Random;

public abstract class GameUtils {
  /**
   * Calls the current direction has been held, shared by pollDirectionInput and pollMenuInput; a
   * fresh press or no input resets it to 0.
   */
  public static int keyRepeatCount = 0;
  /**
   * Texture handle returned by uploadToFreeSlot; 0 means none, and freeMapTexture deletes only
   * values above 0.
   */
  public static int mapTexture = 0;
  /**
   * 128x128 tiles of 20 bytes need 327680 bytes, which fits here; bytes 0..2 hold the sheet ids
   * and tile records only read offsets 8..19, so the two don't overlap. autoSave also uses this
   * buffer for the save image, so its contents last only until the next map read or save.
   */
  public static final byte[] mapBuffer = new byte[368640];
  /**
   * Sheet ids from map header bytes 1, 0 and 2; they stay -1 until loadMap runs, and
   * loadTileSheets does nothing while any of them is negative.
   */
  public static int tileSheetB = -1;
  public static int tileSheetA = -1;
  public static int overlaySheet = -1;
  /**
   * Current shake jitter in pixels, x then y, added to the map draw position.
   */
  public static final int[] shakeOffset = new int[2];
  /**
   * Scratch pair holding the low and high byte of one 16-bit tile detail while loadMap assembles
   * it.
   */
  public static final short[] shortBuffer = new short[2];
  /**
   * 0 draws the map still; 1 and 2 are shake strengths read by drawScreenShake.
   */
  public static int shakeState;
  public static final String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
  /**
   * Shake length in milliseconds, compared against time elapsed since shakeStartTime.
   */
  public static int shakeDuration;
  public static long shakeStartTime;
  public static long shakeLastTick;
  public static final Random random = new Random();

  /**
   * Formats a value held in tenths, padded to a fixed width. For 57 the hundreds part is 0, so the
   * text starts with two spaces, then tens 5, ".", tenths 7, giving "  5.7". Values of 100 or more
   * hand the hundreds-and-up part to MathUtil.concatNumber. A negative input is negated first and
   * marked with "-" in the same positions. A flag of 0 appends "%"; any other flag appends
   * nothing.
   */
  public static String formatPercent(int num, int flag) {
    boolean _neg = false;
    int value;
    String str;
    if (num < 0) {
      _neg = true;
      value = num * -1;
    } else {
      value = num;
    }
    if (_neg == false) {
      int digit = value / 100;
      if (digit > 0) {
        str = MathUtil.concatNumber(digit, " ");
        value = value % 100;
      } else {
        str = "  ";
      }
    } else {
      int digit = value / 100;
      if (digit > 0) {
        str = MathUtil.concatNumber(digit, "-");
        value = value % 100;
      } else {
        str = " -";
      }
    }
    // value is now below 100, so value / 10 is the single digit just before the point.
    str += value / 10;
    value = value % 10;
    str += ".";
    str += value;
    switch (flag) {
      case 0:
        str += "%";
        break;
      default:
        break;
    }
    return str;
  }

  public static int stageBgm(int mapId) {
    // Column 2 of the stage's row in stageData is its music track id.
    return GameData.stageData[mapId][2];
  }

  public static void playStageMusic() {
    // Sends message 2 with the track id; stopMusic uses the same message with -9.
    GameSave.bridge.send(2, stageBgm(GameSave.mapId), 0);
  }

  /**
   * Returns a uniform value in -(bound-1)..bound-1. With bound 5, nextInt(9) gives 0..8, minus 4
   * gives -4..4. The guard returns 0 for bound 1 or less; a bound of 0 would otherwise make
   * nextInt(-1) throw.
   */
  public static int randomSymmetric(int bound) {
    if (bound <= 1) {
      return 0;
    }
    int value = GameUtils.random.nextInt(bound * 2 - 1);
    return value - (bound - 1);
  }

  /**
   * Returns 0..bound-1; the guard keeps nextInt from being called with 0 or a negative bound.
   */
  public static int randomBelow(int bound) {
    if (bound <= 1) {
      return 0;
    }
    return GameUtils.random.nextInt(bound);
  }

  /**
   * Runs after loadMap has filled the layer grids: it applies event-driven changes to those grids,
   * then rebuilds GameSave.cells. The tile changes must come first because the tile-spawn scan at
   * the end reads the patched effectAttributes and tileDetails.
   */
  public static void loadLevelTiles() {
    if (GameSave.mapId == 59) {
      // For each of seven ids, owning exactly one (equipCounts 1) or having it equipped in slot
      // 0's equipment[4] places an object tile there, with overlay 154 on the row below.
      if ((GameSave.equipCounts[480] == 1) || (GameSave.slots[0].equipment[4] == 480)) {
        GameRenderer.objectTiles[12][16] = 476;
        GameRenderer.overlayTiles[13][16] = 154;
      }
      if ((GameSave.equipCounts[481] == 1) || (GameSave.slots[0].equipment[4] == 481)) {
        GameRenderer.objectTiles[15][11] = 443;
        GameRenderer.overlayTiles[16][11] = 154;
      }
      if ((GameSave.equipCounts[482] == 1) || (GameSave.slots[0].equipment[4] == 482)) {
        GameRenderer.objectTiles[19][21] = 446;
        GameRenderer.overlayTiles[20][21] = 154;
      }
      if ((GameSave.equipCounts[483] == 1) || (GameSave.slots[0].equipment[4] == 483)) {
        GameRenderer.objectTiles[19][11] = 445;
        GameRenderer.overlayTiles[20][11] = 154;
      }
      if ((GameSave.equipCounts[484] == 1) || (GameSave.slots[0].equipment[4] == 484)) {
        GameRenderer.objectTiles[15][21] = 444;
        GameRenderer.overlayTiles[16][21] = 154;
      }
      if ((GameSave.equipCounts[485] == 1) || (GameSave.slots[0].equipment[4] == 485)) {
        GameRenderer.objectTiles[22][14] = 475;
        GameRenderer.overlayTiles[23][14] = 154;
      }
      if ((GameSave.equipCounts[486] == 1) || (GameSave.slots[0].equipment[4] == 486)) {
        GameRenderer.objectTiles[22][18] = 477;
        GameRenderer.overlayTiles[23][18] = 154;
      }
      // Event 22 copies a 4-row by 3-column block, rows 0..3 and columns 125..127, onto rows
      // 15..18 and columns 15..17 in every layer, including all six detail values.
      if (GameUtils.isEventSet(22)) {
        int i = 0;
        while (i < 4) {
          int j = 0;
          while (j < 3) {
            GameRenderer.terrainTiles[i + 15][j + 15] = GameRenderer.terrainTiles[i][j + 125];
            GameRenderer.objectTiles[i + 15][j + 15] = GameRenderer.objectTiles[i][j + 125];
            GameRenderer.overlayTiles[i + 15][j + 15] = GameRenderer.overlayTiles[i][j + 125];
            GameRenderer.bgAttributes[i + 15][j + 15] = GameRenderer.bgAttributes[i][j + 125];
            GameRenderer.shadowTiles[i + 15][j + 15] = GameRenderer.shadowTiles[i][j + 125];
            GameRenderer.blockedTiles[i + 15][j + 15] = GameRenderer.blockedTiles[i][j + 125];
            GameRenderer.effectAttributes[i + 15][j + 15] = GameRenderer.effectAttributes[i][j + 125];
            int k = 0;
            while (k < 6) {
              GameRenderer.tileDetails[i + 15][j + 15][k] = GameRenderer.tileDetails[i][j + 125][k];
              k++;
            }
            j++;
          }
          i++;
        }
      }
    }
    if (GameUtils.isEventSet(22)) {
      // Cell 16 then no longer matches the current map id in the reload loop below, so it is not
      // loaded on this map.
      GameSave.cells[16].mapId = -1;
    }
    // Events 30..33 become a tally of how many of 42..45 are set. If 42 and 45 are set, the count
    // is 2, so 30 and 31 end up set and 32 and 33 clear.
    GameUtils.clearEvent(30);
    GameUtils.clearEvent(31);
    GameUtils.clearEvent(32);
    GameUtils.clearEvent(33);
    int _count = 0;
    if (GameUtils.isEventSet(42)) {
      _count = (_count + 1);
    }
    if (GameUtils.isEventSet(43)) {
      _count = (_count + 1);
    }
    if (GameUtils.isEventSet(44)) {
      _count = (_count + 1);
    }
    if (GameUtils.isEventSet(45)) {
      _count = (_count + 1);
    }
    int i = 0;
    while (i < _count) {
      GameUtils.setEvent(i + 30);
      i++;
    }
    if ((GameSave.mapId == 90) && GameSave.doorsCleared) {
      GameRenderer.effectAttributes[39][35] = 0;
      GameRenderer.effectAttributes[25][35] = 0;
    }
    // Each eventTable row holds map id, condition event, tile x, tile y, kind, value, blocking
    // mode and up to three detail values in columns 7..9. Rows for other maps are skipped.
    i = 0;
    while (i < 384) {
      if (GameData.eventTable[i][0] == GameSave.mapId) {
        // an id of 1000 or more applies until event (id - 1000) is set
        int conditionEvent = GameData.eventTable[i][1];
        // With both tests, an id below 1000 applies only when that event is set.
        if (conditionEvent < 1000 || !GameUtils.isEventSet(conditionEvent - 1000)) {
          if (conditionEvent >= 1000 || GameUtils.isEventSet(conditionEvent)) {
            int tileX = GameData.eventTable[i][2];
            int tileY = GameData.eventTable[i][3];
            // The thousands part of column 5 is a flag and the rest is the value; 1037 gives value
            // 37 and branch 1.
            int _value = GameData.eventTable[i][5] % 1000;
            int branch = 0;
            if (GameData.eventTable[i][5] >= 1000) {
              branch = 1;
            }
            // Only kinds below 500 change tiles here; larger kinds and kinds with no case leave
            // the tile alone.
            if (GameData.eventTable[i][4] < 500) {
              switch (GameData.eventTable[i][4]) {
                case 0:
                  // This is the same index mapping loadMap uses. The sheet is 32 tiles wide and
                  // the value numbers tiles 16 per row, so 37 becomes 2*32 + 5 = 69. Branch 1 adds
                  // 16 to use the right half, giving 85. Object tiles add 320 on top.
                  GameRenderer.terrainTiles[tileY][tileX] = (short)((_value / 16 * 32 + _value % 16) + branch * 16);
                  break;
                case 1:
                  GameRenderer.objectTiles[tileY][tileX] = (short)((_value / 16 * 32 + _value % 16) + branch * 16 + 320);
                  break;
                case 2:
                  GameRenderer.overlayTiles[tileY][tileX] = (short)_value;
                  break;
                case 3:
                  GameRenderer.bgAttributes[tileY][tileX] = (byte)_value;
                  break;
                case 4:
                  GameRenderer.shadowTiles[tileY][tileX] = (byte)_value;
                  break;
                case 5:
                  GameRenderer.effectAttributes[tileY][tileX] = (byte)_value;
                  if (GameData.eventTable[i][7] != -1) {
                    GameRenderer.tileDetails[tileY][tileX][0] = GameData.eventTable[i][7];
                  }
                  if (GameData.eventTable[i][8] != -1) {
                    GameRenderer.tileDetails[tileY][tileX][1] = GameData.eventTable[i][8];
                  }
                  if (GameData.eventTable[i][9] != -1) {
                    GameRenderer.tileDetails[tileY][tileX][2] = GameData.eventTable[i][9];
                  }
                  break;
                case 6:
                  // Here the value is the detail slot to overwrite, so it must be 0..5.
                  GameRenderer.tileDetails[tileY][tileX][_value] = GameData.eventTable[i][7];
                  break;
                case 9:
                  GameRenderer.overlayTiles[tileY][tileX] = 0;
                  GameRenderer.bgAttributes[tileY][tileX] = 0;
                  break;
                case 55:
                  GameRenderer.effectAttributes[tileY][tileX] = 0;
                  GameRenderer.overlayTiles[tileY][tileX] = 10;
                  break;
              }
              // Column 6 sets blocking with 1, clears it with 0, and leaves it unchanged for any
              // other value.
              switch (GameData.eventTable[i][6]) {
                case 0:
                  GameRenderer.blockedTiles[tileY][tileX] = 0;
                  break;
                case 1:
                  GameRenderer.blockedTiles[tileY][tileX] = 1;
                  break;
              }
            }
          }
        }
      }
      i++;
    }
    // On maps 120..126, each event from 60 to 74 clears one or two effect attributes in a row and
    // closes doors at other columns of that row. Event 60 clears [106][64] and puts a door at
    // column 74 of row 106. setDoorTiles takes column first, while the grids are indexed
    // [row][col].
    if ((GameSave.mapId >= 120) && (GameSave.mapId <= 126)) {
      if (GameUtils.isEventSet(60)) {
        GameRenderer.effectAttributes[106][64] = 0;
        GameUtils.setDoorTiles(74, 106);
      }
      if (GameUtils.isEventSet(61)) {
        GameRenderer.effectAttributes[106][74] = 0;
        GameUtils.setDoorTiles(64, 106);
      }
      if (GameUtils.isEventSet(62)) {
        GameRenderer.effectAttributes[91][57] = 0;
        GameUtils.setDoorTiles(67, 91);
        GameUtils.setDoorTiles(71, 91);
        GameUtils.setDoorTiles(81, 91);
      }
      if (GameUtils.isEventSet(63)) {
        GameRenderer.effectAttributes[91][67] = 0;
        GameRenderer.effectAttributes[91][71] = 0;
        GameUtils.setDoorTiles(57, 91);
        GameUtils.setDoorTiles(81, 91);
      }
      if (GameUtils.isEventSet(64)) {
        GameRenderer.effectAttributes[91][81] = 0;
        GameUtils.setDoorTiles(57, 91);
        GameUtils.setDoorTiles(67, 91);
        GameUtils.setDoorTiles(71, 91);
      }
      if (GameUtils.isEventSet(65)) {
        GameRenderer.effectAttributes[76][50] = 0;
        GameUtils.setDoorTiles(60, 76);
        GameUtils.setDoorTiles(64, 76);
        GameUtils.setDoorTiles(74, 76);
        GameUtils.setDoorTiles(78, 76);
        GameUtils.setDoorTiles(88, 76);
      }
      if (GameUtils.isEventSet(66)) {
        GameRenderer.effectAttributes[76][60] = 0;
        GameRenderer.effectAttributes[76][64] = 0;
        GameUtils.setDoorTiles(50, 76);
        GameUtils.setDoorTiles(74, 76);
        GameUtils.setDoorTiles(78, 76);
        GameUtils.setDoorTiles(88, 76);
      }
      if (GameUtils.isEventSet(67)) {
        GameRenderer.effectAttributes[76][74] = 0;
        GameRenderer.effectAttributes[76][78] = 0;
        GameUtils.setDoorTiles(50, 76);
        GameUtils.setDoorTiles(60, 76);
        GameUtils.setDoorTiles(64, 76);
        GameUtils.setDoorTiles(88, 76);
      }
      if (GameUtils.isEventSet(68)) {
        GameRenderer.effectAttributes[76][88] = 0;
        GameUtils.setDoorTiles(50, 76);
        GameUtils.setDoorTiles(60, 76);
        GameUtils.setDoorTiles(64, 76);
        GameUtils.setDoorTiles(74, 76);
        GameUtils.setDoorTiles(78, 76);
      }
      if (GameUtils.isEventSet(69)) {
        GameRenderer.effectAttributes[61][53] = 0;
        GameRenderer.effectAttributes[61][57] = 0;
        GameUtils.setDoorTiles(67, 61);
        GameUtils.setDoorTiles(71, 61);
        GameUtils.setDoorTiles(81, 61);
        GameUtils.setDoorTiles(85, 61);
      }
      if (GameUtils.isEventSet(70)) {
        GameRenderer.effectAttributes[61][67] = 0;
        GameRenderer.effectAttributes[61][71] = 0;
        GameUtils.setDoorTiles(53, 61);
        GameUtils.setDoorTiles(57, 61);
        GameUtils.setDoorTiles(81, 61);
        GameUtils.setDoorTiles(85, 61);
      }
      if (GameUtils.isEventSet(71)) {
        GameRenderer.effectAttributes[61][81] = 0;
        GameRenderer.effectAttributes[61][85] = 0;
        GameUtils.setDoorTiles(53, 61);
        GameUtils.setDoorTiles(57, 61);
        GameUtils.setDoorTiles(67, 61);
        GameUtils.setDoorTiles(71, 61);
      }
      if (GameUtils.isEventSet(72)) {
        GameRenderer.effectAttributes[46][60] = 0;
        GameRenderer.effectAttributes[46][64] = 0;
        GameUtils.setDoorTiles(74, 46);
        GameUtils.setDoorTiles(78, 46);
      }
      if (GameUtils.isEventSet(73)) {
        GameRenderer.effectAttributes[46][74] = 0;
        GameRenderer.effectAttributes[46][78] = 0;
        GameUtils.setDoorTiles(60, 46);
        GameUtils.setDoorTiles(64, 46);
      }
      if (GameUtils.isEventSet(74)) {
        GameRenderer.effectAttributes[31][67] = 0;
        GameRenderer.effectAttributes[31][71] = 0;
      }
    }
    // Cells 0..127 are unloaded, cells 128..191 are reset field by field, and then cells 0..127
    // whose mapId matches the current map are loaded again.
    i = 0;
    while (i < 128) {
      GameSave.cells[i].unload();
      i++;
    }
    i = 128;
    while (i < 192) {
      // A textureId of 100 or more owns a texture that has to be freed before the cell is cleared.
      if (GameSave.cells[i].textureId >= 100) {
        GameRenderer.deleteTexture(GameSave.cells[i].textureId);
      }
      GameSave.cells[i].state = 0;
      GameSave.cells[i].textureId = 0;
      GameSave.cells[i].spriteType = 0;
      GameSave.cells[i].spriteId = 0;
      GameSave.cells[i].frame = 0;
      GameSave.cells[i].tileY = 0;
      GameSave.cells[i].tileX = 0;
      GameSave.cells[i].startTime = 0;
      GameSave.cells[i].variant = 0;
      GameSave.cells[i].offsetY = 0;
      GameSave.cells[i].offsetX = 0;
      GameSave.cells[i].index = 0;
      GameSave.cells[i].target = -1;
      i++;
    }
    i = 0;
    while (i < 128) {
      if (GameSave.cells[i].mapId == GameSave.mapId) {
        GameSave.cells[i].load();
      }
      i++;
    }
    // cells from 128 on are filled with the stage's items, then with tile spawns
    int slot = 128;
    int entry = 0;
    // Item entries with stage -1 are skipped by the >= 0 test. An item that is not yet collected
    // (spawnFlags 0) gets variant type+1 and spriteType type+100. A collected one gets variant 0 and
    // spriteType 100.
    while (entry < 64) {
      // mapItems columns are item type, stage, x and y. Storing the entry as index ties the cell
      // back to spawnFlags[entry].
      if ((ItemTable.mapItems[entry][1] >= 0) && (ItemTable.mapItems[entry][1] == GameSave.mapId)) {
        int _variant = 0;
        if (GameSave.spawnFlags[entry] == 0) {
          _variant = (ItemTable.mapItems[entry][0] + 1);
        }
        GameSave.cells[slot].tileX = ItemTable.mapItems[entry][2];
        GameSave.cells[slot].tileY = ItemTable.mapItems[entry][3];
        GameSave.cells[slot].frame = 0;
        GameSave.cells[slot].spriteId = 100;
        GameSave.cells[slot].mapId = GameSave.mapId;
        GameSave.cells[slot].index = entry;
        if (GameSave.spawnFlags[entry] == 0) {
          GameSave.cells[slot].spriteType = (ItemTable.mapItems[entry][0] + 100);
        } else {
          GameSave.cells[slot].spriteType = 100;
        }
        GameSave.cells[slot].variant = (byte)_variant;
        GameSave.cells[slot].load();
        slot = (slot + 1);
      }
      entry = (entry + 1);
    }
    // This scans row by row for tiles with effect attribute 3 whose detail 4 equals the current
    // map id. Details 0 through 3 give sprite, variant, index and spriteType. Filling stops once
    // slot reaches 192; the outer loop keeps going, but the inner loop exits at once.
    i = 0;
    while (i < 128) {
      int j = 0;
      while ((j < 128) && (slot < 192)) {
        if (GameRenderer.effectAttributes[i][j] == 3) {
          if (GameRenderer.tileDetails[i][j][4] == GameSave.mapId) {
            GameSave.cells[slot].tileX = j;
            GameSave.cells[slot].tileY = i;
            GameSave.cells[slot].frame = 0;
            GameSave.cells[slot].spriteId = GameRenderer.tileDetails[i][j][0];
            GameSave.cells[slot].mapId = GameSave.mapId;
            GameSave.cells[slot].index = GameRenderer.tileDetails[i][j][2];
            GameSave.cells[slot].spriteType = GameRenderer.tileDetails[i][j][3];
            GameSave.cells[slot].variant = (byte)GameRenderer.tileDetails[i][j][1];
            GameSave.cells[slot].load();
            slot = (slot + 1);
          }
        }
        j++;
      }
      i++;
    }
  }

  /**
   * Swaps the two slot references; an indexA of -1 leaves the slots unchanged.
   */
  public static void swapUnits(int indexA, int indexB) {
    PlayerCharacter tmp = new PlayerCharacter();
    if (indexA != -1) {
      tmp = GameSave.slots[indexA];
      GameSave.slots[indexA] = GameSave.slots[indexB];
      GameSave.slots[indexB] = tmp;
    }
    System.gc();
  }

  /**
   * Bit flags are packed eight per byte, bit index % 8 of byte index / 8; index 13 tests bit 5
   * (0x20) of byte 1. The int cast sign-extends bit 7, but that bit stays set, so the test still
   * holds for all eight bits.
   */
  public static boolean testFlagM(int index) {
    boolean _set = false;
    byte mask = GameSave.flagsM[index / 8];
    if ((((1 << (index % 8)) & ((int)mask)) != 0)) {
      _set = true;
    }
    return _set;
  }

  public static void setFlagM(int index) {
    // The compound |= narrows back to byte implicitly, so no cast is needed.
    GameSave.flagsM[index / 8] |= (1 << (index % 8));
  }

  /**
   * The start time is wall-clock milliseconds: drawScreenShake compares it against
   * currentTimeMillis, so the two must stay in the same units.
   */
  public static void startShake(int state, int duration) {
    GameUtils.shakeState = state;
    GameUtils.shakeDuration = duration;
    GameUtils.shakeStartTime = System.currentTimeMillis();
    // A last tick of 0 makes the first drawScreenShake call pick new offsets at once, since any
    // current time minus 0 exceeds 33 ms.
    GameUtils.shakeLastTick = 0;
    GameUtils.shakeOffset[0] = 0;
    GameUtils.shakeOffset[1] = 0;
  }

  /**
   * Returns 19..22 for the directions in input bits 1, 2, 4 and 8, checked in that priority order.
   * A fresh press returns at once and resets the count. A held key counts calls and repeats once
   * the count reaches threshold and is a multiple of stride. Setting 0 uses threshold 16 and
   * stride 3, so it repeats at 18, 21, 24 and so on. Setting 1 uses 8 and 2. Setting 2 uses 16/4 =
   * 4 and 2, so it repeats at 4, 6, 8.
   */
  public static int pollDirectionInput() {
    int threshold = 16;
    switch (GameSave.settings[2]) {
      case 1:
        threshold = 8;
        break;
    }
    switch (GameSave.settings[2]) {
      case 2:
        threshold = (threshold / 4);
        break;
    }
    int stride = 3;
    if (GameSave.settings[2] >= 1) {
      stride = 2;
    }
    if (GameSave.consumeFlag(19)) {
      GameUtils.keyRepeatCount = 0;
      return 19;
    } else
    if ((GameSave.inputBits & 1) != 0) {
      GameUtils.keyRepeatCount = (GameUtils.keyRepeatCount + 1);
      if (GameUtils.keyRepeatCount >= threshold) {
        if ((GameUtils.keyRepeatCount % stride) == 0) {
          return 19;
        }
      }
    } else
    if (GameSave.consumeFlag(20)) {
      GameUtils.keyRepeatCount = 0;
      return 20;
    } else
    if ((GameSave.inputBits & 2) != 0) {
      GameUtils.keyRepeatCount = (GameUtils.keyRepeatCount + 1);
      if (GameUtils.keyRepeatCount >= threshold) {
        if ((GameUtils.keyRepeatCount % stride) == 0) {
          return 20;
        }
      }
    } else
    if (GameSave.consumeFlag(21)) {
      GameUtils.keyRepeatCount = 0;
      return 21;
    } else
    if ((GameSave.inputBits & 4) != 0) {
      GameUtils.keyRepeatCount = (GameUtils.keyRepeatCount + 1);
      if (GameUtils.keyRepeatCount >= threshold) {
        if ((GameUtils.keyRepeatCount % stride) == 0) {
          return 21;
        }
      }
    } else
    if (GameSave.consumeFlag(22)) {
      GameUtils.keyRepeatCount = 0;
      return 22;
    } else
    if ((GameSave.inputBits & 8) != 0) {
      GameUtils.keyRepeatCount = (GameUtils.keyRepeatCount + 1);
      if (GameUtils.keyRepeatCount >= threshold) {
        if ((GameUtils.keyRepeatCount % stride) == 0) {
          return 22;
        }
      }
    } else {
      GameUtils.keyRepeatCount = 0;
      return 0;
    }
    // Reached when a key is held but this count is not a repeat step.
    return 0;
  }

  /**
   * Same repeat scheme as pollDirectionInput, but with only two directions and a stride of 4 (2 when
   * config[2] >= 1). A fresh press returns 117 or 119, and a repeat returns 19 or 20, so callers
   * can tell the two apart.
   */
  public static int pollMenuInput() {
    int threshold = 16;
    switch (GameSave.settings[2]) {
      case 1:
        threshold = 8;
        break;
    }
    switch (GameSave.settings[2]) {
      case 2:
        threshold = (threshold / 4);
        break;
    }
    // With setting 0, a held key repeats at counts 16, 20, 24 and so on.
    int stride = 4;
    if (GameSave.settings[2] >= 1) {
      stride = 2;
    }
    if (GameSave.consumeFlag(19)) {
      GameUtils.keyRepeatCount = 0;
      return 117;
    } else
    if ((GameSave.inputBits & 1) != 0) {
      GameUtils.keyRepeatCount = (GameUtils.keyRepeatCount + 1);
      if (GameUtils.keyRepeatCount >= threshold) {
        if ((GameUtils.keyRepeatCount % stride) == 0) {
          return 19;
        }
      }
    } else
    if (GameSave.consumeFlag(20)) {
      GameUtils.keyRepeatCount = 0;
      return 119;
    } else
    if ((GameSave.inputBits & 2) != 0) {
      GameUtils.keyRepeatCount = (GameUtils.keyRepeatCount + 1);
      if (GameUtils.keyRepeatCount >= threshold) {
        if ((GameUtils.keyRepeatCount % stride) == 0) {
          return 20;
        }
      }
    } else {
      // Releasing all keys resets the count, so the next hold waits the full threshold again.
      GameUtils.keyRepeatCount = 0;
      return 0;
    }
    return 0;
  }

  /**
   * Draws the 448x416 map area at -14,-8, plus any jitter. A shakeState other than 0, 1 or 2 draws
   * nothing.
   */
  public static void drawScreenShake() {
    switch (GameUtils.shakeState) {
      case 0:
        GameRenderer.drawSprite(GameUtils.mapTexture, -14, -8, 448, 416, 0, 0);
        break;
      case 1, 2:
        // New offsets are chosen at most every 33 ms. State 1 gives x in -4..4 and y in -3..3;
        // state 2 gives x in -7..7 and y in -5..5.
        if ((System.currentTimeMillis() - GameUtils.shakeLastTick) > 33) {
          GameUtils.shakeOffset[0] = randomSymmetric(GameUtils.shakeState * 3 + 2);
          GameUtils.shakeOffset[1] = randomSymmetric(GameUtils.shakeState * 2 + 2);
          GameUtils.shakeLastTick = System.currentTimeMillis();
        }
        GameRenderer.drawSprite(GameUtils.mapTexture, GameUtils.shakeOffset[0] - 14, GameUtils.shakeOffset[1] - 8, 448, 416, 0, 0);
        // Once the duration has passed, the shake stops for later frames; this frame is still
        // drawn shifted.
        if (((int)(System.currentTimeMillis() - GameUtils.shakeStartTime)) > GameUtils.shakeDuration) {
          GameUtils.shakeState = 0;
          GameUtils.shakeOffset[0] = 0;
          GameUtils.shakeOffset[1] = 0;
        }
        break;
    }
  }

  /**
   * Three nested rectangles make the border, rim and fill, and the label is drawn on top. The alpha
   * is put back to 1.0 at the end so later drawing is opaque.
   */
  public static void drawSupportButton() {
    GameRenderer.setAlpha(0.7f);
    GameRenderer.setTintColor(0.0f, 0.0f, 0.0f);
    GameRenderer.drawColorRect(24, 150, 140.0f, 36.0f);
    GameRenderer.setAlpha(0.95f);
    GameRenderer.setTintColor(0.9f, 0.9f, 0.35f);
    // Each rectangle is inset from the one before it: 4 pixels for the rim, then 2 more for the
    // fill.
    GameRenderer.drawColorRect(28, 154, 132.0f, 28.0f);
    GameRenderer.setAlpha(0.95f);
    GameRenderer.setTintColor(0.45f, 0.15f, 0.15f);
    GameRenderer.drawColorRect(30, 156, 128.0f, 24.0f);
    GameRenderer.setTintColor(1.0f, 1.0f, 1.0f);
    MathUtil.mapRange(GameSave.scaleFactors[3], 0.3f, 0.7f);
    GameRenderer.drawText(38, 161, "SUPPORT", 0, 100, 12);
    GameRenderer.setAlpha(1.0f);
  }

  /**
   * Same bit layout as testFlagM, within the byte row pairTable[slot].
   */
  public static boolean testFlagQ(int flag, int slot) {
    boolean _set = false;
    byte mask = GameSave.pairTable[slot][flag / 8];
    if ((((1 << (flag % 8)) & ((int)mask)) != 0)) {
      _set = true;
    }
    return _set;
  }

  public static void setFlagQ(int flag, int slot) {
    GameSave.pairTable[slot][flag / 8] |= (1 << (flag % 8));
  }

  /**
   * Makes a two-tile-tall closed door: overlay 9 on top and 25 below, both blocked, so row + 1
   * must still be inside the grid.
   */
  public static void setDoorTiles(int col, int row) {
    GameRenderer.overlayTiles[row][col] = 9;
    GameRenderer.blockedTiles[row][col] = 1;
    GameRenderer.overlayTiles[row + 1][col] = 25;
    GameRenderer.blockedTiles[row + 1][col] = 1;
  }

  /**
   * Same bit layout as testFlagM: event 22 is bit 6 (0x40) of byte 2.
   */
  public static boolean isEventSet(int eventId) {
    boolean _set = false;
    byte mask = GameSave.eventBits[eventId / 8];
    if ((((1 << (eventId % 8)) & ((int)mask)) != 0)) {
      _set = true;
    }
    return _set;
  }

  public static void clearEvent(int eventId) {
    // Clears only the one bit; the & 0xFF keeps the mask within byte range before the compound
    // assignment narrows it.
    GameSave.eventBits[eventId / 8] &= (~(1 << (eventId % 8)) & 0xFF);
  }

  public static void setEvent(int eventId) {
    GameSave.eventBits[eventId / 8] |= (1 << (eventId % 8));
  }

  /**
   * Resetting the handle to 0 means a second call does nothing.
   */
  public static void freeMapTexture() {
    if (GameUtils.mapTexture > 0) {
      GameRenderer.deleteTexture(GameUtils.mapTexture);
      GameUtils.mapTexture = 0;
    }
  }

  public static void setFlagN(int index) {
    // loadMap reads flagsN with the same layout to remove effect-12 markers.
    GameSave.flagsN[index / 8] |= (1 << (index % 8));
  }

  /**
   * Returns true as soon as any of the 12 slots has id 21.
   */
  public static boolean hasUnitType21() {
    boolean _result = false;
    int i = 0;
    while (i < 12) {
      if (GameSave.slots[i].id == 21) {
        return true;
      }
      i++;
    }
    return _result;
  }

  /**
   * Requires id 19 with flags exactly 1, 2 or 4; this is an equality check, not a bit test, so
   * flags 3 does not count.
   */
  public static boolean hasFlaggedUnit() {
    boolean _result = false;
    int i = 0;
    while (i < 12) {
      switch (GameSave.slots[i].id) {
        case 19:
          switch (GameSave.slots[i].flags) {
            case 1, 2, 4:
              _result = true;
              return _result;
          }
          break;
      }
      i++;
    }
    return _result;
  }

  /**
   * Reads the stage file named by stage directly, while loadMap looks the file up through
   * stageData. It refills only the terrain, object, overlay, shadow and background layers. It then
   * draws a 14x13 view of 32-pixel tiles into a 512x512 bitmap, using 448x416 of it, which is the
   * size drawScreenShake draws. The result is uploaded as mapTexture.
   */
  public static void buildMapTexture(int stage, int viewY, int maskType) {
    int idxA;
    int idxB;
    short tileVal;
    String mapPath = "m" + padZeroThree(stage) + ".a5m";
    GameSave.readFileInto(mapPath, GameUtils.mapBuffer, 0);
    int row = 0;
    while (row < 128) {
      int col = 0;
      while (col < 128) {
        // each tile is a 20-byte record
        int base = row * 20 + col * 128 * 20;
        // Turns the signed byte into 0..255; -1 becomes 255.
        tileVal = ((GameUtils.mapBuffer[base + 9] < 0) ? ((short)(GameUtils.mapBuffer[base + 9] + 256)) : GameUtils.mapBuffer[base + 9]);
        idxA = ((tileVal / 16) * 32 + tileVal % 16);
        // Bit 1 of byte 14 adds 16, moving the tile into columns 16..31. Those map to x 512..1023,
        // where sheet B is drawn.
        if (((GameUtils.mapBuffer[base + 14] & 1) != 0)) {
          idxA += 16;
        }
        GameRenderer.terrainTiles[row][col] = (short)idxA;
        tileVal = ((GameUtils.mapBuffer[base + 10] < 0) ? ((short)(GameUtils.mapBuffer[base + 10] + 256)) : GameUtils.mapBuffer[base + 10]);
        idxB = ((tileVal / 16) * 32 + tileVal % 16);
        if (((GameUtils.mapBuffer[base + 14] & 2) != 0)) {
          idxB += 16;
        }
        GameRenderer.objectTiles[row][col] = (short)(idxB + 320);
        tileVal = ((GameUtils.mapBuffer[base + 11] < 0) ? ((short)(GameUtils.mapBuffer[base + 11] + 256)) : GameUtils.mapBuffer[base + 11]);
        GameRenderer.overlayTiles[row][col] = tileVal;
        GameRenderer.shadowTiles[row][col] = GameUtils.mapBuffer[base + 12];
        GameRenderer.bgAttributes[row][col] = GameUtils.mapBuffer[base + 13];
        // A raw 0 means an empty cell, so it must stay 0. Without this, terrain 0 with the flag
        // bit would become 16 and object 0 would become 320. Drawing skips only values of 0 or
        // less.
        if (GameUtils.mapBuffer[base + 9] == 0) {
          GameRenderer.terrainTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 10] == 0) {
          GameRenderer.objectTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 11] == 0) {
          GameRenderer.overlayTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 12] == 0) {
          GameRenderer.shadowTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 13] == 0) {
          GameRenderer.bgAttributes[row][col] = 0;
        }
        col++;
      }
      row++;
    }
    // Header bytes 0..2 are the two terrain sheet ids and the overlay sheet id; 99 means that
    // terrain half is left transparent.
    byte sheetA = GameUtils.mapBuffer[0];
    byte sheetB = GameUtils.mapBuffer[1];
    byte sheetO = GameUtils.mapBuffer[2];
    Bitmap mapBmp = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(mapBmp);
    canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    Bitmap tileSheet = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
    Canvas tileCanvas = new Canvas(tileSheet);
    tileCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    if (sheetA != 99) {
      Bitmap bmpA = GameSave.loadBitmap("tem" + padZeroTwo(sheetA) + ".png");
      tileCanvas.drawBitmap(bmpA, 0.0f, 0.0f, GameSave.sharedPaint);
      bmpA.recycle();
    }
    if (sheetB != 99) {
      Bitmap bmpB = GameSave.loadBitmap("tem" + padZeroTwo(sheetB) + ".png");
      tileCanvas.drawBitmap(bmpB, 512.0f, 0.0f, GameSave.sharedPaint);
      bmpB.recycle();
    }
    Bitmap overlaySheet = GameSave.loadBitmap("teo" + padZeroTwo(sheetO) + ".png");
    Bitmap shadowSheet = GameSave.loadBitmap("shadow.png");
    GameSave.sharedPaint.setAlpha(255);
    int rowOff = 0;
    while (rowOff < 13) {
      int col = 0;
      while (col < 14) {
        int mapRow = MathUtil.cellIndex(viewY, 8, 13, rowOff);
        // viewY % 8 picks a band of 14 columns; viewY 10 gives columns 28..41.
        int mapCol = viewY % 8 * 14 + col;
        short tile = GameRenderer.terrainTiles[mapRow][mapCol];
        // Layers are drawn in this order: terrain, shadow, overlay, background attribute, object.
        // Each later layer covers the earlier ones.
        if (tile > 0) {
          canvas.drawBitmap(tileSheet, new Rect(tile % 32 * 32, tile / 32 * 32, tile % 32 * 32 + 32, tile / 32 * 32 + 32), new Rect(col * 32, rowOff * 32, col * 32 + 32, rowOff * 32 + 32), GameSave.sharedPaint);
        }
        byte shadow = GameRenderer.shadowTiles[mapRow][mapCol];
        if (shadow > 0) {
          canvas.drawBitmap(shadowSheet, new Rect(shadow % 16 * 32, shadow / 16 * 32, shadow % 16 * 32 + 32, shadow / 16 * 32 + 32), new Rect(col * 32, rowOff * 32, col * 32 + 32, rowOff * 32 + 32), GameSave.sharedPaint);
        }
        short overlay = GameRenderer.overlayTiles[mapRow][mapCol];
        if (overlay > 0) {
          canvas.drawBitmap(overlaySheet, new Rect(overlay % 16 * 32, overlay / 16 * 32, overlay % 16 * 32 + 32, overlay / 16 * 32 + 32), new Rect(col * 32, rowOff * 32, col * 32 + 32, rowOff * 32 + 32), GameSave.sharedPaint);
        }
        byte attr = GameRenderer.bgAttributes[mapRow][mapCol];
        if (attr > 0) {
          // Background attributes use overlay-sheet tiles from index 160 on, 16 per row. Attribute
          // 3 becomes 163, taken from x 96, y 320.
          int srcIdx = attr + 160;
          canvas.drawBitmap(overlaySheet, new Rect(srcIdx % 16 * 32, srcIdx / 16 * 32, srcIdx % 16 * 32 + 32, srcIdx / 16 * 32 + 32), new Rect(col * 32, rowOff * 32, col * 32 + 32, rowOff * 32 + 32), GameSave.sharedPaint);
        }
        short obj = GameRenderer.objectTiles[mapRow][mapCol];
        if (obj > 0) {
          canvas.drawBitmap(tileSheet, new Rect(obj % 32 * 32, obj / 32 * 32, obj % 32 * 32 + 32, obj / 32 * 32 + 32), new Rect(col * 32, rowOff * 32, col * 32 + 32, rowOff * 32 + 32), GameSave.sharedPaint);
        }
        col++;
      }
      rowOff++;
    }
    GameSave.sharedPaint.setAlpha(255);
    // Mask type 9 uses wmask at alpha 216 unless event 94 is set. Every other positive type uses
    // bmask at 255 for type 1, 216 for type 2 and 180 otherwise, which includes type 9 once event
    // 94 is set. The 128x118 mask is stretched over 448x416.
    if (maskType > 0) {
      if ((maskType == 9) && (!GameUtils.isEventSet(94))) {
        Bitmap maskSheet = GameSave.loadBitmap("wmask.png");
        GameSave.sharedPaint.setAlpha(216);
        canvas.drawBitmap(maskSheet, new Rect(0, 0, 128, 118), new Rect(0, 0, 448, 416), GameSave.sharedPaint);
        maskSheet.recycle();
        GameSave.sharedPaint.setAlpha(255);
      } else {
        Bitmap maskSheet = GameSave.loadBitmap("bmask.png");
        if (maskType == 1) {
          GameSave.sharedPaint.setAlpha(255);
        } else
        if (maskType == 2) {
          GameSave.sharedPaint.setAlpha(216);
        } else {
          GameSave.sharedPaint.setAlpha(180);
        }
        canvas.drawBitmap(maskSheet, new Rect(0, 0, 128, 118), new Rect(0, 0, 448, 416), GameSave.sharedPaint);
        maskSheet.recycle();
        GameSave.sharedPaint.setAlpha(255);
      }
    }
    // The top nibble of stageData[mapId][4] darkens the map by nibble*16 alpha. For example, 15
    // gives alpha 240.
    int fields = GameData.stageData[GameSave.mapId][4] & 0xF000;
    int darkness = fields >> 12;
    if (darkness > 0) {
      GameSave.sharedPaint.setColor(Color.argb(0xFF & (darkness * 16), 0, 0, 0));
      GameSave.sharedPaint.setStyle(Paint.Style.FILL);
      canvas.drawRect(new Rect(0, 0, 512, 512), GameSave.sharedPaint);
      GameSave.sharedPaint.setAlpha(255);
    }
    // The new texture starts unshaken because shakeState is reset just below.
    GameUtils.mapTexture = GameRenderer.uploadToFreeSlot(mapBmp);
    mapBmp.recycle();
    tileSheet.recycle();
    overlaySheet.recycle();
    shadowSheet.recycle();
    GameUtils.shakeState = 0;
    System.gc();
  }

  public static void loadMap() {
    // Flag 0 also builds and uploads the tile sheet textures.
    loadMap(0);
  }

  /**
   * A nonzero flag skips loadTileSheets and keeps the sheet textures already uploaded. The three
   * 256-byte tables give collision per tile value, indexed by the unsigned tile byte.
   */
  public static void loadMap(int flag) {
    byte[] hitA = new byte[256];
    byte[] hitB = new byte[256];
    byte[] hitO = new byte[256];
    String mapPath = "m" + padZeroThree(GameData.stageData[GameSave.mapId][0]) + ".a5m";
    GameSave.readFileInto(mapPath, GameUtils.mapBuffer, 0);
    GameUtils.tileSheetA = GameUtils.mapBuffer[0];
    GameUtils.tileSheetB = GameUtils.mapBuffer[1];
    GameUtils.overlaySheet = GameUtils.mapBuffer[2];
    if (flag == 0) {
      loadTileSheets();
    }
    GameSave.readFileInto("hm" + padZeroTwo(GameUtils.tileSheetA) + ".bin", hitA, 0);
    GameSave.readFileInto("hm" + padZeroTwo(GameUtils.tileSheetB) + ".bin", hitB, 0);
    GameSave.readFileInto("ho" + padZeroTwo(GameUtils.overlaySheet) + ".bin", hitO, 0);
    int row = 0;
    while (row < 128) {
      int col = 0;
      while (col < 128) {
        // each tile is a 20-byte record
        int base = row * 20 + col * 128 * 20;
        // Byte 8 of the record is the effect attribute; events and tile spawns read it later.
        GameRenderer.effectAttributes[row][col] = GameUtils.mapBuffer[base + 8];
        short tileVal = ((GameUtils.mapBuffer[base + 9] < 0) ? ((short)(GameUtils.mapBuffer[base + 9] + 256)) : GameUtils.mapBuffer[base + 9]);
        int idxA = ((tileVal / 16) * 32 + tileVal % 16);
        if (((GameUtils.mapBuffer[base + 14] & 1) != 0)) {
          idxA += 16;
        }
        GameRenderer.terrainTiles[row][col] = (short)idxA;
        tileVal = ((GameUtils.mapBuffer[base + 10] < 0) ? ((short)(GameUtils.mapBuffer[base + 10] + 256)) : GameUtils.mapBuffer[base + 10]);
        int idxB = ((tileVal / 16) * 32 + tileVal % 16);
        if (((GameUtils.mapBuffer[base + 14] & 2) != 0)) {
          idxB += 16;
        }
        GameRenderer.objectTiles[row][col] = (short)(idxB + 320);
        tileVal = ((GameUtils.mapBuffer[base + 11] < 0) ? ((short)(GameUtils.mapBuffer[base + 11] + 256)) : GameUtils.mapBuffer[base + 11]);
        GameRenderer.overlayTiles[row][col] = tileVal;
        GameRenderer.shadowTiles[row][col] = GameUtils.mapBuffer[base + 12];
        GameRenderer.bgAttributes[row][col] = GameUtils.mapBuffer[base + 13];
        if (GameUtils.mapBuffer[base + 9] == 0) {
          GameRenderer.terrainTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 10] == 0) {
          GameRenderer.objectTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 11] == 0) {
          GameRenderer.overlayTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 12] == 0) {
          GameRenderer.shadowTiles[row][col] = 0;
        }
        if (GameUtils.mapBuffer[base + 13] == 0) {
          GameRenderer.bgAttributes[row][col] = 0;
        }
        // six little-endian 16-bit values follow at offset 16
        int det = 0;
        while (det < 6) {
          GameUtils.shortBuffer[0] = (short)GameUtils.mapBuffer[base + 16 + det * 2];
          if (GameUtils.shortBuffer[0] < 0) {
            GameUtils.shortBuffer[0] = ((short)(GameUtils.shortBuffer[0] + 256));
          }
          GameUtils.shortBuffer[1] = (short)GameUtils.mapBuffer[base + 16 + det * 2 + 1];
          if (GameUtils.shortBuffer[1] < 0) {
            GameUtils.shortBuffer[1] = ((short)(GameUtils.shortBuffer[1] + 256));
          }
          // Little-endian: bytes 0x34 then 0x12 give 0x1234. The short cast makes values with a
          // high byte of 0x80 or more negative.
          GameRenderer.tileDetails[row][col][det] = (short)((GameUtils.shortBuffer[1] << 8) + GameUtils.shortBuffer[0]);
          det++;
        }
        tileVal = ((GameUtils.mapBuffer[base + 9] < 0) ? ((short)(GameUtils.mapBuffer[base + 9] + 256)) : GameUtils.mapBuffer[base + 9]);
        // The same flag bit that picks sheet B's half picks sheet B's collision table.
        if (((GameUtils.mapBuffer[base + 14] & 1) != 0)) {
          GameRenderer.blockedTiles[row][col] = (byte)((hitB[(int)tileVal] == 0) ? 0 : 1);
        } else {
          GameRenderer.blockedTiles[row][col] = (byte)((hitA[(int)tileVal] == 0) ? 0 : 1);
        }
        tileVal = ((GameUtils.mapBuffer[base + 11] < 0) ? ((short)(GameUtils.mapBuffer[base + 11] + 256)) : GameUtils.mapBuffer[base + 11]);
        // Overlay bit 1 forces blocking and bit 2 clears it. Bit 2 is applied last, so a value of
        // 3 leaves the tile open.
        if (((hitO[(int)tileVal] & 1) != 0)) {
          GameRenderer.blockedTiles[row][col] |= 1;
        }
        if (((hitO[(int)tileVal] & 2) != 0)) {
          GameRenderer.blockedTiles[row][col] = 0;
        }
        // A type 6 tile whose detail 0 flag is set in flagsM has 10 added to detail 3 on every
        // load.
        if (GameRenderer.effectAttributes[row][col] == 6) {
          if (GameUtils.testFlagM(GameRenderer.tileDetails[row][col][0])) {
            GameRenderer.tileDetails[row][col][3] += 10;
          }
        }
        if (GameRenderer.effectAttributes[row][col] == 12) {
          int marker = GameRenderer.tileDetails[row][col][0];
          if (((GameSave.flagsN[marker / 8] & (1 << (marker % 8))) != 0)) {
            GameRenderer.effectAttributes[row][col] = 0;
          }
        }
        col++;
      }
      row++;
    }
    // Event patches must run after the file data so that they override it.
    loadLevelTiles();
    System.gc();
  }

  public static void loadTileSheets() {
    // Sheet A is drawn on the left and sheet B on the right of one 1024x512 bitmap, uploaded as
    // texture 10; the overlay sheet is loaded by name into texture 11.
    if ((GameUtils.tileSheetA >= 0) && (GameUtils.tileSheetB >= 0) && (GameUtils.overlaySheet >= 0)) {
      Bitmap sheet = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(sheet);
      canvas.drawColor(0, PorterDuff.Mode.CLEAR);
      if (GameUtils.tileSheetA != 99) {
        Bitmap bmpA = GameSave.loadBitmap("tem" + padZeroTwo(GameUtils.tileSheetA) + ".png");
        canvas.drawBitmap(bmpA, 0.0f, 0.0f, GameSave.sharedPaint);
        bmpA.recycle();
      }
      if (GameUtils.tileSheetB != 99) {
        Bitmap bmpB = GameSave.loadBitmap("tem" + padZeroTwo(GameUtils.tileSheetB) + ".png");
        canvas.drawBitmap(bmpB, 512.0f, 0.0f, GameSave.sharedPaint);
        bmpB.recycle();
      }
      System.gc();
      GameRenderer.uploadTexture(10, sheet);
      sheet.recycle();
      System.gc();
      GameRenderer.loadTexture(11, "teo" + padZeroTwo(GameUtils.overlaySheet));
    }
  }

  /**
   * While slot 0's rank is below 4, records the highest level seen for each unit id 0..399 across
   * the 12 slots. Ids outside that range are ignored.
   */
  public static void updateMaxStats() {
    if (GameSave.slots[0].jobType < 4) {
      int i = 0;
      while (i < 12) {
        int unitId = GameSave.slots[i].id;
        if ((unitId >= 0) && (unitId <= 399)) {
          // Only ever raises a recorded level, never lowers it.
          if (GameSave.slots[i].level > GameSave.bestLevels[unitId]) {
            GameSave.bestLevels[unitId] = GameSave.slots[i].level;
          }
        }
        i++;
      }
    }
  }

  public static void setFlagP(int index) {
    GameSave.flagsP[index / 8] |= (1 << (index % 8));
  }

  /**
   * Passes prefix "0" below 10 and "" otherwise to MathUtil.concatNumber.
   */
  public static String padZeroTwo(int value) {
    String prefix = "0";
    if (value >= 10) {
      prefix = "";
    }
    return MathUtil.concatNumber(value, prefix);
  }

  /**
   * Prefix is two spaces below 10, one space for 10..99, and none from 100; the initial value is
   * always overwritten.
   */
  public static String padSpaceThree(int value) {
    String prefix = " ";
    if (value >= 100) {
      prefix = "";
    } else
    if (value >= 10) {
      prefix = " ";
    } else {
      prefix = "  ";
    }
    return MathUtil.concatNumber(value, prefix);
  }

  /**
   * Prefix is "00" below 10, "0" for 10..99, and none from 100; the .a5m file names use this.
   */
  public static String padZeroThree(int value) {
    String prefix = "0";
    if (value >= 100) {
      prefix = "";
    } else
    if (value >= 10) {
      prefix = "0";
    } else {
      prefix = "00";
    }
    return MathUtil.concatNumber(value, prefix);
  }

  /**
   * Uses only the low nibble: 0x2B gives "000B".
   */
  public static String toHex4(int value) {
    return hexDigits[0] + hexDigits[0] + hexDigits[0] + hexDigits[value & 0xF];
  }

  /**
   * Formats a value held in tenths. 1234 gives "1", "2", "3", ".4", which is "123.4". 1034 keeps
   * the zero hundreds digit as "0", giving "103.4". 57 gives " " plus a space for the missing
   * hundreds, then "5.7", which is "  5.7". A zero tens digit is always written, so 5 gives "
   * 0.5".
   */
  public static String formatDecimal(int num) {
    boolean hasTen = false;
    int value = num;
    String str = " ";
    int digit = value / 1000;
    if (digit > 0) {
      str = MathUtil.concatNumber(digit, "");
      value = value % 1000;
      hasTen = true;
    }
    digit = value / 100;
    if (digit > 0) {
      str = str + digit;
      value = value % 100;
    } else
    if (!hasTen) {
      str = str + " ";
    } else {
      str = str + "0";
    }
    digit = value / 10;
    if (digit > 0) {
      str = str + digit;
      value = value % 10;
    } else {
      str = str + "0";
    }
    str = str + "." + value;
    return str;
  }

  /**
   * Saves the game into slot GameSave.lastSlot (script opcodes): the save image of saveState, encoded
   * the way ElsSaveData.verifyChecksum decodes it. Bytes 0..17403 and 20480..65531 go through
   * substTable[0..255]; the plain copy at 17404 stays as it is. The running sum of the stored bytes
   * goes to 3068 (after byte 3067), 20476 (after 20475) and 65532 (after 65531).
   */
  public static void autoSave() {
    GameSave.saveState();
    byte[] buffer = GameUtils.mapBuffer;
    int sum = 0;
    for (int i = 0; i < 65532; i++) {
      // At each checksum position the running sum is written, and i += 3 plus the loop increment
      // skips all four bytes. Those bytes are neither encoded nor added, so each later sum leaves
      // out the earlier checksum words.
      if (i == 3068 || i == 20476) {
        GameSave.writeBufferInt(i, sum);
        i += 3;
        continue;
      }
      if (i < 17404 || i >= 20480) {
        // Encoding happens before summing, so the checksums cover the bytes as stored.
        buffer[i] = ElsSaveData.substTable[buffer[i] & 255];
      }
      sum += buffer[i] & 255;
    }
    GameSave.writeBufferInt(65532, sum);
    ElsSaveData.saveSlot(GameSave.lastSlot);
    ElsSaveData.writeSuspendFlag();
  }

  /** 1 while a script event runs, 0 when it ends (script opcode 38 and the script reset). */
  public static void setEventMode(int mode) {
  }

  /** Stops the BGM: track -9 on the BGM channel. */
  public static void stopMusic() {
    GameSave.bridge.send(2, -9, 0);
  }

  /**
   * Opens the field menu (script opcode 56). Like the shop opcode, it ends the script's run, so the
   * rest of the script does not take the scene back.
   */
  public static void openMenu() {
    ScriptRunner.scriptRunning = false;
    MoveDataTable.open();
  }

  /** Called when member 15, 357 or 360 joins the party. */
  public static void onMemberJoined(short memberId) {
  }
}
