/*
 * Draws a filled wedge that grows clockwise from the top of an oval, one 10-degree step per frame,
 * until it covers value percent of a full turn, then tells a listener once. update sets the oval,
 * the paints and the target sweep, while onDraw advances mSweep and requests another frame every
 * time it runs. For example, value 25 gives maxSweep 90, reached after nine frames, and the
 * listener fires two frames later.
 */
package lanvavel.mabimbo.android.old.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import lanvavel.mabimbo.android.R;

@SuppressLint("ViewConstructor") public class CircleAnimation extends View{
    private Paint  		mPaints;
    private Paint  		mFramePaint;
    private Paint  		mPaintsBg;
    private RectF  		mOvals;
    private float  		maxSweep;
    private boolean 	animationFinish = false;
    private boolean 	hasFinish = false;
    private float   	mStart;
    private float   	mSweep;
    private boolean 	mUseCenters;
    
    private CircleAnimationListener circleAnimationListener;
    
    private static final float SWEEP_INC = 10;
    
    public interface CircleAnimationListener {
        void onDrawFinish();
    }

    /**
     * WidthStroke and HeightStroke are the right and bottom edges of the oval and mStroke its left
     * and top inset; a context that implements CircleAnimationListener becomes the listener.
     */
    public CircleAnimation(Context context,float WidthStroke,float HeightStroke,float value, float mStroke) {
        super(context);
        this.update(WidthStroke,HeightStroke,value,mStroke);
        if (context instanceof CircleAnimationListener) {
        	this.circleAnimationListener = (CircleAnimationListener) context;
        }
    }
    
    public CircleAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Views inflated from layout start with an empty oval and a zero target, so nothing
        // visible is drawn until update is called.
        this.update(0F,0F,0F,0F);
    }

    public CircleAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.update(0F,0F,0F,0F);
    }

    @TargetApi(21)
    public CircleAnimation(Context context, AttributeSet attrs, int defStyle,int dds){
        super(context, attrs, defStyle,dds);
        this.update(0F,0F,0F,0F);
    }
    
    public void update(float WidthStroke,float HeightStroke,float value, float mStroke) {
        // Percent to degrees: 50 gives 180.
        maxSweep = (360*value)/100;
        mPaints = new Paint();
        mPaints.setAntiAlias(true);
        mPaints.setStyle(Paint.Style.FILL);
        mPaints.setColor(U.getColor(this.getContext(), R.color.darkPink));
        

        mPaintsBg = new Paint();
        mPaintsBg.setAntiAlias(true);
        mPaintsBg.setStyle(Paint.Style.FILL);
        mPaintsBg.setColor(U.getColor(this.getContext(), android.R.color.transparent));
        
        mUseCenters = true;
        
        mOvals= new RectF (mStroke,mStroke,WidthStroke,HeightStroke);
        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        mFramePaint.setStrokeWidth(0);
        mFramePaint.setColor(U.getColor(this.getContext(), android.R.color.transparent));
    }
    
    private void drawArcs(Canvas canvas, RectF oval, boolean useCenter, Paint paint) {
        canvas.drawRect(oval, mFramePaint);
        canvas.drawArc(oval, mStart, mSweep, useCenter, paint);
    }
    
    public void setValue(float value) {
    	// mSweep is never lowered, so a smaller value leaves the wedge at its current size, while
    	// a larger one resumes growth.
    	maxSweep = (360*value)/100;
    }
    
    public void setOnAnimationListener(CircleAnimationListener circleAnimationListener) {
    	this.circleAnimationListener = circleAnimationListener;
    }

    @Override 
    protected void onDraw(Canvas canvas) {   
    	// 270 degrees is the top, as Canvas angles run clockwise from three o'clock.
    	mStart = 270;
    	
        if(mSweep<maxSweep) {
            // Steps can pass the target: value 33 gives 118.8 and growth stops at 120.
            mSweep+=SWEEP_INC;
            animationFinish = false;
            hasFinish = false;
        }
        else {
        	// The first frame at the target only arms animationFinish; the next fires
        	// onDrawFinish, and hasFinish blocks repeats until the sweep grows again.
        	if (animationFinish) {
        	   if (this.circleAnimationListener != null && !hasFinish) {
        	       this.circleAnimationListener.onDrawFinish();
        	       hasFinish = true;
        	   }	
        	}
        	else {
        	   animationFinish = true;
        	}
        }

        canvas.drawArc(mOvals, 0, 360, mUseCenters, mPaintsBg);
        drawArcs(canvas, mOvals, mUseCenters, mPaints);

        // Schedules the next frame even after finishing, so the view keeps redrawing.
        invalidate();

    } 
}
