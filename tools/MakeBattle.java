import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes data/bin/encount.bin, the encounter table read into GameSave.encounterTable: 1024 rows of 10
 * little-endian int16 (GameSave.readPairShort(row, column)). Scene 20 reads a row as: [0..6] monster
 * unit rows (0 = none); [7] attribute (0 a plain encounter, above 0 a boss: no flight; 4 and up an
 * arena); [8] for a field encounter the count of monster [0] as tens = least, ones = most (0: the
 * fixed monsters [0..6] instead); [9] modifier. Unlisted rows stay 0. Run from the repository root:
 * java tools/MakeBattle.java (then flock /tmp/pack.lock java tools/PackAssets.java).
 */
public class MakeBattle {
    /** Encounter rows: row, then its 10 values. */
    static final int[][] ENCOUNTERS = {
            // The start map's grass: one or two of monster 12.
            {1, 12, 0, 0, 0, 0, 0, 0, 0, 12, 0},
    };

    public static void main(String[] args) throws Exception {
        // 1024 rows of 10 values at 2 bytes each: 20 bytes a row. A row number of 1024 or more
        // throws.
        byte[] table = new byte[1024 * 20];
        // Row 1 puts 12 at bytes 20 and 21 as 12, 0; its [8] of 12 means one to two of monster 12.
        for (int[] e : ENCOUNTERS) {
            for (int k = 0; k < 10; k++) {
                // Low byte first; values outside int16 lose their high bits.
                table[e[0] * 20 + k * 2] = (byte) e[k + 1];
                table[e[0] * 20 + k * 2 + 1] = (byte) (e[k + 1] >> 8);
            }
        }
        Files.write(Path.of("data/bin/encount.bin"), table);
    }
}
