/*
 * Controls the single ball: it falls from a random x at the top, bounces off the hand and draws
 * the score and the remaining time. onUpdate only runs at least 10 ms after its last run. When the
 * ball meets the hand above a set line, the hand's tilt picks the new direction and the score
 * rises by 50, once per ball. When the ball is wholly above or below the game area, it respawns
 * after 1000 ms.
 */
package lanvavel.mabimbo.android.old.activities.jeux.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.Random;

/**
 * Controller for the balls in the game 'Volley'.<br>
 *
 */
class JeuxVolleyBallonGC implements GameComponent {

	/**
	 * lastUpdate spaces moves more than 10 ms apart. lastUpdateBalloon holds when the ball left
	 * the area, so the next one can appear 1000 ms later.
	 */
	private long lastUpdate;
	private long lastUpdateBalloon;
	private final long UPDATE_TIMER = 10; 
	private final long UPDATE_TIMER_BALLOON = 1000; 
	private JeuxVolleyActivity game;
	private final int TEXTURE = R.drawable.game_volley_ball;
	private Bitmap mBitmap;
	private Rect mRect;

	/**
	 * This is the same Rect object the hand moves, so its position is always current; if the
	 * hand's setRect replaces that object, this field keeps the old one.
	 */
	private Rect mHandRect;
	private Rect mRectDest;

	private Paint mPaintText = new Paint();

	private int xDirection;
	private int yDirection;
	private int speed;
	private JeuxVolleyMainGC gcMain;

	private final float SPEED_PERCENTAGE_WIDTH = 1.5f / 100f;
	/**
	 * True while no ball is in play, from the moment it leaves the area until it respawns.
	 */
	private boolean balloonTouched;  

	/**
	 * The ball overlaps the hand over several updates, so this flag gives only one 50-point award
	 * per ball.
	 */
	private boolean isScored;

	/**
	 * Constructor
	 * 
	 * @param game 				Game activity
	 * @param rectDst 			Rectangle of the game view
	 * @param gcMain 			Controller for the player
	 */
	JeuxVolleyBallonGC(JeuxVolleyActivity game, Rect rectDst, JeuxVolleyMainGC gcMain) {
		
		mRectDest = rectDst;
		mHandRect = gcMain.getRect();
		this.game = game;
		// For example, a width of 1000 px gives 15 px per step.
		speed = (int) (mRectDest.width() * SPEED_PERCENTAGE_WIDTH);
		
		//Initialize the text to show the score
		mPaintText.setStyle(Style.FILL);
		mPaintText.setColor(Color.BLACK);
		mPaintText.setTextSize(game.activityWidth * 6f / 100f);
		mPaintText.setAntiAlias(true);
		
		this.gcMain = gcMain;

		// Get the texture
		mBitmap = BitmapFactory.decodeResource(game.getResources(), TEXTURE);
		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), game.matrix, true);
		
		//Initialize the different variables
		isScored = false;
		balloonTouched = false;

		addBalloon();
	}

	/**
	 * Create a new balloon
	 */
	private void addBalloon() {
		final int w = mBitmap.getWidth();

		// Find a position for the new balloon
		int positionWidth = new Random().nextInt(mRectDest.width() - w);

		// Small positions are raised to w, so with width 1000 and w 100 the left edge ends up in
		// 100..899.
		if (positionWidth < w) {
			positionWidth = w;
		}
		// Each new ball falls straight down at the base speed.
		xDirection = 0;
		yDirection = speed;

		mRect = new Rect(positionWidth, 0, positionWidth + w, mBitmap.getHeight());
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (game.isStarted) {
			canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);

			if (mRectDest != null && mPaintText != null) {
				// The score is drawn 10 px from the left and 6% of the activity width above the
				// bottom.
				canvas.drawText(game.getString(R.string.GAMES_SCORE, game.score), 10, mRectDest.height() - game.activityWidth * 6f / 100f, mPaintText);
			}
			// Display the time
			final int WIDTH_SUPPORT = (int) game.activityWidth;
			// The time is drawn at 5% of the activity width on both axes, e.g. (54, 54) for a
			// width of 1080.
			final int xPos = WIDTH_SUPPORT * 5 / 100;
			final int yPos = xPos;

			canvas.drawText(game.time, xPos, yPos, mPaintText);
		}
	}
 
	@Override
	public void onUpdate(long milliseconds) {

		if (game.isStarted && milliseconds - lastUpdate > UPDATE_TIMER) {
			lastUpdate = milliseconds;
			if (balloonTouched) {
				// If a waiting time has passed, add a new balloon 
				if (milliseconds - lastUpdateBalloon > UPDATE_TIMER_BALLOON) {
					addBalloon();
					balloonTouched = false;
				}
			} else {
				// Check if the hand touches the balloon
				final boolean touchBasket = Rect.intersects(mHandRect, mRect);
				// A hit counts only while the ball's bottom is above the game height minus one
				// third of the hand texture's height.
				if (touchBasket && mRect.bottom < gcMain.mRectDest.height() - gcMain.mBitmap.getHeight() / 3) {
					// With speed 15, a left tilt gives (-22, -22), a right tilt gives (22, -15)
					// and otherwise the ball goes (0, -22); the values are truncated from 22.5.
					if (gcMain.sensorY < -1) {
						xDirection = (int) (-speed * 1.5);
						yDirection = (int) (-speed * 1.5);
					} else if (gcMain.sensorY > 1) {
						xDirection = (int) (speed * 1.5);
						yDirection = -speed;
					} else {
						xDirection = 0;
						yDirection = (int) (-speed * 1.5);
					}
					if (!isScored) {
						//Add points to the score
						game.score += 50;
						isScored = true;
					}
				}
				// Move the balloon
				mRect.offset(xDirection, yDirection);

				// Only the top and bottom edges end a ball; it is off when it lies wholly below or
				// wholly above the area.
				if (mRect.top > mRectDest.bottom || mRect.bottom < mRectDest.top) {
					lastUpdateBalloon = milliseconds;
					balloonTouched = true;
					isScored = false;
				}
			}
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}

	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			ImageMemoryManager.recycle(mBitmap);
			mBitmap = null;
		}
	}
}
