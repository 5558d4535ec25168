package unnamed;

/** Move data and names, and the state of the field menu (scene 4). */
public final class MoveDataTable {
    /** Per move: [0] flags, [1] side, [2] status icon, [3] target count, [4] base MP, [6] weapon type, [7] fixed rank, [9] rank growth. */
    public static int[][] moveData;
    public static String[] names;
    public static int menuMode;
    /** [0] selected member, [1], [4] item. */
    public static final int[] selection = new int[8];

    /** The field menu, run every frame in scene 4. */
    public static void runMoveMenu() {
    }
}
