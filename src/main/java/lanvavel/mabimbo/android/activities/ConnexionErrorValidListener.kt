/*
 * When the validation dialog is confirmed, asks the model to refresh the request id given at
 * construction, then dismisses the dialog.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment
import lanvavel.mabimbo.android.models.ApplicationModel

internal class ConnexionErrorValidListener(private val model: ApplicationModel, private val requestId: Int) : SimpleValidFragment.OnClickValidListener {
	override fun onClickValid(fragment: SimpleValidFragment) {
		model.refresh(requestId)
		fragment.dismiss()
	}
}
