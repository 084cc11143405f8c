/*
 * Runs a timed pattern-memory game over at most six steps. resume builds the screen, including
 * twelve toggle buttons each paired with a hidden pattern image on the player's fan, and asks the
 * model to refresh the page; displayEventail must have stored the seeds before Play is pressed,
 * since launchEtape reads them. Each step derives one to three target patterns from its seed,
 * shows them on an example fan and starts a countdown once their pictures have loaded. Clicks
 * toggle patterns and call checkWin, which on a match saves the player's choice for that step and
 * moves on after two seconds, while a timeout moves on without saving. After the sixth step the
 * seeds, saved answers and travel level are packed into the model's params and sent for
 * validation.
 */
package lanvavel.mabimbo.android.old.activities.jeux.eventail;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.ImageLoad;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxActivity;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Random;

// * The Activity to manage Game Fan
public class JeuxEventailActivity extends CustomFragmentActivity {

	private ArrayList<Button> buttons;// The buttons list to build the tries

	/**
	 * Child 0 is the fan added in resume; children 1 to 12 are the pattern images for buttons 0 to
	 * 11, so a button's image sits at its list index plus one.
	 */
	private RelativeLayout relativeLayoutTries;

	/**
	 * One seed per step; launchEtape reads entries 0 to 5, using each one's last digit for the
	 * pattern count and its leading digit pairs for the pattern ids.
	 */
	private ArrayList<Integer> seeds;

	/**
	 * Created for each step but started only once all of that step's example pictures have loaded;
	 * cancelled on a win, on the next step and on destroy.
	 */
	private CountDownTimer countDownTimer;// To manage the time out

	/**
	 * Maps a step number, as a string, to the sorted button numbers of a won step; steps lost to
	 * the timer get no entry.
	 */
	private CustomMap modelPlayer;// The model of player
	/**
	 * Pattern ids 0 to 11 for the current step, kept ascending so checkWin can compare them
	 * position by position.
	 */
	private ArrayList<Integer> patternsToFind;// The patterns user need to
												// display
	private String URL = Global.HTTPS + "www.dressup-game.example/modules/travel/img/chine/jeux/fan/";// The url
	/**
	 * Read from the API response and sent back, quoted, in the validation params.
	 */
	private Integer travelLevel;// The travel level
	/**
	 * Button numbers 1 to 12 chosen in the current step, each one higher than the matching pattern
	 * id, kept ascending.
	 */
	private ArrayList<Integer> patternsPlayer;// The model found by user to
												// display

	private TextView resultat;// If user win

	private int count;// The number of pattern to found
	/**
	 * Runs 0 to 5 while playing; reaching 6 ends the game in launchEtape.
	 */
	private Integer etape;// The etape number
	/**
	 * Clicks are ignored while this is true: before Play, during the two-second pause after a win,
	 * and after the last step.
	 */
	private Boolean good = true;// True is the model found is good

	private int nbLoadImg = 0;// The number of picture load

	/**
	 * The first element opens with "[" and the last adds "]", with commas between. For [12, 34,
	 * 56] the pieces are "[12", ",34" and ",56]", giving "[12,34,56]"; an empty list yields "".
	 */
	public static String arrayToArrayStringSolution(ArrayList<Integer> array)// Create
																				// the
																				// model
																				// found
																				// like
																				// a
																				// string
																				// to
																				// send
																				// to the
																				// API
	{
		int compteur = 0;
		String objet = "";

		for (Integer value : array) {
			if (compteur == 0) { 
				objet += "[" + value;
			} else if (compteur == array.size() - 1) { 
				objet += "," + value + "]";
			} else {
				objet += "," + value;
			}
			compteur++;
		}

		return objet;
	}

	/**
	 * Writes one 'key':[values] entry per map entry, the values joined by U.implode with ",",
	 * commas between entries, all inside braces; entry order follows the map's iteration.
	 */
	public static String arrayToArrayStringPlayer(CustomMap etapes)// Create
																		// the
																		// player
																		// model
																		// like
																		// a
																		// string
																		// to
																		// send
																		// to
																		// the
																		// API
	{
		String objet = "";
		int cp = 0;
		objet += "{";
		for (Map.Entry<String, Object> etape : etapes.entrySet()) {
			objet += "'" + etape.getKey() + "':";
			objet += "[";
			objet += U.implode(",", (ArrayList) etape.getValue());
			objet += "]";
			if (cp < etapes.size() - 1) {
				objet += ",";
			}
			cp++;
		}
		return objet + "}";
	}

	/**
	 * Sizes below are percentages of activityHeight or activityWidth, so the screen scales with
	 * the device.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void resume() {
		ArrayList<CustomMap> toolbar = new ArrayList<CustomMap>();
		toolbar.add(createButton(getString(R.string.RETOUR),
				R.drawable.game_picto_back, JeuxActivity.class));
		fullScreen = true;
		toolbarButtons = toolbar;
		model = new JeuxModel(this);
		layout = R.layout.eventail;
		launch();
		addHistoryNull();
		// All setup, including the page refresh request, runs only when checkSession() passes. The
		// intent's "game" extra must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		if (checkSession()) {

			((JeuxModel) model).gameTag = Integer.parseInt(getIntent()
					.getStringExtra("game"));

			V layoutBuilder = new V();
			final ImageView titleLeft = (ImageView) findViewById(R.id.eventail_title_left);
			final ImageView title = (ImageView) findViewById(R.id.eventail_title);
			final ImageView bird = (ImageView) findViewById(R.id.eventail_bird);
			final TextView howto = (TextView) findViewById(R.id.eventail_howto);
			final LinearLayout popup = (LinearLayout) findViewById(R.id.eventail_popup);
			LinearLayout linearCompteur = (LinearLayout) findViewById(R.id.eventail_linearCompteur);
			final ImageView back = (ImageView) findViewById(R.id.eventail_imageBack);
			final RelativeLayout relativePlay = (RelativeLayout) findViewById(R.id.eventail_relativeLayoutPlay);
			final ImageButton buttonPlay = (ImageButton) findViewById(R.id.eventail_imageButtonPlay);
			TextView textViewPlay = (TextView) findViewById(R.id.eventail_textViewPlay);

			howto.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 3
					/ 100);

			layoutBuilder.setMargin(activityHeight * 1 / 100);
			layoutBuilder.set(back);

			layoutBuilder.setSize(activityHeight * 50 / 100, activityHeight
					* 38 / 100);
			layoutBuilder.setMarginLeft(activityHeight * 4 / 100);
			layoutBuilder.setMarginTop(activityHeight * 2 / 100);
			layoutBuilder.set(titleLeft);

			layoutBuilder.setSize(activityHeight * 55 / 100, activityHeight
					* 16 / 100);
			layoutBuilder.setMarginLeft(activityHeight * 30 / 100);
			layoutBuilder.setMarginTop(activityHeight * 5 / 100);
			layoutBuilder.set(title);

			layoutBuilder.setSize(activityHeight * 80 / 100, activityHeight
					* 36 / 100);
			layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			layoutBuilder.setMarginBottom(activityHeight * 1 / 100);
			layoutBuilder.set(popup);

			layoutBuilder.setSize(activityHeight * 15 / 100, activityHeight
					* 26 / 100);
			layoutBuilder.setMarginLeft(activityHeight * 1 / 100);
			layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
			layoutBuilder.set(bird);

			layoutBuilder.setSize(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutBuilder.setMargin(activityWidth * 1 / 100);
			layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			layoutBuilder.set(relativePlay);

			buttonPlay.setBackgroundResource(R.drawable.china_bt_play);
			layoutBuilder.setSize(activityWidth * 40 / 100, activityWidth * 12
					/ 100);
			layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			layoutBuilder.set(buttonPlay);

			layoutBuilder.setSize(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
			layoutBuilder.setMarginLeft(activityWidth * 1 / 100);
			layoutBuilder.setMarginRight(activityWidth * 1 / 100);
			layoutBuilder.setMarginTop(activityWidth * 4 / 100);
			layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			layoutBuilder.set(textViewPlay);

			textViewPlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth
					* 3.5F / 100);
			textViewPlay.setTextColor(Color.WHITE);
			textViewPlay.setText(getString(R.string.JOUER));
			textViewPlay.setGravity(Gravity.CENTER_HORIZONTAL);

			layoutBuilder.setSize(activityHeight * 60 / 100,
					LayoutParams.WRAP_CONTENT);
			layoutBuilder.setMarginTop(activityHeight * 2 / 100);
			layoutBuilder.setMarginLeft(activityHeight * 6 / 100);
			layoutBuilder.set(howto);

			layoutBuilder.setMarginLeft(activityHeight * 55 / 100);
			layoutBuilder.setMarginTop(activityHeight * 22 / 100);
			layoutBuilder.set(linearCompteur);

			buttonEffect(back);

			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});

			buttonEffect(buttonPlay);

			buttonPlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Play reveals the game area, hides the intro views and opens step etape; if
					// seeds is still null, launchEtape throws on it.
					findViewById(R.id.eventail_game).setVisibility(View.VISIBLE);
					titleLeft.setVisibility(View.GONE);
					title.setVisibility(View.GONE);
					bird.setVisibility(View.GONE);
					relativePlay.setVisibility(View.GONE);
					howto.setVisibility(View.GONE);
					popup.setVisibility(View.GONE);
					launchEtape();
				}
			});

			relativeLayoutTries = (RelativeLayout) findViewById(R.id.eventail_tries);
			layoutBuilder.setSize(activityHeight * 40 / 100, activityHeight
					* (float) 24.36 / 100);
			layoutBuilder.setMarginLeft(activityHeight * 6 / 100);
			layoutBuilder.setMarginTop(activityHeight * 5 / 100);
			layoutBuilder.set(relativeLayoutTries);

			// Added first, this fan becomes child 0 of relativeLayoutTries, which every
			// index-plus-one lookup relies on.
			ImageView fan = new ImageView(this);
			layoutBuilder.set(fan, RelativeLayout.class);
			fan.setBackgroundResource(R.drawable.china_fan);

			relativeLayoutTries.addView(fan);

			RelativeLayout buttonsLayout = (RelativeLayout) findViewById(R.id.eventail_buttons);
			layoutBuilder.setSize(activityHeight * 90 / 100,
					LayoutParams.WRAP_CONTENT);
			layoutBuilder.setMarginLeft(activityHeight * 8 / 100);
			layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
			layoutBuilder.set(buttonsLayout);

			ImageView imageViewButtons = new ImageView(this);
			layoutBuilder.setSize(activityHeight * 70 / 100,
					LayoutParams.WRAP_CONTENT);
			layoutBuilder.set(imageViewButtons, RelativeLayout.class);
			imageViewButtons.setScaleType(ScaleType.FIT_CENTER);

			image.load(URL + "patterns.png").resize((int) (activityHeight * 80 / 100), 0).loader().into(imageViewButtons);

			ImageView imageViewBar = (ImageView) findViewById(R.id.eventail_bar);
			layoutBuilder.setSize(activityHeight * 95 / 100, (activityWidth * 54 / 100));
			layoutBuilder.setMarginLeft(-activityHeight * 1 / 100);
			layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
			layoutBuilder.set(imageViewBar);
			buttonsLayout.addView(imageViewButtons);

			// Six buttons share 70% of the height with five gaps: at activityHeight 1000, space is
			// 30, width is (700 - 150) / 6 ≈ 91.7 and height is 100.
			float space = activityHeight * 3 / 100;
			float width = ((activityHeight * 70 / 100 - (5 * space)) / 6);
			float height = activityHeight * 10 / 100;

			resultat = (TextView) findViewById(R.id.eventail_res);
			layoutBuilder.setSize(activityHeight * 40 / 100, activityHeight
					* (float) 24.36 / 100);
			layoutBuilder.setMarginLeft(activityHeight * 6 / 100);
			layoutBuilder.setMarginTop(activityHeight * 12 / 100);
			layoutBuilder.set(resultat);
			resultat.setGravity(Gravity.CENTER_HORIZONTAL);

			buttons = new ArrayList<Button>();
			modelPlayer = new CustomMap();
			// Twelve buttons in two rows of six. With the figures above, i = 7 lands in column 7 %
			// 6 = 1 at left margin 121.7, and row 7 / 6 = 1 at top margin 30 / 2 + 100 = 115.
			for (int i = 0; i < 12; i++) {
				final Button button = new Button(this);
				// Tag 0 means unselected and 1 selected; the click handler reads it and
				// launchEtape resets it.
				button.setTag(0);
				button.setBackgroundColor(Color.TRANSPARENT);

				layoutBuilder.setSize(width, height);
				layoutBuilder.setMarginLeft((i % 6) * (space + width));
				layoutBuilder.setMarginTop((i / 6) * (space / 2 + height));
				layoutBuilder.set(button, RelativeLayout.class);
				buttonsLayout.addView(button);

				final ImageView seed = new ImageView(this);
				seed.setVisibility(View.INVISIBLE);
				layoutBuilder.set(seed, RelativeLayout.class);
				image.load(URL + "pattern/" + (i + 1) + ".png").resize((int) (activityHeight * 40 / 100), (int) (activityHeight * 24 / 100)).loader().into(seed);

				// Added in button order right after the fan, so button i shows image child i + 1,
				// loaded from pattern file i + 1.
				relativeLayoutTries.addView(seed);

				buttons.add(button);

				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first branch selects: shows the image, records the button number and
						// re-sorts so checkWin's positional comparison holds. The second
						// deselects. When good is true neither branch runs.
						if (!good && button.getTag().equals(0)) {
							relativeLayoutTries.getChildAt(buttons.indexOf(button) + 1).setVisibility(View.VISIBLE);
							button.setTag(1);
							patternsPlayer.add(buttons.indexOf(button) + 1);
							Collections.sort(patternsPlayer);
							checkWin();
						} else if (!good) {
							relativeLayoutTries.getChildAt(buttons.indexOf(button) + 1).setVisibility(View.INVISIBLE);
							button.setTag(0);
							// The Integer cast makes remove delete by value rather than by index;
							// removing keeps the list sorted.
							patternsPlayer.remove((Integer) (buttons.indexOf(button) + 1));
							checkWin();
						}
					}
				});
			}

			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}

	}

	public void checkWin()// Check if model found is the one expected
	{
		// good is set true and cleared by a size mismatch or any position that differs. Both lists
		// are sorted, so targets [0, 10] match player [1, 11], since 1 - 1 = 0 and 11 - 1 = 10.
		good = true;
		if (patternsPlayer.size() == patternsToFind.size()) {
			for (int i = 0; i < patternsToFind.size(); i++) {
				if (!patternsToFind.get(i).equals(((int) patternsPlayer.get(i)) - 1)) {
					good = false;
					break;
				}
			}
		} else {
			good = false;
		}
		if (good) {
			resultat.setText(getString(R.string.GAMES_TOWN_CHINA_WELL_DONE));
			resultat.setTextColor(0xFF008000);
			resultat.setVisibility(View.VISIBLE);
			// Cancelling keeps onFinish from also advancing the step; good stays true through the
			// 2000 ms pause, so clicks are ignored until the next step opens.
			countDownTimer.cancel();
			countDownTimer = null;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					resultat.setVisibility(View.GONE);
					// The list is stored as is; launchEtape assigns a new list rather than
					// clearing this one, so the saved answer survives.
					modelPlayer.put(etape.toString(), patternsPlayer);
					etape = etape + 1;
					launchEtape();
				}
			}, 2000);

		}

	}

	// Stores the step seeds and travel level received from the API
	public void displayEventail(CustomMap response) {
		// etape goes back to 0 so the next launchEtape starts at the first seed.
		seeds = response.getMap("seeds").getArrayOfInteger("array");
		etape = 0;
		travelLevel = response.getInteger("travelLevel");
	}

	// To start a step
	private void launchEtape() {
		// Opens the step to clicks; the else branch sets it back to true when the game ends.
		good = false;
		if (etape < 6) {
			V layoutBuilder = new V();
			final ImageView bimbo = (ImageView) findViewById(R.id.eventail_bimbo);

			// Picks one of five drawables, china_lady_1 to china_lady_5, at random for each step.
			int imageResource = getResources().getIdentifier(
					"drawable/china_lady_" + (new Random().nextInt(5) + 1),
					null, getPackageName());
			bimbo.setBackgroundResource(imageResource);
			layoutBuilder.setSize((activityWidth * 54 / 100),LayoutParams.FILL_PARENT);
			layoutBuilder.addLayoutGravity(U.getGravityRight());
			layoutBuilder.setMarginRight(activityWidth * 5 / 100);
			layoutBuilder.set(bimbo);

			// Reinitialise
			int cp = 1;
			// Starts at child 1 to skip the fan; only tags and images are reset here, as
			// patternsPlayer gets a fresh list below.
			for (Button button : buttons) {
				button.setTag(0);
				relativeLayoutTries.getChildAt(cp).setVisibility(View.INVISIBLE);
				cp++;
			}

			// The seed's last digit sets the pattern count: 0 to 5 gives 3, 6 to 8 gives 2, 9
			// gives 1. Seed 123456 ends in 6, so count is 2.
			if (seeds.get(etape) % 10 < 9) {
				if (seeds.get(etape) % 10 < 6) {
					count = 3;
				} else {
					count = 2;
				}
			} else {
				count = 1;
			}

			patternsPlayer = new ArrayList<Integer>();
			patternsToFind = new ArrayList<Integer>();
			nbLoadImg = 0; // this step's pictures: the countdown starts once, each start would finish it once more

			RelativeLayout exemple = (RelativeLayout) findViewById(R.id.eventail_exemple);
			layoutBuilder.setMarginLeft(activityHeight * 40 / 100);
			layoutBuilder.setMarginTop(activityHeight * 1 / 100);
			layoutBuilder.set(exemple);
			// Cleared each step, then refilled with a fan and count pattern pictures.
			exemple.removeAllViews();
			exemple.setPadding((int) activityHeight * 8 / 100, (int) activityHeight * 3 / 100, (int) activityHeight * 14 / 100, (int) activityHeight * 10 / 100);

			ImageView fan = new ImageView(this);
			fan.setBackgroundResource(R.drawable.china_fan);
			layoutBuilder.setSize(activityHeight * 25 / 100, activityHeight * 15 / 100);
			layoutBuilder.set(fan, RelativeLayout.class);
			exemple.addView(fan);

			for (int i = 0; i < count; i++) {
				// Pattern i comes from digits 2i and 2i+1 of the seed's decimal form, mod 12, so
				// the seed needs at least 2 * count digits. For 123456 with count 2: "12" gives 0
				// and "34" gives 10.
				int patternID = Integer.parseInt(seeds.get(etape).toString().substring(i * 2, i * 2 + 2)) % 12;

				// A repeated id moves up by one, wrapping from 11 to 0, until unused: digit pairs
				// "12" and "24" both give 0, so the second becomes 1.
				while (patternsToFind.contains(patternID)) {
					patternID = (patternID + 1) % 12;
				}
				patternsToFind.add(patternID);
			}

			// Sorted so the example pictures appear in ascending order and checkWin can compare by
			// position.
			Collections.sort(patternsToFind);

			long maxTimer;
			// One, two or three patterns allow 5, 7 or 10 seconds.
			if (count == 1) {
				maxTimer = 5000;
			} else if (count == 2) {
				maxTimer = 7000;
			} else {
				maxTimer = 10000;
			}
			// The previous step's timer is cancelled before being replaced, so it cannot finish
			// and skip a step.
			if (countDownTimer != null) {
				countDownTimer.cancel();
				countDownTimer = null;
			}
			((TextView) findViewById(R.id.eventail_libeleCompteur))
					.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 3.5F / 100);
			((TextView) findViewById(R.id.eventail_compteur)).setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 6 / 100);
			((TextView) findViewById(R.id.eventail_res)).setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 6 / 100);
			countDownTimer = new CountDownTimer(maxTimer, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Shows whole seconds left; with at most 10 seconds, % 60 never changes the
					// value.
					Integer seconds = (int) (millisUntilFinished / 1000);
					String stringSeconds = ((Integer) (seconds % 60))
							.toString();
					((TextView) findViewById(R.id.eventail_compteur)).setText(stringSeconds);
				}

				@Override
				public void onFinish() {
					// A timeout advances without saving the step into modelPlayer.
					etape = etape + 1;
					launchEtape();
				}
			};

			for (int i = 0; i < count; i++) {
				final ImageView seed = new ImageView(this);
				layoutBuilder.setSize(activityHeight * 25 / 100, activityHeight * 15 / 100);
				layoutBuilder.set(seed, RelativeLayout.class);
				image.load(URL + "pattern/" + (patternsToFind.get(i) + 1) + ".png").resize((int) (activityHeight * 25 / 100), (int) (activityHeight * 15 / 100)).loader()
						.setImageLoadCallback(new ImageLoad.ImageLoadCallback() {

					@Override
					public void loadFinish() {
					}

					@Override
					public void imageLoad() {
						nbLoadImg++;
						// Starts the countdown when the last of this step's count pictures has
						// loaded; nbLoadImg was reset to 0 above.
						if (nbLoadImg == count && countDownTimer != null) {
							countDownTimer.start();
						}
					}

					@Override
					public void onError() {
						// A failed load rebuilds the same step, since etape is unchanged. Only a
						// picture still shown does so: the rebuild removes the step's others, so
						// one step's failures rebuild it once.
						if (seed.getParent() != null)
							launchEtape();
					}
				}).into(seed);
				exemple.addView(seed);
			}
		} else {
			// The game is over: clicks do nothing from here on.
			good = true;
			((JeuxModel) model).params = "{'value':" + arrayToArrayStringSolution(seeds) + "},{'value':"
					+ arrayToArrayStringPlayer(modelPlayer) + "},{'value':'"
					+ travelLevel + "'}";
			// The params are three {'value':...} objects separated by commas: the seed list, the
			// saved answers map and the quoted travel level.
			model.runThread(JeuxModel.CALL_VALIDATE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling keeps a pending onFinish from calling launchEtape after the activity is
		// destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}
