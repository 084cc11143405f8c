/*
 * Keeps positions keyed by an integer id, with setPosition holding at most one entry per id. The
 * list also acts as its own single-cursor iterator for for-each loops.
 */
package lanvavel.mabimbo.android.old.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

public class PositionList implements Iterable<Position>, Iterator<Position>{

	private int cursor = 0;  

	private ArrayList<Position> positions = new ArrayList<Position>();  

	/**
	 * An unknown id appends a new entry, while a known id has its point moved with setXY, so the
	 * order follows first insertion.
	 */
	public void setPosition(float x, float y, int id) {
		Point p = getPositionFromId(id);
		if (p == null) {
			positions.add(new Position(new Point(x, y), id));
		}
		else {
			p.setXY(x, y);
		}

	}
	
	/**
	 * Linear search that returns null when no entry has the id.
	 */
	public Point getPositionFromId(int id) {
		if (this.positions != null) {
			for (int i = 0; i < positions.size(); i++) {
				if (positions.get(i).getId() == id) {
					return positions.get(i).getPoint();
				}
			}
		}
		
		return null;
	}
	
	@Override
	public Iterator<Position> iterator() {
		// The list is its own iterator; restart from the first position
		cursor = 0;
		return this;
	}
	@Override
	public boolean hasNext() {
		return cursor<positions.size();
	}

	@Override
	public Position next() {
		  if (!hasNext()) {
			  throw new NoSuchElementException();
		  }
		  return this.positions.get(cursor++);
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();  		
	}

	/**
	 * The cursor is not reset here; the next iterator() call resets it.
	 */
	public void clear() {
		this.positions.clear();
	}
}
