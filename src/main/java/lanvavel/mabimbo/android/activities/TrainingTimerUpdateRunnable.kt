/*
 * Runs on the UI thread after each tick. Refreshes the training fragment only when it exists, is
 * added and is visible, then always passes mTraining.time to updateTrainingView.
 */
package lanvavel.mabimbo.android.activities

internal class TrainingTimerUpdateRunnable(private val timerTask: TrainingTimerTask) : Runnable {
	override fun run() {
		val activity = timerTask.activity
		if(activity.mTrainingFragment == null || !activity.mTrainingFragment!!.isAdded || activity.mTrainingFragment != null && !activity.mTrainingFragment!!.isVisible) {
		} else {
			activity.mTrainingFragment?.updateView()
		}
		activity.updateTrainingView(activity.mTraining.time)
	}

}
