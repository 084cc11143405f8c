package lanvavel.mabimbo.android.old.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import lanvavel.mabimbo.android.old.lib.interfaces.ScrollViewListener;

/**
 * HorizontalScrollView that reports each scroll change to its ScrollViewListener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView
{
    private ScrollViewListener scrollViewListener = null;

    public CustomHorizontalScrollView(Context context)
    {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener)
    {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY)
    {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
