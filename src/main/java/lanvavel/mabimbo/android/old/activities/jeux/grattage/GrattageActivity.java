/*
 * Runs the scratch-card game screen. resume sizes the fixed views from the screen dimensions and
 * asks the model for page data, and displayGrattage writes the reward text, then opens an intro
 * popup whose play button calls play. play scales the background bitmap, draws it in a
 * MiniGameView that carries a GrattageTile component, and sets gameIsStarted. onValidAction clears
 * that flag and sends nbHearts through the model, and onDestroy stops the game thread if play ever
 * ran. Both popups replace the shared popup field, closing the previous one first.
 */
package lanvavel.mabimbo.android.old.activities.jeux.grattage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;

/**
 * La classe du jeu de Grattage
 */
public class GrattageActivity extends CustomFragmentActivity {
	/**
	 * Stays null until the play button runs play, which is why onDestroy checks it before stopping
	 * the thread.
	 */
	private MiniGameView miniGameView;
	public Integer nbHearts;
	/**
	 * Scale factor from the background bitmap's native width to 90% of the screen width; for
	 * example, a 1080 px screen and a 600 px bitmap give 972 / 600 = 1.62.
	 */
	public float ratio;
	/**
	 * True only between play and either validation or destruction of the activity.
	 */
	public Boolean gameIsStarted = false;

	@Override
	protected void resume() {
		model = new JeuxModel(this);
		layout = R.layout.grattage;
		launch(true);
		addHistoryNull();
		// The screen size is read again here because every size and margin set below is a
		// percentage of activityWidth or activityHeight.
		Display displaySize = getWindowManager().getDefaultDisplay();
		activityHeight = U.getHeight(displaySize);
		activityWidth = U.getWidth(displaySize);
		display.setWidth((int) activityWidth);
		display.setHeight((int) activityHeight);
		if (checkSession()) {
			showValidButton();
			((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));
			// One builder is reused for every view; each group of setters comes just before the
			// set call that applies it to one view.
			V builder = new V();
			
			// Image de la pièce
			ImageView imageViewPuzzlePiece = (ImageView) findViewById(R.id.grattage_imageViewBottom);
			builder.setWidth((int) activityWidth * 25 / 100);
			builder.setMarginBottom((int) activityHeight * 10 / 100);
			builder.set(imageViewPuzzlePiece);
			
			// Image des étoiles roses
			ImageView imageViewPinkStar = (ImageView) findViewById(R.id.grattage_imageViewStarsPink);
			builder.setMarginTop((int) activityHeight * 16 / 100);
			builder.setWidth((int) activityWidth * 12 / 100);
			builder.set(imageViewPinkStar);
			
			// Le bouton d'aide
			ImageView imageViewHelp = (ImageView) findViewById(R.id.grattage_help);
			// The help icon is sized from the height rather than the width, at 5% of the screen
			// height.
			builder.setSize((int) activityHeight * 5 / 100, LayoutParams.WRAP_CONTENT);
			builder.addLayoutGravity(Gravity.RIGHT);
			builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
			builder.setMarginRight((int) activityWidth * 5 / 100);
			builder.set(imageViewHelp);
			
			buttonEffect(imageViewHelp);
			imageViewHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The help popup has a close button and no play button, so it only shows the
					// rules and cannot start the game.
					displayPopup( false, true);
				}
			});
			 
			Typeface tf = U.getFontPacifico(this);
			
			// Le titre
			TextView textViewTitle = (TextView) findViewById(R.id.grattage_title);
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100);
			textViewTitle.setTypeface(tf);
			textViewTitle.setText(getString(R.string.GAMES_SCRATCHCARD));
			textViewTitle.getLayoutParams().height = (int) activityHeight * 10 / 100;
			
			// Le texte en dessous du titre
			TextView textViewGain = (TextView) findViewById(R.id.grattage_textViewGain);
			textViewGain.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100);
			
			// Le texte en dessous du grattage
			TextView textViewRes = (TextView) findViewById(R.id.grattage_textViewRes); 
			textViewRes.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100);
			
			// For example, a 1080 px wide screen gives a vertical margin of 21 px above and below
			// the gain block.
			int margin = (int) activityWidth * 2 / 100;
			

			RelativeLayout relativeGain = (RelativeLayout) findViewById(R.id.grattage_relativeGain);
			builder.setHeight((int) activityHeight * 8 / 100);
			builder.setMargin(0, margin, 0, margin);
			builder.set(relativeGain);
			
	
			// Layout is done first so that the background call finds every view already sized.
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
		}
	}
	
	@Override
	public void onValidAction(View view) {
		// On stoppe le jeu après avoir cliqué sur valider
		gameIsStarted = false;
		((JeuxModel) model).params = "{'value':'" + nbHearts + "'}";
		model.runThread(JeuxModel.CALL_VALIDATE);
	}
	
	public void displayGrattage(CustomMap response) {
		TextView text = (TextView) findViewById(R.id.grattage_textViewGain);
		try {
			// If any level of winningInfos.array is missing, the resulting NullPointerException
			// shows the error and returns, so no play popup opens and the game cannot start.
			text.setText(getString(R.string.GAMES_REWARD, response.getMap("winningInfos").getArray("array").get(0).toString()));
		} catch (NullPointerException e) {
			e.printStackTrace();
			displayError();
			return;
		}
		// The popup has a play button and no close button, so the only way to close it is to start
		// the game.
		displayPopup( true, false);
	}
	
	/**
	 * Permet de créer le background, la boule de grattage et l'évennement aléatoire
	 */
	private void play() {
		RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.grattage_frameLayoutBackground);
		Bitmap mBitmapBg;
		mBitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.grattage_bg);
		
		
		// The float cast keeps the division from being truncated to an integer.
		ratio = (activityWidth * 90 / 100) / (float) mBitmapBg.getWidth();
		
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);
		// The scaled copy replaces the original, and its new size drives both the drawing
		// rectangle and the container size below.
		mBitmapBg = Bitmap.createBitmap(mBitmapBg, 0, 0, mBitmapBg.getWidth(), mBitmapBg.getHeight(), matrix, true);
		
		// Source and destination are the same rectangle, so onGamePreRender draws the scaled
		// bitmap pixel for pixel at the origin.
		final Rect mRectSrc = new Rect(0, 0,mBitmapBg.getWidth(), mBitmapBg.getHeight());
		final Bitmap bAux = mBitmapBg;
		
		V builder = new V();
		// The container takes the exact size of the scaled background, so the game view matches
		// the image.
		builder.setSize(bAux.getWidth(), bAux.getHeight());
		builder.setMarginTop(activityWidth * 6 / 100);
		builder.set(frameLayout);
		
		EventEasterNew.getInstance(this).setEggAtPosition(masterView, 3, activityWidth * 1 / 100, 0, 0, activityWidth * 1 / 100, Gravity.BOTTOM | Gravity.START);
		
		// Only pre-render draws anything; update and post-render do nothing, and touch returns
		// false, leaving all interaction to the added component.
		miniGameView = new MiniGameView(this, -1) {
 
			@Override
			public void onGameUpdate(long delay) {
			}
 
			// Envoie le bitmap au MiniGameView pour Redimensionnement automatique
			@Override
			public void onGamePreRender(Canvas canvas) {
				canvas.drawBitmap(bAux, mRectSrc, mRectSrc, null);
			}
 
			@Override
			public void onGamePostRender(Canvas canvas) {
			}
			
			@Override
			public boolean onGameTouch(MotionEvent event) {
				return false;
			}
			
		}; 
		
		miniGameView.addGameComponent(new GrattageTile(this));
		
		frameLayout.addView(miniGameView);
		
		gameIsStarted = true;
	}
	
	private void displayPopup(Boolean showButton, Boolean showCloseButton) {
		// The previous popup is closed before the field is overwritten, otherwise it would stay on
		// screen with no reference left to close it.
		if(popup!=null){
			popup.closePopup();
		}
		V builder = new V();
		// This local RelativeLayout shadows the popup field; the field is only reassigned at the
		// end through this.popup.
		RelativeLayout popup = new RelativeLayout(this);
		LinearLayout linearVertical = new LinearLayout(this);
		linearVertical.setOrientation(LinearLayout.VERTICAL);
		linearVertical.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setHeight(LayoutParams.WRAP_CONTENT);
		builder.setMarginTop((int) activityWidth * 4 / 100);
		builder.set(linearVertical, RelativeLayout.class);
			
		int padding = (int) activityWidth * 2 / 100;
		LinearLayout linearHowTo = new LinearLayout(this);
		linearHowTo.setOrientation(LinearLayout.VERTICAL);
		linearHowTo.setGravity(Gravity.CENTER_HORIZONTAL);
		linearHowTo.setBackgroundResource(R.drawable.popup_products_bg);
		linearHowTo.setPadding(padding, padding, padding, padding);
		builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
		builder.set(linearHowTo, RelativeLayout.class);
		
		// Four rule rows are built, where row i reads "X(i+1) = (i+1)*10" followed by the BO
		// string; for example, i = 2 gives "X3 = 30".
		for(int i = 0; i < 4; i++) {
			LinearLayout linearHowToHorizontal = new LinearLayout(this);
			linearHowToHorizontal.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView tutoHeart = new ImageView(this);
			tutoHeart.setImageResource(R.drawable.grattage_popup_tuto);
			builder.setSize(activityWidth * 5 / 100, LayoutParams.WRAP_CONTENT);
			builder.setMargin(activityWidth * 1 / 100);
			builder.set(tutoHeart, LinearLayout.class);
			
			TextView tutoText = new TextView(this);
			tutoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.2f / 100);
			tutoText.setText("X".concat(String.valueOf(i + 1)).concat(" = ").concat(String.valueOf((i + 1) * 10)).concat(" ").concat(getString(R.string.BO)));
			tutoText.setTextColor(Color.BLACK);
			
			linearHowToHorizontal.addView(tutoHeart);
			linearHowToHorizontal.addView(tutoText);
			linearHowTo.addView(linearHowToHorizontal);
		}
		
		TextView textPopup = new TextView(this);
		textPopup.setText(getString(R.string.GAMES_SCRATCHCARD_ACHIEVEMENT));
		textPopup.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.2f / 100);
		textPopup.setTextColor(U.getColor(this, R.color.pink));
		textPopup.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setSize((int) activityWidth * 60 / 100, LayoutParams.WRAP_CONTENT);
		builder.setMargin(0, (int) activityWidth * 6 / 100, 0, (int) activityWidth * 6 / 100);
		builder.set(textPopup, LinearLayout.class);
		
		ImageView imageHearts = new ImageView(this);
		imageHearts.setImageResource(R.drawable.grattage_popup_hearts);
		// The hearts image sits at the right edge of the popup's RelativeLayout.
		builder.addLayoutGravity(Gravity.RIGHT);
		builder.setSize((int) activityWidth * 10 / 100, LayoutParams.WRAP_CONTENT);
		builder.setMargin(0, (int) activityWidth * 4 / 100, (int) activityWidth * 2 / 100, 0);
		builder.set(imageHearts, RelativeLayout.class);
		
		TextView button = new TextView(this);
		if(showButton){
			padding = (int) activityWidth * 2 / 100;
			button.setText(getString(R.string.JOUER));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100);
			button.setTextColor(Color.WHITE);
			button.setBackgroundResource(R.drawable.ui_button_bg);
			button.setPadding(padding, padding, padding, padding);
			button.setGravity(Gravity.CENTER);
			builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
			builder.setMargin(padding);
			builder.set(button, LinearLayout.class);
			buttonEffect(button);
			// play runs before the popup closes, so the game view already exists once the popup
			// disappears.
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// on démarre le jeu
					play();
					GrattageActivity.this.popup.closePopup();
				}
			});
		}
		// The hearts image is added before the vertical column, so in the RelativeLayout the
		// column is drawn over it.
		popup.addView(imageHearts);
		popup.addView(linearVertical);
		linearVertical.addView(textPopup);
		linearVertical.addView(linearHowTo);
		if(showButton){
			linearVertical.addView(button);
		}
		// The new popup is stored in the field, so later closePopup calls from the play button or
		// the next displayPopup reach this one.
		this.popup = new CustomPopup(this, null, null);
		this.popup.addComplexView(popup);
		this.popup.setShowClose(showCloseButton);
		this.popup.show();
	}
	
	/**
	 * permet d'arrêter le jeu à la destruction de l'activité
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		gameIsStarted = false;
		// on arrête le GameLoop du jeu si l'utilisateur fait précipitamment un retour
		if(miniGameView !=null) {
			// Stopping the loop flag ends the game thread when the user leaves during play.
			miniGameView.getGameThread().setRunning(false);
		}
	}
	
}
