/*
 * Models one ghost in the Halloween tapping game. The ghost spawns at one of five fixed points,
 * rises with a left-right sway until it leaves the top of the screen, and changes its image and
 * the shared score the first time it is tapped. onUpdate drives the timing: it respawns the ghost
 * through addFantome after a rest that depends on id, then moves the rectangle using getX. onDraw
 * layers the ghost among the activity's scenery bitmaps, and onTouch tests hits against the same
 * rectangle. The spawn points, the speed and the counter of ghosts that rose off screen are
 * static, so all instances share them and each constructor resets them; twenty counted ghosts end
 * the game.
 */
package lanvavel.mabimbo.android.old.activities.jeux.halloween;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

class JeuxHalloweenFantomeGC implements GameComponent {
	private Rect mRect, mRectDest;
	private Bitmap mBitmap;
	/**
	 * Indices 0 to 3 line up across fantomesOff, fantomesOn and isFake; typeFantome picks one
	 * index, and index 3 is the only fake ghost.
	 */
	private static Integer[] fantomesOff = {R.drawable.game_halloween_fantome1, R.drawable.game_halloween_fantome2, R.drawable.game_halloween_fantome3, R.drawable.game_halloween_fantomefake};
	private static Integer[] fantomesOn = {R.drawable.game_halloween_fantomeon1, R.drawable.game_halloween_fantomeon2, R.drawable.game_halloween_fantomeon3, R.drawable.game_halloween_fantomefakeon};
	private static Boolean[] isFake = {false, false, false, true};
	
	/**
	 * Five spawn points, set in the constructor as fractions of the destination rectangle's right
	 * and bottom edges; position indexes them.
	 */
	private static Integer[] tabX, tabY;
	private Integer typeFantome;
	private Paint paint = new Paint();
	
	private static final float SPEED_PERCENTAGE_WIDTH = .008f;
	private static final long UPDATE_TIMER = 10;
	
	/**
	 * Pixels moved per update on each axis: 0.8% of the destination width, truncated, so a width
	 * of 1000 gives 8.
	 */
	private static Integer SPEED;
	
	private Integer position;
	
	private long lastUpdate;
	private JeuxHalloweenActivity game;
	
	private Integer id;
	
	private Boolean isAnimation;
	private long lastAnimation;
	
	private boolean touched;
	
	
	/**
	 * Count of non-fake ghosts that have risen off screen, shared by every instance; reaching
	 * NB_GHOST ends the game.
	 */
	private static Integer nbGhost;
	
	/**
	 * Determine si le fantome bouge en boucle a droite a gauche
	 */
	private Boolean sens;
	
	
	private static final Integer NB_GHOST = 20; 
	
	JeuxHalloweenFantomeGC(JeuxHalloweenActivity game,Integer id, Rect mRectDest) {
		this.mRectDest = mRectDest;
		
		// Because the counter is static, constructing any ghost restarts the count for all of
		// them.
		nbGhost = 0;
		
		tabX = new Integer[5];
		tabY = new Integer[5];
		
		tabX[0] = mRectDest.right/5;
		tabY[0] = (mRectDest.bottom*2)/5;
		
		
		tabX[1] = mRectDest.right/4;
		tabY[1] = (mRectDest.bottom*3)/5;
		
		tabX[2] = (mRectDest.right*2)/4;
		tabY[2] = mRectDest.bottom/4;
		
		tabX[3] = (mRectDest.right*4)/5;
		tabY[3] = mRectDest.bottom/4;
		
		tabX[4] = (mRectDest.right*3)/4;
		tabY[4] = (mRectDest.bottom*3)/5;
		

		
		this.game = game;
		this.id = id;
		SPEED = (int)(mRectDest.width()*SPEED_PERCENTAGE_WIDTH);
		isAnimation = false;
		
		/**
		 * true : gauche
		 * false : droite
		 */
		sens = true;
		
		addFantome();
	}
	
	/**
	 * Ajout un fantome a un endroit aleatoire
	 */
	private void addFantome() {
		Integer randomPosition;
		
		
		// Draws slots 0 to 4 at random until it gets one that no ghost in game.gcFantomes
		// currently holds.
		randomPosition = (int)(Math.random()*5);
		
		while(positionIsUsed(randomPosition))
			randomPosition = (int)(Math.random()*5);
		
		position = randomPosition;
		touched = false;
		
		/**
		 * Choisit un fantome aleatoire
		 */
		typeFantome = (int)(Math.random()*4);
		
		/**
		 * Chargement du fantome
		 */
		mBitmap = BitmapFactory.decodeResource(game.getResources(), fantomesOff[typeFantome]);
		// The bitmap is rebuilt through game.matrix, so the rectangle below takes the transformed
		// size, not the raw resource size.
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), game.matrix, true);
		mRect = new Rect(tabX[randomPosition], tabY[randomPosition],tabX[randomPosition]+mBitmap.getWidth(), tabY[randomPosition]+mBitmap.getHeight());
	}
	
	private Boolean positionIsUsed(Integer pos) {
		for(JeuxHalloweenFantomeGC fantome : game.gcFantomes)
			if(fantome.position.equals(pos))
				return true;
		
		return false;
	}
	
	/**
	 * Change le positionnement x du fantome
	 */
	private Integer getX() {
		Integer x;
		if(sens)
			x = -SPEED;
		else
			x = SPEED;
		
		
		/**
		 * Inverse le sens du mouvement si il arrive aux limites gauche/droite
		 */
		if(tabX[position] - 60 > mRect.left || tabX[position] + mBitmap.getWidth() + 60 < mRect.right) {
			
			// Adding twice SPEED against the current direction flips the step's sign, so the ghost
			// turns on this same update. With SPEED 8, a leftward -8 becomes +8. The band is 60
			// pixels either side of the spawn rectangle.
			if(sens)
				x += SPEED*2;
			else
				x += SPEED*-2;
			sens = !sens;
		}
		
		return x;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(game.isStarted) {				
			
			// Draw order sets depth. At slots 0, 2 and 3 the ghost is drawn first, behind all
			// scenery. At slot 1 it sits in front of the tree and trunk. At slot 4 only the tomb
			// covers it.
			if(position == 0) {
				canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
				canvas.drawBitmap(game.mBitmapArbre, mRectDest.right - game.mBitmapArbre.getWidth(), 0, null);
				canvas.drawBitmap(game.mBitmapTronc, 0, mRectDest.bottom - game.mBitmapTronc.getHeight(), null);
				canvas.drawBitmap(game.mBitmapCitrouille, mRectDest.right/8, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
				canvas.drawBitmap(game.mBitmapHibou, (mRectDest.right*5)/8, mRectDest.bottom/8, null);
				canvas.drawBitmap(game.mBitmapTombe, (mRectDest.right*3)/5, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
			}
			else if(position == 1) { 
				canvas.drawBitmap(game.mBitmapArbre, mRectDest.right - game.mBitmapArbre.getWidth(), 0, null);
				canvas.drawBitmap(game.mBitmapTronc, 0, mRectDest.bottom - game.mBitmapTronc.getHeight(), null);
				canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
				canvas.drawBitmap(game.mBitmapCitrouille, mRectDest.right/8, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
				canvas.drawBitmap(game.mBitmapHibou, (mRectDest.right*5)/8, mRectDest.bottom/8, null);
				canvas.drawBitmap(game.mBitmapTombe, (mRectDest.right*3)/5, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
			}else if(position == 2 || position == 3) {
				canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
				canvas.drawBitmap(game.mBitmapArbre, mRectDest.right - game.mBitmapArbre.getWidth(), 0, null);
				canvas.drawBitmap(game.mBitmapTronc, 0, mRectDest.bottom - game.mBitmapTronc.getHeight(), null);
				canvas.drawBitmap(game.mBitmapCitrouille, mRectDest.right/8, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
				canvas.drawBitmap(game.mBitmapHibou, (mRectDest.right*5)/8, mRectDest.bottom/8, null);
				canvas.drawBitmap(game.mBitmapTombe, (mRectDest.right*3)/5, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
			}else if(position == 4) {
				canvas.drawBitmap(game.mBitmapArbre, mRectDest.right - game.mBitmapArbre.getWidth(), 0, null);
				canvas.drawBitmap(game.mBitmapTronc, 0, mRectDest.bottom - game.mBitmapTronc.getHeight(), null);
				canvas.drawBitmap(game.mBitmapCitrouille, mRectDest.right/8, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);
				canvas.drawBitmap(game.mBitmapHibou, (mRectDest.right*5)/8, mRectDest.bottom/8, null);
				
				
				canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
				canvas.drawBitmap(game.mBitmapTombe, (mRectDest.right*3)/5, mRectDest.bottom - game.mBitmapTombe.getHeight(), null);	
			}
			

			paint.setColor(Color.WHITE);
			// Text size is 3.5% of the activity width, and the baseline sits 3% of that width
			// above the bottom.
			paint.setTextSize((float)game.activityWidth*3.5f/100f);
			canvas.drawText(game.getString(R.string.GAMES_SCORE, JeuxHalloweenActivity.score), 10, mRectDest.height() - ((float)game.activityWidth*3f/100f), paint);
		}
	}

	@Override
	public void onUpdate(long milliseconds) {
		if(game.isStarted) {
			// Runs the update only when more than 10 ms have passed since the last one; lastUpdate
			// starts at 0.
			if(milliseconds - lastUpdate > UPDATE_TIMER) {
				lastUpdate = milliseconds;
				
				// Only ids 1 and 2 respawn, after resting more than 500 and 600 ms respectively;
				// any other id keeps its first ghost and never animates.
				if(!isAnimation && ((milliseconds - lastAnimation > 500 &&  id == 1) || (milliseconds - lastAnimation > 600 &&  id == 2))) {
					addFantome();
					lastAnimation = milliseconds;
					isAnimation = true;
				}
				
				// Each step moves the ghost up by SPEED and sideways by getX, until the
				// rectangle's bottom passes the top edge.
				if(isAnimation && mRect.bottom > 0) {
					mRect.offset(getX(), -SPEED);
					if(mRect.bottom <= 0) {
						lastAnimation = milliseconds;
						isAnimation = false;
						
						// Fake ghosts never count, and a real ghost counts whether or not it was
						// tapped.
						if(!isFake[typeFantome])
							nbGhost++;
						
						if(nbGhost >= NB_GHOST) {
							// Clearing isStarted first halts further updates, drawing and touch
							// handling before game.end runs on the UI thread.
							game.isStarted = false;
							game.runOnUiThread(new Runnable() {	
								@Override
								public void run() {
									game.end();		
								}
							});
						}
					}
						
				} 
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		if(game.isStarted) {				
			

			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				float fingerX = event.getX();
				float fingerY = event.getY();
				

				
				// Strict bounds: a press exactly on the edge misses. Only the first press inside
				// adjusts the score for this ghost.
				if(!touched
						&& fingerX > mRect.left 
						&& fingerX < mRect.right 
						&& fingerY > mRect.top 
						&& fingerY < mRect.bottom) {
					touched = true;
					// Swaps to the matching highlighted image, passed through the same matrix as
					// the spawn image.
					mBitmap = BitmapFactory.decodeResource(game.getResources(), fantomesOn[typeFantome]);
					mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), game.matrix, true);
					
					// A fake ghost costs a point and a real one earns a point; the score is static
					// on the activity, so all ghosts share it.
					if(isFake[typeFantome])
						JeuxHalloweenActivity.score--;
					else
						JeuxHalloweenActivity.score++;
				}
			}
		}
		
		// Returns false in every case, whether or not the ghost was hit.
		return false;
	}
	
	public void recycle() {
		// Hands the current bitmap to ImageMemoryManager; call this once the ghost is no longer
		// drawn.
		ImageMemoryManager.recycle(mBitmap);
	}

}
