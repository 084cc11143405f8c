/*
 * Controls the player's hand, which also listens to the accelerometer. onSensorChanged keeps a
 * tilt value in sensorY, choosing the axis by the device's natural orientation. On each update, a
 * tilt beyond ±1 moves the hand sideways by 1.6% of the game width and switches to the left or
 * right texture; otherwise the normal texture is shown. The ball component reads mRect, sensorY,
 * mRectDest and mBitmap to detect hits and choose bounce directions. All three textures are scaled
 * with the activity's matrix, which must be set before the constructor runs.
 */
package lanvavel.mabimbo.android.old.activities.jeux.volley;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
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

/**
 * Controller for the player.<br>
 *
 */
public class JeuxVolleyMainGC implements GameComponent, SensorEventListener {

	public final int TEXTURE = R.drawable.game_volley_hand;
	public final int TEXTURE_LEFT = R.drawable.game_volley_hand_left;
	public final int TEXTURE_RIGHT = R.drawable.game_volley_hand_right;

	/**
	 * The current texture, always one of the three below, so it can share a bitmap with one of
	 * them.
	 */
	public Bitmap mBitmap;
	public Bitmap mBitmapLeft;
	public Bitmap mBitmapRight;
	public Bitmap mBitmapNormal;
	/**
	 * The same object is held by the ball component for hit tests.
	 */
	public Rect mRect;
	/**
	 * Tilt from the latest accelerometer event; below -1 means left, above 1 means right, and
	 * anything between counts as level.
	 */
	public float sensorY;
	private float speed;
	public final float SPEED_PERCENTAGE_WIDTH = 1.6f / 100f;

	public Rect mRectDest;
	private JeuxVolleyActivity game;

	/**
	 * Constructor
	 * 
	 * @param game
	 *            Game activity
	 * @param rectDst
	 *            Rectangle of the game view
	 */
	public JeuxVolleyMainGC(JeuxVolleyActivity game, Rect rectDst) {

		// Get the texture
		mBitmapLeft = BitmapFactory.decodeResource(game.getResources(), TEXTURE_LEFT);
		mBitmapLeft = Bitmap.createBitmap(mBitmapLeft, 0, 0, mBitmapLeft.getWidth(), mBitmapLeft.getHeight(), game.matrix, true);
		mBitmapRight = BitmapFactory.decodeResource(game.getResources(), TEXTURE_RIGHT);
		mBitmapRight = Bitmap.createBitmap(mBitmapRight, 0, 0, mBitmapRight.getWidth(), mBitmapRight.getHeight(), game.matrix, true);
		mBitmapNormal = BitmapFactory.decodeResource(game.getResources(), TEXTURE);
		mBitmapNormal = Bitmap.createBitmap(mBitmapNormal, 0, 0, mBitmapNormal.getWidth(), mBitmapNormal.getHeight(), game.matrix, true);
		mBitmap = mBitmapNormal;

		this.game = game;
		// Starts centred at the bottom of the game area, e.g. width 1000 and texture width 200
		// give left 400 and right 600.
		mRect = new Rect(rectDst.width() / 2 - mBitmap.getWidth() / 2, rectDst.height() - mBitmap.getHeight(), rectDst.width() / 2 - mBitmap.getWidth() / 2 + mBitmap.getWidth(),
				rectDst.height());
		mRectDest = rectDst;

		// For example, 1000 px gives 16 px per update; the value is truncated to an int when the
		// rect moves.
		speed = mRectDest.width() * SPEED_PERCENTAGE_WIDTH;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing stops once the texture has been recycled.
		if (game.isStarted && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
		}
	}

	@Override
	public void onUpdate(long milliseconds) {

		if (game.isStarted) {
			// Change the position of the character and the image in function of
			// the angle of the phone
			if (sensorY < -1 && mRect.left - speed > 0.0f) {
				mRect.offset((int) -speed, 0);
				mBitmap = mBitmapLeft;
			} else if (sensorY > 1 && mRect.left + mBitmapRight.getWidth() + speed < mRectDest.width()) {
				mRect.offset((int) speed, 0);
				mBitmap = mBitmapRight;
			} else {
				mBitmap = mBitmapNormal;
			}

			// Each update the top is reset to three quarters of the current texture's height above
			// the bottom. The bottom stays where the constructor put it, so that band is the hit
			// area.
			mRect.top =  mRectDest.height() - mBitmap.getHeight() * 3 / 4;
		}
	}

	@Override
	public boolean onTouch(MotionEvent event) {
		return false;
	}

	public Rect getRect() {
		return mRect;
	}

	public void setRect(Rect rect) {
		this.mRect = rect;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}

	/**
	 * mBitmap is also one of the three other bitmaps, so the isRecycled checks keep any bitmap
	 * from being recycled twice.
	 */
	public void recycle() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			ImageMemoryManager.recycle(mBitmap);
		}
		if (mBitmapLeft != null && !mBitmapLeft.isRecycled()) {
			ImageMemoryManager.recycle(mBitmapLeft);
		}
		if (mBitmapRight != null && !mBitmapRight.isRecycled()) {
			ImageMemoryManager.recycle(mBitmapRight);
		}
		if (mBitmapNormal != null && !mBitmapNormal.isRecycled()) {
			ImageMemoryManager.recycle(mBitmapNormal);
		}
	}

	/**
	 * Method to get the default orientation of the device
	 * 
	 * @return return an int corresponding to the default orientation of the
	 *         device. 1 for portrait, 2 for landscape.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public int getDeviceDefaultOrientation() {

		WindowManager windowManager = (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);

		Configuration config = game.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// Returns 2 when the natural orientation is landscape: rotation 0 or 180 in landscape, or
		// rotation 90 or 270 in portrait. Otherwise it returns 1.
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			return 2;
		} else {
			return 1;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			game.getResources().getConfiguration();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// 2 equals Configuration.ORIENTATION_LANDSCAPE. On such devices the negated x axis
				// serves as the sideways tilt, and other devices use the y axis.
				if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
					sensorY = event.values[0] * -1;
				} else {
					sensorY = event.values[1];
				}
			} else { // In case the API is < 8
				sensorY = event.values[1];
			}
		}
	}
}
