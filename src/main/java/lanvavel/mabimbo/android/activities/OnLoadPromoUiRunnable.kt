package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.fragments.dialog.bank.PromoFragment

internal class OnLoadPromoUiRunnable internal constructor(internal val outer: OnLoadPromoBitmapRunnable, internal val width: Int) : Runnable {
    override fun run() {
        // Reuses a promo fragment already registered under this tag, so repeated loads update one
        // dialog instead of stacking several.
        var promoFragment: PromoFragment = outer.outer.activity.supportFragmentManager.findFragmentByTag("promoFragment") as? PromoFragment ?: PromoFragment()

        promoFragment.setPromo(outer.outer.promo)
        promoFragment.setWidth(width)

        promoFragment.setOnClickCloseListener(OnLoadPromoCloseListener(this))
        promoFragment.setOnPromoFragmentListener(OnLoadPromoFragmentListener(this))

        if (!promoFragment.isAdded) {
            promoFragment.show(outer.outer.activity.supportFragmentManager, "promoFragment")
        }
        // Loading finishes whether or not the dialog was newly shown.
        outer.outer.activity.onLoadFinish()
    }
}
