/*
 * Runs a tap game in which figures rise from set positions and the player taps them during their
 * pause for points. resume sets up the model and asks it to refresh the page. displayBisous takes
 * the response, scales every bitmap to the screen, reads the level and picks that level's settings
 * from the static tables. It then shows an instructions popup whose play button calls play, which
 * builds the game view with one JeuxBisousBoyGC per position. The components share this class's
 * static bitmaps, score and round counter, and call end when the rounds run out.
 */
package lanvavel.mabimbo.android.old.activities.jeux.bisous;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.view.UI;

public class JeuxBisousActivity extends CustomFragmentActivity {
	
	// Game variables
	public Boolean gameIsStarted = false;
	public float ratio, width, height;
	/**
	 * Each per-level table is indexed by level - 1, so level must be 1 to 10; for example level 3
	 * gives a goal of 200, 5 positions, a 350 ms pause and 30 rounds.
	 */
	public static Integer[] tabObjectif	=	{100, 150, 200, 200, 300, 400, 400, 500, 700, 999};
	public static Integer[] tabPosition	=	{3, 4, 5, 6, 6, 6, 6, 6, 6, 6};
	public static Integer[] tabTiming	=	{400, 400, 350, 300, 250, 200, 200, 200, 200, 100};
	public static Integer[] tabFin		=	{20, 25, 30, 25, 30, 30, 25, 30, 40, 65};
	/**
	 * Percentages of the scaled width and height for each position, index i serving component id i
	 * + 1; tabY is the hidden y and tabYdef the shown y. Six entries cover the largest position
	 * count.
	 */
	public static Integer[] tabX = {4, 20, 30, 54, 70, 86};
	public static Integer[] tabY = {58, 51, 102, 102, 62, 55};
	public static Integer[] tabYdef = {28, 21, 72, 72, 30, 25};
	/**
	 * Indexed by the figure's image type 0 to 3, so tapping type 0 takes away 10 points and type 3
	 * adds 40.
	 */
	public static Integer[] tabScore = {-10, 5, 20, 40};
	/**
	 * Static so the game components can draw them; filled and scaled in displayBisous and recycled
	 * in onDestroy.
	 */
	public static Bitmap[] tabImage = new Bitmap[4];
	public static Bitmap[] tabKissImage = new Bitmap[2];
	public static Bitmap imageHeart;
	/**
	 * fin holds the rounds left and is counted down by the components; maxScore is set equal to
	 * objectif.
	 */
	public static Integer level, objectif, timing, nbPosition, fin, maxScore;
	/**
	 * Static, so it outlives an activity instance and is reset to 0 in resume.
	 */
	public static Integer score = 0;
	private Bitmap background, bar, fauteil;
	private MiniGameView miniGameView;
	
	@Override
	protected void resume() {
		
		fullScreen	=	true;
		
		model		=	new JeuxModel(this);
		layout		=	R.layout.bisous;
		
		launch(false, true);
		addHistoryNull();
		
		if(checkSession()){
			((JeuxModel) model).gameTag	=	Integer.parseInt(getIntent().getStringExtra("game"));
			score = 0;
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}
		
	}
	
	public void displayBisous(CustomMap response){
		
		ImageView	imageBack	=	(ImageView) findViewById(R.id.kiss_imageBack),
					imageHelp	= (ImageView) findViewById(R.id.kiss_imageHelp);
		
		V builder		= new V();
		builder.setMargin((activityHeight * 2) / 100);
		builder.set(imageBack);
		builder.setMargin((activityHeight * 2) / 100);
		builder.set(imageHelp);
		buttonEffect(imageHelp);
		buttonEffect(imageBack);
		
		// Without the back button in the layout, the user is sent to the connection screen and no
		// game is built.
		if(imageBack == null)
			goToActivity(this, ConnexionActivity.class);
		else {
			
			if(UI.hasUI())
				UI.setTopPosition();
			
			imageBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goBack();
				}
			});		
			
			imageHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					displayPopup(false, true);
				}
			});
			
			// Decoded first only to read its size for the scale; it is scaled further down with
			// the other bitmaps.
			background			=	BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_bg);
			float w		= background.getWidth();
			float h		= background.getHeight();
			// The ratio becomes the smaller positive quotient. Example: a 800x480 background with
			// getHeight 720 and getWidth 1280 gives rw 0.9 and rh 2.67, so ratio 0.9, width 720
			// and height 432.
			float rw	= display.getHeight() / w;
			float rh	= display.getWidth() / h;
			
			if(rw < 0 && rh > 0)
				ratio = rw;
			else if(rw > 0 && rh < 0)
				ratio = rh;
			else if(rw < 0 && rh < 0){
				if(rw > rh)
					ratio = rw;
				else
					ratio = rh;
			}
			else{
				if(rw < rh)
					ratio = rw;
				else
					ratio = rh;
			}
			
			// width and height are the scaled background size and serve as the base for every
			// position and text coordinate.
			width	= w * ratio;
			height	= h * ratio;
			
			tabImage[0]	= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_boy_24);
			tabImage[1]	= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_boy_27);
			tabImage[2]	= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_boy_18);
			tabImage[3] = BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_boy_21);
			
			// Set new size to images
	        Matrix resize		= new Matrix();
			// One matrix scales every sprite by the same ratio, so they keep their proportions
			// against the background.
			resize.postScale(ratio, ratio);
	        
			tabImage[0] = Bitmap.createBitmap(tabImage[0], 0, 0, tabImage[0].getWidth(), tabImage[0].getHeight(), resize, true);
			tabImage[1] = Bitmap.createBitmap(tabImage[1], 0, 0, tabImage[1].getWidth(), tabImage[1].getHeight(), resize, true);
			tabImage[2] = Bitmap.createBitmap(tabImage[2], 0, 0, tabImage[2].getWidth(), tabImage[2].getHeight(), resize, true);
			tabImage[3] = Bitmap.createBitmap(tabImage[3], 0, 0, tabImage[3].getWidth(), tabImage[3].getHeight(), resize, true);
			
			tabKissImage[0]	= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss);
			tabKissImage[1]	= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_on);

			tabKissImage[0] = Bitmap.createBitmap(tabKissImage[0], 0, 0, tabKissImage[0].getWidth(), tabKissImage[0].getHeight(), resize, true);
			tabKissImage[1] = Bitmap.createBitmap(tabKissImage[1], 0, 0, tabKissImage[1].getWidth(), tabKissImage[1].getHeight(), resize, true);
			
			imageHeart	= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_heart);
			imageHeart = Bitmap.createBitmap(imageHeart, 0, 0, imageHeart.getWidth(), imageHeart.getHeight(), resize, true);
			
			// levelKiss must be between 1 and 10; any other value makes the table lookups below
			// throw ArrayIndexOutOfBoundsException.
			level			= response.getInteger("levelKiss");
			objectif		= tabObjectif[level - 1];
			timing			= tabTiming[level - 1];
			nbPosition		= tabPosition[level - 1];
			fin				= tabFin[level - 1];
			maxScore		= tabObjectif[level - 1];
			bar				= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_bar);
			fauteil			= BitmapFactory.decodeResource(getResources(), R.drawable.game_kiss_fauteuil);
			background		= Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), resize, true);
			bar				= Bitmap.createBitmap(bar, 0, 0, bar.getWidth(), bar.getHeight(), resize, true);
			fauteil			= Bitmap.createBitmap(fauteil, 0, 0, fauteil.getWidth(), fauteil.getHeight(), resize, true);		
			
			// Shown with the play button and without a close button, so the game can only be
			// started from the popup.
			displayPopup(true, false);
			
		}
		
	}
	
	private void play(){
		
		// The background is drawn in the pre-render hook; the bar at 34.5% of the height and the
		// armchair at 67% and 43% are drawn in the post-render hook.
		miniGameView = new MiniGameView(this, Color.BLACK){

			@Override
			public void onGameUpdate(long milliseconds) {

			}

			@Override
			public boolean onGameTouch(MotionEvent event) {

				return false;
			}

			@Override
			public void onGamePreRender(Canvas canvas) {
				
				canvas.drawBitmap(background, 0, 0, null);
				
			}

			@Override
			public void onGamePostRender(Canvas canvas) {
				
				canvas.drawBitmap(bar, 0, (int) ((height * 34.5) / 100), null);
				canvas.drawBitmap(fauteil, (width * 67) / 100, (height * 43) / 100, null);
				
			}
			
		};
		
		// Creates one component per position for the level, with ids 1 to n, matching the range
		// the components draw currentId from.
		for(int i = 0; i < tabPosition[level - 1]; i++){
			miniGameView.addGameComponent(new JeuxBisousBoyGC(this, i+1, (width * tabX[i]) / 100, (height * tabY[i]) / 100, (height * tabYdef[i]) / 100));
		}
		
		// left and top stay 0 unless the display exceeds the scaled game area, in which case the
		// area is offset by half the difference.
		float top		= 0, left = 0;		
		if(display.getWidth()-width > 0){
			left = (display.getHeight()-width)/2;
		}
		if(display.getHeight()-height > 0){
			top = (display.getWidth()-height)/2;
		}
		FrameLayout frameLayout		= (FrameLayout) findViewById(R.id.bisous_frameLayoutBackground);
		frameLayout.addView(miniGameView);
		V builder		= new V();
		builder.setMarginLeft(left);
		builder.setMarginTop(top);
		builder.set(frameLayout);
		
		// A black strip whose top margin is height + top, placing it just under the game area.
		final RelativeLayout layoutRelative		= new RelativeLayout(this);
		layoutRelative.setBackgroundColor(Color.BLACK);
		builder.setMarginTop(height + top);
		builder.set(layoutRelative, RelativeLayout.class);
		
		activityView.addView(layoutRelative);
		
		// Components draw, move and react to touches only while this flag is true.
		gameIsStarted = true;
		
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the shared bitmaps and stops the game thread so components stop using them.
		super.onDestroy();
		ImageMemoryManager.recycle(tabImage[0]);
		ImageMemoryManager.recycle(tabImage[1]);
		ImageMemoryManager.recycle(tabImage[2]);
		ImageMemoryManager.recycle(tabImage[3]);
		ImageMemoryManager.recycle(imageHeart);
		ImageMemoryManager.recycle(tabKissImage[0]);
		ImageMemoryManager.recycle(tabKissImage[1]);
		ImageMemoryManager.recycle(background);
		ImageMemoryManager.recycle(bar);
		ImageMemoryManager.recycle(fauteil);
		
		gameIsStarted = false;
		if(null != miniGameView){
			miniGameView.getGameThread().setRunning(false);		    
		}
	}
	
	/**
	 * With showButton, adds a play button that closes the popup and starts play; the help button
	 * calls this with (false, true) for a closable info popup only.
	 */
	private void displayPopup(Boolean showButton, Boolean showCloseButton){
		
		// Close popup if already displayed
		if(popup != null)
			popup.closePopup();
		
		V builder				= new V();
		
		RelativeLayout popupRelative		= new RelativeLayout(this);
		LinearLayout viewLayout = new LinearLayout(this);
		viewLayout.setOrientation(LinearLayout.VERTICAL);
		viewLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Sizes here are percentages of the activity width, cast to int before multiplying, so the
		// results are whole pixels.
		builder.setMarginTop(((int) activityWidth * 4) / 100);
		builder.set(viewLayout, RelativeLayout.class);
		
		TextView textPopup				= new TextView(this);
		textPopup.setText(getString(R.string.GAMES_KISS_HOW_TO_PLAY));
		textPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3.2f) / 100);
		textPopup.setTextColor(U.getColor(this, R.color.pink));
		textPopup.setGravity(Gravity.CENTER_HORIZONTAL);
		
		builder.setSize(((int) activityWidth * 60) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.setMargin(0, ((int) activityWidth * 6) / 100, 0, ((int) activityWidth * 6) / 100);
		builder.set(textPopup, LinearLayout.class);
		
		ImageView imagePopup		= new ImageView(this);
		imagePopup.setImageResource(R.drawable.bisous_popup_tuto_img);
		builder.setSize(((int) activityWidth * 30) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.set(imagePopup, LinearLayout.class);
		
		ImageView imageHearts		= new ImageView(this);
		imageHearts.setImageResource(R.drawable.bisous_popup_hearts);
		builder.addLayoutGravity(Gravity.RIGHT);
		builder.setSize(((int) activityWidth * 10) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.setMargin(0, ((int) activityWidth * 4) / 100, ((int) activityWidth * 2) / 100, 0);
		builder.set(imageHearts, RelativeLayout.class);
		
		ImageView imageLips		= new ImageView(this);
		imageLips.setImageResource(R.drawable.bisous_popup_lips);
		builder.setSize(((int) activityWidth * 14) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
		builder.setMargin(((int) activityWidth * 14) / 100, ((int) activityWidth * 20) / 100, 0, 0);
		builder.set(imageLips, RelativeLayout.class);
		
		TextView textButton = new TextView(this);
		if (showButton) {
			int padding = (int) activityHeight / 100;
			textButton.setText(getString(R.string.JOUER));
			textButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3.5f) / 100);
			textButton.setTextColor(Color.WHITE);
			textButton.setBackgroundResource(R.drawable.ui_button_bg);
			textButton.setPadding(padding, padding, padding, padding);
			textButton.setGravity(Gravity.CENTER);

			builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			builder.setMargin(padding);
			builder.set(textButton, LinearLayout.class);

			buttonEffect(textButton);

			textButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time of the click, the popup field holds the popup built at the end
					// of this call.
					popup.closePopup();
					play();
				}
			});
		}		

		popupRelative.addView(viewLayout);
		popupRelative.addView(imageHearts);
		popupRelative.addView(imageLips);
		viewLayout.addView(textPopup);
		viewLayout.addView(imagePopup);
		if (showButton)
			viewLayout.addView(textButton);
		
		// The new popup replaces the field, so the next call closes this one.
		this.popup = new CustomPopup(this, null, null);
		this.popup.addComplexView(popupRelative);
		this.popup.setShowClose(showCloseButton);
		this.popup.show();
		
	}
	
	/**
	 * Sends level + 1 when the score reached the goal, otherwise 1. Example: level 4 has a goal of
	 * 200, so a score of 210 sends '5' and a score of 150 sends '1'.
	 */
	public void end(){
		
		if(score >= objectif){
            ((JeuxModel) model).params = "{'value':'" + (level + 1) + "'}";
			model.runThread(JeuxModel.CALL_VALIDATE);	
		}
		else{
            ((JeuxModel) model).params = "{'value':'" + 1 + "'}";
			model.runThread(JeuxModel.CALL_VALIDATE);	
		}
		
		
	}

}
