/*
 * Starts a new thread for the promo image load so the calling thread does not wait on it.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.models.Entities.Promo

// ---[ Promo ]---
internal class OnLoadPromoRunnable internal constructor(internal val activity: HomeActivity, internal val promo: Promo) : Runnable {
    override fun run() {
        Thread(OnLoadPromoBitmapRunnable(this)).start()
    }
}
