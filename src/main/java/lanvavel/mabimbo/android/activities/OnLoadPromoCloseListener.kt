/*
 * When the promo popup closes, resets "promoBuy" to 0 unless it holds 2, then dismisses the popup;
 * a 1 left by a purchase is reset too.
 */
package lanvavel.mabimbo.android.activities

import android.content.Context
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment

internal class OnLoadPromoCloseListener internal constructor(internal val uiRunnable: OnLoadPromoUiRunnable) : PopupFragment.OnClickCloseListener {
    override fun onClickClose(popupFragment: PopupFragment?) {
        val pref = uiRunnable.bitmapRunnable.promoRunnable.activity.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE)
        if (pref.getInt("promoBuy", 0) != 2) {
            pref.edit().putInt("promoBuy", 0).apply()
        }
        popupFragment?.dismiss()
    }
}
