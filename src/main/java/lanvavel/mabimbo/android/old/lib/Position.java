/*
 * Pairs an integer id with a Point, keeping the reference it was given.
 */
package lanvavel.mabimbo.android.old.lib;

public class Position {

	private Point point;
	private int id;

	public Position(Point point, int id) {
		this.point = point;
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public Point getPoint() {
		return point;
	}
}
