/*
 * Interprets event scripts stored in scriptImage as 16-bit little-endian opcodes and operands,
 * with message text inline. loadScript looks up a script's start in scriptTable, resets the
 * interpreter and records the leader's position. runScriptLoop is then called once per frame: it
 * draws the field and advances every occupied command slot, and only when no slot has set busy
 * does it decode opcodes with readShort, until one parks work in a free slot or clears
 * scriptRunning. Jump targets are offsets from scriptBase. Message opcodes copy text into
 * messageBuffer and hand it to GameSave.bridge; the slot handlers then grow the window and reveal
 * the text through drawMessageGauge or updateGauge, which share gaugeStartTime. All of this state
 * is static and shared between the methods, and loadScript sets the position the loop reads from.
 */
package unnamed;

import jp.syvelor.androidx.elsfree.AJ0017Trial;

/**
 * Runs event scripts from the byte image in scriptImage. Eight command slots in commandSlots
 * hold long-running work (fades, camera scrolls, message windows, moves); commandTimes holds each
 * slot's start times. Everything is static, so only one script runs at a time.
 */
public abstract class ScriptRunner {
   /**
    * Set true before the decoding loop in runScriptLoop; any opcode that clears it ends decoding
    * for the current frame, and the next frame resumes at scriptPos.
    */
   public static boolean scriptRunning;
   /**
    * Alpha of the full-screen fade overlay: 0 to 255 for the black and white fades, 0 to 144 for
    * the tinted ones. Each fade handler draws with the previous frame's value before it stores the
    * new one.
    */
   public static int fadeAlpha;
   /**
    * Becomes true once the bridge reports textReady and layer bitmap 2 has been uploaded as
    * texture 8. Each message opcode and loadTextEntry reset it, so the next window waits for
    * freshly passed text.
    */
   public static boolean messageOpened;
   /**
    * When the last message window closed. A message opcode that runs less than 1000 ms later
    * backdates its start by 5000 ms. loadScript zeroes this for a fresh script, so that script's
    * first window is not backdated.
    */
   public static long lastMessageTime;
   /**
    * Start of the text reveal, shared by updateGauge and drawMessageGauge. Both pull it forward so
    * it is never more than 30000 ms old, and a skip press sets it 20000 ms back.
    */
   public static long gaugeStartTime;
   /**
    * Track that resetState sends again after an encounter started by opcode 35; -1 means none, as
    * when that opcode's track operand is -1.
    */
   public static int savedBgm;
   /**
    * Cell index of the event that updateDirection turns toward the leader, -1 for none; loadScript
    * clears it and opcode 115 sets it to defaultEventSlot.
    */
   public static int focusedEvent;
   /**
    * Direction the focused event had before updateDirection turned it. -1 means there is nothing
    * to restore, and it is also the guard that stops a second turn from overwriting the original.
    */
   public static int savedDirection;
   /**
    * Passed to GameRenderer.drawSpriteList each frame; loadScript sets 1 and opcode 93 replaces
    * it.
    */
   public static int drawMode;
   /**
    * Texture id that loadToFreeSlot returned for the speaker's face, 0 when there is none. The
    * message handlers delete the texture when their window closes, and drawMessageGauge draws it
    * only when nonzero.
    */
   public static int faceImage;
   /**
    * Speaker id of the current message. updateSpeakerFace and loadTextEntry turn its range into a
    * face and a window style, and pushTextHistory stores it as the second half of the key.
    */
   public static int speakerId;
   /**
    * Style passed to drawPanel for the message window; drawMessageGauge also uses it to pick the
    * name label's colour pair.
    */
   public static int windowStyle;
   /**
    * Returned by findActorSlot for actor id -1, and copied into focusedEvent by opcode 115.
    */
   public static int defaultEventSlot;
   /** The tile the leader faces, as checkFacingTile last worked it out. */
   public static int facingX;
   public static int facingY;
   /**
    * Id of the running script, used as an index into scriptTable.
    */
   public static int scriptId;
   /**
    * Caller saved by loadScript for ids of 10000 and above, and restored by opcode 86; -1 when the
    * running script was started without a return.
    */
   public static int returnScriptId;
   /**
    * Absolute read position in scriptImage. readShort advances it by 2, and the inline text of a
    * message opcode advances it by the text length plus its 0 byte.
    */
   public static int scriptPos;
   public static int returnScriptPos;
   /**
    * Absolute start of the running script. Each jump opcode sets scriptPos to scriptBase plus its
    * target, and the skip adds skipOffset to it.
    */
   public static int scriptBase;
   public static int returnScriptBase;
   /**
    * Cleared at the start of each frame's slot pass. A handler that must hold the script sets it
    * to 1, and any nonzero value stops runScriptLoop from decoding opcodes that frame.
    */
   public static int busy;
   /**
    * Game.currentBgm when the script was loaded; opcode 13 with track -1 posts it again.
    */
   public static int startBgm;
   /**
    * True when at least one slot was occupied during this frame's pass; it gates the pairCounts
    * reset that follows the pass.
    */
   public static boolean commandActive;
   /**
    * Offset from scriptBase that the skip input (flag 103) jumps to; -1, the value loadScript
    * sets, turns the skip off.
    */
   public static int skipOffset;
   /**
    * Selects the fade duration: 1 gives 1200 ms, 2 gives 300 ms and any other value 666 ms. Opcode
    * 105 sets it and loadScript resets it to 0.
    */
   public static int fadeSpeed;
   /**
    * Loop counter that readShort and loadScript share, kept in a field.
    */
   public static int readIndex;
   /**
    * The last opcode read; opcodes 8/69 and 45/46 check it to tell their two variants apart.
    */
   public static int opcode;
   /**
    * Four bytes per script id, read little-endian by loadScript as the absolute start offset into
    * scriptImage; 20480 bytes hold entries for ids 0 to 5119.
    */
   public static final byte[] scriptTable = new byte[20480];
   /**
    * Bytecode of all scripts: 16-bit little-endian opcodes and operands, with null-terminated
    * message text inline after some opcodes.
    */
   public static final byte[] scriptImage = new byte[524288];
   /**
    * Field 0 of each slot is the command type, with 0 meaning free; the other fields depend on the
    * type. For example, a camera scroll keeps its total offsets, its duration and its starting
    * camera in fields 1 to 5.
    */
   public static final int[][] commandSlots = new int[8][8];
   /**
    * Index 0 is each slot's start time in milliseconds. Index 1 is a second timestamp that only
    * opcode 9's narration sets and reads, for its auto-close wait.
    */
   public static final long[][] commandTimes = new long[8][2];
   /**
    * Parameters of the triggering event. loadScript uses entry 0 as the script id when asked for
    * -1, opcode 34 reads entries 2, 3, 4, 8 and 9, and opcode 63 reads entries 1 to 3.
    */
   public static final short[] eventParams = new short[16];
   public static boolean messageFlag = false;
   /**
    * Only entry 0 is drawn, in drawMessageGauge's name panel. An empty string hides that panel and
    * also keeps the type 3 handler from setting its history mark. loadScript blanks all four, so
    * none is null when drawn.
    */
   public static final String[] speakerNames = new String[4];
   /**
    * Holds the current message as raw script bytes followed by byte 126 and a 0 terminator. The
    * whole 512-byte array is converted with new String, and pushTextHistory stores it up to its
    * first 0 byte.
    */
   public static final byte[] messageBuffer = new byte[512];
   /**
    * Map, tile x, tile y and facing of the leader at the moment loadScript ran; opcode 37 with map
    * -1 teleports back there.
    */
   public static final int[] savedPosition = new int[4];
   /**
    * Scratch bytes, brought to 0..255, from which loadScript assembles the script offset.
    */
   public static final int[] offsetBytes = new int[4];
   public static final short[] shortBytes = new short[2];
   /**
    * Face image names end in one of these letters, chosen by an expression or variant index from 0
    * to 13.
    */
   public static final String[] expressionSuffixes = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n"};

   // Reads a little-endian 16-bit value at the script position and advances past it.
   public static short readShort() {
      readIndex = 0;

      while(readIndex < 2) {
         // Java bytes are signed, so a stored 0xFF reads as -1 here and is turned back into 255
         // before the two bytes are combined.
         int value = scriptImage[scriptPos + readIndex];
         shortBytes[readIndex] = (short)value;
         if(value < 0) {
            value += 256;
            shortBytes[readIndex] = (short)value;
         }

         ++readIndex;
      }

      scriptPos += 2;
      // Low byte first: bytes 0x34 then 0x12 give 0x1234. Bytes 0xFF 0xFF give 0xFFFF, which the
      // short cast turns into -1, the value operands such as a track or a map use for their
      // special cases.
      return (short)(shortBytes[0] | shortBytes[1] << 8);
   }

   /**
    * Turns the focused event toward the leader, once. The guard on savedDirection keeps the
    * original direction when several messages run in a row. An event with a smaller x than the
    * leader gets 3, a larger x gets 2 and the same column gets 0; an event with a larger y than
    * the leader then gets 1 whatever its x. For example, an event one tile right of and one tile
    * below the leader ends at 1.
    */
   public static void updateDirection() {
      if(focusedEvent != -1 && savedDirection == -1) {
         Effect event = GameSave.cells[focusedEvent];
         PlayerCharacter leader = GameSave.slots[0];
         int direction;
         if(event.tileX < leader.tileX) {
            direction = 3;
         } else if(event.tileX > leader.tileX) {
            direction = 2;
         } else {
            direction = 0;
         }

         if(event.tileY > leader.tileY) {
            direction = 1;
         }

         savedDirection = event.direction;
         event.direction = direction;
      }
   }

   /**
    * Undoes updateDirection and resets savedDirection to -1, so a second call does nothing. Opcode
    * 0 calls it when a script ends; opcode 86 does not.
    */
   public static void restoreDirection() {
      if(focusedEvent != -1) {
         if(savedDirection != -1) {
            GameSave.cells[focusedEvent].direction = savedDirection;
            savedDirection = -1;
         }
      }
   }

   /**
    * Returns from an event to field play. It sets event mode 0, resends the saved music, reads the
    * map's tile size from column 9 of its stage data and clears every command slot. It then puts a
    * type 14 command in slot 0, the black overlay that runScriptLoop fades from 255 downward, and
    * sets scene 5. refresh true refreshes the party slots first.
    */
   public static void resetState(boolean refresh) {
      if(refresh) {
         GameSave.refreshSlots(1);
      }

      GameUtils.setEventMode(0);
      if(savedBgm != -1) {
         // Sends again the music that opcode 35 saved when the encounter started; -1 skips this.
         GameSave.bridge.send(2, savedBgm, 0);
      }

      BattleState.tileSize = GameData.stageData[GameSave.mapId][9];
      GameRenderer.setTileSize(BattleState.tileSize);

      for(int slot = 0; slot < 8; ++slot) {
         for(int field = 0; field < 8; ++field) {
            commandSlots[slot][field] = 0;
         }

         for(int field = 0; field < 2; ++field) {
            commandTimes[slot][field] = 0L;
         }
      }

      // Type 14 counts from fadeAlpha 255 using this start time; without it the elapsed time would
      // be measured from 0.
      commandSlots[0][0] = 14;
      fadeAlpha = 255;
      commandTimes[0][0] = System.currentTimeMillis();
      GameSave.scene = 5;
      GameSave.modeStep = 0;
      GameSave.clearInput();
   }

   /**
    * Draws the translucent backdrop behind borderless text and, when ad is nonzero, reveals the
    * laid-out text block by block, returning true once every block is at full alpha. ad 0 only
    * draws the backdrop and returns false. ad 1 also lets input 96 or 97 finish the reveal, and
    * other nonzero values animate without that skip. The type 9 handler uses it; drawMessageGauge
    * is the windowed variant.
    */
   public static boolean updateGauge(int ad) {
      // Six overlapping strips, each starting 3 units lower and 6 units shorter than the one
      // before, stack their 0.15 alpha into a band that is darkest in the middle.
      for(int row = 0; row < 6; ++row) {
         GameRenderer.drawFlatRect(0.0F, row * 3 + 154, 420.0F, 120 - row * 6, 0.15F);
      }

      if(ad == 0) {
         return false;
      }

      // Capping the age at 30000 ms keeps the int cast and the alpha arithmetic small, however
      // long the text stays up.
      int elapsed = (int)(System.currentTimeMillis() - gaugeStartTime);
      if(elapsed > 30000) {
         gaugeStartTime = System.currentTimeMillis() - 30000L;
      }

      // Milliseconds between successive blocks, from setting 5: 1 gives 28, 2 gives 44 and
      // anything else 15.
      int step;
      if(GameSave.settings[5] == 1) {
         step = 28;
      } else if(GameSave.settings[5] == 2) {
         step = 44;
      } else {
         step = 15;
      }

      boolean animating = false;
      int index = 0;

      // Each of the five lines is cut into blocks of 21 units, rounded up: a length of 50 gives 3
      // blocks, 42 gives 2 and 0 gives none. index keeps counting across lines, so each block
      // starts step ms after the previous one.
      for(int line = 0; line < 5; ++line) {
         int length = GameSave.bridge.lineLengths[line];
         int blocks = length / 21;
         if(length % 21 != 0) {
            ++blocks;
         }

         for(int block = 0; block < blocks; ++block) {
            // Block i takes its left edge from elapsed - i*step and its right edge from elapsed -
            // (i+1)*step, both clamped to 0..255. With step 15 and elapsed 100, block 0 gets 100
            // and 85 and block 1 gets 85 and 70. A block counts as complete only at 255 +
            // (i+1)*step ms.
            int startAlpha = elapsed - index * step;
            int endAlpha = 255;
            if(startAlpha >= 255) {
               startAlpha = 255;
            } else {
               animating = true;
            }

            if(startAlpha < 0) {
               startAlpha = 0;
            }

            ++index;
            int next = elapsed - index * step;
            if(next < 255) {
               animating = true;
               endAlpha = next;
            }

            if(endAlpha < 0) {
               endAlpha = 0;
            }

            int x = block * 21;
            int y = line * 28;
            GameRenderer.drawPortrait(x + 12, y + 174, x, y, startAlpha, endAlpha);
         }
      }

      // A press during the reveal moves the start 20000 ms back so later frames draw the blocks
      // fully. It also clears input so the same press cannot close the window, and completion is
      // reported at once.
      if(ad == 1 && animating && (GameSave.consumeFlag(96) || GameSave.consumeFlag(97))) {
         gaugeStartTime = System.currentTimeMillis() - 20000L;
         GameSave.clearInput();
         animating = false;
      }

      return !animating;
   }

   /**
    * Window variant of updateGauge. It draws the speaker face at the right and the name panel when
    * speakerNames[0] is not empty. It then runs the same block reveal, with the same timing, skip
    * rule and return value, offset to sit inside the message panel. ad 0 draws only the face and
    * name and returns false.
    */
   public static boolean drawMessageGauge(int ad) {
      if(faceImage != 0) {
         GameRenderer.setAlphaByte(255);
         GameRenderer.drawTexturedQuad(faceImage, 292, 170, 128, 143, 0, 0);
      }

      String[] names = speakerNames;
      if(!names[0].equals("")) {
         GameRenderer.drawPanel(-2.0F, 272.0F, 160.0F, 41.0F, windowStyle, 0.85F);
         int outlineColor;
         int textColor;
         if(windowStyle == 1) {
            // Outline and text colours follow the window style: styles 1, 7 and 4 each have their
            // own pair, and any other style uses the last pair.
            outlineColor = 1061056;
            textColor = 12644607;
         } else if(windowStyle == 7) {
            outlineColor = 11550912;
            textColor = 15778047;
         } else if(windowStyle == 4) {
            outlineColor = 6299792;
            textColor = 13150448;
         } else {
            outlineColor = 4210752;
            textColor = 12632256;
         }

         GameRenderer.drawLabelScaled(12, 278, names[0], outlineColor, textColor);
      }

      if(ad == 0) {
         return false;
      }

      int elapsed = (int)(System.currentTimeMillis() - gaugeStartTime);
      if(elapsed > 30000) {
         gaugeStartTime = System.currentTimeMillis() - 30000L;
      }

      int step;
      if(GameSave.settings[5] == 1) {
         step = 28;
      } else if(GameSave.settings[5] == 2) {
         step = 44;
      } else {
         step = 15;
      }

      boolean animating = false;
      int index = 0;

      for(int line = 0; line < 5; ++line) {
         int length = GameSave.bridge.lineLengths[line];
         int blocks = length / 21;
         if(length % 21 != 0) {
            ++blocks;
         }

         for(int block = 0; block < blocks; ++block) {
            int startAlpha = elapsed - index * step;
            if(startAlpha >= 255) {
               startAlpha = 255;
            } else {
               animating = true;
            }

            if(startAlpha < 0) {
               startAlpha = 0;
            }

            ++index;
            // The right edge is clamped here the same way as the left one, which gives the same
            // values as updateGauge's default-to-255 form.
            int endAlpha = elapsed - index * step;
            if(endAlpha >= 255) {
               endAlpha = 255;
            } else {
               animating = true;
            }

            if(endAlpha < 0) {
               endAlpha = 0;
            }

            int x = block * 21;
            int y = line * 28;
            GameRenderer.drawPortrait(x + 10, y + 323, x, y, startAlpha, endAlpha);
         }
      }

      if(ad == 1 && animating && (GameSave.consumeFlag(96) || GameSave.consumeFlag(97))) {
         gaugeStartTime = System.currentTimeMillis() - 20000L;
         GameSave.clearInput();
         animating = false;
      }

      return !animating;
   }

   /**
    * Maps a script actor id to a cell index. -1 gives defaultEventSlot; otherwise cells 128 to 191
    * are searched for a matching index. Ids of 4000 and above are compared as they are, smaller
    * ids after subtracting 1000, so 1005 finds the cell whose index is 5. When nothing matches,
    * the loop ends at 192, which is returned. Callers use it only for ids above 1000 or -1.
    */
   public static int findActorSlot(int actorId) {
      if(actorId == -1) {
         return defaultEventSlot;
      } else {
         int slot;
         for(slot = 128; slot < 192; ++slot) {
            if(actorId >= 4000) {
               if(actorId == GameSave.cells[slot].index) {
                  break;
               }
            } else if(actorId - 1000 == GameSave.cells[slot].index) {
               break;
            }
         }

         return slot;
      }
   }

   // Ids of 10000 and above remember the current script so that it can be resumed later.
   public static void loadScript(int requestedId) {
      if(requestedId >= 10000) {
         requestedId -= 10000;
         // The saved position is already past the operand of the calling opcode, because readShort
         // ran before this call, so opcode 86 resumes at the next opcode.
         returnScriptId = scriptId;
         returnScriptPos = scriptPos;
         returnScriptBase = scriptBase;
      } else {
         returnScriptBase = -1;
         returnScriptPos = -1;
         returnScriptId = -1;
         // A fresh script forgets the last message time, so its first window is not backdated.
         lastMessageTime = 0L;
      }

      // -1 asks for the script named by the triggering event's parameter 0.
      int id = requestedId == -1 ? eventParams[0] : requestedId;
      drawMode = 1;
      skipOffset = -1;
      messageFlag = false;
      fadeSpeed = 0;
      GameRenderer.clearLabels();
      savedDirection = -1;
      focusedEvent = -1;
      GameSave.resetMovement();
      // Records the leader's map, tile and facing for opcode 37's return, then puts the camera on
      // the leader with the same sub-tile offset.
      savedPosition[0] = GameSave.mapId;
      PlayerCharacter leader = GameSave.slots[0];
      int x = savedPosition[1] = leader.tileX;
      int y = savedPosition[2] = leader.tileY;
      savedPosition[3] = leader.facing;
      startBgm = Game.currentBgm;
      scriptId = id;
      GameRenderer.cameraX = x;
      GameRenderer.cameraFloatX = leader.animOffsetX;
      GameRenderer.cameraY = y;
      GameRenderer.cameraFloatY = leader.animOffsetY;
      busy = 0;
      faceImage = 0;
      windowStyle = 0;
      commandActive = false;
      messageOpened = false;
      // Each scriptTable entry is 4 bytes, little-endian: bytes 0x10, 0x27, 0, 0 give offset
      // 10000. Negative bytes are brought back to 0..255 first, as in readShort.
      int offset = scriptId * 4;
      readIndex = 0;

      while(readIndex < 4) {
         int value = scriptTable[offset + readIndex];
         offsetBytes[readIndex] = value;
         if(value < 0) {
            value += 256;
            offsetBytes[readIndex] = value;
         }

         ++readIndex;
      }

      // Jumps are relative to scriptBase, so the base and the read position both start at the
      // entry's offset.
      scriptBase = scriptPos = offsetBytes[3] << 24 | offsetBytes[2] << 16 | offsetBytes[1] << 8 | offsetBytes[0];

      // Every slot is emptied, including commands a calling script left running, so a call through
      // opcode 55 also drops the caller's commands.
      for(int slot = 0; slot < 8; ++slot) {
         for(int field = 0; field < 8; ++field) {
            commandSlots[slot][field] = 0;
         }

         for(int field = 0; field < 2; ++field) {
            commandTimes[slot][field] = 0L;
         }
      }

      for(int name = 0; name < 4; ++name) {
         speakerNames[name] = "";
      }

      // Scripts that start with opcode 40 begin faded out.
      if(readShort() == 40) {
         // The slot's start time is still 0 from the clearing above; the handler caps it at 20000
         // ms ago on its first frame. Type 15 never frees itself, so with fadeAlpha 255 the screen
         // starts covered until opcode 14, 60 or 78 removes the slot.
         commandSlots[0][0] = 15;
         fadeAlpha = 255;
         return;
      }

      fadeAlpha = 0;
      // Otherwise the two bytes are un-read, so the first opcode runs normally.
      scriptPos -= 2;
   }

   /**
    * Stores the current message in a 32-entry history of 320 bytes each, keyed by map and speaker.
    * Maps below 10 are keyed by playerSlot + 10000. Returns false and changes nothing when the same
    * key and text already exist. Otherwise it shifts every entry down one place, drops entry 31,
    * and writes the new one at 0.
    */
   public static boolean pushTextHistory() {
      int key = GameSave.mapId;
      // All maps below 10 share one key per player slot, so their messages count as one source in
      // the history.
      if(key < 10) {
         key = GameSave.playerSlot + 10000;
      }

      if(key == 0 && speakerId == 0) {
         return false;
      }

      // Duplicate check: only bytes up to the current message's first 0 are compared, so an entry
      // that begins with the whole current text also counts as the same.
      for(int entry = 0; entry < 32; ++entry) {
         short[] keys = GameSave.textHistoryKeys;
         if(keys[entry * 2] == key && keys[entry * 2 + 1] == speakerId) {
            boolean same = true;

            for(int pos = 0; pos < 320 && messageBuffer[pos] != 0; ++pos) {
               if(messageBuffer[pos] != GameSave.textHistory[entry * 320 + pos]) {
                  same = false;
                  break;
               }
            }

            if(same) {
               return false;
            }
         }
      }

      // Shifting from entry 30 down to 0 copies each entry into the next one before that entry is
      // overwritten itself; the old entry 31 is lost.
      for(int entry = 30; entry >= 0; --entry) {
         short[] keys = GameSave.textHistoryKeys;
         keys[(entry + 1) * 2] = keys[entry * 2];
         keys[(entry + 1) * 2 + 1] = keys[entry * 2 + 1];

         for(int pos = 0; pos < 320; ++pos) {
            byte[] text = GameSave.textHistory;
            text[(entry + 1) * 320 + pos] = text[entry * 320 + pos];
         }
      }

      short[] keys = GameSave.textHistoryKeys;
      keys[0] = (short)key;
      keys[1] = (short)speakerId;

      // Entry 0 is zeroed before the copy so a shorter message leaves no tail of the previous one.
      // Text beyond 320 bytes is cut off, and the 126 byte the message opcodes append is stored
      // with the text.
      for(int pos = 0; pos < 320; ++pos) {
         GameSave.textHistory[pos] = 0;
      }

      for(int pos = 0; pos < 320; ++pos) {
         byte ch = messageBuffer[pos];
         if(ch == 0) {
            break;
         }

         GameSave.textHistory[pos] = ch;
      }

      return true;
   }

   /**
    * Moves the party between maps 0 to 3, which the checks arrange as a 2 by 2 grid. Map 1 lies in
    * direction 3 of map 0 and map 3 in direction 3 of map 2; map 2 lies in direction 0 of map 0
    * and map 3 in direction 0 of map 1. A crossing needs x or y 121 when moving in direction 3 or
    * 0, and 6 when moving in direction 2 or 1. The paired offsets are -114 and +114. Anything else
    * does nothing.
    */
   public static void crossMapEdge(int direction) {
      PlayerCharacter leader = GameSave.slots[0];
      int x = leader.tileX;
      int y = leader.tileY;
      short mapId = GameSave.mapId;
      if(mapId <= 3) {
         if(mapId == 0 && direction == 3 && x == 121) {
            BattleState.changeMap(1, -114, 0);
         } else if(mapId == 1 && direction == 2 && x == 6) {
            BattleState.changeMap(0, 114, 0);
         } else if(mapId == 2 && direction == 3 && x == 121) {
            BattleState.changeMap(3, -114, 0);
         } else if(mapId == 3 && direction == 2 && x == 6) {
            BattleState.changeMap(2, 114, 0);
         } else if(mapId == 0 && direction == 0 && y == 121) {
            BattleState.changeMap(2, 0, -114);
         } else if(mapId == 2 && direction == 1 && y == 6) {
            BattleState.changeMap(0, 0, 114);
         } else if(mapId == 1 && direction == 0 && y == 121) {
            BattleState.changeMap(3, 0, -114);
         } else if(mapId == 3 && direction == 1 && y == 6) {
            BattleState.changeMap(1, 0, 114);
         }
      }
   }

   /**
    * Draws the message window with slot 0's start set 20000 ms back, then, at size 187, waits for
    * the bridge text and draws it with the skip enabled. At size 187 the height is 187*31/187 =
    * 31, so the panel sits at x -2, y 310 and is 424 wide and 112 high. Unlike the type 3 handler,
    * it does not restart gaugeStartTime when the text arrives, and it clears input every frame
    * until then.
    */
   public static void drawProgress() {
      commandTimes[0][0] = System.currentTimeMillis() - 20000L;
      int size = (int)MathUtil.progress(System.currentTimeMillis(), commandTimes[0][0], 185L, 300L);
      if(size > 187) {
         size = 187;
      }

      int height = size * 31 / 187;
      GameRenderer.drawPanel(185 - size, 341 - height, size * 2 + 50, height * 2 + 50, windowStyle, 0.85F);
      if(size >= 187) {
         if(!messageOpened) {
            drawMessageGauge(0);
            GameSave.clearInput();
            if(GameSave.bridge.textReady) {
               messageOpened = true;
               GameRenderer.uploadTexture(8, GameSave.layerBitmaps[2]);
            }
         }

         if(messageOpened) {
            drawMessageGauge(1);
         }
      }
   }

   /**
    * Reloads the given history entry into slot 0 as a message, using the same
    * speaker-to-window-style mapping as updateSpeakerFace but with no face. The start time is
    * backdated 5000 ms so the window appears without its open animation.
    */
   public static void loadTextEntry(int entry) {
      short[][] speakers = ItemTable.entries;
      int[] command = commandSlots[0];
      // Field 1 takes the entry's speaker key; field 4 set to -1 and fields 2 and 3 set to 0 match
      // what opcode 3 stores.
      short name = (short)(command[1] = GameSave.textHistoryKeys[entry * 2 + 1]);
      command[3] = 0;
      command[2] = 0;
      command[4] = -1;
      speakerNames[0] = GameSave.getUnitName(name);

      // Copies up to the first 0 or 320 bytes; bytes of messageBuffer beyond that are left as they
      // were.
      for(int pos = 0; pos < 320; ++pos) {
         byte ch = GameSave.textHistory[320 * entry + pos];
         if(ch == 0) {
            break;
         }

         messageBuffer[pos] = ch;
      }

      // With messageOpened false, the message handler waits again for bridge.textReady after
      // send(6) passes the new text on.
      messageOpened = false;
      messageFlag = false;
      InputState bridge = GameSave.bridge;
      bridge.textChars = (bridge.text = new String(messageBuffer)).toCharArray();
      GameSave.bridge.send(6, 0, 0);
      speakerId = commandSlots[0][1];
      commandTimes[0][0] = System.currentTimeMillis() - 5000L;
      faceImage = 0;
      if(speakerId < 0) {
         windowStyle = 0;
      } else if(speakerId >= 1120) {
         windowStyle = 5;
      } else if(speakerId >= 1080) {
         windowStyle = 4;
      } else if(speakerId >= 1040) {
         windowStyle = 7;
      } else if(speakerId >= 1000) {
         windowStyle = 1;
      } else if(speakerId == 0) {
         windowStyle = GameSave.slots[0].jobType != 0 ? 7 : 1;
      } else if(speakerId <= 11) {
         windowStyle = speakers[speakerId][7] != 0 ? 7 : 1;
      } else {
         short style = speakers[speakerId][7];
         if(style == 0) {
            windowStyle = 1;
         } else if(style == 1) {
            windowStyle = 7;
         } else if(style == 2) {
            windowStyle = 4;
         } else if(style == 3) {
            windowStyle = 5;
         } else {
            windowStyle = 0;
         }
      }
   }

   public static long now() {
      return System.currentTimeMillis();
   }

   // Draws the field, advances the running commands and then executes script opcodes until one has to wait.
   public static void runScriptLoop() {
      GameSave.drawBottomLayer();
      GameRenderer.setColorRgb(65536, 65536, 65536);
      // The map layers are skipped while fadeAlpha is exactly 255. settings[6] picks variant 0 or
      // 1 for both tile layers.
      if(fadeAlpha != 255) {
         int[] settings = GameSave.settings;
         GameRenderer.drawTileMap(settings[6] == 0 ? 0 : 1);
         GameRenderer.drawShadows();
         GameRenderer.drawSpriteList(drawMode);
         GameRenderer.drawTileMapOverlay(settings[6] == 0 ? 0 : 1);
         GameRenderer.drawBackdrop(0);
      }

      EffectManager.drawSprites(1);
      commandActive = false;
      String[] names = speakerNames;
      int[][] commands = commandSlots;
      // Skip: when a skip offset is set and input flag 103 arrives, every command except a type 15
      // black cover is cancelled, the names are blanked and reading jumps to scriptBase +
      // skipOffset. Keeping type 15 keeps a faded-out screen dark across the jump.
      if(skipOffset >= 0 && GameSave.consumeFlag(103)) {
         for(int slot = 0; slot < 8; ++slot) {
            if(commands[slot][0] != 15) {
               for(int field = 0; field < 8; ++field) {
                  commands[slot][field] = 0;
               }
            }
         }

         for(int name = 0; name < 4; ++name) {
            names[name] = "";
         }

         scriptPos = scriptBase + skipOffset;
      }

      // busy is rebuilt each frame by the handlers below.
      busy = 0;
      long[][] times = commandTimes;

      // Slots are handled in order from 0 to 7, so what a later slot draws lands over what an
      // earlier one drew.
      for(int slot = 0; slot < 8; ++slot) {
         int[] command = commands[slot];
         int type = command[0];
         if(type != 0) {
            commandActive = true;
         }

         switch(type) {
         case 2: {
            // Camera scroll. Fields 1 and 2 are total offsets in thousandths of a tile, field 3
            // the duration in ms, and fields 4 and 5 the starting camera tile. With field 1 at
            // 3000, a 600 ms duration and 300 ms elapsed, dx is 1500, so cameraX becomes the start
            // plus 1 and cameraFloatX 0.5. A value of -1500 gives -1 and -0.5, because Java
            // division and remainder keep the sign. The handler never sets busy.
            int elapsed = (int)(now() - times[slot][0]);
            int duration = command[3];
            if(elapsed > duration) {
               elapsed = duration;
            }

            int dx = command[1] * elapsed / duration;
            GameRenderer.cameraX = dx / 1000 + command[4];
            GameRenderer.cameraFloatX = dx % 1000 / 1000.0F;
            int dy = command[2] * elapsed / duration;
            GameRenderer.cameraY = dy / 1000 + command[5];
            GameRenderer.cameraFloatY = dy % 1000 / 1000.0F;
            if(elapsed >= duration) {
               command[0] = 0;
            }
            break;
         }
         case 3: {
            // Message window with a speaker. Capping the start at 20000 ms ago keeps the int cast
            // of the elapsed time small during long waits.
            long time = now();
            if(time - times[slot][0] > 20000L) {
               times[slot][0] = now() - 20000L;
            }

            // The panel grows toward size 187 and its height follows as size*31/187, so size 93
            // gives height 15.
            int size = (int)MathUtil.progress(now(), times[slot][0], 185L, 300L);
            if(size > 187) {
               size = 187;
            }

            int height = size * 31 / 187;
            GameRenderer.drawPanel(185 - size, 341 - height, size * 2 + 50, height * 2 + 50, windowStyle, 0.85F);
            busy = 1;
            if(size >= 187) {
               // Text is shown only after the bridge reports textReady. Then layer bitmap 2
               // becomes texture 8, the reveal clock starts, and input is cleared so a press made
               // while the window grew is not taken as a skip.
               if(!messageOpened) {
                  drawMessageGauge(0);
                  if(GameSave.bridge.textReady) {
                     messageOpened = true;
                     GameRenderer.uploadTexture(8, GameSave.layerBitmaps[2]);
                     gaugeStartTime = now();
                     GameSave.clearInput();
                  }
               }

               if(messageOpened) {
                  if(drawMessageGauge(1)) {
                     // A named speaker sets pairCounts[0] to 15. The check after the slot pass
                     // keeps that value, and flag 103 stores the message in the history only while
                     // it is set.
                     if(!names[0].equals("")) {
                        GameSave.pairCounts[0] = 15;
                     }

                     // Inputs 96, 97 and 20 close the window; the consumeFlag calls short-circuit,
                     // so at most one of them is consumed per frame. When none arrives, flag 103
                     // with the mark set saves the message; if it was new, sound 21 plays and the
                     // slotCounts popup fields are filled.
                     if(!GameSave.consumeFlag(96) && !GameSave.consumeFlag(97) && !GameSave.consumeFlag(20)) {
                        if(GameSave.pairCounts[0] == 15 && GameSave.consumeFlag(103) && pushTextHistory()) {
                           Game.playSe(21);
                           int[] popup = GameSave.slotCounts;
                           popup[0] = 4;
                           popup[2] = 80;
                           popup[3] = 13152511;
                           popup[4] = 120;
                        }
                     } else {
                        // Closing frees the face texture, records lastMessageTime for the 1000 ms
                        // rule and clears busy, so decoding can continue this frame unless a later
                        // slot sets busy again.
                        GameSave.pairCounts[0] = -1;
                        messageFlag = false;
                        command[0] = 0;
                        if(faceImage > 0) {
                           GameRenderer.deleteTexture(faceImage);
                        }

                        faceImage = 0;
                        lastMessageTime = now();
                        busy = 0;
                     }
                  } else {
                     // While the reveal runs, input is dropped every frame and the history mark is
                     // removed.
                     GameSave.clearInput();
                     GameSave.pairCounts[0] = -1;
                  }
               }
            }
            break;
         }
         case 8: {
            // Yes/no choice. Field 6 holds the cursor, 0 or 1. Fields 4 and 5 hold the targets for
            // the first and second option, relative to scriptBase; -1 carries on after the opcode.
            // The window growth and the text wait work as in type 3.
            long time = now();
            if(time - times[slot][0] > 20000L) {
               times[slot][0] = now() - 20000L;
            }

            int size = (int)MathUtil.progress(now(), times[slot][0], 185L, 300L);
            if(size > 187) {
               size = 187;
            }

            int height = size * 31 / 187;
            GameRenderer.drawPanel(185 - size, 341 - height, size * 2 + 50, height * 2 + 50, windowStyle, 0.85F);
            busy = 1;
            if(size >= 187) {
               if(!messageOpened) {
                  drawMessageGauge(0);
                  if(GameSave.bridge.textReady) {
                     messageOpened = true;
                     GameRenderer.uploadTexture(8, GameSave.layerBitmaps[2]);
                     gaugeStartTime = now();
                     GameSave.clearInput();
                  }
               }

               if(messageOpened) {
                  if(drawMessageGauge(1)) {
                     // Once the question is fully shown, the choice box is drawn with the cursor
                     // bar on row field 6, 25 units per row, and the selected label in the first
                     // of the two colours.
                     GameRenderer.drawPanel(316.0F, 328.0F, 106.0F, 76.0F, 301, 0.6F);
                     MathUtil.setPulse(GameSave.scaleFactors[2], 0.1F, 0.6F);
                     GameRenderer.drawFrameQuad(320.0F, command[6] * 25 + 341, 98.0F, 26.0F, 0.15F, 0.28F, 0.45F, 0.35F, 0.55F, 0.75F);
                     GameRenderer.setAlphaByte(255);
                     GameRenderer.drawLabel(347, 342, command[6] == 0 ? 16777215 : 5789784, "\u306f\u3000\u3044");
                     GameRenderer.drawLabel(347, 367, command[6] == 1 ? 16777215 : 5789784, "\u3044\u3044\u3048");
                     GameRenderer.drawAnimatedIcon(320, command[6] * 25 + 342, 48);
                     // Only input 96 confirms, and 19 or 20 flips the cursor between the rows. No
                     // input cancels, so the window stays until a choice is made.
                     if(GameSave.consumeFlag(96)) {
                        int target;
                        if(command[6] == 0) {
                           target = command[4];
                           if(target != -1) {
                              scriptPos = scriptBase + target;
                           }
                        } else {
                           target = command[5];
                           if(target != -1) {
                              scriptPos = scriptBase + target;
                           }
                        }

                        Game.playSe(1);
                        messageFlag = false;
                        command[0] = 0;
                        if(faceImage > 0) {
                           GameRenderer.deleteTexture(faceImage);
                        }

                        faceImage = 0;
                        lastMessageTime = now();
                        busy = 0;
                     } else if(GameSave.consumeFlag(19) || GameSave.consumeFlag(20)) {
                        command[6] = command[6] == 0 ? 1 : 0;
                     }
                  } else {
                     GameSave.clearInput();
                  }
               }
            }
            break;
         }
         case 9: {
            // Narration with no panel, drawn by updateGauge. A positive field 4 closes it that
            // many ms after times[1], with input ignored. A negative field 4 closes it after its
            // absolute value in ms or on input 96, 97 or 20, and 0 waits for input. times[1] is
            // set when the opcode runs, so with field 4 at 3000 and a 2000 ms reveal the text
            // stays up about 1000 ms more.
            long time = now();
            if(time - times[slot][0] > 20000L) {
               times[slot][0] = now() - 20000L;
            }

            busy = 1;
            if(!messageOpened) {
               updateGauge(0);
               if(GameSave.bridge.textReady) {
                  messageOpened = true;
                  GameRenderer.uploadTexture(8, GameSave.layerBitmaps[2]);
                  gaugeStartTime = now();
                  GameSave.clearInput();
               }
            }

            if(messageOpened) {
               if(updateGauge(1)) {
                  int wait = command[4];
                  if(wait > 0) {
                     int elapsed = (int)(now() - times[slot][1]);
                     if(elapsed > command[4]) {
                        messageFlag = false;
                        command[0] = 0;
                        lastMessageTime = now();
                        busy = 0;
                     }
                  } else if(wait < 0) {
                     if((int)(now() - times[slot][1]) > Math.abs(command[4])) {
                        command[0] = 0;
                        lastMessageTime = now();
                        busy = 0;
                     }

                     if(GameSave.consumeFlag(96) || GameSave.consumeFlag(97) || GameSave.consumeFlag(20)) {
                        messageFlag = false;
                        command[0] = 0;
                        lastMessageTime = now();
                        busy = 0;
                     }
                  } else if(GameSave.consumeFlag(96) || GameSave.consumeFlag(97) || GameSave.consumeFlag(20)) {
                     messageFlag = false;
                     command[0] = 0;
                     lastMessageTime = now();
                     busy = 0;
                  }
               } else {
                  GameSave.clearInput();
               }
            }
            break;
         }
         case 20: {
            // Plain wait: holds the script until field 1 ms have passed since the start time.
            int elapsed = (int)(now() - times[slot][0]);
            if(elapsed >= command[1]) {
               command[0] = 0;
            } else {
               busy = 1;
            }
            break;
         }
         case 30: {
            // Face flash in texture 12 that does not hold the script. It is invisible for 400 ms,
            // fades in over the next 700 ms and stays at 255 until 4300 ms. It then fades out by
            // 5000 ms and frees the slot at 5200. At 750 ms the alpha is (750-400)*255/700 = 127.
            int elapsed = (int)(now() - times[slot][0]);
            int alpha;
            if(elapsed <= 1100) {
               alpha = (elapsed - 400) * 255 / 700;
               if(alpha < 0) {
                  alpha = 0;
               }

               if(alpha > 255) {
                  alpha = 255;
               }
            } else if(elapsed > 4300) {
               alpha = 255 - (elapsed - 4300) * 255 / 700;
               if(elapsed > 5000 || alpha < 0) {
                  alpha = 0;
               }
            } else {
               alpha = 255;
            }

            if(alpha > 0) {
               GameRenderer.setAlphaByte(alpha);
               GameRenderer.drawTexturedQuad(12, 292.0F, 276.0F, 128.0F, 144.0F, 0.0F, 0.0F);
               GameRenderer.setAlphaByte(255);
            }

            if(elapsed >= 5200) {
               command[0] = 0;
               times[slot][0] = 0L;
            }
            break;
         }
         case 32: {
            // Move of cell field 4 that does not hold the script. Each time stepMove(field 1)
            // reports a finished step, the repeat count in field 2 drops and another
            // startMove(field 3) begins; the slot frees when the count reaches 0.
            Effect[] events = GameSave.cells;
            if(events[command[4]].stepMove(command[1])) {
               if(--command[2] <= 0) {
                  command[0] = 0;
               } else {
                  events[command[4]].startMove(command[3]);
               }
            }
            break;
         }
         case 45: {
            // Leader move, repeated field 3 times. crossMapEdge runs between steps so a walk can
            // cross into a neighbouring map of the grid. When field 1 is 0 (opcode 45) the camera
            // follows the leader. Opcode 46 leaves it fixed.
            if(BattleState.stepPlayer(command[2])) {
               // Field 2 is the step argument derived from the direction and field 4 the move
               // argument, as opcode 45 stores them. Like type 32 this never sets busy, so opcode
               // 47 is how a script waits for the walk.
               if(--command[3] <= 0) {
                  command[0] = 0;
               } else {
                  BattleState.startPlayerMove(command[4]);
                  crossMapEdge(GameSave.slots[0].facing);
               }
            }

            if(command[1] == 0) {
               PlayerCharacter leader = GameSave.slots[0];
               GameRenderer.cameraX = leader.tileX;
               GameRenderer.cameraFloatX = leader.animOffsetX;
               GameRenderer.cameraY = leader.tileY;
               GameRenderer.cameraFloatY = leader.animOffsetY;
            }
            break;
         }
         case 85: {
            // Posts UiTask 4 to the UI thread every frame and holds the script until Game.timer /
            // 100 reaches field 1; field 1 at 50 releases once the timer is 5000 or more.
            AJ0017Trial activity = GameSave.activity;
            activity.runOnUiThread(new UiTask(activity, 4));
            long progress = Game.timer / 100L;
            if(progress >= command[1]) {
               command[0] = 0;
            } else {
               busy = 1;
            }
            break;
         }
         case 126:
            // Holds the script until input 96 or 97 arrives; only one of the two is consumed.
            if(!GameSave.consumeFlag(96) && !GameSave.consumeFlag(97)) {
               busy = 1;
            } else {
               command[0] = 0;
            }
            break;
         case 60: {
            // White counterpart of type 14: the alpha falls from 255 over the fadeSpeed duration,
            // and the slot is freed only when the computed alpha goes below 0.
            GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
            GameRenderer.setAlphaByte(fadeAlpha);
            GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
            GameRenderer.setAlphaByte(255);
            int speed = fadeSpeed;
            int alpha = 255 - (int)(speed == 1 ? MathUtil.progress(now(), times[slot][0], 255L, 1200L)
                  : speed == 2 ? MathUtil.progress(now(), times[slot][0], 255L, 300L)
                  : MathUtil.progress(now(), times[slot][0], 255L, 666L));
            if(alpha < 0) {
               command[0] = 0;
               alpha = 0;
            }

            if(alpha > 255) {
               alpha = 255;
            }

            fadeAlpha = alpha;
            break;
         }
         case 61: {
            // White fade that holds: the alpha rises toward 255 and the slot never frees itself,
            // keeping the screen white until opcode 14, 60 or 78 removes it. Its start is capped
            // at 20000 ms ago, as in the message slots.
            GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
            GameRenderer.setAlphaByte(fadeAlpha);
            GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
            GameRenderer.setAlphaByte(255);
            int speed = fadeSpeed;
            int alpha = (int)(speed == 1 ? MathUtil.progress(now(), times[slot][0], 255L, 1200L)
                  : speed == 2 ? MathUtil.progress(now(), times[slot][0], 255L, 300L)
                  : MathUtil.progress(now(), times[slot][0], 255L, 666L));
            if(alpha < 0) {
               alpha = 0;
            }

            if(alpha > 255) {
               alpha = 255;
            }

            fadeAlpha = alpha;
            long time = now();
            if(time - times[slot][0] > 20000L) {
               times[slot][0] = now() - 20000L;
            }
            break;
         }
         case 78: {
            // Tinted counterpart of type 14, with 144 in place of 255; the tint is set back to
            // white after drawing.
            GameRenderer.setTintColor(0.1F, 0.03F, 0.3F);
            GameRenderer.setAlphaByte(fadeAlpha);
            GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
            GameRenderer.setAlphaByte(255);
            GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
            int speed = fadeSpeed;
            int alpha = 144 - (int)(speed == 1 ? MathUtil.progress(now(), times[slot][0], 144L, 1200L)
                  : speed == 2 ? MathUtil.progress(now(), times[slot][0], 144L, 300L)
                  : MathUtil.progress(now(), times[slot][0], 144L, 666L));
            if(alpha < 0) {
               command[0] = 0;
               alpha = 0;
            }

            if(alpha > 144) {
               alpha = 144;
            }

            fadeAlpha = alpha;
            break;
         }
         case 79: {
            // Tinted fade that holds: the alpha rises toward 144 and, like types 15 and 61, the
            // slot stays until opcode 14, 60 or 78 removes it.
            GameRenderer.setTintColor(0.1F, 0.03F, 0.3F);
            GameRenderer.setAlphaByte(fadeAlpha);
            GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
            GameRenderer.setAlphaByte(255);
            GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
            int speed = fadeSpeed;
            int alpha = (int)(speed == 1 ? MathUtil.progress(now(), times[slot][0], 144L, 1200L)
                  : speed == 2 ? MathUtil.progress(now(), times[slot][0], 144L, 300L)
                  : MathUtil.progress(now(), times[slot][0], 144L, 666L));
            if(alpha < 0) {
               alpha = 0;
            }

            if(alpha > 144) {
               alpha = 144;
            }

            fadeAlpha = alpha;
            long time = now();
            if(time - times[slot][0] > 20000L) {
               times[slot][0] = now() - 20000L;
            }
            break;
         }
         case 200: {
            // Field 1 is a stage counter: 0 waits for the first bridge result and then posts
            // request 9; 1 applies the purchase on success or moves to 9 on any other result; 2
            // and 9 clear the overlay on either reply and end the command. Until the command ends, it
            // keeps the script busy.
            int state = command[1];
            if(state == 0) {
               if(GameSave.bridge.hasResult()) {
                  command[1] = 1;
                  GameSave.bridge.post(9, GameSave.storeContext);
               }
            } else if(state == 1) {
               // Bit 2 of GameRenderer.mode, which startSpecialEvent sets, is cleared on either
               // reply; bit 4 is set on success and cleared by the final reply.
               if(GameSave.bridge.hasResult() && GameSave.bridge.succeeded) {
                  GameRenderer.mode &= ~2;
                  command[1] = 2;
                  GameSave.applyPurchase();
                  PurchaseStore.commit();
                  GameUtils.setEvent(50);
                  GameSave.unlockFlags |= 1;
                  Game.recordUnlock(18);
                  GameRenderer.mode |= 4;
                  GameSave.bridge.post(8, GameSave.storeContext);
               } else if(GameSave.bridge.hasResult()) {
                  GameRenderer.mode &= ~2;
                  command[1] = 9;
               }
            } else if(state == 2 || state == 9) {
               if(GameSave.bridge.hasResult() && GameSave.bridge.confirmed) {
                  GameRenderer.mode &= ~4;
                  command[1] = 0;
                  command[0] = 0;
                  GameData.resetView();
               } else if(GameSave.bridge.hasResult()) {
                  GameRenderer.mode &= ~4;
                  command[1] = 0;
                  command[0] = 0;
                  GameData.resetView();
               }
            }

            if(command[0] != 0) {
               busy = 1;
            }
            break;
         }
         case 201: {
            // Same stage sequence as type 200, but a successful purchase sets event 252, unlock
            // bit 0x100 and unlock record 49.
            int state = command[1];
            if(state == 0) {
               if(GameSave.bridge.hasResult()) {
                  command[1] = 1;
                  GameSave.bridge.post(9, GameSave.storeContext);
               }
            } else if(state == 1) {
               if(GameSave.bridge.hasResult() && GameSave.bridge.succeeded) {
                  GameRenderer.mode &= ~2;
                  command[1] = 2;
                  GameSave.applyPurchase();
                  PurchaseStore.commit();
                  GameUtils.setEvent(252);
                  GameSave.unlockFlags |= 0x100;
                  Game.recordUnlock(49);
                  GameRenderer.mode |= 4;
                  GameSave.bridge.post(8, GameSave.storeContext);
               } else if(GameSave.bridge.hasResult()) {
                  GameRenderer.mode &= ~2;
                  command[1] = 9;
               }
            } else if(state == 2 || state == 9) {
               if(GameSave.bridge.hasResult() && GameSave.bridge.confirmed) {
                  GameRenderer.mode &= ~4;
                  command[1] = 0;
                  command[0] = 0;
                  GameData.resetView();
               } else if(GameSave.bridge.hasResult()) {
                  GameRenderer.mode &= ~4;
                  command[1] = 0;
                  command[0] = 0;
                  GameData.resetView();
               }
            }

            if(command[0] != 0) {
               busy = 1;
            }
            break;
         }
         case 14: {
            // Fade from black: the alpha falls from 255 over the fadeSpeed duration, and the slot
            // is freed only when the computed alpha goes below 0. resetState and opcode 14 start
            // it.
            GameRenderer.setTintColor(0.0F, 0.0F, 0.0F);
            GameRenderer.setAlphaByte(fadeAlpha);
            GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
            GameRenderer.setAlphaByte(255);
            GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
            int speed = fadeSpeed;
            int alpha = 255 - (int)(speed == 1 ? MathUtil.progress(now(), times[slot][0], 255L, 1200L)
                  : speed == 2 ? MathUtil.progress(now(), times[slot][0], 255L, 300L)
                  : MathUtil.progress(now(), times[slot][0], 255L, 666L));
            if(alpha < 0) {
               command[0] = 0;
               alpha = 0;
            }

            if(alpha > 255) {
               alpha = 255;
            }

            fadeAlpha = alpha;
            break;
         }
         case 15: {
            // Fade to black that holds: the alpha rises toward 255 and the slot stays. The screen
            // remains dark until opcode 14, 60 or 78 clears it, and the skip also leaves it in
            // place.
            GameRenderer.setTintColor(0.0F, 0.0F, 0.0F);
            GameRenderer.setAlphaByte(fadeAlpha);
            GameRenderer.drawColorRect(-2.0F, -2.0F, 424.0F, 424.0F);
            GameRenderer.setAlphaByte(255);
            GameRenderer.setTintColor(1.0F, 1.0F, 1.0F);
            int speed = fadeSpeed;
            int alpha = (int)(speed == 1 ? MathUtil.progress(now(), times[slot][0], 255L, 1200L)
                  : speed == 2 ? MathUtil.progress(now(), times[slot][0], 255L, 300L)
                  : MathUtil.progress(now(), times[slot][0], 255L, 666L));
            if(alpha < 0) {
               alpha = 0;
            }

            if(alpha > 255) {
               alpha = 255;
            }

            fadeAlpha = alpha;
            long time = now();
            if(time - times[slot][0] > 20000L) {
               times[slot][0] = now() - 20000L;
            }
            break;
         }
         case 16: {
            // Same as type 32, except that it sets busy while the move runs, so the script waits
            // for it.
            Effect[] events = GameSave.cells;
            if(events[command[4]].stepMove(command[1])) {
               if(--command[2] <= 0) {
                  command[0] = 0;
               } else {
                  events[command[4]].startMove(command[3]);
               }
            }

            if(command[0] != 0) {
               busy = 1;
            }
            break;
         }
         default:
            break;
         }
      }

      EffectManager.drawSprites(2);
      // After the pass, while commands run and no skip is armed, both pairCounts entries are reset
      // to -1. They survive only when entry 0 is -1 or the 15 mark and entry 1 is -1, which keeps
      // the history mark alive across frames.
      if(commandActive && skipOffset == -1) {
         int[] state = GameSave.pairCounts;
         int first = state[0];
         if(first != -1 && first != 15 || state[1] != -1) {
            state[1] = -1;
            state[0] = -1;
         }
      }

      // Any handler that set busy ends the frame here; commands that did not set it let decoding
      // go ahead.
      if(busy > 0) {
         return;
      }

      scriptRunning = true;

      // Opcodes run one after another in the same frame until one clears scriptRunning or returns.
      while(scriptRunning) {
         opcode = readShort();
         int slot = 0;

         // Finds the first free slot, with 10 standing for none. Every opcode needs one, even
         // those that never use it, so with all eight slots occupied the opcode is un-read and
         // tried again next frame.
         while(true) {
            if(slot >= 8) {
               slot = 10;
               break;
            }

            if(commands[slot][0] == 0) {
               break;
            }

            ++slot;
         }

         if(slot == 10) {
            scriptPos -= 2;
            return;
         }

         byte[] buffer = messageBuffer;
         switch(opcode) {
         case 0: {
            // End of script. It re-reads itself each frame until every slot is free, so a held
            // fade has to be cleared before it. It then clears needsRefresh on the front four
            // members, switches to scene 3, turns the focused event back and ends the event.
            int active = 0;

            for(int other = 0; other < 8; ++other) {
               if(commands[other][0] != 0) {
                  ++active;
               }
            }

            if(active > 0) {
               scriptPos -= 2;
               scriptRunning = false;
               continue;
            }

            for(int member = 0; member < 4; ++member) {
               PlayerCharacter partyMember = GameSave.slots[member];
               if(partyMember.id >= 0) {
                  partyMember.needsRefresh = false;
               }
            }

            scriptRunning = false;
            GameSave.scene = 3;
            restoreDirection();
            BattleState.endEvent();
            GameSave.clearInput();
            continue;
         }
         case 1:
            // Camera jump to tile x, y with no sub-tile offset.
            GameRenderer.cameraX = readShort();
            GameRenderer.cameraY = readShort();
            GameRenderer.cameraFloatY = 0.0F;
            GameRenderer.cameraFloatX = 0.0F;
            continue;
         case 2:
            // Scroll: the two tile offsets are stored times 1000 to match the handler's
            // thousandths, then the duration is read. The current camera is saved as the start
            // point. Decoding pauses for this frame only, since the handler never sets busy.
            commands[slot][0] = 2;
            commands[slot][1] = readShort() * 1000;
            commands[slot][2] = readShort() * 1000;
            commands[slot][3] = readShort();
            commands[slot][4] = GameRenderer.cameraX;
            commands[slot][5] = GameRenderer.cameraY;
            times[slot][0] = GameSave.now();
            scriptRunning = false;
            continue;
         case 3: {
            // Message with a speaker: the operand is the speaker id, followed by the text inline
            // up to a 0 byte. The 0 is stepped over after the copy, and 126 plus a 0 are appended
            // in the buffer.
            updateDirection();
            commands[slot][0] = 3;
            commands[slot][1] = readShort();
            commands[slot][3] = 0;
            commands[slot][2] = 0;
            commands[slot][4] = -1;
            names[0] = GameSave.getUnitName(commands[slot][1]);
            int length = 0;

            while(true) {
               byte ch = scriptImage[scriptPos];
               if(ch == 0) {
                  break;
               }

               buffer[length] = ch;
               ++scriptPos;
               ++length;
            }

            buffer[length] = 126;
            buffer[length + 1] = 0;
            ++scriptPos;
            messageOpened = false;
            messageFlag = false;
            InputState bridge = GameSave.bridge;
            bridge.textChars = (bridge.text = new String(buffer)).toCharArray();
            GameSave.bridge.send(6, 0, 0);
            speakerId = commands[slot][1];
            updateSpeakerFace();
            // A message that follows another by less than 1000 ms is backdated 5000 ms, so, as in
            // loadTextEntry, its window appears without the opening animation.
            if(now() - lastMessageTime < 1000L) {
               times[slot][0] = now() - 5000L;
            } else {
               times[slot][0] = now();
            }

            scriptRunning = false;
            GameSave.clearInput();
            continue;
         }
         case 4: {
            // Jumps to scriptBase + target when the event flag is set; opcode 6 jumps when it is
            // not.
            short flag = readShort();
            short target = readShort();
            if(GameUtils.isEventSet(flag)) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 5:
            // Opcode 5 sets an event flag and opcode 7 clears one.
            GameUtils.setEvent(readShort());
            continue;
         case 6: {
            short flag = readShort();
            short target = readShort();
            if(!GameUtils.isEventSet(flag)) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 7:
            GameUtils.clearEvent(readShort());
            continue;
         case 8:
         case 69: {
            // Choice: speaker id, inline text, then the two targets. Opcode 69 starts the cursor
            // on the second option; both run as type 8.
            updateDirection();
            commands[slot][0] = 8;
            commands[slot][1] = readShort();
            commands[slot][3] = 0;
            commands[slot][2] = 0;
            names[0] = GameSave.getUnitName(commands[slot][1]);
            commands[slot][6] = opcode == 69 ? 1 : 0;
            messageFlag = false;
            int length = 0;

            while(true) {
               byte ch = scriptImage[scriptPos];
               if(ch == 0) {
                  break;
               }

               buffer[length] = ch;
               ++scriptPos;
               ++length;
            }

            buffer[length] = 126;
            buffer[length + 1] = 0;
            ++scriptPos;
            commands[slot][4] = readShort();
            commands[slot][5] = readShort();
            messageOpened = false;
            InputState bridge = GameSave.bridge;
            bridge.textChars = (bridge.text = new String(buffer)).toCharArray();
            GameSave.bridge.send(6, 0, 0);
            speakerId = commands[slot][1];
            updateSpeakerFace();
            if(now() - lastMessageTime < 1000L) {
               times[slot][0] = now() - 5000L;
            } else {
               times[slot][0] = now();
            }

            scriptRunning = false;
            GameSave.clearInput();
            continue;
         }
         case 9: {
            // Narration: inline text, then the end mode for field 4. No speaker, name or face is
            // set, and times[1] marks the start for the auto-close wait.
            commands[slot][0] = 9;
            commands[slot][3] = 0;
            commands[slot][2] = 0;
            commands[slot][1] = 0;
            messageFlag = false;
            int length = 0;

            while(true) {
               byte ch = scriptImage[scriptPos];
               if(ch == 0) {
                  break;
               }

               buffer[length] = ch;
               ++scriptPos;
               ++length;
            }

            buffer[length] = 126;
            buffer[length + 1] = 0;
            ++scriptPos;
            commands[slot][4] = readShort();
            messageOpened = false;
            InputState bridge = GameSave.bridge;
            bridge.textChars = (bridge.text = new String(buffer)).toCharArray();
            GameSave.bridge.send(6, 0, 0);
            if(now() - lastMessageTime < 1000L) {
               times[slot][0] = now() - 5000L;
            } else {
               times[slot][0] = now();
            }

            times[slot][1] = now();
            scriptRunning = false;
            GameSave.clearInput();
            continue;
         }
         case 10: {
            // Jumps when the item count is positive; opcode 11 does the same with equipCounts.
            short item = readShort();
            short target = readShort();
            if(GameSave.itemCounts[item] > 0) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 11: {
            short item = readShort();
            short target = readShort();
            if(GameSave.equipCounts[item] > 0) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 12:
            GameSave.activity.postToUiThread();
            continue;
         case 13: {
            // Music: -1 posts the track that was playing when the script started, -9 stops the
            // music, and track 24 becomes 49 once events 248 and 250 are both set.
            short track = readShort();
            if(track == -1) {
               GameSave.bridge.post(2, startBgm);
               continue;
            }

            if(track == -9) {
               GameUtils.stopMusic();
               continue;
            }

            if(GameUtils.isEventSet(248) && GameUtils.isEventSet(250) && track == 24) {
               track = 49;
            }

            GameSave.bridge.post(2, track);
            continue;
         }
         case 14:
            // Fade from black. It first cancels any holding cover (types 15, 61 and 79) so that
            // cover cannot keep the screen dark, then starts from alpha 255. Opcodes 60 and 78 do
            // the same for white and tint.
            for(int other = 0; other < 8; ++other) {
               int type = commands[other][0];
               if(type == 15 || type == 61 || type == 79) {
                  commands[other][0] = 0;
               }
            }

            commands[slot][0] = 14;
            fadeAlpha = 255;
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 15:
            // Fade to black that holds, starting from alpha 0.
            commands[slot][0] = 15;
            fadeAlpha = 0;
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 16: {
            // Blocking move of a cell: actor id, direction, repeat count and move argument. Ids
            // above 1000, and -1, are resolved through findActorSlot. Directions 0 to 3 map to
            // step arguments 2, 1, 3 and 4; any other direction leaves field 1 unchanged.
            commands[slot][0] = 16;
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            commands[slot][4] = eventIndex;
            short direction = readShort();
            Effect[] events = GameSave.cells;
            events[eventIndex].direction = direction;
            commands[slot][2] = readShort();
            commands[slot][3] = readShort();
            events[eventIndex].startMove(commands[slot][3]);
            if(direction == 0) {
               commands[slot][1] = 2;
            } else if(direction == 1) {
               commands[slot][1] = 1;
            } else if(direction == 2) {
               commands[slot][1] = 3;
            } else if(direction == 3) {
               commands[slot][1] = 4;
            }

            scriptRunning = false;
            continue;
         }
         case 17: {
            // Jumps when the variable equals the value. Variables are bytes, so a value stored by
            // opcode 18 wraps: storing 200 keeps -56, and a later compare with 200 does not match.
            short index = readShort();
            short value = readShort();
            short target = readShort();
            if(GameSave.variables[index] == value) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 18: {
            short index = readShort();
            short value = readShort();
            // The cast keeps only the low 8 bits of the operand.
            GameSave.variables[index] = (byte)value;
            continue;
         }
         case 19: {
            // Sets a cell's direction without moving it.
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            short direction = readShort();
            GameSave.cells[eventIndex].direction = direction;
            continue;
         }
         case 20:
            commands[slot][0] = 20;
            commands[slot][1] = readShort();
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 22: {
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            // Sets a cell's pose through setPose.
            short pose = readShort();
            GameSave.cells[eventIndex].setPose(pose);
            continue;
         }
         case 23: {
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            // Relocates a cell to a map, x, y and direction. It is loaded when it now belongs to
            // the current map and unloaded when it has left it, with loaded 0 and 1 as the two
            // states.
            Effect[] events = GameSave.cells;
            events[eventIndex].mapId = readShort();
            events[eventIndex].tileX = readShort();
            events[eventIndex].tileY = readShort();
            events[eventIndex].direction = readShort();
            Effect event = events[eventIndex];
            if(event.mapId == GameSave.mapId && event.loaded == 0) {
               event.load();
            }

            Effect current = events[eventIndex];
            if(current.mapId != GameSave.mapId && current.loaded == 1) {
               current.unload();
            }
            continue;
         }
         case 24: {
            // Jumps when any of the 12 party slots is free, that is, has id -1.
            short target = readShort();
            boolean hasFreeSlot = false;

            for(int member = 0; member < 12; ++member) {
               if(GameSave.slots[member].id == -1) {
                  hasFreeSlot = true;
                  break;
               }
            }

            if(hasFreeSlot) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 25: {
            // Adds a member. Reserve rows 12 to 19 are searched for the id, with 0 marking not
            // found, a value no searched row can have. A reserved member is restored from its row
            // into the first free slot, with inEvent set to the join type. Otherwise the member is
            // built with loadState, using mode 1 for join type 0 and 2 otherwise. With no free
            // slot, nothing is added. Join type 1 also calls selectActiveSlot, and ids 15, 357 and
            // 360 notify GameUtils.
            short memberId = readShort();
            short joinType = readShort();
            int reserve = 12;

            while(true) {
               if(reserve >= 20) {
                  reserve = 0;
                  break;
               }

               if(GameSave.getRowId(reserve) == memberId) {
                  break;
               }

               ++reserve;
            }

            boolean restored = false;
            if(reserve != 0) {
               for(int member = 0; member < 12; ++member) {
                  PlayerCharacter[] members = GameSave.slots;
                  PlayerCharacter partyMember = members[member];
                  if(partyMember.id == -1) {
                     partyMember.loadFromTable(reserve, 0);
                     members[member].inEvent = (byte)joinType;
                     GameSave.initSlotRow(reserve);
                     restored = true;
                     break;
                  }
               }
            }

            if(!restored) {
               for(int member = 0; member < 12; ++member) {
                  PlayerCharacter partyMember = GameSave.slots[member];
                  if(partyMember.id == -1) {
                     partyMember.loadState(memberId, joinType == 0 ? 1 : 2);
                     break;
                  }
               }
            }

            if(joinType == 1) {
               GameSave.selectActiveSlot();
            }

            GameSave.refreshSlots(1);
            if(memberId == 15 || memberId == 357 || memberId == 360) {
               GameUtils.onMemberJoined(memberId);
            }
            continue;
         }
         case 26:
            Game.playSe(readShort());
            continue;
         case 27: {
            // Jumps only when all seven items 480 to 486 either have an equipCounts value of
            // exactly 1 or are in the leader's equipment slot 4; six of the seven do not jump.
            short target = readShort();
            byte[] keyItems = GameSave.equipCounts;
            int found;
            if(keyItems[480] != 1 && GameSave.slots[0].equipment[4] != 480) {
               found = 0;
            } else {
               found = 1;
            }

            if(keyItems[481] == 1 || GameSave.slots[0].equipment[4] == 481) {
               ++found;
            }

            if(keyItems[482] == 1 || GameSave.slots[0].equipment[4] == 482) {
               ++found;
            }

            if(keyItems[483] == 1 || GameSave.slots[0].equipment[4] == 483) {
               ++found;
            }

            if(keyItems[484] == 1 || GameSave.slots[0].equipment[4] == 484) {
               ++found;
            }

            if(keyItems[485] == 1 || GameSave.slots[0].equipment[4] == 485) {
               ++found;
            }

            if(keyItems[486] == 1 || GameSave.slots[0].equipment[4] == 486) {
               ++found;
            }

            if(found == 7) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 28: {
            // Adds an amount to an item count and clamps the byte result to 0..99; opcode 29 does
            // the same with equipCounts.
            short index = readShort();
            short amount = readShort();
            byte[] items = GameSave.itemCounts;
            if((items[index] += amount) < 0) {
               items[index] = 0;
            }

            if(items[index] > 99) {
               items[index] = 99;
            }
            continue;
         }
         case 29: {
            short index = readShort();
            short amount = readShort();
            byte[] keyItems = GameSave.equipCounts;
            if((keyItems[index] += amount) < 0) {
               keyItems[index] = 0;
            }

            if(keyItems[index] > 99) {
               keyItems[index] = 99;
            }
            continue;
         }
         case 30: {
            // Face flash. The image name is built from f, the padZeroThree form of the id and a
            // suffix letter, so expression 2 picks c. Face 0 takes the leader's unitIndex and
            // variant instead. The image loads as texture 12 and type 30 starts without pausing
            // decoding.
            short faceId = readShort();
            short expression = readShort();
            String imageName;
            if(faceId == 0) {
               PlayerCharacter[] members = GameSave.slots;
               String number = GameUtils.padZeroThree(members[0].unitIndex);
               byte leaderExpression = members[0].variant;
               imageName = "f" + number + expressionSuffixes[leaderExpression];
            } else {
               imageName = "f" + GameUtils.padZeroThree(faceId) + expressionSuffixes[expression];
            }

            GameRenderer.loadTexture(12, imageName);
            commands[slot][0] = 30;
            times[slot][0] = now();
            continue;
         }
         case 31:
            // 0 frees the two ending textures; any other value loads them.
            if(readShort() == 0) {
               GameRenderer.deleteTexture(18);
               GameRenderer.deleteTexture(19);
               GameSave.endingLoaded = false;
               continue;
            }

            GameRenderer.loadTexture(18, "end1");
            GameRenderer.loadTexture(19, "end2");
            GameSave.endingLoaded = true;
            continue;
         case 32: {
            // Same operands and direction mapping as opcode 16, but the move does not hold the
            // script, so decoding continues.
            commands[slot][0] = 32;
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            commands[slot][4] = eventIndex;
            short direction = readShort();
            Effect[] events = GameSave.cells;
            events[eventIndex].direction = direction;
            commands[slot][2] = readShort();
            commands[slot][3] = readShort();
            events[eventIndex].startMove(commands[slot][3]);
            if(direction == 0) {
               commands[slot][1] = 2;
            } else if(direction == 1) {
               commands[slot][1] = 1;
            } else if(direction == 2) {
               commands[slot][1] = 3;
            } else if(direction == 3) {
               commands[slot][1] = 4;
            }
            continue;
         }
         case 34: {
            // Treasure pickup from eventParams, with no operands. It marks flag M from entry 4 and
            // adds 10 to field 3 of the tile at x entry 8, y entry 9. Kind 0 then adds entry 3 as
            // gold, kind 1 adds one of item entry 3 and kind 2 one key item; both item counts are
            // capped at 99.
            short[] params = eventParams;
            GameUtils.setFlagM(params[4]);
            GameRenderer.tileDetails[params[9]][params[8]][3] += 10;
            short kind = params[2];
            if(kind == 0) {
               GameSave.gold += params[3];
               continue;
            }

            if(kind == 1) {
               byte[] items = GameSave.itemCounts;
               short index = params[3];
               if(++items[index] > 99) {
                  items[index] = 99;
               }
               continue;
            }

            if(kind == 2) {
               byte[] keyItems = GameSave.equipCounts;
               short index = params[3];
               if(++keyItems[index] > 99) {
                  keyItems[index] = 99;
               }
            }
            continue;
         }
         case 35: {
            // Starts an encounter. Three operands go into Game.encounterParams, and the current
            // music is saved for resetState unless the track operand is -1. The scene becomes 20
            // and a transition starts; decoding stops here.
            scriptRunning = false;
            Game.eventState = 1;
            int[] args = Game.encounterParams;
            args[0] = readShort();
            args[1] = readShort();
            args[2] = readShort();
            savedBgm = Game.currentBgm;
            int track = args[1];
            if(track == -1) {
               savedBgm = -1;
            }

            GameSave.scene = 20;
            if(track != -1) {
               GameSave.activity.postToUiThread();
            }

            int[] state = GameSave.pairCounts;
            state[1] = -1;
            state[0] = -1;
            GameSave.modeStep = 0;
            Game.startTransition();
            continue;
         }
         case 36: {
            // Special event by kind; the second operand is read and ignored. A nonzero result from
            // startSpecialEvent, such as 200, becomes the slot type with stage 0 and stops
            // decoding.
            short kind = readShort();
            readShort();
            int result = startSpecialEvent(kind);
            if(result != 0) {
               scriptRunning = false;
               commands[slot][0] = result;
               commands[slot][1] = 0;
            }
            continue;
         }
         case 37: {
            // Places the leader. The operands overwrite the leader's tile and facing in every
            // case. Map -1 then teleports back to savedPosition, a different map teleports there,
            // and the current map only re-centres the camera.
            short map = readShort();
            PlayerCharacter[] members = GameSave.slots;
            members[0].tileX = readShort();
            members[0].tileY = readShort();
            members[0].facing = readShort();
            if(map == -1) {
               int[] position = savedPosition;
               BattleState.teleport(position[0], position[1], position[2], position[3]);
               continue;
            }

            if(GameSave.mapId != map) {
               PlayerCharacter leader = members[0];
               BattleState.teleport(map, leader.tileX, leader.tileY, leader.facing);
               continue;
            }

            PlayerCharacter leader = members[0];
            GameRenderer.cameraX = leader.tileX;
            GameRenderer.cameraFloatX = leader.animOffsetX;
            GameRenderer.cameraY = leader.tileY;
            GameRenderer.cameraFloatY = leader.animOffsetY;
            continue;
         }
         case 38:
            // Event mode 1; resetState puts it back to 0.
            GameUtils.setEventMode(1);
            continue;
         case 39:
            // Java evaluates arguments left to right, so the operands are the effect id, the
            // rectangle's x, y, w and h, then the last two arguments.
            EffectManager.spawnEffect(readShort(), new Rect2(readShort(), readShort(), readShort(), readShort()), readShort(), readShort(), 0);
            continue;
         case 41:
            // Opcode 41 sets needsRefresh on each filled front slot and opcode 42 clears it.
            for(int member = 0; member < 4; ++member) {
               PlayerCharacter partyMember = GameSave.slots[member];
               if(partyMember.id >= 0) {
                  partyMember.needsRefresh = true;
               }
            }
            continue;
         case 42:
            for(int member = 0; member < 4; ++member) {
               PlayerCharacter partyMember = GameSave.slots[member];
               if(partyMember.id >= 0) {
                  partyMember.needsRefresh = false;
               }
            }
            continue;
         case 43: {
            // Waits for camera scrolls: while any type 2 is active, the opcode re-reads itself
            // next frame.
            int scrolling = 0;

            for(int other = 0; other < 8; ++other) {
               if(commands[other][0] == 2) {
                  ++scrolling;
               }
            }

            if(scrolling > 0) {
               scriptPos -= 2;
               scriptRunning = false;
            }
            continue;
         }
         case 44:
            // Hands over to the title screen with the operand and switches to scene 6, ending
            // decoding.
            scriptRunning = false;
            TitleScreen.start(readShort());
            TitleScreen.active = true;
            GameSave.scene = 6;
            continue;
         case 45:
         case 46: {
            // Leader walk: direction (a negative value keeps the current facing), repeat count and
            // move argument. The direction maps to step arguments 2, 1, 3 and 4, as for cells.
            // Decoding continues, and opcode 47 waits for the walk.
            commands[slot][0] = 45;
            commands[slot][1] = opcode == 46 ? 1 : 0;
            int direction = readShort();
            if(direction >= 0) {
               GameSave.slots[0].facing = direction;
            } else {
               direction = GameSave.slots[0].facing;
            }

            commands[slot][3] = readShort();
            commands[slot][4] = readShort();
            BattleState.startPlayerMove(commands[slot][4]);
            if(direction == 0) {
               commands[slot][2] = 2;
            } else if(direction == 1) {
               commands[slot][2] = 1;
            } else if(direction == 2) {
               commands[slot][2] = 3;
            } else if(direction == 3) {
               commands[slot][2] = 4;
            }
            continue;
         }
         case 47: {
            // Waits for leader walks: while any type 45 is active, the opcode re-reads itself next
            // frame.
            int walking = 0;

            for(int other = 0; other < 8; ++other) {
               if(commands[other][0] == 45) {
                  ++walking;
               }
            }

            if(walking > 0) {
               scriptPos -= 2;
               scriptRunning = false;
            }
            continue;
         }
         case 48: {
            // Turns a cell toward the leader with the same rule as updateDirection, but keeps the
            // old direction in the cell's own savedDirection for opcode 113, overwriting it on
            // each call.
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            Effect event = GameSave.cells[eventIndex];
            int x = event.tileX;
            PlayerCharacter leader = GameSave.slots[0];
            int leaderX = leader.tileX;
            int direction = x > leaderX ? 2 : 0;
            if(x < leaderX) {
               direction = 3;
            }

            if(event.tileY > leader.tileY) {
               direction = 1;
            }

            event.savedDirection = event.direction;
            event.direction = direction;
            continue;
         }
         case 49: {
            // Jumps when any party slot holds the member id.
            short memberId = readShort();
            short target = readShort();

            for(int member = 0; member < 12; ++member) {
               if(GameSave.slots[member].id == memberId) {
                  scriptPos = scriptBase + target;
                  break;
               }
            }
            continue;
         }
         case 50: {
            // Jumps when flag M is set, the flag opcode 34 sets for a taken box.
            short treasure = readShort();
            short target = readShort();
            if(GameUtils.testFlagM(treasure)) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 51: {
            // Removes a member. Ids 2 to 11 are first written to a free storage slot from
            // findFreeSlotLow, then the party slot is reset. compactMembers runs even when the id
            // is not in the party.
            short memberId = readShort();
            int member = 0;

            while(member < 12) {
               PlayerCharacter[] members = GameSave.slots;
               if(members[member].id != memberId) {
                  ++member;
                  continue;
               }

               if(memberId >= 2 && memberId <= 11) {
                  int storage = GameSave.findFreeSlotLow();
                  GameSave.writeSlot(members[member], storage);
               }

               members[member].resetState();
               break;
            }

            GameSave.compactMembers();
            continue;
         }
         case 52: {
            // Unconditional jump relative to scriptBase.
            int base = scriptBase;
            scriptPos = readShort() + base;
            continue;
         }
         case 53: {
            // Rest, with the operand ignored. The rest point's kind picks the heal: 1 restores HP
            // for all 12 slots, 2 restores HP and MP for all 12, and 3 restores HP and MP for the
            // front four. A member at 0 HP or with flags set counts as revived and gets
            // updateDisplay(1). The point's count is then reset from column 4 and the game
            // auto-saves.
            readShort();
            GameSave.refreshSlots(1);
            short kind = ItemTable.restPoints[GameSave.restPointIndex][0];
            if(kind == 1) {
               for(int member = 0; member < 12; ++member) {
                  PlayerCharacter fighter = GameSave.slots[member];
                  if(fighter.id >= 0) {
                     int revive = fighter.hp > 0 && fighter.flags == 0 ? 0 : 1;
                     fighter.hp = fighter.maxHp;
                     fighter.flags = 0;
                     if(revive == 1) {
                        fighter.updateDisplay(1);
                     }
                  }
               }
            } else if(kind == 2) {
               for(int member = 0; member < 12; ++member) {
                  PlayerCharacter fighter = GameSave.slots[member];
                  if(fighter.id >= 0) {
                     int revive = fighter.hp > 0 && fighter.flags == 0 ? 0 : 1;
                     fighter.hp = fighter.maxHp;
                     fighter.mp = fighter.maxMp;
                     fighter.flags = 0;
                     if(revive == 1) {
                        fighter.updateDisplay(1);
                     }
                  }
               }
            } else if(kind == 3) {
               for(int member = 0; member < 4; ++member) {
                  PlayerCharacter fighter = GameSave.slots[member];
                  if(fighter.id >= 0) {
                     int revive = fighter.hp > 0 && fighter.flags == 0 ? 0 : 1;
                     fighter.hp = fighter.maxHp;
                     fighter.mp = fighter.maxMp;
                     fighter.flags = 0;
                     if(revive == 1) {
                        fighter.updateDisplay(1);
                     }
                  }
               }
            }

            byte[] restCounts = GameSave.restCounts;
            int index = GameSave.restPointIndex;
            restCounts[index] = (byte)ItemTable.restPoints[index][4];
            GameUtils.autoSave();
            continue;
         }
         case 54: {
            // Jumps when the current map is the operand.
            short map = readShort();
            short target = readShort();
            if(GameSave.mapId == map) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 55:
            // Calls a script with a return: adding 10000 makes loadScript save this position for
            // opcode 86.
            loadScript(readShort() + 10000);
            continue;
         case 56:
            GameUtils.openMenu();
            continue;
         case 57: {
            // Jumps when the leader stands on tile x, y of the given map.
            short map = readShort();
            short x = readShort();
            short y = readShort();
            short target = readShort();
            if(GameSave.mapId == map) {
               PlayerCharacter leader = GameSave.slots[0];
               if(leader.tileX == x && leader.tileY == y) {
                  scriptPos = scriptBase + target;
               }
            }
            continue;
         }
         case 59: {
            // Fully restores the first party member with the id and refreshes its display.
            short memberId = readShort();

            for(int member = 0; member < 12; ++member) {
               PlayerCharacter fighter = GameSave.slots[member];
               if(fighter.id == memberId) {
                  fighter.hp = fighter.maxHp;
                  fighter.mp = fighter.maxMp;
                  fighter.flags = 0;
                  fighter.updateDisplay(1);
                  break;
               }
            }
            continue;
         }
         case 60:
            // White fade-in: cancels holding covers as opcode 14 does, then runs type 60 from 255.
            for(int other = 0; other < 8; ++other) {
               int type = commands[other][0];
               if(type == 15 || type == 61 || type == 79) {
                  commands[other][0] = 0;
               }
            }

            commands[slot][0] = 60;
            fadeAlpha = 255;
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 61:
            // White fade that holds, starting from alpha 0.
            commands[slot][0] = 61;
            fadeAlpha = 0;
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 63: {
            // Opens the door named by eventParams: flag from entry 1, row from entry 2 and column
            // from entry 3.
            short[] params = eventParams;
            openDoor(params[1], params[2], params[3]);
            continue;
         }
         case 65:
            GameSave.refreshSlots(1);
            continue;
         case 67: {
            // Jumps when the leader's jobType equals the operand.
            short classId = readShort();
            short target = readShort();
            if(GameSave.slots[0].jobType == classId) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 72: {
            // Jumps when no party slot holds an id from 12 to 399.
            short target = readShort();
            int count = 0;

            for(int member = 0; member < 12; ++member) {
               short id = GameSave.slots[member].id;
               if(id >= 12 && id <= 399) {
                  ++count;
               }
            }

            if(count == 0) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 78:
            // Tinted fade-in: cancels holding covers as opcode 14 does, then runs type 78 from
            // 144.
            for(int other = 0; other < 8; ++other) {
               int type = commands[other][0];
               if(type == 15 || type == 61 || type == 79) {
                  commands[other][0] = 0;
               }
            }

            commands[slot][0] = 78;
            fadeAlpha = 144;
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 79:
            commands[slot][0] = 79;
            fadeAlpha = 0;
            times[slot][0] = now();
            scriptRunning = false;
            continue;
         case 80: {
            // Jumps when the counter is at least the value; opcode 81 sets a counter.
            short index = readShort();
            short value = readShort();
            short target = readShort();
            if(GameSave.counterTable[index] >= value) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 81: {
            short index = readShort();
            short value = readShort();
            GameSave.counterTable[index] = value;
            continue;
         }
         case 83: {
            // The operands are read before the actor id is resolved: actor, expression, refresh.
            // Refresh 1 reloads the cell's texture with the new variant.
            int eventIndex = readShort();
            short expression = readShort();
            short refresh = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            Effect event = GameSave.cells[eventIndex];
            event.variant = (byte)expression;
            if(refresh == 1) {
               event.reloadTexture();
            }
            continue;
         }
         case 84:
            now();
            continue;
         case 85:
            // Waits until Game.timer / 100 reaches the operand, while the slot posts UiTask 4.
            commands[slot][0] = 85;
            commands[slot][1] = readShort();
            scriptRunning = false;
            continue;
         case 86: {
            // Return from a called script. When a caller was saved, its id, position and base come
            // back and decoding goes on there. returnScriptId is cleared so that a second 86 ends
            // the script. Otherwise this ends the script like opcode 0, except that the focused
            // event keeps its turned direction.
            int returnId = returnScriptId;
            if(returnId != -1) {
               int returnPos = returnScriptPos;
               if(returnPos != -1) {
                  scriptId = returnId;
                  scriptPos = returnPos;
                  scriptBase = returnScriptBase;
                  returnScriptId = -1;
                  continue;
               }
            }

            int active = 0;

            for(int other = 0; other < 8; ++other) {
               if(commands[other][0] != 0) {
                  ++active;
               }
            }

            // When commands are still running, the read position goes back to repeat this opcode.
            if(active > 0) {
               scriptPos -= 2;
               scriptRunning = false;
               continue;
            }

            for(int member = 0; member < 4; ++member) {
               PlayerCharacter partyMember = GameSave.slots[member];
               if(partyMember.id >= 0) {
                  partyMember.needsRefresh = false;
               }
            }

            scriptRunning = false;
            GameSave.scene = 3;
            BattleState.endEvent();
            GameSave.clearInput();
            continue;
         }
         case 90: {
            short target = readShort();
            // Jumps when bit 0 of column 4 of the current map's stage data is set and column 5 is
            // positive.
            short[] info = GameData.stageData[GameSave.mapId];
            if((info[4] & 1) != 0 && info[5] > 0) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 91: {
            short direction = readShort();
            GameSave.slots[0].facing = direction;
            continue;
         }
         case 93:
            // Sets the sprite draw mode used each frame.
            drawMode = readShort();
            continue;
         case 95: {
            // If the leader stands on a tile with attribute 4, this starts the script stored in
            // that tile's detail 0 and stops decoding; ids below 10000 leave no return.
            byte[][] tileTypes = GameRenderer.effectAttributes;
            PlayerCharacter leader = GameSave.slots[0];
            int y = leader.tileY;
            byte[] row = tileTypes[y];
            int x = leader.tileX;
            if(row[x] == 4) {
               loadScript(GameRenderer.tileDetails[y][x][0]);
               scriptRunning = false;
            }
            continue;
         }
         case 100: {
            // Operands are the expected value, the target and then checkFacingTile's mode. It
            // jumps when the result equals the expected value, so expected 0 jumps when the faced
            // box is already taken.
            short expected = readShort();
            short target = readShort();
            if(checkFacingTile(readShort()) == expected) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 101: {
            // Jumps when gold is at least the amount; opcode 102 adds a possibly negative amount.
            short amount = readShort();
            short target = readShort();
            if(GameSave.gold >= amount) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 102: {
            short amount = readShort();
            GameSave.gold += amount;
            continue;
         }
         case 103: {
            // Jumps when the item count is 0.
            short index = readShort();
            short target = readShort();
            if(GameSave.itemCounts[index] == 0) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 104: {
            // Spawns effect 101 with an empty rectangle; the duration operand is multiplied by
            // 100, so 15 gives 1500.
            short effect = readShort();
            short duration = readShort();
            EffectManager.spawnEffect(101, new Rect2(0, 0, 0, 0), effect, 0, duration * 100);
            continue;
         }
         case 105:
            // Sets the duration choice for the fades that start after this.
            fadeSpeed = readShort();
            continue;
         case 106: {
            // Stores the operand in variable 31. When a front member with id 9 is alive, it calls
            // script 3031 with a return (13031 minus 10000).
            GameSave.variables[31] = (byte)readShort();
            int count = 0;

            for(int member = 0; member < 4; ++member) {
               PlayerCharacter fighter = GameSave.slots[member];
               if(fighter.id == 9 && fighter.hp > 0) {
                  ++count;
               }
            }

            if(count > 0) {
               loadScript(13031);
            }
            continue;
         }
         case 107:
            // Variable 0 gets the operand, then script 3000 plus the leader's id is called with a
            // return; a leader id of 4 calls 3004.
            GameSave.variables[0] = (byte)readShort();
            loadScript(GameSave.slots[0].id + 13000);
            continue;
         case 108: {
            // Adds to one stat bonus and recalculates. Member id 0 means slot 0; otherwise the
            // slot holding that id is used, and an absent id changes nothing.
            short memberId = readShort();
            short stat = readShort();
            short amount = readShort();
            int member = 0;
            if(memberId != 0) {
               while(true) {
                  if(member >= 12) {
                     member = -1;
                     break;
                  }

                  if(GameSave.slots[member].id == memberId) {
                     break;
                  }

                  ++member;
               }
            }

            if(member >= 0) {
               PlayerCharacter partyMember = GameSave.slots[member];
               partyMember.statBonuses[stat] += amount;
               partyMember.recalcStats();
            }
            continue;
         }
         case 109: {
            // Jumps when the current map is any of the four operands.
            short map1 = readShort();
            short map2 = readShort();
            short map3 = readShort();
            short map4 = readShort();
            short target = readShort();
            short mapId = GameSave.mapId;
            if(mapId != map1 && mapId != map2 && mapId != map3 && mapId != map4) {
               continue;
            }

            scriptPos = scriptBase + target;
            continue;
         }
         case 111:
            // Resets the field and stops decoding.
            BattleState.resetField();
            scriptRunning = false;
            GameSave.clearInput();
            continue;
         case 113: {
            // Restores, once, the direction opcode 48 saved in the cell; a saved value below 0
            // means there is nothing to restore.
            int eventIndex = readShort();
            if(eventIndex > 1000 || eventIndex == -1) {
               eventIndex = findActorSlot(eventIndex);
            }

            Effect event = GameSave.cells[eventIndex];
            int saved = event.savedDirection;
            if(saved >= 0) {
               event.direction = saved;
               event.savedDirection = -1;
            }
            continue;
         }
         case 114: {
            // Spawns an effect at the screen position of a tile offset from the leader: x is
            // (leader x - camera x + dx) * tileSizeBase + 210, half the 420-unit width of the
            // full-screen rectangles here. With the leader at the camera, dx 1 and tileSizeBase
            // 24, x is 234. The remaining operands are read left to right as the rectangle's size
            // and the last two arguments.
            short effect = readShort();
            short dx = readShort();
            short dy = readShort();
            PlayerCharacter leader = GameSave.slots[0];
            int x = (leader.tileX - GameRenderer.cameraX + dx) * GameRenderer.tileSizeBase + 210;
            int y = (leader.tileY - GameRenderer.cameraY + dy) * GameRenderer.tileSizeBase + 210;
            EffectManager.spawnEffect(effect, new Rect2(x, y, readShort(), readShort()), readShort(), readShort(), 0);
            continue;
         }
         case 115:
            // Makes the default event the one that message opcodes turn toward the leader.
            focusedEvent = defaultEventSlot;
            continue;
         case 116: {
            // Jumps when the item count is at least the value.
            short index = readShort();
            short value = readShort();
            short target = readShort();
            if(GameSave.itemCounts[index] >= value) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 117: {
            // Jumps on the GameUtils party test; opcode 118 uses the other test.
            short target = readShort();
            if(GameUtils.hasUnitType21()) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 118: {
            short target = readShort();
            if(GameUtils.hasFlaggedUnit()) {
               scriptPos = scriptBase + target;
            }
            continue;
         }
         case 119:
            // Counts the event and auto-saves.
            GameSave.eventCount++;
            GameUtils.autoSave();
            continue;
         case 120: {
            // Finds the first front member with id 9 who is alive, has level 32 or more and has
            // skill level 1 of 10 or more. It jumps when that member holds action 81 at rank 4 or
            // more in one of its 12 action slots; members after the first match are not checked.
            short target = readShort();

            for(int member = 0; member < 4; ++member) {
               PlayerCharacter fighter = GameSave.slots[member];
               if(fighter.id == 9 && fighter.hp > 0 && fighter.level >= 32 && fighter.skillLevels[1] >= 10) {
                  for(int index = 0; index < 12; ++index) {
                     ActionEntry skill = GameSave.slots[member].slots[index];
                     if(skill.itemId == 81 && skill.rank >= 4) {
                        scriptPos = scriptBase + target;
                        break;
                     }
                  }
                  break;
               }
            }
            continue;
         }
         case 121: {
            // Sets the variable to randomBelow(range) + 1. Variable 93 instead gets randomBelow(4)
            // + 3 once clearCount is 2 or more.
            short index = readShort();
            short range = readShort();
            byte[] variables = GameSave.variables;
            variables[index] = (byte)(GameUtils.randomBelow(range) + 1);
            if(index == 93 && GameSave.clearCount >= 2) {
               variables[index] = (byte)(GameUtils.randomBelow(4) + 3);
            }
            continue;
         }
         case 122:
            // Recalculates stats for each filled, living party slot.
            for(int member = 0; member < 12; ++member) {
               PlayerCharacter partyMember = GameSave.slots[member];
               if(partyMember.id >= 0 && partyMember.hp > 0) {
                  partyMember.recalcStats();
               }
            }
            continue;
         case 123:
            // Shows the map.
            BattleState.showMap();
            continue;
         case 124: {
            // Like opcode 106, but with variable 32, member id 7 and script 3032.
            GameSave.variables[32] = (byte)readShort();
            int count = 0;

            for(int member = 0; member < 4; ++member) {
               PlayerCharacter fighter = GameSave.slots[member];
               if(fighter.id == 7 && fighter.hp > 0) {
                  ++count;
               }
            }

            if(count > 0) {
               loadScript(13032);
            }
            continue;
         }
         case 125:
            // Loads a script by operand and carries on reading it in the same frame; ids of 10000
            // or more keep a return, as with opcode 55.
            loadScript(readShort());
            continue;
         case 126:
            // Waits for a confirm press; input is cleared first so an earlier press does not
            // count.
            commands[slot][0] = 126;
            GameSave.clearInput();
            scriptRunning = false;
            continue;
         default:
            // Unknown opcodes consume only their own two bytes.
            continue;
         }
      }
   }

   /**
    * Opens the door (effect 12) of tile x, y: script op 63, or the leader walking into it. Flag N keeps
    * it open (GameUtils.loadMap).
    */
   public static void openDoor(int flag, int y, int x) {
      GameUtils.setFlagN(flag);
      // Attribute 0 takes the tile out of the attribute checks in opcode 95 (4) and
      // checkFacingTile (6).
      GameRenderer.effectAttributes[y][x] = 0;
   }

   /**
    * Starts special event kind mode for opcode 36 and returns the slot type to run, or 0. Modes 1
    * and 13 set unlock bit 1, and 20 resets the view and switches to screen 1 and scene 1. Mode 21
    * sets renderer mode bit 2, sends bridge request 7 and returns 200, whose handler runs the
    * purchase stages. Any other mode does nothing.
    */
   public static int startSpecialEvent(int mode) {
      if(mode != 1 && mode != 13) {
         if(mode != 20) {
            if(mode != 21) {
               return 0;
            }

            GameRenderer.mode |= 2;
            GameSave.bridge.send(7, 0, 0);
            return 200;
         } else {
            GameData.resetView();
            GameSave.scene = 1;
            GameData.changeScreen(1);
            return 0;
         }
      } else {
         GameSave.unlockFlags |= 1;
         return 0;
      }
   }

   /**
    * Chooses the face texture and window style from speakerId. Below 0 gives no face and style 0;
    * 1120 and up give style 5, 1080 to 1119 style 4, 1040 to 1079 style 7 and 1000 to 1039 style
    * 1, none with a face. 0 gives the leader's face, style 1 when jobType is 0 and 7 otherwise. 1
    * to 11 use cell speakerId's face. 12 to 999 load a face from table columns 0 and 1 only when
    * column 8 is positive, mapping column 7 values 0 to 3 to styles 1, 7, 4 and 5.
    */
   public static void updateSpeakerFace() {
      short[][] speakers = ItemTable.entries;
      int id = speakerId;
      if(id < 0) {
         faceImage = 0;
         windowStyle = 0;
      } else if(id >= 1120) {
         faceImage = 0;
         windowStyle = 5;
      } else if(id >= 1080) {
         faceImage = 0;
         windowStyle = 4;
      } else if(id >= 1040) {
         faceImage = 0;
         windowStyle = 7;
      } else if(id >= 1000) {
         faceImage = 0;
         windowStyle = 1;
      } else if(id == 0) {
         PlayerCharacter[] members = GameSave.slots;
         faceImage = GameRenderer.loadToFreeSlot("f" + GameUtils.padZeroThree(members[0].unitIndex) + expressionSuffixes[members[0].variant]);
         windowStyle = members[0].jobType == 0 ? 1 : 7;
      } else if(id <= 11) {
         Effect[] events = GameSave.cells;
         faceImage = GameRenderer.loadToFreeSlot("f" + GameUtils.padZeroThree(events[speakerId].spriteId) + expressionSuffixes[events[speakerId].variant]);
         windowStyle = speakers[speakerId][7] == 0 ? 1 : 7;
      } else {
         if(speakers[id][8] > 0) {
            faceImage = GameRenderer.loadToFreeSlot("f" + GameUtils.padZeroThree(speakers[speakerId][0]) + expressionSuffixes[speakers[speakerId][1]]);
         } else {
            faceImage = 0;
         }

         short style = speakers[speakerId][7];
         if(style == 0) {
            windowStyle = 1;
         } else if(style == 1) {
            windowStyle = 7;
         } else if(style == 2) {
            windowStyle = 4;
         } else if(style == 3) {
            windowStyle = 5;
         } else {
            windowStyle = 0;
         }
      }
   }

   // Inspects the tile the player faces; -1 when it holds no treasure box, 0 when that box is already taken.
   public static int checkFacingTile(int mode) {
      PlayerCharacter leader = GameSave.slots[0];
      int facing = leader.facing;
      int x;
      int y;
      // Facing 1 looks at y - 1, 0 at y + 1, 2 at x - 1 and 3 at x + 1, wrapping around a 128-tile
      // map, so facing 1 from row 0 checks row 127. Any other facing checks tile 0, 0.
      if(facing == 1) {
         x = leader.tileX;
         y = leader.tileY - 1;
         if(y < 0) {
            y = 127;
         }
      } else if(facing == 0) {
         x = leader.tileX;
         y = leader.tileY + 1;
         if(y > 127) {
            y = 0;
         }
      } else if(facing == 2) {
         x = leader.tileX - 1;
         y = leader.tileY;
         if(x < 0) {
            x = 127;
         }
      } else if(facing == 3) {
         x = leader.tileX + 1;
         y = leader.tileY;
         if(x > 127) {
            x = 0;
         }
      } else {
         x = 0;
         y = 0;
      }

      facingX = x;
      facingY = y;
      // Attribute 6 marks a box: its detail 0 is the flag M that records it as taken, and its
      // detail 4 selects the result.
      if(GameRenderer.effectAttributes[y][x] == 6) {
         short[][][] params = GameRenderer.tileDetails;
         // Mode 0 only tells 1 from 2: detail 4 values of 100 and above give 2.
         if(mode == 0) {
            if(GameUtils.testFlagM(params[y][x][0])) {
               return 0;
            }

            if(params[y][x][4] >= 100) {
               return 2;
            }

            return 1;
         }

         if(GameUtils.testFlagM(params[y][x][0])) {
            return 0;
         }

         // Other modes group detail 4: 0, 1 and 12 give 1; 2, 3 and 10 give 10; 4 to 9 give 22;
         // and 11 gives 11. Values 100 to 116 give 20 to 34 in order, except that 105 to 107 all
         // give 25 and the values after them shift down by two. Unknown values give 1, and 110
         // returns 28.
         switch(params[y][x][4]) {
         case 0:
         case 1:
         case 12:
            return 1;
         case 2:
         case 3:
         case 10:
            return 10;
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
         case 9:
            return 22;
         case 11:
            return 11;
         case 100:
            return 20;
         case 101:
            return 21;
         case 102:
            return 22;
         case 103:
            return 23;
         case 104:
            return 24;
         case 105:
         case 106:
         case 107:
            return 25;
         case 108:
            return 26;
         case 109:
            return 27;
         case 110:
            return 28;
         case 111:
            return 29;
         case 112:
            return 30;
         case 113:
            return 31;
         case 114:
            return 32;
         case 115:
            return 33;
         case 116:
            return 34;
         default:
            return 1;
         }
      }

      return -1;
   }
}
