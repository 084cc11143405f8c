/*
 * Draws a TextView's text with an outline. When a positive stroke width is set, onDraw first
 * paints the text as a stroke in the stroke colour, then restores the fill style and the original
 * colours and paints it again over the outline. A frozen flag stops the colour swaps in between
 * from calling invalidate.
 */
package lanvavel.mabimbo.android.old.lib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is outlined: the stroke is drawn first, then the text over it.
 */
public class MagicTextView extends TextView
{
    private float strokeWidth;
    private int strokeColor;
    private Paint.Join strokeJoin;
    private float strokeMiter;
    private boolean frozen = false;

    public MagicTextView(Context context)
    {
        super(context);
    }

    public MagicTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Stores the outline settings and asks for a redraw. A width of 0 or less turns the outline
     * off.
     */
    public void setStroke(float width, int color, Paint.Join join, float miter)
    {
        strokeWidth = width;
        strokeColor = color;
        strokeJoin = join;
        strokeMiter = miter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (strokeWidth > 0) {
            // Swapping the text colour would invalidate again; frozen keeps that from looping.
            frozen = true;
            // Keeps the whole colour list, not one colour, so that state-dependent colours come
            // back after the swap.
            ColorStateList textColors = getTextColors();
            setTextColor(strokeColor);
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(strokeJoin);
            paint.setStrokeMiter(strokeMiter);
            super.onDraw(canvas);
            // The fill style and the colours are restored before the second super.onDraw, so the
            // normal text is drawn over the outline.
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            frozen = false;
        }
        super.onDraw(canvas);
    }

    @Override
    public void invalidate()
    {
        // Redraws requested while frozen is set are dropped. This covers only the stroke pass in
        // onDraw.
        if (!frozen) {
            super.invalidate();
        }
    }
}
