/*
 * Runs a Halloween mini-game screen: resume checks the session, resets the static score and the
 * ghost list and asks the model to refresh the page, while displayHalloween lays out a play button
 * and scales the background and five decor images by one screen-fit ratio. Pressing play hides the
 * home layout, builds a MiniGameView that paints the background every frame and adds two ghost
 * components that the activity also keeps. end sends the score to the model for validation, and
 * onDestroy recycles the background and the ghosts and stops the game thread.
 */
package lanvavel.mabimbo.android.old.activities.jeux.halloween;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;

import java.util.ArrayList;

public class JeuxHalloweenActivity extends CustomFragmentActivity {

    /**
     * La texture de l'arrière-plan
     */
    public static final int TEXTURE_BG = R.drawable.game_halloween_fond;

    /**
     * Static, so it is shared by every instance and outlives the activity; resume sets it back to
     * 0 before each game.
     */
    public static int score = 0;
    public Bitmap mBitmapTronc;
    public Bitmap mBitmapCitrouille;
    public Bitmap mBitmapHibou;
    public Bitmap mBitmapArbre;
    public Bitmap mBitmapTombe;
    /**
     * Le Bitmap de l'arrière-plan
     */
    private Bitmap mBitmapBg;

    /**
     * Les rectangles de l'arrière-plan
     */
    private Rect mRectDst;
    private Rect mRectSrc;

    public float centerY;
    public float centerX;


    public Boolean isStarted;
    public String time;

    /**
     * Kept alongside the game view so onDestroy can recycle each ghost.
     */
    public ArrayList<JeuxHalloweenFantomeGC> gcFantomes;

    /**
     * Built in initBG; the decor bitmaps in displayHalloween are scaled with it, so they must be
     * created after initBG.
     */
    public Matrix matrix;

    /**
     * Screen-fit factor chosen in displayHalloween; the background and decor bitmaps are scaled by
     * it.
     */
    public float ratio;

    /**
     * GameView
     */
    private MiniGameView miniGameView;

    @Override
    protected void resume() {

        // These fields are set, and the model created, before launch() so they are in place when
        // it runs.
        super.fullScreen = true;

        this.model = new JeuxModel(this);

        // On définit l'ID de la vue
        super.layout = R.layout.halloween;

        super.launch();

        // Nothing below runs without a valid session, which is why gcFantomes can still be null in
        // onDestroy.
        if (super.checkSession()) {
            this.addHistoryNull();
            ((JeuxModel) this.model).gameTag = Integer.parseInt(this.getIntent().getStringExtra("game"));
            this.isStarted = false;
            score = 0;
            this.gcFantomes = new ArrayList<JeuxHalloweenFantomeGC>();
            this.model.runThread(JeuxModel.CALL_REFRESH_PAGE);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // On libère le Bitmap de l'arrière-plan
        ImageMemoryManager.recycle(this.mBitmapBg);

        if (this.gcFantomes != null) {
            for (int i = 0; i < this.gcFantomes.size(); i++) {
                this.gcFantomes.get(i).recycle();
            }
        }
        this.isStarted = false;
        if (this.miniGameView != null) {
            // Asks the view's game thread to stop once the activity is destroyed.
            this.miniGameView.getGameThread().setRunning(false);
        }
    }

    public void displayHalloween() {

        // On réinitialise le temps
        this.time = "";

        final FrameLayout flHalloween = (FrameLayout) this
                .findViewById(R.id.halloween_frameLayoutBackground);
        final RelativeLayout rlAccueil = (RelativeLayout) this
                .findViewById(R.id.halloween_linearLayoutAccueil);

        V layoutBuilder = new V();

        // Bouton JOUER
        final ImageButton ibButtonJouer = (ImageButton) this
                .findViewById(R.id.halloween_imageButtonPlay);

        final RelativeLayout rlButton = (RelativeLayout) this
                .findViewById(R.id.halloween_relativeLayoutPlay);

        // TextViewPlay
        final TextView tvPlay = (TextView) this.findViewById(R.id.halloween_textViewPlay);

        // Sizes follow the activity width: at 1080 px the play area is about 457 by 108 px with a
        // 108 px bottom margin.
        layoutBuilder.setSize(this.activityWidth * 42.3f / 100,
                this.activityWidth * 10.0f / 100);
        layoutBuilder.setMarginBottom(this.activityWidth * 10.0f / 100);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
        layoutBuilder.set(rlButton);

        ibButtonJouer.setBackgroundResource(R.drawable.game_halloween_jouer);

        // -1 and -2 equal Android's MATCH_PARENT and WRAP_CONTENT values.
        layoutBuilder.setSize(-1f, -1f);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(ibButtonJouer);


        layoutBuilder.setSize(-1f, -2f);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(tvPlay);

        tvPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 3.5f / 100);
        tvPlay.setTextColor(Color.WHITE);
        tvPlay.setText(this.getString(R.string.JOUER));
        tvPlay.setGravity(Gravity.CENTER_HORIZONTAL);

        // The listener reads mBitmapBg and mRectDst, which are assigned further down this method;
        // this works because a click can only arrive after displayHalloween has returned.
        ibButtonJouer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rlButton.setVisibility(View.INVISIBLE);

                flHalloween.setVisibility(View.VISIBLE);

                rlAccueil.setVisibility(View.INVISIBLE);

                rlAccueil.setBackgroundColor(U.getColor(
                        JeuxHalloweenActivity.this, R.color.black));
                JeuxHalloweenActivity.this.isStarted = true;

                // Only the pre-render hook does work, drawing the scaled background into mRectDst
                // each frame; the other hooks are empty or return false.
                JeuxHalloweenActivity.this.miniGameView = new MiniGameView(
                        JeuxHalloweenActivity.this, Color.BLACK) {

                    @Override
                    public void onGameUpdate(long milliseconds) {
                    }

                    @Override
                    public boolean onGameTouch(MotionEvent event) {
                        return false;
                    }

                    @Override
                    public void onGamePreRender(Canvas canvas) {
                        // Rendu de l'arrière-plan
                        canvas.drawBitmap(JeuxHalloweenActivity.this.mBitmapBg,
                                JeuxHalloweenActivity.this.mRectSrc,
                                JeuxHalloweenActivity.this.mRectDst, null);
                    }

                    @Override
                    public void onGamePostRender(Canvas canvas) {
                    }
                };

                // Créations des fantomes
                for (int i = 0; i < 2; i++) {
                    // Ghosts are numbered 1 and 2 and each gets the background's destination
                    // rectangle.
                    JeuxHalloweenFantomeGC fantomeGC = new JeuxHalloweenFantomeGC(
                            JeuxHalloweenActivity.this, i + 1,
                            JeuxHalloweenActivity.this.mRectDst);
                    JeuxHalloweenActivity.this.gcFantomes.add(fantomeGC);
                    JeuxHalloweenActivity.this.miniGameView.addGameComponent(fantomeGC);
                }

                // The frame takes the scaled background's exact pixel size, matching what initBG
                // produced.
                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        JeuxHalloweenActivity.this.mBitmapBg.getWidth(),
                        JeuxHalloweenActivity.this.mBitmapBg.getHeight());
                flHalloween.setLayoutParams(params);
                flHalloween.addView(JeuxHalloweenActivity.this.miniGameView);

            }
        });

        // On initialise le Bitmap de l'arrière-plan avec l'image du fond
        this.mBitmapBg = BitmapFactory.decodeResource(this.getResources(),
                JeuxHalloweenActivity.TEXTURE_BG);

        float ratioW = (float) this.getResources().getDisplayMetrics().widthPixels
                / this.mBitmapBg.getWidth();
        float ratioH = (float) this.getResources().getDisplayMetrics().heightPixels
                / this.mBitmapBg.getHeight();

        if (ratioW < 0 && ratioH > 0) {
            this.ratio = ratioW;
        } else if (ratioW > 0 && ratioH < 0) {
            this.ratio = ratioH;
        } else if (ratioW < 0 && ratioH < 0) {
            if (ratioW > ratioH) {
                this.ratio = ratioW;
            } else {
                this.ratio = ratioH;
            }
        } else {
            // With both ratios positive the smaller one is kept so the whole background fits: an
            // 800 by 1000 image on a 1080 by 1920 screen gives 1.35 and 1.92, so 1.35.
            if (ratioW < ratioH) {
                this.ratio = ratioW;
            } else {
                this.ratio = ratioH;
            }
        }

        // centerY lies 1/1.8 (about 56%) of the way down the scaled height, truncated to whole
        // pixels; in the example above 1350/1.8 gives 750, and centerX is 540.
        this.centerY = (int) (this.mBitmapBg.getHeight() * this.ratio / 1.8);
        this.centerX = this.mBitmapBg.getWidth() * this.ratio / 2.0f;

        // Initialisation du fond
        this.initBG();

        // Must follow initBG, because each decor image is scaled with the matrix that initBG
        // builds from ratio.
        this.mBitmapTronc = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.game_halloween_cache1);
        this.mBitmapTronc = Bitmap.createBitmap(this.mBitmapTronc, 0, 0, this.mBitmapTronc.getWidth(),
                this.mBitmapTronc.getHeight(), this.matrix, true);
        this.mBitmapCitrouille = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.game_halloween_cache2);
        this.mBitmapCitrouille = Bitmap.createBitmap(this.mBitmapCitrouille, 0, 0,
                this.mBitmapCitrouille.getWidth(), this.mBitmapCitrouille.getHeight(),
                this.matrix, true);
        this.mBitmapHibou = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.game_halloween_cache4);
        this.mBitmapHibou = Bitmap.createBitmap(this.mBitmapHibou, 0, 0,
                this.mBitmapHibou.getWidth(), this.mBitmapHibou.getHeight(),
                this.matrix, true);
        this.mBitmapTombe = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.game_halloween_cache5);
        this.mBitmapTombe = Bitmap.createBitmap(this.mBitmapTombe, 0, 0,
                this.mBitmapTombe.getWidth(), this.mBitmapTombe.getHeight(),
                this.matrix, true);
        this.mBitmapArbre = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.game_halloween_cache3);
        this.mBitmapArbre = Bitmap.createBitmap(this.mBitmapArbre, 0, 0,
                this.mBitmapArbre.getWidth(), this.mBitmapArbre.getHeight(),
                this.matrix, true);

    }

    /**
     * Writes the static score into the model's params before requesting validation, e.g. a score
     * of 7 gives {'value':'7'}.
     */
    public void end() {
        ((JeuxModel) this.model).params = "{'value':'" + JeuxHalloweenActivity.score + "'}";
        this.model.runThread(JeuxModel.CALL_VALIDATE);
    }

    /**
     * Initialisation de l'arrière-plan
     */
    public void initBG() {

        this.matrix = new Matrix();
        // One factor on both axes, so the background keeps its proportions.
        this.matrix.postScale(this.ratio, this.ratio);

        // Replaces the decoded bitmap with its scaled copy, so every size taken from mBitmapBg
        // below is already scaled.
        this.mBitmapBg = Bitmap.createBitmap(this.mBitmapBg, 0, 0,
                this.mBitmapBg.getWidth(), this.mBitmapBg.getHeight(), this.matrix,
                true);
        // On définit le rectangle source, c'est-à-dire l'image entière
        this.mRectSrc = new Rect(0, 0, this.mBitmapBg.getWidth(),
                this.mBitmapBg.getHeight());

        // Puis on définit le rectangle destination, l'image centrée en largeur
        int newWidth = this.mBitmapBg.getWidth();
        int newHeight = this.mBitmapBg.getHeight();

        // Abscisse de gauche pour centrer l'image dans son conteneur
        int cBGrDst = this.mBitmapBg.getWidth() / 2 - newWidth / 2;
        // newWidth equals the bitmap width, so the left offset is width/2 minus width/2, which is
        // 0 for odd widths too; the destination is the bitmap's own size at the top-left corner,
        // e.g. 0,0 to 1080,1350.
        this.mRectDst = new Rect(cBGrDst, 0, newWidth + cBGrDst,
                newHeight);
    }

}
