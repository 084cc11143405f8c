/*
 * Shows the promo popup on the UI thread. It reuses the fragment tagged "promoFragment" if one
 * exists and refreshes its promo, width and listeners; onLoadFinish runs either way.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.fragments.dialog.bank.PromoFragment

internal class OnLoadPromoUiRunnable internal constructor(internal val bitmapRunnable: OnLoadPromoBitmapRunnable, internal val width: Int) : Runnable {
    override fun run() {
        var promoFragment: PromoFragment = bitmapRunnable.promoRunnable.activity.supportFragmentManager.findFragmentByTag("promoFragment") as? PromoFragment ?: PromoFragment()

        promoFragment.setPromo(bitmapRunnable.promoRunnable.promo)
        promoFragment.setWidth(width)

        promoFragment.setOnClickCloseListener(OnLoadPromoCloseListener(this))
        promoFragment.setOnPromoFragmentListener(OnLoadPromoFragmentListener(this))

        // A reused fragment that is already added is only updated, not shown again.
        if (!promoFragment.isAdded) {
            promoFragment.show(bitmapRunnable.promoRunnable.activity.supportFragmentManager, "promoFragment")
        }
        bitmapRunnable.promoRunnable.activity.onLoadFinish()
    }
}
