package unnamed;

/** The field (map-walking) controller: map transfers, the scene-12 warp intro and the party's steps on the map. */
public final class BattleState {
    /** Map transfer request consumed by scene 2; the same array as Game.resumeState. */
    public static final int[] transferParams = Game.resumeState;
    public static int tileSize;
    public static int transitionMode;
    public static int moveCounter;
    public static int scrollX;
    public static int scrollY;
    public static int moveSpeed;
    /** Step time by [frame budget settings[2]][speed option settings[3]]. */
    public static final int[][] speedTable = new int[3][3];
    public static long mapEnterTime;
    public static int pendingSe;
    public static long introStart;
    /** Scene 12: [0] 50-ms steps, [1] last spawn step, [2] sound latch. */
    public static final int[] introState = new int[3];
    /** Written by the battery receiver: level in percent and charging status. */
    public static int batteryLevel;
    public static int batteryStatus;

    /** The field loop, run every frame in scene 3. */
    public static void updateIntro() {
    }

    public static void startPlayerMove(int stepTime) {
    }

    /** Advances the leader's step in direction code 1..4; true when the step has ended. */
    public static boolean stepPlayer(int code) {
        return false;
    }

    public static void teleport(int map, int x, int y, int direction) {
    }

    public static void changeMap(int map, int dx, int dy) {
    }

    public static void endEvent() {
    }

    public static void resetBattle() {
    }

    public static void resetField() {
    }

    public static void showMap() {
    }
}
