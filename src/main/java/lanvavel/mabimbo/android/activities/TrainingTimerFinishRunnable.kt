/*
 * Posted to the UI thread when training ends. Dismisses the training fragment only if it exists,
 * is added and is visible, then always calls onTimeUp.
 */
package lanvavel.mabimbo.android.activities

internal class TrainingTimerFinishRunnable(private val timerTask: TrainingTimerTask) : Runnable {
	override fun run() {
		val activity = timerTask.activity
		if(activity.mTrainingFragment == null || !activity.mTrainingFragment!!.isAdded || activity.mTrainingFragment != null && !activity.mTrainingFragment!!.isVisible) {
		} else {
			activity.mTrainingFragment?.dismiss()
		}

		activity.onTimeUp()
	}
}
