/*
 * Runs a full-screen safari mini-game screen. resume checks the session, records the game number
 * from the launching intent and asks the model to refresh the page. displaySafari then gets the
 * server response, stores the travel level, scales the background to fit the display and wires the
 * play button. Pressing play swaps the intro layout for a game view that draws the background and
 * hosts an accelerometer-driven decor component. end sends the static score and the travel level
 * back through the model.
 */
package lanvavel.mabimbo.android.old.activities.jeux.safari;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;

public class JeuxSafariActivity extends CustomFragmentActivity {

	public final static int TEXTURE_BG = R.drawable.game_safari_bg;
	private Bitmap mBitmapBg;
	private Rect mRectSrc;
	private Rect mRectDst;
	
	public float centerX, centerY;
	public float ratio;
	public int levelTravel;
	public Boolean isStarted;
	
	//Animation var
	public String time;
	
	/**
	 * Static, so every instance shares one value; resume resets it to 0 and end reads it when
	 * validating.
	 */
	public static int score = 0;
	
	//Sensor
	SensorManager sensorManager;
	Sensor accelerometer;
	
	//Mini game
	private MiniGameView miniGameView;
	
	//Components
	private JeuxSafariDecorsGC gcDecord;
	
	
    /** Lifecycle */
    protected void resume() {
    	fullScreen = true;
    	model = new JeuxModel(this);
    	layout = R.layout.safari;
    	launch(true, false);
    
		// All setup below needs a valid session; when checkSession fails, sensorManager stays
		// null, which is why onPause tests it. The "game" extra must be a decimal integer string,
		// or parseInt throws NumberFormatException.
		if(checkSession()){
	    		addHistoryNull();
	    		
	    		((JeuxModel) model).gameTag = Integer.parseInt(getIntent().getStringExtra("game"));
	    		
	    		sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE); 		 		 
		 		 
	            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	            sensorManager.registerListener(gcDecord, accelerometer, SensorManager.SENSOR_DELAY_UI);   
	            
				isStarted = false;
				
				score = 0;
				
				
				model.runThread(JeuxModel.CALL_REFRESH_PAGE);
	    	}
    }
    
	/**
	 * Unregisters the decor component from the accelerometer so it gets no readings while the
	 * screen is paused.
	 */
	protected void onPause() {
		if(sensorManager != null)
			sensorManager.unregisterListener(gcDecord, accelerometer);
		super.onPause();
    }

	/**
	 * Frees the background bitmap and the decor component's resources, and stops the game loop
	 * thread; miniGameView is non-null only after play was pressed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		showMenu();
		ImageMemoryManager.recycle(mBitmapBg);
		if(gcDecord != null)
			gcDecord.recycle();
		isStarted = false;
    	if(miniGameView != null)
    		miniGameView.getGameThread().setRunning(false);
    }
    
    
    /*
     *  API Methods
     */
    
    public void displaySafari(CustomMap response){
    	time = "";
    	
    	final FrameLayout frameLayout = (FrameLayout)findViewById(R.id.safari_frameLayoutBackground);
    	final RelativeLayout linearLayout = (RelativeLayout)findViewById(R.id.safari_linearLayoutAccueil);
    	levelTravel = response.getInteger("levelVoyage");
    	
    	ImageView imageClic = (ImageView)findViewById(R.id.safari_imageViewClic);    	
    	RelativeLayout.LayoutParams paramsImageClic = (RelativeLayout.LayoutParams) imageClic.getLayoutParams();
    	// The clickable image is sized from activity height alone: at height 1920 it becomes 384
    	// wide and 307 tall (0.20 and 0.16 of it, truncated).
    	paramsImageClic.height = (int) ( (activityHeight * 0.16f) );
    	paramsImageClic.width = (int) ( (activityHeight * 0.20f) );
    	imageClic.setLayoutParams(paramsImageClic);
    	
    	Button buttonPlay = (Button)findViewById(R.id.safari_imageButtonPlay);
    	// This listener runs only after displaySafari has returned, so mBitmapBg, ratio and both
    	// rectangles set by initBG below are ready when the game view and decor component read
    	// them.
    	buttonPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideMenu();
				frameLayout.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.INVISIBLE);
				linearLayout.setBackgroundColor(U.getColor(JeuxSafariActivity.this, R.color.black));
				isStarted = true;
				
				miniGameView = new MiniGameView(JeuxSafariActivity.this, Color.BLACK){
		    		@Override public void onGameUpdate(long pGameTime) {}
		            @Override public boolean onGameTouch(MotionEvent touch) {return false;}
		    		
		    		@Override
		    		public void onGamePreRender(Canvas canvas) {
		    			canvas.drawBitmap(mBitmapBg, mRectSrc, mRectDst, null);
		            }
		    		
		    		@Override public void onGamePostRender(Canvas canvas) {};
		    	};
		    	
		    	// The decor component is built from the same destination rectangle the background
		    	// is drawn into. It is registered for accelerometer updates at UI rate before it
		    	// joins the game loop.
		    	gcDecord = new JeuxSafariDecorsGC(JeuxSafariActivity.this, mRectDst);
		    	sensorManager.registerListener(gcDecord, accelerometer, SensorManager.SENSOR_DELAY_UI);
		    	
		    	miniGameView.addGameComponent(gcDecord);
		    	
		    	//resize frameLayout
		    	RelativeLayout.LayoutParams params
				= new RelativeLayout.LayoutParams((int)(mBitmapBg.getWidth() * ratio), (int)(mBitmapBg.getHeight() * ratio));
		    	// The frame gets the scaled bitmap size, which equals mRectDst, so the game view
		    	// covers exactly the drawn background.
		    	frameLayout.setLayoutParams(params);
				
				frameLayout.addView(miniGameView);
			}
		});
    	
    	mBitmapBg = BitmapFactory.decodeResource(getResources(), TEXTURE_BG);
    	
    	// With positive sizes the last branch is taken and the smaller ratio wins, so the whole
    	// bitmap fits the display. For example, a 1080x1920 display with a 2160x1440 bitmap gives
    	// 0.5 and 1.333, so ratio is 0.5.
    	float ratio1 = (float) display.getWidth() / mBitmapBg.getWidth();
		float ratio2 = (float) display.getHeight() / mBitmapBg.getHeight();
		
		if( ratio1 < 0 && ratio2 > 0 ){
			ratio = ratio1;
		}
		else if( ratio1 > 0 && ratio2 < 0 ){
			ratio = ratio2;
		}
		else if( ratio1 < 0 && ratio2 < 0 ) {
			if( ratio1 > ratio2 ){
				ratio = ratio1;
			}
			else{
				ratio = ratio2;
			}
		}
		else {
			if( ratio1 < ratio2 ){
				ratio = ratio1;
			}
			else{
				ratio = ratio2;
			}
		}
		
		initBG();
    }
   
    public void end(){
    	// CALL_VALIDATE sends these params: score first, then levelTravel.
    	showMenu();
    	
    	((JeuxModel) model).params = "{'value':'"+score+"'},{'value':'"+levelTravel+"'}";
    	// The params string is assigned before runThread so that the validate call sends the
    	// current score and level.
    	model.runThread(JeuxModel.CALL_VALIDATE);
    }
    
    /**
     * The source is the full bitmap and the destination is the bitmap scaled by ratio at the
     * top-left. The center is half the scaled width across and 60% of the scaled height down. For
     * example, a 2000x1000 bitmap at 0.5 gives a 1000x500 destination, centerX 500 and centerY
     * 300. mBitmapBg and ratio must be set first.
     */
    public void initBG(){

		int mBgWidth = mBitmapBg.getWidth();
        int mBgHeight = mBitmapBg.getHeight();
		
		mRectSrc = new Rect(0, 0, mBgWidth, mBgHeight);
		mRectDst = new Rect(0, 0, (int)((float)mBgWidth*ratio), (int)((float)mBgHeight*ratio));
		centerY = (int) ((mBgHeight * ratio) * 60 / 100);
		
		centerX = mRectDst.right / 2 ;
		
		U.log(mBgWidth + " " + mBgHeight + " " + ratio + " " + mBgWidth*ratio + " " + mBgHeight*ratio + " " + activityWidth + " " + activityHeight + " " + mRectDst.width() + " " + mRectDst.height());

    }
    
}
