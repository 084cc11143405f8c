// Stand-in for the android-wheel WheelView: draws its adapter's current item between its neighbours, moves by vertical drag or fling, and tells the changing listeners.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
    /**
     * The stub shows three rows, while android-wheel's WheelView shows five by default.
     */
    private static final int VISIBLE_ITEMS = 3;
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private VelocityTracker mVelocity;
    private float mLastY, mOffset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        mOffset = 0;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int count() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int itemHeight() {
        return (int) ((mAdapter == null ? 24 : mAdapter.getTextSize()) * 1.6f);
    }

    private void setCurrentItem(int index) {
        // The stub clamps an out-of-range index to the first or last item, whereas android-wheel's
        // non-cyclic setCurrentItem ignores it.
        index = Math.max(0, Math.min(count() - 1, index));
        if (index == mCurrentItem) return;
        int old = mCurrentItem;
        mCurrentItem = index;
        invalidate();
        for (OnWheelChangedListener l : mChangingListeners) l.onChanged(this, old, index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float w = 0;
        if (mAdapter != null) {
            mPaint.setTextSize(mAdapter.getTextSize());
            for (int i = 0; i < count(); i++) {
                CharSequence t = mAdapter.getItemText(i);
                if (t != null) w = Math.max(w, mPaint.measureText(t.toString()));
            }
        }
        setMeasuredDimension(resolveSize((int) w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAdapter == null) return;
        int h = itemHeight();
        mPaint.setTextSize(mAdapter.getTextSize());
        float x = getWidth() / 2f;
        float baseline = getHeight() / 2f - (mPaint.ascent() + mPaint.descent()) / 2f + mOffset;
        for (int d = -VISIBLE_ITEMS / 2 - 1; d <= VISIBLE_ITEMS / 2 + 1; d++) {
            CharSequence t = mAdapter.getItemText(mCurrentItem + d);
            if (t == null) continue;
            mPaint.setColor(d == 0 ? Color.BLACK : Color.GRAY);
            mPaint.setFakeBoldText(d == 0);
            canvas.drawText(t.toString(), x, baseline + d * h, mPaint);
        }
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(0, getHeight() / 2f - h / 2f, getWidth(), getHeight() / 2f - h / 2f, mPaint);
        canvas.drawLine(0, getHeight() / 2f + h / 2f, getWidth(), getHeight() / 2f + h / 2f, mPaint);
    }

    /** A drag moves one item per item height (down shows earlier items); a fling moves on by its speed. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) return false;
        int h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                mVelocity = VelocityTracker.obtain();
                mVelocity.addMovement(event);
                mLastY = event.getY();
                mOffset = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mVelocity != null) mVelocity.addMovement(event);
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                int steps = (int) (mOffset / h);
                if (steps != 0) {
                    mOffset -= steps * h;
                    setCurrentItem(mCurrentItem - steps);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mVelocity != null) {
                    mVelocity.addMovement(event);
                    mVelocity.computeCurrentVelocity(1000);
                    float v = mVelocity.getYVelocity();
                    mVelocity.recycle();
                    mVelocity = null;
                    int next = mCurrentItem - Math.round(mOffset / h);
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(v) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
                        // The stub jumps to the flung-to item at once, while android-wheel scrolls
                        // there with an animated scroller.
                        next -= (int) (v / (h * 4));
                    }
                    setCurrentItem(next);
                }
                mOffset = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
