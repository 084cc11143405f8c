/*
 * Checks the state of the current training activity and registers a new one for the _mabimbo and
 * _pet references, reporting results to the hosting component. checkEntraining and register queue
 * named server calls and send them under CALL_CHECK or CALL_REGISTER. onResponse maps those ids to
 * onCheckTraining and onStartTraining on the listener bound in init.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap

import org.json.JSONException

class TrainingModel(context: Context) : ApplicationModel(context, false) {

    // On the other binder call: interface implemented on activity
    private var onTrainingModel: OnTrainingModel? = null

    companion object {
        /**
         * Public type strings that callers pass to register, which sends the value to the server
         * unchanged as its argument.
         */
        val TYPE_SWIM = "baignade"
        val TYPE_COMPUTER = "computer"
        val TYPE_DISCO = "disco"
        val TYPE_MASK = "masque"
        val TYPE_PET_LEAVE = "pet_leave"
        val TYPE_PET_PLAY = "pet_play"
        val TYPE_QI = "qi"
        val TYPE_SPORT = "sport"

        // Service call id
        private val CALL_CHECK = 1
        private val CALL_REGISTER = 2
    }

    interface OnTrainingModel {

        fun onCheckTraining(response: JSONMap)
        fun onStartTraining(response: JSONMap)
    }

    /**
     * A context that does not implement OnTrainingModel makes construction throw a
     * RuntimeException, so the listener is always set afterwards.
     */
    init {
        if (context is OnTrainingModel) {
            this.onTrainingModel = context as OnTrainingModel
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnTrainingModel")
        }
    }

    fun checkEntraining() {
        try {

            // retrieve is labelled currentActivity, and every later call in this batch reads that
            // result through setReference, so it has to be queued first.
            addMethod("currentActivity", method.setName("retrieve").setClassName("Entrainement").addRef("_mabimbo").addRef("_pet"))
            addMethod("globalState", method.setName("getGlobalState").setReference("currentActivity"))
            addMethod("checkAndGetStateCode", method.setName("checkAndGetStateCode").setReference("currentActivity"))
            addMethod("remainingTime", method.setName("getRemainingTime").setReference("currentActivity"))
            addMethod("valueChange", method.setName("getValueChange").setReference("currentActivity"))
            addMethod("duration", method.setName("getDurationTime").setReference("currentActivity"))
            this.send(CALL_CHECK)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun register(type: String) {
        try {
            addMethod("register", this.method.setName("register").setClassName("Entrainement").addRef("_mabimbo").addValue(type))


            this.send(CALL_REGISTER)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        // CALL_REGISTER is answered through onStartTraining, not through a callback named after
        // register.
        if (requestId == CALL_REGISTER) {
            this.onTrainingModel?.onStartTraining(response)
        } else if (requestId == CALL_CHECK) {
            this.onTrainingModel?.onCheckTraining(response)

        }
    }


}
