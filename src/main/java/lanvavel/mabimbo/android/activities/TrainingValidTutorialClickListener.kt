/*
 * On the tutorial action click, advances the tutorial again and opens ObjectiveActivity through
 * the owning validation listener's activity.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

import lanvavel.mabimbo.android.helpers.Tutorial

internal class TrainingValidTutorialClickListener(private val owner: TrainingValidListener, private val tutorial: Tutorial) : View.OnClickListener {
	override fun onClick(view: View) {
		tutorial.next()
		owner.activity.goTo(ObjectiveActivity::class.java)
	}

}
