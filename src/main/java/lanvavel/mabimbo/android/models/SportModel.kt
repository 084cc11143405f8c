/*
 * Fetches the weight of the referenced _mabimbo object from the server and passes the reply to the
 * hosting component. The constructor binds that component as listener, load queues the call and
 * sends it under CALL_LOAD, and onResponse forwards the matching reply to onLoad.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap

import org.json.JSONException

class SportModel(context: Context) : ApplicationModel(context) {

    companion object {

        // Service call id
        private val CALL_LOAD = 1
    }

    // On the other biner call: interface implemented on activity
    private var onSportModelListener: OnSportModelListener? = null

    interface OnSportModelListener {

        fun onLoad(response: JSONMap)
    }

    /**
     * Construction fails with a RuntimeException unless the context implements
     * OnSportModelListener, so every instance that exists has its listener set.
     */
    init {
        if (context is OnSportModelListener) {
            this.onSportModelListener = context as OnSportModelListener
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnSportModelListener")
        }
    }

    fun load() {
        try {
            addMethod("weight", method.setName("getWeight").setReference("_mabimbo"))


            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD) {
            this.onSportModelListener?.onLoad(response)
        }
    }


}
