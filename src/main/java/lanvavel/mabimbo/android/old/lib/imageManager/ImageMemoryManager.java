/*
 * Recycles a bitmap only when it is non-null and not yet recycled.
 */
package lanvavel.mabimbo.android.old.lib.imageManager;

import android.graphics.Bitmap;

public class ImageMemoryManager {

	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
