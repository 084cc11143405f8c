/*
 * Runs one round of a safari tapping game as a game component: obstacles and sometimes animals
 * spawn at the screen centre and grow outward toward either edge, and the player taps animals to
 * score. All per-element state lives in parallel lists sharing an index, with up to two slots in
 * use. onUpdate drives a timed sequence (a two-step ready phase, then element motion and a
 * bouncing jeep), onDraw renders that state, and onTouch scores hits against the animal
 * rectangles. addElement refills a slot each time its element leaves the screen, and the round
 * ends once the 20th animal is spawned.
 */
package lanvavel.mabimbo.android.old.activities.jeux.safari;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.ArrayList;
import java.util.Random;

/**
 * Each list below is read with the same slot index i, so a slot's bitmap, rectangle, type, side
 * and timer must be written together by addElement.
 */
class JeuxSafariDecorsGC implements GameComponent, SensorEventListener {
	
	private JeuxSafariActivity game;
	/**
	 * Bitmaps drawn for each slot; the animal entry is null when the slot carries only an
	 * obstacle.
	 */
	private ArrayList<Bitmap> mBitmapDecorsOriginal;
	private ArrayList<Bitmap> mBitmapAnimalOriginal;
	
	/**
	 * Screen rectangles rebuilt on every motion tick; currentY is the slot's progress, used as
	 * both the vertical offset from the centre and, times coef, the horizontal one.
	 */
	private ArrayList<Rect> mRectDecors;
	private ArrayList<Rect> mRectAnimal;
	private ArrayList<Float> currentY;
	
	/**
	 * stop marks a slot that has left the screen; show lets onDraw skip slots not yet placed on
	 * this tick.
	 */
	private ArrayList<Boolean> stop;
	private ArrayList<Boolean> show;
	
	/**
	 * Horizontal speed factor, +10 for the right side and -10 for the left side.
	 */
	private ArrayList<Integer> coef;
	private ArrayList<Boolean> leftSide; //false=rightSide true=leftSide
	
	private ArrayList<Integer> typeAnimal;
	/**
	 * Number of motion ticks the slot has had; the sprite sizes grow by 1.03 to this power.
	 */
	private ArrayList<Integer> cp;
	private ArrayList<Integer> typeObstable;
	/**
	 * Set by a hit so the same animal cannot score twice.
	 */
	private ArrayList<Boolean> alreadyTouched;

	private Bitmap mBitmapCar;
	private Bitmap mBitmapBuisson;
	private Bitmap mBitmapScore;
	private Bitmap mBitmapGo;
	private Bitmap mBitmapFocus;
	
	private Bitmap mBitmapElephant1;
	private Bitmap mBitmapGazelle1;
	private Bitmap mBitmapGirafe1;
	private Bitmap mBitmapLion1;
	private Bitmap mBitmapTouriste1;
	private Bitmap mBitmapRocher1;
	
	private Bitmap mBitmapElephant2;
	private Bitmap mBitmapGazelle2;
	private Bitmap mBitmapGirafe2;
	private Bitmap mBitmapLion2;
	private Bitmap mBitmapTouriste2;
	private Bitmap mBitmapRocher2;
	

	/**
	 * mRectDest is the same Rect object the caller passed in, so the bounce offsets below also
	 * move the caller's rectangle.
	 */
	private Rect mRectCar;
	private Rect mRectDest;
	private Rect src;
	
	/**
	 * Timestamps of the last motion tick, the last ready step and the last jeep bounce, in the
	 * units of the milliseconds passed to onUpdate.
	 */
	private long lastUpdate;
	private long lastReady;
	private long lastCar;
		
	/**
	 * Frame countdowns: cpTouch keeps the focus mark on screen and cpScore keeps the score
	 * feedback, each decremented once per onDraw.
	 */
	private Integer cpTouch = 0;
	private Integer cpScore = 0;
	private float touchX;
	private float touchY;
	
	/**
	 * go1 is set at the first ready step and go at the second; go2 records that the second slot
	 * has been opened.
	 */
	private Boolean go = false;
	private Boolean go1 = false;
	private Boolean go2 = false;

	
	
	/**
	 * The round ends when this many animals have been spawned, not when they leave the screen.
	 */
	private static final int NB_ANIMAL = 20;

	
	/**
	 * Base sprite sizes as a fraction of the play width, set by the constructor; being static,
	 * every new instance overwrites them.
	 */
	private static Integer INIT_WIDTH_ELEPHANT;
	private static Integer INIT_HEIGHT_ELEPHANT;
	private static Integer INIT_WIDTH_GAZELLE;
	private static Integer INIT_HEIGHT_GAZELLE;
	private static Integer INIT_WIDTH_GIRAFE;
	private static Integer INIT_HEIGHT_GIRAFE;
	private static Integer INIT_WIDTH_LION;
	private static Integer INIT_HEIGHT_LION;
	private static Integer INIT_WIDTH_ROCHER;
	private static Integer INIT_HEIGHT_ROCHER;
	private static Integer INIT_WIDTH_BUISSON;
	private static Integer INIT_HEIGHT_BUISSON;
	private static Integer INIT_WIDTH_TOURISTE;
	private static Integer INIT_HEIGHT_TOURISTE;
	
	/**
	 * Ready step length, motion tick interval and jeep bounce interval.
	 */
	private static long TIME_READY = 1500;
	private static long UPDATE_TIMER = 10;
	private static long TIME_CAR = 100;
	
	private static final int TEXTURE_ELEPHANT1 = R.drawable.game_safari_elephant01;
	private static final int TEXTURE_GAZELLE1 = R.drawable.game_safari_gazelle01;
	private static final int TEXTURE_GIRAFE1 = R.drawable.game_safari_girafe01;
	private static final int TEXTURE_LION1 = R.drawable.game_safari_lion01;
	private static final int TEXTURE_TOURISTE1 = R.drawable.game_safari_touriste01;
	private static final int TEXTURE_ROCHER1 = R.drawable.game_safari_rocher01;
	private static final int TEXTURE_BUISSON = R.drawable.game_safari_buisson;
	
	private static final int TEXTURE_ELEPHANT2 = R.drawable.game_safari_elephant02;
	private static final int TEXTURE_GAZELLE2 = R.drawable.game_safari_gazelle02;
	private static final int TEXTURE_GIRAFE2 = R.drawable.game_safari_girafe02;
	private static final int TEXTURE_LION2 = R.drawable.game_safari_lion02;
	private static final int TEXTURE_TOURISTE2 = R.drawable.game_safari_touriste02;
	private static final int TEXTURE_ROCHER2 = R.drawable.game_safari_rocher02;
	
	/**
	 * Type codes stored in typeAnimal and typeObstable and mapped to sizes by getWidthHeight; 0
	 * means no type set.
	 */
	private static final int TYPE_ELEPHANT = 1;
	private static final int TYPE_GAZELLE = 2;
	private static final int TYPE_LION = 3;
	private static final int TYPE_GIRAFE = 4;
	private static final int TYPE_TOURISTE = 5;
	private static final int TYPE_ROCHER = 6;
	private static final int TYPE_BUISSON = 7;
	
	private Integer nbAnimalSent = 0; // increment each sent animal --> end when NB_ANIMAL reached
	
	
	/**
	 * Loads and scales the bitmaps, sizes the sprites from rectDst, places the jeep bottom-centre
	 * and fills slot 0 with a first element.
	 */
	JeuxSafariDecorsGC(JeuxSafariActivity game, Rect rectDst) {
		this.game = game;
		
		mBitmapDecorsOriginal = new ArrayList<Bitmap>();
		mBitmapAnimalOriginal = new ArrayList<Bitmap>();
		
		mRectDecors = new ArrayList<Rect>();
		mRectAnimal = new ArrayList<Rect>();
		currentY = new ArrayList<Float>();
		
		stop = new ArrayList<Boolean>();
		show = new ArrayList<Boolean>();
		coef = new ArrayList<Integer>();
		leftSide = new ArrayList<Boolean>();
		typeAnimal = new ArrayList<Integer>();
		cp = new ArrayList<Integer>();
		typeObstable = new ArrayList<Integer>();
		alreadyTouched = new ArrayList<Boolean>();
				
		Matrix matrix = new Matrix();
		// Only the jeep, feedback, Go and focus bitmaps are pre-scaled; animal and obstacle
		// bitmaps are stretched into their rectangles at draw time.
		matrix.postScale(game.ratio, game.ratio); 
		
		mBitmapCar = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_jeep);
		mBitmapCar = Bitmap.createBitmap(mBitmapCar, 0, 0, mBitmapCar.getWidth(), mBitmapCar.getHeight(), matrix, true);
		mBitmapBuisson = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_buisson);
		
		mBitmapScore = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_good);
		mBitmapScore = Bitmap.createBitmap(mBitmapScore, 0, 0, mBitmapScore.getWidth(), mBitmapScore.getHeight(), matrix, true);
		
		mBitmapGo = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_go);
		mBitmapGo = Bitmap.createBitmap(mBitmapGo, 0, 0, mBitmapGo.getWidth(), mBitmapGo.getHeight(), matrix, true);
		
		mBitmapFocus = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_focus);
		mBitmapFocus = Bitmap.createBitmap(mBitmapFocus, 0, 0, mBitmapFocus.getWidth(), mBitmapFocus.getHeight(), matrix, true);

		mBitmapElephant1 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_ELEPHANT1);
		mBitmapGazelle1 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_GAZELLE1);
		mBitmapGirafe1 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_GIRAFE1);
		mBitmapLion1 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_LION1);
		mBitmapTouriste1 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_TOURISTE1);
		mBitmapRocher1 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_ROCHER1);
		
		mBitmapElephant2 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_ELEPHANT2);
		mBitmapGazelle2 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_GAZELLE2);
		mBitmapGirafe2 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_GIRAFE2);
		mBitmapLion2 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_LION2);
		mBitmapTouriste2 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_TOURISTE2);
		mBitmapRocher2 = BitmapFactory.decodeResource(game.getResources(), TEXTURE_ROCHER2);
		
		// For a 1000-pixel-wide rectDst the elephant is (int)(1.81*1000/100) = 18 wide and 19
		// high.
		INIT_WIDTH_ELEPHANT = (int)(1.81 * rectDst.width() /100.0);
		INIT_HEIGHT_ELEPHANT = (int)(1.9 * rectDst.width() /100.0);
		INIT_WIDTH_GAZELLE = (int)(1.36 * rectDst.width() /100.0);
		INIT_HEIGHT_GAZELLE = (int)(1.99 * rectDst.width() /100.0);
		INIT_WIDTH_GIRAFE = (int)(1.36 * rectDst.width() /100.0);
		INIT_HEIGHT_GIRAFE = (int)(2.08 * rectDst.width() /100.0);
		INIT_WIDTH_LION = (int)(0.9 * rectDst.width() /100.0);
		INIT_HEIGHT_LION = (int)(1.08 * rectDst.width() /100.0);
		INIT_WIDTH_ROCHER = (int)(1.81 * rectDst.width() /100.0);
		INIT_HEIGHT_ROCHER = (int)(1.36 * rectDst.width() /100.0);
		INIT_WIDTH_BUISSON = (int)(1.81 * rectDst.width() /100.0);
		INIT_HEIGHT_BUISSON = (int)(1.63 * rectDst.width() /100.0);
		INIT_WIDTH_TOURISTE = (int)(0.72 * rectDst.width() /100.0);
		INIT_HEIGHT_TOURISTE = (int)(1.45 * rectDst.width() /100.0);


		// The jeep's bottom edge starts on rectDst.height(), which is the level the bounce in
		// onUpdate tests against.
		mRectCar = new Rect((int)game.centerX-mBitmapCar.getWidth()/2, rectDst.height()-mBitmapCar.getHeight(), (int)(game.centerX-mBitmapCar.getWidth()/2)+mBitmapCar.getWidth(), rectDst.height());
		mRectDest = rectDst;
		
		// initNewElement must run before addElement so index 0 exists in every list.
		initNewElement();
		addElement(0);
		src = new Rect();
	}

	
	/**
	 * Draws nothing until the game has started; the Go banner is shown in place of the elements
	 * until the ready phase ends.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (game.isStarted) {
			if (go) {
				for (int i = 0; i < mRectDecors.size(); i++) {
					// The animal is drawn first so the obstacle covers its lower part.
					if (show.get(i) && !stop.get(i)) {
						if (mBitmapAnimalOriginal.get(i)!=null) {
							src.set(0, 0, mBitmapAnimalOriginal.get(i).getWidth(), mBitmapAnimalOriginal.get(i).getHeight());
							canvas.drawBitmap(mBitmapAnimalOriginal.get(i), src, mRectAnimal.get(i), null);
						}						
						src.set(0, 0, mBitmapDecorsOriginal.get(i).getWidth(), mBitmapDecorsOriginal.get(i).getHeight());
						canvas.drawBitmap(mBitmapDecorsOriginal.get(i), src, mRectDecors.get(i), null);					}
				}
			}
			else {
				// Centred on the screen centre using the scaled Go bitmap's size.
				canvas.drawBitmap(mBitmapGo, game.centerX-mBitmapGo.getWidth()/2, game.centerY-mBitmapGo.getHeight()/2, null);
			}
			
			
			canvas.drawBitmap(mBitmapCar, mRectCar.left, mRectCar.top, null);
			
			// The feedback image stays for 20 frames after a tap because cpScore counts down here.
			if (cpScore>0){
				canvas.drawBitmap(mBitmapScore, mRectDest.right/2, mRectDest.bottom/2, null);
				cpScore--;
			}
			
			if (cpTouch>0) {
				canvas.drawBitmap(mBitmapFocus, touchX-mBitmapFocus.getWidth()/2, touchY-mBitmapFocus.getHeight()/2, null);
				cpTouch--;
			}
		}
	}

	/**
	 * Advances the ready phase, the jeep bounce and the motion of each slot, each on its own
	 * interval.
	 */
	@Override
	public void onUpdate(long milliseconds) {
		if (game.isStarted) {
			// Two ready steps of more than 1500 are needed: the first only sets go1, the second
			// sets go and returns, so motion starts on the next call.
			if (!go && milliseconds-lastReady>TIME_READY) {
				lastReady = milliseconds;
				if (go1) {
					go = true;
					return;
				} else {
					go1 = true;
				}
			}
			
			
			// sens is local and restarts as false on each call, so the jeep only toggles between
			// two heights: with bottom at height H it moves down 2*ratio and the view up 6*ratio,
			// and on the next bounce it returns to H, giving a shake every 100.
			if (go && milliseconds-lastCar>TIME_CAR) {
				float extrem= 30*game.ratio;
				lastCar = milliseconds;
				Boolean sens = false;
				if (mRectCar.bottom==mRectDest.height() || mRectCar.bottom==mRectDest.height()+extrem) {
					sens=!sens;
				}
				if (!sens) {
					mRectCar.offset(0, (int)(-2*game.ratio));
					mRectDest.offset(0, (int)(6*game.ratio));
				} else {
					mRectCar.offset(0, (int)(2*game.ratio));
					mRectDest.offset(0, (int)(-6*game.ratio));
				}
			}
			// Motion runs only after go, at most once per 10.
			if (milliseconds-lastUpdate>UPDATE_TIMER && go) {
				lastUpdate=milliseconds;
				
				// lastReady was last set when go became true, so the second slot opens 4500 after
				// motion starts.
				if (milliseconds-lastReady>4500 && !go2) {
					initNewElement();
					addElement(1);
					go2 = true;
				}
				
				for (int i=0; i<mRectDecors.size(); i++) {
					if (!stop.get(i)) {
						// A slot keeps moving while its obstacle rectangle still overlaps the
						// current view; otherwise it is hidden and respawned.
						if (mRectDecors.get(i).right>0 && mRectDecors.get(i).left<mRectDest.right && mRectDecors.get(i).top <mRectDest.bottom && mRectDecors.get(i).bottom>0){   
							float ratio = 1.03f;
							
							Integer [] sizeAnimal = getWidthHeight(typeAnimal.get(i));
							Integer [] sizeObstable = getWidthHeight(typeObstable.get(i));

							int widthAnimal = sizeAnimal[0];
							int heightAnimal =  sizeAnimal[1];
							int widthObstacle = sizeObstable[0];
							int heightObstacle = sizeObstable[1];
							
							

							// Compound assignment truncates back to int; with cp = 50 the factor
							// is about 4.38, so an 18-wide elephant becomes 78 wide.
							widthAnimal*=Math.pow(ratio,cp.get(i));
							heightAnimal*=Math.pow(ratio,cp.get(i));
							widthObstacle*=Math.pow(ratio,cp.get(i));
							heightObstacle*=Math.pow(ratio,cp.get(i));

							// fonction is the horizontal offset from the centre; with centerX 500,
							// currentY grows by 0.5 per tick, so after 20 ticks it is 10.1 and
							// fonction is plus or minus 101.
							float coefFloat = coef.get(i);
							Float fonction = coefFloat*currentY.get(i);
							int x = (int)(game.centerX+fonction);
							// On the left side the sprite is moved left by both widths so it grows
							// outward, away from the centre.
							if (fonction<0){		
								x=x-widthAnimal-widthObstacle;
							}
							
							// Both rectangles are centred vertically on centerY + currentY;
							// subtracting h/2 from the bottom keeps the height exactly h for odd
							// sizes.
							mRectDecors.set(i, new Rect(x, (int)(game.centerY+currentY.get(i)-heightObstacle/2), x+widthObstacle, (int)(game.centerY+currentY.get(i)+heightObstacle-heightObstacle/2)));
							mRectAnimal.set(i, new Rect(x, (int)(game.centerY+currentY.get(i)-heightAnimal/2), x+widthAnimal, (int)(game.centerY+currentY.get(i)+heightAnimal-heightAnimal/2)));

							// Moving the animal up by diff puts its bottom edge 20% of the
							// obstacle height above the obstacle's bottom.
							float diff = mRectAnimal.get(i).bottom-mRectDecors.get(i).bottom;
							diff+=heightObstacle*20/100;
							
							int translationX = 0;
							
							// Behind a rock, gazelles, tourists and lions are shifted 60% of their
							// width toward the centre-facing side of the rock.
							if (fonction<0) {
								if (typeObstable.get(i)==TYPE_ROCHER && (typeAnimal.get(i)==TYPE_GAZELLE || typeAnimal.get(i)==TYPE_TOURISTE || typeAnimal.get(i)==TYPE_LION)) {
									translationX = widthAnimal*60/100;
								}								
							} else {
								if (typeObstable.get(i)==TYPE_ROCHER && (typeAnimal.get(i)==TYPE_GAZELLE || typeAnimal.get(i)==TYPE_TOURISTE || typeAnimal.get(i)==TYPE_LION)) {
									translationX = -widthAnimal*60/100;
								}								
							}
							
							// && binds tighter than ||, so this applies to a tourist on either
							// side or a lion on the left side only.
							if (typeObstable.get(i)==TYPE_BUISSON && (typeAnimal.get(i)==TYPE_TOURISTE || typeAnimal.get(i)==TYPE_LION && fonction<0)) {
								translationX = widthAnimal*60/100;
							}
							
							
							mRectAnimal.get(i).offset(translationX, (int)-diff);
							
							// Advancing cp and currentY together keeps growth and outward motion
							// in step.
							cp.set(i, cp.get(i)+1); //add time
							currentY.set(i, (currentY.get(i))+(game.centerX)/1000);
							show.set(i, true);
						} else {
							// addElement resets stop to false and the rectangles to the centre, so
							// the slot restarts on the next tick.
							show.set(i, false);
							stop.set(i, true);
							addElement(i);
						}
					}
				} // end for
			} // end timer
		}
	}
	
	/**
	 * Appends one entry per list for a new slot; currentY gets two entries, so only its values at
	 * the slot indices are read.
	 */
	private void initNewElement()
	{
		leftSide.add(true);
		show.add(true);
		currentY.add(0.1f);
		
		mBitmapDecorsOriginal.add(null);
		mBitmapAnimalOriginal.add(null);
		
		mRectDecors.add(null);
		mRectAnimal.add(null);
		coef.add(null);
		
		stop.add(false);
		
		currentY.add(0.1f);
		typeAnimal.add(0);
		cp.add(0);
		typeObstable.add(0);
		alreadyTouched.add(false);
	}

	/**
	 * Refills slot index with a random obstacle and, half the time, a random animal, then resets
	 * its position and timers and counts animals toward the end of the round.
	 */
	private void addElement(Integer index){
		Bitmap bitmapDecors = null;
		Bitmap bitmapAnimal = null;

		
		Random rand = new Random();
		// Four equal cases: bush left, bush right, rock variant 1 on the left, rock variant 2 on
		// the right.
		Integer randInt = rand.nextInt(4);
		
		if (randInt==0) {
			bitmapDecors = mBitmapBuisson;
			leftSide.set(index, true);
			typeObstable.set(index,TYPE_BUISSON);				
		} else if(randInt==1) {
			bitmapDecors = mBitmapBuisson;
			leftSide.set(index, false);
			typeObstable.set(index,TYPE_BUISSON);
		} else if(randInt==2) {
			bitmapDecors = mBitmapRocher1;
			leftSide.set(index, true);
			typeObstable.set(index,TYPE_ROCHER);
		} else if(randInt==3) {
			bitmapDecors = mBitmapRocher2;
			leftSide.set(index, false);
			typeObstable.set(index,TYPE_ROCHER);
		}
		
		Random rand1 = new Random();
		randInt = rand1.nextInt(2);
		
		// nextInt(2) gives 0 half the time, so about half the elements carry an animal.
		Boolean animal = false;
		if (randInt==0) {
			animal = true;
		}
		
		if (animal) {
			// Five animal types with equal chance; variant 1 bitmaps are used on the left side and
			// variant 2 on the right.
			randInt = new Random().nextInt(5);
			if (randInt==0) {
	
				if (leftSide.get(index)) {
					bitmapAnimal = mBitmapGazelle1;
				} else {
					bitmapAnimal = mBitmapGazelle2;
				}
				typeAnimal.set(index, TYPE_GAZELLE);
			}
			else if (randInt==1){
				
				if (leftSide.get(index)) {
					bitmapAnimal = mBitmapGirafe1;
				} else {
					bitmapAnimal = mBitmapGirafe2;
				}
				typeAnimal.set(index, TYPE_GIRAFE);
			}
			else if (randInt==2){
				
				if (leftSide.get(index)) {
					bitmapAnimal = mBitmapLion1;
				} else {
					bitmapAnimal = mBitmapLion2;
				}
				typeAnimal.set(index, TYPE_LION);	
			}
			else if (randInt==3){
				
				if (leftSide.get(index)) {
					bitmapAnimal = mBitmapElephant1;
				} else {
					bitmapAnimal = mBitmapElephant2;
				}
				typeAnimal.set(index, TYPE_ELEPHANT);
			}
			else if (randInt==4){
				
				if (leftSide.get(index)) {
					bitmapAnimal = mBitmapTouriste1;
				} else {
					bitmapAnimal = mBitmapTouriste2;
				}
				typeAnimal.set(index, TYPE_TOURISTE);
			}
		}
		
		// Resets progress so the element starts again from the screen centre.
		currentY.set(index, 0.1f);
		
		if (animal) {
			mBitmapAnimalOriginal.set(index, bitmapAnimal);
		} else {
			mBitmapAnimalOriginal.set(index, null);

		}
		
		alreadyTouched.set(index, false);
		mBitmapDecorsOriginal.set(index, bitmapDecors);
		
		// A 5-pixel placeholder at the centre until the next motion tick sizes the sprites.
		mRectDecors.set(index, new Rect((int)game.centerX, (int)game.centerY, (int)game.centerX+5, (int)game.centerY+5));
		mRectAnimal.set(index, new Rect((int)game.centerX, (int)game.centerY, (int)game.centerX+5, (int)game.centerY+5));
		
		coef.set(index,10);		
		cp.set(index,0);
		
		
		
		// Left-side slots get coef -10 so fonction is negative and they move left.
		if (leftSide.get(index)) {
			coef.set(index,coef.get(index)*-1);
		}
		
		if (animal) {
			nbAnimalSent++;
		}
		
		// Clearing isStarted stops update, draw and touch handling at once; end() is posted to the
		// UI thread because this can run from onUpdate.
		if (nbAnimalSent>=NB_ANIMAL){
			game.isStarted=false;
			game.runOnUiThread(new Runnable() { 
			    public void run() { 
			    	game.end();
			    } 
			});
		}
		// Cleared last so the slot is live again only once every field is set.
		stop.set(index, false);
	}

		/**
		 * Handles only ACTION_DOWN while started, returning false otherwise so the event is not
		 * consumed.
		 */
		@Override
		public boolean onTouch(MotionEvent event) {
			if (game.isStarted && event.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = event.getX();
				touchY = event.getY();
				
				cpTouch = 5;
				
				float fingerX = event.getX();
				float fingerY = event.getY();
				
				Boolean trouve = false;
				Boolean touriste = false;
				// Strict bounds test against each slot with an animal; the first untouched hit is
				// marked and the search stops, so one tap scores at most one animal.
				for (int i=0; i<mRectAnimal.size(); i++) {
					if (mBitmapAnimalOriginal.get(i)!= null) {
						if (mRectAnimal.get(i).left < fingerX && mRectAnimal.get(i).right > fingerX && mRectAnimal.get(i).top < fingerY && mRectAnimal.get(i).bottom > fingerY && alreadyTouched.get(i)==false) {
							trouve=true;
							if (typeAnimal.get(i)==TYPE_TOURISTE) {
								touriste = true;
							}
							alreadyTouched.set(i, true);
							break;
						}
					}
				}
				Matrix matrix = new Matrix();
				matrix.postScale(game.ratio, game.ratio);
				
				// Tapping a tourist costs 10, any other animal gains 50, and a miss costs 5; the
				// matching feedback bitmap is decoded and scaled anew on each tap.
				if (trouve) {
					if (touriste) {
						JeuxSafariActivity.score-=10;
						mBitmapScore = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_bad2);
						mBitmapScore = Bitmap.createBitmap(mBitmapScore, 0, 0, mBitmapScore.getWidth(), mBitmapScore.getHeight(), matrix, true);
					} else {
						JeuxSafariActivity.score+=50;
						mBitmapScore = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_good);
						mBitmapScore = Bitmap.createBitmap(mBitmapScore, 0, 0, mBitmapScore.getWidth(), mBitmapScore.getHeight(), matrix, true);
		
					}
				} else {
					JeuxSafariActivity.score-=5;
					mBitmapScore = BitmapFactory.decodeResource(game.getResources(), R.drawable.game_safari_bad1);
					mBitmapScore = Bitmap.createBitmap(mBitmapScore, 0, 0, mBitmapScore.getWidth(), mBitmapScore.getHeight(), matrix, true);
				}
				// Starts the 20-frame feedback countdown used by onDraw.
				cpScore = 20;
			} else {
				return false;
			}
			return true;
		}

	/**
	 * Passes each of the 17 bitmap fields to ImageMemoryManager.recycle; onDraw must not run
	 * afterwards.
	 */
	public void recycle(){
		ImageMemoryManager.recycle(mBitmapBuisson);
		ImageMemoryManager.recycle(mBitmapCar);
		ImageMemoryManager.recycle(mBitmapElephant1);
		ImageMemoryManager.recycle(mBitmapElephant2);
		ImageMemoryManager.recycle(mBitmapGazelle1);
		ImageMemoryManager.recycle(mBitmapGazelle2);
		ImageMemoryManager.recycle(mBitmapGirafe1);
		ImageMemoryManager.recycle(mBitmapGirafe2);
		ImageMemoryManager.recycle(mBitmapGo);
		ImageMemoryManager.recycle(mBitmapFocus);
		ImageMemoryManager.recycle(mBitmapLion1);
		ImageMemoryManager.recycle(mBitmapLion2);
		ImageMemoryManager.recycle(mBitmapRocher1);
		ImageMemoryManager.recycle(mBitmapRocher2);
		ImageMemoryManager.recycle(mBitmapScore);
		ImageMemoryManager.recycle(mBitmapTouriste1);
		ImageMemoryManager.recycle(mBitmapTouriste2);
	}


	/**
	 * Both sensor callbacks do nothing.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	@Override
	public void onSensorChanged(SensorEvent event) {
	}
	
	/**
	 * Returns {width, height} from the base sizes for a type code; an unknown code such as 0 gives
	 * {0, 0}, and a 1000-wide screen gives a lion {9, 10}.
	 */
	private Integer[] getWidthHeight(Integer type) {
		Integer width = 0;
		Integer height = 0;
		if (type.equals(TYPE_ELEPHANT)) {
			width=INIT_WIDTH_ELEPHANT;
			height=INIT_HEIGHT_ELEPHANT;
		} else if (type.equals(TYPE_BUISSON)) { 
			width=INIT_WIDTH_BUISSON;
			height=INIT_HEIGHT_BUISSON;
		} else if (type.equals(TYPE_GAZELLE)) { 
			width=INIT_WIDTH_GAZELLE;
			height=INIT_HEIGHT_GAZELLE;
		} else if (type.equals(TYPE_GIRAFE)) { 
			width=INIT_WIDTH_GIRAFE;
			height=INIT_HEIGHT_GIRAFE;
		} else if (type.equals(TYPE_LION)) { 
			width=INIT_WIDTH_LION;
			height=INIT_HEIGHT_LION;
		} else if (type.equals(TYPE_ROCHER)) { 
			width=INIT_WIDTH_ROCHER;
			height=INIT_HEIGHT_ROCHER;
		} else if (type.equals(TYPE_TOURISTE)) { 
			width=INIT_WIDTH_TOURISTE;
			height=INIT_HEIGHT_TOURISTE;
		} 
		return new Integer [] {width,height};
	}
}
