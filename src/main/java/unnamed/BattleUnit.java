/*
 * Holds one battle unit's numbers and turns them into panel graphics. The static calcStat and
 * calcMaxPoints interpolate a value between lo and hi along the per-type rate tables. resetState
 * frees the unit's textures and zeroes most of its state. updateDisplay rebuilds three textures
 * from flags, hp and label: a recolored walk sheet (only when frame is 1), a recolored face image
 * and a strip of colored name rows. drawName, drawStatus and drawRowEntry then draw from those
 * texture ids and skip the texture-backed draws while an id shows none, so updateDisplay must run
 * again after label, flags or hp change for the panel to match.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

  /**
  * ユニットの状態保持、テクスチャ生成とパネル描画
  */
public abstract class BattleUnit {


    public static final int[][] jobStatMultipliers = {
            { 100, 100, 100, 100, 100, 100, 100, 100 },
            { 100, 100, 100, 100, 100, 100, 100, 100 },
    };

    /**
     * Indexed [type][decade]: eight type rows, each with ten per-mille steps for slots 1 to 100
     * and a trailing 0. The 0 keeps the partial term in range and makes it add nothing from slot
     * 101 on. Row 0 sums to 1000, so a full walk along it reaches exactly hi.
     */
    public static final short[][] highRates = {
        { 170, 160, 150, 150, 120,  90,  60,  50,  30,  20, 0 },
        { 160, 150, 140, 130, 100,  90,  70,  60,  50,  50, 0 },
        { 150, 140, 130, 120, 110, 100,  80,  70,  60,  40, 0 },
        {  90,  90, 100, 120, 120, 120, 100, 100, 100,  70, 0 },
        {  70,  80,  90, 100, 110, 110, 110, 110, 110, 110, 0 },
        {  40,  40,  40,  40,  50,  60,  80, 100, 250, 300, 0 },
        { 110, 110, 120, 130, 120, 120, 110,  90,  60,  30, 0 },
        { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 0 },
    };

    /**
     * Same [type][decade] layout as highRates, read by calcStat; row 0 here also sums to 1000.
     */
    public static final short[][] lowRates = {
        { 160, 150, 140, 120, 110,  90,  80,  70,  50,  30, 0 },
        { 140, 130, 120, 110, 110, 100, 100,  80,  60,  50, 0 },
        { 130, 120, 110, 100, 100, 100, 100,  90,  80,  70, 0 },
        {  80,  80,  90, 100, 110, 110, 110, 110, 120,  90, 0 },
        {  60,  70,  80,  80,  90,  90, 100, 120, 150, 160, 0 },
        {  40,  40,  40,  40,  50,  60,  80, 100, 250, 300, 0 },
        { 100, 110, 110, 120, 120, 120, 120, 100,  60,  40, 0 },
        { 100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 0 },
    };

    /**
     * low rate を線形補完で計算し、scale (%) を掛ける
     */
    public static final int calcStat(int lo, int hi, int type, int slot, int scale)
    {
        // l accumulates per-mille progress: every full decade before slot, then the current
        // decade's rate times (slot-1)%10 tenths. Example with type 0 and slot 15: one full decade
        // gives 160, then 150*4/10 adds 60, so l=220; with lo=10, hi=110 and scale=100 the result
        // is 10+100*220/1000=32. slot must be 1 to 110 to keep the indexes in range, and slot 1
        // returns lo.
        int l = 0, n = 0;
        for (; n < (slot-1)/10; ++n) {
            l += lowRates[type][n];
        }
        l += lowRates[type][n] * ((slot-1)%10) / 10;
        // scale applies only to the gain over lo, and the divisions truncate left to right, so
        // (hi-lo)*l/1000 loses its fraction before scale is applied.
        return lo + (hi - lo) * l / 1000 * scale / 100;
    }

    /**
     * high rate を線形補完で計算し、scale (%) を掛ける
     */
    public static final int calcMaxPoints(int lo, int hi, int type, int slot, int scale)
    {
        // Example with type 0 and slot 25: two decades give 170+160=330, then 150*4/10 adds 60, so
        // l=390; lo=0, hi=1000 and scale=50 yield 390*50/100=195.
        int l = 0, n = 0;
        // Same decade stepping as calcStat but over highRates, with the same slot and type
        // ranges.
        for (; n < (slot-1)/10; ++n) {
            l += highRates[type][n];
        }
        l += highRates[type][n] * ((slot-1)%10) / 10;
        return lo + (hi - lo) * l / 1000 * scale / 100;
    }

    // ------------------------------------------------------------

    public int     unitIndex         ;
    public byte    variant           ;
    public int     mp                ;
    public int     maxMp             ;
    public int     exp               ;
    public byte    jobType           ;
    public byte    baseJobType       ;
    public byte    primaryTrait      ;
    public byte    secondaryTrait    ;
    public int     expToNext         ;
    public int     weaponType        ;
    public int     previewMaxHp      ;
    public int     spriteW           ;
    public int     spriteH           ;
    public int     maxHp             ;
    public int     panelWidth        ;
    public short   lastRoll          ;
    /** 負の値で空きパネル */
    public short   id                ;
    public byte    actionCount       ;
    public short   level             ;
    public short   hpBonus           ;
    public short   mpBonus           ;
    public byte    chargeCount       ;
    public int     hp                ;
    public byte    orderIndex        ;
    public int     previewMaxMp      ;
    public byte    groupIndex        ;
    public int     moveTarget        ;
    public byte    luck              ;
    public boolean hardMode          ;
    public byte    fleeRate      ;
    /**
     * Bits tested by isPoisoned (1), isCursed (2), isSilenced (4) and isReady (8); updateDisplay
     * also reads 256 to invert colors and 0x4000 to lighten the face.
     */
    public short   flags             ;
    public byte    weaponStyle       ;
    public byte    weaponElement     ;
    public byte    weaponExtra       ;
    public byte    previewWeaponType ;
    public byte    columnIndex       ;
    public String  label             ;

    public final short[] statBonuses = new short[8];
    public final byte[] skillLevels = new byte[8];
    public final short[] equipment = new short[6];
    public final byte[] trainingPoints = new byte[8];
    public final short[] skillExp = new short[8];
    public final short[] reserveValues = new short[8];
    public final ActionEntry[] slots = new ActionEntry[12];
    /**
     * Renderer texture ids for the walk sheet, face and name strip. Values of 100 or more belong
     * to this unit and are freed by resetState and updateDisplay, while 0 means no texture.
     */
    public int spriteId = 0, midTexture = 0, lowTexture = 0;
    public final short[] previewEquipment = new short[6];
    public final int[] stats = new int[8];
    public final int[] baseStats = new int[8];
    public final int[] rates = new int[8];
    public final int[] previewRates = new int[8];
    public final int[] previewStats = new int[8];
    public final byte[] previewResistances = new byte[12];
    public final byte[] resistances = new byte[12];
    public final int[] bonusModifiers = new int[10];
    public final byte[] equipBonuses = new byte[4];
    public final int[] animState = new int[4];
    public final long[] effectStart = new long[4];
    public final byte[] states = new byte[8];
    /** ボタンの状態 (>0 でオン) */
    public final int[] counters = new int[16];
    public final int[] sums = new int[8];
    public final int[][] actions = new int[4][8];
    public final int[] effectTimers = new int[16];

    /**
     * Indexed by variant, so variant must be 0 to 13; the chosen letter ends both image file
     * names.
     */
    public static final String[] spriteNames = {
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n",
    };

    /**
     * Zeroes only sums and actions; all other state is kept.
     */
    public final void resetTurn()
    {
        for (int i = 0; i < 8; ++i) {
            sums[i] = 0;
            for (int j = 0; j < 4; ++j) {
                actions[j][i] = 0;
            }
        }
    }

    /**
     * 状態リセット
     */
    public final void resetState()
    {
        // Textures are freed before their ids are zeroed below; zeroing first would lose the ids
        // and leave the textures allocated.
        if (spriteId >= 100) {
            GameRenderer.deleteTexture(spriteId);
        }
        if (midTexture >= 100) {
            GameRenderer.deleteTexture(midTexture);
        }
        if (lowTexture >= 100) {
            GameRenderer.deleteTexture(lowTexture);
        }
        // Fields not assigned in this method, such as variant, maxHp, stats, lastRoll,
        // equipBonuses and effectTimers, keep their values.
        label = "";
        // -1 marks the panel empty, and drawRowEntry then draws only a bare frame.
        id = -1;
        weaponElement = 0;
        weaponStyle = 0;
        flags = 0;
        mpBonus = 0;
        hpBonus = 0;
        previewMaxHp = 0;
        previewMaxMp = 0;
        weaponType = 0;
        hp= 0;
        moveTarget = 0;
        level = 0;
        chargeCount = 0;
        hardMode = false;
        luck = 0;
        columnIndex = 0;
        previewWeaponType = 0;
        lowTexture = 0;
        midTexture = 0;
        spriteId = 0;
        unitIndex = 0;
        maxMp = 0;
        mp = 0;
        expToNext = 0;
        baseJobType = 0;
        jobType = 0;
        exp = 0;
        groupIndex = 0;
        orderIndex = 0;
        weaponExtra = 0;
        actionCount = 0;

        for (int i = 0; i < 8; ++i) {
            states[i] = 0;
            statBonuses[i] = 0;
            skillLevels[i] = 0;
            trainingPoints[i] = 0;
            skillExp[i] = 0;
            previewStats[i] = 0;
            previewRates[i] = 0;
            sums[i] = 0;
            rates[i] = 0;
            baseStats[i] = 0;
            reserveValues[i] = 0;
            for (int j = 0; j < 4; ++j) {
                actions[j][i] = 0;
            }
        }

        for (int i = 0; i < 10; ++i) {
            bonusModifiers[i] = 0;
        }

        for (int i = 0; i < 6; ++i) {
            previewEquipment[i] = 0;
            equipment[i] = 0;
        }

        for (int i = 0; i < 4; ++i) {
            animState[i] = 0;
            effectStart[i] = 0L;
        }

        for (int i = 0; i < 12; ++i) {
            resistances[i] = 0;
            previewResistances[i] = 0;
        }

        for (int i = 0; i < 16; ++i) {
            counters[i] = 0;
        }

        // Each slot gets a new ActionEntry, so slots holds no null after a reset, and entries held
        // elsewhere are detached from this unit.
        for (int i = 0; i < 12; ++i) {
            slots[i] = null;
            slots[i] = new ActionEntry();
        }
    }

    /**
     * Masks bits 1, 2, 4 and 8, so the ready bit alone also counts.
     */
    public final boolean hasAilment() {
        return (flags & 15) != 0;
    }
    public final boolean isReady() {
        return (flags & 8) != 0;
    }
    public final boolean isSilenced() {
        return (flags & 4) != 0;
    }
    public final boolean isCursed() {
        return (flags & 2) != 0;
    }
    public final boolean isPoisoned() {
        return (flags & 1) != 0;
    }

    public final void updateDisplay(final int frame)
    {
        // Holds one pixel row at a time: 512 entries fit the 256-wide walk sheet, and the face
        // image must be no wider than 512.
        final int[] pixelsBuffer = new int[256 * 2];

        // 前回読み込み済みテクスチャを回収
        if (spriteId >= 100) {
            GameRenderer.deleteTexture(spriteId);
            spriteId = 0;
        }
        if (midTexture >= 100) {
            GameRenderer.deleteTexture(midTexture);
            midTexture = 0;
        }
        if (lowTexture >= 100) {
            GameRenderer.deleteTexture(lowTexture);
            lowTexture = 0;
        }

        final String charName = spriteNames[variant];

        // "w" 画像を読み込み、状態に応じて色を変換してテクスチャ化
        if (frame == 1) {
            Bitmap walkSheet
                    = GameSave.loadBitmap("w" + GameUtils.padZeroThree(unitIndex) + charName + ".png");

            // Drawing into a cleared 256x64 ARGB bitmap gives an editable copy of fixed size, and
            // a larger sheet is cropped.
            Bitmap walkTexture = Bitmap.createBitmap(256, 64, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(walkTexture);
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            c.drawBitmap(walkSheet, 0, 0, GameSave.sharedPaint);

            // Only rows 0 to 47 are recolored; rows 48 to 63 keep the sheet's colors.
            for (int i = 0; i < 48; ++i) {
                walkTexture.getPixels(pixelsBuffer, 0,  256, 0, i,  256, 1);
                for (int j = 0; j < 256; ++j) {
                    int c0r = (pixelsBuffer[j]&0x00ff_0000) >> 16;
                    int c0g = (pixelsBuffer[j]&0x0000_ff00) >> 8;
                    int c0b = (pixelsBuffer[j]&0x0000_00ff);
                    // Alpha is taken from the source pixel and ORed into every branch's result.
                    final int c0 = pixelsBuffer[j] & 0xff00_0000;
                    int c1;
                    // Branch order sets priority: invert beats the knocked-out gray, which beats
                    // the ready, cursed and poisoned tints, and only one of them applies.
                    if ((flags & 256) != 0) {
                        // インバート
                        c1 =  c0
                           |  ((255 - c0r) << 16)
                           |  ((255 - c0g) << 8)
                           |   (255 - c0b);
                    } else if (hp <= 0 && frame == 1) {
                        // 落ちてるやつ (グレー)
                        c1 = MathUtil.addScaled(c0g, 58, 100, c0r * 29 / 100);
                        // Adds 12% of blue to the red-green mix from MathUtil.addScaled, then
                        // takes two thirds; the result goes into all three channels.
                        c1 = (c0b * 12 / 100 + c1) * 2 / 3;
                        c1 = c0 | (c1 << 16) | c1 << 8 | c1 ;
                    } else if ((flags & 8) != 0) {
                        // Each tint halves a channel and adds an offset. The largest result,
                        // 127+112=239, stays below 256, so no channel spills into its neighbor;
                        // white becomes 239, 215, 175.
                        c1 = c0 | (c0r/2+112)<<16 | (c0g/2+88)<<8 | (c0b/2+48);
                    } else if ((flags & 2) != 0) {
                        c1 = c0 | (c0r/2+36)<<16 | (c0g/2)<<8 | (c0b/2+80);
                    } else if ((flags & 1) != 0) {
                        c1 = c0 | (c0r/2)<<16 | (c0g/2+48)<<8 | (c0b/2);
                    } else {
                        c1 = pixelsBuffer[j];
                    }
                    pixelsBuffer[j] = c1;
                }
                walkTexture.setPixels(pixelsBuffer, 0,  256, 0, i,  256, 1);
            }

            spriteId = GameRenderer.uploadToFreeSlot(walkTexture);
        }

        // "f" 画像のテクスチャ
        Bitmap portrait = GameSave.loadBitmap("f" + GameUtils.padZeroThree(unitIndex) + charName + ".png");

        final int w = portrait.getWidth(), h = portrait.getHeight();
        Bitmap faceCopy = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(faceCopy);
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        c.drawBitmap(portrait, 0, 0, GameSave.sharedPaint);

        // Recolors every row of the face the same way as the walk sheet, with two extra cases at
        // the end.
        for (int i = 0; i < h; ++i) {
            faceCopy.getPixels(pixelsBuffer, 0,  w, 0, i,  w, 1);
            for (int j = 0; j < w; ++j) {
                int c0r = (pixelsBuffer[j]&0x00ff_0000) >> 16;
                int c0g = (pixelsBuffer[j]&0x0000_ff00) >> 8;
                int c0b = (pixelsBuffer[j]&0x0000_00ff);
                int c0 = pixelsBuffer[j] & 0xff00_0000;
                int c1;
                // Here frame need not be 1, so a knocked-out unit is grayed only when frame is 1;
                // otherwise it falls through to the tints below.
                if ((flags & 256) != 0) {
                    // インバート
                    c1 =  c0
                       |  ((255 - c0r) << 16)
                       |  ((255 - c0g) << 8)
                       |   (255 - c0b);
                } else if (hp <= 0 && frame == 1) {
                    // 落ちてるやつ (グレー)
                    c1 = MathUtil.addScaled(c0g,58,100, c0r * 29 / 100);
                    c1 += c0b * 12 / 100;
                    c1 = c1 * 2 / 3;
                    c1 = c0 | (c1 << 16) | c1 << 8 | c1 ;
                } else if ((flags & 8) != 0) {
                    c1 = c0
                            | (112+c0r/2)<<16
                            | (88+c0g/2)<<8
                            | (48+c0b/2)
                            ;
                } else if ((flags & 2) != 0) {
                    c1 = c0
                            | (36+c0r/2)<<16
                            | (c0g/2)<<8
                            | (80+c0b/2)
                            ;
                } else if ((flags & 1) != 0) {
                    c1 = c0
                            | (c0r/2)<<16
                            | (48+c0g/2)<<8
                            | (c0b/2)
                            ;
                } else if (hardMode) {
                    // Builds one tone from weighted red, green and blue and writes it as tone,
                    // tone/2 and tone*6/7, giving a single warm hue. This applies only when no
                    // flag branch above matched.
                    int tone = MathUtil.addScaled(c0b, 12, 100,
                            MathUtil.addScaled(c0g, 58, 100, c0r * 29 / 100));
                    c1 = c0 | tone << 16 | tone/2 << 8 | tone * 6/7;
                } else if ((flags&0x4000) != 0) {
                    // ORing 0x686868 makes every channel at least 0x68, so dark pixels lighten the
                    // most.
                    c1 = pixelsBuffer[j] | 0x686868;
                } else {
                    c1 =  pixelsBuffer[j];
                }
                pixelsBuffer[j] = c1;
            }
            faceCopy.setPixels(pixelsBuffer, 0,  w, 0, i,  w, 1);
        }

        midTexture = GameRenderer.uploadToFreeSlot(faceCopy);

        // A 128x512 strip of name variants in 25-pixel rows. drawName and drawStatus choose a
        // variant by row index, so the order of these calls is the index order.
        Bitmap nameBitmap = Bitmap.createBitmap(128, 512, Bitmap.Config.ARGB_8888);
        Canvas nc = new Canvas(nameBitmap);
        nc.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // panelWidth keeps the width returned for the first, white row; drawName returns it and
        // drawRowEntry centers the name with it. drawStatus picks rows 0, 2, 3 and 4.
        panelWidth = GameSave.drawTextRun(nc, 0,   0, label, 0xffffff, 0);
                     GameSave.drawTextRun(nc, 0,  25, label, 0x707070, 0);
                     GameSave.drawTextRun(nc, 0,  50, label, 0xe86060, 0);
                     GameSave.drawTextRun(nc, 0,  75, label, 0x50c050, 0);
                     GameSave.drawTextRun(nc, 0, 100, label, 0x9820b8, 0);
                     GameSave.drawTextRun(nc, 0, 125, label, 0x702020, 0);
                     GameSave.drawTextRun(nc, 0, 150, label, 0x904800, 0xf8d088);
                     GameSave.drawTextRun(nc, 0, 175, label, 0x1030a0, 0xc0f0ff);
                     GameSave.drawTextRun(nc, 0, 200, label, 0xa030b0, 0xf0c0ff);
                     GameSave.drawTextRun(nc, 0, 225, label, 0x602090, 0xc8a8f0);
                     GameSave.drawTextRun(nc, 0, 250, label, 0x404040, 0xd8d8d8);
                     GameSave.drawTextRun(nc, 0, 275, label, 0xffff80, 0x701000);
                     GameSave.drawTextRun(nc, 0, 300, label, 0x80ffff, 0x001080);
                     GameSave.drawTextRun(nc, 0, 325, label, 0x3030e0, 0x80e0ff);
                     GameSave.drawTextRun(nc, 0, 350, label, 0x207020, 0x78d078);
                     // Rows 15 to 19 use black for both colors; the 20 rows of 25 pixels fill 500
                     // of the 512.
                     GameSave.drawTextRun(nc, 0, 375, label, 0x000000, 0x000000);
                     GameSave.drawTextRun(nc, 0, 400, label, 0x000000, 0x000000);
                     GameSave.drawTextRun(nc, 0, 425, label, 0x000000, 0x000000);
                     GameSave.drawTextRun(nc, 0, 450, label, 0x000000, 0x000000);
                     GameSave.drawTextRun(nc, 0, 475, label, 0x000000, 0x000000);
        lowTexture = GameRenderer.uploadToFreeSlot(nameBitmap);
    }

    /**
     * 名前テクスチャの col 段目を描画し、名前の幅を返す
     */
    public final int drawName(int x, int y, int col)
    {
        // Before updateDisplay has run the id is 0, so nothing is drawn, but the last width is
        // still returned.
        if (lowTexture <= 0) {
            return panelWidth;
        }
        // Source y is col*25, one row of the strip built in updateDisplay.
        GameRenderer.drawTexturedQuad(lowTexture, x, y, 128.0F, 25.0F, 0.0F, col*25);
        return panelWidth;
    }

    public final void drawStatus(int y)
    {
        // Row priority is knocked out (2), then cursed (4), then poisoned (3), else white (0);
        // silence and ready leave the row unchanged.
        int v;
        if (hp <= 0) {
             v = 2;
        } else if (isCursed()) {
            v = 4;
        } else if (isPoisoned()) {
            v = 3;
        } else {
            v = 0;
        }
        if (lowTexture <= 0) {
            return;
        }
        // Always drawn at x=46, as one 128x25 row of the name strip.
        GameRenderer.drawTexturedQuad(lowTexture, 46, y, 128.0F, 25.0F, 0.0F, v*25);
    }

    public final void drawRowEntry(final int px, final int py,
            final int blink,
            final boolean showPortrait)
    {
        // A negative id draws only frame style 0 and returns.
        if (id < 0) {
            GameRenderer.drawPanel(px-5,py-5,178.0F,156.0F,  0,              1.0f);
            return;
        }

        // フレーム
        GameRenderer.drawPanel(px-5,py-5,178.0F,156.0F,  showPortrait ? 9 : 4, 1.0f);

        // ポートレイト
        if (showPortrait && spriteId >= 100) {
            if (hp <= 0) {
                // A knocked-out unit shows source column 0 shifted 20 pixels right, with no second
                // sprite.
                GameRenderer.drawSprite(spriteId, px+52+16,py+3,   32,48,                 0+0,   0);
            } else {
                // The column comes from GameSave.walkFrameColumn, which all units share; the
                // sprite beside it takes its source x from blink in steps of 32.
                GameRenderer.drawSprite(spriteId, px+52-4,py+3,    32,48,   GameSave.walkFrameColumn,   0);
                GameRenderer.drawSprite(3, px+52+36,py+3,    32,48,   32*blink,   224);
            }
        }
        // 見出し
        if (!showPortrait) {
            // Centers the white name row in 168 pixels; a panelWidth of 60 places it at px+54.
            drawName((168-panelWidth)/2+px, py+12, 0);
        }
        // 状態
        if (hp <= 0) {
            // Alpha is lowered for the text and set back to 0xff right after.
            GameRenderer.setAlphaByte(0xb0);
            GameRenderer.drawText(px+36, py+26,"KNOCKOUT",2,75,12);
            GameRenderer.setAlphaByte(0xff);
        }
        // 横ステータスアイコン
        GameRenderer.drawSprite(3, (px+13),py+58,24,24,  (flags&1)!=0   ? 288:256,144);
        GameRenderer.drawSprite(3, (px+43),py+58,24,24,  (flags&2)!=0   ? 320:256,144);
        GameRenderer.drawSprite(3, (px+73),py+58,24,24,  (flags&8)!=0   ? 384:256,144);
        GameRenderer.drawSprite(3, (px+103),py+58,24,24,  (flags&4)!=0   ? 352:256,144);
        GameRenderer.drawSprite(3, (px+133),py+58,24,24,     256,144);
        // ボタン

        GameRenderer.drawSprite(3, px+13,py+86,70,18,   counters[0]>0?  72:0,200);
        GameRenderer.drawSprite(3, px+87,py+86,70,18,   counters[1]>0?144:0,200);
        GameRenderer.drawSprite(3, px+13,py+106,70,18,   counters[2]>0?216:0,200);
        GameRenderer.drawSprite(3, px+87,py+106,70,18,   counters[3]>0?288:0,200);

        // The third row shows counters[6] and lastRoll; states 4 and 5 are not drawn.
        GameRenderer.drawSprite(3, px+13,py+126,70,18,   counters[6]>0?360:0,200);
        GameRenderer.drawSprite(3,px+87,py+126,70,18,   lastRoll>0?432:0,200);

        // Leaves the renderer at alpha 0xff with 0x10000 on each color channel for whatever draws
        // next.
        GameRenderer.setAlphaByte(0xff);
        GameRenderer.setColorRgb(0x10000, 0x10000, 0x10000);
    }
}
