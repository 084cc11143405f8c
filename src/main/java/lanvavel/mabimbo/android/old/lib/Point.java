/*
 * Mutable pair of float coordinates; the constructor and setXY set both together.
 */
package lanvavel.mabimbo.android.old.lib;

public class Point {

	private float x;
	private float y;

	public Point(float x, float y) {
		setXY(x, y);
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}
}
