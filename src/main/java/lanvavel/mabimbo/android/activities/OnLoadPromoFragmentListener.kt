/*
 * Handles the promo purchase outcome for HomeActivity. A consumed product removes the promo
 * button, stores "promoBuy" as 1 and reloads the home data. A failed payment shows the bank
 * failure dialog for status 0 or 1, none for other statuses, and always stores 0.
 */
package lanvavel.mabimbo.android.activities

import android.content.Context
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment
import lanvavel.mabimbo.android.fragments.dialog.bank.PromoFragment

class OnLoadPromoFragmentListener internal constructor(internal val uiRunnable: OnLoadPromoUiRunnable) : PromoFragment.OnPromoFragmentListener {
    override fun onConsumeProduct() {
        uiRunnable.bitmapRunnable.promoRunnable.activity.removeFabButton(uiRunnable.bitmapRunnable.promoRunnable.activity.mPromoButton)
        // OnLoadPromoCloseListener keeps only 2 when the popup closes, so closing after this
        // writes 0.
        uiRunnable.bitmapRunnable.promoRunnable.activity.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit().putInt("promoBuy", 1).apply()
        uiRunnable.bitmapRunnable.promoRunnable.activity.mModel.loadHome()
    }

    override fun onPaymentFail(status: Int) {
        when (status) {
            0 -> SimpleFragment.getInstances(R.string.TOWN_BANQUE, R.string.BANQUE_VALID_FAIL).show(uiRunnable.bitmapRunnable.promoRunnable.activity.supportFragmentManager)
            1 -> SimpleFragment.getInstances(R.string.TOWN_BANQUE, R.string.BANQUE_VALID_FAIL).show(uiRunnable.bitmapRunnable.promoRunnable.activity.supportFragmentManager)
        }
        uiRunnable.bitmapRunnable.promoRunnable.activity.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit().putInt("promoBuy", 0).apply()
    }
}
