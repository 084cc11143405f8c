/*
 * Runs a three-hat shell game: one hat is shown holding the coin, then hidden, then the hats swap
 * places through a chain of animations, and the player taps the hat they think holds it. play()
 * lays out the hats and records their starting spots in positions. A zero-distance animation then
 * serves as a timer before runShuffle builds every layout and runTranslationHat animates them one
 * step at a time, each step started from the previous step's end callback. CheckHat hands the pick
 * to the model, shows the result and, after fixed delays, returns to displayHome with a win or
 * lose screen. endGame takes a response map and updates the win text and canPlay, which setCanPlay
 * uses to decide whether the button starts a game or goes back.
 */
package lanvavel.mabimbo.android.old.activities.jeux.steampunk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Point;
import lanvavel.mabimbo.android.old.lib.PositionList;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.Random;

public class JeuxSteampunkActivity extends CustomFragmentActivity{

	/**
	 * Holds hat spots by id. Ids 1 to 3 are the starting spots of hat1 to hat3, set in play(); ids
	 * 5 to 7 are their spots after the last shuffle step, which CheckHat reads back.
	 */
	private PositionList positions = new PositionList();
	/**
	 * Gates CheckHat. It becomes true only once the last shuffle step is laid out and false again
	 * on the first valid tap, so taps during the animations or after a pick do nothing.
	 */
	private boolean endMelange = false;
	/**
	 * Set once a hat is picked and cleared by displayHome; while set, onKeyDown swallows the back
	 * key.
	 */
	private boolean hasChoice = false;
	
	private RelativeLayout infoLayout,homeLayout;
	private TextView rulesTxt,info;
	private ImageView hat1,hat2,hat3;
	private Button play;
	
	/**
	 * Drawable ids rather than bitmaps; init decodes these images once to read their sizes.
	 */
	private int btmHat,btmHatEmpty,btmHatWin;
	/**
	 * hatHideCoin is the id (1 to 3) of the ImageView holding the coin; the views themselves move
	 * during the shuffle, so this id stays valid throughout.
	 */
	private int hatHideCoin,homeType;
	/**
	 * Pixel sizes after scaling each bitmap so its width becomes 30% of the activity width.
	 */
	private float hatHeight,hatHeightNormal,hatHeightEmpty,hatWidth;
	private float marginBottom,marginBetweenHat;
	/**
	 * Times in milliseconds, all set in init.
	 */
	private long offsetStartMelange,speedHidecoin,offsetHideCoin,speedMelange;
	private int nbMelange;
	private long delayAfterEndGame;
	private String homeRuleStr,homeWin,homeLose,gameInfoSee,gameInfoFind; 
	
	private boolean canPlay = true;
	/**
	 * HAT_ values choose which scaled height setHatPositionAndSize applies; HOME_ values are the
	 * home screen types kept in homeType.
	 */
	private static final int HAT_NORMAL=0,HAT_WIN=1,HAT_EMPTY=2,HOME_START=0,HOME_WIN=1,HOME_LOSE=2;
	
	private V layoutHelper;
	/**
	 * True from play() until displayHome; endGame refreshes the home button only while this is
	 * false, so a reply arriving mid-game leaves the button to displayHome.
	 */
	private boolean isStarted;
	
		
	/**
	 * The fields are set before launch(false, false); everything else runs only when
	 * checkSession() returns true.
	 */
	@Override
	protected void resume() {
		fullScreen = true;
		model = new JeuxModel(this);
		layout = R.layout.steampunk;
		launch(false, false);
		// Integer.parseInt throws NumberFormatException if the "game" extra is missing or not a
		// number.
		if(checkSession()){
			((JeuxModel)model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));
			isStarted = false;
			addHistoryNull();
			model.runThread(JeuxModel.CALL_REFRESH_PAGE);
			layoutHelper = new V();
			init();
			setBackground(R.drawable.steampunk_game_bg);
			model.haveLoader = false;
		}
	}

	/**
	 * Looks up the views and derives sizes from the bitmaps. Every hat height is scaled by the
	 * same factor: 30% of the activity width over the width of the win bitmap. Example: an
	 * activity width of 1000 and a win bitmap 200 wide and 300 tall give hatWidth 300 and
	 * hatHeight 450; a plain bitmap 240 tall gives hatHeightNormal 360.
	 */
	private void init(){
		infoLayout = (RelativeLayout)activityView.findViewById(R.id.game_steampunk_info_layout);
		homeLayout = (RelativeLayout)activityView.findViewById(R.id.game_steampunk_home);
		play = (Button)activityView.findViewById(R.id.game_steampunk_play);
		rulesTxt = (TextView)activityView.findViewById(R.id.game_steampunk_rules_txt);
		play.setText(getString(R.string.JOUER));
		hat1 = (ImageView)activityView.findViewById(R.id.steampunk_hat_1);
		hat2 = (ImageView)activityView.findViewById(R.id.steampunk_hat_2);
		hat3 = (ImageView)activityView.findViewById(R.id.steampunk_hat_3);
		info = (TextView)activityView.findViewById(R.id.game_steampunk_info);
		btmHat = R.drawable.steampunk_game_hat;
		btmHatEmpty = R.drawable.steampunk_game_hat_empty;
		btmHatWin = R.drawable.steampunk_game_hat_win;
		Bitmap btmInfo = BitmapFactory.decodeResource(getResources(), R.drawable.steampunk_game_info);
		// Caps the text at 85% of the info image width, e.g. 340 for a 400 pixel image.
		info.setMaxWidth(btmInfo.getWidth()-(int)((float)btmInfo.getWidth()*0.15));
		
		Bitmap btmHatWinImg = BitmapFactory.decodeResource(getResources(), btmHatWin);
		Bitmap btmHatImg = BitmapFactory.decodeResource(getResources(), btmHat);
		Bitmap btmHatEmptyImg = BitmapFactory.decodeResource(getResources(), btmHatEmpty);
		hatHeight = btmHatWinImg.getHeight();
		hatWidth = btmHatWinImg.getWidth();
		hatHeight = ((activityWidth*0.3f)/hatWidth)*hatHeight;
		hatHeightNormal = ((activityWidth*0.3f)/hatWidth)*btmHatImg.getHeight();
		hatHeightEmpty = ((activityWidth*0.3f)/hatWidth)*btmHatEmptyImg.getHeight();
		hatWidth = activityWidth*0.3f;	
		// Uses the screen height from the display metrics, not the activity size, e.g. 96 pixels
		// on a 1920 pixel screen.
		marginBottom = getResources().getDisplayMetrics().heightPixels*0.05f;
		marginBetweenHat = activityWidth*0.02f;
		offsetStartMelange = 1500;
		speedHidecoin = 1500;
		offsetHideCoin = 2000;
		speedMelange = 200;
		nbMelange = 3;
		delayAfterEndGame = 2000;
		
		Bitmap rulesImg = BitmapFactory.decodeResource(getResources(), R.drawable.steampunk_game_rules);
		// Caps the rules text at 55% of the rules image width.
		rulesTxt.setMaxWidth((int)(rulesImg.getWidth()*0.55));
		
		homeRuleStr = getString(R.string.GAMES_TOWN_STEAMPUNK_HOW_TO_PLAY);
		// homeWin starts as the loading text and is replaced by the winnings text when endGame
		// gets a validated reply.
		homeWin = getString(R.string.LOADING);
		homeLose = getString(R.string.GAMES_MODEL_LOOSE);
		gameInfoSee = getString(R.string.GAMES_TOWN_STEAMPUNK_HOW_TO_PLAY2);
		gameInfoFind = getString(R.string.GAMES_TOWN_STEAMPUNK_HOW_TO_PLAY3);
	}

	public void displaySteampunk(){
		displayHome(HOME_START);
	}
	
	//Affichage en fonction  du type d'accueil ( 0= start 1 = win 2 = loose)
	private void displayHome(int infoType){
		// Resets the round: clears every hat animation, hides all three hats with the plain image,
		// and swaps the info panel for the home panel. setCanPlay then chooses the button's text
		// and action.
		isStarted = false;
		homeType = infoType;
		hasChoice = false;
		positions.clear();
		hat1.clearAnimation();
		hat2.clearAnimation();
		hat3.clearAnimation();
		hat1.setVisibility(View.GONE);
		hat2.setVisibility(View.GONE);
		hat3.setVisibility(View.GONE);
		hat1.setImageResource(btmHat);
		hat2.setImageResource(btmHat);
		hat3.setImageResource(btmHat);
		info.setText(gameInfoSee);
		infoLayout.setVisibility(View.GONE);
		homeLayout.setVisibility(View.VISIBLE);
		setCanPlay();
	}
	
	/**
	 * With canPlay true, a start screen sets it false before wiring the button to play(), so later
	 * calls see false unless endGame sets it true from a reply. Win and lose screens leave it
	 * unchanged and lead back to the start screen.
	 */
	private void setCanPlay(){
		if (canPlay) {
			if(homeType==HOME_START){
				canPlay = false;
				rulesTxt.setText(homeRuleStr);
				play.setText(getString(R.string.JOUER));
				play.setOnClickListener(new View.OnClickListener() { 					@Override						public void onClick(View v) { 						play(); 					} 				});
			}else if(homeType==HOME_WIN){
				rulesTxt.setText(homeWin);
				play.setText(getString(R.string.CONTINUER));
				play.setOnClickListener(new View.OnClickListener() { 					@Override						public void onClick(View v) { 						displayHome(HOME_START); 					} 				});
			}else if(homeType==HOME_LOSE){
				rulesTxt.setText(homeLose);
				play.setText(getString(R.string.CONTINUER));
				play.setOnClickListener(new View.OnClickListener() { 					@Override						public void onClick(View v) { 						displayHome(HOME_START); 					} 				});
			}
		} else {
			// With canPlay false, the button shows the win or lose text if any, sets the model's
			// haveLoader and calls goBack().
			if(homeType==HOME_WIN)rulesTxt.setText(homeWin);
			else if(homeType==HOME_LOSE)rulesTxt.setText(homeLose);
			play.setText(getString(R.string.RETOUR));
			model.haveLoader = true;
			play.setOnClickListener(new View.OnClickListener() { 				@Override					public void onClick(View v) { 						goBack(); 					} 				});
		}
	}
	
	
	/**
	 * Lays out the three hats and marks the coin hat with the win image, then chains the reveal
	 * timer, the shuffle and the tap handlers.
	 */
	private void play(){
		isStarted = true;
		homeLayout.setVisibility(View.GONE);
		infoLayout.setVisibility(View.VISIBLE);
		// Math.random() is below 1, so this gives 1, 2 or 3 with equal odds.
		int coinPositionHat = (int)(Math.random()*3) + 1;  
			
		hat1.setVisibility(View.VISIBLE);
		// The left hat sits one hat width plus a gap left of the centred hat, raised twice
		// marginBottom; hat3 mirrors it. Example: an activity width of 1000 gives hatWidth 300 and
		// a gap of 20, so x is 30, 350 and 670.
		setHatPositionAndSize(hat1,(activityWidth/2f)-(hatWidth/2)-hatWidth-marginBetweenHat,marginBottom*2,HAT_NORMAL);
		positions.setPosition((activityWidth/2f)-(hatWidth/2)-hatWidth-marginBetweenHat,marginBottom*2,1);
			
		hat2.setVisibility(View.VISIBLE);
		setHatPositionAndSize(hat2,(activityWidth/2f)-(hatWidth/2),marginBottom,HAT_NORMAL);
		positions.setPosition((activityWidth/2f)-(hatWidth/2),marginBottom,2);

		hat3.setVisibility(View.VISIBLE);
		setHatPositionAndSize(hat3,(activityWidth/2f)-(hatWidth/2)+hatWidth+marginBetweenHat,marginBottom*2,HAT_NORMAL);
		positions.setPosition((activityWidth/2f)-(hatWidth/2)+hatWidth+marginBetweenHat,marginBottom*2,3);
		
		hat1.setOnClickListener(new CheckHat(hat1,1));
		hat2.setOnClickListener(new CheckHat(hat2,2));
		hat3.setOnClickListener(new CheckHat(hat3,3));
		
		// Row 0 holds the starting spots. runShuffle fills rows 1 to nbMelange, where entry j is
		// the spot of hat j+1 at that step.
		final Point[][] orderHat = new Point[nbMelange+1][3]; 
		orderHat[0] = new Point[]{positions.getPositionFromId(1),positions.getPositionFromId(2),positions.getPositionFromId(3)};
		switch(coinPositionHat){
		case 1:
			hatHideCoin = 1;
			setHatPositionAndSize(hat1,(activityWidth/2f)-(hatWidth/2)-hatWidth-marginBetweenHat,marginBottom*2,HAT_WIN);
			hat1.setImageResource(btmHatWin);
			break;
		case 3:
			hatHideCoin = 3;
			setHatPositionAndSize(hat3,(activityWidth/2f)-(hatWidth/2)+hatWidth+marginBetweenHat,marginBottom*2,HAT_WIN);
			hat3.setImageResource(btmHatWin);
			break;
		default:
			hatHideCoin = 2;
			setHatPositionAndSize(hat2,(activityWidth/2f)-(hatWidth/2),marginBottom,HAT_WIN);
			hat2.setImageResource(btmHatWin);
		break;
		}		
		
		// A zero-distance translation used only as a timer. The win image stays for offsetHideCoin
		// plus speedHidecoin, 3.5 seconds with init's values, before the callback swaps it back.
		Animation animationHideCoin=new TranslateAnimation(0, 0, 0, 0);
		animationHideCoin.setDuration(speedHidecoin);
		animationHideCoin.setStartOffset(offsetHideCoin);
		animationHideCoin.setFillEnabled(true);
		animationHideCoin.setFillAfter(true);
		animationHideCoin.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation a) {
				switch(hatHideCoin){
				case 1:
					hat1.setImageResource(btmHat);
					setHatPositionAndSize(hat1,(activityWidth/2f)-(hatWidth/2)-hatWidth-marginBetweenHat,marginBottom*2,HAT_NORMAL);
					break;
				case 2:
					hat2.setImageResource(btmHat);
					setHatPositionAndSize(hat2,(activityWidth/2f)-(hatWidth/2),marginBottom,HAT_NORMAL);
					break;
				case 3:
					hat3.setImageResource(btmHat);
					setHatPositionAndSize(hat3,(activityWidth/2f)-(hatWidth/2)+hatWidth+marginBetweenHat,marginBottom*2,HAT_NORMAL);
					break;
				}
				// orderHat must be fully filled before runTranslationHat starts, since each step
				// reads rows i-1 and i.
				runShuffle(orderHat);
				runTranslationHat(orderHat, 1);
			}
		});
		
		switch(hatHideCoin){
			case 1:
				hat1.startAnimation(animationHideCoin);
				break;
			case 2:
				hat2.startAnimation(animationHideCoin);
				break;
			case 3:
				hat3.startAnimation(animationHideCoin);
				break;
		}
	}	
	
	/**
	 * Applies x as a margin and y as a bottom margin, with bottom gravity.
	 */
	private void setPositionFromImage(float x,float y,View v){
		layoutHelper.addLayoutGravity(Gravity.BOTTOM);
		layoutHelper.setMargin(x,0,0,y);
		layoutHelper.set(v);
	}
	
	private void setHatSize(ImageView hat,int typeHat){
		layoutHelper.addLayoutGravity(Gravity.BOTTOM);
		if(typeHat == HAT_NORMAL)layoutHelper.setSize(hatWidth,hatHeightNormal);
		else if(typeHat == HAT_WIN)layoutHelper.setSize(hatWidth,hatHeight);
		else layoutHelper.setSize(hatWidth,hatHeightEmpty);
		layoutHelper.set(hat);
	}
	
	/**
	 * Size and margin both go to layoutHelper before set(hat); y is measured up from the bottom.
	 */
	private void setHatPositionAndSize(ImageView hat,float x,float y,int typeHat){
		layoutHelper.addLayoutGravity(Gravity.BOTTOM);
		if(typeHat == HAT_NORMAL)layoutHelper.setSize(hatWidth,hatHeightNormal);
		else if(typeHat == HAT_WIN)layoutHelper.setSize(hatWidth,hatHeight);
		else layoutHelper.setSize(hatWidth,hatHeightEmpty);
		layoutHelper.setMargin(x,0,0,y);
		layoutHelper.set(hat);
	}
	
	// Each shuffle step must differ from the previous one in at least one position
	private void runShuffle(Point[][] points){
		// Each step is a fresh Fisher–Yates shuffle of row 0, not of the previous row, and is
		// redrawn until it differs from the row before. Points are compared by reference, which
		// works because every row holds the same three Point objects. Example: if row 1 is [p2,
		// p1, p3], an identical draw for row 2 is discarded.
		int i=1;
		while(i<nbMelange+1){
			Point[] pointList = new Point[3];
			boolean isDifferent = false;
			System.arraycopy(points[0], 0, pointList,0, 3); 
			Random rnd = new Random();
			// Swaps each slot from the end with a random slot at or below it.
			for (int j = pointList.length - 1; j > 0; j--){      
				int index = rnd.nextInt(j + 1);      // change some values        
	            Point temp = pointList[index];     
	            pointList[index] = pointList[j];     
	            pointList[j] = temp; 
	        }
			for(int k=0;k<3;k++){
				if(pointList[k] != points[i-1][k])isDifferent = true;
			}
			if(isDifferent){
				points[i] = pointList;
				i++;
			}
		}
	}
		
	/**
	 * Animates step i for all three hats, then recurses from the last hat's end callback. All
	 * three share speedMelange, so they end together. Once i passes the last row, the hats are
	 * fixed at their final spots.
	 */
	private void runTranslationHat(final Point[][] points,final int i){
		if(i<nbMelange+1){
			for(int j=0;j<3;j++){
				layoutHelper.addLayoutGravity(Gravity.BOTTOM);
           		// Each hat is first laid out at its previous spot, since a TranslateAnimation
           		// moves relative to the laid-out position.
           		layoutHelper.setMargin(points[i-1][j].getX(),0,0,points[i-1][j].getY());
           		if(j==0)layoutHelper.set(hat1);
           		else if(j==1)layoutHelper.set(hat2);
           		else layoutHelper.set(hat3);
           		// The y delta is negated because y is a bottom margin that grows upward, while the
           		// animation's y grows downward. Example: going from 2*marginBottom to marginBottom
           		// gives a delta of -marginBottom, so the hat moves down by marginBottom.
           		Animation animation=new TranslateAnimation(0,points[i][j].getX()-points[i-1][j].getX(),0,-(points[i][j].getY()-points[i-1][j].getY()));
            	animation.setFillAfter(true);
            	animation.setFillEnabled(true);
            	animation.setDuration(speedMelange);           
            	// Only the first step waits offsetStartMelange after the hide timer.
            	if(i==1)animation.setStartOffset(offsetStartMelange);
            	final int finalJ = j;
            	animation.setAnimationListener(new Animation.AnimationListener() {
           			@Override           		
           			public void onAnimationStart(Animation a) {}           		
           			@Override           		
           			public void onAnimationRepeat(Animation a) {}           		
           			@Override           		
           			public void onAnimationEnd(Animation a) {           			
           				// Only one of the three callbacks chains the next step, so it starts once
           				// rather than three times.
           				if(finalJ == 2){
           					runTranslationHat(points, i+1);
           				}
           			}
           		});
            	if(j==0)hat1.startAnimation(animation);
            	else if(j==1)hat2.startAnimation(animation);
            	else hat3.startAnimation(animation);
			}
		}else if(i==nbMelange+1){
			// Clears the fill-after offsets so the final layout alone positions the hats.
			hat1.clearAnimation();
			hat2.clearAnimation();
			hat3.clearAnimation();
			for(int j=0;j<3;j++){
           		layoutHelper.setMargin(points[i-1][j].getX(),0,0,points[i-1][j].getY());
           		if(j==0)layoutHelper.set(hat1);
           		else if(j==1)layoutHelper.set(hat2);
           		else layoutHelper.set(hat3);
				// Stores the final spot of hat j+1 under id j+5.
				positions.setPosition(points[i-1][j].getX(),points[i-1][j].getY(),j+5);
			}
			info.setText(gameInfoFind);
			endMelange = true;
		}
	}

	//Terminer le jeu quand l'utilisateur choisi
	private class CheckHat implements View.OnClickListener{
		/**
		 * hatId is 1 to 3 and maps to positions ids 5 to 7 for this hat's final spot.
		 */
		private ImageView hatImageView;
		private int hatId;
		public CheckHat(ImageView hatImageView,int hatId){
			this.hatImageView=hatImageView;
			this.hatId=hatId;
		}
		@Override
		public void onClick(View v) {
			// The pick is passed as the picked id followed by the coin id, e.g. "23" when hat 2 is
			// picked and the coin is under hat 3; a correct pick gives two equal digits.
			if(endMelange){
				((JeuxModel)model).params = "{'value':'"+hatId+""+hatHideCoin+"'}";
				model.runThread(JeuxModel.CALL_VALIDATE,false);
				hasChoice = true;
				if(hatId == hatHideCoin){
					hatImageView.setImageResource(btmHatWin);
					switch(hatId){
					case 1:
						setHatPositionAndSize(hatImageView, positions.getPositionFromId(5).getX(), positions.getPositionFromId(5).getY(),HAT_WIN);
						break;
					case 2:
						setHatPositionAndSize(hatImageView, positions.getPositionFromId(6).getX(), positions.getPositionFromId(6).getY(),HAT_WIN);
						break;
					case 3:
						setHatPositionAndSize(hatImageView, positions.getPositionFromId(7).getX(), positions.getPositionFromId(7).getY(),HAT_WIN);
						break;
					}
				}else{
					hatImageView.setImageResource(btmHatEmpty);
					switch(hatId){
					case 1:
						setHatPositionAndSize(hatImageView, positions.getPositionFromId(5).getX(), positions.getPositionFromId(5).getY(),HAT_EMPTY);
						break;
					case 2:
						setHatPositionAndSize(hatImageView, positions.getPositionFromId(6).getX(), positions.getPositionFromId(6).getY(),HAT_EMPTY);
						break;
					case 3:
						setHatPositionAndSize(hatImageView, positions.getPositionFromId(7).getX(), positions.getPositionFromId(7).getY(),HAT_EMPTY);
						break;
					}
				}

				// Another zero-distance timer: the pick stays shown for speedHidecoin, and a wrong
				// pick then reveals the coin hat for the same time. The home screen follows after
				// delayAfterEndGame, so with init's values a loss takes 5 seconds and a win 3.5.
				Animation animation=new TranslateAnimation(0, 0, 0, 0);
				animation.setFillAfter(true);
				animation.setFillEnabled(true);
				animation.setDuration(speedHidecoin);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override 
					public void onAnimationStart(Animation animation) {}
					@Override
					public void onAnimationRepeat(Animation animation) {}
					@Override
					public void onAnimationEnd(Animation animation) {
						if(hatId != hatHideCoin){
							Animation revealAnimation=new TranslateAnimation(0, 0, 0, 0);
							revealAnimation.setFillAfter(true);
							revealAnimation.setFillEnabled(true);
							revealAnimation.setDuration(speedHidecoin);
							revealAnimation.setAnimationListener(new Animation.AnimationListener() {
								@Override 
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									new Handler().postDelayed(new Runnable(){
								        @Override
								        public void run() {
								        	displayHome(HOME_LOSE);
								        }
									},delayAfterEndGame);
								}
							});		
							if(hatHideCoin==1){
								hat1.setImageResource(btmHatWin);
								setHatPositionAndSize(hat1, positions.getPositionFromId(5).getX(), positions.getPositionFromId(5).getY(),HAT_WIN);
								hat1.startAnimation(revealAnimation);
							}else if(hatHideCoin==2){
								hat2.setImageResource(btmHatWin);
								setHatPositionAndSize(hat2, positions.getPositionFromId(6).getX(), positions.getPositionFromId(6).getY(), HAT_WIN);
								hat2.startAnimation(revealAnimation);
							}else{
								hat3.setImageResource(btmHatWin);
								setHatPositionAndSize(hat3, positions.getPositionFromId(7).getX(), positions.getPositionFromId(7).getY(), HAT_WIN);
								hat3.startAnimation(revealAnimation);
							}
						} else {
							new Handler().postDelayed(new Runnable(){
						        @Override
						        public void run() {
						        	displayHome(HOME_WIN);
						        }
							},delayAfterEndGame);
						}
					}
				});
				hatImageView.startAnimation(animation);
				// Cleared right after the first tap, so further taps on any hat are ignored.
				endMelange = false;
			}
		}
	}

	//action lorsque l'user termine 
	public void endGame(CustomMap response) {
		// The winnings text has its line breaks and bold markup turned into plain text before it
		// becomes homeWin. canPlayToday is read on every reply, but the button is refreshed here
		// only when no game is running.
		if (response.getBoolean("validate")) {
			String winnings = response.getString("getWinnings").replace("<br /><br />", "\n").replace("<b>", "").replace("</b>", "").replace("\n\t\t\t\t\t", "");
			homeWin = winnings;
		}else { 
			rulesTxt.setText(homeLose);
		}
		canPlay = response.getBoolean("canPlayToday");
		if(!isStarted)setCanPlay();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored only between a pick and the next displayHome; volume and all other keys
		// go to the default handler.
		if (keyCode==KeyEvent.KEYCODE_VOLUME_UP || keyCode==KeyEvent.KEYCODE_VOLUME_DOWN )return super.onKeyDown(keyCode, event);
		else if(hasChoice && keyCode==KeyEvent.KEYCODE_BACK) return false;
	    else return super.onKeyDown(keyCode, event);
	}

}
