import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes data/bin/subst.bin, the 512-byte table ElsSaveData.substTable that save images pass through:
 * bytes 0..255 encode (GameUtils.autoSave writes substTable[plain]), bytes 256..511 decode
 * (ElsSaveData.verifyChecksum reads substTable[256 + stored]), so the upper half inverts the lower one.
 * The code is the plain permutation stored = (plain * 167 + 89) mod 256 (167 is odd, so every byte
 * value is hit once). Run from the repository root: java tools/MakeSave.java, then PackAssets.
 */
public class MakeSave {
    public static void main(String[] args) throws Exception {
        byte[] table = new byte[512];
        for (int plain = 0; plain < 256; plain++) {
            // Here & 255 equals mod 256, since the sum is never negative. Plain 0 gives 89; plain
            // 1 gives 167 + 89 = 256, stored 0.
            int stored = (plain * 167 + 89) & 255;
            table[plain] = (byte) stored;
            table[256 + stored] = (byte) plain;
        }
        Files.write(Path.of("data/bin/subst.bin"), table);
    }
}
