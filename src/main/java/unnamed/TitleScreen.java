package unnamed;

/** The shop screen (scene 6) opened by script opcode 44, and the shop stock tables. */
public final class TitleScreen {
    public static boolean active;
    public static int cursor;
    public static int menuLevel;
    /** [4] item whose equipability the party panel shows. */
    public static final int[] menuValues = new int[8];
    /** Per shop: target stock [0..11], [12], restock rate code [13]. */
    public static final byte[][] defaultFlags = new byte[32][14];

    /** Opens shop id. */
    public static void start(int id) {
    }

    /** The shop, run every frame in scene 6. */
    public static void updateTitle() {
    }
}
