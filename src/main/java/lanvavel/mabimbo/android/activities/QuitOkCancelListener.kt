/*
 * Handles the buttons of the quit dialog. Validating calls onFinish(null) on the activity reached
 * through the owning QuitClickListener and then dismisses. Cancelling only dismisses.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment

internal class QuitOkCancelListener(private val owner: QuitClickListener) : SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener {
	override fun onValidButton(fragment: SimpleOkCancelFragment) {
		owner.activity.onFinish(null)
		fragment.dismiss()
	}

	override fun onCancelButton(fragment: SimpleOkCancelFragment) {
		fragment.dismiss()
	}

}
