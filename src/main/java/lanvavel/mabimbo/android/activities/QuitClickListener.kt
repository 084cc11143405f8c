/*
 * On click, builds a confirmation dialog from four string resources and shows it through the
 * activity's support fragment manager. Its buttons are handled by a QuitOkCancelListener, which
 * reaches the activity through this listener's activity field.
 */
package lanvavel.mabimbo.android.activities

import android.view.View

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment

internal class QuitClickListener(internal val activity: ApplicationActivity) : View.OnClickListener {
	override fun onClick(view: View) {
		val validPopup = SimpleOkCancelFragment.getInstances(
			activity.getString(R.string.QUITTER),
			activity.getString(R.string.QUITTER_VALIDATION),
			activity.getString(R.string.OUI),
			activity.getString(R.string.NON)
		)
		validPopup
			.setOnSimpleOkCancelFragmentListener(
				QuitOkCancelListener(
					this
				)
			)
			.show(activity.supportFragmentManager)
	}

}
