/*
 * Provides two view helpers: a touch listener that tints a view while it is pressed, and a routine
 * that crops or scales a bitmap to fit a view and rounds its corners. The tint goes on an image
 * view's drawable when it has one and on the background otherwise, and is cleared when the touch
 * ends or is cancelled. The bitmap routine chooses its transform from the SCALE_ constants, then
 * masks the result with a rounded rectangle.
 */
package lanvavel.mabimbo.android.helpers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import lanvavel.mabimbo.android.old.lib.U;

public class ViewUtils {

    /**
     * Scale modes are compared with ==, not combined as flags; any value other than the last four
     * leaves the bitmap as it is.
     */
    public static final int SCALE_NONE = 0x0000;
    public static final int SCALE_CROP_BOTTOM_CENTER = 0x0001;
    public static final int SCALE_CROP_TOP_CENTER = 0x0002;
    public static final int SCALE_CROP_CENTER = 0x0003;
    public static final int SCALE_FILL_CENTER = 0x0004;

    public static void addFilterBackground(View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // SRC_ATOP tints only pixels that are already drawn, so transparent areas
                        // stay clear.
                        case MotionEvent.ACTION_DOWN:

                            if (v instanceof ImageView) {
                                if (((ImageView) v).getDrawable() != null) {
                                    ((ImageView) v).getDrawable().setColorFilter(0xCCC54E78, PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    v.getBackground().setColorFilter(0xCCC54E78, PorterDuff.Mode.SRC_ATOP);
                                }
                            } else if (v instanceof ImageButton) {
                                if (((ImageButton) v).getDrawable() != null) {
                                    ((ImageButton) v).getDrawable().setColorFilter(0xCCC54E78, PorterDuff.Mode.SRC_ATOP);
                                } else {
                                    v.getBackground().setColorFilter(0xCCC54E78, PorterDuff.Mode.SRC_ATOP);
                                }
                            } else {
                                // A view with no background throws here; the exception is printed
                                // and the touch handling goes on.
                                try {
                                    v.getBackground().setColorFilter(0xCCC54E78, PorterDuff.Mode.SRC_ATOP);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            }
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (v instanceof ImageView) {
                                if (((ImageView) v).getDrawable() != null) {
                                    ((ImageView) v).getDrawable().clearColorFilter();
                                } else {
                                    v.getBackground().clearColorFilter();
                                }
                            } else if (v instanceof ImageButton) {
                                if (((ImageButton) v).getDrawable() != null) {
                                    ((ImageButton) v).getDrawable().clearColorFilter();
                                } else {
                                    v.getBackground().clearColorFilter();
                                }
                            } else {
                                if (v != null && v.getBackground() != null) {
                                    v.getBackground().clearColorFilter();
                                }
                            }
                            v.invalidate();
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own click and
                    // press handling still run.
                    return false;
                }
            });
        }

    }

    public static Bitmap getRoundedCornerBitmap(View view, Bitmap bitmap, int dp, int scaleType) {
        // The output takes the smaller of the bitmap's and the view's size on each axis; a view
        // not yet laid out has zero size, and the method then returns null.
        int width = (bitmap.getWidth() < view.getWidth()) ? bitmap.getWidth() : view.getWidth();
        int height = (bitmap.getHeight() < view.getHeight()) ? bitmap.getHeight() : view.getHeight();

        Bitmap output = null;
        if (width > 0 && height > 0) {
            // With a 400x300 bitmap and a 200x100 view the crop is 200x100: bottom-center starts
            // at (100, 200), top-center at (100, 0) and center at (100, 100).
            if (scaleType == SCALE_CROP_BOTTOM_CENTER) {
                int diffX = (bitmap.getWidth() - width) / 2;
                int diffY = bitmap.getHeight() - height;
                bitmap = Bitmap.createBitmap(bitmap, diffX, diffY, width, height);
            } else if (scaleType == SCALE_CROP_TOP_CENTER) {
                int diffX = (bitmap.getWidth() - width) / 2;
                bitmap = Bitmap.createBitmap(bitmap, diffX, 0, width, height);
            } else if (scaleType == SCALE_CROP_CENTER) {
                int diffX = (bitmap.getWidth() - width) / 2;
                int diffY = (bitmap.getHeight() - height) / 2;
                bitmap = Bitmap.createBitmap(bitmap, diffX, diffY, width, height);
            } else if (scaleType == SCALE_FILL_CENTER) {
                // Fill scales the whole bitmap down to width by height, so the aspect ratio can
                // change: 400x300 becomes 200x100.
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }

            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);

            final int color = 0xffffffff;
            final Paint paint = new Paint();
            // The rectangle starts at (1, 1), so the first row and column of the output stay
            // transparent; the same rect is the source region, so without a crop or fill mode the
            // top-left part of the bitmap is used.
            final Rect rect = new Rect(1, 1, width, height);
            final RectF rectF = new RectF(rect);

            final float roundPx = U.DPToPixel(dp);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // The white rounded rectangle acts as a mask: SRC_IN keeps the bitmap's pixels only
            // where the mask was drawn, which cuts the corners.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
        }
        return output;

    }
}
