/*
 * ListView that records where each touch gesture starts. onInterceptTouchEvent stores the
 * ACTION_DOWN x and y, then hands the event to ListView unchanged, so scrolling and clicks behave
 * as usual. Code holding the list can later read the start x through getPositionTouchDownX. The
 * hosting Context must be a CustomFragmentActivity, since every constructor casts it and keeps it
 * for getActivity.
 */
package lanvavel.mabimbo.android.old.lib.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

public class CustomListView extends ListView
{
    private CustomFragmentActivity activity;
    private float positionTouchDownX;
    private float positionTouchDownY;

    public CustomListView(Context context)
    {
        super(context);
        setActivity((CustomFragmentActivity) context);
    }

    public CustomListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setActivity((CustomFragmentActivity) context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setActivity((CustomFragmentActivity) context);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent event) {
        // Only the down event is recorded; move and up events leave the stored start point as it
        // is, and the setters can overwrite it between gestures.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            positionTouchDownX = event.getX();
            positionTouchDownY = event.getY();
        }

        return super.onInterceptTouchEvent(event);
    }

    public CustomFragmentActivity getActivity()
    {
        return activity;
    }

    public void setActivity(CustomFragmentActivity activity)
    {
        this.activity = activity;
    }

    public float getPositionTouchDownX() {
        return positionTouchDownX;
    }

    public void setPositionTouchDownX(float positionTouchDownX) {
        this.positionTouchDownX = positionTouchDownX;
    }

    public void setPositionTouchDownY(float positionTouchDownY) {
        this.positionTouchDownY = positionTouchDownY;
    }
}
