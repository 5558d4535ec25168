/*
 * Holds one party member's battle state on top of BattleUnit and draws it in menus, battle panels
 * and on the field. A member is loaded from the character table or a saved row, then recalcStats
 * rebuilds stats, rates, resistances, move costs and ranks from level, bonuses and equipment.
 * applyBuffs calls recalcStats and adds timed buffs and status penalties, so buffed numbers always
 * go through it; applyTraining, simulateTraining, tickBuffs, reset and endTurn all end in one of
 * the two. recalcPreviewStats fills parallel preview fields from previewEquipment, which drawMenu
 * compares with the live values. setAnimation starts a state that drawEffects advances by elapsed
 * milliseconds.
 */
package unnamed;

public final class PlayerCharacter extends BattleUnit {
    /**
     * Six floats per row, passed in order as the six colour arguments of
     * GameRenderer.drawFrameQuad. In the drawing code here, row 0 is the HP bar frame, row 1 the
     * MP bar frame, row 2 the MP fill, and rows 3, 4 and 5 the HP fill chosen by how full HP is:
     * above 55%, up to 55%, and up to 25%.
     */
    public static final float[][] barColors = {{0.22F, 0.12F, 0.04F, 0.38F, 0.24F, 0.07F},
            {0.06F, 0.18F, 0.06F, 0.18F, 0.4F, 0.18F}, {0.12F, 0.36F, 0.12F, 0.28F, 0.72F, 0.28F},
            {0.4F, 0.4F, 0.1F, 0.7F, 0.7F, 0.2F}, {0.46F, 0.23F, 0.0F, 0.72F, 0.36F, 0.08F},
            {0.2F, 0.05F, 0.05F, 0.85F, 0.1F, 0.1F}, {0.15F, 0.4F, 0.5F, 0.1F, 0.75F, 0.75F}};
    /**
     * Weapon-skill exp needed to leave skill levels 0 to 23, before the per-skill percentage in
     * slotSpeedDelays is applied. Level 24 is the cap and returns before any lookup, so the 25th
     * entry is never indexed. Example: leaving level 2 with a delay of 192 takes 80 * 192 / 100 =
     * 153 exp.
     */
    public static final int[] trainingThresholds = {48, 64, 80, 96, 128, 180, 216, 320, 416, 512, 720, 800, 960,
            1120, 1280, 1440, 1700, 1920, 2240, 2560, 3072, 3360, 3600, 4096, 5120};
    /**
     * Percentage applied to trainingThresholds, indexed by a per-skill byte that recalcStats reads
     * from the character table. Byte 0 makes every level cost 4.2 times its threshold, byte 5
     * exactly the threshold, and byte 8 only 84% of it. The byte must stay within 0 to 8 or the
     * lookup throws.
     */
    public static final int[] weightDelayTable = {420, 240, 192, 144, 116, 100, 93, 88, 84};
    /**
     * Hit-rate multipliers in thousandths: one row per weapon type 0 to 7 and one column per
     * effective skill level 0 to 24, with 1000 at column 3 leaving the rate unchanged. recalcStats
     * multiplies by the entry and divides by 1000. Type 0 at skill 0 turns a hit rate of 600 into
     * 600 * 850 / 1000 = 510, and at skill 24 into 648.
     */
    public static final int[][] skillMultipliers = {{850, 930, 985, 1000, 1005, 1009, 1014, 1018, 1024, 1028, 1032,
            1036, 1040, 1045, 1050, 1055, 1060, 1064, 1067, 1070, 1073, 1075, 1077, 1078, 1080},
            {833, 920, 977, 1000, 1004, 1008, 1012, 1016, 1020, 1024, 1028, 1032, 1037, 1041, 1045, 1049, 1053, 1056,
            1058, 1060, 1062, 1064, 1066, 1068, 1070},
            {825, 908, 950, 1000, 1002, 1005, 1007, 1010, 1012, 1015, 1018, 1021, 1025, 1028, 1030, 1032, 1034, 1037,
            1040, 1043, 1046, 1050, 1052, 1055, 1058},
            {870, 940, 990, 1000, 1005, 1008, 1013, 1016, 1021, 1025, 1029, 1033, 1039, 1043, 1046, 1051, 1055, 1058,
            1060, 1062, 1064, 1066, 1068, 1070, 1073},
            {828, 915, 960, 1000, 1003, 1006, 1008, 1011, 1013, 1016, 1020, 1023, 1027, 1030, 1033, 1035, 1038, 1040,
            1043, 1046, 1050, 1054, 1057, 1060, 1063},
            {830, 917, 972, 1000, 1004, 1008, 1012, 1016, 1020, 1024, 1028, 1032, 1037, 1041, 1045, 1050, 1052, 1057,
            1060, 1062, 1065, 1067, 1068, 1069, 1070},
            {800, 850, 900, 1000, 1005, 1010, 1015, 1020, 1025, 1030, 1035, 1040, 1045, 1050, 1055, 1060, 1065, 1070,
            1075, 1080, 1085, 1090, 1095, 1100, 1110},
            {840, 925, 980, 1000, 1004, 1008, 1011, 1015, 1019, 1023, 1026, 1030, 1035, 1039, 1042, 1047, 1051, 1054,
            1056, 1058, 1060, 1062, 1064, 1065, 1066}};
    /**
     * Letter grades for resistances 4 to 11. recalcStats and recalcPreviewStats clamp those values
     * to 0..11, so every stored value has an entry here.
     */
    public static final String[] rankNames = {"E", "E+", "D", "D+", "C", "C+", "B", "B+", "A", "A+", "S", "S+"};
    /**
     * Text colour index for each grade, parallel to rankNames. Both arrays need twelve entries and
     * must be edited together.
     */
    public static final int[] rankColorIndexes = {4, 4, 3, 3, 0, 0, 1, 1, 1, 1, 2, 2};
    /**
     * Refreshed from character table byte 6 by recalcStats and passed to BattleUnit.calcMaxPoints
     * and calcStat. recalcPreviewStats uses the stored value without reading it again, so
     * recalcStats has to run first.
     */
    public int growthCurve;
    /**
     * Percentage that scales GameSave.expTable for this character, read from table short 116.
     * Every threshold is computed as expTable[level] * expRate / 100 in long arithmetic so the
     * product cannot overflow. A rate of 150 makes each level need half again as much exp.
     */
    public int expRate;
    /**
     * Screen anchor that drawEffects rewrites each frame: drawX is the sprite x plus 16, and drawY
     * follows the body as the animation state raises, lowers or slides it. The ready marker and
     * the timer overlay are placed relative to drawY.
     */
    public int drawX;
    public int drawY;
    /**
     * Cleared to 0 at each phase 0 end of turn.
     */
    public byte comboCount;
    /**
     * Max HP and MP after level growth and bonuses, before any equipment effect; equipment effects
     * 10 to 14 start from these. recalcPreviewStats overwrites both with its preview values.
     */
    public int baseMaxHp;
    public int baseMaxMp;
    /**
     * Reset to 0 at each phase 0 end of turn.
     */
    public int tempCounter;
    /**
     * Skill slot raised by an equipped item whose effect column is 50 to 57 (slot = effect - 50),
     * or -1 when no item does; boostAmount is the raise. When several items carry such an effect,
     * the last one in equipment-slot order wins. The boosted level is capped at 24 wherever it is
     * used.
     */
    public int boostedSkill;
    public int boostAmount;
    /**
     * Same pair as boostedSkill and boostAmount, but computed from previewEquipment by
     * recalcPreviewStats; drawMenu shows it only on the preview skill grid.
     */
    public int previewBoostedSkill;
    public int previewBoostAmount;
    public int tileX;
    public int tileY;
    public int facing;
    /**
     * Vertical lane used by drawEffects: every body and shadow position adds rowIndex * 12.
     * drawMiniPanel uses it to pick both a body offset and a sprite column. loadState starts it at
     * 1.
     */
    public byte rowIndex;
    /**
     * Raised by one at each phase 0 end of turn and capped at 3; loadState starts it at 3.
     */
    public byte restCount;
    /**
     * 1 marks a member loaded in mode 2 or from a saved row with that byte set. drawMenu then
     * shows a support button and blanks NEXT and the exp bar.
     */
    public byte inEvent;
    public float animOffsetX;
    public float animOffsetY;
    /**
     * One entry per action slot. -1 is a marker that getCooldown reports as 0 and that setCooldown
     * stores whenever GameSave.settings[8] is 0.
     */
    public final short[] skillCooldowns = new short[12];
    /**
     * Per-skill percentage copied from weightDelayTable by recalcStats. applyTraining and
     * getSkillPercent divide by thresholds built from it, so a fresh recalcStats must precede them
     * after the character changes.
     */
    public final int[] slotSpeedDelays = new int[8];
    public boolean needsRefresh;
    /**
     * Per-slot wrong-weapon marks measured against previewEquipment. recalcPreviewStats only
     * rewrites slots whose move is present and unlocked, so other slots keep older values.
     */
    public final boolean[] previewFlagged;
    /**
     * Twelve per-slot counters, all cleared at each phase 0 end of turn.
     */
    public final byte[] statusCounters;
    /**
     * Refreshed from character table short 242 by recalcStats.
     */
    public int bonusStat;

    /**
     * The two final arrays are assigned before resetState runs, so that call would see arrays
     * rather than null. needsRefresh is cleared again afterwards, so a new object always starts
     * with it false. Cooldowns start at the -1 marker.
     */
    public PlayerCharacter() {
        this.needsRefresh = false;
        this.previewFlagged = new boolean[12];
        this.statusCounters = new byte[12];
        this.resetState();
        this.needsRefresh = false;
        this.bonusStat = 0;
        for (int idx = 0; idx < 12; ++idx) {
            this.skillCooldowns[idx] = -1;
        }
    }

    /**
     * Draws the status screen for page 0 (stats), 1 (weapon skills and rates), 2 (resistances) or
     * 3 (moves). pos picks the outer panel style (8 when pos is 3 or less, else 0) and the style
     * offset of the content panel. With preview set, values come from the fields
     * recalcPreviewStats fills. Each such value gets colour 4 and a 'u', or colour 2 and a 'd',
     * when it beats or trails the live value, so recalcPreviewStats must run before a preview
     * draw.
     */
    public final void drawMenu(final int pos, int page, final boolean preview) {
        GameRenderer.drawPanel(176.0f, -2.0f, 246.0f, 200.0f, (pos <= 3) ? 8 : 0, 1.0f);
        // Portrait frame style: flag bit 0x2 wins over 0x1, and only when neither is set does HP
        // choose between 6 (down) and 9 (alive).
        final int aliveFrame = (this.hp <= 0) ? 6 : 9;
        final short flags = this.flags;
        int frame;
        if ((flags & 0x2) != 0x0) {
            frame = 4;
        }
        else if ((flags & 0x1) != 0x0) {
            frame = 3;
        }
        else {
            frame = aliveFrame;
        }
        GameRenderer.drawPanel(-2.0f, -2.0f, 192.0f, 200.0f, frame, 1.0f);
        // Style offset for the content panel: 1 when pos is 3 or less, else 0. The move page adds
        // it to 10.
        final int panelOffset = (pos <= 3) ? 1 : 0;
        switch (page) {
            case 3: {
                GameRenderer.drawPanel(156.0f, -2.0f, 266.0f, 424.0f, panelOffset + 10, 1.0f);
                // Alternating dark and light stripes behind the move list, each pass covering two
                // 30-pixel rows starting at y 48. Id 12 and above gets 4 passes (8 rows), others 6
                // passes (12 rows). loadState gives id 12 and above only six moves.
                for (int i = 0; i < ((this.id >= 12) ? 4 : 6); ++i) {
                    GameRenderer.drawFlatRect(160.0f, i * 60 + 48, 256.0f, 30.0f, 0.45f);
                }
                for (int i = 0; i < ((this.id >= 12) ? 4 : 6); ++i) {
                    GameRenderer.drawFlatRect(160.0f, i * 60 + 78, 256.0f, 30.0f, 0.15f);
                }
                break;
            }
            default: {
                GameRenderer.drawPanel(156.0f, 184.0f, 266.0f, 238.0f, panelOffset, 1.0f);
                break;
            }
        }
        // Portrait centred on x 95 with its bottom edge at y 186, using the sprite size from
        // character table shorts 128 and 130. A sprite 120 wide and 150 tall is drawn at (35, 36).
        GameRenderer.drawTexturedQuad(this.midTexture, (float)(95 - this.spriteW / 2), (float)(186 - this.spriteH), (float)this.spriteW, (float)this.spriteH, 0.0f, 0.0f);
        GameRenderer.drawIcon(8, 7, this.jobType);
        this.drawName(31, 4, this.jobType + 7);
        if (this.inEvent == 1) {
            GameUtils.drawSupportButton();
        }
        // Every page except the move list shares this header of level, exp, HP and MP, drawn
        // before the page-specific part.
        if (page != 3) {
            GameRenderer.drawTextDefault(278, 12, "LEVEL", 1, 100);
            GameRenderer.drawSignedNumber(366, 12, this.level, 0, 3, 100);
            GameRenderer.drawTextDefault(200, 55, "EXP", 4, 94);
            GameRenderer.drawSignedNumber(279, 55, this.exp, 100, 19, 94);
            GameRenderer.drawTextDefault(200, 73, "NEXT", 4, 94);
            // Level 99 is the top. NEXT is printed as dashes there and for event members, and the
            // exp bar below is skipped under the same test.
            if (this.level < 99 && this.inEvent != 1) {
                GameRenderer.drawSignedNumber(279, 73, this.expToNext, 100, 19, 94);
            }
            else {
                GameRenderer.drawTextDefault(279, 73, "---------", 5, 94);
            }
            GameRenderer.setTintColor(0.25f, 0.25f, 0.9f);
            GameRenderer.drawColorRect(280.0f, 89.0f, 132.0f, 2.0f);
            // The exp bar is 132 pixels wide, so 50% progress fills 66 pixels. A width of 0 skips
            // the fill so the empty track alone shows.
            final int expWidth = this.getExpPercent() * 132 / 100;
            if (expWidth != 0 && this.level < 99 && this.inEvent != 1) {
                GameRenderer.setTintColor(0.35f, 0.7f, 0.9f);
                GameRenderer.drawColorRect(280.0f, 89.0f, expWidth, 2.0f);
            }
            GameRenderer.setTintColor(1.0f, 1.0f, 1.0f);
            GameRenderer.drawTextDefault(213, 121, "HP", 1, 100);
            final int hp = this.hp;
            final int maxHp = this.maxHp;
            // HP number colour: 2 at two sevenths or less, 1 up to three fifths, else 0. With
            // maxHp 700 the limits are 200 and 420, so 150 HP is colour 2, 400 is colour 1 and 500
            // is colour 0.
            GameRenderer.drawSignedNumber(270, 121, hp, (hp <= maxHp * 2 / 7) ? 2 : ((hp <= maxHp * 3 / 5) ? 1 : 0), 4, 100);
            GameRenderer.drawTextDefault(334, 121, "/", 0, 100);
            int maxHpColor;
            // Preview max HP is compared with the live value: a higher value draws colour 4 with a
            // 'u', a lower one colour 2 with a 'd', and an equal one plain colour 0.
            if (preview && this.previewMaxHp > this.maxHp) {
                maxHpColor = 4;
            }
            else if (preview && this.previewMaxHp < this.maxHp) {
                maxHpColor = 2;
            }
            else {
                maxHpColor = 0;
            }
            GameRenderer.drawSignedNumber(350, 121, preview ? this.previewMaxHp : this.maxHp, maxHpColor, 4, 100);
            if (maxHpColor == 4) {
                GameRenderer.drawTextCompact(204, 121, 4, "u");
            }
            else if (maxHpColor == 2) {
                GameRenderer.drawTextCompact(204, 121, 2, "d");
            }
            // Fill row into barColors: 5 at a quarter or less, 4 up to 55%, else 3. With maxHp 400
            // the limits are 100 and 220.
            final int hpBarIndex = (hp <= maxHp / 4) ? 5 : ((hp <= maxHp * 11 / 20) ? 4 : 3);
            int hpWidth;
            // Guards the division against a zero or negative max. The bar is 200 pixels, so 150 of
            // 300 HP draws 100 pixels.
            if (maxHp <= 0) {
                hpWidth = 0;
            }
            else {
                hpWidth = hp * 200 / maxHp;
            }
            // A living unit whose share rounds down to 0 pixels still gets 1. For example, 3 HP of
            // 999 gives 600 / 999 = 0, and the bar is drawn 1 pixel wide.
            if (hp > 0 && hpWidth == 0) {
                hpWidth = 1;
            }
            final float[][] colors = PlayerCharacter.barColors;
            final float[] hpFrame = colors[0];
            GameRenderer.drawFrameQuad(213.0f, 138.0f, 200.0f, 8.0f, hpFrame[0], hpFrame[1], hpFrame[2], hpFrame[3], hpFrame[4], hpFrame[5]);
            if (hpWidth > 0) {
                final float[] hpFill = colors[hpBarIndex];
                GameRenderer.drawFrameQuad(213.0f, 138.0f, hpWidth, 8.0f, hpFill[0], hpFill[1], hpFill[2], hpFill[3], hpFill[4], hpFill[5]);
            }
            GameRenderer.drawTextDefault(213, 152, "MP", 3, 100);
            GameRenderer.drawSignedNumber(270, 152, this.mp, 0, 4, 100);
            GameRenderer.drawTextDefault(334, 152, "/", 0, 100);
            int maxMpColor;
            if (preview && this.previewMaxMp > this.maxMp) {
                maxMpColor = 4;
            }
            else if (preview && this.previewMaxMp < this.maxMp) {
                maxMpColor = 2;
            }
            else {
                maxMpColor = 0;
            }
            GameRenderer.drawSignedNumber(350, 152, preview ? this.previewMaxMp : this.maxMp, maxMpColor, 4, 100);
            if (maxMpColor == 4) {
                GameRenderer.drawTextCompact(204, 152, 4, "u");
            }
            else if (maxMpColor == 2) {
                GameRenderer.drawTextCompact(204, 152, 2, "d");
            }
            // MP uses the same 200-pixel bar with the same one-pixel minimum. Its fill colour is
            // always barColors row 2, whatever the share.
            final int maxMp = this.maxMp;
            int mpWidth;
            if (maxMp <= 0) {
                mpWidth = 0;
            }
            else {
                mpWidth = this.mp * 200 / maxMp;
            }
            if (this.mp > 0 && mpWidth == 0) {
                mpWidth = 1;
            }
            final float[] mpFrame = colors[1];
            GameRenderer.drawFrameQuad(213.0f, 169.0f, 200.0f, 8.0f, mpFrame[0], mpFrame[1], mpFrame[2], mpFrame[3], mpFrame[4], mpFrame[5]);
            if (mpWidth > 0) {
                final float[] mpFill = colors[2];
                GameRenderer.drawFrameQuad(213.0f, 169.0f, mpWidth, 8.0f, mpFill[0], mpFill[1], mpFill[2], mpFill[3], mpFill[4], mpFill[5]);
            }
        }
        switch (page) {
            case 2: {
                GameRenderer.drawAnimatedIcon(208, 191, 33);
                GameRenderer.drawAnimatedIcon(350, 191, 49);
                GameRenderer.drawLabelScaled(244, 189, "\u5c5e\u6027\uff65\u8010\u6027", 16777088, 8405024);
                GameRenderer.drawIcon(216, 234, 16);
                // Resistances 0 to 3 go to drawRating after subtracting 7, so the clamped range
                // 0..16 is passed as -7..9 and a stored 7 is passed as 0. The 2 by 2 grid puts
                // indices 0 and 2 on the top row and 1 and 3 below.
                GameRenderer.drawRating(240, 238, ((preview ? this.previewResistances[0] : this.resistances[0]) - 7));
                GameRenderer.drawIcon(306, 234, 18);
                GameRenderer.drawRating(330, 238, ((preview ? this.previewResistances[2] : this.resistances[2]) - 7));
                GameRenderer.drawIcon(216, 258, 17);
                GameRenderer.drawRating(240, 262, ((preview ? this.previewResistances[1] : this.resistances[1]) - 7));
                GameRenderer.drawIcon(306, 258, 19);
                GameRenderer.drawRating(330, 262, ((preview ? this.previewResistances[3] : this.resistances[3]) - 7));
                GameRenderer.drawLabel(190, 302, 12124088, "\u731b\u6bd2");
                GameRenderer.drawTextDefault(233, 307, ":", 5, 100);
                // Resistances 4 to 10 are printed as letter grades with their matching colour. The
                // clamp to 0..11 in both recalc methods keeps the index inside rankNames. Index 11
                // is not shown on this page.
                GameRenderer.drawTextDefault(246, 307, PlayerCharacter.rankNames[preview ? this.previewResistances[4] : this.resistances[4]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[4] : this.resistances[4]], 100);
                GameRenderer.drawLabel(306, 302, 16777136, "\u96fb\u6483");
                GameRenderer.drawTextDefault(349, 307, ":", 5, 100);
                GameRenderer.drawTextDefault(362, 307, PlayerCharacter.rankNames[preview ? this.previewResistances[5] : this.resistances[5]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[5] : this.resistances[5]], 100);
                GameRenderer.drawLabel(190, 329, 13684944, "\u5c01\u5370");
                GameRenderer.drawTextDefault(233, 334, ":", 5, 100);
                GameRenderer.drawTextDefault(246, 334, PlayerCharacter.rankNames[preview ? this.previewResistances[6] : this.resistances[6]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[6] : this.resistances[6]], 100);
                GameRenderer.drawLabel(306, 329, 16760976, "\u5730\u9707");
                GameRenderer.drawTextDefault(349, 334, ":", 5, 100);
                GameRenderer.drawTextDefault(362, 334, PlayerCharacter.rankNames[preview ? this.previewResistances[7] : this.resistances[7]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[7] : this.resistances[7]], 100);
                GameRenderer.drawLabel(190, 356, 12620031, "\u5c04\u629c");
                GameRenderer.drawTextDefault(233, 361, ":", 5, 100);
                GameRenderer.drawTextDefault(246, 361, PlayerCharacter.rankNames[preview ? this.previewResistances[8] : this.resistances[8]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[8] : this.resistances[8]], 100);
                GameRenderer.drawLabel(306, 356, 12640496, "\u7832\u9283");
                GameRenderer.drawTextDefault(349, 361, ":", 5, 100);
                GameRenderer.drawTextDefault(362, 361, PlayerCharacter.rankNames[preview ? this.previewResistances[9] : this.resistances[9]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[9] : this.resistances[9]], 100);
                GameRenderer.drawLabel(190, 383, 12620031, "\u546a\u6bba");
                GameRenderer.drawTextDefault(233, 388, ":", 5, 100);
                GameRenderer.drawTextDefault(246, 388, PlayerCharacter.rankNames[preview ? this.previewResistances[10] : this.resistances[10]], PlayerCharacter.rankColorIndexes[preview ? this.previewResistances[10] : this.resistances[10]], 100);
                // Up and down marks sit left of each value: x 207 or 297 for the rating grid and
                // 181 or 297 for the grades, on the same rows as the values.
                if (preview) {
                    if (this.previewResistances[0] > this.resistances[0]) {
                        GameRenderer.drawTextCompact(207, 238, 4, "u");
                    }
                    else if (this.previewResistances[0] < this.resistances[0]) {
                        GameRenderer.drawTextCompact(207, 238, 2, "d");
                    }
                    if (this.previewResistances[2] > this.resistances[2]) {
                        GameRenderer.drawTextCompact(297, 238, 4, "u");
                    }
                    else if (this.previewResistances[2] < this.resistances[2]) {
                        GameRenderer.drawTextCompact(297, 238, 2, "d");
                    }
                    if (this.previewResistances[1] > this.resistances[1]) {
                        GameRenderer.drawTextCompact(207, 262, 4, "u");
                    }
                    else if (this.previewResistances[1] < this.resistances[1]) {
                        GameRenderer.drawTextCompact(207, 262, 2, "d");
                    }
                    if (this.previewResistances[3] > this.resistances[3]) {
                        GameRenderer.drawTextCompact(297, 262, 4, "u");
                    }
                    else if (this.previewResistances[3] < this.resistances[3]) {
                        GameRenderer.drawTextCompact(297, 262, 2, "d");
                    }
                    if (this.previewResistances[4] > this.resistances[4]) {
                        GameRenderer.drawTextCompact(181, 307, 4, "u");
                    }
                    else if (this.previewResistances[4] < this.resistances[4]) {
                        GameRenderer.drawTextCompact(181, 307, 2, "d");
                    }
                    if (this.previewResistances[5] > this.resistances[5]) {
                        GameRenderer.drawTextCompact(297, 307, 4, "u");
                    }
                    else if (this.previewResistances[5] < this.resistances[5]) {
                        GameRenderer.drawTextCompact(297, 307, 2, "d");
                    }
                    if (this.previewResistances[6] > this.resistances[6]) {
                        GameRenderer.drawTextCompact(181, 334, 4, "u");
                    }
                    else if (this.previewResistances[6] < this.resistances[6]) {
                        GameRenderer.drawTextCompact(181, 334, 2, "d");
                    }
                    if (this.previewResistances[7] > this.resistances[7]) {
                        GameRenderer.drawTextCompact(297, 334, 4, "u");
                    }
                    else if (this.previewResistances[7] < this.resistances[7]) {
                        GameRenderer.drawTextCompact(297, 334, 2, "d");
                    }
                    if (this.previewResistances[8] > this.resistances[8]) {
                        GameRenderer.drawTextCompact(181, 361, 4, "u");
                    }
                    else if (this.previewResistances[8] < this.resistances[8]) {
                        GameRenderer.drawTextCompact(181, 361, 2, "d");
                    }
                    if (this.previewResistances[9] > this.resistances[9]) {
                        GameRenderer.drawTextCompact(297, 361, 4, "u");
                    }
                    else if (this.previewResistances[9] < this.resistances[9]) {
                        GameRenderer.drawTextCompact(297, 361, 2, "d");
                    }
                    if (this.previewResistances[10] > this.resistances[10]) {
                        GameRenderer.drawTextCompact(181, 388, 4, "u");
                        break;
                    }
                    if (this.previewResistances[10] < this.resistances[10]) {
                        GameRenderer.drawTextCompact(181, 388, 2, "d");
                        break;
                    }
                    break;
                }
                else {
                    break;
                }
            }
            case 1: {
                GameRenderer.drawAnimatedIcon(208, 191, 33);
                GameRenderer.drawAnimatedIcon(350, 191, 49);
                GameRenderer.drawLabelScaled(260, 189, "\u719f\u7df4\u5ea6", 16777088, 8405024);
                // The preview and live skill grids and rate lists differ only in which fields they
                // read, so a layout change has to be made in both branches.
                final short characterId = this.id;
                final int[] rates = this.rates;
                // Outside preview the boost shown comes from boostedSkill. In preview it comes
                // from previewBoostedSkill, which recalcPreviewStats fills.
                if (!preview) {
                    // Id 12 and above shows only the equipped weapon's skill in one highlighted
                    // cell at (262, 230). Others get a 3 by 2 grid of skills 0 to 5, with the
                    // equipped type framed and drawn at full alpha and the rest dimmed to 112.
                    if (characterId >= 12) {
                        GameRenderer.setAlpha(0.3f);
                        GameRenderer.drawFrameQuad(262.0f, 230.0f, 70.0f, 26.0f, 0.3f, 0.6f, 0.85f, 0.2f, 0.5f, 0.8f);
                        GameRenderer.setAlpha(1.0f);
                        GameRenderer.drawIcon(262, 232, this.weaponType + 21);
                        final int type = this.weaponType;
                        final byte skillLevel = this.skillLevels[type];
                        // Colour 2 marks a skill at the 24 cap. A boosted skill shows level plus
                        // boostAmount, capped at 24, in colour 3; level 22 with a boost of 4 shows
                        // 24.
                        int color = (skillLevel >= 24) ? 2 : 0;
                        int shown;
                        if (this.boostedSkill == type) {
                            final int boosted = skillLevel + this.boostAmount;
                            shown = (boosted > 24) ? 24 : boosted;
                            color = 3;
                        }
                        else {
                            shown = skillLevel;
                        }
                        GameRenderer.drawSignedNumber(300, 234, shown, color, 2, 83);
                        GameRenderer.drawGradientQuad(286.0f, 248.0f, 40.0f, 4.0f, 0.15f, 0.15f, 0.4f, 0.25f, 0.25f, 0.55f);
                        // The progress bar is 40 pixels, so 49% from getSkillPercent fills 49 * 40
                        // / 100 = 19 pixels. A capped skill reports 0 and gets no fill.
                        final int progress = this.getSkillPercent(this.weaponType) * 40 / 100;
                        if (progress != 0) {
                            GameRenderer.drawGradientQuad(286.0f, 248.0f, progress, 4.0f, 0.2f, 0.4f, 0.65f, 0.35f, 0.75f, 0.95f);
                        }
                    }
                    else {
                        for (int slot = 0; slot < 6; ++slot) {
                            if (slot != this.weaponType) {
                                // Icons and numbers for slot s start at x = s % 3 * 70 + 192 and
                                // add s / 3 * 26 to their y, so slot 4 sits at x 262 in the second
                                // row. The background y comes from MathUtil.gridOffset with the
                                // same 3 columns and 26-pixel rows.
                                GameRenderer.drawFlatRect(slot % 3 * 70 + 192, MathUtil.gridOffset(slot, 3, 26, 222), 70.0f, 26.0f, 0.4f);
                            }
                            else {
                                GameRenderer.setAlpha(0.3f);
                                GameRenderer.drawFrameQuad(slot % 3 * 70 + 192, MathUtil.gridOffset(slot, 3, 26, 222), 70.0f, 26.0f, 0.3f, 0.6f, 0.85f, 0.2f, 0.5f, 0.8f);
                                GameRenderer.setAlpha(1.0f);
                            }
                            GameRenderer.setAlphaByte((this.weaponType == slot) ? 255 : 112);
                            final int cellX = slot % 3 * 70;
                            final int cellY = slot / 3 * 26;
                            GameRenderer.drawIcon(cellX + 192, cellY + 224, slot + 21);
                            final byte skillLevel = this.skillLevels[slot];
                            int color = (skillLevel >= 24) ? 2 : 0;
                            int shown;
                            if (this.boostedSkill == slot) {
                                final int boosted = skillLevel + this.boostAmount;
                                shown = (boosted > 24) ? 24 : boosted;
                                color = 3;
                            }
                            else {
                                shown = skillLevel;
                            }
                            GameRenderer.drawSignedNumber(cellX + 230, cellY + 226, shown, color, 2, 83);
                            GameRenderer.setAlphaByte(255);
                            final float barX = cellX + 216;
                            final float barY = cellY + 240;
                            GameRenderer.drawGradientQuad(barX, barY, 40.0f, 4.0f, 0.15f, 0.15f, 0.4f, 0.25f, 0.25f, 0.55f);
                            final int progress = this.getSkillPercent(slot) * 40 / 100;
                            if (progress != 0) {
                                GameRenderer.drawGradientQuad(barX, barY, progress, 4.0f, 0.2f, 0.4f, 0.65f, 0.35f, 0.75f, 0.95f);
                            }
                        }
                    }
                    GameRenderer.drawIcon(192, 286, this.weaponType + 21);
                    // Weapon type 6 gets its own label for the first rate and a 'P' suffix in
                    // colour 3 instead of '%'. The icon on each row is the weapon's type icon
                    // (type + 21).
                    GameRenderer.drawLabel(218, 285, 16777215, (this.weaponType == 6) ? "\u547d\u4e2d\u7cbe\u5ea6" : "\u547d\u4e2d\u7387");
                    // A zero rate is printed in colour 5, a non-zero one in colour 0.
                    GameRenderer.drawText(314, 290, GameUtils.formatDecimal(rates[0]), (rates[0] == 0) ? 5 : 0, 100, 16);
                    final int type = this.weaponType;
                    GameRenderer.drawTextDefault(390, 290, (type == 6) ? "P" : "%", (type == 6) ? 3 : 0, 100);
                    GameRenderer.drawIcon(192, 312, this.weaponType + 21);
                    GameRenderer.drawLabel(218, 311, 16777215, "\u4f1a\u5fc3\u7387");
                    GameRenderer.drawText(314, 316, GameUtils.formatDecimal(rates[2]), (rates[2] == 0) ? 5 : 0, 100, 16);
                    GameRenderer.drawTextDefault(390, 316, "%", 0, 100);
                    GameRenderer.drawIcon(192, 338, this.weaponType + 21);
                    GameRenderer.drawLabel(218, 337, 16777215, "\u5c04\u629c\u7387");
                    GameRenderer.drawText(314, 342, GameUtils.formatDecimal(rates[3]), (rates[3] == 0) ? 5 : 0, 100, 16);
                    GameRenderer.drawTextDefault(390, 342, "%", 0, 100);
                    // Physical and magic evasion rows use icon 29 instead of the weapon icon, and
                    // come from rates[1] and rates[5].
                    GameRenderer.drawIcon(192, 364, 29);
                    GameRenderer.drawLabel(218, 363, 11599871, "\u7269\u7406\u56de\u907f");
                    GameRenderer.drawText(314, 368, GameUtils.formatDecimal(rates[1]), (rates[1] == 0) ? 5 : 0, 100, 16);
                    GameRenderer.drawTextDefault(390, 368, "%", 0, 100);
                    GameRenderer.drawIcon(192, 390, 29);
                    GameRenderer.drawLabel(218, 389, 13172680, "\u9b54\u6cd5\u56de\u907f");
                    GameRenderer.drawText(314, 394, GameUtils.formatDecimal(rates[5]), (rates[5] == 0) ? 5 : 0, 100, 16);
                    GameRenderer.drawTextDefault(390, 394, "%", 0, 100);
                    break;
                }
                if (characterId >= 12) {
                    GameRenderer.setAlpha(0.3f);
                    GameRenderer.drawFrameQuad(262.0f, 230.0f, 70.0f, 26.0f, 0.3f, 0.6f, 0.85f, 0.2f, 0.5f, 0.8f);
                    GameRenderer.setAlpha(1.0f);
                    GameRenderer.drawIcon(262, 232, this.weaponType + 21);
                    final int type = this.weaponType;
                    final byte skillLevel = this.skillLevels[type];
                    int color = (skillLevel >= 24) ? 2 : 0;
                    int shown;
                    if (this.boostedSkill == type) {
                        final int boosted = skillLevel + this.boostAmount;
                        shown = (boosted > 24) ? 24 : boosted;
                        color = 3;
                    }
                    else {
                        shown = skillLevel;
                    }
                    GameRenderer.drawSignedNumber(300, 234, shown, color, 2, 83);
                    GameRenderer.drawGradientQuad(286.0f, 248.0f, 40.0f, 4.0f, 0.15f, 0.15f, 0.4f, 0.25f, 0.25f, 0.55f);
                    final int progress = this.getSkillPercent(this.weaponType) * 40 / 100;
                    if (progress != 0) {
                        GameRenderer.drawGradientQuad(286.0f, 248.0f, progress, 4.0f, 0.2f, 0.4f, 0.65f, 0.35f, 0.75f, 0.95f);
                    }
                }
                else {
                    // The highlight follows previewWeaponType, and its alpha is 0.7 plus a tenth
                    // of GameSave.scaleFactors[2]. The numbers use the preview boost. Progress
                    // bars still read the live skill exp, since equipment does not change
                    // training.
                    for (int slot = 0; slot < 6; ++slot) {
                        if (slot == this.previewWeaponType) {
                            GameRenderer.setAlpha(GameSave.scaleFactors[2] * 0.1f + 0.7f);
                            GameRenderer.drawFrameQuad(slot % 3 * 70 + 192, MathUtil.gridOffset(slot, 3, 26, 222), 70.0f, 26.0f, 0.3f, 0.6f, 0.85f, 0.1f, 0.25f, 0.45f);
                            GameRenderer.setAlphaByte(255);
                        }
                        else {
                            GameRenderer.drawFlatRect(slot % 3 * 70 + 192, MathUtil.gridOffset(slot, 3, 26, 222), 70.0f, 26.0f, 0.4f);
                        }
                        GameRenderer.setAlphaByte((this.previewWeaponType == slot) ? 255 : 112);
                        final int cellX = slot % 3 * 70;
                        final int cellY = slot / 3 * 26;
                        GameRenderer.drawIcon(cellX + 192, cellY + 224, slot + 21);
                        final byte skillLevel = this.skillLevels[slot];
                        int color = (skillLevel >= 24) ? 2 : 0;
                        int shown;
                        if (this.previewBoostedSkill == slot) {
                            final int boosted = skillLevel + this.previewBoostAmount;
                            shown = (boosted > 24) ? 24 : boosted;
                            color = 3;
                        }
                        else {
                            shown = skillLevel;
                        }
                        GameRenderer.drawSignedNumber(cellX + 230, cellY + 226, shown, color, 2, 83);
                        GameRenderer.setAlphaByte(255);
                        final float barX = cellX + 216;
                        final float barY = cellY + 240;
                        GameRenderer.drawGradientQuad(barX, barY, 40.0f, 4.0f, 0.15f, 0.15f, 0.4f, 0.25f, 0.25f, 0.55f);
                        final int progress = this.getSkillPercent(slot) * 40 / 100;
                        if (progress != 0) {
                            GameRenderer.drawGradientQuad(barX, barY, progress, 4.0f, 0.2f, 0.4f, 0.65f, 0.35f, 0.75f, 0.95f);
                        }
                    }
                }
                final int[] previewRates = this.previewRates;
                final int hitRate = previewRates[0];
                int hitColor = (hitRate == 0) ? 5 : 0;
                // The hit rate is coloured against the live value only when the live and previewed
                // weapons are both type 6 or both not, since type 6 shows its value under a
                // different label with a 'P'. Otherwise it keeps colour 5 for zero or 0.
                final int currentScale = (this.weaponType == 6) ? 1 : 0;
                int previewType = this.previewWeaponType;
                if (currentScale == ((previewType == 6) ? 1 : 0)) {
                    final int currentHit = rates[0];
                    if (hitRate > currentHit) {
                        hitColor = 4;
                    }
                    if (hitRate < currentHit) {
                        hitColor = 2;
                    }
                }
                previewType += 21;
                GameRenderer.drawIcon(192, 286, previewType);
                GameRenderer.drawLabel(218, 285, 16777215, (this.previewWeaponType == 6) ? "\u547d\u4e2d\u7cbe\u5ea6" : "\u547d\u4e2d\u7387");
                GameRenderer.drawText(314, 290, GameUtils.formatDecimal(previewRates[0]), hitColor, 100, 16);
                final byte shownType = this.previewWeaponType;
                GameRenderer.drawTextDefault(390, 290, (shownType == 6) ? "P" : "%", (shownType == 6) ? 3 : 0, 100);
                // For crit, pierce and both evasions, down is tested before up, and an unchanged
                // value keeps colour 5 when zero. Example: preview crit 120 against live 150
                // prints colour 2.
                final int critRate = previewRates[2];
                final int critZero = (critRate == 0) ? 5 : 0;
                final int currentCrit = rates[2];
                final int critColor = (critRate < currentCrit) ? 2 : ((critRate > currentCrit) ? 4 : critZero);
                GameRenderer.drawIcon(192, 312, this.previewWeaponType + 21);
                GameRenderer.drawLabel(218, 311, 16777215, "\u4f1a\u5fc3\u7387");
                GameRenderer.drawText(314, 316, GameUtils.formatDecimal(previewRates[2]), critColor, 100, 16);
                GameRenderer.drawTextDefault(390, 316, "%", 0, 100);
                final int pierceRate = previewRates[3];
                final int pierceZero = (pierceRate == 0) ? 5 : 0;
                final int currentPierce = rates[3];
                final int pierceColor = (pierceRate < currentPierce) ? 2 : ((pierceRate > currentPierce) ? 4 : pierceZero);
                GameRenderer.drawIcon(192, 338, this.previewWeaponType + 21);
                GameRenderer.drawLabel(218, 337, 16777215, "\u5c04\u629c\u7387");
                GameRenderer.drawText(314, 342, GameUtils.formatDecimal(previewRates[3]), pierceColor, 100, 16);
                GameRenderer.drawTextDefault(390, 342, "%", 0, 100);
                final int evasion = previewRates[1];
                final int evasionZero = (evasion == 0) ? 5 : 0;
                final int currentEvasion = rates[1];
                final int evasionColor = (evasion < currentEvasion) ? 2 : ((evasion > currentEvasion) ? 4 : evasionZero);
                GameRenderer.drawIcon(192, 364, 29);
                GameRenderer.drawLabel(218, 363, 11599871, "\u7269\u7406\u56de\u907f");
                GameRenderer.drawText(314, 368, GameUtils.formatDecimal(previewRates[1]), evasionColor, 100, 16);
                GameRenderer.drawTextDefault(390, 368, "%", 0, 100);
                final int magicEvasion = previewRates[5];
                final int magicEvasionZero = (magicEvasion == 0) ? 5 : 0;
                final int currentMagicEvasion = rates[5];
                final int magicEvasionColor = (magicEvasion < currentMagicEvasion) ? 2 : ((magicEvasion > currentMagicEvasion) ? 4 : magicEvasionZero);
                GameRenderer.drawIcon(192, 390, 29);
                GameRenderer.drawLabel(218, 389, 13172680, "\u9b54\u6cd5\u56de\u907f");
                GameRenderer.drawText(314, 394, GameUtils.formatDecimal(previewRates[5]), magicEvasionColor, 100, 16);
                GameRenderer.drawTextDefault(390, 394, "%", 0, 100);
                // The hit-rate arrow follows the same type 6 rule as its colour. The other four
                // rates always get an arrow when they differ.
                if (((this.weaponType == 6) ? 1 : 0) == ((this.previewWeaponType == 6) ? 1 : 0)) {
                    if (previewRates[0] > rates[0]) {
                        GameRenderer.drawTextCompact(312, 290, 4, "u");
                    }
                    else if (previewRates[0] < rates[0]) {
                        GameRenderer.drawTextCompact(312, 290, 2, "d");
                    }
                }
                if (previewRates[2] > rates[2]) {
                    GameRenderer.drawTextCompact(312, 316, 4, "u");
                }
                else if (previewRates[2] < rates[2]) {
                    GameRenderer.drawTextCompact(312, 316, 2, "d");
                }
                if (previewRates[3] > rates[3]) {
                    GameRenderer.drawTextCompact(312, 342, 4, "u");
                }
                else if (previewRates[3] < rates[3]) {
                    GameRenderer.drawTextCompact(312, 342, 2, "d");
                }
                if (previewRates[1] > rates[1]) {
                    GameRenderer.drawTextCompact(312, 368, 4, "u");
                }
                else if (previewRates[1] < rates[1]) {
                    GameRenderer.drawTextCompact(312, 368, 2, "d");
                }
                if (previewRates[5] > rates[5]) {
                    GameRenderer.drawTextCompact(312, 394, 4, "u");
                    break;
                }
                if (previewRates[5] < rates[5]) {
                    GameRenderer.drawTextCompact(312, 394, 2, "d");
                    break;
                }
                break;
            }
            case 0: {
                GameRenderer.drawAnimatedIcon(208, 191, 34);
                GameRenderer.drawAnimatedIcon(350, 191, 49);
                // Page 0 lists six stats. k picks the label (statLabels[k + 16]), and the stat
                // index is k except that the sixth row shows index 6, so stat 5 is not listed
                // here.
                GameRenderer.drawLabelScaled(260, 189, "\u80fd\u529b\u5024", 16777088, 8405024);
                int extraOffset = 0;
                for (int k = 0; k < 6; ++k) {
                    int idx;
                    if (k == 5) {
                        idx = 6;
                    }
                    else {
                        idx = k;
                    }
                    final int rowY = k * 25;
                    GameRenderer.drawLabel(176, rowY + 232 + extraOffset, 15790335, GameData.statLabels[k + 16]);
                    // In preview the number is previewStats in colour 4 or 2 with an arrow when it
                    // differs from the live stat. Outside preview it is the live stat in colour 0.
                    if (preview) {
                        int nameColor;
                        if (this.previewStats[idx] > this.stats[idx]) {
                            GameRenderer.drawTextCompact(272, rowY + 237 + extraOffset, 4, "u");
                            nameColor = 4;
                        }
                        else {
                            nameColor = 0;
                        }
                        if (this.previewStats[idx] < this.stats[idx]) {
                            GameRenderer.drawTextCompact(272, rowY + 238 + extraOffset, 2, "d");
                            nameColor = 2;
                        }
                        GameRenderer.drawSignedNumber(287, rowY + 237 + extraOffset, this.previewStats[idx], nameColor, 4, 100);
                    }
                    else {
                        GameRenderer.drawSignedNumber(287, rowY + 237 + extraOffset, this.stats[idx], 0, 4, 100);
                    }
                    // The base stat in brackets is capped at 999 so it fits the three-character
                    // padding of GameUtils.padSpaceThree.
                    int displayed = this.baseStats[idx];
                    if (displayed > 999) {
                        displayed = 999;
                    }
                    GameRenderer.drawText(354, rowY + 241 + extraOffset, "(" + GameUtils.padSpaceThree(displayed) + ")", 5, 75, 16);
                    // Six extra pixels after rows 1 and 3 split the list into three pairs: row 2
                    // moves down 6 pixels and rows 4 and 5 move down 12.
                    if (k == 1 || k == 3) {
                        extraOffset += 6;
                    }
                }
                break;
            }
            case 3: {
                GameRenderer.drawAnimatedIcon(208, 10, 33);
                GameRenderer.drawAnimatedIcon(350, 10, 50);
                GameRenderer.drawLabelScaled(244, 8, "\u9b54\u6cd5\uff65\u6280\u80fd", 16777088, 8405024);
                // Move rows are 30 pixels apart from y 51 to 53. Empty slots (item 0) are skipped,
                // and locked moves are shown as a grey '?????' at alpha 128.
                for (int slot = 0; slot < 12; ++slot) {
                    final ActionEntry item = this.slots[slot];
                    final short itemId = item.itemId;
                    if (itemId != 0) {
                        if (!item.unlocked) {
                            GameRenderer.setAlphaByte(128);
                            final int rowY = slot * 30 + 53;
                            GameRenderer.drawIcon(186, rowY, 20);
                            GameRenderer.drawTextDefault(214, rowY, "?????", 5, 125);
                            GameRenderer.setAlphaByte(255);
                        }
                        else {
                            // Flagged moves (wrong weapon) are drawn red. Preview uses the flags
                            // from recalcPreviewStats.
                            final int color = (preview ? this.previewFlagged[slot] : item.flagged) ? 16711680 : 16777215;
                            final int rowY = slot * 30;
                            // The icon comes from column 2 of the move's MoveDataTable row, and
                            // the name from MoveDataTable.names.
                            GameRenderer.drawStatusIcon(186, rowY + 53, MoveDataTable.moveData[itemId][2]);
                            GameRenderer.drawLabel(214, rowY + 51, color, MoveDataTable.names[itemId]);
                            // Preview shows currentValue from recalcPreviewStats; the live view
                            // shows powerValue from recalcStats. Either is drawn in colour 4 when
                            // it differs from baseValue, which weapons 134 and 135 cause. A base
                            // of 30 under weapon 134 at spell level 12 prints 22.
                            if (preview) {
                                final ActionEntry actionEntry = this.slots[slot];
                                final int cost = actionEntry.currentValue;
                                GameRenderer.drawSignedNumber(352, rowY + 61, cost, (cost != actionEntry.baseValue) ? 4 : 0, 3, 63);
                                GameRenderer.drawTextDefault(387, rowY + 63, "MP", 3, 50);
                            }
                            else {
                                final ActionEntry actionEntry2 = this.slots[slot];
                                final int cost = actionEntry2.powerValue;
                                GameRenderer.drawSignedNumber(352, rowY + 61, cost, (cost != actionEntry2.baseValue) ? 4 : 0, 3, 63);
                                GameRenderer.drawTextDefault(387, rowY + 63, "MP", 3, 50);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Scans the action slots in order and returns the rank of the first slot holding itemId that
     * is unlocked and not flagged, or -1 when none matches. Duplicates are resolved by slot order.
     * simulateTraining counts only results above 0, so a match whose rank is 0 counts as absent.
     */
    public final int findSlotByItem(final int itemId) {
        for (int slot = 0; slot < 12; ++slot) {
            final ActionEntry entry = this.slots[slot];
            if (entry.itemId == itemId && entry.unlocked && !entry.flagged) {
                return entry.rank;
            }
        }
        return -1;
    }

    /**
     * Loads a character from the table at level 1 and sets it up according to mode. Mode -1 copies
     * the table loadout, 1 and 2 replay levelling to the table's start level, 100 is a minimal
     * setup with flag 16384, and any other value is a fresh recruit with random extras. Every path
     * ends with recalcStats, full HP and MP, updateDisplay(1) and needsRefresh cleared.
     */
    public final void loadState(final int id, final int mode) {
        // Runs first so that every field the modes below do not set starts from resetState's
        // values.
        this.resetState();
        final short characterId = this.id = (short)id;
        this.level = 1;
        this.unitIndex = GameSave.readPairShortRaw(characterId, 0);
        this.variant = GameSave.getTableByte(this.id, 2);
        this.expRate = GameSave.readPairShortRaw(this.id, 116);
        this.updateDisplayName();
        this.spriteW = GameSave.readPairShortRaw(this.id, 128);
        this.spriteH = GameSave.readPairShortRaw(this.id, 130);
        this.animOffsetY = 0.0f;
        this.animOffsetX = 0.0f;
        this.rowIndex = 1;
        this.restCount = 3;
        this.inEvent = 0;
        this.lastRoll = 0;
        // Skill levels come from table bytes 8 to 15 in every mode; saved skill exp is not
        // involved.
        for (int k = 0; k < 8; ++k) {
            this.skillLevels[k] = GameSave.getTableByte(this.id, k + 8);
        }
        for (int n = 0; n < 12; ++n) {
            this.skillCooldowns[n] = -1;
        }
        final short[] equipment = this.equipment;
        final ActionEntry[] actions = this.slots;
        // Mode -1 takes job, flags 0, equipment (shorts 132 to 142) and all 12 moves with their
        // ranks (bytes 44 to 67) from the table. It does not touch exp or training points.
        if (mode == -1) {
            this.jobType = GameSave.getTableByte(this.id, 3);
            this.actionCount = 0;
            this.flags = 0;
            for (int slot = 0; slot < 6; ++slot) {
                equipment[slot] = GameSave.readPairShortRaw(this.id, slot * 2 + 132);
            }
            for (int slot = 0; slot < 12; ++slot) {
                actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                actions[slot].rank = GameSave.getTableByte(this.id, slot + 56);
            }
        }
        else if (mode == 1 || mode == 2) {
            this.chargeCount = 0;
            this.luck = 0;
            this.jobType = GameSave.getTableByte(this.id, 3);
            this.actionCount = 0;
            this.flags = 0;
            final short startLevel = this.level = GameSave.readPairShortRaw(this.id, 112);
            this.exp = (int)((long)GameSave.expTable[startLevel - 1] * this.expRate / 100L);
            this.level = 1;
            this.simulateTraining();
            for (int slot = 0; slot < 6; ++slot) {
                equipment[slot] = GameSave.readPairShortRaw(this.id, slot * 2 + 132);
            }
            // Ids up to 11 take all 12 moves from the table. Higher ids take only the first six
            // and clear the rest to item 0 with rank 1, which is also how recalcStats rebuilds
            // them.
            if (this.id <= 11) {
                for (int slot = 0; slot < 12; ++slot) {
                    actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                    actions[slot].rank = GameSave.getTableByte(this.id, slot + 56);
                }
            }
            else {
                for (int slot = 0; slot < 6; ++slot) {
                    actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                    actions[slot].rank = GameSave.getTableByte(this.id, slot + 56);
                }
                for (int slot = 6; slot < 12; ++slot) {
                    actions[slot].itemId = 0;
                    actions[slot].rank = 1;
                }
            }
            if (mode == 2) {
                this.inEvent = 1;
            }
        }
        else if (mode != 100) {
            this.chargeCount = 0;
            this.luck = 0;
            if ((this.jobType = GameSave.getTableByte(this.id, 3)) == 4) {
                this.jobType = (byte)GameUtils.randomBelow(2);
            }
            this.actionCount = 0;
            this.exp = 0;
            this.flags = 0;
            for (int slot = 0; slot < 3; ++slot) {
                this.trainingPoints[GameUtils.randomBelow(6)]++;
            }
            for (int slot = 0; slot < 6; ++slot) {
                equipment[slot] = GameSave.readPairShortRaw(this.id, slot * 2 + 132);
            }
            if (this.id <= 11) {
                for (int slot = 0; slot < 12; ++slot) {
                    actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                    actions[slot].rank = GameSave.getTableByte(this.id, slot + 56);
                }
            }
            else {
                for (int slot = 0; slot < 6; ++slot) {
                    actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                    actions[slot].rank = GameSave.getTableByte(this.id, slot + 56);
                }
                for (int slot = 6; slot < 12; ++slot) {
                    actions[slot].itemId = 0;
                    actions[slot].rank = 1;
                }
            }
        }
        else {
            this.jobType = GameSave.getTableByte(this.id, 3);
            this.actionCount = 0;
            this.exp = 0;
            this.flags = 16384;
            for (int slot = 0; slot < 6; ++slot) {
                actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                actions[slot].rank = GameSave.getTableByte(this.id, slot + 56);
            }
        }
        // For ids 0 and 1 the variant follows equipment slot 4 instead of the table: an empty slot
        // gives 0, and any item gives its id minus 479, so item 481 gives 2. The byte cast wraps
        // ids beyond the byte range.
        if (this.id == 0 || this.id == 1) {
            final short accessory = equipment[4];
            int variant = 0;
            if (accessory != 0) {
                variant = accessory - 479;
            }
            this.variant = (byte)variant;
        }
        // recalcStats must run before HP and MP are filled, because maxHp and maxMp only exist
        // after it.
        this.recalcStats();
        this.hp = this.maxHp;
        this.mp = this.maxMp;
        this.updateDisplay(1);
        this.needsRefresh = false;
    }

    /**
     * Builds label from eight table bytes starting at 100. Each non-zero byte b appends the
     * character at position b - 1 of the fixed string below. Zero bytes are skipped, not treated
     * as the end, and a byte above the string length throws. Two prefixes replace the whole result
     * with an ItemTable name: bytes 13 and 13 select names[third byte - 13], and bytes 14 and 14
     * select names[third byte + 22].
     */
    public final void updateDisplayName() {
        final String[] names = ItemTable.names;
        this.label = "";
        for (int i = 0; i < 8; ++i) {
            if (GameSave.getTableByte(this.id, i + 100) != 0) {
                this.label += "\uff65\uff66\uff67\uff68\uff69\uff6a\uff6b\uff6c\uff6d\uff6e\uff6f\uff70\uff71\uff72\uff73\uff74\uff75\uff76\uff77\uff78\uff79\uff7a\uff7b\uff7c\uff7d\uff7e\uff7f\uff80\uff81\uff82\uff83\uff84\uff85\uff86\uff87\uff88\uff89\uff8a\uff8b\uff8c\uff8d\uff8e\uff8f\uff90\uff91\uff92\uff93\uff94\uff95\uff96\uff97\uff98\uff99\uff9a\uff9b\uff9c\uff9d\uff9e\uff9f".charAt(GameSave.getTableByte(this.id, i + 100) - 1);
            }
        }
        if (GameSave.getTableByte(this.id, 100) == 13 && GameSave.getTableByte(this.id, 101) == 13) {
            this.label = names[GameSave.getTableByte(this.id, 102) - 13];
        }
        else if (GameSave.getTableByte(this.id, 100) == 14 && GameSave.getTableByte(this.id, 101) == 14) {
            this.label = names[GameSave.getTableByte(this.id, 102) + 22];
        }
    }

    /**
     * Converts accumulated skill exp into skill levels. The first recalcStats refreshes
     * slotSpeedDelays, which the thresholds depend on. The pre-training levels are copied into
     * BattleEngine.baseline first, and the last recalcStats applies the new levels to rates and
     * move ranks.
     */
    public final void applyTraining() {
        this.recalcStats();
        final byte[] skillLevels = this.skillLevels;
        for (int i = 0; i < 8; ++i) {
            BattleEngine.baseline.skillLevels[i] = skillLevels[i];
        }
        for (int slot = 0; slot < 8; ++slot) {
            // One slot may gain several levels in one call. With delay 100, level 0 and 130 exp:
            // 130 - 48 leaves 82 at level 1, 82 - 64 leaves 18 at level 2, and 18 < 80 stops the
            // loop.
            while (true) {
                int skillLevel = skillLevels[slot];
                final short[] skillExp = this.skillExp;
                if (skillLevel >= 24) {
                    skillExp[slot] = 0;
                }
                else {
                    final int required = PlayerCharacter.trainingThresholds[skillLevel] * this.slotSpeedDelays[slot] / 100;
                    final short current = skillExp[slot];
                    if (current >= required) {
                        skillExp[slot] = (short)(current - required);
                        ++skillLevel;
                        // Reaching 24 also discards the leftover exp, so a capped skill always
                        // holds 0 exp.
                        if ((skillLevels[slot] = (byte)skillLevel) >= 24) {
                            skillLevels[slot] = 24;
                            skillExp[slot] = 0;
                        }
                        continue;
                    }
                }
                break;
            }
        }
        this.recalcStats();
    }

    /**
     * Replays level-ups while the stored exp already covers the next level, stopping at 99. Each
     * new level draws random stat gains from the pool, recalcStats updates expToNext for the next
     * test, and owned refill moves restore HP or MP. The starting stats, base stats, skill levels,
     * moves, level and max HP and MP are first copied into BattleEngine.baseline.
     */
    public final void simulateTraining() {
        final byte[] statPool = new byte[40];
        this.recalcStats();
        for (int i = 0; i < 8; ++i) {
            final PlayerCharacter baseline = BattleEngine.baseline;
            baseline.stats[i] = this.stats[i];
            baseline.baseStats[i] = this.baseStats[i];
            baseline.skillLevels[i] = this.skillLevels[i];
        }
        for (int j = 0; j < 12; ++j) {
            BattleEngine.baseline.slots[j].unlocked = this.slots[j].unlocked;
            BattleEngine.baseline.slots[j].itemId = this.slots[j].itemId;
            BattleEngine.baseline.slots[j].rank = this.slots[j].rank;
        }
        final PlayerCharacter baseline = BattleEngine.baseline;
        baseline.level = this.level;
        baseline.maxHp = this.maxHp;
        baseline.maxMp = this.maxMp;
        baseline.baseMaxHp = this.baseMaxHp;
        baseline.baseMaxMp = this.baseMaxMp;
        // Only the first 24 entries get real stats, three copies each of 0 to 7, so each stat is
        // equally likely. Entries 24 to 39 keep 127, which the gain step skips.
        for (int k = 0; k < 40; ++k) {
            statPool[k] = 127;
        }
        int n = 0;
        for (int stat = 0; stat < 8; ++stat) {
            for (int copy = 0; copy < 3; ++copy) {
                statPool[n] = (byte)stat;
                ++n;
            }
        }
        while (this.expToNext <= 0 && this.level < 99) {
            int refill;
            // Refill bits: bit 1 for owning move 113 and bit 2 for move 114; owning move 115 sets
            // both. After each level-up a set bit raises HP or MP to the new maximum.
            if (this.findSlotByItem(113) > 0) {
                refill = 1;
            }
            else {
                refill = 0;
            }
            if (this.findSlotByItem(114) > 0) {
                refill |= 0x2;
            }
            if (this.findSlotByItem(115) > 0) {
                refill = 3;
            }
            final short newLevel = (short)(this.level + 1);
            this.level = newLevel;
            int gains;
            // Stat gains per level: 2 below 15; between 15 and 39, 2 on odd levels and 1 on even;
            // 1 from 40 to 69; and level % 2 from 70 up, so only odd levels gain 1. Level 21 gets
            // 2 gains and level 72 none. The last branch is never reached, because the loop stops
            // before level 100.
            if (newLevel < 15) {
                gains = 2;
            }
            else if (newLevel < 40) {
                gains = newLevel % 2 + 1;
            }
            else if (newLevel < 70) {
                gains = 1;
            }
            else if (newLevel < 100) {
                gains = newLevel % 2;
            }
            else {
                gains = newLevel % 4;
            }
            for (int g = 0; g < gains; ++g) {
                final byte stat = statPool[GameUtils.randomBelow(24)];
                if (stat != 127) {
                    // Indices 0 to 5 raise statBonuses, 6 raises hpBonus, and 7 goes to mpBonus
                    // unless table short 174, the MP growth input used by recalcStats, is 0, in
                    // which case it raises hpBonus.
                    if (stat <= 5) {
                        this.statBonuses[stat]++;
                    }
                    else if (stat == 6) {
                        this.hpBonus++;
                    }
                    else if (GameSave.readPairShortRaw(this.id, 174) == 0) {
                        this.hpBonus++;
                    }
                    else {
                        this.mpBonus++;
                    }
                }
            }
            // Recomputes expToNext as well as the stats, which is what ends the loop once the next
            // level costs more than the stored exp.
            this.recalcStats();
            if ((refill & 0x1) != 0x0) {
                this.hp = this.maxHp;
            }
            if ((refill & 0x2) != 0x0) {
                this.mp = this.maxMp;
            }
        }
    }

    /**
     * Loads a member from a saved row of GameSave.tableRows. variantOverride replaces the table
     * variant when it is 0 or more. A row whose first byte is 0 returns right after resetState, so
     * nothing below is read.
     */
    public final void loadFromTable(final int row, final int variantOverride) {
        this.resetState();
        this.animOffsetY = 0.0f;
        this.animOffsetX = 0.0f;
        this.lastRoll = 0;
        final byte[][] rows = GameSave.tableRows;
        if (rows[row][0] == 0) {
            return;
        }
        // The character id comes from the row (short at offset 1), and the sprite size and variant
        // come from that character's table entry.
        this.unitIndex = GameSave.readPairShortRaw(this.id = GameSave.readTableShort(row, 1), 0);
        this.variant = (variantOverride >= 0) ? ((byte)variantOverride) : GameSave.getTableByte(this.id, 2);
        this.spriteW = GameSave.readPairShortRaw(this.id, 128);
        this.spriteH = GameSave.readPairShortRaw(this.id, 130);
        final byte[] reservedBytes = new byte[48];
        if (rows[row][0] == 0) {
            this.id = -1;
        }
        else {
            // Row layout by byte offset: 1 id, 3 level, 5 and 7 HP and MP bonus, 9 eight stat
            // bonuses, 25 six equipment ids, 37 eight skill levels, 45 eight skill exp, 61 action
            // count, 62/66/70 HP, MP and exp as ints, 74 charge count, 75 flags, 77 job, 78 to 81
            // order, group, row and luck, 82 eight reserve values, 98 rest count, 99 event flag,
            // 100 twelve cooldowns, 192 eight training points, 200 forty-eight spare bytes.
            this.id = GameSave.readTableShort(row, 1);
            this.level = GameSave.readTableShort(row, 3);
            this.hpBonus = GameSave.readTableShort(row, 5);
            this.mpBonus = GameSave.readTableShort(row, 7);
            for (int k = 0; k < 8; ++k) {
                this.statBonuses[k] = GameSave.readTableShort(row, k * 2 + 9);
            }
            for (int k = 0; k < 6; ++k) {
                this.equipment[k] = GameSave.readTableShort(row, k * 2 + 25);
            }
            for (int k = 0; k < 8; ++k) {
                this.skillLevels[k] = GameSave.getTableValue(row, k + 37);
            }
            for (int k = 0; k < 8; ++k) {
                this.skillExp[k] = GameSave.readTableShort(row, k * 2 + 45);
            }
            this.actionCount = GameSave.getTableValue(row, 61);
            this.hp = GameSave.readTableIntRaw(row, 62);
            this.mp = GameSave.readTableIntRaw(row, 66);
            this.exp = GameSave.readTableIntRaw(row, 70);
            this.chargeCount = GameSave.getTableValue(row, 74);
            this.flags = GameSave.readTableShort(row, 75);
            this.jobType = GameSave.getTableValue(row, 77);
            this.orderIndex = GameSave.getTableValue(row, 78);
            this.groupIndex = GameSave.getTableValue(row, 79);
            this.rowIndex = GameSave.getTableValue(row, 80);
            this.luck = GameSave.getTableValue(row, 81);
            for (int k = 0; k < 8; ++k) {
                this.reserveValues[k] = GameSave.readTableShort(row, k * 2 + 82);
            }
            this.restCount = GameSave.getTableValue(row, 98);
            this.inEvent = GameSave.getTableValue(row, 99);
            for (int k = 0; k < 12; ++k) {
                this.skillCooldowns[k] = GameSave.readTableShort(row, k * 2 + 100);
            }
            for (int k = 0; k < 8; ++k) {
                this.trainingPoints[k] = GameSave.getTableValue(row, k + 192);
            }
            for (int k = 0; k < 48; ++k) {
                reservedBytes[k] = GameSave.getTableValue(row, k + 200);
            }
            // The row holds no move list. recalcStats, called below, refills move ids and ranks
            // from the character table.
            this.updateDisplayName();
        }
        this.unitIndex = GameSave.readPairShortRaw(this.id, 0);
        this.recalcStats();
        this.updateDisplay(1);
    }

    /**
     * Counts down timed buffs by one tick each. Timers at 4 or more lose 2 and smaller ones lose
     * 1, so 9 runs 7, 5, 3, 2, 1, 0 over six ticks. Only counters 0 to 6 tick. When a timer
     * reaches 0, its status bit is cleared: counter 1 clears 0x20, counter 2 clears 0x80 and
     * counter 3 clears 0x10.
     */
    public final void tickBuffs() {
        final int[] counters = this.counters;
        for (int i = 0; i < 7; ++i) {
            int timer = counters[i];
            if (timer > 0) {
                if (timer >= 4) {
                    timer -= 2;
                    counters[i] = timer;
                }
                else {
                    --timer;
                    counters[i] = timer;
                }
                if (counters[i] <= 0) {
                    counters[i] = 0;
                    switch (i) {
                        case 1: {
                            this.flags &= ~0x20;
                            break;
                        }
                        case 2: {
                            this.flags &= ~0x80;
                            break;
                        }
                        case 3: {
                            this.flags &= ~0x10;
                            break;
                        }
                    }
                }
            }
        }
        // Bit 0x40 depends on two timers and is cleared only once both counter 0 and counter 5
        // have run out.
        if (counters[5] <= 0 && counters[0] <= 0) {
            this.flags &= ~0x40;
        }
        // applyBuffs rebuilds the stats from scratch with the shortened timers, so expired bonuses
        // disappear in the same tick.
        this.applyBuffs();
    }

    /**
     * Share of the current skill level's exp requirement already earned, 0 to 100; a capped skill
     * returns 0. With delay 240 at level 0, the requirement is 48 * 240 / 100 = 115, so 57 exp
     * gives 57 * 100 / 115 = 49. A zero delay would make the requirement 0 and the division throw.
     */
    public final int getSkillPercent(final int slot) {
        final byte skillLevel = this.skillLevels[slot];
        int percent = 0;
        if (skillLevel >= 24) {
            return 0;
        }
        final int required = PlayerCharacter.trainingThresholds[skillLevel] * this.slotSpeedDelays[slot] / 100;
        final int ratio = this.skillExp[slot] * 100 / required;
        if (ratio > 0) {
            percent = ratio;
        }
        if (percent > 100) {
            return 100;
        }
        return percent;
    }

    /**
     * Progress from the current level's threshold to the next, in percent, with both thresholds
     * scaled by expRate in long arithmetic. With expRate 100, thresholds 600 and 1000 and 800 exp,
     * the result is 200 * 100 / 400 = 50. Level 99 returns 0, and only the upper end is capped at
     * 100.
     */
    public final int getExpPercent() {
        int level = this.level;
        if (level >= 99) {
            return 0;
        }
        final int[] expTable = GameSave.expTable;
        final int nextExp = (int)((long)expTable[level] * this.expRate / 100L);
        --level;
        final int prevExp = (int)((long)expTable[level] * this.expRate / 100L);
        final int percent = (this.exp - prevExp) * 100 / (nextExp - prevExp);
        if (percent > 100) {
            return 100;
        }
        return percent;
    }

    /**
     * Stores the animation state in animState[0] and records the start time that drawEffects times
     * against. States 1, 3, 5, 6, 10 and 11 stamp the clock, while state 4 does not. States 4 and
     * 5 fall back to 0 when the slot is empty, the unit is down or isReady is true; state 5 stamps
     * the clock even then.
     */
    public final void setAnimation(final int state) {
        final int[] animState = this.animState;
        animState[0] = state;
        final long[] startTimes = this.effectStart;
        if (state != 1 && state != 3) {
            if (state == 4) {
                if (this.id < 0 || this.hp <= 0 || this.isReady()) {
                    animState[0] = 0;
                }
                return;
            }
            if (state == 5) {
                if (this.id < 0 || this.hp <= 0 || this.isReady()) {
                    animState[0] = 0;
                }
                startTimes[0] = System.currentTimeMillis();
                return;
            }
            if (state != 6 && state != 10 && state != 11) {
                return;
            }
        }
        startTimes[0] = System.currentTimeMillis();
    }

    /**
     * Clears all flags, the 8 effect timers and all 16 counters. applyBuffs then rebuilds the
     * unbuffed stats and updateDisplay(1) shows them. An empty slot (negative id) is left alone.
     */
    public final void reset() {
        if (this.id < 0) {
            return;
        }
        this.flags = 0;
        for (int k = 0; k < 8; ++k) {
            this.effectTimers[k] = 0;
        }
        for (int l = 0; l < 16; ++l) {
            this.counters[l] = 0;
        }
        this.applyBuffs();
        this.updateDisplay(1);
    }

    /**
     * Clears effects at the end of a turn or battle. Only flag bits 0x1 and 0x2 survive, and all
     * effect timers and counters are zeroed. Phase 0 also clears the per-slot status counters, the
     * combo and temp counters, and recovers one rest up to 3. Phase 0 rebuilds through applyBuffs
     * and other phases through recalcStats.
     */
    public final void endTurn(final int phase) {
        if (this.id >= 0) {
            // Read before the flags are cleared, so the display refresh at the end depends on the
            // state the unit had entering this call.
            final boolean ready = this.isReady();
            if (phase == 0) {
                for (int k = 0; k < 12; ++k) {
                    this.statusCounters[k] = 0;
                }
                this.comboCount = 0;
                if (++this.restCount > 3) {
                    this.restCount = 3;
                }
                this.tempCounter = 0;
            }
            this.flags = (short)(3 & this.flags);
            for (int l = 0; l < 8; ++l) {
                this.effectTimers[l] = 0;
            }
            for (int i = 0; i < 16; ++i) {
                this.counters[i] = 0;
            }
            if (phase == 0) {
                this.applyBuffs();
            }
            else {
                this.recalcStats();
            }
            if (ready) {
                this.updateDisplay(1);
            }
        }
    }

    /**
     * Maps the -1 marker to 0, so callers never see the marker.
     */
    public final short getCooldown(final int index) {
        final short cooldown = this.skillCooldowns[index];
        return (cooldown == -1) ? 0 : cooldown;
    }

    /**
     * When GameSave.settings[8] is 0 the stored value is always the -1 marker, whatever cooldown
     * is passed, and getCooldown then reports 0.
     */
    public final void setCooldown(final int index, final int cooldown) {
        final short value = (short)((GameSave.settings[8] == 0) ? -1 : cooldown);
        this.skillCooldowns[index] = value;
    }

    /**
     * This rebuilds every derived value from the table, bonuses and equipment, in order: base
     * stats, equipment, the weapon skill scale, weapon penalties, moves, then clamps. Buffs are
     * not included; applyBuffs adds them on top. It does nothing for an empty slot
     * (negative id).
     */
    public final void recalcStats() {
        final int[][] moveData = MoveDataTable.moveData;
        final int[] baseRates = new int[8];
        final short id = this.id;
        // A negative id leaves every derived field as it was.
        if (id >= 0) {
            this.baseJobType = GameSave.getTableByte(id, 3);
            this.growthCurve = GameSave.getTableByte(this.id, 6);
            this.expRate = GameSave.readPairShortRaw(this.id, 116);
            this.fleeRate = GameSave.getTableByte(this.id, 228);
            // Each skill's delay comes from table bytes 24 to 31 mapped through weightDelayTable,
            // so a byte outside 0..8 throws here.
            for (int k = 0; k < 8; ++k) {
                final byte weight = GameSave.getTableByte(this.id, k + 24);
                this.slotSpeedDelays[k] = PlayerCharacter.weightDelayTable[weight];
            }
            // exp is capped at 999,999,999 before expToNext is derived. With level 5, expRate 120,
            // expTable[5] = 2000 and 2100 exp, expToNext is 2400 - 2100 = 300.
            if (this.exp > 999999999) {
                this.exp = 999999999;
            }
            this.expToNext = (int)((long)GameSave.expTable[this.level] * this.expRate / 100L) - this.exp;
            this.primaryTrait = GameSave.getTableByte(this.id, 4);
            this.secondaryTrait = GameSave.getTableByte(this.id, 5);
            // Reset here and set again by the equipment loop, so removing a boosting item clears
            // its boost on the next call.
            this.boostedSkill = -1;
            this.boostAmount = 0;
            this.bonusStat = GameSave.readPairShortRaw(this.id, 242);
            final int[] stats = this.stats;
            for (int k = 0; k < 8; ++k) {
                stats[k] = 0;
                baseRates[k] = 0;
            }
            final short[] equipment = this.equipment;
            // Negative equipment ids become 0, the empty row of ItemTable.equipRows, which the
            // lookups below rely on.
            for (int k = 0; k < 6; ++k) {
                if (equipment[k] < 0) {
                    equipment[k] = 0;
                }
            }
            final short[] statBonuses = this.statBonuses;
            // Caps before use: stat bonuses 400, training points 99, HP and MP bonus 512. Saved
            // data above these limits is rewritten in place.
            for (int k = 0; k < 8; ++k) {
                if (statBonuses[k] > 400) {
                    statBonuses[k] = 400;
                }
            }
            final byte[] trainingPoints = this.trainingPoints;
            for (int k = 0; k < 8; ++k) {
                if (trainingPoints[k] > 99) {
                    trainingPoints[k] = 99;
                }
            }
            if (this.hpBonus > 512) {
                this.hpBonus = 512;
            }
            if (this.mpBonus > 512) {
                this.mpBonus = 512;
            }
            final ActionEntry[] actions = this.slots;
            // Id 12 and above keeps only table moves 0 to 5 that are non-zero, and every empty
            // slot gets rank 1. Lower ids reload all 12 move ids from table bytes 44 to 55 on
            // every call.
            if (this.id >= 12) {
                for (int slot = 0; slot < 12; ++slot) {
                    actions[slot].itemId = 0;
                }
                for (int slot = 0; slot < 6; ++slot) {
                    if (GameSave.getTableUnsignedByte(this.id, slot + 44) != 0) {
                        actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                        GameSave.getTableUnsignedByte(this.id, slot + 68);
                        GameSave.getTableUnsignedByte(this.id, slot + 56);
                    }
                }
                for (int slot = 0; slot < 12; ++slot) {
                    if (actions[slot].itemId == 0) {
                        actions[slot].rank = 1;
                    }
                }
            }
            else {
                for (int slot = 0; slot < 12; ++slot) {
                    actions[slot].itemId = GameSave.getTableUnsignedByte(this.id, slot + 44);
                    GameSave.getTableUnsignedByte(this.id, slot + 56);
                }
            }
            final byte[] resistances = this.resistances;
            // Base resistances come from table bytes 32 to 43; equipment shifts them below and the
            // final clamp bounds them.
            for (int k = 0; k < 12; ++k) {
                resistances[k] = GameSave.getTableByte(this.id, k + 32);
            }
            final int[] baseStats = this.baseStats;
            // A base job of 4 scales max HP, max MP and the six stats by
            // BattleUnit.jobStatMultipliers for the current jobType: column 0 for HP, 1 for MP and
            // 2 to 7 for the stats. Any other base job uses 100.
            if (this.baseJobType == 4) {
                final int[][] multipliers = BattleUnit.jobStatMultipliers;
                this.maxHp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 152), GameSave.readPairShortRaw(this.id, 172), this.growthCurve, this.level, multipliers[this.jobType][0]) + this.hpBonus;
                this.maxMp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 154), GameSave.readPairShortRaw(this.id, 174), this.growthCurve, this.level, multipliers[this.jobType][1]) + this.mpBonus;
                for (int k = 0; k < 6; ++k) {
                    final int bonus = statBonuses[k] + trainingPoints[k];
                    baseStats[k] = stats[k] = BattleUnit.calcStat(GameSave.readPairShortRaw(this.id, k * 2 + 156), GameSave.readPairShortRaw(this.id, k * 2 + 176), this.growthCurve, this.level, BattleUnit.jobStatMultipliers[this.jobType][k + 2]) + bonus;
                }
            }
            else {
                this.maxHp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 152), GameSave.readPairShortRaw(this.id, 172), this.growthCurve, this.level, 100) + this.hpBonus;
                this.maxMp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 154), GameSave.readPairShortRaw(this.id, 174), this.growthCurve, this.level, 100) + this.mpBonus;
                for (int k = 0; k < 6; ++k) {
                    final int bonus = statBonuses[k] + trainingPoints[k];
                    baseStats[k] = stats[k] = BattleUnit.calcStat(GameSave.readPairShortRaw(this.id, k * 2 + 156), GameSave.readPairShortRaw(this.id, k * 2 + 176), this.growthCurve, this.level, 100) + bonus;
                }
            }
            final short speedId = this.id;
            // Stat 6 has no level growth: it is table short 168 plus its bonus and training
            // points, and both branches compute it the same way.
            if (speedId <= 4) {
                final int bonus = statBonuses[6] + trainingPoints[6];
                baseStats[6] = stats[6] = GameSave.readPairShortRaw(speedId, 168) + bonus;
            }
            else {
                final int bonus = statBonuses[6] + trainingPoints[6];
                baseStats[6] = stats[6] = GameSave.readPairShortRaw(speedId, 168) + bonus;
            }
            // Negative base stats become 0 before equipment is added, for indices 0 to 6.
            for (int k = 0; k < 7; ++k) {
                if (baseStats[k] < 0) {
                    stats[k] = 0;
                    baseStats[k] = 0;
                }
            }
            if (this.maxHp < 1) {
                this.maxHp = 1;
            }
            if (this.maxMp < 0) {
                this.maxMp = 0;
            }
            // Snapshotted before equipment, so the HP and MP effects below interpolate from the
            // unequipped values.
            this.baseMaxHp = this.maxHp;
            this.baseMaxMp = this.maxMp;
            final int[][] items = ItemTable.equipRows;
            final short weaponId = equipment[0];
            final int[] weapon = items[weaponId];
            // Base rates come from the weapon row: hit from column 9, or 450 bare-handed, and crit
            // and pierce from columns 11 and 12. The copies in baseRates are what the item
            // adjustments below interpolate from.
            final int hitRate = baseRates[0] = weapon[9];
            final int[] rates = this.rates;
            rates[0] = hitRate;
            if (weaponId == 0) {
                baseRates[0] = 450;
                rates[0] = 450;
            }
            rates[2] = baseRates[2] = weapon[11];
            rates[3] = baseRates[3] = weapon[12];
            // Ids below 12 take evasion and magic evasion from the armour row (equipment slot 1,
            // columns 10 and 20). Higher ids take them from the weapon row, floored at 30 and 25
            // when slot 3 holds item 419.
            if (this.id < 12) {
                final int[] armor = items[equipment[1]];
                rates[1] = baseRates[1] = armor[10];
                rates[5] = baseRates[5] = armor[20];
            }
            else if (equipment[3] == 419) {
                int evasion = weapon[10];
                if (evasion <= 30) {
                    evasion = 30;
                }
                baseRates[1] = evasion;
                rates[1] = evasion;
                int magicEvasion = weapon[20];
                if (magicEvasion <= 25) {
                    magicEvasion = 25;
                }
                baseRates[5] = magicEvasion;
                rates[5] = magicEvasion;
            }
            else {
                rates[1] = baseRates[1] = weapon[10];
                rates[5] = baseRates[5] = weapon[20];
            }
            for (int k = 0; k < 4; ++k) {
                this.equipBonuses[k] = 0;
            }
            for (int slot = 0; slot < 6; ++slot) {
                final short itemId = equipment[slot];
                if (itemId > 0) {
                    final int[] item = ItemTable.equipRows[itemId];
                    // Item columns 2 to 7 add to stats 0 to 4 and 6; no column feeds stat 5.
                    stats[0] += item[2];
                    stats[1] += item[3];
                    stats[2] += item[4];
                    stats[3] += item[5];
                    stats[4] += item[6];
                    stats[6] += item[7];
                    // Each of columns 13, 14 and 18 packs four 4-bit resistance shifts stored with
                    // an offset of 5. 0x5855 leaves resistances 0, 2 and 3 alone and adds 3 to
                    // resistance 1. A column of 0 takes 5 from each of its four resistances.
                    final int packedLow = item[13];
                    resistances[0] = (byte)(((packedLow & 0xF000) >> 12) - 5 + resistances[0]);
                    resistances[1] = (byte)(((packedLow & 0xF00) >> 8) - 5 + resistances[1]);
                    resistances[2] = (byte)(((packedLow & 0xF0) >> 4) - 5 + resistances[2]);
                    resistances[3] = (byte)((packedLow & 0xF) - 5 + resistances[3]);
                    final int packedMid = item[14];
                    resistances[4] = (byte)(((packedMid & 0xF000) >> 12) - 5 + resistances[4]);
                    resistances[5] = (byte)(((packedMid & 0xF00) >> 8) - 5 + resistances[5]);
                    resistances[6] = (byte)(((packedMid & 0xF0) >> 4) - 5 + resistances[6]);
                    resistances[7] = (byte)((packedMid & 0xF) - 5 + resistances[7]);
                    final int packedHigh = item[18];
                    resistances[8] = (byte)(((packedHigh & 0xF000) >> 12) - 5 + resistances[8]);
                    resistances[9] = (byte)(((packedHigh & 0xF00) >> 8) - 5 + resistances[9]);
                    resistances[10] = (byte)(((packedHigh & 0xF0) >> 4) - 5 + resistances[10]);
                    resistances[11] = (byte)((packedHigh & 0xF) - 5 + resistances[11]);
                    // Items other than the weapon pull the hit rate through MathUtil.interpolate
                    // with their column 9 and add their crit and pierce outright.
                    if (slot != 0 && itemId > 0) {
                        rates[0] = MathUtil.interpolate(baseRates[0], item[9], 1000, rates[0]);
                        rates[2] += item[11];
                        rates[3] += item[12];
                    }
                    // For ids below 12, evasion is adjusted by every item except the armour, and
                    // only while armour is worn. For higher ids only slot 3 adjusts it, and only
                    // when its base is above 0.
                    if (this.id < 12) {
                        if (slot != 1 && itemId > 0 && equipment[1] > 0) {
                            rates[1] = MathUtil.interpolate(baseRates[1], item[10], 1000, rates[1]);
                            rates[5] = MathUtil.interpolate(baseRates[5], item[20], 1000, rates[5]);
                        }
                    }
                    else if (slot == 3) {
                        final int evasion = baseRates[1];
                        if (evasion > 0) {
                            rates[1] = MathUtil.interpolate(evasion, item[10], 1000, rates[1]);
                        }
                        final int magicEvasion = baseRates[5];
                        if (magicEvasion > 0) {
                            rates[5] = MathUtil.interpolate(magicEvasion, item[20], 1000, rates[5]);
                        }
                    }
                    // Column 15 is the item effect and column 16 its amount. 50 to 57 boost one
                    // skill; 10, 11 and 14 pull max HP, max MP or both through
                    // MathUtil.interpolate; 12 and 13 interpolate one and pass the other through
                    // MathUtil.approach.
                    final int effect = item[15];
                    if (effect >= 50 && effect <= 57) {
                        this.boostedSkill = effect - 50;
                        this.boostAmount = item[16];
                    }
                    if (effect == 10) {
                        this.maxHp = MathUtil.interpolate(this.baseMaxHp, item[16], 100, this.maxHp);
                    }
                    if (effect == 11) {
                        this.maxMp = MathUtil.interpolate(this.baseMaxMp, item[16], 100, this.maxMp);
                    }
                    if (effect == 12) {
                        final int amount = item[16];
                        this.maxHp = MathUtil.interpolate(this.baseMaxHp, amount, 100, this.maxHp);
                        this.maxMp = MathUtil.approach(this.baseMaxMp, amount, 100, this.maxMp);
                    }
                    if (effect == 13) {
                        final int amount = item[16];
                        this.maxMp = MathUtil.interpolate(this.baseMaxMp, amount, 100, this.maxMp);
                        this.maxHp = MathUtil.approach(this.baseMaxHp, amount, 100, this.maxHp);
                    }
                    if (effect == 14) {
                        final int amount = item[16];
                        this.maxHp = MathUtil.interpolate(this.baseMaxHp, amount, 100, this.maxHp);
                        this.maxMp = MathUtil.interpolate(this.baseMaxMp, amount, 100, this.maxMp);
                    }
                    final byte[] equipBonuses = this.equipBonuses;
                    // Column 23 packs four 4-bit equipment bonuses that accumulate over all items;
                    // 0x2301 adds 2, 3, 0 and 1. Only the first two are capped at 16 after each
                    // item.
                    final int packedBonus = item[23];
                    if ((equipBonuses[0] = (byte)(equipBonuses[0] + ((packedBonus & 0xF000) >> 12))) > 16) {
                        equipBonuses[0] = 16;
                    }
                    if ((equipBonuses[1] += (packedBonus & 0xF00) >> 8) > 16) {
                        equipBonuses[1] = 16;
                    }
                    equipBonuses[2] += (packedBonus & 0xF0) >> 4;
                    equipBonuses[3] += packedBonus & 0xF;
                }
            }
            final short mainWeapon = equipment[0];
            int weaponSkill;
            if (mainWeapon > 0) {
                final int[] weaponData = ItemTable.equipRows[mainWeapon];
                // Weapon type is bits 8 to 14 of column 1, so 0x0412 gives type 4. Columns 21 and
                // 22 give style and element, and column 17 gives the extra value only for types 5
                // and 6.
                final int type = (weaponData[1] & 0x7F00) >> 8;
                this.weaponType = type;
                this.weaponStyle = (byte)weaponData[21];
                this.weaponElement = (byte)weaponData[22];
                this.weaponExtra = 0;
                if (type == 5) {
                    this.weaponExtra = (byte)weaponData[17];
                }
                if (type == 6) {
                    this.weaponExtra = (byte)weaponData[17];
                }
                // The effective weapon skill includes the item boost, capped at 24. It drives the
                // hit multiplier here, the crit and pierce factor from MathUtil.ratio, the effect
                // 30 and 31 penalties, and the rank of skill-scaled moves below.
                weaponSkill = this.skillLevels[type];
                if (type == this.boostedSkill) {
                    weaponSkill += this.boostAmount;
                    if (weaponSkill > 24) {
                        weaponSkill = 24;
                    }
                }
                rates[0] = rates[0] * PlayerCharacter.skillMultipliers[type][weaponSkill] / 1000;
                final int critRate = rates[2];
                final int factor = MathUtil.ratio(weaponSkill, 5, 18, 1000);
                rates[2] = critRate * factor / 1000;
                rates[3] = rates[3] * factor / 1000;
            }
            else {
                this.weaponType = 0;
                this.weaponExtra = 0;
                this.weaponElement = 0;
                this.weaponStyle = 0;
                weaponSkill = 0;
            }
            // Row 0 is read when no weapon is held, so the empty row must exist and its effect
            // column decides whether the penalties below apply.
            final int[] weaponData = ItemTable.equipRows[mainWeapon];
            final int weaponEffect = weaponData[15];
            // Weapons with effect 30/31 lose most of their power until the skill level is high enough
            if (weaponEffect == 30 && weaponSkill < 8) {
                // Effect 30 below skill 8 cuts hit to a quarter of the weapon base (600 becomes
                // 150), zeroes crit and pierce, and removes a third of the weapon's attack.
                // Positive weapon bonuses to the other stats are taken back, while negative ones
                // stay.
                rates[0] = baseRates[0] / 4;
                rates[2] = 0;
                rates[3] = 0;
                stats[0] -= weaponData[2] / 3;
                if (weaponData[3] > 0) {
                    stats[1] -= weaponData[3];
                }
                if (weaponData[4] > 0) {
                    stats[2] -= weaponData[4];
                }
                if (weaponData[5] > 0) {
                    stats[3] -= weaponData[5];
                }
                if (weaponData[6] > 0) {
                    stats[4] -= weaponData[6];
                }
                if (weaponData[7] > 0) {
                    stats[6] -= weaponData[7];
                }
            }
            if (weaponEffect == 31 && weaponSkill < 16) {
                // Effect 31 below skill 16 is harsher: hit drops to a sixth of the base (600
                // becomes 100) and half the weapon's attack is removed, with the same handling of
                // the other bonuses.
                rates[0] = baseRates[0] / 6;
                rates[2] = 0;
                rates[3] = 0;
                stats[0] -= weaponData[2] / 2;
                if (weaponData[3] > 0) {
                    stats[1] -= weaponData[3];
                }
                if (weaponData[4] > 0) {
                    stats[2] -= weaponData[4];
                }
                if (weaponData[5] > 0) {
                    stats[3] -= weaponData[5];
                }
                if (weaponData[6] > 0) {
                    stats[4] -= weaponData[6];
                }
                if (weaponData[7] > 0) {
                    stats[6] -= weaponData[7];
                }
            }
            // Rebuilds each move's cost, lock state, wrong-weapon mark and rank. Empty slots are
            // only marked locked. Skill levels and stats[2] are read after equipment and penalties
            // but before the final clamps.
            for (int slot = 0; slot < 12; ++slot) {
                final ActionEntry entry = actions[slot];
                final short moveId = entry.itemId;
                if (moveId == 0) {
                    entry.unlocked = false;
                }
                else {
                    final short equippedWeapon = equipment[0];
                    final byte spellLevel = this.skillLevels[3];
                    if (moveId <= 0) {
                        entry.currentValue = 0;
                        entry.baseValue = 0;
                        entry.powerValue = 0;
                    }
                    else {
                        final int[] move = moveData[moveId];
                        final int baseCost = move[4];
                        // Cost grows with rank: base plus (rank - 1) * growth * base / 800,
                        // rounded to nearest with ties going down. With base 60, growth 1 and rank
                        // 9, 480 / 800 gives 0 with remainder 480, so the cost is 61. The rank
                        // used is the one stored before this call, because it is rewritten further
                        // down this loop.
                        final int scaled = (entry.rank - 1) * move[9] * baseCost;
                        int extra = scaled / 800;
                        final int remainder = scaled % 800;
                        if (remainder > 400) {
                            ++extra;
                        }
                        if (remainder < -400) {
                            --extra;
                        }
                        final int cost = baseCost + extra;
                        entry.powerValue = cost;
                        entry.baseValue = cost;
                        entry.currentValue = 0;
                        // Weapon 134 cuts costs once spell skill (slot 3) reaches 8: to 80%, 75%
                        // from 12, 70% from 16 and 60% at 24, never below 1. A cost of 30 at level
                        // 12 becomes 22. Only one weapon is held, so this and the weapon 135 cut
                        // never both apply.
                        if (equippedWeapon == 134 && baseCost > 0 && spellLevel >= 8) {
                            if (spellLevel == 24) {
                                entry.powerValue = cost * 3 / 5;
                            }
                            else if (spellLevel >= 16) {
                                entry.powerValue = cost * 7 / 10;
                            }
                            else if (spellLevel >= 12) {
                                entry.powerValue = cost * 3 / 4;
                            }
                            else {
                                entry.powerValue = cost * 4 / 5;
                            }
                            if (entry.powerValue <= 0) {
                                entry.powerValue = 1;
                            }
                        }
                        // Weapon 135 gives a gentler cut of the same kind: 5/6, 4/5 from 12, 3/4
                        // from 16 and 7/10 at 24. A cost of 30 at level 10 becomes 25.
                        if (equippedWeapon == 135 && baseCost > 0 && spellLevel >= 8) {
                            if (spellLevel == 24) {
                                entry.powerValue = entry.powerValue * 7 / 10;
                            }
                            else {
                                final int current = entry.powerValue;
                                if (spellLevel >= 16) {
                                    entry.powerValue = current * 3 / 4;
                                }
                                else if (spellLevel >= 12) {
                                    entry.powerValue = current * 4 / 5;
                                }
                                else {
                                    entry.powerValue = current * 5 / 6;
                                }
                            }
                            if (entry.powerValue <= 0) {
                                entry.powerValue = 1;
                            }
                        }
                    }
                    // A move unlocks once level reaches its table byte (68 + slot).
                    entry.unlocked = this.level >= GameSave.getTableUnsignedByte(this.id, slot + 68);
                    final ActionEntry shown = actions[slot];
                    shown.flagged = false;
                    // A move whose column 6 names a weapon type is marked when a different type is
                    // held or no weapon is held at all. Column 6 equal to -1 means any weapon.
                    final short heldWeapon = equipment[0];
                    if (heldWeapon != 0) {
                        final int requiredType = moveData[moveId][6];
                        if (requiredType != -1 && this.weaponType != requiredType) {
                            shown.flagged = true;
                        }
                    }
                    if (heldWeapon == 0 && moveData[moveId][6] != -1) {
                        shown.flagged = true;
                    }
                    final int[] move = moveData[moveId];
                    // Rank: a move with column 7 equal to -1 is fixed at 1. Growth 1 ranks by
                    // effective weapon skill (13 gives rank 4), and growth 0 ranks by stats[2].
                    // Any other growth value keeps the stored rank.
                    if (move[7] == -1) {
                        shown.rank = 1;
                    }
                    else {
                        final int growth = move[9];
                        if (growth != 0) {
                            if (growth == 1) {
                                if (weaponSkill >= 22) {
                                    shown.rank = 9;
                                }
                                else if (weaponSkill >= 20) {
                                    shown.rank = 8;
                                }
                                else if (weaponSkill >= 18) {
                                    shown.rank = 7;
                                }
                                else if (weaponSkill >= 16) {
                                    shown.rank = 6;
                                }
                                else if (weaponSkill >= 14) {
                                    shown.rank = 5;
                                }
                                else if (weaponSkill >= 12) {
                                    shown.rank = 4;
                                }
                                else if (weaponSkill >= 8) {
                                    shown.rank = 3;
                                }
                                else if (weaponSkill >= 6) {
                                    shown.rank = 2;
                                }
                                else {
                                    shown.rank = 1;
                                }
                            }
                        }
                        else {
                            // Rank from stats[2] without buffs: 36, 78, 112, 176, 224, 280, 350
                            // and 400 start ranks 2 to 9, so 200 gives rank 5.
                            final int magic = stats[2];
                            if (magic >= 400) {
                                shown.rank = 9;
                            }
                            else if (magic >= 350) {
                                shown.rank = 8;
                            }
                            else if (magic >= 280) {
                                shown.rank = 7;
                            }
                            else if (magic >= 224) {
                                shown.rank = 6;
                            }
                            else if (magic >= 176) {
                                shown.rank = 5;
                            }
                            else if (magic >= 112) {
                                shown.rank = 4;
                            }
                            else if (magic >= 78) {
                                shown.rank = 3;
                            }
                            else if (magic >= 36) {
                                shown.rank = 2;
                            }
                            else {
                                shown.rank = 1;
                            }
                        }
                    }
                }
            }
            // A weapon whose crit or pierce column is 0 forces that rate to 0 even after other
            // items added to it. For ids below 12, armour with evasion column 0 zeroes both
            // evasions.
            final int[] heldWeaponData = ItemTable.equipRows[equipment[0]];
            if (heldWeaponData[11] == 0) {
                rates[2] = 0;
            }
            if (heldWeaponData[12] == 0) {
                rates[3] = 0;
            }
            if (this.id < 12 && ItemTable.equipRows[equipment[1]][10] == 0) {
                rates[1] = 0;
                rates[5] = 0;
            }
            // Final bounds: rates 0 to 999, stats 0 to 9999, base stats at most 999, resistances 0
            // to 3 within 0..16 and the rest within 0..11. drawMenu's grade lookups depend on the
            // 0..11 range.
            for (int k = 0; k < 8; ++k) {
                if (rates[k] < 0) {
                    rates[k] = 0;
                }
                if (rates[k] > 999) {
                    rates[k] = 999;
                }
            }
            for (int k = 0; k < 8; ++k) {
                if (stats[k] < 0) {
                    stats[k] = 0;
                }
                if (stats[k] > 9999) {
                    stats[k] = 9999;
                }
                if (baseStats[k] > 999) {
                    baseStats[k] = 999;
                }
            }
            for (int k = 0; k < 4; ++k) {
                if (resistances[k] < 0) {
                    resistances[k] = 0;
                }
                if (resistances[k] > 16) {
                    resistances[k] = 16;
                }
            }
            for (int k = 4; k < 12; ++k) {
                if (resistances[k] < 0) {
                    resistances[k] = 0;
                }
                if (resistances[k] > 11) {
                    resistances[k] = 11;
                }
            }
            // Current HP and MP are trimmed to the new maximum, which also keeps every bar width
            // at or below its full length.
            if (this.hp > this.maxHp) {
                this.hp = this.maxHp;
            }
            if (this.mp > this.maxMp) {
                this.mp = this.maxMp;
            }
        }
    }

    /**
     * This is the preview counterpart of recalcStats, run against previewEquipment. It still
     * writes the shared baseMaxHp, baseMaxMp, baseStats and weaponStyle, so recalcStats must run
     * again to restore the live values.
     */
    public final void recalcPreviewStats() {
        final int[][] moveData = MoveDataTable.moveData;
        final int[] baseRates = new int[8];
        // Relies on baseJobType, growthCurve and level from the last recalcStats, since only
        // expRate is read again here.
        this.expRate = GameSave.readPairShortRaw(this.id, 116);
        final int[] previewStats = this.previewStats;
        for (int i = 0; i < 8; ++i) {
            previewStats[i] = 0;
            baseRates[i] = 0;
        }
        final short[] previewEquipment = this.previewEquipment;
        for (int j = 0; j < 6; ++j) {
            if (previewEquipment[j] < 0) {
                previewEquipment[j] = 0;
            }
        }
        // The preview pass mirrors recalcStats step by step, with these differences: it writes
        // previewStats, previewRates, previewResistances, previewMaxHp and previewMaxMp; it has no
        // exp, move-list, equipBonuses or rank steps; and it leaves current HP and MP alone.
        this.previewBoostedSkill = -1;
        this.previewBoostAmount = 0;
        final byte[] previewResistances = this.previewResistances;
        for (int k = 0; k < 12; ++k) {
            previewResistances[k] = GameSave.getTableByte(this.id, k + 32);
        }
        final byte[] trainingPoints = this.trainingPoints;
        final short[] statBonuses = this.statBonuses;
        final int[] baseStats = this.baseStats;
        if (this.baseJobType == 4) {
            final int[][] multipliers = BattleUnit.jobStatMultipliers;
            this.previewMaxHp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 152), GameSave.readPairShortRaw(this.id, 172), this.growthCurve, this.level, multipliers[this.jobType][0]) + this.hpBonus;
            this.previewMaxMp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 154), GameSave.readPairShortRaw(this.id, 174), this.growthCurve, this.level, multipliers[this.jobType][1]) + this.mpBonus;
            for (int l = 0; l < 6; ++l) {
                final int bonus = statBonuses[l] + trainingPoints[l];
                baseStats[l] = previewStats[l] = BattleUnit.calcStat(GameSave.readPairShortRaw(this.id, l * 2 + 156), GameSave.readPairShortRaw(this.id, l * 2 + 176), this.growthCurve, this.level, BattleUnit.jobStatMultipliers[this.jobType][l + 2]) + bonus;
            }
        }
        else {
            this.previewMaxHp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 152), GameSave.readPairShortRaw(this.id, 172), this.growthCurve, this.level, 100) + this.hpBonus;
            this.previewMaxMp = BattleUnit.calcMaxPoints(GameSave.readPairShortRaw(this.id, 154), GameSave.readPairShortRaw(this.id, 174), this.growthCurve, this.level, 100) + this.mpBonus;
            for (int n = 0; n < 6; ++n) {
                final int bonus = statBonuses[n] + trainingPoints[n];
                baseStats[n] = previewStats[n] = BattleUnit.calcStat(GameSave.readPairShortRaw(this.id, n * 2 + 156), GameSave.readPairShortRaw(this.id, n * 2 + 176), this.growthCurve, this.level, 100) + bonus;
            }
        }
        final short speedId = this.id;
        if (speedId <= 4) {
            final int bonus = statBonuses[6] + trainingPoints[6];
            baseStats[6] = previewStats[6] = GameSave.readPairShortRaw(speedId, 168) + bonus;
        }
        else {
            final int bonus = statBonuses[6] + trainingPoints[6];
            baseStats[6] = previewStats[6] = GameSave.readPairShortRaw(speedId, 168) + bonus;
        }
        for (int i = 0; i < 7; ++i) {
            if (baseStats[i] < 0) {
                previewStats[i] = 0;
                baseStats[i] = 0;
            }
        }
        if (this.previewMaxHp < 1) {
            this.previewMaxHp = 1;
        }
        if (this.previewMaxMp < 0) {
            this.previewMaxMp = 0;
        }
        this.baseMaxHp = this.previewMaxHp;
        this.baseMaxMp = this.previewMaxMp;
        final int[][] items = ItemTable.equipRows;
        // Base rates come from the previewed weapon and armour, with the same 450 bare-hand hit
        // and the same id 12 and slot 3 item 419 floors as the live pass.
        final short weaponId = previewEquipment[0];
        final int[] weapon = items[weaponId];
        final int hitRate = baseRates[0] = weapon[9];
        final int[] previewRates = this.previewRates;
        previewRates[0] = hitRate;
        if (weaponId == 0) {
            baseRates[0] = 450;
            previewRates[0] = 450;
        }
        previewRates[2] = baseRates[2] = weapon[11];
        previewRates[3] = baseRates[3] = weapon[12];
        if (this.id < 12) {
            final int[] armor = items[previewEquipment[1]];
            previewRates[1] = baseRates[1] = armor[10];
            previewRates[5] = baseRates[5] = armor[20];
        }
        else if (previewEquipment[3] == 419) {
            int evasion = weapon[10];
            if (evasion <= 30) {
                evasion = 30;
            }
            baseRates[1] = evasion;
            previewRates[1] = evasion;
            int magicEvasion = weapon[20];
            if (magicEvasion <= 25) {
                magicEvasion = 25;
            }
            baseRates[5] = magicEvasion;
            previewRates[5] = magicEvasion;
        }
        else {
            previewRates[1] = baseRates[1] = weapon[10];
            previewRates[5] = baseRates[5] = weapon[20];
        }
        // Items add stats, resistance nibbles, rate adjustments and HP/MP effects exactly as in
        // recalcStats. Effects 50 to 57 set the preview boost instead of the live one.
        for (int i = 0; i < 6; ++i) {
            final short itemId = previewEquipment[i];
            if (itemId > 0) {
                final int[] item = ItemTable.equipRows[itemId];
                previewStats[0] += item[2];
                previewStats[1] += item[3];
                previewStats[2] += item[4];
                previewStats[3] += item[5];
                previewStats[4] += item[6];
                previewStats[6] += item[7];
                final int packedLow = item[13];
                previewResistances[0] = (byte)(((packedLow & 0xF000) >> 12) - 5 + previewResistances[0]);
                previewResistances[1] = (byte)(((packedLow & 0xF00) >> 8) - 5 + previewResistances[1]);
                previewResistances[2] = (byte)(((packedLow & 0xF0) >> 4) - 5 + previewResistances[2]);
                previewResistances[3] = (byte)((packedLow & 0xF) - 5 + previewResistances[3]);
                final int packedMid = item[14];
                previewResistances[4] = (byte)(((packedMid & 0xF000) >> 12) - 5 + previewResistances[4]);
                previewResistances[5] = (byte)(((packedMid & 0xF00) >> 8) - 5 + previewResistances[5]);
                previewResistances[6] = (byte)(((packedMid & 0xF0) >> 4) - 5 + previewResistances[6]);
                previewResistances[7] = (byte)((packedMid & 0xF) - 5 + previewResistances[7]);
                final int packedHigh = item[18];
                previewResistances[8] = (byte)(((packedHigh & 0xF000) >> 12) - 5 + previewResistances[8]);
                previewResistances[9] = (byte)(((packedHigh & 0xF00) >> 8) - 5 + previewResistances[9]);
                previewResistances[10] = (byte)(((packedHigh & 0xF0) >> 4) - 5 + previewResistances[10]);
                previewResistances[11] = (byte)((packedHigh & 0xF) - 5 + previewResistances[11]);
                if (i != 0 && itemId > 0) {
                    previewRates[0] = MathUtil.interpolate(baseRates[0], item[9], 1000, previewRates[0]);
                    previewRates[2] += item[11];
                    previewRates[3] += item[12];
                }
                if (this.id < 12) {
                    if (i != 1 && itemId > 0 && previewEquipment[1] > 0) {
                        previewRates[1] = MathUtil.interpolate(baseRates[1], item[10], 1000, previewRates[1]);
                        previewRates[5] = MathUtil.interpolate(baseRates[5], item[20], 1000, previewRates[5]);
                    }
                }
                else if (i == 3) {
                    final int evasion = baseRates[1];
                    if (evasion > 0) {
                        previewRates[1] = MathUtil.interpolate(evasion, item[10], 1000, previewRates[1]);
                    }
                    final int magicEvasion = baseRates[5];
                    if (magicEvasion > 0) {
                        previewRates[5] = MathUtil.interpolate(magicEvasion, item[20], 1000, previewRates[5]);
                    }
                }
                final int effect = item[15];
                if (effect >= 50 && effect <= 57) {
                    this.previewBoostedSkill = effect - 50;
                    this.previewBoostAmount = item[16];
                }
                if (effect == 10) {
                    this.previewMaxHp = MathUtil.interpolate(this.baseMaxHp, item[16], 100, this.previewMaxHp);
                }
                if (effect == 11) {
                    this.previewMaxMp = MathUtil.interpolate(this.baseMaxMp, item[16], 100, this.previewMaxMp);
                }
                if (effect == 12) {
                    final int amount = item[16];
                    this.previewMaxHp = MathUtil.interpolate(this.baseMaxHp, amount, 100, this.previewMaxHp);
                    this.previewMaxMp = MathUtil.approach(this.baseMaxMp, amount, 100, this.previewMaxMp);
                }
                if (effect == 13) {
                    final int amount = item[16];
                    this.previewMaxMp = MathUtil.interpolate(this.baseMaxMp, amount, 100, this.previewMaxMp);
                    this.previewMaxHp = MathUtil.approach(this.baseMaxHp, amount, 100, this.previewMaxHp);
                }
                if (effect == 14) {
                    final int amount = item[16];
                    this.previewMaxHp = MathUtil.interpolate(this.baseMaxHp, amount, 100, this.previewMaxHp);
                    this.previewMaxMp = MathUtil.interpolate(this.baseMaxMp, amount, 100, this.previewMaxMp);
                }
            }
        }
        // The type sets previewWeaponType, but the style is written into the shared weaponStyle,
        // which applyBuffs reads for the attack buff formula.
        final short previewWeapon = previewEquipment[0];
        int next;
        if (previewWeapon > 0) {
            final int[] weaponData = ItemTable.equipRows[previewWeapon];
            final byte type = (byte)((weaponData[1] & 0x7F00) >> 8);
            this.previewWeaponType = type;
            this.weaponStyle = (byte)weaponData[21];
            next = this.skillLevels[type];
            if (type == this.previewBoostedSkill) {
                next += this.previewBoostAmount;
                if (next > 24) {
                    next = 24;
                }
            }
            previewRates[0] = previewRates[0] * PlayerCharacter.skillMultipliers[type][next] / 1000;
            final int critRate = previewRates[2];
            final int factor = MathUtil.ratio(next, 5, 18, 1000);
            previewRates[2] = critRate * factor / 1000;
            previewRates[3] = previewRates[3] * factor / 1000;
        }
        else {
            this.previewWeaponType = 0;
            next = 0;
        }
        final int[] weaponData = ItemTable.equipRows[previewWeapon];
        final int weaponEffect = weaponData[15];
        if (weaponEffect == 30 && next < 8) {
            previewRates[0] = baseRates[0] / 4;
            previewRates[2] = 0;
            previewRates[3] = 0;
            previewStats[0] -= weaponData[2] / 3;
            if (weaponData[3] > 0) {
                previewStats[1] -= weaponData[3];
            }
            if (weaponData[4] > 0) {
                previewStats[2] -= weaponData[4];
            }
            if (weaponData[5] > 0) {
                previewStats[3] -= weaponData[5];
            }
            if (weaponData[6] > 0) {
                previewStats[4] -= weaponData[6];
            }
            if (weaponData[7] > 0) {
                previewStats[6] -= weaponData[7];
            }
        }
        if (weaponEffect == 31 && next < 16) {
            previewRates[0] = baseRates[0] / 6;
            previewRates[2] = 0;
            previewRates[3] = 0;
            previewStats[0] -= weaponData[2] / 2;
            if (weaponData[3] > 0) {
                previewStats[1] -= weaponData[3];
            }
            if (weaponData[4] > 0) {
                previewStats[2] -= weaponData[4];
            }
            if (weaponData[5] > 0) {
                previewStats[3] -= weaponData[5];
            }
            if (weaponData[6] > 0) {
                previewStats[4] -= weaponData[6];
            }
            if (weaponData[7] > 0) {
                previewStats[6] -= weaponData[7];
            }
        }
        // Only moves that are present and already unlocked are re-costed. The discounted cost goes
        // to currentValue, which drawMenu shows on the preview move page, while baseValue is
        // shared with the live pass.
        for (int i = 0; i < 12; ++i) {
            final ActionEntry entry = this.slots[i];
            final short moveId = entry.itemId;
            if (moveId > 0 && entry.unlocked) {
                final short heldWeapon = previewEquipment[0];
                final byte spellLevel = this.skillLevels[3];
                if (moveId <= 0) {
                    entry.currentValue = 0;
                    entry.baseValue = 0;
                }
                else {
                    final int[] move = moveData[moveId];
                    final int baseCost = move[4];
                    final int scaled = (entry.rank - 1) * move[9] * baseCost;
                    int extra = scaled / 800;
                    final int remainder = scaled % 800;
                    if (remainder > 400) {
                        ++extra;
                    }
                    if (remainder < -400) {
                        --extra;
                    }
                    final int cost = extra + baseCost;
                    entry.currentValue = cost;
                    entry.baseValue = cost;
                    if (heldWeapon == 134 && baseCost > 0 && spellLevel >= 8) {
                        if (spellLevel == 24) {
                            entry.currentValue = cost * 3 / 5;
                        }
                        else if (spellLevel >= 16) {
                            entry.currentValue = cost * 7 / 10;
                        }
                        else if (spellLevel >= 12) {
                            entry.currentValue = cost * 3 / 4;
                        }
                        else {
                            entry.currentValue = cost * 4 / 5;
                        }
                        if (entry.currentValue <= 0) {
                            entry.currentValue = 1;
                        }
                    }
                    if (heldWeapon == 135 && baseCost > 0 && spellLevel >= 8) {
                        if (spellLevel == 24) {
                            entry.currentValue = entry.currentValue * 7 / 10;
                        }
                        else {
                            final int current = entry.currentValue;
                            if (spellLevel >= 16) {
                                entry.currentValue = current * 3 / 4;
                            }
                            else if (spellLevel >= 12) {
                                entry.currentValue = current * 4 / 5;
                            }
                            else {
                                entry.currentValue = current * 5 / 6;
                            }
                        }
                        if (entry.currentValue <= 0) {
                            entry.currentValue = 1;
                        }
                    }
                }
                // The wrong-weapon mark is measured against previewWeaponType and stored apart
                // from the live flagged field.
                final boolean[] previewFlagged = this.previewFlagged;
                previewFlagged[i] = false;
                if (heldWeapon != 0) {
                    final int requiredType = moveData[moveId][6];
                    if (requiredType != -1 && this.previewWeaponType != requiredType) {
                        previewFlagged[i] = true;
                    }
                }
                if (heldWeapon == 0 && moveData[moveId][6] != -1) {
                    previewFlagged[i] = true;
                }
            }
        }
        // Zeroing and clamping match the live pass, so preview values stay comparable with the
        // live ones in drawMenu.
        final int[] heldWeaponData = ItemTable.equipRows[previewEquipment[0]];
        if (heldWeaponData[11] == 0) {
            previewRates[2] = 0;
        }
        if (heldWeaponData[12] == 0) {
            previewRates[3] = 0;
        }
        if (this.id < 12 && ItemTable.equipRows[previewEquipment[1]][10] == 0) {
            previewRates[1] = 0;
            previewRates[5] = 0;
        }
        for (int i = 0; i < 8; ++i) {
            if (previewRates[i] < 0) {
                previewRates[i] = 0;
            }
            if (previewRates[i] > 999) {
                previewRates[i] = 999;
            }
        }
        for (int i = 0; i < 8; ++i) {
            if (previewStats[i] < 0) {
                previewStats[i] = 0;
            }
            if (previewStats[i] > 9999) {
                previewStats[i] = 9999;
            }
            if (baseStats[i] > 999) {
                baseStats[i] = 999;
            }
        }
        for (int i = 0; i < 4; ++i) {
            if (previewResistances[i] < 0) {
                previewResistances[i] = 0;
            }
            if (previewResistances[i] > 16) {
                previewResistances[i] = 16;
            }
        }
        for (int i = 4; i < 12; ++i) {
            if (previewResistances[i] < 0) {
                previewResistances[i] = 0;
            }
            if (previewResistances[i] > 11) {
                previewResistances[i] = 11;
            }
        }
    }

    /**
     * Rebuilds the live stats through recalcStats and then adds active buffs, status penalties and
     * item bonus modifiers. previewStats is reused to hold the unbuffed stats, and
     * previewResistances holds resistances with the guard buff applied. A unit at 0 HP instead
     * loses every counter, flag and effect timer.
     */
    public final void applyBuffs() {
        final int[] counters = this.counters;
        int attackBonus = 0;
        if (this.hp > 0) {
            this.recalcStats();
            // Copied before any buff so previewStats keeps the equipped but unbuffed values
            // alongside the buffed stats.
            final int[] previewStats = this.previewStats;
            final int[] stats = this.stats;
            for (int k = 0; k < 8; ++k) {
                previewStats[k] = stats[k];
            }
            final short[] equipment = this.equipment;
            final int[] weapon = ItemTable.equipRows[equipment[0]];
            // Weapon effect 40 stays weak while GameSave.counterTable[81] is below the weapon's
            // column 16. Style, element and extra are cleared, attack goes through
            // MathUtil.approach with the weapon's attack, and hit loses a fifth of the weapon's
            // hit, floored at 0.
            if (weapon[15] == 40 && GameSave.counterTable[81] < weapon[16]) {
                this.weaponExtra = 0;
                this.weaponStyle = 0;
                this.weaponElement = 0;
                final int attack = stats[0];
                previewStats[0] = stats[0] = MathUtil.approach(weapon[2], 5, 4, attack);
                final int[] rates = this.rates;
                if ((rates[0] -= weapon[9] / 5) < 0) {
                    rates[0] = 0;
                }
            }
            // The attack buff is a percentage of attack that grows with the timer. With style 0 it
            // is timer * 3 / 2 + 12 percent, with a minimum of 15 once the timer is above 3;
            // otherwise timer * 4 / 3 + 6 percent with a minimum of 12. Timer 6 on 200 attack
            // gives 42 with style 0 and 28 otherwise.
            final int attackTimer = counters[0];
            if (attackTimer > 0) {
                if (this.weaponStyle != 0) {
                    attackBonus = (attackTimer * 4 / 3 + 6) * stats[0] / 100;
                    if (attackTimer > 3 && attackBonus < 12) {
                        attackBonus = 12;
                    }
                }
                else {
                    attackBonus = (attackTimer * 3 / 2 + 12) * stats[0] / 100;
                    if (attackTimer > 3 && attackBonus < 15) {
                        attackBonus = 15;
                    }
                }
            }
            // Defence buff: timer * 3 + 6 percent of defence, at least 10 once the timer is above
            // 3. Timer 4 on 100 defence adds 18.
            final int defenseTimer = counters[1];
            int defenseBonus;
            if (defenseTimer > 0) {
                defenseBonus = (defenseTimer * 3 + 6) * stats[1] / 100;
                if (defenseTimer > 3 && defenseBonus < 10) {
                    defenseBonus = 10;
                }
            }
            else {
                defenseBonus = 0;
            }
            // Magic buff: timer * 2 + 40 percent, at least 15 once the timer is above 3. Timer 2
            // on 100 magic adds 44.
            final int magicTimer = counters[2];
            int magicBonus;
            if (magicTimer > 0) {
                magicBonus = (magicTimer * 2 + 40) * stats[2] / 100;
                if (magicTimer > 3 && magicBonus < 15) {
                    magicBonus = 15;
                }
            }
            else {
                magicBonus = 0;
            }
            // Spirit buff: timer * 4 + 30 percent, at least 25 once the timer is above 3.
            final int spiritTimer = counters[3];
            int spiritBonus;
            if (spiritTimer > 0) {
                spiritBonus = (spiritTimer * 4 + 30) * stats[3] / 100;
                if (spiritTimer > 3 && spiritBonus < 25) {
                    spiritBonus = 25;
                }
            }
            else {
                spiritBonus = 0;
            }
            // Speed buff from counter 6 on stats[4]: timer * 3 + 30 percent, at least 25 once the
            // timer is above 3.
            final int speedTimer = counters[6];
            int speedBonus;
            if (speedTimer > 0) {
                speedBonus = (speedTimer * 3 + 30) * stats[4] / 100;
                if (speedTimer > 3 && speedBonus < 25) {
                    speedBonus = 25;
                }
            }
            else {
                speedBonus = 0;
            }
            // Counter 5 adds a large attack bonus on top of any attack buff: timer * 4 + 40
            // percent for weapon type 4, and timer * 4 + 90 percent otherwise, so timer 3 on 100
            // attack adds 102. Defence, magic and spirit bonuses are passed with timer + 55
            // through MathUtil.approach.
            final int berserkTimer = counters[5];
            if (berserkTimer > 0) {
                attackBonus = ((this.weaponType == 4) ? ((berserkTimer * 4 + 40) * stats[0] / 100) : ((berserkTimer * 4 + 90) * stats[0] / 100)) + attackBonus;
                final int percent = berserkTimer + 55;
                defenseBonus = MathUtil.approach(percent, stats[1], 100, defenseBonus);
                magicBonus = MathUtil.approach(percent, stats[2], 100, magicBonus);
                spiritBonus = MathUtil.approach(percent, stats[3], 100, spiritBonus);
            }
            // Caps on the added amounts: defence 112, magic 144 and spirit 240. The attack cap
            // depends on weapon type: 224 for types 0 to 2, 180 for 3, 5 and 7, and 144 for 4 and
            // 6.
            if (defenseBonus > 112) {
                defenseBonus = 112;
            }
            if (magicBonus > 144) {
                magicBonus = 144;
            }
            if (spiritBonus > 240) {
                spiritBonus = 240;
            }
            switch (this.weaponType) {
                case 0:
                case 1:
                case 2: {
                    if (attackBonus > 224) {
                        attackBonus = 224;
                    }
                    break;
                }
                case 3:
                case 5:
                case 7: {
                    if (attackBonus > 180) {
                        attackBonus = 180;
                    }
                    break;
                }
                case 4:
                case 6: {
                    if (attackBonus > 144) {
                        attackBonus = 144;
                    }
                    break;
                }
            }
            stats[0] += attackBonus;
            stats[1] += defenseBonus;
            stats[2] += magicBonus;
            stats[3] += spiritBonus;
            stats[4] += speedBonus;
            // previewResistances is reset to the live resistances and then raised by counter 3,
            // the same timer as the spirit buff. At 24 or more every resistance gains 3, at 18
            // gains 2, at 12 gains 1, and from 4 only the first four gain 1. The usual caps then
            // apply.
            final byte[] resistances = this.resistances;
            final byte[] previewResistances = this.previewResistances;
            for (int l = 0; l < 12; ++l) {
                previewResistances[l] = resistances[l];
            }
            final int guardTimer = counters[3];
            if (guardTimer >= 24) {
                for (int i = 0; i < 12; ++i) {
                    previewResistances[i] += 3;
                }
            }
            else if (guardTimer >= 18) {
                for (int i = 0; i < 12; ++i) {
                    previewResistances[i] += 2;
                }
            }
            else if (guardTimer >= 12) {
                for (int i = 0; i < 12; ++i) {
                    ++previewResistances[i];
                }
            }
            else if (guardTimer >= 4) {
                for (int i = 0; i < 4; ++i) {
                    ++previewResistances[i];
                }
            }
            for (int i = 0; i < 4; ++i) {
                if (previewResistances[i] > 16) {
                    previewResistances[i] = 16;
                }
            }
            for (int i = 4; i < 12; ++i) {
                if (previewResistances[i] > 11) {
                    previewResistances[i] = 11;
                }
            }
            // Item effect 90 adds a row of ItemTable.itemBonuses chosen by column 16. All such
            // items sum, and each of the ten totals is clamped to -90..90.
            final int[] bonusModifiers = this.bonusModifiers;
            for (int i = 0; i < 10; ++i) {
                bonusModifiers[i] = 0;
            }
            for (int i = 0; i < 6; ++i) {
                final short itemId = equipment[i];
                if (itemId != 0) {
                    final int[] item = ItemTable.equipRows[itemId];
                    if (item[15] == 90) {
                        final int bonusTable = item[16];
                        for (int j = 0; j < 10; ++j) {
                            bonusModifiers[j] += ItemTable.itemBonuses[bonusTable][j];
                        }
                    }
                }
            }
            for (int i = 0; i < 10; ++i) {
                if (bonusModifiers[i] < -90) {
                    bonusModifiers[i] = -90;
                }
                if (bonusModifiers[i] > 90) {
                    bonusModifiers[i] = 90;
                }
            }
            // Status penalties scale stats down and lower resistances, floored at 0. Only one of
            // these branches applies, each ending the method: both statuses together give the
            // heaviest cut, then curse alone, then poison alone. Counter 5 lowers resistances by 1
            // only when neither status is present.
            if (this.isCursed() && this.isPoisoned()) {
                stats[0] = stats[0] * 33 / 100;
                stats[1] = stats[1] * 33 / 100;
                stats[2] = stats[2] * 33 / 100;
                stats[3] = stats[3] * 33 / 100;
                stats[4] = stats[4] * 15 / 100;
                for (int i = 0; i < 12; ++i) {
                    if ((resistances[i] -= 3) < 0) {
                        resistances[i] = 0;
                    }
                    if ((previewResistances[i] -= 2) < 0) {
                        previewResistances[i] = 0;
                    }
                }
                return;
            }
            if (this.isCursed()) {
                stats[0] = stats[0] * 47 / 100;
                stats[1] = stats[1] * 47 / 100;
                stats[2] = stats[2] * 40 / 100;
                stats[3] = stats[3] * 50 / 100;
                stats[4] = stats[4] * 40 / 100;
                for (int i = 0; i < 12; ++i) {
                    if ((resistances[i] -= 2) < 0) {
                        resistances[i] = 0;
                    }
                    if ((previewResistances[i] -= 2) < 0) {
                        previewResistances[i] = 0;
                    }
                }
                return;
            }
            if (this.isPoisoned()) {
                stats[0] = stats[0] * 66 / 100;
                stats[1] = stats[1] * 66 / 100;
                stats[2] = stats[2] * 66 / 100;
                stats[3] = stats[3] * 72 / 100;
                stats[4] = stats[4] * 65 / 100;
                for (int i = 0; i < 12; ++i) {
                    if (--resistances[i] < 0) {
                        resistances[i] = 0;
                    }
                    if (--previewResistances[i] < 0) {
                        previewResistances[i] = 0;
                    }
                }
                return;
            }
            if (counters[5] > 0) {
                for (int i = 0; i < 12; ++i) {
                    if (--resistances[i] < 0) {
                        resistances[i] = 0;
                    }
                    if (--previewResistances[i] < 0) {
                        previewResistances[i] = 0;
                    }
                }
            }
            return;
        }
        // A downed unit keeps only unbuffed stats: every counter, flag and effect timer is
        // cleared, so buffs do not carry over a revival.
        this.recalcStats();
        for (int i = 0; i < 16; ++i) {
            counters[i] = 0;
        }
        this.flags = 0;
        for (int i = 0; i < 8; ++i) {
            this.effectTimers[i] = 0;
        }
    }

    /**
     * Draws the member's field sprite at column x for the current animation state and moves the
     * state on when its time runs out. Timed states compare the clock with effectStart[0], which
     * setAnimation records. drawX and drawY are updated for overlays, and the ready marker and
     * effect timer 3 overlay are drawn last.
     */
    public final void drawEffects(final int x) {
        final int[] animState = this.animState;
        // Bit 0x1 of animState[1] draws a pulse behind the unit on a 360 ms cycle. phase runs 0 to
        // 35, so alpha falls from 0.8 to about 0.02 while the scale grows. The pulse is raised 20
        // pixels in state 2.
        if ((animState[1] & 0x1) != 0x0) {
            final float phase = (int)(System.currentTimeMillis() / 10L % 36L);
            GameRenderer.setAlpha(0.8f - phase / 45.0f);
            GameRenderer.setBlendMode(1);
            GameRenderer.drawScaledQuad(11, x - 16, this.rowIndex * 12 + 334 - ((animState[0] == 2) ? 20 : 0), 64.0f, 32.0f, 448.0f, 0.0f, 0.0f, phase / 36.0f + 0.8f, phase / 80.0f + 0.25f);
            GameRenderer.setAlpha(1.0f);
            GameRenderer.setBlendMode(0);
        }
        if (this.id >= 0) {
            this.drawX = x + 16;
            final int rowOffset = this.rowIndex * 12;
            this.drawY = rowOffset + 330;
            final int state = animState[0];
            // State 20 is the stepping idle pose and 99 draws nothing; every other state goes
            // through the switch below.
            if (state != 20) {
                if (state != 99) {
                    final long[] startTimes = this.effectStart;
                    switch (state) {
                        // Fade-in over 800 ms while rising into the lane. Row 1 rises (74 - 12) =
                        // 62 pixels, so the body ends at 380 - 62 = 318, the lane's standing y.
                        // The state then returns to 0. The stepping frame is used only while alive
                        // and without flag 0x8.
                        case 1: {
                            int elapsed = (int)(System.currentTimeMillis() - startTimes[0]);
                            if (elapsed > 800) {
                                elapsed = 800;
                            }
                            GameRenderer.setAlpha(elapsed / 800.0f);
                            final int rise = (74 - this.rowIndex * 12) * elapsed / 800;
                            final int bodyY = 380 - rise;
                            final int frame = (this.hp > 0 && (this.flags & 0x8) == 0x0) ? GameSave.walkFrameColumn : 0;
                            GameRenderer.drawSprite(3, x, 416 - rise, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, bodyY, 32, 48, frame + 64, 0);
                            this.drawY = 404 - rise;
                            GameRenderer.setAlpha(1.0f);
                            if (elapsed >= 800) {
                                animState[0] = 0;
                            }
                            break;
                        }
                        // Raised pose 20 pixels above the lane with the stepping frame. It has no
                        // timeout and stays until another state is set.
                        case 2: {
                            GameRenderer.drawSprite(3, x, rowOffset + 322, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 286, 32, 48, GameSave.walkFrameColumn + 64, 0);
                            this.drawY = this.rowIndex * 12 + 310;
                            break;
                        }
                        // Fade-out over 500 ms in the standing pose, then state 99 hides the unit.
                        case 3: {
                            int elapsed = (int)(System.currentTimeMillis() - startTimes[0]);
                            if (elapsed > 500) {
                                elapsed = 500;
                            }
                            GameRenderer.setAlpha(1.0f - elapsed / 500.0f);
                            GameRenderer.drawSprite(3, x, this.rowIndex * 12 + 342, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 306, 32, 48, 64, 0);
                            GameRenderer.setAlpha(1.0f);
                            if (elapsed >= 500) {
                                animState[0] = 99;
                            }
                            break;
                        }
                        // Lane pose using the walk column without the +64 offset the standing pose
                        // uses; it has no timeout.
                        case 4: {
                            GameRenderer.drawSprite(3, x, rowOffset + 342, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 306, 32, 48, GameSave.walkFrameColumn, 0);
                            break;
                        }
                        // Fade-out over 600 ms while sliding down, then state 99. For row 1, bodyY
                        // = 48 * elapsed / 800 + 318, which reaches 354 at 600 ms.
                        case 5: {
                            int elapsed = (int)(System.currentTimeMillis() - startTimes[0]);
                            if (elapsed > 600) {
                                elapsed = 600;
                            }
                            GameRenderer.setAlpha(1.0f - elapsed / 600.0f);
                            final int offset = this.rowIndex * 12;
                            final int bodyY = (60 - offset) * elapsed / 800 + (offset + 306);
                            GameRenderer.drawSprite(3, x, bodyY + 36, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, bodyY, 32, 48, GameSave.animTickB, 0);
                            this.drawY = bodyY + 24;
                            GameRenderer.setAlpha(1.0f);
                            if (elapsed >= 600) {
                                animState[0] = 99;
                            }
                            break;
                        }
                        // Fade-in over 500 ms with the stepping frame, then the stepping idle
                        // state 20.
                        case 6: {
                            int elapsed = (int)(System.currentTimeMillis() - startTimes[0]);
                            if (elapsed > 500) {
                                elapsed = 500;
                            }
                            GameRenderer.setAlpha(elapsed / 500.0f);
                            GameRenderer.drawSprite(3, x, this.rowIndex * 12 + 342, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 306, 32, 48, GameSave.walkFrameColumn + 64, 0);
                            GameRenderer.setAlpha(1.0f);
                            if (elapsed >= 500) {
                                animState[0] = 20;
                            }
                            break;
                        }
                        case 10: {
                            // Hit flash: the tint toggles every 50 ms under a random shake of up
                            // to 3 pixels, and the state returns to idle after 400 ms.
                            // states[5] picks a red or blue tint.
                            final int blink = (int)((System.currentTimeMillis() - startTimes[0]) / 50L % 2L);
                            final int shakeX = GameUtils.randomSymmetric(3);
                            final int shakeY = GameUtils.randomSymmetric(3);
                            final int shakenX = x + shakeX;
                            GameRenderer.drawSprite(3, shakenX, this.rowIndex * 12 + 342 + shakeY, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, shakenX, this.rowIndex * 12 + 306 + shakeY, 32, 48, 64, 0);
                            if (blink == 0) {
                                GameRenderer.setBlendMode(1);
                                GameRenderer.setAlpha(0.8f);
                                final int effect = this.states[5];
                                if (effect == 1) {
                                    GameRenderer.setColorRgb(65536, 32768, 32768);
                                }
                                else if (effect == 2) {
                                    GameRenderer.setColorRgb(24576, 32768, 65536);
                                }
                                GameRenderer.drawSprite(3, shakenX, this.rowIndex * 12 + 342 + shakeY, 32, 16, 0, 64);
                                GameRenderer.drawSprite(this.spriteId, shakenX, this.rowIndex * 12 + 306 + shakeY, 32, 48, 64, 0);
                                GameRenderer.setColorRgb(65536, 65536, 65536);
                                GameRenderer.setAlpha(1.0f);
                                GameRenderer.setBlendMode(0);
                            }
                            if (System.currentTimeMillis() - startTimes[0] > 400L) {
                                animState[0] = 0;
                            }
                            break;
                        }
                        // Extra sprite from sheet 3 drawn beside the body with a different body
                        // frame for 800 ms, then state 0.
                        case 11: {
                            GameRenderer.drawSprite(3, x - 4, rowOffset + 323, 25, 27, 419, 66);
                            GameRenderer.drawSprite(3, x, this.rowIndex * 12 + 342, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 306, 32, 48, 96, 0);
                            if (System.currentTimeMillis() - startTimes[0] > 800L) {
                                animState[0] = 0;
                            }
                            break;
                        }
                        // Raised 11 pixels with a glowing copy that grows and fades on a 360 ms
                        // cycle. grow runs 0 to 8, so the copy is up to 16 pixels wider and
                        // taller. It has no timeout.
                        case 12: {
                            GameRenderer.drawSprite(3, x - 4, rowOffset + 312, 25, 27, 419, 66);
                            final int offset = this.rowIndex * 12;
                            this.drawY = offset + 319;
                            GameRenderer.drawSprite(3, x, offset + 331, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 295, 32, 48, 96, 0);
                            final int pulse = (int)(System.currentTimeMillis() / 10L % 36L);
                            GameRenderer.setAlpha(0.667f - pulse / 54.0f);
                            GameRenderer.setBlendMode(1);
                            final int grow = pulse / 4;
                            final int growSize = grow * 2;
                            GameRenderer.drawSpriteRect(this.spriteId, new Rect2(x - grow, this.rowIndex * 12 + 295 - grow, growSize + 32, growSize + 48), new Rect2(64, 0, 32, 48));
                            GameRenderer.setAlpha(1.0f);
                            GameRenderer.setBlendMode(0);
                            break;
                        }
                        default: {
                            GameRenderer.drawSprite(3, x, rowOffset + 342, 32, 16, 0, 64);
                            GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 306, 32, 48, 64, 0);
                            break;
                        }
                    }
                }
            }
            else {
                GameRenderer.drawSprite(3, x, rowOffset + 342, 32, 16, 0, 64);
                GameRenderer.drawSprite(this.spriteId, x, this.rowIndex * 12 + 306, 32, 48, GameSave.walkFrameColumn + 64, 0);
            }
            // While ready, and when GameSave.settings[6] is 0, a marker plays during the first 240
            // ms of every 1200 ms. Frame cycle / 30 picks one of 8 cells, 32 pixels apart.
            if (this.isReady() && GameSave.settings[6] == 0) {
                final int cycle = (int)(System.currentTimeMillis() % 1200L);
                if (cycle < 240) {
                    GameRenderer.drawTextureRect(11, new Rect2(x - 8, this.drawY - 24, 48, 48), new Rect2(cycle / 30 * 32, 160, 32, 32));
                }
            }
            // While effect timer 3 runs, an 8-frame overlay loops every 400 ms, playing the cells
            // in reverse order at alpha 0.6.
            if (this.effectTimers[3] > 0) {
                final int frame = (int)(System.currentTimeMillis() / 50L % 8L);
                GameRenderer.setAlpha(0.6f);
                GameRenderer.drawTextureRect(11, new Rect2(x - 16, this.drawY - 32, 64, 40), new Rect2((7 - frame) * 32, 256, 32, 32));
                GameRenderer.setAlpha(1.0f);
            }
        }
    }

    /**
     * Uses zoom 1.0, panel alpha 0.78 and style 8.
     */
    public final void drawCompactPanelDefault(final int x, final int y) {
        this.drawCompactPanel(x, y, 1.0f, 0.78f, 8);
    }

    /**
     * Draws a small name, level, HP and MP card. style splits into a frame base (hundreds) and a
     * variant (the rest): 301 gives base 300 and variant 1, and a downed unit uses base + 6
     * instead of the variant. zoom is passed to setAlpha for the contents and alpha to the panel.
     * An empty slot draws only the panel.
     */
    public final void drawCompactPanel(final int x, final int y, final float zoom, final float alpha, final int style) {
        int frameBase = style / 100 * 100;
        final int frameVariant = style % 100;
        if (this.id < 0) {
            GameRenderer.drawPanel(x - 2, y, 109.0f, 100.0f, frameBase, alpha);
            GameRenderer.setAlpha(1.0f);
            return;
        }
        final float panelX = x - 2;
        final float panelY = y;
        if (this.hp <= 0) {
            frameBase += 6;
        }
        else {
            frameBase += frameVariant;
        }
        GameRenderer.drawPanel(panelX, panelY, 109.0f, 100.0f, frameBase, alpha);
        final int deadIcon = (this.hp <= 0) ? 2 : 0;
        final short flags = this.flags;
        int icon;
        // Name icon: flag 0x2 wins over 0x1, otherwise 2 for a downed unit and 0 for one standing.
        if ((flags & 0x2) != 0x0) {
            icon = 4;
        }
        else if ((flags & 0x1) != 0x0) {
            icon = 3;
        }
        else {
            icon = deadIcon;
        }
        GameRenderer.setAlpha(zoom);
        final int textX = x + 8;
        this.drawName(textX, y + 5, icon);
        final int hp = this.hp;
        final int maxHp = this.maxHp;
        int hpColor;
        if (hp <= maxHp * 2 / 7) {
            hpColor = 2;
        }
        else if (hp <= maxHp * 3 / 5) {
            hpColor = 1;
        }
        else {
            hpColor = 0;
        }
        GameRenderer.drawText(x + 28, y + 33, "LEVEL", 5, 50, 12);
        GameRenderer.drawSignedNumber(x + 69, y + 31, this.level, 0, 3, 66);
        final int hpY = y + 47;
        GameRenderer.drawText(textX, hpY, "HP", 0, 84, 12);
        final int numberX = x + 45;
        GameRenderer.drawSignedNumber(numberX, hpY, this.hp, hpColor, 4, 84);
        final int mpY = y + 70;
        GameRenderer.drawText(textX, mpY, "MP", 0, 84, 12);
        GameRenderer.drawSignedNumber(numberX, mpY, this.mp, 0, 4, 84);
        final float[][] barColors = PlayerCharacter.barColors;
        final float barX = textX;
        final float hpBarY = y + 61;
        GameRenderer.drawFrameQuad(barX, hpBarY, 88.0f, 6.0f, barColors[0][0], barColors[0][1], barColors[0][2], barColors[0][3], barColors[0][4], barColors[0][5]);
        final float mpBarY = y + 84;
        GameRenderer.drawFrameQuad(barX, mpBarY, 88.0f, 6.0f, barColors[1][0], barColors[1][1], barColors[1][2], barColors[1][3], barColors[1][4], barColors[1][5]);
        final int currentHp = this.hp;
        // Bars are 88 pixels and use the same fill rules as drawMenu, with a one-pixel minimum for
        // a living unit. The fill is skipped at 0, which also avoids dividing by a zero maxMp when
        // MP is empty.
        if (currentHp > 0) {
            final int currentMaxHp = this.maxHp;
            int colorIndex;
            if (currentHp <= currentMaxHp / 4) {
                colorIndex = 5;
            }
            else if (currentHp <= currentMaxHp * 11 / 20) {
                colorIndex = 4;
            }
            else {
                colorIndex = 3;
            }
            final int hpWidth = currentHp * 88 / currentMaxHp;
            final float width = (hpWidth == 0 && currentHp > 0) ? 1 : hpWidth;
            GameRenderer.drawFrameQuad(barX, hpBarY, width, 6.0f, barColors[colorIndex][0], barColors[colorIndex][1], barColors[colorIndex][2], barColors[colorIndex][3], barColors[colorIndex][4], barColors[colorIndex][5]);
        }
        final int currentMp = this.mp;
        if (currentMp > 0) {
            final int mpWidth = currentMp * 88 / this.maxMp;
            final float width = (mpWidth == 0 && currentMp > 0) ? 1 : mpWidth;
            GameRenderer.drawFrameQuad(barX, mpBarY, width, 6.0f, barColors[2][0], barColors[2][1], barColors[2][2], barColors[2][3], barColors[2][4], barColors[2][5]);
        }
        GameRenderer.setAlpha(1.0f);
    }

    /**
     * Draws the battle card at y 376 for column x, with style 206 for a downed unit and 301
     * otherwise, plus a row of status icons above it for flag bits 0 to 3. An empty slot draws a
     * plain panel.
     */
    public final void drawBattlePanel(final int x) {
        if (this.id < 0) {
            GameRenderer.drawPanel(x - 2, 376, 109.0f, 86.0f, 0, 1.0f);
            GameRenderer.setAlpha(1.0f);
            return;
        }
        GameRenderer.drawPanel(x - 2, 376, 109.0f, 86.0f, (this.hp <= 0) ? 206 : 301, 1.0f);
        final int deadIcon = (this.hp <= 0) ? 2 : 0;
        final short flags = this.flags;
        int icon;
        if ((flags & 0x2) != 0x0) {
            icon = 4;
        }
        else if ((flags & 0x1) != 0x0) {
            icon = 3;
        }
        else {
            icon = deadIcon;
        }
        GameRenderer.setAlpha(1.0f);
        final int textX = x + 8;
        this.drawName(textX, 381, icon);
        final int hp = this.hp;
        final int maxHp = this.maxHp;
        int hpColor;
        if (hp <= maxHp * 2 / 7) {
            hpColor = 2;
        }
        else if (hp <= maxHp * 3 / 5) {
            hpColor = 1;
        }
        else {
            hpColor = 0;
        }
        GameRenderer.drawText(textX, 409, "HP", 0, 84, 12);
        final int numberX = x + 45;
        GameRenderer.drawSignedNumber(numberX, 409, this.hp, hpColor, 4, 84);
        GameRenderer.drawText(textX, 432, "MP", 0, 84, 12);
        GameRenderer.drawSignedNumber(numberX, 432, this.mp, 0, 4, 84);
        // Counts set flag bits 0 to 3; the starting x offset comes from MathUtil.approach with
        // that count, and each icon moves 24 pixels right.
        int activeCount = 0;
        for (int i = 0; i < 4; ++i) {
            if ((this.flags & 1 << i) != 0x0) {
                ++activeCount;
            }
        }
        if (activeCount > 0) {
            int offset = MathUtil.approach(activeCount, 24, 2, 54);
            for (int j = 0; j < 4; ++j) {
                if ((this.flags & 1 << j) != 0x0) {
                    final float[] spriteParams = GameSave.scaleFactors;
                    MathUtil.clamp(spriteParams[1], 0.3f, 0.6f);
                    GameRenderer.setTintColor(0.3f, 0.3f, 0.3f);
                    int iconX;
                    // Each status icon j sits on a tinted backing cut from texture 16 at x j * 24
                    // + 264, and uses icon j + 51. Its alpha follows GameSave.scaleFactors[1].
                    GameRenderer.drawTextureRect(16, new Rect2((iconX = x + offset) - 3, 363, 30, 30), new Rect2(j * 24 + 264, 48, 24, 24));
                    GameRenderer.setTintColor(1.0f, 1.0f, 1.0f);
                    GameRenderer.setAlpha(spriteParams[1] * 0.1f + 0.9f);
                    GameRenderer.drawIcon(iconX, 366, j + 51);
                    offset += 24;
                    GameRenderer.setAlpha(1.0f);
                }
            }
        }
        final float barX = textX;
        final float hpBarY = 423;
        final float[][] barColors = PlayerCharacter.barColors;
        GameRenderer.drawFrameQuad(barX, hpBarY, 88.0f, 6.0f, barColors[0][0], barColors[0][1], barColors[0][2], barColors[0][3], barColors[0][4], barColors[0][5]);
        final float mpBarY = 446;
        GameRenderer.drawFrameQuad(barX, mpBarY, 88.0f, 6.0f, barColors[1][0], barColors[1][1], barColors[1][2], barColors[1][3], barColors[1][4], barColors[1][5]);
        final int currentHp = this.hp;
        if (currentHp > 0) {
            final int currentMaxHp = this.maxHp;
            int colorIndex;
            if (currentHp <= currentMaxHp / 4) {
                colorIndex = 5;
            }
            else if (currentHp <= currentMaxHp * 11 / 20) {
                colorIndex = 4;
            }
            else {
                colorIndex = 3;
            }
            final int hpWidth = currentHp * 88 / currentMaxHp;
            final float width = (hpWidth == 0 && currentHp > 0) ? 1 : hpWidth;
            GameRenderer.drawFrameQuad(barX, hpBarY, width, 6.0f, barColors[colorIndex][0], barColors[colorIndex][1], barColors[colorIndex][2], barColors[colorIndex][3], barColors[colorIndex][4], barColors[colorIndex][5]);
        }
        final int currentMp = this.mp;
        if (currentMp > 0) {
            final int mpWidth = currentMp * 88 / this.maxMp;
            final float width = (mpWidth == 0 && currentMp > 0) ? 1 : mpWidth;
            GameRenderer.drawFrameQuad(barX, mpBarY, width, 6.0f, barColors[2][0], barColors[2][1], barColors[2][2], barColors[2][3], barColors[2][4], barColors[2][5]);
        }
    }

    /**
     * Draws a taller card with the portrait behind the level, HP and MP, using 136-pixel bars and
     * the same colour rules as the other cards.
     */
    public final void drawLevelPanel(final int x, final int y) {
        GameRenderer.drawPanel(x, y, 160.0f, 204.0f, (this.hp <= 0) ? 206 : 300, 1.0f);
        int width = this.spriteW;
        int srcX;
        int destOffset;
        // The portrait is cropped to 156 pixels, centred: a 200-pixel sprite skips 22 pixels on
        // each side. A narrower sprite is centred instead, so one 100 pixels wide starts 28 pixels
        // in.
        if (width > 156) {
            width -= 156;
            srcX = width / 2;
            width = 156;
            destOffset = 0;
        }
        else {
            destOffset = (156 - width) / 2;
            srcX = 0;
        }
        GameRenderer.setTintColor(0.7f, 0.7f, 0.7f);
        int height;
        GameRenderer.drawTextureRect(this.midTexture, new Rect2(destOffset + x + 2, y + 200 - (height = this.spriteH), width, height), new Rect2(srcX, 0, width, height));
        GameRenderer.setTintColor(1.0f, 1.0f, 1.0f);
        final int hp = this.hp;
        final int maxHp = this.maxHp;
        int hpColor;
        if (hp <= maxHp * 2 / 7) {
            hpColor = 2;
        }
        else if (hp <= maxHp * 3 / 5) {
            hpColor = 1;
        }
        else {
            hpColor = 0;
        }
        final int levelY = y + 12;
        GameRenderer.drawText(x + 44, levelY, "LEVEL", 5, 80, 12);
        GameRenderer.drawSignedNumber(x + 112, levelY, this.level, 0, 3, 80);
        final int textX = x + 14;
        final int hpY = y + 33;
        GameRenderer.drawText(textX, hpY, "HP", 0, 100, 12);
        final int numberX = x + 85;
        GameRenderer.drawSignedNumber(numberX, hpY, this.hp, hpColor, 4, 100);
        final int mpY = y + 59;
        GameRenderer.drawText(textX, mpY, "MP", 0, 100, 12);
        GameRenderer.drawSignedNumber(numberX, mpY, this.mp, 0, 4, 100);
        final float barX = x + 12;
        final float hpBarY = y + 49;
        final float[][] barColors = PlayerCharacter.barColors;
        GameRenderer.drawFrameQuad(barX, hpBarY, 136.0f, 6.0f, barColors[0][0], barColors[0][1], barColors[0][2], barColors[0][3], barColors[0][4], barColors[0][5]);
        final float mpBarY = y + 75;
        GameRenderer.drawFrameQuad(barX, mpBarY, 136.0f, 6.0f, barColors[1][0], barColors[1][1], barColors[1][2], barColors[1][3], barColors[1][4], barColors[1][5]);
        final int currentHp = this.hp;
        if (currentHp > 0) {
            final int currentMaxHp = this.maxHp;
            int colorIndex;
            if (currentHp <= currentMaxHp / 4) {
                colorIndex = 5;
            }
            else if (currentHp <= currentMaxHp * 11 / 20) {
                colorIndex = 4;
            }
            else {
                colorIndex = 3;
            }
            final int hpWidth = currentHp * 136 / currentMaxHp;
            final float barWidth = (hpWidth == 0 && currentHp > 0) ? 1 : hpWidth;
            GameRenderer.drawFrameQuad(barX, hpBarY, barWidth, 6.0f, barColors[colorIndex][0], barColors[colorIndex][1], barColors[colorIndex][2], barColors[colorIndex][3], barColors[colorIndex][4], barColors[colorIndex][5]);
        }
        final int currentMp = this.mp;
        if (currentMp > 0) {
            final int mpWidth = currentMp * 136 / this.maxMp;
            final float barWidth = (mpWidth == 0 && currentMp > 0) ? 1 : mpWidth;
            GameRenderer.drawFrameQuad(barX, mpBarY, barWidth, 6.0f, barColors[2][0], barColors[2][1], barColors[2][2], barColors[2][3], barColors[2][4], barColors[2][5]);
        }
    }

    /**
     * Draws a card with the name, a body sprite and a second sprite from sheet 3 at column
     * rowIndex * 32. The style split and empty-slot handling match drawCompactPanel.
     */
    public final void drawMiniPanel(final int x, final int y, final float zoom, final float alpha, final int style) {
        int frameBase = style / 100 * 100;
        final int frameVariant = style % 100;
        if (this.id < 0) {
            GameRenderer.drawPanel(x - 2, y, 109.0f, 100.0f, frameBase, alpha);
            GameRenderer.setAlpha(1.0f);
            return;
        }
        final float panelX = x - 2;
        final float panelY = y;
        if (this.hp <= 0) {
            frameBase += 6;
        }
        else {
            frameBase += frameVariant;
        }
        GameRenderer.drawPanel(panelX, panelY, 109.0f, 100.0f, frameBase, alpha);
        GameRenderer.setAlpha(zoom);
        this.drawName(x + 8, y + 5, this.jobType + 7);
        final byte rowIndex = this.rowIndex;
        int bodyOffset;
        // Body y offset by row: 48 for row 2, 39 for row 1, and 30 for any other value.
        if (rowIndex == 2) {
            bodyOffset = 48;
        }
        else if (rowIndex == 1) {
            bodyOffset = 39;
        }
        else {
            bodyOffset = 30;
        }
        GameRenderer.drawSprite(this.spriteId, x + 10, y + bodyOffset, 32, 48, GameSave.walkFrameColumn + 64, 0);
        GameRenderer.drawSprite(3, x + 58, y + 34, 32, 48, this.rowIndex * 32, 224);
        GameRenderer.setAlpha(1.0f);
    }
}
