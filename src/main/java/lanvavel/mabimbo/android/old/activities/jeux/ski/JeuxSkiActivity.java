/*
 * Runs the ski mini-game screen. resume checks the session, fixes the game tag to SKI, sizes the
 * rules text and asks the model to refresh the page. displaySki places an egg through
 * EventEasterNew. If the response says the player has no ski, it shows a popup that leads to the
 * shop. Otherwise it lays out the play area and sizes the background. Pressing play swaps in a
 * game view that draws the background and hosts an accelerometer-driven decor component. end sends
 * the static score through the model.
 */
package lanvavel.mabimbo.android.old.activities.jeux.ski;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;

public class JeuxSkiActivity extends CustomFragmentActivity {

	public final static int TEXTURE_BG = R.drawable.game_ski_game_bg;
	private Bitmap mBitmapBg;
	private Rect mRectSrc;
	private Rect mRectDst;

	public float centerX, centerY;
	public float ratio;
	public Boolean isStarted;

	// Animation var
	public String time;

	/**
	 * Static, so every instance shares one value; resume resets it to 0 and end reads it when
	 * validating.
	 */
	public static int score = 0;

	// Sensor
	SensorManager sensorManager;
	Sensor accelerometer;

	// Mini game
	private MiniGameView miniGameView;

	// Components
	private JeuxSkiDecorsGC gcDecord;

	public Matrix matrix;

	/** Lifecycle */
	protected void resume() {
		fullScreen = true;
		model = new JeuxModel(this);
		layout = R.layout.ski;
		launch(false, true);

		// Setup runs only with a valid session; otherwise sensorManager stays null, which onPause
		// guards against.
		if (checkSession()) {
			addHistoryNull();

			((JeuxModel) model).gameTag = JeuxModel.SKI;

			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(gcDecord, accelerometer,
					SensorManager.SENSOR_DELAY_UI);

			isStarted = false;

			score = 0;

			TextView textRules = (TextView) findViewById(R.id.ski_rules);
			// Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the size is 3.5% of activity width in
			// pixels, for example 37.8 px for a 1080-wide activity.
			textRules.setTextSize(0, (activityWidth * 3.5f) / 100);

			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}
	}

	/**
	 * Stops accelerometer delivery to the decor component while the screen is paused.
	 */
	protected void onPause() {
		if (sensorManager != null)
			sensorManager.unregisterListener(gcDecord, accelerometer);
		super.onPause();
	}

	/**
	 * Frees the background bitmap and decor resources and stops the game loop thread, which exists
	 * only once play was pressed. Unlike the safari screen, it does not show the menu here.
	 */
	protected void onDestroy() {
		super.onDestroy();
		ImageMemoryManager.recycle(mBitmapBg);
		if (gcDecord != null)
			gcDecord.recycle();
		isStarted = false;
		if (miniGameView != null)
			miniGameView.getGameThread().setRunning(false);
	}

	/*
	 * API Methods
	 */

	public void displaySki(CustomMap response) {

		EventEasterNew
				.getInstance(this)
				.setEggAtPosition(
						activityView,
						8, 0,
						(activityWidth * 10) / 100,
						(activityWidth * 5) / 100, 0, Gravity.END);

		// Without ski the game never starts. Only the popup appears, and its single button (index
		// 0, the one added below) closes it and opens the shop product list with a fixed shop id
		// and category.
		if (response.getBoolean("haveSki") == false) {

			popup = new CustomPopup(this,
					getString(R.string.MONTAGNE_PLAY_SKI_TITLE),
					getString(R.string.MONTAGNE_NO_SKI_INFOS));

			popup.addButton(getString(R.string.MONTAGNE_NO_SKI_BUY_BTN), null);
			popup.show();

			popup.getButton(0).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popup.closePopup();

					CustomMap params = new CustomMap();
					params.put("shopId", "s-4_tpi-16");
					params.put("category", "5");

					goToActivity(JeuxSkiActivity.this,
							ShopProductsActivity.class, params, true);
				}
			});

		} else {

			time = "";

			final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ski_frameLayoutBackground);
			final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ski_linearLayoutAccueil);
			final RelativeLayout relativePlay = (RelativeLayout) findViewById(R.id.ski_relativeLayoutPlay);
			LinearLayout linearLayoutVertical = (LinearLayout) findViewById(R.id.ski_linearLayoutVertical);

			ImageView imageViewInfo = (ImageView) findViewById(R.id.ski_imageViewInfo);

			// Every size and margin here is a fraction of activity width. At width 1080 the
			// vertical layout gets a bottom margin of 54, and the info image is asked for 345.6 by
			// 216 with a bottom margin of 21.6.
			V builder = new V();
			builder.setMarginBottom((activityWidth * 5) / 100f);
			builder.set(linearLayoutVertical);
			builder.setSize((activityWidth * 32) / 100f,
					(activityWidth * 20) / 100f);
			builder.setMarginBottom((activityWidth * 2) / 100f);
			builder.set(imageViewInfo);

			ImageButton buttonPlay = (ImageButton) findViewById(R.id.ski_imageButtonPlay);
			final TextView textViewPlay = (TextView) findViewById(R.id.ski_textViewPlay);

			builder.setSize(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			builder.setMargin((activityWidth * 1) / 100f);
			builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			builder.set(relativePlay);

			// When the play button is absent from the layout, the screen goes to the connection
			// activity instead of building the game.
			if (buttonPlay == null) {
				// reconnexion
				goToActivity(this, ConnexionActivity.class);
			} else {
				// Play button
				buttonPlay.setBackgroundResource(R.drawable.game_ski_bt_jouer);
				// The play button is 42.3% by 10% of activity width, for example 456.84 by 108 at
				// width 1080.
				builder.setSize((activityWidth * 42.3f) / 100,
						(activityWidth * 10) / 100);
				builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
				builder.set(buttonPlay);

				builder.setSize(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
				builder.setMarginLeft((activityWidth * 1) / 100f);
				builder.setMarginRight((activityWidth * 1) / 100f);
				builder.setMarginTop((activityWidth * 4) / 100f);
				builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
				builder.set(textViewPlay);

				// The text size is in pixels (unit 0), 3.5% of activity width.
				textViewPlay.setTextSize(0, (activityWidth * 3.5f) / 100);
				textViewPlay.setTextColor(Color.WHITE);
				textViewPlay.setText(getString(R.string.JOUER));
				textViewPlay.setGravity(Gravity.CENTER_HORIZONTAL);

				// This runs only on a click after displaySki has returned, so mBitmapBg and the
				// rectangles from initBG below are ready for the game view and decor component.
				buttonPlay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						relativePlay.setVisibility(View.INVISIBLE);
						frameLayout.setVisibility(View.VISIBLE);
						linearLayout.setVisibility(View.INVISIBLE);
						linearLayout.setBackgroundColor(U.getColor(
								JeuxSkiActivity.this, R.color.black));
						isStarted = true;

						miniGameView = new MiniGameView(JeuxSkiActivity.this, Color.RED) {
							@Override
							public void onGameUpdate(long pGameTime) {
							}

							@Override
							public boolean onGameTouch(MotionEvent touch) {
								return false;
							}

							@Override
							public void onGamePreRender(Canvas canvas) {
								canvas.drawBitmap(mBitmapBg, mRectSrc,
										mRectDst, null);
							}

							@Override
							public void onGamePostRender(Canvas canvas) {
							}
						};

						gcDecord = new JeuxSkiDecorsGC(JeuxSkiActivity.this,
								mRectDst);
						sensorManager.registerListener(gcDecord,
								accelerometer, SensorManager.SENSOR_DELAY_UI);

						miniGameView.addGameComponent(gcDecord);

						// resize frameLayout
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								mRectDst.right, mRectDst.bottom);
						// The frame is sized to mRectDst's right and bottom, which are
						// activityHeight and activityWidth, matching where the background is
						// drawn.
						frameLayout.setLayoutParams(params);

						frameLayout.addView(miniGameView);
					}
				});

				mBitmapBg = BitmapFactory.decodeResource(getResources(),
						TEXTURE_BG);

				// These ratios pair display height with bitmap width and display width with bitmap
				// height. With positive values the smaller one wins. For example, a 1080x1920
				// display and a 2400x1200 bitmap give 0.8 and 0.9, so ratio is 0.8. Here ratio
				// feeds only centerY, since mRectDst does not use it.
				float ratio1 = (float) display.getHeight()
						/ mBitmapBg.getWidth();
				float ratio2 = (float) display.getWidth()
						/ mBitmapBg.getHeight();

				if (ratio1 < 0 && ratio2 > 0) {
					ratio = ratio1;
				} else if (ratio1 > 0 && ratio2 < 0) {
					ratio = ratio2;
				} else if (ratio1 < 0 && ratio2 < 0) {
					if (ratio1 > ratio2) {
						ratio = ratio1;
					} else {
						ratio = ratio2;
					}
				} else {
					if (ratio1 < ratio2) {
						ratio = ratio1;
					} else {
						ratio = ratio2;
					}
				}

				initBG();
			}
		}
	}

	/**
	 * Builds a one-entry params string from the static score before starting the validate call;
	 * unlike the safari screen, it does not call showMenu.
	 */
	public void end() {

		((JeuxModel) model).params = "{'value':'" + score + "'}";
		// CALL_VALIDATE sends only the score.
		model.runThread(JeuxModel.CALL_VALIDATE);
	}

	/**
	 * The source is the full bitmap. The destination ignores ratio and spans activityHeight wide
	 * by activityWidth tall, so the background is stretched to those swapped activity dimensions.
	 * centerY is 40% of the bitmap height times ratio, and centerX is half the destination width.
	 * For example, height 1200 at ratio 0.8 gives centerY 384, and activityHeight 1920 gives
	 * centerX 960.
	 */
	public void initBG() {

		int mBgWidth = mBitmapBg.getWidth();
		int mBgHeight = mBitmapBg.getHeight();

		mRectSrc = new Rect(0, 0, mBgWidth, mBgHeight);
		mRectDst = new Rect(0, 0, (int) activityHeight, (int) activityWidth);
		centerY = (int) ((mBgHeight * ratio) * 40 / 100);

		centerX = mRectDst.right / 2;
	}

}
