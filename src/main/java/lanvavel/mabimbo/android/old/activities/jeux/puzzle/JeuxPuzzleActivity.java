/*
 * Runs a sliding-tile puzzle screen. resume sizes the fixed widgets from the screen size and
 * starts the model's page refresh. displayPuzzle fills in the title, preview, reward text and
 * starts downloading the full picture, and the popup's play button calls play. play scales the
 * downloaded bitmap, cuts it into a square grid of JeuxPuzzleTile components with the bottom-right
 * cell left empty, and shuffles them with random slides. On each tap a tile calls back into
 * getTileByPosition, isCorrectPosition and verifyCombinaison, and the model is asked to validate
 * once every tile sits on its own cell.
 */
package lanvavel.mabimbo.android.old.activities.jeux.puzzle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.Random;

public class JeuxPuzzleActivity extends CustomFragmentActivity {
	private TextView textViewTitle;
	
	/**
	 * Side length in pixels of the picture that the grid layout is computed for; play scales the
	 * bitmap from this size by the screen ratio.
	 */
	private static final Integer IMAGE_SIZE = 417;
	/**
	 * Gap in pixels between neighbouring tiles, set in resume to 0.5% of the screen width (a
	 * 1080-pixel-wide screen gives 5). Being static, it can be read by JeuxPuzzleTile when it
	 * computes its target position.
	 */
	public static Integer SPACE = 0;
	private Bitmap bitmapGame;
	private MiniGameView miniGameView;
	private String urlImage;
	/**
	 * Width and height in pixels of each square tile, set in play; tiles use it for their target
	 * positions and hit tests.
	 */
	public Integer tileSize;
	/**
	 * False until play has built and shuffled the grid; tiles ignore touches while it is false,
	 * and onDestroy clears it again.
	 */
	public Boolean gameIsStarted;
	/**
	 * Columns (i) and rows (j) of the grid; both are read from the same "size" value, so the grid
	 * is square.
	 */
	Integer nbTilesX;
	Integer nbTilesY;
	
	@Override
	public void resume(){
		model = new JeuxModel(this);
        layout = R.layout.puzzle;
        launch(true);
		addHistoryNull();
		
        Display displaySize = getWindowManager().getDefaultDisplay();
        activityHeight = U.getHeight(displaySize);
        activityWidth = U.getWidth(displaySize);
        display.setWidth((int) activityWidth);
        display.setHeight((int) activityHeight);
        
        // All of the setup below, including the refresh call, is skipped when checkSession returns
        // false.
        if(checkSession()){
        	SPACE = (int)((activityWidth * 0.5) / 100);
        	((JeuxModel)model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));
	        V builder = new V();
	        
			ImageView imageViewHelp = (ImageView)findViewById(R.id.puzzle_help);
	        builder.setSize((int) activityHeight * 5 / 100, -2.0F);
	        builder.addLayoutGravity(U.getGravityRight());
	        builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
	        builder.setMarginRight((int) activityWidth * 5 / 100);
	        builder.set(imageViewHelp);
	        buttonEffect(imageViewHelp);
			
			// The help icon reopens the instructions with a close button and no play button, so it
			// never starts a game.
			imageViewHelp.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					displayPopup(false, true);
				}
			});
			
			Typeface tf = U.getFontPacifico(this);
			textViewTitle = (TextView)findViewById(R.id.puzzle_title);
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100.0f);
			textViewTitle.setTypeface(tf);
	        textViewTitle.getLayoutParams().height = (int) activityHeight * 10 / 100;
	        
	        int margin = (int) activityWidth * 2 / 100;
	        RelativeLayout relativeGain = (RelativeLayout)findViewById(R.id.puzzle_relativeGain);
	        builder.setHeight((int) activityHeight * 8 / 100);
	        builder.setMargin(0, margin, 0, margin);
	        builder.set(relativeGain);
        	model.runThread(JeuxModel.CALL_REFRESH_PAGE);
        }
	}
	
	/**
	 * Fills the screen from the game response: "size" gives the grid dimension, "picture" the
	 * image URL, and the first element of winningInfos' array the reward text. The preview goes in
	 * a square 30% of the screen width and the play area in one 70% wide. It ends by showing the
	 * instructions with a play button and no close button, so the game starts from there.
	 */
	public void displayPuzzle(final CustomMap response){
		V builder = new V();
        nbTilesX = response.getInteger("size");
        nbTilesY = response.getInteger("size");
        if(((JeuxModel)model).gameTag.equals(JeuxModel.GAME_PUZZLE_1))
        	textViewTitle.setText(getString(R.string.GAMES_EASY_PUZZLE));
        else if(((JeuxModel)model).gameTag.equals(JeuxModel.GAME_PUZZLE_2))
        	textViewTitle.setText(getString(R.string.GAMES_MEDIUM_PUZZLE));
        else if(((JeuxModel)model).gameTag.equals(JeuxModel.GAME_PUZZLE_3))
        	textViewTitle.setText(getString(R.string.GAMES_HARD_PUZZLE));
        
        // Keeps touches ignored until play has finished building the grid.
        gameIsStarted = false;
        urlImage = response.getString("picture");
	    final ImageView puzzleResult = (ImageView)findViewById(R.id.puzzle_imageResult);
	    
	    Image.with(this).load(urlImage).into(puzzleResult);
	    builder.setSize((int) activityWidth * 30 / 100, (int) activityWidth * 30 / 100);
	    builder.setMarginLeft((int) activityWidth * 2.5f / 100.0f);
        builder.setMarginTop(50);
	    builder.set(puzzleResult);
	    
	    TextView text = (TextView)findViewById(R.id.puzzle_textViewGain);
	    // Expects winningInfos to hold a non-empty array; only its first element is shown.
	    text.setText(getString(R.string.GAMES_REWARD, response.getMap("winningInfos").getArray("array").get(0).toString()));
	    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100.0f);
	    
	    final RelativeLayout frameLayout = (RelativeLayout)findViewById(R.id.puzzle_frameLayoutBackground);

        builder.setSize((int) activityWidth * 70 / 100, (int) activityWidth * 70 / 100);
        builder.setMarginTop(50);
        builder.addLayoutGravity(Gravity.CENTER);
        builder.set(frameLayout);
        
	    // Loads the full image off the UI thread; play() shows the popup again while bitmapGame is missing.
	    new Thread(new Runnable(){
			@Override
			public void run() {
			  // bitmapGame is written on this worker thread and read later by play on the UI
			  // thread.
			  bitmapGame = image.load(urlImage).get();
			  runOnUiThread(new Runnable(){
				  @Override
				  public void run() {
					 BitmapDrawable background = new BitmapDrawable(getResources(), bitmapGame);
					 // The whole picture becomes the play area's background before any tiles
					 // exist.
					 U.setBackground(frameLayout, background);
				  }
			  });
			}
		}).start();
	    
	    displayPopup(true, false);
	}
	
	/**
	 * Builds and shuffles the grid when the play button is pressed. The MiniGameView hooks are all
	 * empty; only the tiles added as components carry behaviour here.
	 */
	public void play(){
		miniGameView = new MiniGameView(this, -1){
			@Override public void onGameUpdate(long milliseconds) {}
			@Override public boolean onGameTouch(MotionEvent event) {return false;}
			@Override public void onGamePreRender(Canvas canvas) {}
			@Override public void onGamePostRender(Canvas canvas) {}
		};
		
		// Scale at which the picture plus the gaps between tiles fills 70% of the screen width.
		// Example: width 1080 gives SPACE 5; for a 3×3 grid the ratio is 756 / (417 + 2·5) ≈ 1.77,
		// the picture becomes 738 pixels, tileSize 246, and the grid 3·246 + 2·5 = 748 pixels.
		float ratio = ((activityWidth * 70) / 100) / (float)(IMAGE_SIZE + ((nbTilesX - 1) * SPACE));
		
		// The download started in displayPuzzle may not be done yet. Then the game is not built,
		// gameIsStarted stays false and the popup with the play button shows again.
		if(bitmapGame == null){
			displayPopup(true, false);
			return;
		}
		
		// The scaled copy replaces bitmapGame; its target size depends only on the screen and
		// grid, not on the bitmap's current size.
		bitmapGame = Bitmap.createScaledBitmap(bitmapGame, (int)(IMAGE_SIZE * ratio), (int)(IMAGE_SIZE * ratio), true);
    	
    	if(popup != null)
    		popup.closePopup();
    	
    	// Integer division drops the remainder, so up to nbTilesX−1 pixels at the right and bottom
    	// of the picture are not shown.
    	tileSize = (bitmapGame.getWidth()) / nbTilesX;
    	
    	//Create tiles and add it in miniGameView
    	for(int i = 0; i < nbTilesX; i++){
    		for(int j = 0; j < nbTilesY; j++){
    			//Don't create tile for last case
    			if(i < nbTilesX - 1 || j < nbTilesY - 1){
	    			// i is the column and j the row: the crop starts tileSize·i across and
	    			// tileSize·j down, and the screen position adds one SPACE per earlier tile.
	    			// The constructor also records this cell as the tile's solved cell.
	    			Bitmap tileImage = Bitmap.createBitmap(bitmapGame, tileSize * i, tileSize * j, tileSize, tileSize);
	    			JeuxPuzzleTile tile = new JeuxPuzzleTile(this, tileImage, tileSize * i + SPACE * i, tileSize * j + SPACE * j, i, j);
	    			miniGameView.addGameComponent(tile);
    			}
    		}
    	}

    	
    	final RelativeLayout frameLayout = (RelativeLayout)findViewById(R.id.puzzle_frameLayoutBackground);
    	// Clears earlier content from the play area, then sizes it to exactly the tiles plus gaps
    	// before the game view is added.
    	frameLayout.removeAllViews();
        V builder = new V();
        builder.setSize((nbTilesX - 1)*SPACE + nbTilesX * tileSize, (nbTilesY - 1)*SPACE + nbTilesY * tileSize);
        builder.setMarginTop(50);
        builder.addLayoutGravity(Gravity.CENTER);
        builder.set(frameLayout);
    	frameLayout.addView(miniGameView);

    	// random changes only target positions, so the tiles animate from the solved layout into
    	// the shuffled one.
    	random();
    	
    	// Touches on tiles are accepted only from here on.
    	gameIsStarted = true;
    	
    	if(((JeuxModel)model).gameTag.equals(JeuxModel.GAME_PUZZLE_2))
	        EventEasterNew.getInstance(this).setEggAtPosition(masterView, 19, (activityWidth * 50) / 100 + tileSize/2 - (activityWidth * 5) / 200, 0, 0, getResources().getDisplayMetrics().heightPixels * 50 / 100, 80);
    	// The picture URL is invalidated in the image loader once the tiles have been cut from the
    	// bitmap.
    	image.invalidate(urlImage);
    }

    /**
     * Replaces any open popup with the instructions: how-to-play text, a tutorial picture and a
     * hearts icon in the top corner, plus a play button when showButton is true. The local
     * RelativeLayout named popup shadows the field; the field is set to the new CustomPopup at the
     * end, and the button's listener closes that field's popup and calls play.
     */
    private void displayPopup(Boolean showButton, Boolean showCloseButton){
    	if(popup != null)
    		popup.closePopup();
    	
    	V builder = new V();
    	final RelativeLayout popup = new RelativeLayout(this);
    	
    	LinearLayout linearVertical = new LinearLayout(this);
    	linearVertical.setOrientation(LinearLayout.VERTICAL);
    	linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);
    	builder.setHeight(LayoutParams.WRAP_CONTENT);
    	builder.setMarginTop((int) activityWidth * 4 / 100);
    	builder.set(linearVertical, RelativeLayout.class);

    	TextView textPopup = new TextView(this);
    	textPopup.setText(getString(R.string.GAMES_PUZZLE_POPUP_HOW_TO_PLAY));
    	textPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.2f / 100.0f);
    	textPopup.setTextColor(U.getColor(this, R.color.pink));
    	textPopup.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setSize((int) activityWidth * 60 / 100, -2.0f);
        builder.setMargin(0, (int) activityWidth * 6 / 100, 0, (int) activityWidth * 6 / 100);
    	builder.set(textPopup, LinearLayout.class);
    	destinationManager.setTextColorWhite(textPopup);
    	
    	ImageView imagePopup = new ImageView(this);
    	imagePopup.setImageResource(R.drawable.puzzle_img_tuto);
    	builder.setSize((int) activityWidth * 30 / 100, -2.0f);
    	builder.set(imagePopup, LinearLayout.class);
    	
    	ImageView imageHearts = new ImageView(this);
    	imageHearts.setImageResource(R.drawable.rts_popup_img_hearts);
        builder.addLayoutGravity(U.getGravityRight());
        builder.setSize((int) activityWidth * 10 / 100, -2.0f);
        builder.setMargin(0, (int) activityWidth * 4 / 100, (int) activityWidth * 2 / 100, 0);
    	builder.set(imageHearts, RelativeLayout.class);
    	
    	TextView button = new TextView(this);
    	if(showButton){
	    	int padding = (int) activityWidth * 2 / 100;
	    	button.setText(getString(R.string.JOUER));
	    	button.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100.0f);
	    	button.setTextColor(Color.WHITE);
	    	button.setBackgroundResource(R.drawable.ui_button_bg);
	    	button.setPadding(padding, padding, padding, padding);
	    	button.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
	    	builder.setSize(-2.0f, -2.0f);
	    	builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
	        builder.setMargin(padding);
	        builder.set(button, LinearLayout.class);
	        buttonEffect(button);
	    	
	        button.setOnClickListener(new OnClickListener(){
	    		@Override
	    		public void onClick(View v) {
	    			JeuxPuzzleActivity.this.popup.closePopup();
	    			play();
	    		}
	    	});
    	}
    	
    	popup.addView(linearVertical);
    	popup.addView(imageHearts);
    	linearVertical.addView(textPopup);
    	linearVertical.addView(imagePopup);
    	if(showButton)
    		linearVertical.addView(button);
    	
    	this.popup = new CustomPopup(this, null, null);
    	this.popup.addComplexView(popup);
    	this.popup.setShowClose(showCloseButton);
    	this.popup.show();
    }
    
    /**
     * Linear scan of the view's components for the tile now on cell (i, j); null means the cell is
     * the empty one or off the grid. Every component is cast to JeuxPuzzleTile, so miniGameView
     * must hold only tiles.
     */
    public JeuxPuzzleTile getTileByPosition(Integer i, Integer j){
    	JeuxPuzzleTile tile;
    	for(GameComponent gc : miniGameView.getComponents()){
    		tile = (JeuxPuzzleTile)gc;
    		if(tile.getI().equals(i) && tile.getJ().equals(j))
    			return tile;
    	}    	
    	return null;
    }
    
    /**
     * Won when all nbTilesX·nbTilesY−1 tiles are on their solved cells; for a 3×3 grid that is 8.
     */
    public Boolean isWin(){
    	return nbCorrecte().equals(nbTilesX * nbTilesY - 1);
    }
    
    /**
     * Counts tiles whose current cell equals the cell they were cut from.
     */
    public Integer nbCorrecte(){
    	Integer correcte = 0;
    	for(GameComponent gc : miniGameView.getComponents()){
    		JeuxPuzzleTile tile = (JeuxPuzzleTile)gc;
    		if(tile.getI().equals(tile.getGoodI()) && tile.getJ().equals(tile.getGoodJ()))
    			correcte++;
    	}
    	return correcte;
    }
    
    /**
     * Called by a tile after each tap; asks the model to validate once the puzzle is solved.
     */
    public void verifyCombinaison(){
    	if(isWin()){
    		model.runThread(JeuxModel.CALL_VALIDATE);
    	}
    }
    
    /**
     * Bounds check on a cell index, used before looking up a neighbour.
     */
    public Boolean isCorrectPosition(Integer i, Integer j){
    	return (i < nbTilesX && i >= 0 && j < nbTilesY && j >= 0);
    }

    /**
     * Shuffles by making 500 random legal slides from the solved layout, so the result stays
     * solvable. Each round finds the empty cell, then keeps drawing one of four directions until
     * it names an in-bounds neighbour, whose tile is moved into the gap by updating its cell and
     * target position.
     */
    private void random(){
    	for(int k=0; k<500; k++){
	    	for(Integer i=0; i<nbTilesX; i++){
	    		Boolean out = false;
	    		for(Integer j=0; j<nbTilesY; j++){
	    			// Only one cell lacks a tile, so the first null found is the gap.
	    			if(getTileByPosition(i, j) == null){
	                	Boolean ok = true;
	                	while(ok){
	                		JeuxPuzzleTile tile = null;
	                		Integer rand = new Random().nextInt(4);
	                		if(rand == 0 && isCorrectPosition(i - 1, j))
	                			tile = getTileByPosition(i - 1, j);
	                		else if(rand == 1 && isCorrectPosition(i + 1, j))
	                			tile = getTileByPosition(i + 1, j);
	                		else if(rand == 2 && isCorrectPosition(i, j - 1))
	                			tile = getTileByPosition(i, j - 1);
	                		else if(rand == 3 && isCorrectPosition(i, j + 1))
	                			tile = getTileByPosition(i, j + 1);
		                	// A direction off the grid leaves tile null, and the loop draws again.
		                	if(tile != null){
		                		ok = false;
		                		out = true;
			                	tile.setI(i);
			                	tile.setJ(j);
			                	// Only the target changes; the drawn position catches up through
			                	// onUpdate.
			                	tile.setDestX(tileSize * i + i * SPACE);
			                	tile.setDestY(tileSize * j + j * SPACE);
		                	}
	                	}
	                	// Leaves the row loop after one slide, and out then ends the column loop,
	                	// so each round moves one tile.
	                	break;
	    			}
	    		}
	    		if(out)
	    			break;
	    	}
    	}
	}

    /**
     * Clears gameIsStarted so tiles ignore further touches, invalidates the picture URL, and stops
     * the game view's thread when a game was built.
     */
    @Override
    protected void onDestroy(){
    	gameIsStarted = false;
    	if(urlImage != null && !urlImage.isEmpty())
    		image.invalidate(urlImage);
    	if(miniGameView != null){
	        miniGameView.getGameThread().setRunning(false);
    	}
    	super.onDestroy();
    }
}
