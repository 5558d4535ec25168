package unnamed;

/**
 * The shop screen (scene 6) opened by script opcode 44, and the shop stock tables. The open shop's
 * id is StoryState.shopId. Tab 1 lists the shop's items and tab 2 its equipment; GameRenderer2
 * draws the gold, the stock line of the chosen goods (slotCounts mode 5) and, for equipment, which
 * members can equip it (menuValues[4]).
 */
public abstract class TitleScreen {
    public static boolean active;
    /** Tab in the units digit (1 items, 2 equipment), row of the tab's list in the tens. */
    public static int cursor;
    /** 1 choosing a tab, 2 choosing goods in its list. */
    public static int menuLevel;
    /** [4] item whose equipability the party panel shows. */
    public static final int[] menuValues = new int[8];
    /** Per shop: target stock [0..11], [12], restock rate code [13]. */
    public static final byte[][] defaultFlags = new byte[32][14];
    /**
     * Per shop: the goods of stock slots 0..11, an item id or 1000 + an equipment id (as in
     * slotCounts[2]); 0 is none.
     */
    public static final short[][] goods = new short[32][12];

    /**
     * Fills defaultFlags and goods from shop.bin: per shop, 14 bytes of defaultFlags, then 12
     * little-endian shorts of goods.
     */
    public static void load() {
        // 38 bytes per shop (14 of defaultFlags, 12 shorts of goods) for 32 shops.
        byte[] data = new byte[32 * 38];
        GameSave.readFileInto("shop.bin", data, 0);
        for (int i = 0; i < 32; i++) {
            System.arraycopy(data, i * 38, defaultFlags[i], 0, 14);
            for (int k = 0; k < 12; k++) {
                int p = i * 38 + 14 + k * 2;
                // Little-endian with a signed high byte: 0xE8 then 0x03 gives 1000.
                goods[i][k] = (short) ((data[p] & 0xff) | data[p + 1] << 8);
            }
        }
    }

    /** Opens shop id. */
    public static void start(int id) {
        StoryState.shopId = id;
        menuLevel = 1;
        cursor = 1;
        menuValues[4] = 0;
        GameSave.clearInput();
    }

    /** Stock slot shown on row row of tab tab, or -1 past the end of the list. */
    public static int slotAt(int tab, int row) {
        short[] list = goods[StoryState.shopId];
        for (int k = 0; k < 12; k++) {
            // row-- counts only the goods of this tab, so the row-th match is returned: goods {5,
            // 1003, 7} give slotAt(1, 1) = 2.
            if (list[k] > 0 && (list[k] >= 1000 ? 2 : 1) == tab && row-- == 0) return k;
        }
        return -1;
    }

    /** Buys one of stock slot k. Refused while it is out of stock, the gold is short or 99 are owned. */
    public static boolean buy(int k) {
        byte[] stock = GameSave.shopStock[StoryState.shopId];
        int id = goods[StoryState.shopId][k];
        // Equipment ids carry 1000 on top of the table index.
        byte[] owned = id >= 1000 ? GameSave.equipCounts : GameSave.itemCounts;
        int n = id >= 1000 ? id - 1000 : id;
        int price = id >= 1000 ? ItemTable.equipRows[n][0] : ItemTable.itemRows[n][0];
        // A refusal changes nothing: stock, gold and counts stay as they were.
        if (stock[k] <= 0 || price > GameSave.gold || owned[n] >= 99) return false;
        GameSave.gold -= price;
        owned[n]++;
        // A stock of 99 is shown as plenty and never restocked (BattleEngine.awardVictory), so it
        // does not run down.
        if (stock[k] != 99) stock[k]--;
        return true;
    }

    /** The shop, run every frame in scene 6. */
    public static void updateTitle() {
        // cursor 31 is tab 1, row 3.
        int tab = cursor % 10;
        int row = cursor / 10;
        int k = slotAt(tab, row);
        int key = GameUtils.pollMenuInput();
        if (menuLevel == 1) {
            // Up or down toggles the tab (3 - 1 = 2, 3 - 2 = 1) and resets the row to 0.
            if (key == 117 || key == 119) cursor = 3 - tab;
            // Only a tab with goods can be entered.
            if (GameSave.consumeFlag(96) && slotAt(tab, 0) >= 0) menuLevel = 2;
            // Leaving hands back to the script that opened the shop.
            if (GameSave.consumeFlag(97)) {
                active = false;
                GameSave.scene = 5;
            }
        } else {
            // Rows stop at 0 and at the last good of the tab.
            if ((key == 117 || key == 19) && row > 0) cursor -= 10;
            if ((key == 119 || key == 20) && slotAt(tab, row + 1) >= 0) cursor += 10;
            if (GameSave.consumeFlag(21) || GameSave.consumeFlag(22)) GameRenderer.selectedTab ^= 1;
            // The sound plays only when the purchase went through.
            if (GameSave.consumeFlag(96) && buy(k)) Game.playSe(1);
            if (GameSave.consumeFlag(97)) {
                menuLevel = 1;
                // Back keeps the tab and resets the row.
                cursor = tab;
            }
        }
        // Recomputed because the input above may have moved the cursor.
        tab = cursor % 10;
        row = cursor / 10;
        k = slotAt(tab, row);
        int id = k < 0 ? 0 : goods[StoryState.shopId][k];
        // 0 unless equipment is chosen, so no equipability is shown for items.
        menuValues[4] = id >= 1000 ? id - 1000 : 0;
        // Mode 5 shows the stock line only while goods are being chosen.
        GameSave.slotCounts[0] = menuLevel == 2 ? 5 : 0;
        GameSave.slotCounts[2] = id;
        GameSave.slotCounts[3] = k < 0 ? 0 : GameSave.shopStock[StoryState.shopId][k];

        // The field stays behind the shop windows.
        BattleState.showMap();
        GameRenderer.drawPanel(-2f, -2f, 424f, 42f, 301, 0.85f);
        // Tab 1 is framed at x 20, tab 2 at x 120.
        GameRenderer.drawFrameQuad(tab * 100 - 80, 6f, 90f, 26f, 0.15f, 0.28f, 0.45f, 0.35f, 0.55f, 0.75f);
        GameRenderer.drawLabel(48, 8, tab == 1 ? 16777215 : 5789784, "\u9053\u5177");
        GameRenderer.drawLabel(148, 8, tab == 2 ? 16777215 : 5789784, "\u88c5\u5099");
        if (menuLevel == 1) GameRenderer.drawAnimatedIcon(tab * 100 - 80, 8, 48);

        // The list of the tab's goods with their prices; the chosen row's details go below it.
        GameRenderer.drawPanel(-2f, 38f, 424f, 210f, 0, 0.85f);
        // Past row 7 the chosen row stays last of eight: row 9 shows rows 2 to 9.
        int top = row > 7 ? row - 7 : 0;
        for (int r = top; r < top + 8; r++) {
            int slot = slotAt(tab, r);
            // End of this tab's goods.
            if (slot < 0) break;
            int good = goods[StoryState.shopId][slot];
            int y = (r - top) * 25 + 46;
            if (good >= 1000) {
                GameRenderer.drawElementIcon(34, y + 1, good - 1000, 0);
                GameRenderer.drawLabel(60, y, 16777215, ItemTable.labels[good - 1000]);
                GameRenderer.drawSignedNumber(300, y + 6, ItemTable.equipRows[good - 1000][0], 100, 6, 100);
            } else {
                GameRenderer.drawIcon(34, y + 1, GameRenderer.itemIcon(good));
                GameRenderer.drawLabel(60, y, 16777215, ItemTable.itemNames[good]);
                GameRenderer.drawSignedNumber(300, y + 6, ItemTable.itemRows[good][0], 100, 6, 100);
            }
            GameRenderer.drawText(400, y + 6, "G", 1, 100, 12);
            if (menuLevel == 2 && r == row) GameRenderer.drawAnimatedIcon(8, y + 1, 48);
        }
        if (menuLevel == 2 && id >= 1000) GameRenderer.drawCharacterPanel(id - 1000);
        if (menuLevel == 2 && id > 0 && id < 1000) GameRenderer.drawDetailPanel(id);
    }
}
