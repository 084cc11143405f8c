/*
 * On validation, dismisses the dialog first. Then, if a tutorial is at level 34, advances it and
 * shows its next step on the toolbar's monitor icon, with TrainingValidTutorialClickListener
 * handling that step's action.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.helpers.Tutorial

internal class TrainingValidListener(internal val activity: ApplicationActivity) : SimpleValidFragment.OnClickValidListener {
	override fun onClickValid(fragment: SimpleValidFragment) {
		fragment.dismiss()
		if(Tutorial.hasTuto(activity)) {
			val tutorial = Tutorial.getInstance(activity)
			if(tutorial.level == 34) {
				tutorial.next()
				tutorial
					.setView(activity.mToolbarView?.findViewById<View>(R.id.monitor_icon))
					?.setOnActionClickListener(TrainingValidTutorialClickListener(this, tutorial))
					?.show(activity.supportFragmentManager)
			}
		}
	}
}
