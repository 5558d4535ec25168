import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Writes data/bin/shop.bin, the shop tables TitleScreen.load reads: 32 shops of 38 bytes each, first
 * the 14 bytes of TitleScreen.defaultFlags (stock targets of slots 0..11, byte 12, restock rate code
 * in byte 13), then the 12 goods of TitleScreen.goods as little-endian int16 (an item id, 1000 + an
 * equipment id, 0 = none). A new game starts with the targets in stock (GameSave.shopStock);
 * BattleEngine.awardVictory restocks toward them (rate 1..6 = every 20, 16, 12, 8, 4, 2 calls; a
 * target of 99 is never restocked nor used up). Run from the repository root: java tools/MakeShop.java,
 * then PackAssets.
 */
public class MakeShop {
    /** Shop id, rate code, then per slot: goods, target stock. Goods ids as in tools/MakeItems.java. */
    static final int[][] SHOPS = {
            // shop 1 (script 10): 10 herbs (item 1), 3 bronze swords (weapon 1), restocked every 12 calls
            {1, 3, 1, 10, 1001, 3},
    };

    public static void main(String[] args) throws Exception {
        byte[] data = new byte[32 * 38];
        for (int[] shop : SHOPS) {
            // Each shop takes 38 bytes: 14 flag bytes, then 12 goods of 2 bytes. Shop ids must be
            // below 32, with at most 12 pairs per shop.
            int base = shop[0] * 38;
            data[base + 13] = (byte) shop[1];
            for (int k = 0; 2 + k * 2 < shop.length; k++) {
                int goods = shop[2 + k * 2];
                // Slot k's target goes to byte k and its goods to bytes 14 + 2k; byte 12 stays 0.
                // For example, goods 1001 = 0x03E9 is written E9 03.
                data[base + k] = (byte) shop[3 + k * 2];
                data[base + 14 + k * 2] = (byte) goods;
                data[base + 15 + k * 2] = (byte) (goods >> 8);
            }
        }
        Files.write(Path.of("data/bin/shop.bin"), data);
    }
}
