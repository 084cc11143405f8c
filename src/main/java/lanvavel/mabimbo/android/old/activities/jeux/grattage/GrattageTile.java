/*
 * Draws a scratch card where each of four heart positions holds a heart at random, hidden under an
 * opaque mask bitmap that the player erases by touch. The constructor scales both images by the
 * activity's ratio, points a private Canvas at the mask, picks the hearts and writes their count
 * to the activity. onDraw paints the hearts and then the mask over them. While gameIsStarted is
 * true, onTouch clears a circle in the mask for each touch inside it, and after more than 100 such
 * touches it stops the game and sends the heart count for validation.
 */
package lanvavel.mabimbo.android.old.activities.jeux.grattage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

/**
 * Grattage des coeurs
 *
 */
public class GrattageTile implements GameComponent {

    private GrattageActivity game = null;
    private Paint mPaint;
    private Paint paint;
    private Bitmap mBitmap;
    private Bitmap heart;
    /**
     * Counts touch events inside the mask; every down or move event adds one, so the game ends on
     * the 101st.
     */
    private Integer cp = 0;
    private Canvas canvas;
    /**
     * One slot per heart position, each 0 or 1; onDraw shows a heart only where the slot is 1.
     */
    private int[] hearts = new int[4];

    /**
     * Constructeur
     */
    public GrattageTile(GrattageActivity game) {
        super();

        this.game = game;

        // Création des objets nécessaires lors du dessin du carré (arrière-plan
        // et carré)
        this.mPaint = new Paint();
        // With DST_IN the mask keeps its pixels scaled by this paint's alpha, so drawing with
        // alpha 0 makes the covered pixels transparent.
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        this.mPaint.setAntiAlias(true);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setFilterBitmap(true);

        this.mBitmap = BitmapFactory.decodeResource(game.getResources(), R.drawable.grattage_bg_heart)
                .copy(Bitmap.Config.ARGB_8888, true);
        this.mBitmap = Bitmap.createScaledBitmap(this.mBitmap,
                (int) (this.mBitmap.getWidth() * this.game.ratio),
                (int) (this.mBitmap.getHeight() * this.game.ratio), true);

        this.heart = BitmapFactory.decodeResource(this.game.getResources(), R.drawable.grattage_heart_to_scratch);
        this.heart = Bitmap.createScaledBitmap(this.heart, (int) (this.heart.getWidth() * this.game.ratio),
                (int) (this.heart.getHeight() * this.game.ratio), true);

        this.canvas = new Canvas();
        this.canvas.setBitmap(this.mBitmap);

        // Math.random() is below 1, so doubling and truncating yields 0 or 1, giving each position
        // an even chance of a heart.
        this.hearts[0] = (int) (Math.random() * 2);
        this.hearts[1] = (int) (Math.random() * 2);
        this.hearts[2] = (int) (Math.random() * 2);
        this.hearts[3] = (int) (Math.random() * 2);

        int nbHearts = 0;
        for (int heart : this.hearts) {
            if (heart == 1) {
                nbHearts++;
            }
        }

        // Si aucun coeur n'a été tiré au sort, on force 2 coeurs si tutoriel
        if (Tutorial.hasTuto(game) && nbHearts == 0) {
            this.hearts[1] = 1;
            this.hearts[2] = 1;
            nbHearts = 2;
        }

        this.game.nbHearts = nbHearts;

    }

    @Override
    public void onDraw(Canvas canvas) {

        if (this.hearts[0] == 1) {
            // The cast applies to activityWidth before the integer arithmetic, and both
            // coordinates are fractions of the width; at a width of 1080 this heart sits at 86,
            // 129.
            canvas.drawBitmap(this.heart, (int) this.game.activityWidth * 8 / 100,
                    (int) this.game.activityWidth * 12 / 100, null);
        }
        if (this.hearts[1] == 1) {
            canvas.drawBitmap(this.heart, (int) this.game.activityWidth * 16 / 100,
                    (int) this.game.activityWidth * 20 / 100, null);
        }
        if (this.hearts[2] == 1) {
            canvas.drawBitmap(this.heart, (int) this.game.activityWidth * 30 / 100,
                    (int) this.game.activityWidth * 15 / 100, null);
        }
        if (this.hearts[3] == 1) {
            canvas.drawBitmap(this.heart, (int) this.game.activityWidth * 18 / 100,
                    (int) this.game.activityWidth * 30 / 100, null);
        }

        // Drawn last so the mask covers the hearts; at a width of 1000 its top-left corner is at
        // 37, 58.
        canvas.drawBitmap(this.mBitmap, (int) (this.game.activityWidth * 3.75 / 100),
                (int) (this.game.activityWidth * 5.85 / 100), this.paint);
    }

    @Override
    public void onUpdate(long milliseconds) {

    }

    @Override
    public boolean onTouch(MotionEvent event) {

        // Touches are consumed only while the game runs; otherwise false lets them pass on.
        if (this.game.gameIsStarted) {

            float x = event.getX();
            float y = event.getY();

            if (this.isInHeartGrattage(x, y)) {
                this.mPaint.setAlpha(0);
                // Subtracting the mask's drawing offset puts the circle in mask-bitmap
                // coordinates; at a width of 1000 a touch at 138, 159 clears a radius-50 circle
                // centred at 100, 100.
                this.canvas.drawCircle(
                        (int) (x - this.game.activityWidth * 3.75 / 100),
                        (int) (y - this.game.activityWidth * 5.85 / 100),
                        (int) this.game.activityWidth * 5 / 100, this.mPaint);

                this.cp++;

                if (this.cp > 100) {
                    // With the flag cleared, further touches no longer reach this block.
                    this.game.gameIsStarted = false;

                    // This counts the hearts drawn at start, not the area uncovered.
                    int nbHearts = 0;
                    for (int heart : this.hearts) {
                        if (heart == 1) {
                            nbHearts++;
                        }
                    }
                    // Enregistre le nombre de coeurs scratchés
                    ((JeuxModel) this.game.model).params = "{'value':'" + nbHearts + "'}";
                    this.game.model.runThread(JeuxModel.CALL_VALIDATE);
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Indique si le toucher se trouve dans la zone à gratter
     *
     * @param x
     *            abscisse du toucher
     * @param y
     *            ordonnée du toucher
     * @return Si le toucher est dans la zone à gratter
     */
    private boolean isInHeartGrattage(float x, float y) {

        float heartWidth = this.mBitmap.getWidth();
        float heartHeight = this.mBitmap.getHeight();
        float heartTop = (float) (this.game.activityWidth * 3.75 / 100);
        float heartLeft = (float) (this.game.activityWidth * 5.85 / 100);

        // Strict bounds, so a touch exactly on the mask's edge does not count.
        return x > heartTop && x < heartTop + heartWidth && y > heartLeft
                && y < heartLeft + heartHeight;
    }

}
