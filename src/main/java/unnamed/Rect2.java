package unnamed;

/** An integer rectangle given as x, y, width and height. */
public final class Rect2 {
    public int x;
    public int y;
    public int width;
    public int height;

    public Rect2(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Rect2(float x, float y, float width, float height) {
        // Casts truncate toward zero: 2.9f becomes 2 and -1.5f becomes -1.
        this((int) x, (int) y, (int) width, (int) height);
    }
}
