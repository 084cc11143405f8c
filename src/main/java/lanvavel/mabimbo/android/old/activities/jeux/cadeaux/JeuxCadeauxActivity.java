/*
 * Runs a tilt-controlled gift-catching mini game and sends its final score back through the game
 * model. resume loads the layout through the model, reads the game tag from the intent and
 * registers the accelerometer listener. displayCadeaux picks one scale factor that fits the
 * background to the screen and lays out the play button. A click on that button scales the
 * background, builds the basket and gift components, and adds a MiniGameView that draws the
 * background under them. The gifts component calls end with the score once the round is over, and
 * onDestroy releases the bitmaps and stops the game thread.
 */
package lanvavel.mabimbo.android.old.activities.jeux.cadeaux;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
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

public class JeuxCadeauxActivity extends CustomFragmentActivity
{
    public static final int TEXTURE_BG = R.drawable.game_noel_fond;

    /**
     * Set in displayCadeaux from the scaled background size; the basket reads centerX to start in
     * the middle.
     */
    public Integer centerX, centerY;
    /**
     * Gates drawing and updating in the gifts component: true after the play click, false once the
     * round ends or the activity is destroyed.
     */
    public Boolean isStarted = false;

    /**
     * One factor for both axes, so the background keeps its aspect ratio when scaled.
     */
    private float ratio;
    private Bitmap mBitmapBg;
    private Rect mRectSrc, mRectDst;

    /**
     * Built in initBG and read by the basket and each gift to scale their textures, so every
     * sprite gets the same scale as the background; it must exist before those components are
     * created.
     */
    public Matrix matrix;

    private Sensor accelerometer;
    SensorManager sensorManager;

    private MiniGameView miniGameView;

    private JeuxCadeauxBasketGC gcBasket;
    private JeuxCadeauxGiftsGC gcGifts;

    @Override
    protected void resume()
    {
        fullScreen = true;
        model = new JeuxModel(this);
        layout = R.layout.cadeaux;

        launch();
        addHistoryNull();

        // When the session check fails, no sensor is set up and sensorManager stays null, which
        // onPause checks for.
        if (checkSession())
        {
            ((JeuxModel)model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));

            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(gcBasket, accelerometer, SensorManager.SENSOR_DELAY_UI);

            model.runThread(JeuxModel.CALL_REFRESH_PAGE);
        }
    }

    @Override
    protected void onPause()
    {
        // Stops tilt readings while paused; the null check covers a resume where the session check
        // failed.
        if (sensorManager != null)
            sensorManager.unregisterListener(gcBasket, accelerometer);
        super.onPause();
    }

    public void displayCadeaux()
    {
        mBitmapBg = BitmapFactory.decodeResource(getResources(), TEXTURE_BG);

        // Screen size over bitmap size on each axis; a factor above 1 enlarges the bitmap and one
        // below 1 shrinks it.
        float ratioX = (float) getResources().getDisplayMetrics().widthPixels / mBitmapBg.getWidth();
        float ratioY = (float) getResources().getDisplayMetrics().heightPixels / mBitmapBg.getHeight();

        // In the usual case where both ratios are non-negative, the last branch keeps the smaller
        // one so the scaled bitmap fits on both axes. Example: screen 1080x1920 and bitmap
        // 800x1000 give ratioX 1.35 and ratioY 1.92, so ratio is 1.35. The earlier branches handle
        // negative ratios.
        if (ratioX < 0 && ratioY > 0)
            ratio = ratioX;
        else if (ratioX > 0 && ratioY < 0)
            ratio = ratioY;
        else if (ratioX < 0 && ratioY < 0)
        {
            if (ratioX > ratioY)
                ratio = ratioX;
            else
                ratio = ratioY;
        }
        else
        {
            if (ratioX < ratioY)
                ratio = ratioX;
            else
                ratio = ratioY;
        }

        // With the example above, centerX is 800*1.35/2 = 540, the horizontal middle of the scaled
        // background, and centerY is 1000*1.35/2.6 ≈ 519.
        centerY = (int) (mBitmapBg.getHeight() * ratio / 2.6);
        centerX = (int) (mBitmapBg.getWidth() * ratio / 2.0F);

        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.cadeaux_frameLayoutBackground);
        final RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.cadeaux_linearLayoutAccueil);

        V layoutBuilder = new V();

        final ImageButton buttonPlay = (ImageButton) findViewById(R.id.cadeaux_imageButtonPlay);
        final RelativeLayout relativePlay = (RelativeLayout) findViewById(R.id.cadeaux_relativeLayoutPlay);
        final TextView textViewPlay = (TextView) findViewById(R.id.cadeaux_textViewPlay);

        // Sizes are percentages of activityWidth: a 42.3% by 10% play area with a 10% bottom
        // margin, centred at the bottom; the button and its label then fill that area.
        layoutBuilder.setSize(42.3f*activityWidth/100, 10f*activityWidth/100);
        layoutBuilder.setMarginBottom(10f*activityWidth/100);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
        layoutBuilder.set(relativePlay);

        buttonPlay.setBackgroundResource(R.drawable.game_noel_jouer);
        layoutBuilder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(buttonPlay);

        layoutBuilder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(textViewPlay);

        textViewPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, 3.5f*activityWidth/100);
        textViewPlay.setTextColor(Color.WHITE);
        textViewPlay.setText(getString(R.string.JOUER));
        textViewPlay.setGravity(Gravity.CENTER_HORIZONTAL);

        // The game is only built on this click, so the sensor, scale factor and background decoded
        // above are ready before any component needs them.
        buttonPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Caché
                relativePlay.setVisibility(View.INVISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.INVISIBLE);
                linearLayout.setBackgroundColor(U.getColor(JeuxCadeauxActivity.this, R.color.black));

                // Must be true before the components run, because the gifts component neither
                // draws nor updates while it is false.
                isStarted = true;

                miniGameView = new MiniGameView(JeuxCadeauxActivity.this, Color.BLACK)
                {
                    @Override
                    public void onGameUpdate(long milliseconds) {}

                    @Override
                    public boolean onGameTouch(MotionEvent event) { return false; }

                    @Override
                    public void onGamePreRender(Canvas canvas)
                    {
                        // Draws the whole scaled background at the origin on every frame, before
                        // the game components draw.
                        canvas.drawBitmap(mBitmapBg, mRectSrc, mRectDst, null);
                    }

                    @Override
                    public void onGamePostRender(Canvas canvas) {}
                };

                // Must run before the components are created, because they read matrix and
                // mRectDst.
                initBG();

                gcBasket = new JeuxCadeauxBasketGC(mRectDst, JeuxCadeauxActivity.this);
                // The gifts component gets the basket's own Rect object, and the basket moves that
                // object in place, so collision checks always see where the basket currently is.
                gcGifts = new JeuxCadeauxGiftsGC(getResources(), mRectDst, gcBasket.getRect(), JeuxCadeauxActivity.this);
                miniGameView.addGameComponent(gcGifts);
                miniGameView.addGameComponent(gcBasket);

                // Registers the basket that was just created, so tilt readings reach it and move
                // it.
                sensorManager.registerListener(gcBasket, accelerometer, SensorManager.SENSOR_DELAY_UI);

                // Sizes the game frame to the scaled background, which initBG has just replaced.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mBitmapBg.getWidth(), mBitmapBg.getHeight());

                frameLayout.setLayoutParams(params);
                frameLayout.addView(miniGameView);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Releases the background bitmap; the basket and gifts then release their own bitmaps when
        // they exist.
        ImageMemoryManager.recycle(mBitmapBg);

        if (gcBasket != null)
            gcBasket.recycle();

        if (gcGifts != null)
            gcGifts.recycle();

        // Stops the gifts component from drawing or updating while the thread winds down.
        isStarted = false;

        if (miniGameView != null)
            miniGameView.getGameThread().setRunning(false);
    }

    /**
     * Called by the gifts component on the UI thread once the round is over. With a score of 7,
     * params becomes {'value':'7'} before the validate call runs.
     */
    public void end(int score)
    {
        ((JeuxModel)model).params = "{'value':'" + score + "'}";
        model.runThread(JeuxModel.CALL_VALIDATE);
    }

    /**
     * Scales the background by ratio and sets the rectangle that the background and components use
     * as their play area.
     */
    public void initBG()
    {
        matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        // Replaces the decoded bitmap with the scaled copy, so later size reads in the click
        // handler get the scaled size.
        mBitmapBg = Bitmap.createBitmap(mBitmapBg, 0, 0, mBitmapBg.getWidth(), mBitmapBg.getHeight(), matrix, true);

        mRectSrc = new Rect(0, 0, mBitmapBg.getWidth(), mBitmapBg.getHeight());

        int containerWidth = mBitmapBg.getWidth();
        int containerHeight = mBitmapBg.getHeight();
        int componentWidth = containerWidth;
        int componentHeight = containerHeight;
        // The component has the same width as the container, so left is 0 and mRectDst covers the
        // whole scaled bitmap; for 1080x1350 it is (0,0,1080,1350).
        int componentPositionLeft = (containerWidth / 2) - (componentWidth / 2);
        int componentPositionTop = 0; // 0 is top bro
        mRectDst = new Rect(componentPositionLeft, componentPositionTop, componentPositionLeft + componentWidth, componentPositionTop + componentHeight);
    }
}
