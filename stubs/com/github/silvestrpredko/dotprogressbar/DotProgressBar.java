// Stand-in for the DotProgressBar widget: a row of dots whose highlight walks from left to right while the view is shown.
package com.github.silvestrpredko.dotprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class DotProgressBar extends View {
    private static final int DOTS = 5;
    private static final long STEP_MS = 200;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        // The dot count, colours and step time are fixed in this stub, which passes attrs only to
        // View; the library's widget reads them from XML attributes.
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dot = (int) (12 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * DOTS * 2, widthMeasureSpec), resolveSize(dot * 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / DOTS;
        float r = Math.min(cell, getHeight()) / 4f;
        int active = (int) (SystemClock.uptimeMillis() / STEP_MS % DOTS);
        for (int i = 0; i < DOTS; i++) {
            mPaint.setColor(i == active ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(cell * (i + 0.5f), getHeight() / 2f, i == active ? r * 1.5f : r, mPaint);
        }
        if (isShown()) postInvalidateDelayed(STEP_MS);
    }
}
