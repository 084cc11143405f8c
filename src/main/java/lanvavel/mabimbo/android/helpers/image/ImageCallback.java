/*
 * Defines the three outcomes that ImageLoad.getBitmap reports: the loaded bitmap, a failure
 * drawable or a placeholder drawable.
 */
package lanvavel.mabimbo.android.helpers.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public interface ImageCallback {
    void onBitmapLoaded(final Bitmap bitmap);
    void onBitmapFailed(Drawable drawable);
    void onPrepareLoad(Drawable drawable);
}
