import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes the item, equipment and move tables from the rows below. Run from the repository root:
 * java tools/MakeItems.java (then java tools/PackAssets.java).
 *
 * data/bin/data_epone.bin  ItemTable.equipRows (AJ0017Trial.onCreate): 500 equipment records of 24 LE int32.
 *                          [0] price, [1] slot (0 weapon, 1 body, 2..5 others) | weapon type << 8, [2..7] attack,
 *                          defence, intelligence, magic resistance, speed, luck (stat 6), [9] hit, [10] evasion,
 *                          [11] critical, [12] pierce (all per mille), [13] [14] [18] resistance nibbles (5 = no change),
 *                          [15] effect, [16] its amount, [19] equip mask (bit = unit row byte 4), [20] magic
 *                          evasion, [21] weapon icon, [22] element, [23] bonus nibbles.
 *                          Rows not listed stay plain: price 10 x id, neutral resistances, everything else 0.
 * data/bin/items.bin       ItemTable.itemRows: 256 items (ids below 256) of 8 LE int32. [0] price, [1] key-item
 *                          flag, [2] usage bits (1 on the field, 2 in battle, 4 bait; high nibble 0 kept, 2 used up
 *                          only in mixing, others used up),
 *                          [3] effect (1 = restore HP), [4] amount, [5] bit 0 thrown.
 * data/bin/items.txt       ItemTable.itemNames, one a line: item names 0..249, their descriptions 250..499,
 *                          equipment names 500..999.
 * data/bin/equips.txt      ItemTable.labels: equipment names 0..499, their descriptions 500..999.
 * data/bin/moves.bin       MoveDataTable.moveData: 256 moves of 12 LE int32, the columns MoveDataTable names, plus
 *                          [10] effect out of battle (1 = restore HP) and [11] power.
 * data/bin/moves.txt       MoveDataTable.names, one a line.
 */
public class MakeItems {
    /** Equipment: id, name, description, then the listed columns of data_epone.bin as column=value. */
    static final Object[][] EQUIPMENT = {
            {1, "\u9285\u306e\u5263", "\u9752\u9285\u3067\u9020\u3089\u308c\u305f\u5263", // bronze sword
                    "0=60 1=0 2=8 9=900 11=50 12=30 19=7 21=0"},
            {200, "\u9769\u306e\u93a7", "\u306a\u3081\u3057\u9769\u306e\u93a7", // leather armour
                    "0=50 1=1 3=6 10=50 20=30 19=7"},
            // ---- equipment sold in the shop ----
    };

    /** Items: id, name, description, then the columns of items.bin as column=value. */
    static final Object[][] ITEMS = {
            {1, "\u85ac\u8349", "\uff28\uff30\u3092\uff15\uff10\u56de\u5fa9\u3059\u308b", // herb: restores 50 HP
                    "0=8 2=0x13 3=1 4=50"},
            // 22..26: baits; a new game gives 15 of each (GameSave.resetAll)
            {22, "\u5e72\u3057\u8089", "\u9b54\u7269\u3092\u5f15\u304d\u5bc4\u305b\u308b\u990c", "0=5 2=0x14"}, // dried meat: bait that draws monsters
            {23, "\u5c0f\u9b5a", "\u9b54\u7269\u3092\u5f15\u304d\u5bc4\u305b\u308b\u990c", "0=5 2=0x14"}, // small fish
            {24, "\u6728\u306e\u5b9f", "\u9b54\u7269\u3092\u5f15\u304d\u5bc4\u305b\u308b\u990c", "0=5 2=0x14"}, // nut
            {25, "\u91ce\u83dc", "\u9b54\u7269\u3092\u5f15\u304d\u5bc4\u305b\u308b\u990c", "0=5 2=0x14"}, // vegetable
            {26, "\u679c\u7269", "\u9b54\u7269\u3092\u5f15\u304d\u5bc4\u305b\u308b\u990c", "0=5 2=0x14"}, // fruit
            // ---- items sold in the shop ----
    };

    /** Moves: id, name, then the columns of moves.bin as column=value (unlisted columns 0; [6] defaults to -1). */
    static final Object[][] MOVES = {
            {1, "\u30d2\u30fc\u30eb", // heal: one member of the party regains 40 HP
                    "1=2 2=0 3=1 4=4 6=-1 7=-1 10=1 11=40"},
            // ---- moves used in battle ----
            {2, "\u706b\u7403", // fireball: the monsters' spell, one member of the party takes 6 + magic - defence/2
                    "1=2 2=0 3=1 4=2 6=-1 7=-1 11=6"},
    };

    /**
     * Every table is built in memory and written only at the end, so a bad row throws before any
     * file is replaced. A column past the record width or an id out of range is a bad row.
     */
    public static void main(String[] args) throws Exception {
        int[][] equipment = new int[500][24];
        String[] equipNames = new String[1000];
        // Row 0 stays all zero. Rows 1..499 get the plain defaults, e.g. id 7 costs 70.
        for (int id = 1; id < 500; id++) {
            equipment[id][0] = 10 * id;
            // 0x5555 is four nibbles of 5, so every resistance in these three columns means no
            // change.
            equipment[id][13] = 0x5555;
            equipment[id][14] = 0x5555;
            equipment[id][18] = 0x5555;
        }
        // Listed rows are applied over the defaults, so a column not given keeps its plain value.
        for (Object[] row : EQUIPMENT) {
            int id = (Integer) row[0];
            equipNames[id] = (String) row[1];
            equipNames[id + 500] = (String) row[2];
            fill(equipment[id], (String) row[3]);
        }
        int[][] items = new int[256][8];
        String[] itemNames = new String[1000];
        for (Object[] row : ITEMS) {
            int id = (Integer) row[0];
            itemNames[id] = (String) row[1];
            // Descriptions sit 250 after names, so item ids with names must stay below 250. A
            // description for id 250..255 would land at 500.. and be overwritten by the equipment
            // names.
            itemNames[id + 250] = (String) row[2];
            fill(items[id], (String) row[3]);
        }
        System.arraycopy(equipNames, 0, itemNames, 500, 500);
        int[][] moves = new int[256][12];
        String[] moveNames = new String[256];
        for (Object[] row : MOVES) {
            int id = (Integer) row[0];
            moveNames[id] = (String) row[1];
            // Set before fill so that a listed column 6 overrides the -1 default.
            moves[id][6] = -1;
            fill(moves[id], (String) row[2]);
        }
        write("data_epone.bin", equipment);
        write("items.bin", items);
        write("moves.bin", moves);
        write("items.txt", itemNames);
        write("equips.txt", equipNames);
        write("moves.txt", moveNames);
    }

    /**
     * Pairs are split on single spaces, and a repeated column keeps its last value. Integer.decode
     * reads "0x13" as hex and "-1" as negative. A column index past the row length throws.
     */
    static void fill(int[] row, String columns) {
        for (String pair : columns.split(" ")) {
            String[] kv = pair.split("=");
            row[Integer.parseInt(kv[0])] = Integer.decode(kv[1]);
        }
    }

    static void write(String name, int[][] rows) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] row : rows) {
            for (int v : row) {
                // OutputStream.write keeps only the low 8 bits, so the four writes give
                // little-endian bytes. For example, -1 becomes FF FF FF FF.
                out.write(v);
                out.write(v >> 8);
                out.write(v >> 16);
                out.write(v >> 24);
            }
        }
        // File sizes: 500 x 24 x 4 = 48000 bytes for data_epone.bin, 8192 for items.bin, 12288 for
        // moves.bin.
        Files.write(Path.of("data/bin", name), out.toByteArray());
    }

    static void write(String name, String[] lines) throws Exception {
        StringBuilder text = new StringBuilder();
        // A null entry becomes an empty line, so line k always holds entry k and the file has
        // exactly as many lines as the array.
        for (String line : lines) text.append(line == null ? "" : line).append('\n');
        Files.write(Path.of("data/bin", name), text.toString().getBytes(StandardCharsets.UTF_8));
    }
}
