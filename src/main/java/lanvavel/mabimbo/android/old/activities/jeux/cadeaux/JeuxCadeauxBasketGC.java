/*
 * Moves a basket sprite sideways along the bottom of the play area according to how the device is
 * tilted. onSensorChanged stores one accelerometer axis, chosen by the device's natural
 * orientation, in sensorY. onUpdate runs at most about every 10 ms, moves the sprite by speed
 * times that value and keeps it within bounds. The sprite's Rect is changed in place and is shared
 * with the gifts component for collision checks. The constructor reads the activity's matrix and
 * centerX, so the activity must set both first.
 */
package lanvavel.mabimbo.android.old.activities.jeux.cadeaux;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

class JeuxCadeauxBasketGC implements GameComponent, SensorEventListener
{
    /**
     * Infos sur la texture du panier de noël.
     */
    private static final int TEXTURE = R.drawable.game_noel_chaussette;

    /**
     * Movement per unit of sensor reading, as a fraction of the play area width.
     */
    private static final float SPEED_PERCENTAGE_WIDTH = 0.015f;

    /**
     * Minimum gap between moves; lastUpdate starts at 0, so the first update always moves.
     */
    private static final long UPDATE_TIMER = 10l;
    private long lastUpdate;

    private Bitmap mBitmap;
    private Rect mRect;
    private Rect mRectDest;

    private float speed;
    private float sensorY;

    private JeuxCadeauxActivity game;

    JeuxCadeauxBasketGC(Rect rectDst, JeuxCadeauxActivity game)
    {
        this.game = game;

        mBitmap = BitmapFactory.decodeResource(game.getResources(), TEXTURE);

        // Scales the texture with the same matrix as the background so the proportions match.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), game.matrix, true);

        // Places the sprite on the bottom edge of the play area, centred horizontally on centerX.
        mRect = new Rect(game.centerX - mBitmap.getWidth()/2, rectDst.bottom - mBitmap.getHeight(), (game.centerX - mBitmap.getWidth()/2) + mBitmap.getWidth(), rectDst.bottom);

        mRectDest = rectDst;

        // Example: a play area 1080 wide gives a speed of 16.2 px per unit of sensor reading.
        speed = mRectDest.width() * SPEED_PERCENTAGE_WIDTH;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(mBitmap, mRect.left, mRect.top, null);
    }

    @Override
    public void onUpdate(long milliseconds)
    {
        if (milliseconds - lastUpdate > UPDATE_TIMER)
        {
            lastUpdate = milliseconds;

            // Moves only while the sprite is already inside 0 and game.activityHeight; the clamps
            // below keep it there after each move.
            if (mRect.left >= 0 && mRect.left + mBitmap.getWidth() <= (int) game.activityHeight)
            {
                // The compound assignment truncates to int: a speed of 16.2 and a sensorY of 2
                // move the sprite 32 px, and a negative reading moves it left.
                mRect.left += speed * sensorY;

                if (mRect.left < 0)
                    mRect.left = 0;

                if (mRect.left + mBitmap.getWidth() > game.activityHeight)
                    mRect.left = (int) game.activityHeight - mBitmap.getWidth();
            }

            // Recomputing right keeps the width constant, so intersection tests in the gifts
            // component match the drawn sprite.
            mRect.right = mRect.left + mBitmap.getWidth();
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) { return false; }

    public Rect getRect()
    {
        return mRect;
    }

    public void setRect(Rect rect)
    {
        mRect = rect;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap)
    {
        mBitmap = bitmap;
    }

    public void recycle()
    {
        ImageMemoryManager.recycle(mBitmap);
    }

    /**
     * Works out the device's natural orientation: rotation 0 or 180 while in landscape, or 90 or
     * 270 while in portrait, means the natural orientation is landscape.
     */
    private int getDeviceDefaultOrientation()
    {
        WindowManager windowManager =  (WindowManager) game.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = game.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                config.orientation == Configuration.ORIENTATION_PORTRAIT))
        {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        else
        {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            game.getResources().getConfiguration();
            int defaultOrientation = getDeviceDefaultOrientation();

            // Devices whose natural orientation is landscape use the negated x axis and the others
            // use the y axis, so that one sign means the same direction of movement on both.
            if (defaultOrientation == Configuration.ORIENTATION_LANDSCAPE)
                sensorY = event.values[0] * (-1);
            else
                sensorY = event.values[1];
        }
    }
}
