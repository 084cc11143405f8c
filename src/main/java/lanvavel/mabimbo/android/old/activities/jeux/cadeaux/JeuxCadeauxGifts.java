/*
 * Holds one falling gift: its randomly chosen texture, its screen rectangle, its fall speed and
 * whether it is a gift to avoid. The texture is picked from the avoid list or the catch list and
 * scaled with the activity's matrix, so the matrix must be set first. The rectangle stays null
 * until setRect is called, so setRect must come before move or getRect.
 */
package lanvavel.mabimbo.android.old.activities.jeux.cadeaux;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import lanvavel.mabimbo.android.R;

public class JeuxCadeauxGifts
{
    /**
     * Infos sur la texture des cadeaux à éviter.
     */
    public static final int[] GIFTS_BREAK = { R.drawable.game_noel_avoid1, R.drawable.game_noel_avoid2 };

    /**
     * Infos sur la texture des cadeaux à récupérer.
     */
    public static final int[] GIFTS = { R.drawable.game_noel_catch1, R.drawable.game_noel_catch2, R.drawable.game_noel_catch3, R.drawable.game_noel_catch4 };

    private Rect mRect;
    private Bitmap mBitmap;

    /**
     * True for a gift to avoid, which costs a point when caught; false for a gift to catch.
     */
    private boolean isBroken;

    private int mSpeed;

    private JeuxCadeauxActivity game;

    public JeuxCadeauxGifts(Resources resources, boolean broke, JeuxCadeauxActivity game)
    {
        this.game = game;

        isBroken = broke;
        // A default of 1 px per move; the gifts component replaces it with a random speed.
        setSpeed(1);
        loadTexture(resources);
    }

    public void loadTexture(Resources resources)
    {
        if (isBroken)
        {
            // The index runs from 0 to length-1: for example, Math.random() returning 0.6 with two
            // textures gives index 1.
            int mRand = (int) (Math.random() * GIFTS_BREAK.length);

            mBitmap = BitmapFactory.decodeResource(resources, GIFTS_BREAK[mRand]);

            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), game.matrix, true);
        }
        else
        {
            int mRand = (int) (Math.random() * GIFTS.length);

            mBitmap = BitmapFactory.decodeResource(resources, GIFTS[mRand]);

            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), game.matrix, true);
        }
    }

    /**
     * Moves top and bottom by the same amount, so the gift falls without changing height.
     */
    public void move()
    {
        mRect.top += mSpeed;
        mRect.bottom += mSpeed;
    }

    public void setSpeed(int speedValue)
    {
        mSpeed = speedValue;
    }

    public Rect getRect()
    {
        return mRect;
    }

    public void setRect(Rect rect)
    {
        mRect = rect;
    }

    public boolean isBroken()
    {
        return isBroken;
    }

    public Bitmap getBitmap()
    {
        return mBitmap;
    }
}
