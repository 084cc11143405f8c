/*
 * RecyclerView divider that reads the theme's listDivider drawable itself and can limit dividers
 * to a range of adapter positions. hasDivider makes the per-item choice for both overridden
 * methods. getItemOffsets either lets the parent class reserve divider space or reserves none, and
 * onDraw paints mDivider only on the items that qualify. Until setInterval is called, the range is
 * unlimited and every item qualifies.
 */
package lanvavel.mabimbo.android.old.lib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider after each item. With setInterval(start, count) only the items at adapter positions
 * start to start + count - 1 get one.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration
{
    private final Rect mBounds = new Rect();
    private final Drawable mDivider;
    private final int mOrientation;
    private int mStart = 0;
    /**
     * A negative count means no limit: every position gets a divider, whatever mStart is.
     */
    private int mCount = -1;

    public DividerItemDecoration(Context context, int orientation)
    {
        super(context, orientation);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    public void setInterval(int start, int count)
    {
        mStart = start;
        mCount = count;
    }

    private boolean hasDivider(View view, RecyclerView parent)
    {
        int position = parent.getChildAdapterPosition(view);
        // Example: setInterval(2, 3) gives dividers to positions 2, 3 and 4 only. A view with no
        // adapter position reports -1 and, with a non-negative start, falls outside any interval.
        return mCount < 0 || (position >= mStart && position < mStart + mCount);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        if (hasDivider(view, parent)) {
            super.getItemOffsets(outRect, view, parent, state);
        } else {
            // Items without a divider get zero offsets, so no gap is left for one.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state)
    {
        // Without a layout manager or a theme divider drawable, nothing is drawn.
        if (parent.getLayoutManager() == null || mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            // The bounds include the item's decoration offsets and margins, so the divider lands
            // in the space reserved by getItemOffsets.
            parent.getDecoratedBoundsWithMargins(child, mBounds);
            if (mOrientation == VERTICAL) {
                // Adding the translation makes the divider follow the item while it is animated.
                int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                // Example: a bottom of 500 with a drawable 2 px high paints rows 498 to 500,
                // across the parent's width minus its left and right padding.
                mDivider.setBounds(parent.getPaddingLeft(), bottom - mDivider.getIntrinsicHeight(),
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                int right = mBounds.right + Math.round(child.getTranslationX());
                // Horizontal layouts get the same treatment on the right edge: the drawable's
                // intrinsic width, ending at the translated right bound and spanning the parent's
                // height inside its padding.
                mDivider.setBounds(right - mDivider.getIntrinsicWidth(), parent.getPaddingTop(),
                        right, parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }
}
