/*
 * A downhill ski game component that scrolls trees and snowmen outward from the screen centre,
 * sends a growing gate flag toward the player, and steers a skier sprite by accelerometer tilt.
 * onUpdate advances timers, spawns obstacles and recomputes every rectangle, while onDraw renders
 * from those same rectangles and flags; onSensorChanged writes sensorY, which both of them read.
 * Nothing runs until game.isStarted is true, and obstacles only move once the ready/GO sequence
 * has set go. After NB_GATE gates a finish banner grows for 50 steps, then the game is stopped and
 * game.end() is posted to the UI thread.
 */
package lanvavel.mabimbo.android.old.activities.jeux.ski;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.ArrayList;
import java.util.Random;

class JeuxSkiDecorsGC implements GameComponent, SensorEventListener {

	private static final int TEXTURE_SKIEUR = R.drawable.game_ski_bimbo;
	private static final int TEXTURE_SAPIN = R.drawable.game_ski_sapin;
	/**
	 * Sprite start sizes are static but are recomputed from rectDest.width() in every constructor
	 * call, so the last instance built sets them for all instances.
	 */
	private static Integer INIT_WIDTH_SAPIN;
	private static Integer INIT_HEIGHT_SAPIN;
	private static final int TEXTURE_BONHOMME = R.drawable.game_ski_bonhomme;
	private static Integer INIT_WIDTH_BONHOMME;
	private static Integer INIT_HEIGHT_BONHOMME;
	private static final int TEXTURE_ARRIVE = R.drawable.game_ski_arrivee;
	private static Integer INIT_WIDTH_ARRIVE;
	private static Integer INIT_HEIGHT_ARRIVE;
	private static final int TEXTURE_DRAPEAU = R.drawable.game_ski_drapeau;
	private static Integer INIT_WIDTH_DRAPEAU;
	private static Integer INIT_HEIGHT_DRAPEAU;
	public static final int TEXTURE_GO = R.drawable.game_ski_go;
	private static final  int TEXTURE_ENTER_50 = R.drawable.game_ski_good;

	private static final Integer TYPE_BONHOMME = 1;
	private static final Integer TYPE_SAPIN = 2;
	/**
	 * Per-step growth factor, so a sprite's size is its start size times 1.03^cp; after 20 steps
	 * that is about 1.81 times.
	 */
	private static final float RATIO_BONHOMME = 1.03f;
	private static final float RATIO_SAPIN = 1.03f;
	/**
	 * 0.25% of centerX per move, e.g. centerX 540 gives a speed of 1.35 px.
	 */
	private static final float SPEED_PERCENTAGE_WIDTH = 0.25f/100;
	/**
	 * A new gate is counted every 4000 ms in onUpdate, so the finish sequence begins after about
	 * 15 gates.
	 */
	private static final int NB_GATE = 15;
	private static long UPDATE_TIMER = 10;
	private static long TIME_SCORE = 1000;

	/**
	 * The ready sequence takes three TIME_READY ticks: the first sets go1, the second swaps in the
	 * GO image, and the third sets go.
	 */
	private static long TIME_READY = 1500;

	private JeuxSkiActivity game;
	/**
	 * type, mRect, currentY, cp, fonction and coef are parallel lists, appended together once per
	 * spawned obstacle and read by the same index.
	 */
	public ArrayList<Integer> type;
	private ArrayList<Rect> mRect;
	private ArrayList<Float> currentY;
	public ArrayList<Integer> cp;
	private ArrayList<Integer> fonction;
	private ArrayList<Integer> coef;
	private Bitmap mBitmapSapin;
	private Bitmap mBitmapBonhomme;
	private Bitmap mBitmapDrapeau;
	private Bitmap mBitmapArrivee;
	private Bitmap mBitmapScore;
	private Bitmap mBitmapBegin;
	private Bitmap mBitmapSkieur;
	private Integer cpDrapeau = 0;
	private Integer cpArrivee = 0;
	private long lastUpdate;
	private long lastFlag;
	private long lastScore;
	private long lastReady;
	private long lastSend;
	private Boolean go = false;
	private Boolean go1 = false;
	private Boolean go2 = false;
	/**
	 * Horizontal slopes for new obstacles, which move toward zero by 3 on each spawn. The first
	 * obstacle gets 20, then -17, 14, -11, 8 and -5, with the sign chosen by the parity of the
	 * list size.
	 */
	private Integer zPositif = 20;
	private Integer zNegatif = -20;
	private Float drapeauY;
	private float coefDrapeau;
	private Rect mRectSkieur;
	private float skieurX, skieurY;
	private float sensorY;
	private Rect mRectDest;
	private Integer rotationSkieur = 0;
	private Rect mRectDrapeau;
	private Rect mRectArrivee;
	private float speed;
	private Integer nbGatesSent = 0;
	/**
	 * Static, so the "scored" overlay flag is shared by every instance; it is set on a gate hit
	 * and cleared TIME_SCORE later.
	 */
	private static Boolean enter = false;

	JeuxSkiDecorsGC(JeuxSkiActivity jeuxSki, Rect rectDest) {
		game = jeuxSki;

        INIT_WIDTH_SAPIN = (int) (rectDest.width()*1.81/100);
        INIT_HEIGHT_SAPIN = (int) (rectDest.width()*2.53/100);
        INIT_WIDTH_BONHOMME = (int) (rectDest.width()*0.72/100);
        INIT_HEIGHT_BONHOMME = (int) (rectDest.width()*1.36/100);
        INIT_WIDTH_ARRIVE = (int) (rectDest.width()*0.9/100);
        INIT_HEIGHT_ARRIVE = (int) (rectDest.width()*0.72/100);
        INIT_WIDTH_DRAPEAU = (int) (rectDest.width()*2.17/100);
        INIT_HEIGHT_DRAPEAU = (int) (rectDest.width()*2.17/100);

		type = new ArrayList<Integer>();
		mRect = new ArrayList<Rect>();
		currentY = new ArrayList<Float>();
		cp = new ArrayList<Integer>();
		fonction = new ArrayList<Integer>();
		coef = new ArrayList<Integer>();

		mBitmapSapin = BitmapFactory.decodeResource(jeuxSki.getResources(),
				TEXTURE_SAPIN);
		mBitmapBonhomme = BitmapFactory.decodeResource(jeuxSki.getResources(),
				TEXTURE_BONHOMME);
		mBitmapDrapeau = BitmapFactory.decodeResource(jeuxSki.getResources(),
				TEXTURE_DRAPEAU);
		mBitmapArrivee = BitmapFactory.decodeResource(jeuxSki.getResources(),
				TEXTURE_ARRIVE);
		mBitmapScore = BitmapFactory.decodeResource(
				jeuxSki.getResources(), TEXTURE_ENTER_50);
		mBitmapBegin = BitmapFactory.decodeResource(
				jeuxSki.getResources(), R.drawable.game_ski_ready);
		mBitmapSkieur = BitmapFactory.decodeResource(
				jeuxSki.getResources(), TEXTURE_SKIEUR);

		// The skier is scaled to a third of rectDest.bottom, using integer division; e.g. a bottom
		// of 1080 gives 360 / bitmap height.
		float ratio = (float) ((rectDest.bottom / 3)) / mBitmapSkieur.getHeight();

		Matrix mMatrixSkieur = new Matrix();
		mMatrixSkieur.setScale(ratio, ratio);

		mBitmapSkieur = Bitmap.createBitmap(mBitmapSkieur, 0, 0,
				mBitmapSkieur.getWidth(), mBitmapSkieur.getHeight(),
				mMatrixSkieur, true);

		skieurX = jeuxSki.centerX - mBitmapSkieur.getWidth() / 2;

		// The top is set so that 80% of the skier's height is above the bottom edge and the rest
		// runs off screen.
		skieurY = rectDest.height() - (mBitmapSkieur.getHeight() * 80 / 100);

		mRectSkieur = new Rect((int) jeuxSki.centerX
				- mBitmapSkieur.getWidth() / 2, (int) (rectDest.height() - skieurY),
				(int) (jeuxSki.centerX - mBitmapSkieur.getWidth() / 2)
						+ mBitmapSkieur.getWidth(), rectDest.height());

		mRectDrapeau = new Rect((int) jeuxSki.centerX - (int) INIT_WIDTH_DRAPEAU / 2,
				(int) jeuxSki.centerY, (int) (jeuxSki.centerX - INIT_WIDTH_DRAPEAU
						/ 2) + INIT_WIDTH_DRAPEAU, (int) jeuxSki.centerY
						+ INIT_HEIGHT_DRAPEAU);

		// The finish image is transformed once with the activity's matrix, and is later drawn
		// scaled into mRectArrivee.
		mBitmapArrivee = Bitmap.createBitmap(mBitmapArrivee, 0, 0,
				mBitmapArrivee.getWidth(), mBitmapArrivee.getHeight(), jeuxSki.matrix, true);

		mRectArrivee = new Rect((int) (jeuxSki.centerX - (int)INIT_WIDTH_ARRIVE / 2),
				(int) (jeuxSki.centerY - (int)INIT_HEIGHT_ARRIVE / 2),
				(int) (jeuxSki.centerX - (int)INIT_WIDTH_ARRIVE / 2
						+ INIT_WIDTH_ARRIVE),
				(int) (jeuxSki.centerY - (int)INIT_HEIGHT_ARRIVE / 2
						+ INIT_HEIGHT_ARRIVE));

		drapeauY = 0.1f;

		// Random 0 or 1 is mapped to -1 or +1 to pick the side the gate drifts toward.
		float sens = new Random().nextInt(2);

		if (sens == 0)
			sens = -1;

		// The magnitude is 0.3 to 0.8 in steps of 0.1, from nextInt(6) giving 0..5.
		coefDrapeau = (0.3f + new Random().nextInt(6) / 10f) * sens;

		mRectDest = rectDest;

		speed = jeuxSki.centerX * SPEED_PERCENTAGE_WIDTH;
		// Rectangles reused by onDraw so that drawing each frame does not allocate new ones.
		src = new Rect();
		src2 = new Rect();
		dest = new Rect();

	}

	private Rect src;
	private Rect src2;
	private Rect dest;
	@Override
	public void onDraw(Canvas c) {

		if (game.isStarted) {

			// Before go, only the ready or GO banner is drawn in place of obstacles and gates.
			if (go) {
				for (int i = 0; i < mRect.size(); i++) {
					if (type.get(i).equals(TYPE_BONHOMME)) {
						src.set(0, 0, mBitmapBonhomme.getWidth(), mBitmapBonhomme.getHeight());
						c.drawBitmap(mBitmapBonhomme, src, mRect.get(i), null);
					} else if (type.get(i).equals(TYPE_SAPIN)) {
						src.set(0, 0, mBitmapSapin.getWidth(), mBitmapSapin.getHeight());
						c.drawBitmap(mBitmapSapin, src, mRect.get(i), null);
					}

				}

				// The gate flag is drawn while gates remain; the finish banner appears only after
				// onUpdate sets nbGatesSent to NB_GATE+1.
				if (nbGatesSent < NB_GATE) {
					src.set(0, 0, mBitmapDrapeau.getWidth(), mBitmapDrapeau.getHeight());
					c.drawBitmap(mBitmapDrapeau, src, mRectDrapeau, null);
				}

				if (nbGatesSent == NB_GATE+1) {
					src.set(0, 0, mBitmapArrivee.getWidth(), mBitmapArrivee.getHeight());
					c.drawBitmap(mBitmapArrivee, src, mRectArrivee, null);
				}
			}

			else {
				// The banner width is 40% of centerX, e.g. centerX 540 gives 216 px, with height
				// scaled by the same ratio and the top at centerY.
				float ratio = ((game.centerX * 40f) / 100)/ (float) mBitmapBegin.getWidth();

				int width = (int) ((int) (mBitmapBegin.getWidth() * ratio));
				int height = (int) ((int) (mBitmapBegin.getHeight() * ratio));
				src.set(0, 0, mBitmapBegin.getWidth(), mBitmapBegin.getHeight());
				dest.set((int) (game.centerX - width/2),
						(int) game.centerY,
						(int) (game.centerX - width/2) + width,
						(int) game.centerY + height);
				c.drawBitmap(mBitmapBegin, src, dest, null);
			}
			
			// Tilt beyond ±1 turns the skier one degree per drawn frame, and inside that band it
			// eases back toward zero by one degree, so the rate follows the frame rate.
			if(sensorY < -1){
				rotationSkieur -= 1;
				
			}
			else if(sensorY <= 1 && sensorY >= -1){
				if(rotationSkieur<0){
					rotationSkieur +=1;
				}
				else if (rotationSkieur > 0) {
					rotationSkieur -=1;
				}
				
			}
			else{
				rotationSkieur +=1;
			}
			
			// The lean is clamped to ±15 degrees, which also limits how far the steering checks in
			// onUpdate can see it.
			if (rotationSkieur>15)
				rotationSkieur=15;
			else if(rotationSkieur<-15){
				rotationSkieur=-15;
			}

			// save/restore confines the rotation to the skier, so the score overlay drawn after it
			// stays upright.
			c.save();
			// The pivot is at the sprite's horizontal centre and at twice its height below
			// skieurY, below the image itself.
			c.rotate((float) rotationSkieur, (float) (skieurX + mBitmapSkieur.getWidth()/2),
					(float)(skieurY + mBitmapSkieur.getHeight()*2));
			c.drawBitmap(mBitmapSkieur, skieurX, skieurY, null);
			c.restore();

			if (enter) {
				float ratio = ((game.centerX * 40f) / 100)/ (float) mBitmapScore.getWidth();

				int width = (int) ((int) (mBitmapScore.getWidth() * ratio));
				int height = (int) ((int) (mBitmapScore.getHeight() * ratio));
				src2.set(0, 0, mBitmapScore.getWidth(), mBitmapScore.getHeight());
				dest.set((int) (game.centerX - width/2),
						(int) game.centerY,
						(int) (game.centerX - width/2) + width,
						(int) game.centerY + height);
				c.drawBitmap(mBitmapScore, src2, dest, null);
			}
		}

	}

	@Override
	public void onUpdate(long millisecondsElapsed) {
		
		if (game.isStarted) {
			// The score overlay is cleared once TIME_SCORE has passed since the last hit, because
			// a hit resets lastScore.
			if (millisecondsElapsed - lastScore > TIME_SCORE) {
				lastScore = millisecondsElapsed;
				
				enter = false;
			}

			if (millisecondsElapsed - lastReady>TIME_READY) {
				lastReady = millisecondsElapsed;
				
				if(!go1){
					go1 = true;
				}
				
				else if(go1&&!go2){
					mBitmapBegin =
							 BitmapFactory.decodeResource(game.getResources(),
							 TEXTURE_GO);
					go2=true;
				}
				else if (go2) {
					go = true;
					return;
				}

			}

			// At most one obstacle spawns per second, and only while fewer than 6 exist, because
			// the lists never shrink. lastSend moves only when something spawns, and spawning also
			// happens before go.
			if (millisecondsElapsed - lastSend > 1000) {
				if (mRect.size() < 6) {
					lastSend = millisecondsElapsed;

					Random rand = new Random();

					// nextInt(4) == 0 gives a snowman about 25% of the time; otherwise a tree is
					// spawned.
					Integer nb = rand.nextInt(4);

					if (nb == 0) {
						type.add(TYPE_BONHOMME);
						mRect.add(new Rect((int) game.centerX, (int) game.centerY,
								(int) game.centerX + INIT_WIDTH_BONHOMME,
								(int) game.centerY + INIT_HEIGHT_BONHOMME));
						cp.add(0);

					} else {
						type.add(TYPE_SAPIN);
						mRect.add(new Rect((int) game.centerX,
								(int) (game.centerY),
								(int) game.centerX + INIT_WIDTH_SAPIN, (int) (game.centerY)
										+ INIT_HEIGHT_SAPIN));
						cp.add(0);
					}

					fonction.add(0);
					if (mRect.size() % 2 == 0) {
						coef.add(zNegatif);
					} else {
						coef.add(zPositif);
					}

					zNegatif += 3;
					zPositif -= 3;

					currentY.add(0.10f);
				}
			}

			if (millisecondsElapsed - lastUpdate > UPDATE_TIMER) {
				if (go) {
					lastUpdate = millisecondsElapsed;

					for (int i = 0; i < mRect.size(); i++) {

						// Obstacles still overlapping the play area are advanced; any that have
						// left it are reset to the centre and reused.
						if (mRect.get(i).right > 0
								&& mRect.get(i).left < mRectDest.right
								&& mRect.get(i).top < mRectDest.bottom
								&& mRect.get(i).bottom > 0) {

							// The horizontal offset is slope times distance below centre. E.g.
							// coef 20 and currentY 30 put the obstacle 600 px to the right.
							fonction.set(
									i,
									(int) (coef.get(i).intValue() * currentY.get(
											i).floatValue()));

							int width = 0;
							int height = 0;
							float ratio = 1;
							if (type.get(i).equals(TYPE_BONHOMME)) {
								ratio = RATIO_BONHOMME;
								width = INIT_WIDTH_BONHOMME;
								height = INIT_HEIGHT_BONHOMME;
							} else if (type.get(i).equals(TYPE_SAPIN)) {
								ratio = RATIO_SAPIN;
								width = INIT_WIDTH_SAPIN;
								height = INIT_HEIGHT_SAPIN;
							}

							// The compound assignment truncates back to int; e.g. a start width of
							// 19 after 10 steps is 19 * 1.344 = 25.5, giving 25.
							width *= Math.pow(ratio, cp.get(i));
							height *= Math.pow(ratio, cp.get(i));

							int posx = (int) ((game.centerX) + fonction.get(i)
									.intValue());
							// On the left side the rectangle is shifted by its width, so it
							// extends away from the centre line.
							if (fonction.get(i) < 0) {
								posx -= width;
							}

							mRect.set(
									i,
									new Rect(posx, (int) ((game.centerY)
											+ currentY.get(i) - height / 2),
											posx + width, (int) ((game.centerY)
													+ currentY.get(i) + height - height / 2)));

							// Each step moves the obstacle down by centerX/1200, e.g. 0.45 px at
							// centerX 540.
							currentY.set(i, currentY.get(i)
									+ (float) (game.centerX / 1200f));

							cp.set(i, cp.get(i) + 1);
						} else {
							if (type.get(i).equals(TYPE_BONHOMME))
								mRect.set(i, new Rect((int) game.centerX, (int) game.centerY,
										(int) game.centerX + INIT_WIDTH_BONHOMME,
										(int) game.centerY + INIT_HEIGHT_BONHOMME));
							else if (type.get(i).equals(TYPE_SAPIN))
								mRect.set(i, new Rect((int) game.centerX, (int) game.centerY,
										(int) game.centerX + INIT_WIDTH_SAPIN,
										(int) game.centerY + INIT_HEIGHT_SAPIN));

							fonction.set(i, 0);
							cp.set(i, 0);
							currentY.set(i, 0.1f);
						}

						// The skier moves only while the tilt is past ±1, the move keeps the
						// sprite inside rectDest, and the lean is not pointing the other way.
						if (sensorY < -1) {
							if (skieurX - speed > 0){
								if(rotationSkieur <= 0){
									mRectSkieur.offset((int) -speed, 0);
									skieurX -= speed;
								}
							}

						} else if (sensorY > 1) {
							if (skieurX+mBitmapSkieur.getWidth() + speed < mRectDest.width()){
								if(rotationSkieur >= 0){
									mRectSkieur.offset((int) speed, 0);
									skieurX += speed;
								}
							}

						}

					}

					// The gate grows 4% per step while drifting sideways by coefDrapeau times its
					// distance below centre.
					int width = (int) (INIT_WIDTH_DRAPEAU * Math.pow(1.04, cpDrapeau));
					int height = (int)(INIT_HEIGHT_DRAPEAU * Math.pow(1.04, cpDrapeau));
					
					int posXDrapeau = (int) ((game.centerX) + coefDrapeau * drapeauY);
					
					cpDrapeau += 1;

					mRectDrapeau = new Rect(posXDrapeau-width/2, 
							(int) (game.centerY + drapeauY), posXDrapeau + width-width/2,
							(int) (game.centerY + drapeauY+height));

					// The gate moves down by centerX/80 per step, e.g. 6.75 px at centerX 540.
					drapeauY += (game.centerX / 80f);
					
					// After the last gate the finish banner grows 8% per step for 50 steps.
					// Setting nbGatesSent to NB_GATE+1 hides the flag in onDraw and shows the
					// banner.
					if(nbGatesSent>=NB_GATE && cpArrivee<50){		
						width = (int) (INIT_WIDTH_ARRIVE * Math.pow(1.08, cpArrivee));
						height = (int)(INIT_HEIGHT_ARRIVE * Math.pow(1.08, cpArrivee));
						
						mRectArrivee = new Rect((int)(game.centerX-width/2), (int)game.centerY, (int)(game.centerX-width/2+width), (int)(game.centerY+height));
						cpArrivee +=1;
						nbGatesSent=NB_GATE+1;
					}
					
					// isStarted is cleared before end() is posted, so later onUpdate and onDraw
					// calls skip the game body; end() itself runs on the UI thread.
					if (cpArrivee==50) {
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

			// The skier scores when the middle fifth of the sprite (40% to 60% of its width) lies
			// inside the flag's inner band and the flag's top is above the bottom edge. The !enter
			// guard allows one score per TIME_SCORE window.
			if (!enter && (mRectDrapeau.left + mRectDrapeau.width()/3) <  skieurX + mBitmapSkieur.getWidth()/2.5 && 
					(mRectDrapeau.right - mRectDrapeau.width()/3.5) >  (skieurX - mBitmapSkieur.getWidth()/2.5 + mBitmapSkieur.getWidth())&&
					mRectDrapeau.top < mRectDest.bottom-mBitmapSkieur.getHeight()*2/100) {

				JeuxSkiActivity.score += 50;
				enter = true;
				lastScore = millisecondsElapsed;
			}

			// Every 4000 ms after go, a new gate starts at the centre with a fresh random drift,
			// and the gate count advances.
			if (millisecondsElapsed - lastFlag > 4000) {
				if (go) {
					lastFlag = millisecondsElapsed;

					mRectDrapeau = new Rect((int) game.centerX
							- INIT_WIDTH_DRAPEAU / 2, (int) game.centerY, (int) game.centerX - INIT_WIDTH_DRAPEAU
							/ 2 + INIT_WIDTH_DRAPEAU, (int) game.centerY
							+ INIT_HEIGHT_DRAPEAU);
					nbGatesSent++;
					cpDrapeau = 0;
					drapeauY = 0.10f;

					float sens = new Random().nextInt(2);

					if (sens == 0)
						sens = -1;

					coefDrapeau = (0.3f + new Random().nextInt(6) / 10f) * sens;
				}
			}

		}
		

	}

	@Override
	public boolean onTouch(MotionEvent event) {
		// Returning false leaves touch events unconsumed.
		return false;
	}

	/**
	 * Only the tree bitmap is exposed through this getter and setter.
	 */
	public Bitmap getBitmap() {
		return mBitmapSapin;
	}

	public void setBitmap(Bitmap bitmap) {
		this.mBitmapSapin = bitmap;
	}

	/**
	 * Each bitmap is handed to ImageMemoryManager only if it is non-null and not already recycled,
	 * so repeated calls skip ones already released.
	 */
	public void recycle() {
		if (mBitmapSapin != null && !mBitmapSapin.isRecycled())
			ImageMemoryManager.recycle(mBitmapSapin);

		if (mBitmapArrivee != null && !mBitmapArrivee.isRecycled())
			ImageMemoryManager.recycle(mBitmapArrivee);

		if (mBitmapBegin != null && !mBitmapBegin.isRecycled())
			ImageMemoryManager.recycle(mBitmapBegin);

		if (mBitmapBonhomme != null && !mBitmapBonhomme.isRecycled())
			ImageMemoryManager.recycle(mBitmapBonhomme);

		if (mBitmapDrapeau != null && !mBitmapDrapeau.isRecycled())
			ImageMemoryManager.recycle(mBitmapDrapeau);

		if (mBitmapSkieur != null && !mBitmapSkieur.isRecycled())
			ImageMemoryManager.recycle(mBitmapSkieur);

		
		
		if (mBitmapScore != null && !mBitmapScore.isRecycled()) {
			ImageMemoryManager.recycle(mBitmapScore);
		}
	}

	// Natural orientation of the device, independent of the current rotation
	@TargetApi(Build.VERSION_CODES.FROYO)
	private int getDeviceDefaultOrientation() {
		WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);

		Configuration config = game.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// A rotation of 0/180 while the screen is landscape, or 90/270 while it is portrait, means
		// the device's natural orientation is landscape.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return Configuration.ORIENTATION_LANDSCAPE;
		} else {
			return Configuration.ORIENTATION_PORTRAIT;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			game.getResources().getConfiguration();
			
			// Display.getRotation needs API 8, matching the @TargetApi annotation; older devices
			// always read the Y axis.
			if(Build.VERSION.SDK_INT >= 8){
				// On landscape-natural devices the sideways axis is X, negated to keep the same
				// steering sign as Y on portrait-natural devices.
				if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					sensorY = -1 * event.values[0];
				} else {
					sensorY = event.values[1];
				}
			}
			else{
				sensorY = event.values[1];
			}
		}
	}

}
