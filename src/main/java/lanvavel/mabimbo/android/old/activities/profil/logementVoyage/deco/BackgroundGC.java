/*
 * Draws, and handles touch for, one layer of the decoration scene: either the scaled background
 * image or, when type is left, right, top or bottom, a black band filling the scene area outside
 * the background. On construction the background sets the activity's shared globalRatio, then pans
 * with one finger and pinch-zooms with two. After each change it recomputes the four border bands
 * and every ObjetsGC rectangle from that ratio and its own top-left corner. The component list is
 * expected to hold the background at index 0 and the four border components as its last four
 * entries.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.imageManager.ImageMemoryManager;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

import java.util.List;

public class BackgroundGC implements GameComponent {

	/**
	 * Last finger position, used for pan deltas, and last two-finger distance, used to pick the
	 * zoom direction.
	 */
	float[] previousPos = new float[2];
	float oldDist = 1;
	
	/**
	 * mRect is the on-screen destination; mRectDst covers the whole bitmap and is the source area
	 * given to drawBitmap.
	 */
	public Rect mRect;
	public Rect mRectDst;

	//mode
	private Integer mode;
	public static final int MODE_NORMAL = 1;
	public static final int MODE_ZOOM = 2;
	public static final int MODE_MOVE = 3;
	
	
	Paint paint = new Paint();
	private List<GameComponent> objectList;
	private String type;
	private Bitmap mBitmap;
	private DecoActivity activity;
	public Rect mRectScene;

	private float fingerY;

	private float fingerX;
		
	public BackgroundGC(Activity activity, Rect rectScene,List<GameComponent> objets, String urlBg, Bitmap bitmap) {
		this.objectList = objets;
		this.activity = (DecoActivity) activity;

		this.mRectScene = rectScene;
		
		type = urlBg;
		
		if (type.equals("left") || type.equals("right") || type.equals("top") || type.equals("bottom")){
			manageBorder(this);
		}
		
		else{
			mBitmap = bitmap;
			// With no bitmap, mRect stays null, and onDraw and onTouch then do nothing for this
			// component.
			if(mBitmap==null) return;
			
			
			mRectDst = new Rect(0, 0, mBitmap.getWidth(),mBitmap.getHeight());
			
			// Fits the image to (scenePercentage + 8) percent of the display width and to the full
			// display height; with both ratios positive, the smaller wins. Example: a 1000x600
			// display, scenePercentage 72 and a 1600x800 bitmap give ratio1 = 800/1600 = 0.5 and
			// ratio2 = 600/800 = 0.75, so globalRatio is 0.5 and mRect is 800x400.
			float ratio1 = (float) (this.activity.display.getWidth()*(this.activity.scenePercentage + 8)/100) / mBitmap.getWidth();
			float ratio2 = (float) (this.activity.display.getHeight()) / mBitmap.getHeight();

			if(ratio1<0 && ratio2>0) this.activity.globalRatio = ratio1;
			else if(ratio1>0 && ratio2<0) this.activity.globalRatio = ratio2;
			else if(ratio1<0 && ratio2<0){
				if(ratio1>ratio2) this.activity.globalRatio = ratio1;
				else this.activity.globalRatio = ratio2;
			}
			else{
				if(ratio1<ratio2) this.activity.globalRatio = ratio1;
				else this.activity.globalRatio = ratio2;
			}
			
			mRect = new Rect(0,0, (int) (mBitmap.getWidth()*this.activity.globalRatio), (int) (mBitmap.getHeight()*this.activity.globalRatio));
		}
		
		
		
		mode = MODE_NORMAL;
	}
	
	/**
	 * Sets a border's rectangle to the strip between the scene edge and the matching edge of the
	 * background at index 0. The null test is on this instance's mRect, so a border calling it on
	 * itself from its constructor assigns nothing; the borders are placed when the background
	 * calls it for the last four list entries after a pan or zoom.
	 */
	private void manageBorder(BackgroundGC bg) {
		if (mRect != null) {
			switch (bg.type) {
			case "left":
				bg.mRect = new Rect(
						mRectScene.left, mRectScene.top,
						((BackgroundGC) objectList.get(0)).mRect.left, mRectScene.bottom);
				break;
			case "right":
				bg.mRect = new Rect(((BackgroundGC) objectList.get(0)).mRect.right,
						mRectScene.top, 
						mRectScene.right, mRectScene.bottom);
				break;
			case "top":
				bg.mRect = new Rect(mRectScene.left,mRectScene.top, 
						mRectScene.right, ((BackgroundGC) objectList.get(0)).mRect.top);
				break;
			case "bottom":
				bg.mRect = new Rect(mRectScene.left, ((BackgroundGC) objectList.get(0)).mRect.bottom,
						mRectScene.right, mRectScene.bottom);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDraw(Canvas canvas) {

		if (type.equals("left") || type.equals("right") || type.equals("top") || type.equals("bottom")){
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			if (mRect != null) {
				canvas.drawRect(mRect, paint);
			}
		}

		else{

			if(mRect!=null){
				canvas.drawBitmap(mBitmap, mRectDst, mRect, null);
			}
		}
		
	}



	@Override
	public void onUpdate(long milliseconds) {
		
	}



	@Override
	public boolean onTouch(MotionEvent event) {
		
		if (type.equals("left") || type.equals("right") || type.equals("top") || type.equals("bottom")){
			return false;
		}
		
		if (mRect == null) return false;
		
		fingerX = event.getX();
		fingerY = event.getY();
	
		// ACTION_DOWN only records the start point; movement is handled on later ACTION_MOVE
		// events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			previousPos[0] = fingerX;
			previousPos[1] = fingerY;
	        return true;
	    }
		
		// A second finger starts zooming only when no other gesture holds the activity's shared
		// anObjectIsSelected flag; the starting finger distance is kept in oldDist.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN &&  event.getPointerCount()==2 && this.activity.anObjectIsSelected==false) {
	        U.log("BackgroundGC", "ACTION_POINTER_DOWN");
	        activity.anObjectIsSelected = true;
	        oldDist = spacing(event);
	        mode = BackgroundGC.MODE_ZOOM;
	        return true;
	    } 
		
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP &&  event.getPointerCount()==2 && mode==BackgroundGC.MODE_ZOOM) {
	        // When one of two fingers lifts, the remaining finger's position becomes the pan
	        // origin, so a following move does not jump.
	        int remaining = event.getActionIndex() == 0 ? 1 : 0;
	        previousPos[0] = event.getX(remaining);
	        previousPos[1] = event.getY(remaining);
	        activity.anObjectIsSelected = false;
	        mode = BackgroundGC.MODE_NORMAL;
	        return true;
	    } 

		
		// Any finger lift during a zoom or move ends the gesture and releases the shared flag.
		if (mode == BackgroundGC.MODE_ZOOM || mode == BackgroundGC.MODE_MOVE) {
	        if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP &&  event.getPointerCount()==2)  ||
	        	event.getAction() == MotionEvent.ACTION_UP || 
	        	((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP &&  event.getPointerCount()==1) 
	        	){
	            activity.anObjectIsSelected = false;
	            mode = BackgroundGC.MODE_NORMAL;
	            return true;
	        }
	    }

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			
			
			if (mode == BackgroundGC.MODE_ZOOM) {
		        float newDist = spacing(event);
		        
		        float oldRatio = this.activity.globalRatio;
		        
		        // Zoom changes in fixed 0.05 steps per move event, by direction only, and is
		        // clamped to [0.5, 2].
		        if (oldDist < newDist) 	this.activity.globalRatio += 0.05f;
		        else if (oldDist > newDist) this.activity.globalRatio -= 0.05f;
		        
		        oldDist = newDist;
		        
		        if(this.activity.globalRatio>2) this.activity.globalRatio = 2;
		        if(this.activity.globalRatio<0.5) this.activity.globalRatio = 0.5f;

		        
		        
		        int[] midPoint = midPoint(event);
		        
		        if(this.activity.globalRatio <=2 && this.activity.globalRatio >=0.5){
			        // Shifts the top-left corner so the image point under the fingers' midpoint
			        // stays put. Example: left 100, midpoint x 300, ratio going from 1.0 to 1.05
			        // gives dx = 200 - 210 = -10, so left becomes 90 and the midpoint sits 210
			        // pixels into the scaled image.
			        float dx = (midPoint[0] - mRect.left) - ((midPoint[0]-mRect.left)*(this.activity.globalRatio/oldRatio));
			        float dy = (midPoint[1] - mRect.top) - ((midPoint[1]-mRect.top)*(this.activity.globalRatio/oldRatio));
			        
			        int x = (int) (mRect.left+dx);
			        int y = (int) (mRect.top+dy);
			        
			        mRect = new Rect(x,y, x+(int) (mBitmap.getWidth()*this.activity.globalRatio), y+(int) (mBitmap.getHeight()*this.activity.globalRatio));
					
					for (int i = objectList.size() - 4; i < objectList.size(); i++) {
						manageBorder((BackgroundGC) objectList.get(i));
					}
					
					
					
					for(GameComponent theObject : objectList) {
						if(theObject instanceof ObjetsGC){
							ObjetsGC anObject = (ObjetsGC) theObject;
				        	// Each object is placed from its unscaled root offset and size, scaled
				        	// by globalRatio times its own ratio, relative to the background's new
				        	// corner.
				        	float ratioObject = this.activity.globalRatio * anObject.ratio;
				        	
				        	float x1 = (this.activity.globalRatio*anObject.rootX) + mRect.left;
				        	float y1 = (this.activity.globalRatio*anObject.rootY) + mRect.top;
				        	anObject.mRect = new RectF(x1, y1, x1+anObject.initWidth*ratioObject, y1+anObject.initHeight*ratioObject);	

						}
					}
		        }
		        
			} 
		
			
			else if (!this.activity.anObjectIsSelected || mode == BackgroundGC.MODE_MOVE) {
				
				// Panning starts only once the finger is at least 5 pixels from the start point
				// the activity recorded; below that the event is not consumed.
				if(Math.abs(event.getX() - this.activity.getPositionStartObjectX()) >=5 || Math.abs(event.getY() - this.activity.getPositionStartObjectY()) >=5){
					this.activity.anObjectIsSelected = true;
					mode =	MODE_MOVE;
					// The offset is the finger movement since the previous event, so mRect follows
					// the finger; previousPos is then advanced.
					float neoX = (float) previousPos[0] - fingerX;
		            float neoY = (float) previousPos[1] - fingerY;
		            previousPos[0] = fingerX;
		            previousPos[1] = fingerY;
		            
		            
		            mRect.offset((int) -neoX, (int) -neoY);
					
					for (int i = objectList.size() - 4; i < objectList.size(); i++) {
						manageBorder((BackgroundGC) objectList.get(i));
					}
					
					
					for(GameComponent theObject : objectList) {
						
						if(theObject instanceof ObjetsGC){
							ObjetsGC anObject = (ObjetsGC) theObject;
				        	float ratioObject = this.activity.globalRatio * anObject.ratio;

				        	float x1 = (this.activity.globalRatio*anObject.rootX) + mRect.left;
				        	float y1 = (this.activity.globalRatio*anObject.rootY) + mRect.top;
				        	anObject.mRect = new RectF(x1, y1, x1+anObject.initWidth*ratioObject, y1+anObject.initHeight*ratioObject);
						}
					}
					

				}
				else{
					return false;
				}
					
			}
			return true;
	    }
		
		return false;
	}
	
	
	
	// determine the space between the first two fingers
	private int spacing(MotionEvent event) {
	  // Truncated to whole pixels at each step; the event must carry at least two pointers.
	  int x = (int) (event.getX(0) - event.getX(1));
	  int y = (int) (event.getY(0) - event.getY(1));
	  return (int) Math.sqrt(x * x + y * y);
	}
	  
	private int[] midPoint(MotionEvent event){
		// Integer average of pointers 0 and 1, used as the zoom anchor.
		int x = (int) (event.getX(0) + event.getX(1));
		int y = (int) (event.getY(0) + event.getY(1));
		int[] res = {x/2,y/2};
		return res;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}

	public void setBitmap(Bitmap mBitmap) {
		this.mBitmap = mBitmap;
	}
		


	public void recycle() {
		ImageMemoryManager.recycle(mBitmap);
	}
}
