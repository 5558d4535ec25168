/*
 * Mutable triple of ints; the empty constructor leaves them at zero.
 */
package unnamed;

public final class Point3 {
	public int x;
	public int y;
	public int z;

	public Point3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Point3() {}
}
