/*
 * Each timer tick runs on the Timer's background thread. It decrements the training time and posts
 * a UI refresh.
 */
package lanvavel.mabimbo.android.activities

import lanvavel.mabimbo.android.helpers.Tutorial

import java.util.TimerTask

internal class TrainingTimerTask(internal val activity: ApplicationActivity) : TimerTask() {
	override fun run() {
		activity.mTraining.timeLess()
		activity.runOnUiThread(TrainingTimerUpdateRunnable(this))
		// Once training is finished, the finish runnable is posted and the timer is cancelled and
		// cleared. onTrainingFinish runs here on the timer thread, and only when a tutorial
		// exists.
		if(activity.mTraining.isFinish) {
			activity.runOnUiThread(TrainingTimerFinishRunnable(this))
			activity.mTimer?.cancel()
			activity.mTimer = null
			if(Tutorial.hasTuto(activity)) {
				activity.onTrainingFinish()
			}
		}
	}

}
