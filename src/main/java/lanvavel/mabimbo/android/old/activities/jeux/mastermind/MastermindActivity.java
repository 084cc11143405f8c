/*
 * Runs a ten-attempt code-breaking game in which a hidden code of four colors is drawn from six.
 * The player fills one row of four pegs by tapping color swatches, then presses OK to get white
 * and black feedback pegs. resume sizes the screen and starts the model's refresh call, and
 * displayMastermind builds the board, wires the swatches, eraser and OK buttons, creates the
 * hidden code and shows the rules popup. Play state is shared through fields: combinaison holds
 * the colors entered in the active row, currentCol counts validated attempts and currentRow is the
 * next slot to fill. Board rows are added top to bottom and the active row is 9 - currentCol, so
 * play starts at the bottom row and climbs.
 */
package lanvavel.mabimbo.android.old.activities.jeux.mastermind;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import java.util.ArrayList;

public class MastermindActivity extends CustomFragmentActivity {
	/**
	 * Color indexes (0 to 5) entered in the active row, in slot order. It holds at most four,
	 * because chooseColor stops at four and erase removes the last entry.
	 */
	ArrayList<Integer> combinaison;

	/**
	 * Hidden code: four color indexes in 0..5, repeats allowed, filled by generateRandomSolution.
	 */
	ArrayList<Integer> solution;
	/**
	 * Feedback codes that verify produces and validCombinaison reads. They are boxed, so they are
	 * compared with equals.
	 */
	private static Integer NONE = 0;
	private static Integer PLACED = 1;
	private static Integer PRESENT = 2;
	ScrollView frameLayout;

	/**
	 * rubberArray and okArray hold each board row's eraser and OK button, indexed like the board
	 * rows. In buttonArray, swatch i stands for color index i.
	 */
	ArrayList<Button> rubberArray;
	ArrayList<Button> okArray;
	ArrayList<ImageView> buttonArray;

	/**
	 * Four guess peg views per board row, where row 0 is the top row.
	 */
	ArrayList<ArrayList<ImageView>> imageViewsLeft;

	/**
	 * Four small feedback peg views per board row, indexed like imageViewsLeft.
	 */
	ArrayList<ArrayList<ImageView>> imageViewsRight;

	/**
	 * Number of attempts already validated. The active board row is 9 - currentCol, so 0 means the
	 * bottom row and 9 the top.
	 */
	Integer currentCol = 0;

	/**
	 * Next slot (0 to 4) to fill in the active row. During play it equals combinaison.size().
	 */
	Integer currentRow = 0;

	@Override
	protected void resume() {

		model = new JeuxModel(this);

		layout = R.layout.mastermind_rules;
		launch(true);

		Display displaySize = getWindowManager().getDefaultDisplay();
		activityHeight = U.getHeight(displaySize);
		activityWidth = U.getWidth(displaySize);

		display.setWidth((int) activityWidth);
		display.setHeight((int) activityHeight);

		setBackground(R.drawable.game_diamind_bg);

		// Layout below runs only when checkSession passes. The game tag comes from
		// Integer.parseInt on the "game" intent extra, so a missing or non-numeric extra throws.
		if (checkSession()) {
			addHistoryNull();

			((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));

			V builder = new V();

			ImageView imageViewPinkStar = (ImageView) findViewById(R.id.mastermind_imageViewDecoStar);
			// Sizes are screen percentages. For example, on a 720 by 1280 px screen the star sits
			// 128 px down and is 108 px wide.
			builder.setMarginTop((int) activityHeight * 10 / 100);
			builder.setWidth((int) activityWidth * 15 / 100);
			builder.set(imageViewPinkStar);

			frameLayout = (ScrollView) findViewById(R.id.mastermind_scroll);
			builder.setSize(-2.0F, -2.0F);
			builder.setMarginBottom((activityWidth * 4) / 100);
			builder.set(frameLayout);

			// Starts the model's refresh-page call. resume creates no board views itself;
			// displayMastermind builds them.
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}

	}

	/**
	 * Builds the ten-row board, resets the per-game lists and the hidden code, then shows the
	 * rules. The response argument is not read.
	 */
	public void displayMastermind(CustomMap response) {

		combinaison = new ArrayList<Integer>();

		LinearLayout container = (LinearLayout) findViewById(R.id.mastermind_mastermindContainer);
		container.setVisibility(View.VISIBLE);
		V builder = new V();
		builder.setSize((activityWidth * 90) / 100, (activityWidth * 100) / 100);
		builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
		builder.set(container);

		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.mastermind_linearLayout);

		imageViewsLeft = new ArrayList<ArrayList<ImageView>>();
		imageViewsRight = new ArrayList<ArrayList<ImageView>>();
		okArray = new ArrayList<Button>();
		rubberArray = new ArrayList<Button>();

		// When the inherited ui field is set, the scroll's bottom margin becomes 7% of the width,
		// e.g. 720 px gives 50 px.
		if (ui != null) {
			ScrollView scroll = (ScrollView) findViewById(R.id.mastermind_scroll);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
			params.bottomMargin = (int) (0.07f * activityWidth);
			scroll.setLayoutParams(params);
		}

		// Each pass appends one row: eraser, four guess pegs, four feedback pegs, then OK. Both
		// buttons start invisible, and chooseColor reveals them only on the active row.
		for (int i = 0; i < 10; i++) {

			final ArrayList<ImageView> arrayLeft = new ArrayList<ImageView>();
			final ArrayList<ImageView> arrayRight = new ArrayList<ImageView>();

			LinearLayout linearLayoutLine = new LinearLayout(this);
			linearLayoutLine.setGravity(Gravity.CENTER_VERTICAL);
			linearLayoutLine.setOrientation(LinearLayout.HORIZONTAL);

			final Button buttonRubber = new Button(this);
			buttonRubber.setBackgroundResource(R.drawable.mastermind_eraser);
			buttonRubber.setVisibility(View.INVISIBLE);
			rubberArray.add(buttonRubber);
			linearLayoutLine.addView(buttonRubber);
			builder.setSize((activityWidth * 6.4f) / 100, (activityWidth * 8) / 100);
			builder.setMargin((activityWidth * 1.0f) / 100);
			builder.set(buttonRubber, LinearLayout.class);

			// The eraser and OK listeners pass their own row's button, but erase and
			// validCombinaison act on row 9 - currentCol. Only the active row's buttons are ever
			// made visible.
			buttonRubber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					erase(buttonRubber);
				}
			});

			for (int j = 0; j < 4; j++) {
				ImageView image = new ImageView(this);
				image.setBackgroundResource(R.drawable.mastermind_mm_px);
				builder.setSize((activityWidth * 6) / 100, (activityWidth * 6) / 100);
				builder.setMargin((activityWidth * 1.0f) / 100);
				builder.set(image, LinearLayout.class);
				image.setPadding(0, -(int) (activityWidth * 0.5f / 100), 0, 0);
				linearLayoutLine.addView(image);
				arrayLeft.add(image);

			}

			imageViewsLeft.add(arrayLeft);

			for (int j = 0; j < 4; j++) {
				ImageView image = new ImageView(this);
				image.setBackgroundResource(R.drawable.mastermind_mm_3);
				builder.setSize((activityWidth * 3) / 100, (activityWidth * 3) / 100);
				// Only the first feedback peg gets a 6% left margin, which sets the feedback group
				// apart from the guess pegs.
				if (j == 0) {
					builder.setMarginLeft((activityWidth * 6.0f) / 100);
					builder.setMarginRight((activityWidth * 1.0f) / 100);
				}
				else {
					builder.setMarginRight((activityWidth * 1.0f) / 100);
				}
				builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
				builder.set(image, LinearLayout.class);
				linearLayoutLine.addView(image);
				arrayRight.add(image);

			}

			imageViewsRight.add(arrayRight);

			final Button buttonOk = new Button(this);
			buttonOk.setBackgroundResource(R.drawable.button_bg);
			buttonOk.setText(R.string.OK);
			buttonOk.setVisibility(View.INVISIBLE);
			okArray.add(buttonOk);
			linearLayoutLine.addView(buttonOk);
			builder.setSize((activityWidth * 10) / 100, (activityWidth * 5.2f) / 100);
			builder.setMarginLeft((activityWidth * 1.0f) / 100);
			builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
			builder.set(buttonOk, LinearLayout.class);

			buttonOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					validCombinaison(buttonOk);
				}
			});

			builder.setSize(-2.0F, (activityWidth * 8) / 100);
			builder.set(linearLayoutLine, LinearLayout.class);
			linearLayout.addView(linearLayoutLine);

		}

		builder.setMarginBottom(0x10);
		builder.setMarginBottom((activityWidth * 2) / 100);
		builder.set(linearLayout);

		// Swatch order fixes the color index each one sends: pink 0, red 1, orange 2, yellow 3,
		// green 4, blue 5. This matches the drawables chosen in chooseColor and displaySolution.
		buttonArray = new ArrayList<ImageView>();
		ImageView imageViewPink = (ImageView) findViewById(R.id.mastermind_imageViewPink);
		ImageView imageViewRed = (ImageView) findViewById(R.id.mastermind_imageViewRed);
		ImageView imageViewOrange = (ImageView) findViewById(R.id.mastermind_imageViewOrange);
		ImageView imageViewYellow = (ImageView) findViewById(R.id.mastermind_imageViewYellow);
		ImageView imageViewGreen = (ImageView) findViewById(R.id.mastermind_imageViewGreen);
		ImageView imageViewBlue = (ImageView) findViewById(R.id.mastermind_imageViewBlue);
		buttonArray.add(imageViewPink);
		buttonArray.add(imageViewRed);
		buttonArray.add(imageViewOrange);
		buttonArray.add(imageViewYellow);
		buttonArray.add(imageViewGreen);
		buttonArray.add(imageViewBlue);

		for (int i = 0; i < 6; i++) {
			// The loop counter is copied into a final local so each listener keeps its own index.
			final Integer cp = i;

			buttonArray.get(cp).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseColor(cp);
				}
			});
		}

		generateRandomSolution();

		// Passes showButton true and showCloseButton false to displayPopup. Its play button
		// scrolls the board to the bottom, where play starts, and closes the popup.
		displayPopup(true, false);

		EventEasterNew.getInstance(this).setEggAtPosition(activityView, 23, (activityWidth * 43.0f) / 100, 0, 0, (activityHeight * 23.0f) / 100, 80);

	}

	/**
	 * Undoes the last peg of the active row. currentRow is decremented first so it points at the
	 * slot just filled; e.g. with three pegs placed it becomes 2, entry 2 leaves combinaison and
	 * slot 2 is cleared. OK is hidden because the row is no longer full, and the eraser is hidden
	 * once the row is empty.
	 */
	private void erase(Button buttonRubber) {

		currentRow--;
		if (currentRow >= 0) {

			// intValue() selects removal by position. Passing the Integer would instead remove the
			// first element equal to that color value.
			combinaison.remove(currentRow.intValue());

			imageViewsLeft.get(9 - currentCol).get(currentRow).setImageBitmap(null);
			okArray.get(9 - currentCol).setVisibility(View.INVISIBLE);

			if (currentRow == 0) {
				buttonRubber.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Scores the full active row and shows the feedback. Then it either ends the game or moves to
	 * the next row up with an empty guess.
	 */
	private void validCombinaison(Button buttonOk) {

		buttonOk.setVisibility(View.INVISIBLE);
		rubberArray.get(9 - currentCol).setVisibility(View.INVISIBLE);

		// verify lists PLACED entries first, then PRESENT, then NONE, so feedback pegs show
		// counts, not which guess peg matched.
		ArrayList<Integer> res = verify();
		Integer index = 0;
		Integer nbPlaced = 0;
		for (Integer r : res) {
			int resource = 0;
			if (r.equals(NONE)) {
				resource = R.drawable.mastermind_mm_3;
			}
			else if (r.equals(PLACED)) {
				nbPlaced++;
				resource = R.drawable.mastermind_miniball_white;
			}
			else if (r.equals(PRESENT)) {
				resource = R.drawable.mastermind_miniball_black;
			}
			imageViewsRight.get(9 - currentCol).get(index).setImageResource(resource);
			index++;

			// Because PLACED entries come first, nbPlaced reaches 4 only on the fourth entry, and
			// only when every peg is placed. A win reveals the code, starts the model's validate
			// call and returns without resetting currentRow, so it stays at 4 and chooseColor
			// ignores further taps.
			if (nbPlaced == 4) {
				displaySolution();
				model.runThread(JeuxModel.CALL_VALIDATE);
				return;
			}
		}

		// currentCol 9 means the top row, the tenth attempt, just failed. currentRow stays at 4
		// here too, which ends input.
		if (currentCol == 9) {
			displaySolution();
			CustomToast.show(this, getString(R.string.GAMES_TOWN_CHINA_NOT_WELL), false);
		}
		else {
			// Advancing resets the slot to 0 and empties combinaison, so the next row starts
			// blank.
			currentRow = 0;
			currentCol++;
			combinaison.clear();
		}
	}

	/**
	 * Puts color index color into the next slot of the active row, and does nothing once four pegs
	 * are placed. OK appears only when currentRow goes from 3 to 4. The eraser appears after any
	 * peg.
	 */
	private void chooseColor(Integer color) {

		if (currentRow < 4) {

			int resource = 0;
			if (color == 0) {
				resource = R.drawable.mastermind_ball_pink;
			}
			else if (color == 1) {
				resource = R.drawable.mastermind_ball_red;
			}
			else if (color == 2) {
				resource = R.drawable.mastermind_ball_orange;
			}
			else if (color == 3) {
				resource = R.drawable.mastermind_ball_yellow;
			}
			else if (color == 4) {
				resource = R.drawable.mastermind_ball_green;
			}
			else if (color == 5) {
				resource = R.drawable.mastermind_ball_blue;
			}
			imageViewsLeft.get(9 - currentCol).get(currentRow).setImageResource(resource);
			combinaison.add(color);

			currentRow++;

			if (currentRow == 4) {
				okArray.get(9 - currentCol).setVisibility(View.VISIBLE);
			}

			rubberArray.get(9 - currentCol).setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Reveals the hidden code by giving each solution view the ball drawable for its color index.
	 * Until this runs, the views created by generateRandomSolution have no image.
	 */
	private void displaySolution() {

		LinearLayout linearLayoutSolution = (LinearLayout) findViewById(R.id.mastermind_linearLayoutSolution);

		for (int j = 0; j < linearLayoutSolution.getChildCount(); j++) {
			int resource = 0;
			if (solution.get(j).equals(0)) {
				resource = R.drawable.mastermind_ball_pink;
			}
			else if (solution.get(j).equals(1)) {
				resource = R.drawable.mastermind_ball_red;
			}
			else if (solution.get(j).equals(2)) {
				resource = R.drawable.mastermind_ball_orange;
			}
			else if (solution.get(j).equals(3)) {
				resource = R.drawable.mastermind_ball_yellow;
			}
			else if (solution.get(j).equals(4)) {
				resource = R.drawable.mastermind_ball_green;
			}
			else if (solution.get(j).equals(5)) {
				resource = R.drawable.mastermind_ball_blue;
			}
			((ImageView) linearLayoutSolution.getChildAt(j)).setImageResource(resource);
		}
	}

	/**
	 * Creates the hidden code and one empty view per peg in the solution layout, so the code is
	 * not visible until displaySolution.
	 */
	private void generateRandomSolution() {

		LinearLayout linearLayoutSolution = (LinearLayout) findViewById(R.id.mastermind_linearLayoutSolution);
		V builder = new V();
		builder.setMarginTop((activityWidth * 4) / 100);
		builder.set(linearLayoutSolution, LinearLayout.class);

		solution = new ArrayList<Integer>();

		for (int i = 0; i < 4; i++) {

			// Math.random() lies in [0,1), so scaling by 6 and truncating gives 0..5, e.g. 0.84 →
			// 5.04 → 5. Each peg is drawn independently, so colors can repeat.
			Integer rand = (int) (Math.random() * 6);
			solution.add(rand);

			ImageView imageView = new ImageView(this);
			builder.setSize((activityWidth * 6) / 100, activityWidth * 6 / 100);
			builder.setMargin((activityWidth * 1) / 100);
			builder.set(imageView, LinearLayout.class);

			linearLayoutSolution.addView(imageView);
		}

	}

	/**
	 * Scores combinaison against solution color by color. It returns four codes ordered PLACED,
	 * then PRESENT, then NONE.
	 */
	private ArrayList<Integer> verify() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		result.add(NONE);
		result.add(NONE);
		result.add(NONE);
		result.add(NONE);

		// Both names point at the existing lists. Neither list is modified here.
		ArrayList<Integer> tempCurrentRow = combinaison;
		ArrayList<Integer> tempPassword = solution;

		Integer placed = 0;
		Integer present = 0;
		// Only colors found in both the guess and the code can score.
		for (Integer i = 0; i < 6; i++) { // pour chaque couleur
			Integer placedForThisColor = 0;
			if (tempCurrentRow.contains(i) && tempPassword.contains(i)) {

				ArrayList<Integer> indexesOfTriedPawns = getIndexOfColorIn(tempCurrentRow, i);
				ArrayList<Integer> indexesOfCodePawns = getIndexOfColorIn(tempPassword, i);

				// Positions within each list are distinct, so each position where guess and code
				// share this color counts once as placed.
				for (Integer tryIndex : indexesOfTriedPawns) {
					for (Integer codeIndex : indexesOfCodePawns) {
						if (tryIndex.equals(codeIndex)) {
							placedForThisColor++;
						}
					}
				}

				Integer presentForThisColor = indexesOfCodePawns.size() - placedForThisColor;

				Integer presentForThisTry = indexesOfTriedPawns.size() - placedForThisColor;
				placed += placedForThisColor;
				// Either branch adds min(guess count, code count) minus placed. Example: code
				// [1,1,2,3] and guess [1,2,1,1] give, for color 1, guess positions [0,2,3] and
				// code positions [0,1], so placed is 1 and present is 2-1=1. Color 2 has guess
				// position [1] and code position [2], so present is 1. The result is PLACED,
				// PRESENT, PRESENT, NONE.
				if (indexesOfTriedPawns.size() > indexesOfCodePawns.size()) {
					present += presentForThisColor;
				}
				else {

					present += presentForThisTry;
				}
			}
		}

		// placed + present cannot exceed 4 for a four-peg guess, because each color adds at most
		// its count in the guess. These loops therefore stay inside the four slots.
		for (Integer i = 0; i < placed; i++) {
			result.set(i, PLACED);
		}

		for (Integer i = placed; i < placed + present; i++) {
			result.set(i, PRESENT);
		}

		return result;
	}

	/**
	 * Returns the positions where color occurs, in ascending order, or an empty list if it never
	 * does. The parameter shadows the combinaison field.
	 */
	private ArrayList<Integer> getIndexOfColorIn(ArrayList<Integer> combinaison, Integer color) {
		ArrayList<Integer> ret = new ArrayList<Integer>();

		Integer index = 0;
		for (Integer i : combinaison) {
			if (i.equals(color)) {
				ret.add(index);
			}
			index++;
		}

		return ret;
	}

	/**
	 * Closes any open popup and builds a new rules panel: three text blocks, a white-peg and
	 * black-peg legend, a hearts image and, if showButton is set, a play button. showCloseButton
	 * is passed to CustomPopup.setShowClose.
	 */
	@SuppressLint("RtlHardcoded")
	private void displayPopup(Boolean showButton, Boolean showCloseButton) {

		if (popup != null) {
			popup.closePopup();
		}

		V builder = new V();

		// This local RelativeLayout shadows the popup field. Because of that, the field is reached
		// as this.popup or MastermindActivity.this.popup below.
		RelativeLayout popup = new RelativeLayout(this);
		LinearLayout linearVertical = new LinearLayout(this);
		linearVertical.setOrientation(LinearLayout.VERTICAL);
		linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setHeight(-2);
		builder.setMarginTop(((int) activityWidth * 4) / 100);
		builder.set(linearVertical, RelativeLayout.class);

		TextView textPopup1 = new TextView(this);
		textPopup1.setText(getString(R.string.GAMES_DIAMIND_POPUP_HOW_TO_PLAY));
		textPopup1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8f / 100));
		textPopup1.setTextColor(U.getColor(this, R.color.pink));
		textPopup1.setTypeface(null, Typeface.BOLD);
		textPopup1.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setSize(((int) activityWidth * 60 / 100), -2.0F);
		builder.setMargin(0.0F, (int) activityWidth * 6 / 100, 0.0F, 0.0F);
		builder.set(textPopup1, LinearLayout.class);

		TextView textPopup2 = new TextView(this);
		textPopup2.setText(getString(R.string.GAMES_DIAMIND_POPUP_HOW_TO_PLAY2));
		textPopup2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8f / 100));
		textPopup2.setTextColor(U.getColor(this, R.color.pink));
		textPopup2.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setSize(((int) activityWidth * 60 / 100), -2.0F);
		builder.set(textPopup2, LinearLayout.class);

		TextView textPopup3 = new TextView(this);
		textPopup3.setText(getString(R.string.GAMES_DIAMIND_POPUP_HOW_TO_PLAY3));
		textPopup3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8f / 100));
		textPopup3.setTextColor(U.getColor(this, R.color.pink));
		textPopup3.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setSize(((int) activityWidth * 60 / 100), -2.0F);
		builder.set(textPopup3, LinearLayout.class);

		LinearLayout linearPions = new LinearLayout(this);
		linearPions.setOrientation(LinearLayout.VERTICAL);
		builder.setSize(-2.0F, -2.0F);
		builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
		builder.set(linearPions, LinearLayout.class);

		for (int i = 0; i < 2; i++) {
			LinearLayout linearPion = new LinearLayout(this);
			linearPion.setOrientation(LinearLayout.HORIZONTAL);
			ImageView pion = new ImageView(this);
			if (i == 0) {
				pion.setImageResource(R.drawable.mastermind_miniball_white);
			}
			else {
				pion.setImageResource(R.drawable.mastermind_miniball_black);
			}
			builder.setSize(-2.0F, -2.0F);
			builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
			builder.set(pion, LinearLayout.class);

			TextView text = new TextView(this);
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 2.8f / 100));
			text.setTextColor(U.getColor(this, R.color.purple));

			if (i == 0) {
				text.setText(R.string.GAMES_DIAMIND_POPUP_GOOD_PAWN);
			}
			else {
				text.setText(R.string.GAMES_DIAMIND_POPUP_BAD_PAWN);
			}
			builder.setSize(-2.0F, -2.0F);
			builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
			builder.set(text, LinearLayout.class);

			linearPion.addView(pion);
			linearPion.addView(text);
			linearPions.addView(linearPion);
		}

		ImageView imageHearts = new ImageView(this);
		imageHearts.setImageResource(R.drawable.rts_popup_img_hearts);
		builder.addLayoutGravity(Gravity.RIGHT);
		builder.setSize(((int) activityWidth * 10 / 100), -2.0F);
		builder.setMargin(0.0F, ((int) activityWidth * 4 / 100), ((int) activityWidth * 2 / 100), 0.0F);
		builder.set(imageHearts, RelativeLayout.class);

		TextView button = new TextView(this);

		if (showButton) {
			int padding = ((int) activityWidth * 2 / 100);

			// The button's id is what the scroll view's ABOVE rule refers to, so the text sits
			// above the button.
			button.setId(R.id.adapter_immo_ba);
			button.setText(getString(R.string.JOUER));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3.2f / 100));
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.ui_button_bg);
			button.setPadding(padding, padding, padding, padding);
			button.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			builder.setSize(-2.0F, -2.0F);
			builder.addLayoutGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			builder.setMargin(padding);

			button.setGravity(Gravity.CENTER);
			builder.set(button, RelativeLayout.class);
			buttonEffect(button);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The board is scrolled to its bottom, where the first active row is, before
					// the popup closes.
					frameLayout.fullScroll(View.FOCUS_DOWN);
					MastermindActivity.this.popup.closePopup();
				}
			});
		}

		ScrollView scrollView = new ScrollView(this);
		scrollView.setPadding(0, 0, 0, 0);
		builder.setSize(-2.0F, -2.0F);
		builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
		builder.setMargin(0.0F);
		builder.set(scrollView, RelativeLayout.class);

		// The ABOVE rule is added only when the button exists, because it refers to the button's
		// id.
		if (showButton) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();

			params.addRule(RelativeLayout.ABOVE, R.id.adapter_immo_ba);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			scrollView.setLayoutParams(params);
		}

		linearVertical.setPadding(0, 0, 0, 0);

		scrollView.addView(linearVertical);
		popup.addView(scrollView);
		popup.addView(imageHearts);

		linearVertical.addView(textPopup1);
		linearVertical.addView(textPopup2);
		linearVertical.addView(textPopup3);
		linearVertical.addView(linearPions);

		if (showButton) {
			popup.addView(button);
		}

		// The new popup replaces the field, so the next displayPopup call or the play button
		// closes this one.
		this.popup = new CustomPopup(MastermindActivity.this, null, null);
		this.popup.addComplexView(popup);
		this.popup.setShowClose(showCloseButton);
		this.popup.show();
	}

}
