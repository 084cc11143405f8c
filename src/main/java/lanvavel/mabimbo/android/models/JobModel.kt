/*
 * Drives job listings and training courses through batched remote calls and reports each outcome
 * to an OnJobModelListener. Construction fails with a RuntimeException unless the Context
 * implements that interface, so the listener is never null afterwards. Each action queues named
 * entries with addMethod, where later entries build on earlier keys through setReference or
 * addRef, then calls send with its own request id. onResponse maps that id back to one callback; a
 * JSONException while queuing prints a stack trace and skips send, so no callback is made.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Job
import org.json.JSONException

class JobModel(context: Context) : ApplicationModel(context) {

    interface OnJobModelListener {
        fun onLoad(response: JSONMap)
        fun onStartFormation(response: JSONMap)
        fun onCancelFormation(response: JSONMap)
        fun onFinishFormation(response: JSONMap)
        fun onQuitJob(response: JSONMap)
    }

    /**
     * Non-null and set only in init; onResponse calls it without a null check.
     */
    private var onJobModelListener: OnJobModelListener

    init {
        if (context is OnJobModelListener)
            onJobModelListener = context
        else
            throw RuntimeException(context.toString() + " doit implémenter OnJobModelListener")
    }

    /**
     * Queues jobs done and jobs available for _mabimbo, one getter per job field on the jobs
     * entry, the current job state, and the running training course with its job's id, name,
     * salary and bonus; bimbo.id is passed wherever a value depends on the bimbo, such as normal
     * and fast prices, fast-formation status and bonus.
     */
    fun load() {
        try {
            addMethod("jobsDone", method.setName("getJobsDoneBy").setClassName("Job").addRef("_mabimbo"))
            addMethod("jobsDoneId", method.setName("getId").setReference("jobsDone"))
            addMethod("jobs", method.setName("getJobsAvailableFor").setClassName("Job").addRef("_mabimbo"))
            addMethod("jobsId", method.setName("getId").setReference("jobs"))
            addMethod("jobsImg", method.setName("getPictoImg").setReference("jobs"))
            addMethod("jobsName", method.setName("getName").setReference("jobs"))
            addMethod("jobsIQ", method.setName("getRequiredIQ").setReference("jobs"))
            addMethod("jobsLevel", method.setName("getRequiredLevel").setReference("jobs"))
            addMethod("jobsDuration", method.setName("getTrainingDuration").setReference("jobs"))
            addMethod("jobsNormalPrice", method.setName("getNormalPrice").setReference("jobs").addValue(bimbo.id))
            addMethod("jobsFastPrice", method.setName("getFastPrice").setReference("jobs").addValue(bimbo.id))
            addMethod("jobsSalary", method.setName("getSalary").setReference("jobs"))
            // Besides bimbo.id, this call receives jobsFormationFastDoneText as a value reference.
            addMethod("jobsFormationFastDone", method.setName("haveDoneFormationFast")
                    .setReference("jobs")
                    .addValue(bimbo.id)
                    .addValueRef("jobsFormationFastDoneText")
            )
            addMethod("jobId", method.setName("getJobId").setReference("_mabimbo"))
            addMethod("hasJob", method.setName("isEmployed").setReference("_mabimbo"))
            addMethod("isOnTrainingCourses", method.setName("isOnTrainingCourses").setReference("_mabimbo"))
            addMethod("trainingCourse", method.setName("getTrainingCourse").setReference("_mabimbo"))

            // These all reference trainingCourse, so they follow the getTrainingCourse entry
            // above; error too reads from the course, not from a job.
            addMethod("trainingCourseTime", method.setName("getRemainingTime").setReference("trainingCourse"))
            addMethod("trainingCourseOver", method.setName("isOver").setReference("trainingCourse"))
            addMethod("trainingCourseJob", method.setName("getJob").setReference("trainingCourse"))
            addMethod("trainingCourseJobId", method.setName("getId").setReference("trainingCourseJob"))
            addMethod("trainingCourseJobName", method.setName("getName").setReference("trainingCourseJob"))
            addMethod("trainingCourseJobSalary", method.setName("getSalary").setReference("trainingCourseJob"))
            addMethod("trainingCourseJobBonus", method.setName("getBonusFor").setReference("trainingCourseJob").addValue(bimbo.id))
            addMethod("error", method.setName("getError").setReference("trainingCourse"))

            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * currentJob is fetched before start is queued, and success and error are read from it with
     * successTxt and errorTxt, while jobError reads the course built for the requested job; isFast
     * is passed to start unchanged.
     */
    fun startFormation(job: Job, isFast: Boolean) {
        try {
            addMethod("currentJob", method.setName("getTrainingCourse").setReference("_mabimbo"))
            // Only job.id is taken from the Job argument; getJobById resolves the job again from
            // it.
            addMethod("job", method.setName("getJobById").setClassName("Job").addValue(job.id))
            addMethod("trainingCourse", method.setName("getTrainingCourseFor").setReference("job").addRef("_mabimbo"))
            addMethod("startFormation", method.setName("start").setReference("trainingCourse").addValue(isFast))
            addMethod("jobError", method.setName("getError").setReference("trainingCourse"))
            addMethod("success", method.setName("getSuccess").setReference("currentJob").addValueRef("successTxt"))
            addMethod("error", method.setName("getError").setReference("currentJob").addValueRef("errorTxt"))

            send(CALL_START_FORMATION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Works on whatever training course _mabimbo currently has: cancel runs on it, and success and
     * error are read from its job.
     */
    fun cancelFormation(job: Job) {
        try {
            addMethod("currentTrainingCourse", method.setName("getTrainingCourse").setReference("_mabimbo"))
            addMethod("currentTrainingCourseJob", method.setName("getJob").setReference("currentTrainingCourse"))
            addMethod("cancel", method.setName("cancel").setReference("currentTrainingCourse"))
            addMethod("success", method.setName("getSuccess").setReference("currentTrainingCourseJob").addValueRef("successTxt"))
            addMethod("error", method.setName("getError").setReference("currentTrainingCourseJob").addValueRef("errorTxt"))

            send(CALL_CANCEL_FORMATION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The bonus is computed with bimbo.id before end, and the jobBonus entry is handed to end by
     * reference along with fast as a value reference; haveBonus and currentError are queued after
     * end in the batch.
     */
    fun endFormation() {
        try {
            addMethod("currentTrainingCourse", method.setName("getTrainingCourse").setReference("_mabimbo"))
            addMethod("currentTrainingCourseJob", method.setName("getJob").setReference("currentTrainingCourse"))
            addMethod("currentTrainingCourseJobId", method.setName("getId").setReference("currentTrainingCourseJob"))
            addMethod("jobBonus", method.setName("getBonusFor").setReference("currentTrainingCourseJob").addValue(bimbo.id))
            addMethod("endFormation", method.setName("end").setReference("currentTrainingCourse").addRef("jobBonus").addValueRef("fast"))
            addMethod("success", method.setName("getSuccess").setReference("currentTrainingCourseJob").addValueRef("successTxt"))
            addMethod("error", method.setName("getError").setReference("currentTrainingCourseJob").addValueRef("errorTxt"))
            addMethod("haveBonus", method.setName("haveBonus").setReference("currentTrainingCourseJob"))
            addMethod("currentError", method.setName("getError").setReference("currentTrainingCourse"))

            send(CALL_END_FORMATION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun quitJob() {
        try {
            // A single call on _mabimbo with jobTxt as a value reference; no error or success
            // entries are queued here.
            addMethod("quitJob", method.setName("quitJob").setReference("_mabimbo").addValueRef("jobTxt"))

            send(CALL_QUIT_JOB)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * CALL_END_FORMATION is reported through onFinishFormation; ids not listed fall through the
     * when with no callback.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        when (requestId) {
            CALL_LOAD -> onJobModelListener.onLoad(response)
            CALL_START_FORMATION -> onJobModelListener.onStartFormation(response)
            CALL_CANCEL_FORMATION -> onJobModelListener.onCancelFormation(response)
            CALL_END_FORMATION -> onJobModelListener.onFinishFormation(response)
            CALL_QUIT_JOB -> onJobModelListener.onQuitJob(response)
        }
    }

    companion object {
        /**
         * These ids are private to this class; ImmoModel uses the same numbers for its own
         * requests.
         */
        private const val CALL_LOAD = 1
        private const val CALL_START_FORMATION = 2
        private const val CALL_CANCEL_FORMATION = 3
        private const val CALL_END_FORMATION = 4
        private const val CALL_QUIT_JOB = 5
    }
}
