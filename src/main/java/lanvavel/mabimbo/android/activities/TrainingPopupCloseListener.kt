/*
 * When the popup closes while a tutorial is at level 34, advances the tutorial and shows its next
 * step on the toolbar's monitor icon. The action button of that step is handled by
 * TrainingPopupTutorialClickListener.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment
import lanvavel.mabimbo.android.helpers.Tutorial

internal class TrainingPopupCloseListener(internal val activity: ApplicationActivity) : PopupFragment.OnClickCloseListener {
	override fun onClickClose(popupFragment: PopupFragment) {
		if(Tutorial.hasTuto(activity)) {
			val tutorial = Tutorial.getInstance(activity)
			if(tutorial.level == 34) {
				tutorial.next()
				tutorial
					.setView(activity.mToolbarView?.findViewById<View>(R.id.monitor_icon))
					?.setOnActionClickListener(TrainingPopupTutorialClickListener(this, tutorial))
					?.show(activity.supportFragmentManager)
			}
		}
		// The popup is dismissed whether or not a tutorial step was shown.
		popupFragment.dismiss()
	}

}
