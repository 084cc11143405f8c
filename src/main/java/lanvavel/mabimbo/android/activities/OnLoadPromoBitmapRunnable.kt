/*
 * Runs on the worker thread that OnLoadPromoRunnable starts, loading the promo image and waiting
 * for it; any exception or missing bitmap just ends loading on the UI thread.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.R

internal class OnLoadPromoBitmapRunnable internal constructor(internal val promoRunnable: OnLoadPromoRunnable) : Runnable {
    override fun run() {
        val bitmap = try {
            promoRunnable.activity.mImage
                    .load(promoRunnable.promo.image)
                    .get()
        } catch (e: Exception) {
            null
        }
        if (bitmap == null) {
            promoRunnable.activity.runOnUiThread { promoRunnable.activity.onLoadFinish() }
            return
        }
        // Scales the width to keep the aspect ratio at screen height minus two margins: a 400x800
        // image, a height of 1920 and a margin of 30 give 400*1860/800 = 930.
        val width = bitmap.width * (promoRunnable.activity.resources.displayMetrics.heightPixels - promoRunnable.activity.resources.getDimensionPixelSize(R.dimen.margin_15) * 2) / bitmap.height
        promoRunnable.activity.runOnUiThread(OnLoadPromoUiRunnable(this, width))
    }
}
