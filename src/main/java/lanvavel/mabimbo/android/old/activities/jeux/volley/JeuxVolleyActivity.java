/*
 * Runs a one-minute tilt-controlled ball game and sends the final score back through the page
 * model. resume() reads the game tag, gets the accelerometer and asks the model to refresh the
 * page, and displayVolley then builds the home screen from the server response and computes the
 * background scale. Clicking Play starts a 60-second countdown and builds the game surface with
 * the ball and hand components. Those components read the public fields isStarted, score, time and
 * matrix, and the ball component adds to score. onPause detaches the hand from the sensor, and
 * onDestroy cancels the timer, recycles bitmaps and stops the game thread.
 */
package lanvavel.mabimbo.android.old.activities.jeux.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;

/**
 * Activity to run the game 'Volley' <br>
 * 
 */
public class JeuxVolleyActivity extends CustomFragmentActivity {

	/**
	 * Created only when Play is clicked, so it stays null until then; onDestroy checks for that.
	 */
	private MiniGameView miniGameView;

	/**
	 * Texture used for the background
	 */
	public final int TEXTURE_BG = R.drawable.game_volley_bg;
	/**
	 * Decoded in displayVolley; mRectSrc covers the whole bitmap and mRectDst is the area it is
	 * drawn into, which also bounds the hand and the ball.
	 */
	private Bitmap mBitmapBg;
	private Rect mRectSrc;
	private Rect mRectDst;
	private JeuxVolleyMainGC gcHand;
	private JeuxVolleyBallonGC gcBaloon;
	private CountDownTimer countDownTimer;
	/**
	 * Raised by the ball component by 50 per hit and sent as the result when the countdown ends.
	 */
	public int score = 0;
	/**
	 * Remaining time as "mm:ss", written by the countdown and drawn by the ball component.
	 */
	public String time;
	/**
	 * Gates drawing and movement in both components; it is false until Play is clicked and again
	 * after the countdown finishes.
	 */
	public Boolean isStarted;
	SensorManager sensorManager;
	Sensor accelerometer;
	/**
	 * Uniform scale from displayVolley; matrix applies it, and both components scale their
	 * textures with matrix in their constructors.
	 */
	public float ratio;
	public Matrix matrix;

	@Override
	protected void onPause() {
		// sensorManager is assigned only when checkSession succeeds, so it can still be null here.
		if (sensorManager != null) {
			sensorManager.unregisterListener(gcHand, accelerometer);
		}
		super.onPause();
	}

	@Override
	protected void resume() {
		fullScreen = true;
		model = new JeuxModel(this);
		layout = R.layout.volley;
		launch(false, true);

		if (checkSession()) {
			addHistoryNull();

			((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));

			// get an instance of the SensorManager
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			// get an instance of the Accelerometer Sensor
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// Nothing is drawn or moved until Play sets this to true.
			isStarted = false;

			// run first thread
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
			((TextView) findViewById(R.id.volley_textViewRules)).setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 3.5f / 100f);
			sensorManager.registerListener(gcHand, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onFinish from firing after the activity is gone, where it would send
		// the score and touch the game view.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (mBitmapBg != null && !mBitmapBg.isRecycled()) {
			ImageMemoryManager.recycle(mBitmapBg);
			mBitmapBg = null;
		}
		if (gcBaloon != null) {
			gcBaloon.recycle();
		}
		if (gcHand != null) {
			gcHand.recycle();
		}
		isStarted = false;
		if (miniGameView != null) {
			miniGameView.getGameThread().setRunning(false);
		}
		super.onDestroy();
	}

	/**
	 * Display the home screen of the game
	 * 
	 * @param response Data returned by the server.
	 */
	public void displayVolley(CustomMap response) {
		// Empty until the first tick, so the ball component draws an empty time string at first.
		time = "";
		final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.volley_frameLayoutBackground);
		final LinearLayout home = (LinearLayout) findViewById(R.id.volley_home);
		final Button button = (Button) findViewById(R.id.volley_buttonPlay);

		// Without the Play button the home screen cannot work, so an error is shown and nothing
		// else is set up.
		if (button == null) {
			displayError();
		} else {
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 3.5f / 100f);

			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					home.setVisibility(View.INVISIBLE);
					button.setVisibility(View.INVISIBLE);
					frameLayout.setVisibility(View.VISIBLE);
					isStarted = true;
					// Create a timer to show the remaining time.
					countDownTimer = new CountDownTimer(60000, 1000) {
						public void onTick(long millisUntilFinished) {
							// Example: 59400 ms left gives 59 seconds and 0 minutes, which pads to
							// "00:59"; 9000 ms left gives "00:09".
							Integer seconds = (int) (millisUntilFinished / 1000);
							Integer minutes = (seconds / 60);
							seconds = seconds % 60;
							String stringSeconds = seconds.toString();
							String stringMinutes = minutes.toString();
							if (seconds < 10) {
								stringSeconds = "0" + stringSeconds;
							}
							if (minutes < 10) {
								stringMinutes = "0" + stringMinutes;
							}
							time = stringMinutes + ":" + stringSeconds;
						}

						// The score is packed into the model's params before CALL_VALIDATE. time
						// is forced to "00:00" because the last tick may not have shown zero.
						public void onFinish() {
							((JeuxModel) model).params = "{'value':'" + score + "'}";
							time = "00:00";
							model.runThread(JeuxModel.CALL_VALIDATE);
							isStarted = false;
							miniGameView.getGameThread().setRunning(false);
						}
					};
					countDownTimer.start();

					// Only the pre-render hook does work: it stretches the whole background into
					// mRectDst each frame. The components supply the game logic.
					miniGameView = new MiniGameView(JeuxVolleyActivity.this, -1) {
						@Override
						public void onGamePreRender(Canvas canvas) {
							canvas.drawBitmap(mBitmapBg, mRectSrc, mRectDst, null);
						}

						@Override
						public void onGamePostRender(Canvas canvas) {

						}

						@Override
						public void onGameUpdate(long milliseconds) {

						}

						@Override
						public boolean onGameTouch(MotionEvent event) {
							return false;
						}
					};

					// Initialize the player
					gcHand = new JeuxVolleyMainGC(JeuxVolleyActivity.this, mRectDst);
					// Initialize the balloon
					gcBaloon = new JeuxVolleyBallonGC(JeuxVolleyActivity.this, mRectDst, gcHand);

					// The hand is built before the ball because the ball's constructor takes the
					// hand's rect. Both depend on mRectDst and matrix, which displayVolley sets
					// before the button can be clicked.
					sensorManager.registerListener(gcHand, accelerometer, SensorManager.SENSOR_DELAY_UI);

					miniGameView.addGameComponent(gcBaloon);
					miniGameView.addGameComponent(gcHand);

					// Add the surface containing the game elements
					frameLayout.addView(miniGameView);
				}
			});

			// Display the reward the player can win
			TextView text = (TextView) findViewById(R.id.volley_textViewGain);
			// The response must hold winningInfos with an array field; its first element is the
			// reward that is shown.
			text.setText(getString(R.string.GAMES_REWARD, response.getMap("winningInfos").getArray("array").get(0).toString()));
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 3.5f / 100f);

			// Create background bitmap
			mBitmapBg = BitmapFactory.decodeResource(this.getResources(), TEXTURE_BG);
			// ratioW divides activityHeight by the bitmap width, and ratioH divides activityWidth
			// by the bitmap height.
			float ratioW = activityHeight / mBitmapBg.getWidth();
			float ratioH = activityWidth / mBitmapBg.getHeight();

			// If the signs differ, the negative ratio is kept. If both are negative, the one
			// closer to zero is kept. Otherwise the smaller one is kept, e.g. 1.5 and 1.78 give
			// 1.5.
			if (ratioW < 0 && ratioH > 0) {
				ratio = ratioW;
			} else if (ratioW > 0 && ratioH < 0) {
				ratio = ratioH;
			} else if (ratioW < 0 && ratioH < 0) {
				if (ratioW > ratioH) {
					ratio = ratioW;
				} else {
					ratio = ratioH;
				}
			} else if (ratioW < ratioH) {
				ratio = ratioW;
			} else {
				ratio = ratioH;
			}

			matrix = new Matrix();
			// The same factor is used on both axes, so sprites scaled with this matrix keep their
			// proportions.
			matrix.postScale(ratio, ratio);

			// Initialize values
			initBG();

			// Sizes the game frame to the drawing area computed by initBG.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mRectDst.right, mRectDst.bottom);
			frameLayout.setLayoutParams(params);
			// Display Easter Egg
			EventEasterNew.getInstance(this).setEggAtPosition((LinearLayout) findViewById(R.id.volley_home), 10, 0.0f, 0.0f, activityWidth * 5.0f / 100f, activityWidth * 5f / 100f,
					Gravity.BOTTOM | Gravity.END);
		}
	}

	public void initBG() {
		final int width = mBitmapBg.getWidth();
		final int height = mBitmapBg.getHeight();

		mRectSrc = new Rect(0, 0, width, height);
		// activityHeight is used as this rect's width and activityWidth as its height.
		mRectDst = new Rect(0, 0, (int) activityHeight, (int) activityWidth);
	}
}
