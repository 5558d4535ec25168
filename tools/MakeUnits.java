import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/**
 * Writes data/bin/unit.bin (GameSave.unitData: 512 rows x 256 bytes, rows 0..11 characters,
 * 12..399 monsters) and the placeholder walk sheets and faces of the units below. Run from the
 * repository root: java tools/MakeUnits.java (then flock /tmp/pack.lock java tools/PackAssets.java).
 *
 * Row layout used here (little-endian): 0-1 graphic number (w%03d%c.png / f%03d%c.png), 2 letter,
 * 3 job, 6 growth type, 8..15 skill levels, 24..31 training weights, 100..107 name codes (1-based
 * letters of PlayerCharacter.updateDisplayName), 112 start level, 116 exp rate, 118 companion-list
 * entry (> 0 counts, monsters only), 128/130 sprite width/height, 152/154 HP/MP at level 1,
 * 156..166 six stats at level 1 (164 speed, which turn order and flight read as stats[4]), 172/174 HP/MP at
 * level 100, 176..186 stats at level 100.
 */
public class MakeUnits {
    /** Unit rows: row, graphic, HP, MP, stat base, speed, name codes, colour of the placeholder. */
    static final Object[][] PARTY = {
            {0, 1, 40, 10, 8, 10, new int[]{12, 30, 22}, 0x3060d0},
            {1, 2, 34, 16, 7, 11, new int[]{20, 8, 40}, 0xd04060},
            // Joins through the event tile's script 3; not in the starting party.
            {2, 3, 46, 6, 9, 9, new int[]{5, 33, 17}, 0x40a040},
    };

    // ---- monsters ----
    /**
     * Monster rows: row, graphic, HP, MP, stat base, speed, name codes, colour of the placeholder,
     * then for monsterFields: experience, gold, a move (tools/MakeItems.java) and its weight out of
     * 32 (the chance to use it instead of attacking). Monster 12 is encounter 1's (tools/MakeBattle.java);
     * 13 is met in no encounter yet, a second page of the companion list (MONSTERS).
     */
    static final Object[][] MONSTERS = {
            {12, 200, 20, 0, 5, 8, new int[]{40, 41, 42}, 0x808020, 6, 10, 2, 8},
            {13, 201, 30, 4, 6, 7, new int[]{43, 44, 45, 46}, 0x6040c0, 9, 14, 2, 8},
    };

    /**
     * What Monster.load reads beyond the common layout: 95 letter (1-based; 0 would pick a random
     * one of 12), 128/130 picture size = the 128x144 face placeholder, 172 = 0 so the stats are
     * taken as they stand at 156.., 192 experience, 196 gold, 200 HP (int32), 44/56/80 the first
     * move's id, rank and weight.
     */
    static void monsterFields(byte[] units, int base, Object[] u) {
        // Letter 1, so Monster.load does not pick one at random.
        units[base + 95] = 1;
        // byteValue keeps only the low 8 bits, so the move id and its weight must fit one byte. A
        // weight of 8 out of 32 uses the move one turn in four.
        units[base + 44] = ((Integer) u[10]).byteValue();
        units[base + 56] = 1;
        units[base + 80] = ((Integer) u[11]).byteValue();
        // Replaces the 32x48 walk size that unit wrote with the face size.
        short16(units, base + 128, 128);
        short16(units, base + 130, 144);
        // Overwrites the level-100 HP that unit wrote, so the level-1 stats at 156.. are used as
        // they stand.
        short16(units, base + 172, 0);
        int32(units, base + 192, (Integer) u[8]);
        int32(units, base + 196, (Integer) u[9]);
        int32(units, base + 200, (Integer) u[2]);
    }

    static void int32(byte[] b, int pos, int v) {
        // Written as two little-endian int16 halves, e.g. 300 gives 2C 01 00 00.
        short16(b, pos, v);
        short16(b, pos + 2, v >> 16);
    }
    // ---- end of monsters ----

    public static void main(String[] args) throws IOException {
        byte[] units = new byte[512 * 256];
        for (Object[] u : PARTY) unit(units, u, false);
        for (Object[] u : MONSTERS) unit(units, u, true);
        // The leader's first move is heal (move 1 of tools/MakeItems.java), learnt at level 1.
        units[44] = 1;
        // Row 0 starts at byte 0, so 44 and 68 are the leader's own columns.
        units[68] = 1;
        Files.write(Path.of("data/bin/unit.bin"), units);
    }

    static void unit(byte[] units, Object[] u, boolean monster) throws IOException {
        // Rows are 256 bytes, so row numbers must stay below 512.
        int base = (Integer) u[0] * 256;
        int graphic = (Integer) u[1];
        short16(units, base, graphic);
        units[base + 6] = 0;
        for (int k = 0; k < 8; k++) {
            units[base + 8 + k] = 1;
            units[base + 24 + k] = 5;
        }
        int[] name = (int[]) u[6];
        // At most 8 codes fit (100..107); a longer array runs into byte 108.
        for (int k = 0; k < name.length; k++) units[base + 100 + k] = (byte) name[k];
        short16(units, base + 112, 1);
        short16(units, base + 116, 100);
        // Only monsters are counted in the companion list.
        if (monster) short16(units, base + 118, 1);
        short16(units, base + 128, 32);
        short16(units, base + 130, 48);
        int hp = (Integer) u[2], mp = (Integer) u[3], stat = (Integer) u[4];
        short16(units, base + 152, hp);
        short16(units, base + 154, mp);
        // Level-100 values are 20 times the level-1 ones, e.g. HP 40 gives 800. The result must
        // fit 16 bits.
        short16(units, base + 172, hp * 20);
        short16(units, base + 174, mp * 20);
        for (int k = 0; k < 6; k++) {
            short16(units, base + 156 + k * 2, stat);
            short16(units, base + 176 + k * 2, stat * 20);
        }
        // Must follow the loop: speed replaces the common stat base in its slot (164 = 156 + 4 x
        // 2, stats[4]).
        short16(units, base + 164, (Integer) u[5]);
        short16(units, base + 184, (Integer) u[5] * 20);
        // Runs after the common fields, so the sizes and column 172 that monsterFields writes win.
        if (monster) monsterFields(units, base, u);
        images(graphic, new Color((Integer) u[7]));
    }

    static void short16(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
    }

    /** Walk sheet (256x48: 4 facings x 2 steps of 32x48) and face (128x144) of a graphic, letter a. */
    static void images(int graphic, Color c) throws IOException {
        BufferedImage walk = new BufferedImage(256, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = walk.createGraphics();
        // Eight 32-px frames; odd frames lower the head by 2 px for the second step.
        for (int f = 0; f < 8; f++) {
            g.setColor(c);
            g.fillRect(f * 32 + 6, 8, 20, 38);
            g.setColor(c.brighter());
            g.fillRect(f * 32 + 10, 10 + f % 2 * 2, 12, 10);
        }
        // The letter is always a; graphic 200 gives w200a.png.
        ImageIO.write(walk, "png", Path.of(String.format("data/image/w%03da.png", graphic)).toFile());
        BufferedImage face = new BufferedImage(128, 144, BufferedImage.TYPE_INT_ARGB);
        g = face.createGraphics();
        g.setColor(c);
        g.fillOval(16, 16, 96, 112);
        ImageIO.write(face, "png", Path.of(String.format("data/image/f%03da.png", graphic)).toFile());
    }
}
