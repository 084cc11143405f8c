/*
 * Arranges child views in rows from left to right, starting a new row when the next child would
 * pass the right padding. onMeasure measures each visible child and runs the row-breaking pass to
 * find the size it needs. onLayout repeats the same pass over the measured sizes to place the
 * children. Each child's FlowLayout.LayoutParams gives the gap kept after it and below it.
 * Children marked GONE take no space.
 */
package lanvavel.mabimbo.android.old.lib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, wrapping to a new row when the next one does not fit.
 * Each child is added with a FlowLayout.LayoutParams, the space kept after it and below it.
 */
public class FlowLayout extends ViewGroup
{
    /**
     * Holds the gap after a child and below it. Its width and height are always WRAP_CONTENT, but
     * onMeasure never reads them: every child is measured with the specs built there.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams
    {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public LayoutParams(int horizontalSpacing, int verticalSpacing)
        {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }

    public FlowLayout(Context context)
    {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // This is the x that a child's right edge may not pass. For example, a width of 300 with a
        // right padding of 20 gives 280.
        int right = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();
        // With an UNSPECIFIED width, children keep their natural width and the wrap test below
        // never fires, so they all share one row. Otherwise a child may take at most the inner
        // width, clamped to 0 when the padding is wider than the spec.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, right - getPaddingLeft()), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int maxX = x;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child must carry FlowLayout.LayoutParams, or this cast throws.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(childWidthSpec, childHeightSpec);
            int width = child.getMeasuredWidth();
            // The x > paddingLeft test means a child wider than the row still goes at the start of
            // a row, on its own, and never wraps again. Example: padding 0, right 100, widths 40,
            // 40, 40, horizontal gaps 10. The third child starts at x = 100, and 140 > 100, so it
            // wraps.
            if (widthMode != MeasureSpec.UNSPECIFIED && x > getPaddingLeft() && x + width > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // maxX is taken before the gap is added, so the last child's trailing horizontal gap
            // is not counted in the width. In the example above, maxX is 90.
            maxX = Math.max(maxX, x + width);
            // Row height includes the vertical gap, so the gap under the last row also ends up in
            // the measured height.
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + lp.verticalSpacing);
            x += width + lp.horizontalSpacing;
        }
        setMeasuredDimension(resolveSize(maxX + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Uses the same wrap test as onMeasure so that the rows placed here match the size
            // that was measured. Here the row limit comes from the bounds passed in.
            if (x > getPaddingLeft() && x + width > right) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            child.layout(x, y, x + width, y + height);
            lineHeight = Math.max(lineHeight, height + lp.verticalSpacing);
            x += width + lp.horizontalSpacing;
        }
    }
}
