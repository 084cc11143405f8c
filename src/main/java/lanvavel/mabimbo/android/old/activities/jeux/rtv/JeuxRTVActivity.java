/*
 * Runs a seven-by-seven match-three game in which the player swaps adjacent tiles to clear runs of
 * three or more and works four intruder tiles down to the bottom row. displayRTV fills the board,
 * removes starting runs without animation, places the intruders and starts play. Each touch goes
 * through onTouch, canChange and moveTile. The end of a swap animation starts processCombo, whose
 * remove methods refill the column and call processCombo again until checkCombo finds nothing. All
 * of these share the tiles list, the combos scratch list and the selection fields tile1 and tile2,
 * and a tile's grid position is its XAux/YAux pair, not its view position.
 */
package lanvavel.mabimbo.android.old.activities.jeux.rtv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class JeuxRTVActivity extends CustomFragmentActivity implements View.OnTouchListener {

	/**
	 * tiles holds every live tile, including new ones waiting above the board at negative rows;
	 * combos is scratch space that checkCombo and processCombo clear and refill for each cell they
	 * scan.
	 */
	public ArrayList<JeuxRTVTile> tiles, combos;
	/**
	 * tile1 is the first tile touched and tile2 the second; both are null when nothing is
	 * selected.
	 */
	public JeuxRTVTile tile1, tile2;
	/**
	 * SPACE is the pixel gap between cells. Row 6, the last row when NB_ROW_COL is 7, is also
	 * written as a literal in several checks below.
	 */
	public static Integer SPACE = 1, NB_ROW_COL = 7, NB_INTRU = 4;
	/**
	 * Side length in pixels of one cell, set by displayRTV; every margin and animation offset is a
	 * multiple of it.
	 */
	public float imageSize;
	public Display displaySize;
	public RelativeLayout gameBoard;
	public ScrollView gamePage;
	/**
	 * animationsFinished counts the removed tiles of the current horizontal run and tilesInCombo
	 * holds that run's length. nbAttempt counts touches toward the current swap, and nbIntruder
	 * counts intruders still on the board.
	 */
	public Integer animationsFinished, tilesInCombo, nbAttempt, nbIntruder;
	public Boolean isGameStarted, isHelpOn;
	/**
	 * Replaced by a new Timer on every startShowComboTimer call.
	 */
	public Timer showComboTimer;

	@Override
	protected void resume() {
		model = new JeuxModel(this);
		layout = R.layout.rtv;
		launch(true, true);

		if (checkSession()) {
			addHistoryNull();

			gamePage = (ScrollView) findViewById(R.id.rtv_scrollView);
			gameBoard = (RelativeLayout) findViewById(R.id.rtv_gameBoard);
			gameBoard.setOnTouchListener(this);

			V builder = new V();
			// Places the board 16% of the screen width below the top of its parent.
			builder.setMarginTop(activityWidth * 16.0F / 100.0F);
			builder.set(gameBoard);

			isGameStarted = false;
			isHelpOn = false;
			animationsFinished = 0;
			tilesInCombo = 0;
			nbAttempt = 0;
			nbIntruder = 4;

			tiles = new ArrayList<JeuxRTVTile>();
			combos = new ArrayList<JeuxRTVTile>();

			((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));

			// The backdrop depends on the trip destination: the station image for the steampunk
			// trip and the airport image otherwise.
			if (bimbo.getDestId() == Trip.TRIP_STEAMPUNK)
				setBackground(R.drawable.travel_agency_station_bg);
			else
				setBackground(R.drawable.travel_agency_airport_bg);

			// INITIALISATION DE LA VALISE
			Bitmap bitmapSuitcase = BitmapFactory.decodeResource(getResources(), R.drawable.voyages_airport_suitcase);			
			// Scales the suitcase to 96% of the activity width. For example, a 1080 px width and a
			// 500 px bitmap give 1036.8 / 500 = 2.0736, so the bitmap becomes about 1036 px wide.
			float ratio = activityWidth * 96.0F / 100.0F / bitmapSuitcase.getWidth();
			bitmapSuitcase = Bitmap.createScaledBitmap(bitmapSuitcase, (int) (bitmapSuitcase.getWidth() * ratio), (int) (bitmapSuitcase.getHeight() * ratio), true);
			
			ImageView imageViewSuitcase = (ImageView) findViewById(R.id.rtv_suitcase);			
			imageViewSuitcase.setAdjustViewBounds(true);
			imageViewSuitcase.setImageBitmap(bitmapSuitcase);
			imageViewSuitcase.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			builder.setSize(-2.0F, activityWidth * 92.0F / 100.0F);
			builder.set(imageViewSuitcase, RelativeLayout.class);

			// The board itself is not built here; displayRTV does that once the model's page
			// refresh has run.
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}
	}

	/**
	 * Disables the board so no touch is handled while it is built. isGameStarted is still false,
	 * so every moveTile below repositions tiles at once instead of animating them.
	 */
	public void displayRTV() {
		gameBoard.setEnabled(false);
		displaySize = getWindowManager().getDefaultDisplay();

		// Seven cells and eight gaps share 66% of the width. With a 1080 px width this gives
		// (712.8 - 8) / 7 ≈ 100.69 px per cell.
		imageSize = (activityWidth * 66.0F / 100.0F - SPACE * (NB_ROW_COL + 1)) / NB_ROW_COL;

		for (Integer x = 0; x < NB_ROW_COL; x++)
		{
			for (Integer y = 0; y < NB_ROW_COL; y++)
			{
				Integer imageId = new Random().nextInt(4) + 1;
				JeuxRTVTile tile = new JeuxRTVTile(this);
				tile.SetParameters(JeuxRTVActivity.this, imageId, 0, 1, x, y, imageSize);
				tiles.add(tile);

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

				// Each cell is placed by its top-left margin. With a cell of 100.69 px, column 3
				// sits at (100.69 + 1) * 3 ≈ 305 px.
				lp.setMargins((int) ((imageSize + SPACE) * x), (int) ((imageSize + SPACE) * y), 0, 0);
				gameBoard.addView(tile, lp);
			}
		}

		// Clears every run that random filling created before play. Each pass removes only the
		// first run found, so the loop repeats until checkCombo reports none.
		while (checkCombo(false))
			processCombo(false);

		// Intruders go in after the runs are cleared. Their image ids of 11 to 14 never equal the
		// ordinary ids of 1 to 4, so they are never part of a run.
		putIntruder();

		play();

		popup = new CustomPopup(this, this.getString(R.string.GAMES_TAB_BAR_HELP_RULE), 
				this.getString(R.string.GAMES_RTV_POPUP_HOW_TO_PLAY));
		popup.setHasScrollView(true);
		popup.show();
	}

	/**
	 * Draws random cells until NB_INTRU of them have been turned into intruders. Only non-intruder
	 * cells outside row 6 are accepted, so no intruder starts on the bottom row and no cell is
	 * picked twice.
	 */
	public void putIntruder() {
		int i = 1;
		while (i<=NB_INTRU) {
			Random r = new Random();
			int index = r.nextInt((NB_ROW_COL*NB_ROW_COL));
			JeuxRTVTile t = tiles.get(index);
			if (t.getIntruId() == 0 && t.getYAux() != 6) {
				t.SetParameters(JeuxRTVActivity.this, i+10, i, 1, t.getXAux(), t.getYAux(), imageSize);
				i++;
			}
		}
	}

	/**
	 * Enabling the board lets the OnTouchListener receive touches again.
	 */
	public void play() {
		gameBoard.setEnabled(true);
		isGameStarted = true;
		startShowComboTimer();
	}

	/**
	 * Clears isGameStarted first so that the pending removal methods skip their follow-up checks.
	 * It then sends a fixed value of 4 to the model for validation.
	 */
	public void endGame(){
		isGameStarted = false;
		gameBoard.setEnabled(false);
		stopShowComboTimer();
		((JeuxModel)model).params = "{'value':'4'}";
		// The model request is sent through runThread, the same path the page refresh uses.
		model.runThread(JeuxModel.CALL_VALIDATE);
	}

	@Override
	public void goBack() {
		actionEnd();
	}

	/**
	 * Going back leaves for VoyageActivity with fromRTV set to "true".
	 */
	public void actionEnd(){
		CustomMap vars = new CustomMap();
		vars.put("fromRTV","true");
		goToActivity(this, VoyageActivity.class, vars, true);
	}

	/**
	 * Scans cells column by column, looking first for a run going right and then for one going
	 * down. It returns true at the first run of three or more tiles. For example, images 2, 2, 2,
	 * 1 starting at (0, y) fill combos with three tiles and return true. With checkIntruder it
	 * also returns true when an intruder stands in row 6.
	 */
	public boolean checkCombo(boolean checkIntruder) {
		for (int x=0;x<NB_ROW_COL;x++) {
			for (int y=0;y<NB_ROW_COL;y++) {
				combos.clear();
				int i = 1,j = 1;
				JeuxRTVTile tileCurrent = getTileAtCoordinates(x,y);
				// Neighbours off the board or not yet in tiles come back null, which ends a run.
				JeuxRTVTile tileRight = getTileAtCoordinates(x+i,y);
				JeuxRTVTile tileDown = getTileAtCoordinates(x,y+j);
				if (tileCurrent != null && tileRight != null 
						&& tileCurrent.getImageId().equals(tileRight.getImageId())) {
					combos.add(tileCurrent);
					while(tileRight != null && tileCurrent.getImageId().equals(tileRight.getImageId()))
					{
						combos.add(tileRight);
						i++;
						tileRight = getTileAtCoordinates(x+i,y);
					}
					if (combos.size() >= 3) {
						return true;
					}
				}
				// The vertical check runs only when no horizontal run of three was found from this
				// cell.
				if (combos.size() < 3 && tileCurrent != null && tileDown != null 
						&& tileCurrent.getImageId().equals(tileDown.getImageId())) {
					combos.clear();
					combos.add(tileCurrent);
					while(tileDown != null && tileCurrent.getImageId().equals(tileDown.getImageId()))
					{
						combos.add(tileDown);
						j++;
						tileDown = getTileAtCoordinates(x,y+j);
					}
					if (combos.size() >= 3) {
						return true;
					}
				}
				// Intruders in row 6 count as something to clear, but only during play; board
				// setup passes false.
				if (checkIntruder && tileCurrent.getIntruId() != 0 && tileCurrent.getYAux() == 6) return true;
			}
		}
		return false;
	}

	/**
	 * Repeats checkCombo's scan, but acts on the first match and returns, so each call clears a
	 * single run or a single intruder. With animated set, the tiles switch to background 3 and are
	 * removed 500 ms later. Otherwise they are removed at once with removeTile.
	 */
	public void processCombo(boolean animated) {
		for (int x=0;x<NB_ROW_COL;x++) {
			for (int y=0;y<NB_ROW_COL;y++) {
				combos.clear();
				int i = 1,j = 1;
				final JeuxRTVTile tileCurrent = getTileAtCoordinates(x,y);
				JeuxRTVTile tileRight = getTileAtCoordinates(x+i,y);
				JeuxRTVTile tileDown = getTileAtCoordinates(x,y+j);
				if (tileCurrent != null && tileRight != null 
						&& tileCurrent.getImageId().equals(tileRight.getImageId())) {
					combos.add(tileCurrent);
					while(tileRight != null && tileCurrent.getImageId().equals(tileRight.getImageId()))
					{
						combos.add(tileRight);
						i++;
						tileRight = getTileAtCoordinates(x+i,y);
					}
					if (combos.size() >= 3) {
						// tilesInCombo and animationsFinished let removeTileHorizontal tell when
						// the last tile of this run has been handled.
						if (animated) {
							tilesInCombo = combos.size();
							animationsFinished = 0;
							for (JeuxRTVTile tile : combos) {
								tile.ChangeBackground(3);
							}
							// Only the call for index 0 is posted; removeTileHorizontal recurses
							// through the other indices itself.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									removeTileHorizontal(0);
								}
							}, 500);
						} else {
							for (JeuxRTVTile tile : combos) {
								removeTile(tile);
							}
						}
						// Ends the whole scan; any later runs are found by the follow-up
						// checkCombo after this run is removed.
						return;
					}
				}
				if (combos.size() < 3 && tileCurrent != null && tileDown != null 
						&& tileCurrent.getImageId().equals(tileDown.getImageId())) {
					combos.clear();
					combos.add(tileCurrent);
					while(tileDown != null && tileCurrent.getImageId().equals(tileDown.getImageId()))
					{
						combos.add(tileDown);
						j++;
						tileDown = getTileAtCoordinates(x,y+j);
					}
					if (combos.size() >= 3) {
						if (animated) {
							tilesInCombo = combos.size();
							animationsFinished = 0;
							for (JeuxRTVTile tile : combos) {
								tile.ChangeBackground(3);
							}
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									removeTileVertical(0);
								}
							}, 500);
						} else {
							for (JeuxRTVTile tile : combos) {
								removeTile(tile);
							}
						}
						return;
					}
				}
				// An intruder that reached row 6 is cleared by itself, unless a run starting at
				// this cell was already found.
				if (combos.size() < 3 && tileCurrent.getIntruId() != 0 && tileCurrent.getYAux() == 6) {
					if (animated) {
						tileCurrent.ChangeBackground(3);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								removeTileIntruder(tileCurrent);
							}
						}, 500);
					} else {
						removeTileIntruder(tileCurrent);
					}
					return;
				}
			}
		}
	}

	/**
	 * Looks for a hint and marks it with background 2, stopping at the first one. It checks
	 * whether the cell, its neighbour and the cell three steps away in the same direction share an
	 * image. Failing that, it checks whether three or more of its direct neighbours share the
	 * image of the first neighbour listed (top, then bottom, left and right).
	 */
	public void showCombo() {
		for (int x=0; x<NB_ROW_COL; x++) {
			for (int y=0; y<NB_ROW_COL; y++) {
				JeuxRTVTile tileCurrent = getTileAtCoordinates(x,y);

				JeuxRTVTile tileTop = getTileAtCoordinates(x,y-1);
				JeuxRTVTile tileBottom = getTileAtCoordinates(x,y+1);
				JeuxRTVTile tileLeft = getTileAtCoordinates(x-1,y);
				JeuxRTVTile tileRight = getTileAtCoordinates(x+1,y);

				JeuxRTVTile tileTop2 = getTileAtCoordinates(x,y-3);
				JeuxRTVTile tileBottom2 = getTileAtCoordinates(x,y+3);
				JeuxRTVTile tileLeft2 = getTileAtCoordinates(x-3,y);
				JeuxRTVTile tileRight2 = getTileAtCoordinates(x+3,y);

				if (tileTop != null && tileTop2 != null 
						&& tileCurrent.getImageId().equals(tileTop.getImageId())
						&& tileTop.getImageId().equals(tileTop2.getImageId())) {
					tileCurrent.ChangeBackground(2);
					tileTop.ChangeBackground(2);
					tileTop2.ChangeBackground(2);
					return;
				}
				else if (tileBottom != null && tileBottom2 != null 
						&& tileCurrent.getImageId().equals(tileBottom.getImageId())
						&& tileBottom.getImageId().equals(tileBottom2.getImageId())) {
					tileCurrent.ChangeBackground(2);
					tileBottom.ChangeBackground(2);
					tileBottom2.ChangeBackground(2);
					return;
				}
				else if (tileLeft != null && tileLeft2 != null 
						&& tileCurrent.getImageId().equals(tileLeft.getImageId())
						&& tileLeft.getImageId().equals(tileLeft2.getImageId())) {
					tileCurrent.ChangeBackground(2);
					tileLeft.ChangeBackground(2);
					tileLeft2.ChangeBackground(2);
					return;
				}
				else if (tileRight != null && tileRight2 != null 
						&& tileCurrent.getImageId().equals(tileRight.getImageId())
						&& tileRight.getImageId().equals(tileRight2.getImageId())) {
					tileCurrent.ChangeBackground(2);
					tileRight.ChangeBackground(2);
					tileRight2.ChangeBackground(2);
					return;
				}
				else {
					// Border cells have fewer than four neighbours, so only the non-null ones are
					// compared.
					ArrayList<JeuxRTVTile> aroundTiles = new ArrayList<JeuxRTVTile>();
					ArrayList<JeuxRTVTile> aroundTilesCombo = new ArrayList<JeuxRTVTile>();

					if (tileTop != null) aroundTiles.add(tileTop);
					if (tileBottom != null) aroundTiles.add(tileBottom);
					if (tileLeft != null) aroundTiles.add(tileLeft);
					if (tileRight != null) aroundTiles.add(tileRight);

					for(JeuxRTVTile t : aroundTiles) {
						if (aroundTiles.get(0).getImageId().equals(t.getImageId())) {
							aroundTilesCombo.add(t);
						}
					}

					if (aroundTilesCombo.size() >= 3) {
						for (JeuxRTVTile t : aroundTilesCombo) {
							t.ChangeBackground(2);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Removes one tile of a horizontal run and shifts its column down by one. It first recurses to
	 * the higher indices, so the tiles are handled from the end of combos back to index 0. For a
	 * run of three, the calls for index 2, 1 and 0 raise animationsFinished to 1, 2 and 3, so only
	 * the call for index 0 matches tilesInCombo and runs the follow-up check.
	 */
	public void removeTileHorizontal(int index) {
		if (index + 1 < combos.size()) removeTileHorizontal(index + 1);
		animationsFinished++;

		JeuxRTVTile toRemove = combos.get(index);
		int yCurrent = toRemove.getYAux()-1;
		int x = toRemove.getXAux();

		Integer imageId = new Random().nextInt(4) + 1;
		JeuxRTVTile tile = new JeuxRTVTile(this);
		// The new tile starts at row -1, one cell above the board, and falls into row 0 with the
		// rest of the column.
		tile.SetParameters(JeuxRTVActivity.this, imageId, 0, 1, x, -1, imageSize);
		tiles.add(tile);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The top margin of -(imageSize + SPACE) puts its view one row above the board.
		lp.setMargins((int) ((imageSize + SPACE) * x), (int)(-imageSize - SPACE), 0, 0);
		gameBoard.addView(tile, lp);

		gameBoard.removeView(toRemove);
		tiles.remove(toRemove);

		// Moves every tile from the row above the removed one up to row -1 down one row, including
		// the tile just added.
		while (yCurrent >= -1) {
			JeuxRTVTile moving = getTileAtCoordinates(x,yCurrent);
			moveTile(moving,0,1,false);
			yCurrent--;
		}

		if (isGameStarted) {
			// Checks for a new run only after the last tile of the run has been handled. If none
			// is found, the board is enabled again and the hint timer restarts.
			if (animationsFinished.equals(tilesInCombo)) {
				if (checkCombo(true)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							processCombo(true);
						}
					}, 500);
				} else {
					gameBoard.setEnabled(true);
					startShowComboTimer();
				}
			}
		}
	}

	/**
	 * Removes a whole vertical run in one call. combos starts at the topmost tile and extends
	 * downward, so index 0 is the top of the run. For n tiles, n new tiles are placed at rows -1
	 * to -n and everything from the row above the run up to row -n moves down n rows. For a run at
	 * rows 2 to 4, rows 1, 0, -1, -2 and -3 land on 4, 3, 2, 1 and 0.
	 */
	public void removeTileVertical(int index) {
		JeuxRTVTile toRemove = combos.get(index);
		int yCurrent = toRemove.getYAux()-1;
		int x = toRemove.getXAux();

		int i = 0;
		while (i < combos.size()) {
			i++;
			Integer imageId = new Random().nextInt(4) + 1;
			JeuxRTVTile tile = new JeuxRTVTile(this);
			tile.SetParameters(JeuxRTVActivity.this, imageId, 0, 1, x, -i, imageSize);
			tiles.add(tile);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			lp.setMargins((int) ((imageSize + SPACE) * x), (int) ((imageSize + SPACE) * (-i)), 0, 0);
			gameBoard.addView(tile, lp);
		}

		for(JeuxRTVTile tile : combos) {
			gameBoard.removeView(tile);
			tiles.remove(tile);
		}

		// After the loop above, i equals combos.size(), so this reaches the highest new tile.
		while (yCurrent >= -i) {
			JeuxRTVTile moving = getTileAtCoordinates(x,yCurrent);
			moveTile(moving,0,combos.size(),false);
			yCurrent--;
		}

		if (isGameStarted) {
			if (checkCombo(true)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						processCombo(true);
					}
				}, 500);
			} else {
				gameBoard.setEnabled(true);
				startShowComboTimer();
			}
		}
	}

	/**
	 * Handles a single cell the same way a horizontal removal does, then counts the intruder down.
	 */
	public void removeTileIntruder(JeuxRTVTile intruder) {
		int yCurrent = intruder.getYAux()-1;
		int x = intruder.getXAux();

		Integer imageId = new Random().nextInt(4) + 1;
		JeuxRTVTile tile = new JeuxRTVTile(this);
		tile.SetParameters(JeuxRTVActivity.this, imageId, 0, 1, x, -1, imageSize);
		tiles.add(tile);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins((int) ((imageSize + SPACE) * x), (int)(-imageSize - SPACE), 0, 0);
		gameBoard.addView(tile, lp);

		gameBoard.removeView(intruder);
		tiles.remove(intruder);

		while (yCurrent >= -1) {
			JeuxRTVTile moving = getTileAtCoordinates(x,yCurrent);
			moveTile(moving,0,1,false);
			yCurrent--;
		}

		// When the last intruder leaves, endGame clears isGameStarted, so the check below is
		// skipped.
		nbIntruder--;
		if (nbIntruder == 0) endGame();

		if (isGameStarted) {
			if (checkCombo(true)) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						processCombo(true);
					}
				}, 500);
			} else {
				gameBoard.setEnabled(true);
				startShowComboTimer();
			}
		}
	}

	/**
	 * With possible set to true, the chosen tile gets background 2 and its existing neighbours get
	 * background 3; with false, all five are reset to background 1. A null tile is ignored.
	 */
	public void possibleMove(JeuxRTVTile tile, boolean possible) {
		if (tile != null) {
			int x = tile.getXAux();
			int y = tile.getYAux();

			JeuxRTVTile tileTop = getTileAtCoordinates(x,y-1);
			JeuxRTVTile tileRight = getTileAtCoordinates(x+1,y);
			JeuxRTVTile tileBottom = getTileAtCoordinates(x,y+1);
			JeuxRTVTile tileLeft = getTileAtCoordinates(x-1,y);

			if (possible) {
				tile.ChangeBackground(2);
				if (tileTop != null) tileTop.ChangeBackground(3);
				if (tileRight != null) tileRight.ChangeBackground(3);
				if (tileBottom != null) tileBottom.ChangeBackground(3);
				if (tileLeft != null) tileLeft.ChangeBackground(3);
			} else {
				tile.ChangeBackground(1);
				if (tileTop != null) tileTop.ChangeBackground(1);
				if (tileRight != null) tileRight.ChangeBackground(1);
				if (tileBottom != null) tileBottom.ChangeBackground(1);
				if (tileLeft != null) tileLeft.ChangeBackground(1);
			}
		}
	}

	/**
	 * Shifts a tile by toX columns and toY rows. During play it animates. With reposition set, the
	 * animation plays there and back and the coordinates stay unchanged; this is the bounce after
	 * a swap that forms no run. Before play it moves the view at once.
	 */
	public void moveTile(final JeuxRTVTile tile, final int toX, final int toY, final boolean reposition) {
		// The board stays disabled until a follow-up step enables it again, so touches are ignored
		// while tiles move.
		gameBoard.setEnabled(false);

		if (isGameStarted) {
			// The offset uses imageSize without SPACE, so the tile is drawn up to a few pixels
			// short of its cell until onAnimationEnd resets its margins.
			Animation animation = new TranslateAnimation(
					0,
					(toX * imageSize),
					0,
					(toY * imageSize));

			animation.setFillAfter(false);
			animation.setDuration(200);

			// REVERSE with one repeat plays the 200 ms slide forward and then back.
			if (reposition) {
				animation.setRepeatMode(Animation.REVERSE);
				animation.setRepeatCount(1);
			} else {
				// Coordinates are updated before the animation starts, so later calls to
				// getTileAtCoordinates already see the new grid.
				possibleMove(tile1, false);
				tile.setXAux(tile.getXAux()+toX);
				tile.setYAux(tile.getYAux()+toY);
			}

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					if (!reposition) {
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(
								(int) ((imageSize + SPACE) * tile.getXAux()),
								(int) ((imageSize + SPACE) * tile.getYAux()),
								0, 0);
						gameBoard.updateViewLayout(tile, layoutParams);
					}

					// Only the end of a swap triggers more work, when nbAttempt is 2 or more. The
					// first of the two swapped tiles to finish resets nbAttempt to 0 or 1, so the
					// second tile and the falling tiles in later cascades take neither branch.
					if (nbAttempt >= 2) {
						if (reposition) {
							nbAttempt=1;
							tile2 = null;
							gameBoard.setEnabled(true);
							startShowComboTimer();
						} else {
							nbAttempt=0;
							tile1 = null;
							tile2 = null;
							if (!reposition) processCombo(true);
						}
					}
				}
				public void onAnimationRepeat(Animation animation) {}
				public void onAnimationStart(Animation animation) {}
			});

			tile.startAnimation(animation);
		} else {
			// Setup path: the position changes at once with no animation and no follow-up.
			tile.setXAux(tile.getXAux()+toX);
			tile.setYAux(tile.getYAux()+toY);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins((int) ((imageSize + SPACE)*tile.getXAux()),
					(int) ((imageSize + SPACE)*tile.getYAux()), 0, 0);
			gameBoard.updateViewLayout(tile, layoutParams);
		}
	}

	/**
	 * Tests a swap by exchanging the two image ids, checking the entire board for a run and
	 * swapping the ids back. It needs both tile1 and tile2 to be non-null.
	 */
	public boolean canChange() {
		int tmp = tile1.getImageId();
		tile1.setImageId(tile2.getImageId());
		tile2.setImageId(tmp);

		boolean combo = checkCombo(false);

		// tile1 now holds tile2's old id, so this gives it back to tile2 before tile1 gets tmp
		// again.
		tile2.setImageId(tile1.getImageId());
		tile1.setImageId(tmp);

		return combo;
	}

	/**
	 * Used only during setup. It shifts the tiles above down one row and then adds a new tile
	 * directly at row 0. The removed tile stays in tiles until the end, but the loop only looks up
	 * rows above it, so it is never matched.
	 */
	public void removeTile(JeuxRTVTile toRemove) {
		animationsFinished++;

		int yCurrent = toRemove.getYAux()-1;
		int x = toRemove.getXAux();

		gameBoard.removeView(toRemove);

		while (yCurrent >= 0) {
			JeuxRTVTile moving = getTileAtCoordinates(x,yCurrent);
			moveTile(moving,0,1,false);
			yCurrent--;
		}

		Integer imageId = new Random().nextInt(4) + 1;
		JeuxRTVTile tile = new JeuxRTVTile(this);
		tile.SetParameters(JeuxRTVActivity.this, imageId, 0, 1, x, 0, imageSize);
		tiles.add(tile);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		lp.setMargins((int) ((imageSize + SPACE) * x), 0, 0, 0);
		gameBoard.addView(tile, lp);

		tiles.remove(toRemove);
	}

	/**
	 * Linear search of tiles by grid position. It returns null for positions off the board or
	 * empty while tiles are moving.
	 */
	public JeuxRTVTile getTileAtCoordinates(int x, int y) {
		for (JeuxRTVTile tile : tiles) {
			if (tile.getXAux() == x && tile.getYAux() == y) {
				return tile;
			}
		}
		return null;
	}

	/**
	 * Maps a touch point to a cell by dividing by imageSize and flooring. For example, x = 250
	 * with a 100 px cell gives column 2. Results above 6 are clamped to the last row or column.
	 */
	public JeuxRTVTile getTileAtPoint(float x, float y) {
		double newX = Math.floor(x/imageSize);
		double newY = Math.floor(y/imageSize);
		if (newY > 6) newY = 6;
		if (newX > 6) newX = 6;

		for (JeuxRTVTile tile : tiles) {
			if (tile.getXAux() == newX && tile.getYAux() == newY) {
				return tile;
			}
		}
		return null;
	}

	/**
	 * The first hint appears after 10 s and then again every 10 s.
	 */
	public void startShowComboTimer() {
		showComboTimer = new Timer();
		showComboTimer.schedule(new ShowComboTask(), 10000, 10000);
	}

	/**
	 * TimerTask runs on the timer's own thread, so the board work is handed to the UI thread.
	 */
	class ShowComboTask extends TimerTask {
		public void run() { 
			runOnUiThread(new Runnable() {
				public void run() {  
					showCombo();
					isHelpOn = true;
				}
			});
		}
	}

	/**
	 * Puts every tile back to background 1 to clear hints and selection, then cancels the current
	 * timer.
	 */
	public void stopShowComboTimer() {
		for (JeuxRTVTile tile : tiles) {
			if (tile.getBackgroundId() != 1) {
				tile.ChangeBackground(1);
			}
		}
		showComboTimer.cancel();
		showComboTimer.purge();
		isHelpOn = false;
	}

	public void OnTouchListener(View v) {
	}

	/**
	 * Only ACTION_DOWN is handled, and the event is always consumed. The first touch selects
	 * tile1. A second touch on a cell directly above, right of, below or left of tile1 swaps the
	 * two tiles if canChange finds a run, and bounces them if not. A touch on any other cell makes
	 * that tile the new selection.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction())    {

		case MotionEvent.ACTION_DOWN:
			nbAttempt++;

			float x = event.getX();
			float y = event.getY();

			// The bottom edge of the board: seven cells plus their gaps.
			int limit = (int)((imageSize + SPACE) * NB_ROW_COL);
			if (y >= limit) {
				// touches below the board are ignored
			} else if (tile1 == null && tile2 == null) {
				// Restarting the timer clears any hint on screen and pushes the next one back by
				// 10 s.
				if (isHelpOn) {
					stopShowComboTimer();
					startShowComboTimer();
				}
				tile1 = getTileAtPoint(x,y);
				possibleMove(tile1, true);
			} else if (tile1 != null && tile2 == null) {
				stopShowComboTimer();

				tile2 = getTileAtPoint(x,y);
				// Row and column of tile2 are compared with tile1's to find its direction. Each
				// branch moves the pair in opposite directions by one cell.
				if (tile2.getXAux().equals(tile1.getXAux()) && (tile2.getYAux() == tile1.getYAux()-1)) {
					if (canChange()) {
						moveTile(tile1,0,-1,false);
						moveTile(tile2,0,1,false);
					} else {
						moveTile(tile1,0,-1,true);
						moveTile(tile2,0,1,true);
					}
				} else if (tile2.getXAux() == tile1.getXAux() + 1 && tile2.getYAux().equals(tile1.getYAux())) {
					if (canChange()) {
						moveTile(tile1,1,0,false);
						moveTile(tile2,-1,0,false);
					} else {
						moveTile(tile1,1,0,true);
						moveTile(tile2,-1,0,true);
					}
				} else if (tile2.getXAux().equals(tile1.getXAux()) && (tile2.getYAux() == tile1.getYAux() + 1)) {
					if (canChange()) {
						moveTile(tile1,0,1,false);
						moveTile(tile2,0,-1,false);
					} else {
						moveTile(tile1,0,1,true);
						moveTile(tile2,0,-1,true);
					}
				} else if (tile2.getXAux() == tile1.getXAux() - 1 && tile2.getYAux().equals(tile1.getYAux())) {
					if (canChange()) {
						moveTile(tile1,-1,0,false);
						moveTile(tile2,1,0,false);
					} else {
						moveTile(tile1,-1,0,true);
						moveTile(tile2,1,0,true);
					}
				} else {
					// A cell that is not adjacent moves the selection: tile2 becomes tile1 and
					// nbAttempt goes back to 1, so the next touch counts as the second.
					startShowComboTimer();
					possibleMove(tile1, false);
					possibleMove(tile2, true);
					nbAttempt=1;
					tile1 = tile2;
					tile2 = null;
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Cancels the hint timer so no task reaches the UI after the activity is destroyed.
		if (showComboTimer != null) {
			showComboTimer.cancel();
			showComboTimer = null;
		}
		super.onDestroy();
	}
}
