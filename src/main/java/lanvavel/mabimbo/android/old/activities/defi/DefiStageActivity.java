/*
 * Shows a challenge result screen. It reads both players' scores, names, ids and a bo count from
 * the launching intent, then sizes and fills two avatars, two name labels and two score bars. A
 * countdown timer raises both bars until each reaches its player's score. When both bars stop, a
 * win or lose sound plays and the hidden result panel is shown. In parallel the model fetches the
 * challenge view, and its reply plays a crowd sound.
 */
package lanvavel.mabimbo.android.old.activities.defi;

import android.media.AudioManager;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.interfaces.NavigationBarInterface;

public class DefiStageActivity extends CustomFragmentActivity implements NavigationBarInterface {

	@Override
	public void titleBarRightButtonClickListener(View view){
		openOptionsMenu();
	}
	
	/**
	 * Static, so the timer's callbacks read the scores last parsed from the intent; the integer
	 * parts set how far each bar climbs.
	 */
	private static Float myPoints;
	private static Float herPoints;
	/**
	 * Read by DefiStageModel.modelCall when the background viewFor call runs.
	 */
	public static Integer currentDefiId;

	/**
	 * Set once both bars have stopped, so the result sound and panel are shown only one time.
	 */
	private Boolean already;
	private CountDownTimer countDown;

	private int pageDefis;

	@Override
	protected void resume() {
		model = new DefiStageModel(this);
		layout = R.layout.defi_stage;
		launch(true);

		if (checkSession()) {
			addHistoryNull();

			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			model.runThread(DefiStageModel.CALL_VIEWFOR);

			// Each of these extras must be present and numeric, or the parse throws.
			myPoints = Float.parseFloat(getIntent()
					.getStringExtra("myPoints"));
			herPoints = Float.parseFloat(getIntent().getStringExtra(
					"herPoints"));
			Integer herId = Integer.parseInt(getIntent().getStringExtra(
					"herId"));
			Integer bo = Integer.parseInt(getIntent().getStringExtra("bo"));
			String myPseudo = getIntent().getStringExtra("myPseudo");
			String herPseudo = getIntent().getStringExtra("herPseudo");

			currentDefiId = Integer.parseInt(getIntent().getStringExtra(
					"defiId"));

			pageDefis = getIntent().getIntExtra("page", DefiActivity.PAGE_DEFI_ACCEPTED);

			final ImageView imageViewBimbo1 = (ImageView) findViewById(R.id.defi_imageViewBimbo1);
			ImageView imageViewBimbo2 = (ImageView) findViewById(R.id.defi_imageViewBimbo2);

			TextView textViewBimbo1 = (TextView) findViewById(R.id.defi_textViewBimbo1);
			TextView textViewBimbo2 = (TextView) findViewById(R.id.defi_textViewBimbo2);

			final ProgressBar progressBarBimbo1 = (ProgressBar) findViewById(R.id.defi_progressBarBimbo1);
			final ProgressBar progressBarBimbo2 = (ProgressBar) findViewById(R.id.defi_progressBarBimbo2);

			TextView textViewResultat = (TextView) findViewById(R.id.defi_textViewResultat);

			// The cast applies to activityHeight alone and the rest is integer math, so a height
			// of 1000 gives bars 350 px wide.
			progressBarBimbo1.getLayoutParams().width = (int) activityHeight * 35
					/ 100;
			progressBarBimbo2.getLayoutParams().width = (int) activityHeight * 35
					/ 100;

			progressBarBimbo1.setProgressDrawable(U.getDrawable(this,
					R.drawable.progress_bar_horizontal));
			progressBarBimbo2.setProgressDrawable(U.getDrawable(this,
					R.drawable.progress_bar_horizontal));

			progressBarBimbo1.setProgress(50);

			// The width is halved in integer math before the float division, so a 1080-px display
			// gives 540 / 400 = 1.35.
			Float ratio = display.getWidth() / 2 / 400.0F;

			image.load(Global.getUrlBimbo()).ratio(ratio).loader().into(imageViewBimbo1);
			image.load(Global.getUrlBimboById(herId)).ratio(ratio).loader().into(imageViewBimbo2);

			textViewBimbo1.setText(myPseudo);
			textViewBimbo2.setText(herPseudo);

			textViewBimbo1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));
			textViewBimbo2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));

			progressBarBimbo1.setMax(100);
			progressBarBimbo2.setMax(100);

			final RelativeLayout relativeResultat = (RelativeLayout) findViewById(R.id.defi_relativeResultat);

			relativeResultat.getLayoutParams().width = (int) activityHeight * 75
					/ 100;

			relativeResultat.setVisibility(View.INVISIBLE);

			already = false;

			final TextView button = (TextView) findViewById(R.id.defi_textViewButton);
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			// Ticks every 20 ms for up to 20 s, about 1000 ticks. Each tick raises each unfinished
			// bar by one, so a score of 42.7 stops its bar at 42 after 42 ticks.
			countDown = new CountDownTimer(20000, 20) {

				int progress1 = 0;
				int progress2 = 0;
				boolean ready1 = false;
				boolean ready2 = false;
				
				@Override
				public void onTick(long millisUntilFinished) {

					if (!ready1) {
						progress1++;
						progressBarBimbo1.setProgress(progress1);
					}
					if (!ready2) {
						progress2++;
						progressBarBimbo2.setProgress(progress2);
					}
					// intValue truncates the score. Because the increment runs first, a score of 0
					// still leaves its bar at 1.
					if (progress1 >= myPoints.intValue()) {
						ready1 = true;
					}
					if (progress2 >= herPoints.intValue()) {
						ready2 = true;
					}

					if (ready1 && ready2 && !already) {
						already = true;
						// Equal scores take the else branch and play the losing sound.
						if (myPoints > herPoints) {
							playMusic("ole.wav");
						} else {

							playMusic("huee.wav");
						}
						relativeResultat.setVisibility(View.VISIBLE);
						cancel();
					}
				}

				@Override
				public void onFinish() {}
			}.start();

			// Uses the same strict comparison as onTick, so a tie gets the losing title. A bo of 0
			// fills the placeholder with an empty string and adds no suffix; a bo of 3 fills it
			// with "3" and appends the BO string.
			String title = "";
			if (myPoints > herPoints) {
				if(bo == 0){
					title = getString(R.string.DEFI_STAGE_WIN, "");
				}else{
					title = getString(R.string.DEFI_STAGE_WIN, bo.toString()) + " " + getString(R.string.BO);
				}
				
			} else {
				if(bo == 0){
					title = getString(R.string.DEFI_STAGE_LOOSE, "");
				}else{
					title = getString(R.string.DEFI_STAGE_LOOSE, bo.toString()) + " " + getString(R.string.BO);
				}
			}

			textViewResultat.setText(title);
			textViewResultat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title));

			ImageView curtainLeft = (ImageView) findViewById(R.id.defi_curtain_left);
			ImageView curtainRight = (ImageView) findViewById(R.id.defi_curtain_right);
			curtainLeft.getLayoutParams().height = (int) activityWidth * 38 / 100;
			curtainRight.getLayoutParams().height = (int) activityWidth * 38 / 100;
		}
	}

	/**
	 * Called from DefiStageModel.uiCall when the viewFor reply arrives.
	 */
	public void callBack() {
		playMusic("crowd8.wav");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling here stops onTick from touching views or playing sounds after the activity is
		// destroyed. Nulling the field makes a second call skip this block.
		if(countDown != null){
			countDown.cancel();
			countDown = null;
		}
	}
}
