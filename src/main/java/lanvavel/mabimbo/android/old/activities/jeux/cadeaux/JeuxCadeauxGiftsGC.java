/*
 * Spawns, moves and scores the falling gifts during a round. Each update, at most once every 10 ms
 * and only while the activity's isStarted is true, a counter decides when to add a gift. Each gift
 * then moves down and is removed once it touches the basket or leaves the play area, with the
 * score going up for gifts to catch and down for gifts to avoid. After 25 gifts to catch have been
 * spawned and the list is empty, it clears isStarted and has the activity submit the score.
 */
package lanvavel.mabimbo.android.old.activities.jeux.cadeaux;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class JeuxCadeauxGiftsGC implements GameComponent
{
    /**
     * Counts only gifts to catch; gifts to avoid are extra, so the number spawned in a round
     * varies.
     */
    private static final int NB_TOTAL_GIFTS = 25;

    private static final float SPEED_PERCENTAGE_WIDTH = 0.008f;

    private static final long UPDATE_TIMER = 10l;
    private long lastUpdate;

    private List<JeuxCadeauxGifts> listGifts;
    /**
     * Gifts collected during the loop and removed after it, since removing during iteration would
     * break the for-each.
     */
    private List<JeuxCadeauxGifts> listGiftsToRemoved;

    private Resources mResources;
    private Rect mRectDest;
    private Rect mRectBasket;

    private Paint mPaintText;
    /**
     * Static, but set from activityWidth in each constructor: 6% of that width.
     */
    private static float TEXT_SIZE;

    private int nbGiftsCreated, score, cpGift;

    private JeuxCadeauxActivity game;

    JeuxCadeauxGiftsGC(Resources resources, Rect rectDst, Rect rectBasket, JeuxCadeauxActivity game)
    {
        listGifts = new ArrayList<JeuxCadeauxGifts>();
        listGiftsToRemoved = new ArrayList<JeuxCadeauxGifts>();

        mPaintText = new Paint();

        nbGiftsCreated = 0;
        score = 0;
        // A gift spawns when cpGift reaches 40, so starting at 10 gives the first gift after 30
        // updates; after that one spawns every 41 updates.
        cpGift = 10;

        this.game = game;

        TEXT_SIZE = 6f*game.activityWidth/100;

        mResources = resources;
        mRectDest = rectDst;

        mRectBasket = rectBasket;

        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextSize(TEXT_SIZE);
        mPaintText.setAntiAlias(true);
    }

    private void addGift()
    {
        int typeOfGift = new Random().nextInt(2); // 0 : gift to catch, 1 : gift to avoid

        if (typeOfGift == 0)
            nbGiftsCreated++;

        JeuxCadeauxGifts newGift = new JeuxCadeauxGifts(mResources, (typeOfGift != 0), game);

        int mWidth = newGift.getBitmap().getWidth();
        // nextInt needs a positive bound, so the play area must be wider than the gift. Example:
        // width 1080 and gift 100 give 0 to 979, and values under 100 are raised to 100.
        int mX = new Random().nextInt(mRectDest.width() - mWidth);

        if (mX < mWidth)
            mX = mWidth;

        newGift.setRect(new Rect(mX, 0, mX + mWidth, newGift.getBitmap().getHeight()));
        // Example: width 1080 gives x = 8 and a speed of 4 to 11 px per update; x must be at least
        // 1, so the width must be at least 125.
        int x = (int) (mRectDest.width() * SPEED_PERCENTAGE_WIDTH);
        newGift.setSpeed(new Random().nextInt(x) + (x / 2));
        listGifts.add(newGift);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (game.isStarted)
        {
            for (JeuxCadeauxGifts gift : listGifts)
                canvas.drawBitmap(gift.getBitmap(), gift.getRect().left, gift.getRect().top, null);

            if (mRectDest != null && mPaintText != null)
                canvas.drawText(game.getString(R.string.GAMES_SCORE, score), 10, mRectDest.bottom - TEXT_SIZE, mPaintText);
        }
    }

    @Override
    public void onUpdate(long milliseconds)
    {
        if (game.isStarted && milliseconds - lastUpdate > UPDATE_TIMER)
        {
            lastUpdate = milliseconds;

            if (nbGiftsCreated == NB_TOTAL_GIFTS && listGifts.isEmpty())
            {
                // Cleared first, so this branch and all drawing stop after one pass and end is
                // posted only once.
                game.isStarted = false;

                game.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Posted with runOnUiThread so end, and the model call it starts, run on
                        // the UI thread.
                        game.end(score);
                    }
                });
            }

            if (nbGiftsCreated < NB_TOTAL_GIFTS && cpGift == 40)
            {
                cpGift = 0;
                addGift();
            }
            else
                cpGift++;

            for (JeuxCadeauxGifts gift : listGifts)
            {
                gift.move();

                boolean touchBasket = Rect.intersects(mRectBasket, gift.getRect());

                // A gift counts as out as soon as any part of it leaves the play area, for example
                // when its bottom passes the play area's bottom.
                if (!mRectDest.contains(gift.getRect()) || touchBasket)
                {
                    // A caught gift to catch adds 1 and a caught gift to avoid takes 1 away, but
                    // never below 0; a gift that falls out changes nothing.
                    if (touchBasket && !gift.isBroken())
                        score += 1;
                    else if (touchBasket && gift.isBroken() && score > 0)
                        score -= 1;

                    ImageMemoryManager.recycle(gift.getBitmap());
                    listGiftsToRemoved.add(gift);
                }
            }

            listGifts.removeAll(listGiftsToRemoved);
        }
    }

    public int getScore()
    {
        return score;
    }

    @Override
    public boolean onTouch(MotionEvent event) { return false; }

    public void recycle()
    {
        // Releases the bitmaps of gifts still falling; removed gifts released theirs in onUpdate.
        for (JeuxCadeauxGifts gift : listGifts)
            ImageMemoryManager.recycle(gift.getBitmap());
    }
}
