/*
 * Dismisses the news popup, then shows the promo from the same response; popupFragment must not be
 * null, since !! throws otherwise.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.fragments.dialog.PopupFragment

internal class ShowNewsCloseListener internal constructor(internal val clickListener: ShowNewsClickListener) : PopupFragment.OnClickCloseListener {
    override fun onClickClose(popupFragment: PopupFragment?) {
        popupFragment!!.dismiss()
        clickListener.activity.showPromo(clickListener.response)
    }
}
