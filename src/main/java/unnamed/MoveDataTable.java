package unnamed;

/** Move data and names, and the state of the field menu (scene 4). */
public abstract class MoveDataTable {
    /**
     * Per move: [0] flags, [1] side, [2] status icon, [3] target count, [4] base MP, [6] weapon type,
     * [7] fixed rank, [9] rank growth, [10] effect out of battle (1 restores HP), [11] power.
     */
    public static int[][] moveData;
    public static String[] names;
    /**
     * The menu screen: 0 commands, 1 status, 2 equipment slots, 50 equipment choice (preview), 10 items,
     * 11 item target, 20 and 55 party order (first and second member), 40 caster, 41 the caster's moves,
     * 42 move target.
     */
    public static int menuMode;
    /**
     * [0] selected member, [1] second member (order, move target), [2] command, [3] equipment slot, [4] item,
     * [5] list cursor, [6] status page.
     */
    public static final int[] selection = new int[8];
    /** Items (mode 10) or equipment (mode 50) listed, and how many. */
    public static final int[] list = new int[500];
    /**
     * Only the first listSize entries of list are valid; the rest is never cleared.
     */
    public static int listSize;
    /** Status, items, equipment, magic, order, close. */
    public static final String[] commands = {"\u30b9\u30c6\u30fc\u30bf\u30b9", "\u30a2\u30a4\u30c6\u30e0", "\u88c5\u5099", "\u9b54\u6cd5", "\u4e26\u3073\u66ff\u3048", "\u9589\u3058\u308b"};

    /** The screen each command opens. */
    public static final int[] commandModes = {1, 10, 2, 40, 20};

    /** Opens the menu on its command list (the field's menu key, script op 56). */
    public static void open() {
        menuMode = 0;
        // All eight values reset, so no cursor from an earlier visit survives.
        for (int i = 0; i < 8; i++) {
            selection[i] = 0;
        }
        GameSave.clearInput();
        GameSave.scene = 4;
    }

    /** Back to the field. */
    public static void close() {
        menuMode = 0;
        for (int i = 0; i < 8; i++) {
            // Clears the bottom-line values that mode 50 leaves behind.
            GameSave.slotCounts[i] = 0;
        }
        GameSave.clearInput();
        GameSave.scene = 3;
    }

    /** The field menu, run every frame in scene 4. */
    public static void runFieldMenu() {
        int[] sel = selection;
        PlayerCharacter[] slots = GameSave.slots;
        int key = GameUtils.pollMenuInput();
        // 19 and 20 are Android's D-pad up and down; 117 and 119 give the same steps.
        int step = key == 117 || key == 19 ? -1 : key == 119 || key == 20 ? 1 : 0;
        int side = GameSave.consumeFlag(21) ? -1 : GameSave.consumeFlag(22) ? 1 : 0;
        boolean ok = GameSave.consumeFlag(96);
        boolean back = GameSave.consumeFlag(97);
        GameSave.drawBottomLayer();
        switch (menuMode) {
        case 0:
            // +6 keeps the sum non-negative, since Java's % keeps the sign: (0 - 1 + 6) % 6 = 5,
            // which wraps to close.
            sel[2] = (sel[2] + step + 6) % 6;
            // The break skips the ok handling below, so close never reaches commandModes.
            if (back || ok && sel[2] == 5) {
                close();
                break;
            }
            if (ok) {
                // Starting from -1, the first step lands on slot 0, so this is the first occupied
                // slot.
                sel[0] = nextMember(-1, 1);
                sel[5] = 0;
                menuMode = commandModes[sel[2]];
                // Only the item screen needs its list now; the equipment list waits for a slot
                // choice.
                if (menuMode == 10) {
                    listItems();
                }
            }
            break;
        case 1:
            sel[0] = nextMember(sel[0], step);
            // Four status pages here, three in mode 50.
            sel[6] = (sel[6] + side + 4) % 4;
            if (back) {
                menuMode = 0;
            }
            break;
        case 2:
            // In this mode left and right change member and up and down the slot.
            sel[0] = nextMember(sel[0], side);
            sel[3] = (sel[3] + step + 6) % 6;
            if (back) {
                menuMode = 0;
            } else if (ok) {
                listEquipment(slots[sel[0]], sel[3]);
                sel[5] = 0;
                menuMode = 50;
            }
            break;
        case 50: {
            PlayerCharacter member = slots[sel[0]];
            // listSize is at least 1 (the remove entry), so the modulo never divides by zero.
            sel[5] = (sel[5] + step + listSize) % listSize;
            sel[6] = (sel[6] + side + 3) % 3;
            sel[4] = list[sel[5]];
            if (ok || back) {
                short old = member.equipment[sel[3]];
                // Counts move between the bag and the member: the old piece goes back and the new
                // one leaves; 0 (remove) changes no count.
                if (ok && sel[4] != old) {
                    if (old > 0) {
                        GameSave.equipCounts[old]++;
                    }
                    if (sel[4] > 0) {
                        GameSave.equipCounts[sel[4]]--;
                    }
                    member.equipment[sel[3]] = (short) sel[4];
                }
                // The preview ran recalcPreviewStats on every member, which leaves some live values changed.
                for (int i = 0; i < 4; i++) {
                    if (slots[i].id >= 0) {
                        refresh(slots[i]);
                    }
                }
                for (int i = 0; i < 8; i++) {
                    GameSave.slotCounts[i] = 0;
                }
                menuMode = 2;
                break;
            }
            // Rebuilt every frame: the live equipment with only the chosen slot changed.
            for (int i = 0; i < 6; i++) {
                member.previewEquipment[i] = member.equipment[i];
            }
            member.previewEquipment[sel[3]] = (short) sel[4];
            member.recalcPreviewStats();
            // The bottom line names the choice and the number held.
            GameSave.slotCounts[0] = 3;
            GameSave.slotCounts[1] = 0;
            GameSave.slotCounts[2] = sel[4];
            break;
        }
        case 10:
            // With nothing held, the modulo would divide by zero.
            if (listSize > 0) {
                sel[5] = (sel[5] + step + listSize) % listSize;
                sel[4] = list[sel[5]];
            }
            if (back) {
                menuMode = 0;
            } else if (ok && listSize > 0 && (ItemTable.itemRows[sel[4]][2] & 1) != 0) {
                sel[0] = nextMember(-1, 1);
                menuMode = 11;
            }
            break;
        case 11:
            sel[0] = nextMember(sel[0], step + side);
            // Using up the last one goes back to the list as back would.
            if (ok && useItem(sel[4], slots[sel[0]]) && GameSave.itemCounts[sel[4]] <= 0) {
                back = true;
            }
            if (back) {
                listItems();
                // Keeps the cursor inside the shorter list, or 0 when it is empty.
                sel[5] = Math.min(sel[5], Math.max(listSize - 1, 0));
                menuMode = 10;
            }
            break;
        case 40:
            sel[0] = nextMember(sel[0], step + side);
            if (back) {
                menuMode = 0;
            } else if (ok) {
                sel[5] = 0;
                menuMode = 41;
            }
            break;
        case 41: {
            PlayerCharacter caster = slots[sel[0]];
            // Twelve move slots, wrapping both ways.
            sel[5] = (sel[5] + step + 12) % 12;
            ActionEntry move = caster.slots[sel[5]];
            if (back) {
                menuMode = 40;
            } else if (ok && move.itemId > 0 && move.unlocked && !move.flagged && caster.hp > 0
                    && moveData[move.itemId][10] != 0 && caster.mp >= move.powerValue) {
                // Target count 0 acts on the caster at once; otherwise a target is picked.
                if (moveData[move.itemId][3] == 0) {
                    castMove(caster, move, caster);
                } else {
                    sel[1] = nextMember(-1, 1);
                    menuMode = 42;
                }
            }
            break;
        }
        case 42: {
            PlayerCharacter caster = slots[sel[0]];
            ActionEntry move = caster.slots[sel[5]];
            sel[1] = nextMember(sel[1], step + side);
            if (ok) {
                castMove(caster, move, slots[sel[1]]);
            }
            // Also returns once the caster can no longer pay the cost.
            if (back || caster.mp < move.powerValue) {
                menuMode = 41;
            }
            break;
        }
        case 20:
        case 55: {
            // Mode 20 moves sel[0] and mode 55 moves sel[1].
            int cursor = menuMode == 20 ? 0 : 1;
            sel[cursor] = nextMember(sel[cursor], step + side);
            if (back) {
                // Back from the second pick returns to the first.
                menuMode = menuMode == 20 ? 0 : 20;
            } else if (ok && menuMode == 20) {
                sel[1] = sel[0];
                menuMode = 55;
            } else if (ok) {
                swapMembers(sel[0], sel[1]);
                // The cursor follows the first member to the slot it now fills.
                sel[0] = sel[1];
                menuMode = 20;
            }
            break;
        }
        }
        // close() may have left scene 4 this frame; drawing would then paint the menu over the
        // field.
        if (GameSave.scene == 4) {
            draw();
        }
    }

    /** Draws the menu screen of the current mode in the 420 x 420 view. */
    public static void draw() {
        int[] sel = selection;
        PlayerCharacter[] slots = GameSave.slots;
        switch (menuMode) {
        case 1:
            slots[sel[0]].drawMenu(sel[0], sel[6], false);
            return;
        case 2:
            slots[sel[0]].drawMenu(sel[0], 0, false);
            drawEquipment(slots[sel[0]]);
            return;
        case 50:
            slots[sel[0]].drawMenu(sel[0], sel[6], true);
            drawEquipment(slots[sel[0]]);
            return;
        case 41:
            slots[sel[0]].drawMenu(sel[0], 3, false);
            highlight(160, sel[5] * 30 + 48, 256, 30);
            return;
        case 10:
            drawItems();
            return;
        }
        // Modes 0, 11, 20, 55, 40 and 42 draw over the dimmed field.
        drawField();
        if (menuMode == 0) {
            GameRenderer.drawPanel(8f, 8f, 150f, 212f, 0, 0.9f);
            for (int i = 0; i < 6; i++) {
                if (i == sel[2]) {
                    highlight(14, i * 32 + 16, 138, 30);
                }
                GameRenderer.drawLabel(34, i * 32 + 20, 16777215, commands[i]);
            }
        }
        // The member being chosen: [1] for the second pick of the order and the move target, else [0].
        int chosen = menuMode == 55 || menuMode == 42 ? sel[1] : sel[0];
        for (int i = 0; i < 4; i++) {
            int x = i * 105 + 4;
            if (menuMode != 0 && i == chosen) {
                slots[i].drawCompactPanel(x, 316, 1.0f, 1.0f, 1);
            } else {
                slots[i].drawCompactPanelDefault(x, 316);
            }
        }
        if (menuMode == 55) {
            // Marks the first pick while the second is chosen.
            GameRenderer.drawText(sel[0] * 105 + 46, 296, "d", 4, 100, 12);
        }
    }

    /** The field behind the menu, drawn as the field draws it. */
    public static void drawField() {
        BattleState.showMap();
        GameRenderer.drawFlatRect(-2, -2, 424, 424, 0.4f);
    }

    public static void highlight(int x, int y, int w, int h) {
        GameRenderer.setAlpha(0.3f);
        GameRenderer.drawFrameQuad(x, y, w, h, 0.3f, 0.6f, 0.85f, 0.2f, 0.5f, 0.8f);
        GameRenderer.setAlpha(1.0f);
    }

    /** The six equipment slots (mode 2) or the choices for one slot (mode 50), below the portrait. */
    public static void drawEquipment(PlayerCharacter member) {
        GameRenderer.drawPanel(-2f, 196f, 160f, 226f, 0, 0.9f);
        // Six rows, with the cursor kept third where possible: cursor 10 of 20 shows rows 8 to 13;
        // short lists start at 0.
        int first = menuMode == 50 ? Math.max(0, Math.min(selection[5] - 2, listSize - 6)) : 0;
        int count = menuMode == 50 ? Math.min(6, listSize) : 6;
        for (int row = 0; row < count; row++) {
            int y = row * 34 + 206;
            int item = menuMode == 50 ? list[first + row] : member.equipment[row];
            if ((menuMode == 50 ? selection[5] - first : selection[3]) == row) {
                highlight(4, y - 2, 148, 30);
            }
            GameRenderer.drawElementIcon(8, y + 2, item, -1);
            if (item <= 0) {
                // "Remove" in the list of choices, a dash for an empty slot.
                GameRenderer.drawLabel(36, y, 12632256, menuMode == 50 ? "\u5916\u3059" : "\uff0d");
                continue;
            }
            GameRenderer.drawLabel(36, y, 16777215, ItemTable.labels[item]);
        }
    }

    /** The items held (mode 10), with the chosen one's details below. */
    public static void drawItems() {
        GameRenderer.drawPanel(-2f, -2f, 424f, 282f, 0, 0.9f);
        // Eight rows, with the cursor kept fifth: cursor 10 of 20 shows rows 6 to 13.
        int first = Math.max(0, Math.min(selection[5] - 4, listSize - 8));
        for (int row = 0; row < 8 && first + row < listSize; row++) {
            int item = list[first + row];
            int y = row * 32 + 12;
            if (first + row == selection[5]) {
                highlight(8, y - 2, 404, 30);
            }
            // Items that cannot be used on the field are dimmed.
            GameRenderer.setAlphaByte((ItemTable.itemRows[item][2] & 1) != 0 ? 255 : 128);
            GameRenderer.drawIcon(16, y + 2, GameRenderer.itemIcon(item));
            GameRenderer.drawLabel(44, y, 16777215, ItemTable.itemNames[item]);
            GameRenderer.drawText(334, y + 6, "*", 1, 100, 12);
            GameRenderer.drawSignedNumber(356, y + 6, GameSave.itemCounts[item], 0, 2, 100);
            GameRenderer.setAlphaByte(255);
        }
        if (listSize > 0) {
            GameRenderer.drawDetailPanel(selection[4]);
        }
    }

    /** Lists the items held, and selects the one under the cursor. */
    public static void listItems() {
        listSize = 0;
        // Item ids 1 to 255; 0 is none.
        for (int id = 1; id < 256; id++) {
            if (GameSave.itemCounts[id] > 0) {
                list[listSize++] = id;
            }
        }
        // On an empty list the choice is 0; callers check listSize before using it.
        selection[4] = listSize > 0 ? list[Math.min(selection[5], listSize - 1)] : 0;
    }

    /** Lists "remove" and the held equipment of one slot that the member may wear. */
    public static void listEquipment(PlayerCharacter member, int slot) {
        // Entry 0 is the remove choice, so this list is never empty.
        listSize = 1;
        list[0] = 0;
        for (int id = 1; id < 500; id++) {
            int[] row = ItemTable.equipRows[id];
            // Held, made for this slot (low byte of the category), and allowed by bit primaryTrait
            // of the equip mask: trait 3 needs bit value 8.
            if (GameSave.equipCounts[id] > 0 && (row[1] & 0xFF) == slot && (row[19] & 1 << member.primaryTrait) != 0) {
                list[listSize++] = id;
            }
        }
    }

    /**
     * The next party member (slots 0-3) from one slot in a direction, skipping empty slots; the same one
     * for 0.
     */
    public static int nextMember(int from, int direction) {
        if (direction == 0) {
            return from;
        }
        int i = from;
        for (int n = 0; n < 4; n++) {
            // +4 keeps the index non-negative when direction is -1.
            i = (i + direction + 4) % 4;
            if (GameSave.slots[i].id >= 0) {
                return i;
            }
        }
        // No occupied slot: from, or 0 when from is -1.
        return Math.max(from, 0);
    }

    /** Uses an item on a member; true when it took effect (a used-up item is then one fewer). */
    public static boolean useItem(int item, PlayerCharacter target) {
        int[] row = ItemTable.itemRows[item];
        // Only effect 1 (restore HP) works on the field; anything else is refused and not used up.
        if (row[3] != 1 || !restoreHp(target, row[4])) {
            return false;
        }
        useUp(item);
        return true;
    }

    /**
     * Uses up one of an item (useItem, and Game.beginAction in battle): usage nibble 0 is never used up and
     * 2 only in mixing (GameRenderer.drawDetailPanel).
     */
    public static void useUp(int item) {
        // High nibble of the usage bits: 0x35 gives 3.
        int use = (ItemTable.itemRows[item][2] & 0xF0) >> 4;
        if (use != 0 && use != 2) {
            GameSave.itemCounts[item]--;
        }
    }

    /** Casts a move that works out of battle; the caster pays its MP only if it took effect. */
    public static void castMove(PlayerCharacter caster, ActionEntry move, PlayerCharacter target) {
        int[] data = moveData[move.itemId];
        // Only effect 1 works out of battle; power [11] is the amount healed.
        if (data[10] == 1 && restoreHp(target, data[11])) {
            caster.mp -= move.powerValue;
        }
    }

    /** Heals a living member who is hurt, up to max HP. */
    public static boolean restoreHp(PlayerCharacter target, int amount) {
        // Empty slots, fallen members and unhurt ones are refused, so nothing is spent on them.
        if (target.id < 0 || target.hp <= 0 || target.hp >= target.maxHp) {
            return false;
        }
        target.hp = Math.min(target.maxHp, target.hp + amount);
        return true;
    }

    /** Recomputes a member's live values after an equipment change or a preview. */
    public static void refresh(PlayerCharacter member) {
        if (member.hp > 0) {
            member.applyBuffs();
        } else {
            member.recalcStats();
        }
    }

    /**
     * Swaps two party members; each place on the map keeps its slot, so the new leader stands where the
     * leader stood.
     */
    public static void swapMembers(int a, int b) {
        PlayerCharacter first = GameSave.slots[a];
        PlayerCharacter second = GameSave.slots[b];
        // Only position and facing are exchanged here; swapUnits is called after.
        int x = first.tileX;
        int y = first.tileY;
        int facing = first.facing;
        first.tileX = second.tileX;
        first.tileY = second.tileY;
        first.facing = second.facing;
        second.tileX = x;
        second.tileY = y;
        second.facing = facing;
        GameUtils.swapUnits(a, b);
    }
}
