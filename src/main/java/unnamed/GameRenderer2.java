/*
 * Runs the game's GL thread: the surface callbacks size the view, and each onDrawFrame call paces
 * the frame, advances the current scene and draws it. onSurfaceChanged, or a redraw request, picks
 * one of three layouts (screenMode 0, 1 or 2). It chooses by aspect ratio or by a full-resolution
 * setting, and writes scale, offsets and button state into static fields of GameSave and
 * GameRenderer, plus originX and originY here. onDrawFrame then dispatches on GameSave.scene,
 * handling the map transfer, field exit and battle intro scenes inline. Afterwards it draws the
 * HUD, the side panel (drawPanel) and the bottom message bar (drawOverlay). Both draw methods read
 * screenMode and the origin, so they depend on a viewport setup having run.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;

import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Per-instance state is limited to frame pacing, the panel origin and the loading caption;
 * everything else is read from and written to static fields shared with the rest of the game.
 */
public final class GameRenderer2 implements GLSurfaceView.Renderer {
    /**
     * Caption drawn beside the progress bar; only case 1 of drawOverlay assigns it, so other
     * message kinds show whatever value was last stored.
     */
    public String loadingText;
    /**
     * Wall-clock milliseconds at the end of the previous frame's pacing; the next deadline is this
     * plus the frame period, so time spent updating and drawing counts toward the period.
     */
    public long lastFrameTime;
    /**
     * Top-left of the side panel in logical coordinates: x is 9, 13 or 40 for screen modes 0, 1
     * and 2, and y is 59 in every mode; drawPanel offsets all of its elements from these two
     * values.
     */
    public int originX;
    public int originY;
    /**
     * Ring of the last 32 frame durations in milliseconds, indexed by frameIndex % 32; onDrawFrame
     * reads and writes indices 0 to 31, so the array must hold at least 32 entries.
     */
    public int[] frameTimes;

    /**
     * Draws the bottom message bar at y 440 and drives its timers through GameSave.slotCounts.
     * Entry 0 selects the message kind, entry 1 is a progress percentage, entry 2 a string index,
     * item id or fade counter, entry 3 a colour or stock count and entry 4 a fade-out counter.
     * Kind 2 shows a pulsing label, 5 shop purchase details, 4 a label that fades out, 3 equipment
     * details and 1 a loading bar; any other nonzero kind clears the slots. A positive entry 1
     * then draws the five-strip bar and its caption.
     */
    public final void drawOverlay() {
        String[] labels = GameData.strings;
        int xBase;
        // Left edge of the 387-wide bar for the current layout; case 1 below assigns the same
        // values again together with the caption's x.
        if (GameSave.screenMode == 1) {
            xBase = 206;
        } else if (GameSave.screenMode == 2) {
            xBase = 234;
        } else {
            xBase = 165;
        }
        // With no message, the only thing drawn is a low-battery warning on the field (scene 3)
        // when the level is below 20 and the status is not 1. The method returns before the bar
        // code. The alpha 175 + scaleFactors[3] * 40 pulses between 175 and 215 over the 2 s cycle
        // of that factor.
        if (GameSave.slotCounts[0] <= 0) {
            if (BattleState.batteryLevel < 20 && BattleState.batteryStatus != 1 && GameSave.scene == 3) {
                GameRenderer.labelAlpha = 175 + (int)(GameSave.scaleFactors[3] * 40.0f);
                GameRenderer.drawLabel(xBase, 440, 16736352, "\u3010\u5145\u96fb\u4e0d\u8db3\u3011\u96fb\u6c60\u6b8b\u91cf\u306b\u3054\u6ce8\u610f\u4e0b\u3055\u3044\uff01");
                // labelAlpha is shared by every later label draw, so it goes back to opaque right
                // after this one.
                GameRenderer.labelAlpha = 255;
            }
            return;
        }
        // Caption draw mode; every case except 1 resets it to 0, so only the loading caption uses
        // mode 4.
        int textMode = 4;
        int xCenter;
        switch (GameSave.slotCounts[0]) {
        case 2:
            GameRenderer.labelAlpha =  175 + (int) (GameSave.scaleFactors[3] * 40F);
            // Entry 2 indexes GameData.strings and entry 3 is the label colour.
            String menuText = labels[GameSave.slotCounts[2]];
            GameRenderer.drawLabel(xBase, 440, GameSave.slotCounts[3], menuText);
            GameRenderer.labelAlpha = 255;
            xCenter = 0;
            textMode = 0;
            break;
        case 5:
            // Ids of 1000 and above are equipment, with i = id - 1000 indexing both equipCounts
            // and equipRows (1003 selects row 3). Ids 1 to 999 index itemCounts and itemRows
            // directly. An id of 0 or below draws nothing for this kind.
            if (GameSave.slotCounts[2] >= 1000) {
                int i = GameSave.slotCounts[2] - 1000;
                int itemParam = GameSave.equipCounts[i];
                // itemParam is the number already owned; at 99 or more the cannot-buy label
                // replaces the stock and price check, and the owned count is still shown at the
                // right.
                if (itemParam >= 99) {
                    GameRenderer.drawLabel(xBase + 20, 440, 16748688, "\u3053\u308c\u4ee5\u4e0a\u8cfc\u5165\u51fa\u6765\u307e\u305b\u3093");
                    GameRenderer.drawText(xBase + 324, 446, "*", 1, 100, 12);
                    GameRenderer.drawSignedNumber(xBase + 350, 446, itemParam, itemParam >= 99 ? 2 : 0, 2, 100);
                } else if(GameSave.slotCounts[3] <= 0){
                    GameRenderer.drawLabel(xBase + 60, 440, 16744576, "\u3053\u306e\u5546\u54c1\u306f\u5728\u5eab\u304c\u3042\u308a\u307e\u305b\u3093");
                } else {

                    // Column 0 of the row is the price; with too little gold the stock readout is
                    // replaced by the shortage label, but the owned count below is still drawn.
                    if (ItemTable.equipRows[i][0] > GameSave.gold) {
                        GameRenderer.drawLabel(xBase + 20, 440, 16748688, "\u6240\u6301\u91d1\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059");
                    } else {
                        GameRenderer.drawLabel(xBase + 238, 440, 16777215, "\u6240\u6709\u6570");
                        GameRenderer.drawLabel(xBase + 8, 440, 16777104, "\u5728\u5eab\uff1a");
                        // A stock of exactly 99 is shown as a fixed word instead of "*" and a
                        // number.
                        if (GameSave.slotCounts[3] == 99) {
                            GameRenderer.drawLabel(xBase + 70, 440, 16777215, "\u6f64\u6ca2");
                        } else {
                            GameRenderer.drawText(xBase + 70, 446, "*", 1, 100, 12);
                            GameRenderer.drawSignedNumber(xBase + 96, 446, GameSave.slotCounts[3], 0, 2, 100);
                        }
                    }
                    GameRenderer.drawText(xBase + 324, 446, "*", 1, 100, 12);
                    GameRenderer.drawSignedNumber(xBase + 350, 446, itemParam, itemParam >= 99 ? 2 : 0, 2, 100);
                }
            } else if(GameSave.slotCounts[2] > 0){
                // Same layout as the equipment branch above, reading the consumable tables with
                // the id itself as the index.
                int itemParam = GameSave.itemCounts[GameSave.slotCounts[2]];
                if (itemParam >= 99) {
                    GameRenderer.drawLabel(xBase + 20, 440, 16748688, "\u3053\u308c\u4ee5\u4e0a\u8cfc\u5165\u51fa\u6765\u307e\u305b\u3093");
                    GameRenderer.drawText(xBase + 324, 446, "*", 1, 100, 12);
                    GameRenderer.drawSignedNumber(xBase + 350, 446, itemParam, itemParam >= 99 ? 2 : 0, 2, 100);
                } else {


                    if(GameSave.slotCounts[3] <= 0){
                        GameRenderer.drawLabel(xBase + 60, 440, 16744576, "\u3053\u306e\u5546\u54c1\u306f\u5728\u5eab\u304c\u3042\u308a\u307e\u305b\u3093");
                    }else {


                        if (ItemTable.itemRows[GameSave.slotCounts[2]][0] > GameSave.gold) {
                            GameRenderer.drawLabel(xBase + 20, 440, 16748688, "\u6240\u6301\u91d1\u304c\u4e0d\u8db3\u3057\u3066\u3044\u307e\u3059");
                        } else {
                            GameRenderer.drawLabel(xBase + 238, 440, 16777215, "\u6240\u6709\u6570");
                            GameRenderer.drawLabel(xBase + 8, 440, 16777104, "\u5728\u5eab\uff1a");
                            if (GameSave.slotCounts[3] == 99) {
                                GameRenderer.drawLabel(xBase + 70, 440, 16777215, "\u6f64\u6ca2");
                            } else {
                                GameRenderer.drawText(xBase + 70, 446, "*", 1, 100, 12);
                                GameRenderer.drawSignedNumber(xBase + 96, 446, GameSave.slotCounts[3], 0, 2, 100);
                            }
                        }
                        GameRenderer.drawText(xBase + 324, 446, "*", 1, 100, 12);
                        GameRenderer.drawSignedNumber(xBase + 350, 446, itemParam, itemParam >= 99 ? 2 : 0, 2, 100);
                    }
                }
            }
            xCenter = 0;
            textMode = 0;
            break;
        case 4:
            // Each frame subtracts advanceBy(0) from the fade counter and clamps it at 0. The
            // alpha is twice the counter, capped at 255, so the label stays opaque while the
            // counter is 128 or more and fades over the rest: a counter of 60 gives alpha 120.
            GameSave.slotCounts[4] -= GameSave.advanceBy(0);
            if (GameSave.slotCounts[4] < 0) {
                GameSave.slotCounts[4] = 0;
            }
            int txtAlpha = GameSave.slotCounts[4] * 2;
            if (txtAlpha > 255) {
                txtAlpha = 255;
            }
            GameRenderer.labelAlpha = txtAlpha;
            String msg = labels[GameSave.slotCounts[2]];
            GameRenderer.drawLabel(xBase, 440, GameSave.slotCounts[3], msg);
            GameRenderer.labelAlpha = 255;
            // Once the counter reaches 0, slots 0 to 7 are cleared, which ends the message and
            // also zeroes the progress entry, so the method returns at the progress check below.
            if (GameSave.slotCounts[4] <= 0) {
                for (int i = 0; i < 8; i++) {
                    GameSave.slotCounts[i] = 0;
                }
            }
            xCenter = 0;
            textMode = 0;
            break;
        case 3:
            if (GameSave.slotCounts[2] >0) {
                // Here entry 2 indexes equipRows and equipCounts directly, without the 1000 offset
                // used by kind 5, and the name comes from itemNames at id + 500.
                int item = GameSave.slotCounts[2];
                int meta = ItemTable.equipRows[item][1];
                // Column 1 packs two bytes: 0x0302 gives lo 2 and hi 3. A zero low byte draws two
                // icons, one from column 21 plus 48 and one at hi + 21, and moves the name to +51;
                // otherwise one icon at lo + 28 and the name at +26.
                int lo = meta & 0xFF;
                int hi = (meta & 0xFF00) >> 8;
                if (lo == 0) {
                    GameRenderer.drawIcon(xBase, 441, ItemTable.equipRows[GameSave.slotCounts[2]][21] + 48);
                    GameRenderer.drawIcon(xBase + 25, 441, hi + 21);
                    GameRenderer.drawLabel(xBase + 51, 440, 16777215, ItemTable.itemNames[GameSave.slotCounts[2] + 500]);
                } else {
                    GameRenderer.drawIcon(xBase, 441, lo + 28);
                    GameRenderer.drawLabel(xBase + 26, 440, 16777215, ItemTable.itemNames[GameSave.slotCounts[2] + 500]);
                }
                GameRenderer.drawText(xBase + 337, 446, "*", 1, 100, 12);
                GameRenderer.drawSignedNumber(xBase + 358, 446, GameSave.equipCounts[GameSave.slotCounts[2]], 0, 2, 100);
            } else {
                // An id of 0 or below shows a fixed icon and label with no count.
                GameRenderer.drawIcon(xBase, 441, 20);
                GameRenderer.drawLabel(xBase + 28, 440, 15782096, "\u73fe\u5728\u306e\u88c5\u5099\u3092\u5916\u3057\u307e\u3059");
            }
            xCenter = 0;
            textMode = 0;
            break;

        case 1:
            // Recomputes xBase with the same values as above and adds xCenter, the x at which the
            // caption is drawn; textMode keeps its initial 4.
            if (GameSave.screenMode == 1) {
                xBase = 206;
                xCenter = 290;
            } else if (GameSave.screenMode == 2){
                xBase = 234;
                xCenter = 317;
            } else {
                xBase = 165;
                xCenter = 250;
            }
            loadingText = "SYSTEM LOADING";
            GameRenderer.setTintColor(0.4f,0.75f,0.82f);
            // Once the bar is full, entry 2 becomes the fade-out counter: it advances through
            // advanceBy and stops at 64, the value at which the strips reach zero alpha and the
            // slots are cleared below.
            if (GameSave.slotCounts[1] >= 100) {
                GameSave.slotCounts[2] = GameSave.advanceBy(GameSave.slotCounts[2]);
                if (GameSave.slotCounts[2] >= 64) {
                    GameSave.slotCounts[2] = 64;
                }
            }
            break;
        default:
            // Unknown kinds clear slots 0 to 7, which also zeroes entry 1, so nothing more is
            // drawn this frame.
            for (int i = 0; i < 8; i++) {
                GameSave.slotCounts[i] = 0;
            }
            xCenter = 0;
            textMode = 0;
            break;
        }

        // Without progress there is no bar; the tint, alpha and blend state that case 1 or a label
        // may have changed are restored before returning.
        if (GameSave.slotCounts[1] <= 0) {
            GameRenderer.setAlphaByte(255);
            GameRenderer.setTintColor(1.0f,1.0f,1.0f);
            GameRenderer.setBlendMode(0);
            return;
        }
        GameRenderer.setBlendMode(0);
        // A full bar fades out as entry 2 climbs to 64. The five strips (heights 4, 5, 5, 5, 4)
        // divide 64 minus entry 2 by 88, 72, 64, 72 and 88, so the middle strip is brightest: at
        // entry 2 = 32 it is 0.5 and the outer strips about 0.36.
        if (GameSave.slotCounts[1] >= 100) {
            GameRenderer.setAlpha((64 - GameSave.slotCounts[2]) / 88f);
            GameRenderer.drawColorRect(xBase, 441f, 387f, 4f);
            GameRenderer.setAlpha((64 - GameSave.slotCounts[2]) / 72f);
            GameRenderer.drawColorRect(xBase, 445f, 387f, 5f);
            GameRenderer.setAlpha((64 - GameSave.slotCounts[2]) / 64f);
            GameRenderer.drawColorRect(xBase, 450f, 387f, 5f);
            GameRenderer.setAlpha((64 - GameSave.slotCounts[2]) / 72f);
            GameRenderer.drawColorRect(xBase, 455f, 387f, 5f);
            GameRenderer.setAlpha((64 - GameSave.slotCounts[2]) / 88f);
            GameRenderer.drawColorRect(xBase, 460f, 387f, 4f);

        } else if (GameSave.slotCounts[1] > 0) {
            GameRenderer.setAlpha(0.19f);
            GameRenderer.drawColorRect(xBase, 441f, GameSave.slotCounts[1] * 387 / 100, 4f);
            GameRenderer.setAlpha(0.26f);
            GameRenderer.drawColorRect(xBase, 445f, GameSave.slotCounts[1] * 387 / 100, 5f);
            GameRenderer.setAlpha(0.35f);
            GameRenderer.drawColorRect(xBase, 450f, GameSave.slotCounts[1] * 387 / 100, 5f);
            GameRenderer.setAlpha(0.26f);
            GameRenderer.drawColorRect(xBase, 455f, GameSave.slotCounts[1] * 387 / 100, 5f);
            GameRenderer.setAlpha(0.19f);
            GameRenderer.drawColorRect(xBase, 460f, GameSave.slotCounts[1] * 387 / 100, 4f);
        }
        GameRenderer.drawTextDefault(xCenter , 446, loadingText, textMode, 100);

        GameRenderer.setAlphaByte(255);
        // While entry 2 is at most 30 the caption is drawn a second time after setAlphaByte(255);
        // past 30 only the first draw remains.
        if (GameSave.slotCounts[2] <= 30) {
            GameRenderer.drawTextDefault(xCenter , 446, loadingText, textMode, 100);
        }
        // At 64 the fade is over: entries 0 to 3 are cleared, ending the message, while entry 4
        // and above are left as they are.
        if (GameSave.slotCounts[2] >= 64) {
            GameSave.slotCounts[0] = 0;
            GameSave.slotCounts[1] = 0;
            GameSave.slotCounts[2] = 0;
            GameSave.slotCounts[3] = 0;
        }

        // Restores the default render state for whatever draws after the bar.
        GameRenderer.setAlphaByte(255);
        GameRenderer.setTintColor(1.0f,1.0f,1.0f);
        GameRenderer.setBlendMode(0);
    }

    /**
     * Draws the side panel at originX and originY, chosen by scene and by that scene's sub-state.
     * Scene 1 shows the compendium and volume pages, scene 5 a gold box, and scene 21 unit,
     * target, reward and level panels. Scene 6 shows gold and party, and scene 4 status, caster or
     * map-name panels. Each matched case draws and returns; combinations not listed draw nothing.
     */
    public final void drawPanel() {
        String[] mapNames = GameData.mapNames;
        String[] labels = GameData.mapLabels;
        // Progress entries used here: 2 is the current compendium page, 10 the completion
        // percentage and 7 the volume level from 0 to 7.
        int[] souls = GameData.progress;
        int[] bstate = Game.stateValues;
        int[] ctrl = MoveDataTable.selection;
        int panelX;
        int panelY;
        if (GameSave.scene == 1) {
            // Page 0x3c shows three stacked panels, with the page number souls[2] + 1 over
            // companionCount and the completion percentage. The side arrows switch to their
            // end-of-range icons: 34 on the first page, 50 on page companionCount - 1.
            if (GameData.subScreen == 0x3c) {
                GameRenderer.drawPanel(originX - 2, originY +  84, 170.0f, 64.0f, 9, 1.0f);
                GameRenderer.drawPanel(originX - 2, originY +  38, 170.0f, 52.0f, 3, 1.0f);
                GameRenderer.drawPanel(originX - 2, originY + -2, 170.0f, 46.0f, 1, 1.0f);
                GameRenderer.drawLabelScaled(18 + originX, originY + 8, "\u4EF2\u9593\u9B54\u7269\u56F3\u9451", 1061024 ,12644607);
                GameRenderer.drawSignedNumber(27 + originX, originY + 56, souls[2] + 1, 0, 3, 100);
                GameRenderer.drawText(75 + originX, originY + 56, "/", 5, 100, 12);
                GameRenderer.drawSignedNumber(91 + originX, originY + 56, GameSave.companionCount, 0, 3, 100);
                GameRenderer.drawSignedNumber(52 + originX, originY + 100, souls[10], 0, 3, 100);
                GameRenderer.drawText(100 + originX, originY + 100, "%", 4, 100, 12);
                GameRenderer.drawText(26 + originX, originY + 123, "COMPLETED", 1, 83, 12);
                GameRenderer.drawAnimatedIcon(1 + originX, originY + 50, souls[2] == 0 ? 34 : 32);
                GameRenderer.drawAnimatedIcon(138 + originX, originY + 50, souls[2] == GameSave.companionCount - 1 ? 50 : 48);
                return;
            } else if (GameData.subScreen == 0x50) {
                GameRenderer.drawPanel(originX -2, originY + 40, 170, 64, 5, 1);
                GameRenderer.drawText(48 + originX, originY + 53, "VOLUME", 1, 75, 12);
                // Seven bars, lit while i is below the volume: a volume of 3 lights bars 0 to 2 at
                // full alpha in colour 2 and leaves the rest at 0.3 alpha in colour 5.
                for (int i = 0; i < 7; i++) {
                    GameRenderer.setAlpha(souls[7] > i ? 1 : 0.3f);
                    GameRenderer.drawText(14 + originX + i * 20, originY + 74, "z", souls[7] > i ? 2 : 5, 125, 12);
                    GameRenderer.setAlpha(1);
                }

                // The up marker dims at the maximum of 7 and the down marker at 0.
                GameRenderer.setAlpha(souls[7] == 7 ? 0.5f : 1);
                GameRenderer.drawText(76 + originX, originY + 20, "u", souls[7] == 7 ? 5 : 0, 100, 12);
                GameRenderer.setAlpha(1);
                GameRenderer.setAlpha(souls[7] != 0 ? 1 : 0.5f);
                GameRenderer.drawText(76 + originX, originY + 110, "d", souls[7] == 0 ? 5 : 0, 100, 12);
                GameRenderer.setAlpha(1);
                return;
            }

        } else if (GameSave.scene == 5) {
            // In scene 5 the gold box appears only while event flag 248 is clear and the script's
            // message flag is set.
            if (!GameUtils.isEventSet(248) && ScriptRunner.messageFlag) {
                GameRenderer.drawFlatRect(originX, originY+120, 168, 26, 0.6f);
                GameRenderer.drawSignedNumber(20 + originX, originY + 128, GameSave.gold, 100, 18, 90);
                GameRenderer.drawText(141 + originX, originY + 128, "G", 1, 90, 12);
                return;
            }
        } else if (GameSave.scene == 21) {
            if (Game.battlePhase == 10) {
                PlayerCharacter player = GameSave.slots[Game.activeSlot];
                // Phase 10 shows the active slot's row, 11 the first targeted monster and 13 the
                // slot held in stateValues[2].
                player.drawRowEntry(originX, originY, player.rowIndex, true);
                return;
            }
            if (Game.battlePhase == 11) {
                if (bstate[3] == 0) {
                    for (int i = 0; i < 0x10; i++) {
                        // stateValues[1] is a 16-bit mask of monsters, and only the lowest set bit
                        // is shown: a mask of 0b1100 draws monster 2.
                        if ((bstate[1] & 1 << i) != 0) {
                            Monster monster = Game.monsters[i];
                            monster.drawRowEntry(originX, originY, 0, false);
                            return;
                        }
                    }
                }
            } else if (Game.battlePhase == 13) {
                PlayerCharacter player = GameSave.slots[bstate[2]];
                player.drawRowEntry(originX, originY, player.rowIndex, true);
                return;
            } else if (Game.battlePhase == 100) {
                // Shows earned, held and their sum; the sum is computed for display only, and gold
                // is not changed here.
                GameRenderer.drawPanel(originX - 5, originY - 5, 178, 156, 0, 1);
                GameRenderer.drawLabel(8 + originX, 9 + originY, 16777215, "\u7372\u5F97");
                GameRenderer.drawSignedNumber(20 + originX, originY + 34, BattleEngine.totalReward, 0, 8, 94);
                GameRenderer.drawText(144 + originX, originY + 34, "G", 1, 94, 12);
                GameRenderer.drawLabel(8 + originX, originY + 54, 12648447, "\u6240\u6301");
                GameRenderer.drawSignedNumber(20 + originX, originY + 79, GameSave.gold, 100, 18, 94);
                GameRenderer.drawText(144 + originX, originY + 79, "G", 1, 94, 12);
                GameRenderer.drawLabel(8 + originX, originY + 99, 16777088, "\u5408\u8A08");
                GameRenderer.drawSignedNumber(20 + originX, originY + 124, BattleEngine.totalReward + GameSave.gold, 100, 18, 94);
                GameRenderer.drawText(144 + originX, originY + 124, "G", 1, 94, 12);
                return;
            } else if(Game.battlePhase == 102 || Game.battlePhase == 103) {
                // Shows the active member's job icon and name, then the baseline level above the
                // member's current level, each padded to three digits.
                GameRenderer.drawPanel(originX - 5, originY - 5, 178, 156, 9, 1);
                GameRenderer.drawIcon(originX + 17, originY + 24, GameSave.slots[Game.activeSlot].jobType);
                GameSave.slots[Game.activeSlot].drawName(45 + originX, 22 + originY, GameSave.slots[Game.activeSlot].jobType + 7);
                GameRenderer.drawText(originX + 17, originY + 70, "LEVEL", 1, 100, 12);
                GameRenderer.drawText(originX + 103, originY + 70, GameUtils.padZeroThree(BattleEngine.baseline.level),5, 100, 12);
                GameRenderer.drawText(originX + 119, originY + 90, "d", 4, 100, 12);
                GameRenderer.drawText(originX + 103, originY + 110, GameUtils.padZeroThree(GameSave.slots[Game.activeSlot].level),0, 100, 12);
                return;
            }
        } else if (GameSave.scene == 6 ) {
            // Only the cursor's last digit matters. Unless menu level 2 has that digit at 2, 3 or
            // 4, the gold box with its dark backing is shown. Otherwise the party panel for
            // menuValues[4] is drawn (skipped at 0 or below), with the gold number but no backing.
            int t = TitleScreen.cursor % 10;
            if(t < 2 || t > 4 || TitleScreen.menuLevel != 2) {
                GameRenderer.drawFlatRect(originX, originY+120, 168, 26, 0.6f);
                GameRenderer.drawSignedNumber(20 + originX, originY + 128, GameSave.gold, 100, 18, 90);
                GameRenderer.drawText(141 + originX, originY + 128, "G", 1, 90, 12);
                return;
            }
            int i = TitleScreen.menuValues[4];
            if (i > 0) {
                GameRenderer.drawPartyPanel(originX, originY, i);
            }
            GameRenderer.drawSignedNumber(20 + originX, originY + 128, GameSave.gold, 100, 18, 90);
            GameRenderer.drawText(141 + originX, originY + 128, "G", 1, 90, 12);
            return;
        } else if (GameSave.scene == 4) {
            int menuMode = MoveDataTable.menuMode;
            // Modes 1, 2 and 20 show the selected member's status portrait; an id below 0 marks an
            // empty slot, and only the plain panel is drawn.
            if (menuMode == 1 || menuMode == 2 || menuMode == 20) {
                PlayerCharacter unit = GameSave.slots[ctrl[0]];
                panelX = originX;
                panelY = originY;
                if (unit.id < 0) {
                    GameRenderer.drawPanel(panelX - 5, panelY - 5, 178, 156, 0, 1);
                    return;
                }
                // Panel variant: 1 when alive, 6 at 0 HP; flag value 2 overrides with 4, otherwise
                // flag value 1 gives 3.
                int panelVariant = unit.hp > 0 ? 1 : 6;
                if ((unit.flags & 2) != 0) {
                    panelVariant = 4;
                } else if ((unit.flags & 1) != 0) {
                    panelVariant = 3;
                }
                GameRenderer.drawPanel(panelX - 5, panelY - 5, 178, 156, panelVariant, 1);
                // Sprites larger than the 168 x 146 area are cropped around their centre: a
                // 200-wide sprite gets srcW 168 and offsetW 16. The quad is centred horizontally,
                // and its bottom sits on panelY + 146.
                int srcW = unit.spriteW;
                int offsetW = 0;
                if (srcW > 168) {
                    offsetW = (srcW - 168) / 2;
                    srcW = 168;
                }
                int srcH = unit.spriteH;
                int offsetH = 0;
                if (srcH > 146) {
                    offsetH = (srcH - 146) / 2;
                    srcH = 146;
                }
                GameRenderer.drawTexturedQuad(unit.midTexture, ((168 - srcW) / 2) + panelX, (panelY + 146) - srcH, srcW, srcH, offsetW, offsetH);
                // the curse label moves up one row only when the poison label is shown
                int dy = 1;
                if (unit.hp <= 0) {
                    // KNOCK OUT and POIZON share one position, so when both apply the second is
                    // drawn over the first.
                    GameRenderer.drawText(panelX + 6, 128 + panelY, "KNOCK OUT", 2, 85, 12);
                }
                if ((unit.flags & 1) != 0) {
                    GameRenderer.drawText(panelX + 6, 128 + panelY, "POIZON", 3, 85, 12);
                } else {
                    dy = 0;
                }
                if ((unit.flags & 2) != 0) {
                    GameRenderer.drawText(panelX + 6, ((128 + panelY) - (16 * dy)), "CURSE", 7, 85, 12);
                    return;
                }
                return;
            } else if (menuMode == 10 || menuMode == 11 || menuMode == 12 || menuMode == 13 || menuMode == 14) {
                // Modes 10 to 14 show the row entry for the slot in selection[0], 50 the party
                // panel for selection[4], and 55 the row entry for selection[1].
                PlayerCharacter mu = GameSave.slots[ctrl[0]];
                mu.drawRowEntry(originX, originY, mu.rowIndex, true);
                return;
            } else if (menuMode == 50) {
                GameRenderer.drawPartyPanel(originX, originY, ctrl[4]);
                return;
            } else if (menuMode == 55) {
                PlayerCharacter fg = GameSave.slots[ctrl[1]];
                fg.drawRowEntry(originX, originY, fg.rowIndex, true);
                return;
            } else if (menuMode == 40 || menuMode == 41 || menuMode == 42 || menuMode == 4) {
                // The caster block appears only for a non-negative selection; at 0 HP the sprite
                // stays on column 0 instead of following walkFrameColumn.
                if(ctrl[0]>=0){
                    GameRenderer.drawLabel(30 + originX, 6 + originY, 7405424, "\u9B54\u6CD5\u4F7F\u7528\u8005");
                    PlayerCharacter caster = GameSave.slots[ctrl[0]];
                    GameRenderer.drawSprite(caster.spriteId,10 + originX, 66 + originY, 32, 48, caster.hp>0?GameSave.walkFrameColumn:0, 0);
                    GameSave.slots[ctrl[0]].drawCompactPanelDefault(56 + originX, 38 + originY);
                }
                return;
            } else {
                // All other menu modes show the gold box plus a map-name box at the top of the
                // panel.
                GameRenderer.drawFlatRect(originX, originY + 120, 168, 26, 0.6f);
                GameRenderer.drawSignedNumber(20 + originX, originY + 128, GameSave.gold, 100, 18, 90);
                GameRenderer.drawText(141 + originX, originY + 128, "G", 1, 90, 12);
                panelX = originX;
                panelY = originY;
                short mapNameId = GameData.stageData[GameSave.mapId][8];
                // A nonzero stage column 8 gives a two-line box, with the label from column 7 and
                // the name from column 8. Each is centred on originX + 84 by its measured width,
                // so a 100-pixel label starts at originX + 34. Bit 0 of column 4 switches the
                // first line's colour away from white.
                if (mapNameId != 0) {
                    GameRenderer.drawFlatRect(panelX, panelY, 168, 53, 0.6f);
                    int labelW = (int) GameSave.sharedPaint.measureText(labels[GameData.stageData[GameSave.mapId][7]]);
                    int mapNameW = (int) GameSave.sharedPaint.measureText(mapNames[GameData.stageData[GameSave.mapId][8]]);
                    GameRenderer.drawLabel((originX + 84) - (labelW / 2), originY + 2, ((GameData.stageData[GameSave.mapId][4] & 1) == 0 ? 0x0FFFFFF : 16748608), labels[GameData.stageData[GameSave.mapId][7]]);
                    GameRenderer.drawLabel((originX + 84) - (mapNameW / 2), originY + 25, 7368816, mapNames[GameData.stageData[GameSave.mapId][8]]);
                } else {
                    GameRenderer.drawFlatRect(panelX, panelY, 168, 27, 0.6f);
                    // Without column 8 the box has one line: maps from 10 up show their column 7
                    // label, and maps below 10 show mapNames at playerSlot.
                    if (GameSave.mapId >= 10) {
                        int nameW = (int) GameSave.sharedPaint.measureText(labels[GameData.stageData[GameSave.mapId][7]]);
                        GameRenderer.drawLabel((originX + 84) - (nameW / 2), originY + 2, ((GameData.stageData[GameSave.mapId][4] & 1) == 0 ? 0x0FFFFFF : 16748608), labels[GameData.stageData[GameSave.mapId][7]]);
                        return;
                    } else {
                        int nameW = (int) GameSave.sharedPaint.measureText(mapNames[GameSave.playerSlot]);
                        GameRenderer.drawLabel((originX + 84) - (nameW / 2), originY + 2, ((GameData.stageData[GameSave.mapId][4] & 1) == 0 ? 0x0FFFFFF : 16748608), mapNames[GameSave.playerSlot]);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Full-resolution layout used when settings[7] is nonzero. Screens narrower than 854 or
     * shorter than 500 fall back to setupViewport. Otherwise one logical unit is one pixel:
     * scaleFactor is 1000 in thousandths, the mode is 2, and the logical width equals w. The
     * projection is h units tall, and the 854-wide layout is centred, so w 1280 gives
     * screenOffsetX 213.
     */
    public final void setupWideViewport(GL10 gl10, int w, int h) {
        if(h < 500 || w < 854 ) {
            this.setupViewport(gl10, w, h);
            return;
        }
        GameSave.screenWidth = w;
        GameSave.screenHeight = h;
        GameSave.scaleFactor = 1000;
        GameSave.screenMode = 2;
        GameRenderer.loadTexture(0, "bg854" + (GameSave.scene == 21 ? "b" : ""));
        GameRenderer.screenOffsetX = (w - 854) / 2;
        GameSave.logicalWidth = w;
        GameSave.scaledSize = GameSave.scaleFactor;
        GameRenderer.translateX = GameRenderer.screenOffsetX;
        this.originX = 40;
        this.originY = 59;
        // The same field offsets as mode 2 of setupViewport at scaleFactor 1000, where the field's
        // pixel width is 420 and logicalWidth equals w.
        GameSave.offsetX = ((GameSave.screenWidth - 420) / 2) - GameRenderer.screenOffsetX;
        GameSave.offsetY = ((w - 420) / 2) - GameRenderer.translateX;
        // Tile sizes and UI scale match what setupViewport gives modes 1 and 2 at scaleFactor
        // 1000.
        GameSave.tileSizeX = 8;
        GameSave.tileSizeY = 8;
        GameSave.uiScale = 1f;
        gl10.glDisable(GL10.GL_DITHER);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glLoadIdentity();
        gl10.glViewport(0, 0, GameSave.screenWidth, GameSave.screenHeight);
        // Maps x 0 to w and y 0 to h, with y growing downwards, instead of the fixed 480 lines of
        // setupViewport.
        gl10.glOrthof(0, GameSave.logicalWidth, (float) h, 0, 10, -10);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();
        // All eight on-screen buttons start hidden (-1) until game logic sets their states.
        for(int i=0;i<8;i++){
            GameRenderer.buttonStates[i]= -1;
        }
        // On the first setup, scene 0 loads data set 0 and moves on to scene 1; later setups skip
        // this.
        if (GameSave.scene == 0) {
            GameData.loadData(0);
            GameSave.scene = 1;
        }
        // The flag is consumed here, so restoreTextures runs once per request.
        if (GameSave.reloadTextures) {
            GameSave.reloadTextures = false;
            GameRenderer.restoreTextures();
        }
        System.gc();
    }

    /**
     * Scaled layout with a logical screen 480 units tall. scaleFactor is h * 1000 / 480 rounded
     * up, in thousandths: a height of 720 gives 1500, and 1000 gives 2084. The aspect ratio picks
     * mode and background: 1.77 or more is mode 2 (854 wide), 1.66 or more mode 1 (800), the rest
     * mode 0 (720).
     */
    public final void setupViewport(GL10 gl10, int w, int h) {
        float ratio = w / (float) h;
        GameSave.screenWidth = w;
        GameSave.screenHeight = h;
        GameSave.scaleFactor = (h * 1000) / 480;
        if (h * 1000 % 480 != 0) {
            GameSave.scaleFactor++;
        }
        if (ratio >= 1.77f) {
            GameSave.screenMode = 2;
            GameRenderer.loadTexture(0, "bg854" + (GameSave.scene == 21 ? "b" : ""));
            // layoutW is the layout's pixel width, h * 16 / 9 rounded up unless that would pass w,
            // and screenOffsetX centres it. logicalWidth is w * 480 / h rounded up, and translateX
            // centres the 854 layout within it. For 2400 x 1080: layoutW 1920, screenOffsetX 240,
            // logicalWidth 1067, translateX 106.
            int layoutW = (h * 16) / 9;
            if ((h * 16) % 9 != 0 && layoutW < w) {
                layoutW++;
            }
            GameRenderer.screenOffsetX = (w - layoutW) / 2;
            GameSave.logicalWidth = (w * 480) / h;
            if ((w * 480) % h != 0) {
                GameSave.logicalWidth++;
            }
            GameSave.scaledSize = GameSave.scaleFactor;
            GameRenderer.translateX = (GameSave.logicalWidth - 854) / 2;
        } else if (ratio >= 1.66f) {
            GameSave.screenMode= 1;
            GameRenderer.loadTexture(0, "bg800" + (GameSave.scene == 21 ? "b" : ""));
            // Same steps with a 5:3 ratio and an 800-wide layout.
            int layoutW = (h * 5) / 3;
            if ((h * 5) % 3 != 0 && layoutW < w) {
                layoutW++;
            }
            GameRenderer.screenOffsetX = (w -layoutW) / 2;
            GameSave.logicalWidth = (w * 480) / h;
            if ((w * 480) % h != 0) {
                GameSave.logicalWidth++;
            }
            GameSave.scaledSize = GameSave.scaleFactor;
            GameRenderer.translateX = (GameSave.logicalWidth - 800) / 2;
        } else {
            GameSave.screenMode = 0;
            GameRenderer.loadTexture(0, "bg720" + (GameSave.scene == 21 ? "b" : ""));
            // Same steps with a 3:2 ratio and a 720-wide layout, plus scaledSize for the 360-wide
            // field. It takes the field's pixel width times 1000, divides by 420 and rounds up. At
            // h 480, 360000 / 420 is 857 remainder 60, so 858, the 6/7 ratio also set as uiScale.
            int layoutW = (h * 3) / 2;
            if ((h * 3) % 2 != 0 && layoutW < w) {
                layoutW++;
            }
            GameRenderer.screenOffsetX = (w - layoutW) / 2;
            GameSave.logicalWidth = (w * 480) / h;
            if ((w * 480) % h != 0) {
                GameSave.logicalWidth++;
            }
            int scaledBase = GameSave.scaleFactor * 360 / 1000 * 1000;
            GameSave.scaledSize = scaledBase / 420;
            if (scaledBase % 420 != 0) {
                GameSave.scaledSize++;
            }
            GameRenderer.translateX = (GameSave.logicalWidth - 720) / 2;
        }
        // Sets the per-mode panel origin, field centring offsets and tile sizes. offsetX is in
        // pixels and offsetY in logical units, each minus the layout's own offset. Mode 0 has a
        // 360-wide field and 40-unit tiles, modes 1 and 2 a 420-wide field and 8-unit tiles. For
        // 1920 x 1080 in mode 2: scaleFactor 2250, field 945 pixels, offsetX 487, offsetY 217.
        switch (GameSave.screenMode) {
            case 0:
                this.originX = 9;
                this.originY = 59;
                GameSave.offsetX = ((GameSave.screenWidth - (GameSave.scaleFactor * 360 / 1000)) / 2) - GameRenderer.screenOffsetX;
                GameSave.offsetY = ((GameSave.logicalWidth - 360) / 2) - GameRenderer.translateX;
                GameSave.tileSizeX = GameSave.scaleFactor * 40 / 1000;
                GameSave.tileSizeY = 40;
                GameSave.uiScale = 6 / 7f;
                break;
            case 1:
                this.originX = 13;
                this.originY = 59;
                GameSave.offsetX = ((GameSave.screenWidth - (GameSave.scaleFactor * 420 / 1000)) / 2) - GameRenderer.screenOffsetX;
                GameSave.offsetY = ((GameSave.logicalWidth - 420) / 2) - GameRenderer.translateX;
                GameSave.tileSizeX = GameSave.scaleFactor * 8 / 1000;
                GameSave.tileSizeY = 8;
                GameSave.uiScale = 1f;
                break;
            case 2:
                this.originX = 40;
                this.originY = 59;
                GameSave.offsetX = ((GameSave.screenWidth - (GameSave.scaleFactor * 420 / 1000)) / 2) - GameRenderer.screenOffsetX;
                GameSave.offsetY = ((GameSave.logicalWidth - 420) / 2) - GameRenderer.translateX;
                GameSave.tileSizeX = GameSave.scaleFactor * 8 / 1000;
                GameSave.tileSizeY = 8;
                GameSave.uiScale = 1f;
                break;
        }
        gl10.glDisable(GL10.GL_DITHER);
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        gl10.glLoadIdentity();
        gl10.glViewport(0, 0, GameSave.screenWidth, GameSave.screenHeight);
        // Maps x 0 to logicalWidth and y 0 to 480 with y growing downwards, so every draw call
        // works in the 480-high logical space.
        gl10.glOrthof(0, (float) GameSave.logicalWidth, 480.0f, 0, 10, -10);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        gl10.glLoadIdentity();
        for(int i=0;i<8;i++){
            GameRenderer.buttonStates[i]= -1;
        }
        if (GameSave.scene == 0) {
            GameData.loadData(0);
            GameSave.scene = 1;
        }
        if (GameSave.reloadTextures) {
            GameSave.reloadTextures = false;
            GameRenderer.restoreTextures();
        }
        System.gc();
    }

    /**
     * Runs once per frame. It rebuilds the view when requested, waits out the frame period and
     * runs the current scene. Unless the scene requested a redraw, it then draws the HUD, side
     * panel and message bar. Finally it adds bars in the full-resolution layout and advances the
     * shared timers. Scene -1 ends the frame after asking the activity to shut down.
     */
    @Override
    public final void onDrawFrame(GL10 gl10) {

        int[] battleParams = Game.encounterParams;
        int[] frameTimes = this.frameTimes;
        short[][] stageData = GameData.stageData;
        // A texture reload is routed through the redraw path, because restoreTextures is called
        // from the viewport setups.
        if (GameSave.reloadTextures) {
            GameSave.redrawRequested = true;
        }
        // Repeats the viewport setup with the stored screen size, choosing between the two setups
        // by settings[7] as onSurfaceChanged does. It then calls drawBottomLayer, sets the tile
        // size from column 9 of the current map, calls drawTopLayer and resets the counters.
        if (GameSave.redrawRequested) {
            GameSave.redrawRequested = false;
                if (GameSave.settings[7] == 0) {
                    setupViewport(gl10, GameSave.screenWidth, GameSave.screenHeight);
                } else {
                    setupWideViewport(gl10, GameSave.screenWidth, GameSave.screenHeight);
                }

                GameSave.drawBottomLayer();
                GameRenderer.setTileSize(stageData[GameSave.mapId][9]);
                GameSave.drawTopLayer();
                GameSave.resetCounters();
        }
        // Clears the cached labels once whenever a refresh is flagged, as happens when a battle
        // starts.
        if (GameSave.refreshPending) {
            GameRenderer.clearLabels();
            GameSave.refreshPending = false;
        }

        // Clears to black, enables blending and modulates textures by the current colour for
        // everything drawn this frame.
        gl10.glClearColor(0, 0, 0, 1);
        gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl10.glEnable(GL10.GL_BLEND);
        gl10.glTexEnvx(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

        int frameMillis;
        // settings[2] picks the frame period: 0 gives 15 ms, 1 gives 30 ms, and any other value 60
        // ms.
        switch (GameSave.settings[2]) {
        case 0:
            frameMillis = 15;
            break;
        case 1:
            frameMillis = 30;
            break;
        default:
            frameMillis = 60;
            break;
        }
        // sleep for most of the remaining frame time, then spin until it is over
        long remainingMillis = frameMillis - (System.currentTimeMillis() - this.lastFrameTime);
        // Only the part above 2 ms is slept: with a 30 ms period and 10 ms used, it sleeps 18 ms
        // and spins through the rest. After an overrun the value is negative, nothing is slept and
        // the spin ends at once. An interrupted sleep is ignored because the spin still waits for
        // the deadline.
        if (remainingMillis > 2) {
            try {
                Thread.sleep(remainingMillis - 2);
            } catch (InterruptedException e) {
            }
        }
        long nowMillis = System.currentTimeMillis();
        long frameDeadline = this.lastFrameTime + frameMillis;
        while (nowMillis < frameDeadline) {
            nowMillis = System.currentTimeMillis();
        }
        int fpsSum = 0;
        for (int i = 0; i < 32; i++) {
            fpsSum += frameTimes[i];
        }
        int avg = fpsSum / 32;
        int fps = 0;
        if (GameSave.frameIndex % 32 == 31 && avg > 0) {
            fps = 1000 / avg;
        }
        // Stores this frame's length, measured from the previous frame's end and including the
        // wait, over the oldest of the 32 samples.
        frameTimes[GameSave.frameIndex % 32] = (int) (System.currentTimeMillis() - this.lastFrameTime);
        this.lastFrameTime = System.currentTimeMillis();
        GameRenderer.setBlendMode(0);
        GameRenderer.setAlphaByte(255);
        // Scene 0 and unknown scenes do no work, but the top layer and HUD are still drawn after
        // the switch.
        switch (GameSave.scene) {
        case -1:
            // Returns before any drawing, so glDisable(GL_BLEND) and the frame counter step are
            // skipped for this frame.
            GameSave.activity.onDestroy();
            return;
        default:
        case 0:
            break;
        case 1:
            GameData.runTitleMenu();
            break;
        case 2:
            // transferParams entries: 0 is the target map, 1 and 2 the tile, and 3 the facing.
            // Entry 4 is a music restart flag, 5 a sound that starts transition mode 9, 6 a flag
            // forcing the transition effect, and 7 the player slot for maps below 10.
            int[] transfer = BattleState.transferParams;
            BattleState.transitionMode = 0;
            BattleState.leaderStep = 0;
            BattleState.scrollY = 0;
            BattleState.scrollX = 0;
            int isExit = 0;
            // Computed before mapId is replaced: the map counts as left when its column 7 or 8
            // differs from the target's, unless settings[6] is 2 or more.
            if (GameSave.settings[6] < 2 && (stageData[GameSave.mapId][7] != stageData[transfer[0]][7] || stageData[GameSave.mapId][8] != stageData[transfer[0]][8])) {
                isExit = 1;
            }

            // Movement speed depends on settings[2], which is also the frame period choice, and on
            // settings[3].
            BattleState.moveSpeed = BattleState.speedTable[GameSave.settings[2]][GameSave.settings[3]];
            GameSave.mapId = (short) transfer[0];
            PlayerCharacter slot1 = GameSave.slots[0];
            slot1.tileX = transfer[1];
            slot1.tileY = transfer[2];
            slot1.facing = transfer[3];
            GameUtils.loadMap(0);
            GameSave.refreshSlots(1);
            BattleState.mapEnterTime = System.currentTimeMillis();
            GameSave.pairCounts[1] = -1;
            GameSave.pairCounts[0] = -1;
            BattleState.tileSize = stageData[GameSave.mapId][9];
            // Maps from 10 up take playerSlot from stage column 3; maps below 10 take transfer[7]
            // when it is 0 or more, and otherwise keep the previous value.
            if (GameSave.mapId >= 10) {
                GameSave.playerSlot = (byte) stageData[GameSave.mapId][3];
            }
            if (GameSave.mapId < 10 && transfer[7] >= 0) {
                GameSave.playerSlot = (byte) transfer[7];
            }
            // Effect 1 plays when the map was left or when transfer[6] is 1.
            if (isExit == 1||transfer[6] == 1) {
                EffectManager.spawnEffect(1, new Rect2(0, 0, 0, 0), 0, 0, 0);
            }

            // Music restarts only when requested and when the current track differs from the new
            // map's.
            if (transfer[4] == 1 && Game.currentBgm != GameUtils.stageBgm(GameSave.mapId)) {
                GameUtils.playStageMusic();
            }
            int bgmChange = transfer[5];
            if (bgmChange != 0) {
                BattleState.pendingSe = bgmChange;
                BattleState.transitionMode = 9;
                BattleState.introStart = System.currentTimeMillis();
            }
            // Only the first rest point whose entry 6 matches the new map is used. Only indices 0 to 23
            // set a bit in visitedRestPoints, which keeps the shift within the low 24 bits.
            for (int i = 0; i < 32; i++) {
                if (ItemTable.restPoints[i][6] == GameSave.mapId) {
                    GameSave.restPointIndex = (byte) i;
                    if (i <= 23) {
                        GameSave.visitedRestPoints = (1 << i) | GameSave.visitedRestPoints;
                    }
                    break;
                }
            }
            // Clears 16 entries, so the array must hold at least 16; a finished transfer leaves
            // nothing behind for the next one.
            for (int i = 0; i < 0x10; i++) {
                transfer[i] = 0;
            }
            // Switches to the field and runs the same layer and tile-size sequence as the redraw
            // path, within this same frame.
            GameSave.scene = 3;
            GameSave.resetCounters();
            BattleState.stopPartySteps();
            GameSave.drawBottomLayer();
            GameRenderer.setTileSize(BattleState.tileSize);
            GameSave.drawTopLayer();
            break;
        case 3:
            BattleState.runField();
            break;
        case 4:
            MoveDataTable.runFieldMenu();
            break;
        case 5:
            ScriptRunner.runScriptLoop();
            break;
        case 6:
            TitleScreen.updateTitle();
            break;

        case 12:

            int[] common = BattleState.introState;
            // Milliseconds since introStart minus a 300 ms lead-in, capped at 20000; common[0]
            // counts 50 ms steps and stays 0 during the lead-in.
            int introElapsed = ((int) ((System.currentTimeMillis() - BattleState.introStart) - 300));
            if (introElapsed > 20000) {
                introElapsed = 20000;
            }
            if (introElapsed < 0) {
                common[0] = 0;
            } else {
                common[0] = introElapsed / 50;
            }

            GameSave.drawBottomLayer();
            if (introElapsed >= 0 && introElapsed < 1200) {
                // common[2] latches, so sound 29 plays once per intro.
                if (common[2] == 0) {
                    Game.playSe(29);
                    common[2] = 1;
                }
                for (int i = 0; i < 4; i++) {
                    PlayerCharacter slot = GameSave.slots[i];
                    if (slot.id >= 0) {
                        // Each member starts 60 ms after the one before and rises by move every
                        // frame, so the offset accumulates and speeds up: at 600 ms member 0 moves
                        // 0.5 per frame and member 1 moves 0.45.
                        float move = (introElapsed / 1200f) - (i * 0.05f);
                        if (move > 0.0f) {
                            slot.animOffsetY -= move;
                        }
                        // Effect 20 follows member 0 each time common[0] passes common[1], so at
                        // most one per 50 ms step. It sits at x 210 plus randomSymmetric(16), with
                        // y tied to the member's offset times 32.
                        if (i == 0 && common[1] < common[0]) {
                            EffectManager.spawnEffect(20, new Rect2(210 + GameUtils.randomSymmetric(16), (int) (GameSave.slots[0].animOffsetY * 32f) + 210, 64, 64), 2, 1, 0);
                            common[1] = common[0];
                        }
                    }
                }
            }
            BattleState.drawMapBelow();
            GameRenderer.drawSpriteList(0);
            BattleState.drawMapAbove();

            // Fades to black between 1000 and 1500 ms, so at 1250 ms the overlay alpha is 0.5.
            // From 1500 ms the screen stays black, cell 0x56 and the member offsets are reset, and
            // scene 2 takes over, running the map transfer next frame.
            if (introElapsed > 1000 && introElapsed < 1500) {
                GameRenderer.drawFlatRect(-2, -2, 424, 424, (introElapsed - 1000) / 500f);
            } else if (introElapsed >= 1500) {
                GameRenderer.drawFlatRect(-2, -2, 424, 424, 1.0f);
                Effect effect = GameSave.cells[0x56];
                effect.spriteId = -1;
                effect.state = 0;
                effect.textureId = 0;
                effect.frame = 0;
                for (int i = 0; i < 4; i++) {
                    PlayerCharacter slot2 = GameSave.slots[i];
                    if (slot2.id >= 0) {
                        slot2.animOffsetY = 0.0f;
                    }
                }
                BattleState.stopPartySteps();
                GameSave.timerC = 0;
                GameSave.scene = 2;
            }
            break;
        case 20:
            int[] controlValues = Game.stateValues;
            int[] battleValues = Game.backgroundParams;
            Monster[] monsters = Game.monsters;
            // Default intro sound: 13 on maps below 90, 29 from 90 up, and 25 for stages 112 to
            // 115; scripted battles below may replace it.
            int battleSound = GameSave.mapId < 90 ? 13 : 29;
            int currentStage = Game.stageId;
            if (currentStage >= 112 && currentStage <= 115) {
                battleSound = 25;
            }
            // Intro time in hundredths of a second since the encounter, capped at 20000. Entry 2
            // is a zoom from 0 to 80 over 132, so 66 gives 40. Entry 3 is a fade from 0 to 256
            // between 70 and 132, so 101 gives 128.
            controlValues[1] = (int) ((System.currentTimeMillis() - Game.encounterTimes[0]) / 10);
            if (controlValues[1] > 20000) {
                controlValues[1] = 20000;
            }
            int introTiming = controlValues[1];
            controlValues[2] = (introTiming * 80) / 132;
            if (controlValues[2] > 80) {
                controlValues[2] = 80;
            }

            if (introTiming < 70) {
                controlValues[3] = 0;
            } else {
                controlValues[3] = ((introTiming - 70) * 256) / 62;
                if (controlValues[3] > 256) {
                    controlValues[3] = 256;
                }
            }
            // At 188 (1.88 s) the battle is built within this one frame; before that, the else
            // branch draws the zoom and fade.
            if (introTiming >= 188) {
                for (int i = 0; i < 16; i++) {
                    // All 16 monsters are reset and given phase -1 before any are loaded; the
                    // entrance stagger later acts only on monsters whose phase is above 0.
                    monsters[i].resetState();
                    monsters[i].phase = -1;
                }
                EffectManager.clearAll();
                Game.animating = false;
                if (GameSave.mapId == 171) {
                    GameSave.flagBytes[0x7e] = 0;
                }
                // eventState 0 is an encounter on the current stage; any other value lets
                // encounterParams decide the battle.
                if (Game.eventState == 0) {
                    short countRange = GameSave.readPairShort(Game.stageId, 8);
                    if (countRange > 0) {
                        // countRange packs a range: the tens digit is the minimum count and the
                        // ones digit is the maximum. For example, 24 gives randomBelow(4 - 2 + 1)
                        // + 2, which is 2 to 4 copies of the stage's first monster. A ones digit
                        // below the tens digit gives a non-positive bound.
                        int randomCount = GameUtils.randomBelow(((countRange % 10) ) - (countRange / 10) + 1) + (countRange / 10);
                        for (int i = 0; i < randomCount; i++) {
                            monsters[i].load(GameSave.readPairShort(Game.stageId, 0));
                        }
                    } else {
                        // Without a count range, columns 0 to 6 give up to seven monster ids in
                        // matching positions, skipping ids of 0 or below.
                        for (int j = 0; j < 7; j++) {
                            short monsterId = GameSave.readPairShort(Game.stageId, j);
                            if (monsterId > 0) {
                                monsters[j].load(monsterId);
                            }
                        }
                    }
                    // Stage column 6 encodes the backdrop. Entry 0 gets the hundreds plus 200, and
                    // entry 1 gets the remainder plus randomBelow(2), so 305 gives 203 and 5 plus
                    // that random part. Entry 2 takes bits 4 to 7 of column 4.
                    short backgroundCode = stageData[GameSave.mapId][6];
                    battleValues[0] = (backgroundCode / 100) + 200;
                    battleValues[1] = (backgroundCode % 100) + GameUtils.randomBelow(2);
                    battleValues[2] = (stageData[GameSave.mapId][4]&0x0F0) >> 4;

                } else {
                    // Ids below 10000 name a stage, with its sound in entry 1 and a backdrop code
                    // in entry 2 (-1 uses the map's own, split as above without the random part).
                    // Ids 10000 and 10001 are fixed scripted battles. Any other id only changes
                    // the sound to 11 and loads no monsters.
                    int encounterId = battleParams[0];
                    if (encounterId < 10000) {
                        Game.stageId = encounterId;
                        battleSound = battleParams[1];
                        int i = 0;
                        while (i < 7) {
                            short monsterId = GameSave.readPairShort(Game.stageId, i);
                            if (monsterId > 0) {
                                monsters[i].load(monsterId);
                            }
                            i++;
                        }
                        if(battleParams[2]!=-1) {
                            battleValues[0] = 200 + battleParams[2] / 100;
                            battleValues[1] = battleParams[2] % 100;
                            battleValues[2] = (stageData[GameSave.mapId][4] & 0x0F0) >> 4;
                        }else{
                            battleValues[0] = 200 + stageData[GameSave.mapId][6] / 100;
                            battleValues[1] = stageData[GameSave.mapId][6] % 100;
                            battleValues[2] = (stageData[GameSave.mapId][4] & 0x0F0) >> 4;
                        }
                    } else {
                        int[] savedSlots = Game.savedSlots;
                        if (encounterId != 10000) {
                            if (encounterId != 10001) {
                                battleSound = 11;
                            } else {
                                // The current members are written to free save slots, recorded in
                                // savedSlots (-1 for empty members), reset and replaced by fixed
                                // states; savedLeaderVariant keeps the leader's variant.
                                Game.stageId = 0x033f;
                                Game.eventState = 2;
                                for (int i = 0; i < 7; i++) {
                                    short monsterId = GameSave.readPairShort(Game.stageId, i);
                                    if (monsterId > 0) {
                                        monsters[i].load(monsterId);
                                    }
                                }
                                battleSound = -1;
                                battleValues[0] = 0x00d5;
                                battleValues[1] = 2;
                                battleValues[2] = (stageData[GameSave.mapId][4]&0x0F0) >> 4;
                                Game.savedLeaderVariant = GameSave.slots[0].variant;
                                savedSlots[0] = GameSave.findFreeSlotLow();
                                GameSave.writeSlot(GameSave.slots[0], savedSlots[0]);
                                GameSave.slots[0].resetState();
                                for (int i = 1; i < 4; i++) {
                                    if (GameSave.slots[i].id >= 0) {
                                        savedSlots[i] = GameSave.findFreeSlotLow();
                                        GameSave.writeSlot(GameSave.slots[i], savedSlots[i]);
                                        GameSave.slots[i].resetState();
                                    } else {
                                        savedSlots[i] = -1;
                                    }
                                }
                                GameSave.slots[0].loadState(7, 1);
                                GameSave.slots[1].loadState(0x01e3, 1);
                                GameSave.slots[2].loadState(0x01e4, 1);
                                GameSave.slots[3].loadState(0x01e5, 1);
                                GameSave.slots[0].inEvent = 1;
                                GameSave.slots[2].inEvent = 1;
                            }
                        } else {
                            // Writes the leader and slot 1 to free save slots and loads fixed
                            // states into slots 0 to 2; the chosen save slot numbers stay local.
                            // Backdrop entry 1 doubles the column 6 remainder.
                            Game.stageId = 0x0320;
                            Game.eventState = 2;
                            int i18 = 0;
                            while (i18 < 7) {
                                short monsterId = GameSave.readPairShort(Game.stageId, i18);
                                if (monsterId > 0) {
                                    monsters[i18].load(monsterId);
                                }
                                i18++;
                            }
                            battleSound = -1;
                            battleValues[0] = 200 + (stageData[GameSave.mapId][6] / 100);
                            battleValues[1] = (stageData[GameSave.mapId][6] % 100) * 2;
                            battleValues[2] = (stageData[GameSave.mapId][4] & 0x0F0) >> 4;

                            Game.savedLeaderVariant = GameSave.slots[0].variant;
                            int freeSlot = GameSave.findFreeSlotLow();
                            GameSave.writeSlot(GameSave.slots[0], freeSlot);
                            GameSave.slots[0].resetState();
                            int freeSlot2 = GameSave.findFreeSlotLow();
                            GameSave.writeSlot(GameSave.slots[1], freeSlot2);
                            GameSave.slots[1].resetState();
                            GameSave.slots[0].loadState(0x01e0, 1);
                            GameSave.slots[1].loadState(0x01e1, 1);
                            GameSave.slots[2].loadState(0x01e1, 1);
                        }
                    }
                }
                // Stage columns 7 and 9 supply the attribute and the modifier, and initBattle runs
                // before startBattleRound.
                Game.stageAttribute = GameSave.readPairShort(Game.stageId, 7);
                Game.initBattle();
                Game.startBattleRound();
                Game.waitingInput = false;
                Game.skipAnim = false;
                Game.stageModifier = GameSave.readPairShort(Game.stageId, 9);
                // A sound of -1 means nothing is sent.
                if (battleSound != -1) {
                    GameSave.bridge.send(2, battleSound, 0);
                }
                // Field textures 10, 11 and 0 are freed and the sheet ids set to -1. The battle
                // backdrop is then built from battleValues, and texture 11 and the mode's "b"
                // background are loaded.
                GameSave.scene = 21;
                GameRenderer.deleteTexture(10);
                GameRenderer.deleteTexture(11);
                GameRenderer.deleteTexture(0);
                GameUtils.overlaySheet = -1;
                GameUtils.tileSheetB = -1;
                GameUtils.tileSheetA = -1;
                GameUtils.buildMapTexture(battleValues[0],battleValues[1],battleValues[2]);
                GameRenderer.loadTexture(11, "eff2");
                if (GameSave.screenMode == 2) {
                    GameRenderer.loadTexture(0, "bg854b");
                }
                if (GameSave.screenMode == 1) {
                    GameRenderer.loadTexture(0, "bg800b");
                }
                if (GameSave.screenMode == 0) {
                    GameRenderer.loadTexture(0, "bg720b");
                }

                GameRenderer.setAlpha(1);
                GameRenderer.setBlendMode(0);
                EffectManager.spawnEffect(3, new Rect2(0, 0, 0, 0), 0, 0, 0);
                // Effect timers of 12 slots and 16 monsters are cleared, so slots must hold at
                // least 12 entries.
                for (int i = 0; i < 12; i++) {
                    int j = 0;
                    while (j < 16) {
                        GameSave.slots[i].effectTimers[j] = 0;
                        j++;
                    }
                    GameSave.slots[i].tempCounter = 0;
                }
                for (int j = 0; j < 16; j++) {
                    for (int i = 0; i < 16; i++) {
                        monsters[j].effectTimers[i] = 0;
                    }
                }
                for (int j = 0; j < 4; j++) {
                    PlayerCharacter slot3 = GameSave.slots[j];
                    if (slot3.id >= 0) {
                        slot3.setAnimation(1);
                    }
                }
                // stagger the entrance of each monster by 200 ms
                long entranceDelay = 0;
                for (int i = 0; i < 16; i++) {
                    Monster unit = monsters[i];
                    if (unit.phase > 0) {
                        // With three monsters whose phase is above 0, they start at now, now + 200
                        // and now + 400 ms.
                        unit.effectStart[0] = System.currentTimeMillis() + entranceDelay;
                        monsters[i].animState[0] = 1;
                        monsters[i].animState[1] = 0;
                        entranceDelay += 200;
                    }
                }
                Game.battlePhase = 0;
                int i = 0;
                // Clearing entries 0 to 7 also zeroes the intro timers used by the next battle
                // intro.
                for (int j = 0; j < 8; j++) {
                    controlValues[j] = 0;
                }
                GameSave.refreshPending = true;

                Game.turnCount = i;
                Game.lastIndex = i;
                // A forced end skips the battle: scene -1 stops this frame right after the switch,
                // and the next frame shuts down.
                if (GameSave.forcedEnd != 0) {
                    GameSave.scene = -1;
                }
                Game.startTime = System.currentTimeMillis();

            } else {
                GameSave.drawBottomLayer();
                //缩放
                GameRenderer.setColorRgb(0x10000,0x10000,0x10000);
                // fadeAlpha is 255 minus the fade entry, floored at 0. The field layers are drawn
                // only while it is above 0, zoomed by the tile size controlValues[0] +
                // controlValues[2]. The final rect darkens by 1 - fadeAlpha / 255, so a fade of
                // 128 gives about 0.5.
                int fadeAlpha = 255 - controlValues[3];
                if (fadeAlpha < 0) {
                    fadeAlpha = 0;
                }
                if(fadeAlpha>0) {
                    GameRenderer.setTileSize(controlValues[0] + controlValues[2]);
                    GameRenderer.drawTileMap(GameSave.settings[6]==0?0:1);
                    GameRenderer.drawShadows();
                    GameRenderer.drawSpriteList(0);
                    GameRenderer.drawTileMapOverlay(GameSave.settings[6]==0?0:1);
                }
                GameRenderer.setAlphaByte(255);
                GameRenderer.setBlendMode(0);
                EffectManager.drawSprites(1);
                EffectManager.drawSprites(2);
                GameRenderer.drawBackdrop(0);
                GameRenderer.drawFlatRect(0, 0, 420, 420, 1.0f-(fadeAlpha / 255f));
            }
            break;
        case 21:
            Game.runBattle();
            break;
        }
        // Scenes may set -1 during the frame, and then nothing further is drawn.
        if(GameSave.scene == -1) return;
        GameSave.drawTopLayer();

        // The HUD, panel and message bar are skipped on frames where scene logic requested a
        // redraw; the next frame rebuilds the view first.
        if(!GameSave.redrawRequested) {
            if (GameSave.hudVisible) {
                GameRenderer.setAlphaByte(255);
                GameRenderer.setBlendMode(0);
                // Three status frames sit at x 27, 77 and 127. The first is coloured by battery
                // bar width, in three bands: 16 or more, 7 to 15, and below 7.
                if(GameRenderer.batteryBarWidth>=16) {
                    GameRenderer.drawFrameQuad(27f, 5f, 44f, 46f, 0.1f, 0.3f, 0.1f, 0, 0, 0);
                }else if(GameRenderer.batteryBarWidth>=7) {
                    GameRenderer.drawFrameQuad(27f, 5f, 44f, 46f, 0.25f, 0.18f, 0.04f, 0.1f, 0.05f, 0);
                }else{
                    GameRenderer.drawFrameQuad(27f, 5f, 44f, 46f, 0.55f, 0.05f, 0.05f, 0.1f, 0, 0);
                }
                // The second reflects free space: below 100 and below 120 get warning colours.
                // Otherwise mode value 2 pulses one colour, value 4 pulses another, and with
                // neither the frame is steady.
                if(GameSave.freeSpaceMb<100) {
                    GameRenderer.drawFrameQuad(77f, 5f, 44f, 46f, 0.65f, 0.05f, 0.05f, 0.1f, 0, 0);
                }else if(GameSave.freeSpaceMb<120) {
                    GameRenderer.drawFrameQuad(77f, 5f, 44f, 46f, 0.25f, 0.18f, 0.04f, 0.1f, 0.05f, 0);
                }else {
                    if ((GameRenderer.mode & 2) != 0) {
                        // animTick % 40 is folded into a triangle rising from 0 to 20 and back,
                        // giving an intensity of 0 to 0.4: tick 30 folds to 10, so 0.2.
                        int readAnimTick = GameSave.animTick % 40;
                        if (readAnimTick >= 20) readAnimTick = 40 - readAnimTick;
                        float readAnimIntensity = readAnimTick / 50f;
                        GameRenderer.drawFrameQuad(77f, 5f, 44f, 46f, readAnimIntensity/1.6f+0.05f, readAnimIntensity+0.35f, readAnimIntensity/1.6f+0.05f, 0, readAnimIntensity / 2f, 0);
                    } else if ((GameRenderer.mode & 4) != 0) {
                        int writeAnimTick = GameSave.animTick % 40;
                        if (writeAnimTick >= 20) writeAnimTick = 40 - writeAnimTick;
                        float writeAnimIntensity = writeAnimTick / 50f;
                        GameRenderer.drawFrameQuad(77f, 5f, 44f, 46f, writeAnimIntensity / 1.2f + 0.4f, writeAnimIntensity / 1.5f + 0.3f, writeAnimIntensity/1.6f+0.05f, writeAnimIntensity / 1.8f, writeAnimIntensity / 2.4f, 0);
                    } else {
                        GameRenderer.drawFrameQuad(77f, 5f, 44f, 46f, 0.05f, 0.15f, 0.45f, 0, 0, 0);
                    }
                }
                if ((GameRenderer.mode & 1) != 0) {
                    int busyAnimTick = GameSave.animTick % 40;
                    // This fold forms a V instead: ticks 0 to 19 map to 19 down to 0, and 20 to 39
                    // map to 0 up to 19. The busy frame is therefore brightest at the start and
                    // end of each 40-frame cycle.
                    if (busyAnimTick < 20) busyAnimTick = 19 - busyAnimTick;
                    else busyAnimTick = busyAnimTick - 20;
                    float busyAnimIntensity = busyAnimTick / 50f;
                    GameRenderer.drawFrameQuad(127f, 5f, 44f, 46f, busyAnimIntensity/1.6f+0.05f, busyAnimIntensity/1.6f+0.15f, busyAnimIntensity+0.45f, 0, busyAnimIntensity / 2.4f, busyAnimIntensity / 1.5f);
                    }else {
                    GameRenderer.drawFrameQuad(127f, 5f, 44f, 46f,0.05f , 0.15f, 0.45f, 0, 0, 0);
                }

                GameRenderer.setBlendMode(0);
                GameRenderer.setAlphaByte(255);
                // The HUD frame sheet is drawn 1:1 at the layout width of the mode.
                switch (GameSave.screenMode) {
                    default:
                    case 0:
                        GameRenderer.drawSpriteRect(0, new Rect2(0, 0, 720, 480), new Rect2(0, 0, 720, 480));
                        break;
                    case 1:
                        GameRenderer.drawSpriteRect(0, new Rect2(0, 0, 800, 480), new Rect2(0, 0, 800, 480));
                        break;
                    case 2:
                        GameRenderer.drawSpriteRect(0, new Rect2(0, 0, 854, 480), new Rect2(0, 0, 854, 480));
                        break;
                }
                GameRenderer.setAlphaByte(255);
                GameRenderer.setBlendMode(0);
                // The battery bar is batteryBarWidth wide at (31, 22); thresholds 23, 14, 10 and 7
                // pick source rows 0, 24, 48, 72 and 96 at x 880.
                if(GameRenderer.batteryBarWidth>=23) {
                    GameRenderer.drawSpriteRect(0, new Rect2(31, 22, GameRenderer.batteryBarWidth, 24), new Rect2(880, 0, GameRenderer.batteryBarWidth, 24));
                }else if(GameRenderer.batteryBarWidth>=14) {
                    GameRenderer.drawSpriteRect(0, new Rect2(31, 22, GameRenderer.batteryBarWidth, 24), new Rect2(880, 24, GameRenderer.batteryBarWidth, 24));
                }else if(GameRenderer.batteryBarWidth>= 10) {
                    GameRenderer.drawSpriteRect(0, new Rect2(31, 22, GameRenderer.batteryBarWidth, 24), new Rect2(880, 48, GameRenderer.batteryBarWidth, 24));
                }else if(GameRenderer.batteryBarWidth>= 7) {
                    GameRenderer.drawSpriteRect(0, new Rect2(31, 22, GameRenderer.batteryBarWidth, 24), new Rect2(880, 72, GameRenderer.batteryBarWidth, 24));
                }else{
                    GameRenderer.drawSpriteRect(0, new Rect2(31, 22, GameRenderer.batteryBarWidth, 24), new Rect2(880, 96, GameRenderer.batteryBarWidth, 24));
                }
                // Letters blink, visible for 30 of every 40 frames; "NG" on low space takes the
                // place of the read and write letters.
                if(GameSave.freeSpaceMb < 100){
                    GameRenderer.drawText(98, 39, "NG", 2, 66, 12);
                }else {
                    if ((GameRenderer.mode & 2) != 0) {
                        if (GameSave.animTick % 40 < 30) {
                            GameRenderer.drawText(104, 39, "R", 3, 66, 12);
                        }
                    } else if ((GameRenderer.mode & 4) != 0) {
                        if (GameSave.animTick % 40 < 30) {
                            GameRenderer.drawText(104, 39, "W", 1, 66, 12);
                        }
                    }
                }

                if ((GameRenderer.mode & 1) != 0) {
                    if (GameSave.animTick % 40 < 30) {
                        GameRenderer.drawText(154, 39, "!", 3, 66, 12);
                    }
                }

                int[] externalState = GameRenderer.buttonStates;
                int[][] uiRectTable = GameRenderer.spriteRects;
                // spriteRects holds eight rows per screen mode, so mode 2 uses rows 16 to 23. Each
                // row holds x, y, width and height, and for slots 0 to 5 the source position in
                // entries 5 and 6.
                int modeBase = GameSave.screenMode << 3;
                for (int slot = 0; slot < 8; slot++) {
                    int state = externalState[slot];
                    // Slots 0 to 5 are on/off buttons, where -1 means hidden. Slots 6 and 7 hold a
                    // frame value: below 12 it picks a row of the sheet, 12 to 99 and 112 upward
                    // map through ratioOffset, and 100 to 111 pick rows from x 0x98.
                    if (slot < 6) {
                        if (externalState[slot] != -1) {
                            int[] rowRef1 = uiRectTable[modeBase +slot];
                            GameRenderer.drawSprite(1, rowRef1[0], rowRef1[1], rowRef1[2], rowRef1[3], rowRef1[5], rowRef1[6]);
                        }
                    } else if (state < 100) {
                        if (state != -1) {
                            if (state < 12) {
                                int[] rowRef2 = uiRectTable[slot + modeBase];
                                // A frame value of 3 takes the source 3 * height down the sheet,
                                // and a value of 105 further below takes row 5 at x 0x98.
                                GameRenderer.drawSprite(1, rowRef2[0], rowRef2[1], rowRef2[2], rowRef2[3], 0, rowRef2[3] * state);
                            } else {
                                int[] rowRef3 = uiRectTable[slot + modeBase];
                                GameRenderer.drawSprite(1, rowRef3[0], rowRef3[1], rowRef3[2], rowRef3[3], 0x130, MathUtil.ratioOffset(state, 12, 152, 0x130));
                            }
                        }
                    } else if (state < 112) {
                        int[] rowRef4 = uiRectTable[slot + modeBase];
                        int j = state - 100;
                        int tileHeight = rowRef4[3];
                        GameRenderer.drawSprite(1, rowRef4[0], rowRef4[1], rowRef4[2], tileHeight, 0x098, j * tileHeight);
                    } else {
                        int[] rowRef5 = uiRectTable[slot + modeBase];
                        GameRenderer.drawSprite(1, rowRef5[0], rowRef5[1], rowRef5[2], rowRef5[3], 0x130, MathUtil.ratioOffset(state, 0x70, 0x98, 0x17c));
                    }
                }
                // For one device model string, and only with texture 3 loaded, two extra icons are
                // placed at fixed offsets from the rects of slots 6 and 7.
                if (GameSave.deviceModel.equals("SO-01D") && GameRenderer.textureIds[3] > 0) {
                    int[] rowRef6 = uiRectTable[modeBase + 6];
                    GameRenderer.drawIcon(rowRef6[0] - 22, rowRef6[1] + 28, 46);
                    int modeBase2 = modeBase + 7;
                    int[] rowRef7 = uiRectTable[modeBase2];
                    GameRenderer.drawIcon(rowRef7[0] - 22, rowRef7[1] + 28, 47);
                }
                drawPanel();
            }

            // Drawn whenever no redraw was requested, whether or not the HUD is visible.
            drawOverlay();
            GameRenderer.drawCachedLabels();
        }
        // In the full-resolution layout, a screen taller than 480 gets opaque bars of (height -
        // 480) / 2 above and below the 480 band, so a height of 600 gives 60 on each side.
        if (GameSave.settings[7] == 1 && GameSave.screenHeight > 480) {
            int hBase = (GameSave.screenHeight - 480) / 2;
            switch(GameSave.screenMode) {
                default:
                case 0:
                    GameRenderer.drawFlatRect(0, 0 - hBase, 720, hBase, 1);
                    GameRenderer.drawFlatRect(0, 480, 720, hBase, 1);
                    break;
                case 1:
                    GameRenderer.drawFlatRect(0, 0 - hBase, 800, hBase, 1);
                    GameRenderer.drawFlatRect(0, 480, 800, hBase, 1);
                    break;
                case 2:
                    GameRenderer.drawFlatRect(0, 0 - hBase, 854, hBase, 1);
                    GameRenderer.drawFlatRect(0, 480, 854, hBase, 1);
                    break;
            }
        }
        gl10.glDisable(GL10.GL_BLEND);
        // frameIndex picks the ring slot that the next frame's duration overwrites.
        GameSave.frameIndex++;
        Random random = GameUtils.random;
        long now = System.currentTimeMillis();
        // The shared timers move on. animTick counts frames: the HUD pulses and the map tiles fold it
        // over 40. walkFrameColumn is the walk-frame column (0 or 32) of the walk sprites, a step every 200 ms;
        // animTickB the same at twice the pace, for a unit sliding away in battle. scaleFactors 1 to 3
        // pulse from 0 up to 1 (each alpha or zoom of v * k + c then peaks at 1.0 at most) over 0.5, 1
        // and 2 s; 6, an alpha used as it is, flickers at random with the effect it draws.
        GameSave.animTick++;
        GameSave.walkFrameColumn = (int) (now / 200 % 2) * 32;
        GameSave.animTickB = (int) (now / 100 % 2) * 32;
        for (int i = 1; i <= 3; i++) {
            // With i = 1 the phase is now % 500 * pi / 250: at 125 ms into the cycle the cosine is
            // 0 and the factor 0.5, and at 250 ms the factor is 1. i = 2 and i = 3 double and
            // quadruple the period.
            GameSave.scaleFactors[i] = (float) (1 - Math.cos(now % (250 << i) * Math.PI / (125 << i))) / 2;
        }
        GameSave.scaleFactors[6] = random.nextFloat();
    }

    /**
     * Portrait sizes are ignored, so the last landscape setup stays in effect; the layout is
     * chosen by settings[7], as in the redraw path.
     */
    @Override
    public final void onSurfaceChanged(GL10 gl10, int w, int h) {
        if(w > h) {
            if (GameSave.settings[7] == 0) {
                setupViewport(gl10, w, h);
            } else {
                setupWideViewport(gl10, w, h);
            }
        }
    }

    /**
     * Stores the GL handle for the static drawing code and sets up the shared label paint:
     * anti-aliased, size 21, black and monospace. It then sets useEnvCombine from the renderer
     * name and loads the "number" sheet into texture slot 2.
     */
    @Override
    public final void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        gl10.glGetString(GL10.GL_VERSION).contains("1.1");
        GameRenderer.gl = gl10;
        GameRenderer.labelPaint = new Paint();
        GameRenderer.labelPaint.setAntiAlias(true);
        GameRenderer.labelPaint.setTextSize(21f);
        GameRenderer.labelPaint.setColor(-16777216);
        GameRenderer.labelPaint.setTypeface(Typeface.MONOSPACE);
        String rendererName = GameRenderer.gl.glGetString(GL10.GL_RENDERER);
        // useEnvCombine becomes true when the renderer string contains either of two names, one of
        // them the emulator's.
        if (!(GameRenderer.useEnvCombine = rendererName.contains("Mali"))) {
            GameRenderer.useEnvCombine = rendererName.contains("Android Emulator");
        }
        GameRenderer.nearestFiltering=false;
        GameRenderer.loadTexture(2, "number");
    }
}
