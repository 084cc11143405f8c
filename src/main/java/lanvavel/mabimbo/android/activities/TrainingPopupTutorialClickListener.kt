/*
 * On the tutorial action click, advances the tutorial once more and opens ObjectiveActivity
 * through the owning close listener's activity.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

import lanvavel.mabimbo.android.helpers.Tutorial

internal class TrainingPopupTutorialClickListener(private val owner: TrainingPopupCloseListener, private val tutorial: Tutorial) : View.OnClickListener {
	override fun onClick(view: View) {
		tutorial.next()
		owner.activity.goTo(ObjectiveActivity::class.java)
	}

}
