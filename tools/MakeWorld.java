import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * Writes the field data set from the readable tables below. Run from the repository root:
 * java tools/MakeWorld.java (then flock /tmp/pack.lock java tools/PackAssets.java).
 *
 * data/bin:
 * - stage.bin: GameData.stageData (172 rows x 10 little-endian int16: [0] map file m%03d.a5m, [2] BGM,
 *   [3] player slot, [4] bit fields, [5] arena flag, [6] battle background, [7] label, [8] name,
 *   [9] tile size) followed by GameData.eventTable (384 rows x 10 int16; all unused here).
 * - m%03d.a5m: the maps as GameUtils.loadMap reads them (368640 bytes; bytes 0..2 sheet A, sheet B
 *   (99 = none), overlay sheet; cell (x, y) at (x * 128 + y) * 20: +8 effect, +9 terrain tile,
 *   +10 object tile, +11 overlay tile, +12 wall, +13 bg attribute, +14 sheet bits, +16 six int16 details).
 * - hm00.bin / ho00.bin: hit tables of tile sheet 00 and overlay sheet 00 (256 bytes by tile number).
 * - npc.bin: ItemTable.entries, 1000 rows x 10 int16 ([0] sprite/face, [1] letter, [2] map, [3] x,
 *   [4] y, [5] direction, [6] name id, [7] window style, [8] 1 = face shown, [9] talk script).
 * - mapitem.bin: ItemTable.mapItems, 64 rows x 4 int16 ([0] item, [1] map (-1 none), [2] x, [3] y).
 * - restpoint.bin: ItemTable.restPoints, 32 rows x 7 int16 ([0] kind, [4] rest count, [6] map, -1 none).
 * - the string tables (*.txt, one string per line).
 * data/image: tem00.png, teo00.png, shadow.png, title.png and the fixed UI sheets button/system/icon.png,
 * all plain colour placeholders.
 *
 * Map legend: '#' wall, '.' floor, ',' grass (encounter area: detail[5] = ENCOUNTER), 'S' start,
 * 'T' treasure box (effect 6), 'N' NPC place, 'E' event tile (effect 4), 'X' exit (effect 1),
 * 'D' closed door (effect 12), ' ' nothing.
 */
public class MakeWorld {
    static final int START_MAP = 10, SECOND_MAP = 11, BATTLE_MAP = 200;
    /** Encounter row (encount.bin) of the grass tiles. */
    static final int ENCOUNTER = 1;

    static final String[] MAP10 = {
            "####################",
            "#..............#..X#",
            "#..............#...#",
            "#..............##D##",
            "#..................#",
            "#....#.............#",
            "#..................#",
            "#..T.S.............X",
            "#..................#",
            "#....N......,,,,,,.#",
            "#.......E...,,,,,,.#",
            "#...........,,,,,,.#",
            "#...........,,,,,,.#",
            "#..................#",
            "####################",
    };
    static final String[] MAP11 = {
            "##########",
            "#........#",
            "#....N...#",
            "X........#",
            "#........#",
            "#.N....N.#",
            "#........#",
            "##########",
    };

    /** Exits: map, x, y, then the target map, x, y and facing (0 south, 1 north, 2 west, 3 east). */
    static final int[][] EXITS = {
            {10, 19, 7, 11, 1, 3, 3},
            {10, 18, 1, 11, 8, 1, 0},
            {11, 0, 3, 10, 18, 7, 2},
    };
    /** Treasure boxes: map, x, y, flagM id, kind (0 gold, 1 item, 2 key item), amount or item id. */
    static final int[][] TREASURES = {
            {10, 3, 7, 1, 0, 50},
    };
    /** Event tiles: map, x, y, script id. */
    static final int[][] EVENT_TILES = {
            {10, 8, 10, 3},
    };
    /** Doors: map, x, y, flagN id. */
    static final int[][] DOORS = {
            {10, 17, 3, 1},
    };
    /** NPC table rows: row, sprite/face, letter, map, x, y, direction, name id, window style, face shown, talk script. */
    static final int[][] NPCS = {
            {64, 64, 0, 10, 5, 9, 1, 1000, 0, 1, 1},
            {65, 64, 0, 11, 5, 2, 0, 1000, 0, 0, 10},    // shopkeeper: script 10 opens shop 1
            {66, 64, 0, 11, 2, 5, 0, 1000, 0, 0, 11},    // offers the full version: script 11
            {67, 64, 0, 11, 7, 5, 0, 1000, 0, 0, 12},    // offers a save: script 12
    };
    /** Stage rows: id, file, (unused), BGM, player slot, bits, arena, battle background, label, name, tile size. */
    static final int[][] STAGES = {
            {10, 10, 0, 24, 0, 0, 0, 0, 1, 1, 36},
            {11, 11, 0, 24, 0, 0, 0, 0, 2, 2, 36},
    };

    /** Tile numbers of sheet 00 (tem00.png) and overlay sheet 00 (teo00.png). */
    static final int WALL = 1, FLOOR = 2, GRASS = 3, CHEST = 5;
    static final Color[] TILE_COLORS = {null, new Color(0x605850), new Color(0xb0a080), new Color(0x50a040)};

    /** String tables: file, lines. */
    static final String[][] STRINGS = {
            {"maplabel.txt", "", "Start Field", "Small House"},
            {"mapname.txt", "", "Grass Plain", "Quiet Room"},
            {"unitname.txt", "Villager"},
            {"strings.txt", ""},
            {"classname.txt", ""},
            {"statlabel.txt", ""},
            {"extraname.txt", ""},
    };

    public static void main(String[] args) throws IOException {
        Path bin = Path.of("data/bin"), image = Path.of("data/image");
        short[][] stages = new short[172][10];
        // Every stage row defaults to tile size 36, whether listed or not.
        for (short[] row : stages) row[9] = 36;
        // s[0] picks the row and the next ten values fill columns 0..9, so the "(unused)" entry
        // lands in column 1.
        for (int[] s : STAGES) for (int k = 0; k < 10; k++) stages[s[0]][k] = (short) s[k + 1];
        // (172 + 384) x 20 = 11120 bytes, so the event table after the stages stays all zero.
        writeShorts(bin.resolve("stage.bin"), stages, (172 + 384) * 20);

        Files.write(bin.resolve("m010.a5m"), map(START_MAP, MAP10));
        Files.write(bin.resolve("m011.a5m"), map(SECOND_MAP, MAP11));
        // The battle background: 28 x 13 tiles of grass (GameUtils.buildMapTexture reads 14 x 13 of them).
        String[] field = new String[13];
        for (int y = 0; y < 13; y++) field[y] = ",".repeat(28);
        // "m" + BATTLE_MAP gives m200; plain concatenation matches m%03d only for three-digit ids.
        Files.write(bin.resolve("m" + BATTLE_MAP + ".a5m"), map(BATTLE_MAP, field));

        byte[] hm = new byte[256], ho = new byte[256];
        // Only the wall tile and the chest overlay are marked; every other tile number stays 0.
        hm[WALL] = 1;
        ho[CHEST] = 1;
        Files.write(bin.resolve("hm00.bin"), hm);
        Files.write(bin.resolve("ho00.bin"), ho);

        short[][] npcs = new short[1000][10];
        for (int[] n : NPCS) for (int k = 0; k < 10; k++) npcs[n[0]][k] = (short) n[k + 1];
        writeShorts(bin.resolve("npc.bin"), npcs, 1000 * 20);
        short[][] items = new short[64][4];
        // Column 1 = -1 marks every row as on no map.
        for (short[] row : items) row[1] = -1;
        writeShorts(bin.resolve("mapitem.bin"), items, 64 * 8);

        // No rest points: ItemTable.restPoints, 32 rows x 7 int16 ([0] kind 1..3, [4] rest count, [6] map, -1 none).
        short[][] rests = new short[32][7];
        // Column 6 = -1 marks every rest point as unused.
        for (short[] row : rests) row[6] = -1;
        writeShorts(bin.resolve("restpoint.bin"), rests, 32 * 14);

        for (String[] table : STRINGS) {
            Files.writeString(bin.resolve(table[0]), String.join("\n", java.util.Arrays.copyOfRange(table, 1, table.length)) + "\n");
        }

        // Sheet 00: terrain tiles 1..3 as solid squares, a darker edge so that the grid shows.
        BufferedImage tem = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tem.createGraphics();
        // TILE_COLORS[0] is null, so tile 0 stays transparent, matching ' ' in the maps.
        for (int t = 1; t < TILE_COLORS.length; t++) square(g, t, TILE_COLORS[t]);
        ImageIO.write(tem, "png", image.resolve("tem00.png").toFile());
        // Overlay sheet 00: the chest (5) and the effect tiles, drawn at 160 + effect.
        BufferedImage teo = new BufferedImage(512, 512, BufferedImage.TYPE_INT_ARGB);
        g = teo.createGraphics();
        square(g, CHEST, new Color(0x906020));
        // Effect tiles are drawn at 160 + effect: 161 exit, 164 event, 166 treasure, 172 door.
        // Tile 161 lands at (32, 320).
        square(g, 161, new Color(0x40c0c0));
        square(g, 164, new Color(0xe0d040));
        square(g, 166, new Color(0x906020));
        square(g, 172, new Color(0x403020));
        ImageIO.write(teo, "png", image.resolve("teo00.png").toFile());
        image(image, "shadow", 512, 512, new Color(0, 0, 0, 96));
        image(image, "title", 512, 512, new Color(0x203050));
        image(image, "button", 512, 512, new Color(255, 255, 255, 64));
        image(image, "system", 512, 1024, new Color(0x405080));
        image(image, "icon", 512, 512, new Color(0xc0c0c0));
        // The NPCs' walk sheets (256x48: 4 facings x 2 steps); their faces come with the scripts.
        for (int[] n : NPCS) {
            BufferedImage walk = new BufferedImage(256, 48, BufferedImage.TYPE_INT_ARGB);
            g = walk.createGraphics();
            g.setColor(new Color(0x3070c0));
            for (int f = 0; f < 8; f++) g.fillRect(f * 32 + 6, 8, 20, 38);
            // All four NPCs share sprite 64 and letter 0, so the same w064a.png is written four
            // times.
            ImageIO.write(walk, "png", image.resolve(String.format("w%03d%c.png", n[1], 'a' + n[2])).toFile());
        }
    }

    /** Builds one map file from its rows and the tables above. */
    static byte[] map(int id, String[] rows) {
        // 368640 = 128 x 144 cells x 20 bytes.
        byte[] m = new byte[368640];
        m[0] = 0;
        m[1] = 99;
        m[2] = 0;
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // Cells are stored column by column, so y must stay below 128 and x below 144. For
                // example, (19, 7) starts at (19 x 128 + 7) x 20 = 48780.
                int base = (x * 128 + y) * 20;
                char c = rows[y].charAt(x);
                // Any mark other than '#', ',' and ' ' is floor, so 'S', 'N' and the effect tiles
                // all stand on floor.
                m[base + 9] = (byte) (c == '#' ? WALL : c == ',' ? GRASS : c == ' ' ? 0 : FLOOR);
                // Detail 5 holds the encounter row. Effect tiles never get it, since they are not
                // ','.
                if (c == ',') put(m, base, 5, ENCOUNTER);
                // The chest overlay is set only when a TREASURES row matches this map and cell; a
                // mark without a row stays plain floor.
                if (c == 'T' && effect(m, base, TREASURES, id, x, y, 6)) m[base + 11] = CHEST;
                if (c == 'E') effect(m, base, EVENT_TILES, id, x, y, 4);
                if (c == 'X') effect(m, base, EXITS, id, x, y, 1);
                if (c == 'D') effect(m, base, DOORS, id, x, y, 12);
            }
        }
        return m;
    }

    /** Finds the row (id, x, y, values...) of table, sets the cell's effect and its details to the values. */
    static boolean effect(byte[] m, int base, int[][] table, int id, int x, int y, int effect) {
        for (int[] r : table) {
            if (r[0] == id && r[1] == x && r[2] == y) {
                m[base + 8] = (byte) effect;
                for (int k = 3; k < r.length; k++) put(m, base, k - 3, r[k]);
                return true;
            }
        }
        return false;
    }

    /** Detail value k (little-endian int16 at +16) of the cell at base. */
    static void put(byte[] m, int base, int k, int v) {
        m[base + 16 + k * 2] = (byte) v;
        m[base + 17 + k * 2] = (byte) (v >> 8);
    }

    /** Writes table as little-endian int16 rows into a file of the given size (zeros after the table). */
    static void writeShorts(Path file, short[][] table, int bytes) throws IOException {
        // bytes must cover the table at 2 bytes per value or the loop overruns. Any bytes past the
        // table stay zero.
        byte[] out = new byte[bytes];
        int pos = 0;
        for (short[] row : table) {
            for (short v : row) {
                out[pos++] = (byte) v;
                out[pos++] = (byte) (v >> 8);
            }
        }
        Files.write(file, out);
    }

    /** Tile t of a 16-per-row, 32-px sheet. */
    static void square(Graphics2D g, int t, Color c) {
        // Draws a darker 32-px square, then a 30-px inner one, leaving a 1-px edge.
        g.setColor(c.darker());
        // 512 / 32 = 16 tiles a row, so tile t sits at column t % 16, row t / 16.
        g.fillRect(t % 16 * 32, t / 16 * 32, 32, 32);
        g.setColor(c);
        g.fillRect(t % 16 * 32 + 1, t / 16 * 32 + 1, 30, 30);
    }

    static void image(Path dir, String name, int w, int h, Color c) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        ImageIO.write(img, "png", dir.resolve(name + ".png").toFile());
    }
}
