/*
 * One square piece of the puzzle picture that draws itself, slides toward a target pixel position,
 * and moves into an empty neighbouring cell when tapped. It tracks its current grid cell (i, j)
 * and the cell it was cut from (goodI, goodJ). It asks the owning JeuxPuzzleActivity for grid
 * bounds, occupied cells, tile size and gap, then calls back to check for a win.
 */
package lanvavel.mabimbo.android.old.activities.jeux.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

class JeuxPuzzleTile implements GameComponent {
	private JeuxPuzzleActivity game;
	
	private Bitmap image;
	
	/**
	 * x, y is the drawn top-left corner in pixels; destX, destY is where onUpdate moves it.
	 */
	private Integer x;
	private Integer y;
	private Integer destX;
	private Integer destY;
	
	private Integer i;
	private Integer j;
	private Integer goodI;
	private Integer goodJ;
	
	private long lastUpdate;
	private static final long UPDATE_TIMER = 10;
	private static final Integer SPEED = 20;

	JeuxPuzzleTile(JeuxPuzzleActivity game, Bitmap image, Integer x, Integer y, Integer i, Integer j){
		this.game = game;
		this.image = image;
		
		this.x = x;
		this.y = y;
		// A new tile starts at rest, with its target equal to its position and its current cell
		// equal to its solved cell.
		this.destX = x;
		this.destY = y;

		this.i = i;
		this.j = j;
		this.goodI = i;
		this.goodJ = j;
	}
	
	public Bitmap getImage() {
		return image;
	}


	public void setImage(Bitmap image) {
		this.image = image;
	}


	public Integer getX() {
		return x;
	}


	public void setX(Integer x) {
		this.x = x;
	}


	public Integer getY() {
		return y;
	}


	public void setY(Integer y) {
		this.y = y;
	}


	public Integer getI() {
		return i;
	}


	public void setI(Integer i) {
		this.i = i;
	}


	public Integer getJ() {
		return j;
	}


	public void setJ(Integer j) {
		this.j = j;
	}

	public Integer getGoodI() {
		return goodI;
	}


	public void setGoodI(Integer goodI) {
		this.goodI = goodI;
	}


	public Integer getGoodJ() {
		return goodJ;
	}


	public void setGoodJ(Integer goodJ) {
		this.goodJ = goodJ;
	}

	public void setDestX(Integer destX) {
		this.destX = destX;
	}


	public void setDestY(Integer destY) {
		this.destY = destY;
	}





	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawBitmap(image, x, y, null);
	}

	@Override
	public void onUpdate(long milliseconds) {
		// Steps at most once per more than 10 ms, and only while away from the target. Each step
		// moves 20 pixels per axis, then snaps once within 20: from x=220 toward 251, 220 < 232 so
		// x becomes 240, then |251−240| = 11 < 20 sets it to 251.
		if(milliseconds - lastUpdate > UPDATE_TIMER && (!x.equals(destX) || !y.equals(destY))){
			lastUpdate = milliseconds;
			if(x < destX-(SPEED-1))
				x = x + SPEED;
			if(x > destX+(SPEED-1))
				x = x - SPEED;
			if(y < destY-(SPEED-1))
				y = y + SPEED;
			if(y > destY+(SPEED-1))
				y = y - SPEED;
			if(Math.abs(destX - x) < SPEED)
				x = destX;
			if(Math.abs(destY - y) < SPEED)
				y = destY;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Only a press inside this tile's current drawn square counts, and only after the game has
		// started.
		if(game.gameIsStarted && event.getAction() == MotionEvent.ACTION_DOWN){
	    	float fingerX = event.getX();
	    	float fingerY = event.getY();
			if(isTouchingMe(fingerX, fingerY)){
				// Neighbours are tried left, up, down, right, and the first empty in-bounds cell
				// is taken. With no empty neighbour the cell is unchanged and the target is
				// recomputed to where it already is; either way the win check runs and the event
				// is consumed.
				if(game.isCorrectPosition(i - 1, j) && game.getTileByPosition(i - 1, j) == null)
					i = i - 1;
				else if(game.isCorrectPosition(i, j - 1) && game.getTileByPosition(i, j - 1) == null)
					j = j - 1;
				else if(game.isCorrectPosition(i, j + 1) && game.getTileByPosition(i, j + 1) == null)
					j = j + 1;
				else if(game.isCorrectPosition(i + 1, j) && game.getTileByPosition(i + 1, j) == null)
					i = i + 1;
				
				destX = game.tileSize * i + i * JeuxPuzzleActivity.SPACE;
				destY = game.tileSize * j + j * JeuxPuzzleActivity.SPACE;
				game.verifyCombinaison();
				return true;
			}
		}
		return false;
	}
	
    /**
     * Uses inclusive bounds on the current position, so a tile still sliding is hit where it is
     * drawn.
     */
    private Boolean isTouchingMe(float fingerX, float fingerY){
    	return (fingerX >= x && fingerY >= y && fingerX <= x+game.tileSize && fingerY <= y+game.tileSize);
    }

}
