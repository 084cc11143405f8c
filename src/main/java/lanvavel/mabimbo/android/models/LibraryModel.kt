/*
 * Wraps the library screen's server requests. load and rewardedEvent each register named calls on
 * the inherited method builder and then send them under a request id. onResponse matches that id
 * and passes the whole response to the context, which the constructor requires to implement
 * OnLibraryModelListener.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONException

class LibraryModel(context: Context) : ApplicationModel(context) {

    companion object {
        /**
         * Request ids that link each send to its callback in onResponse. They must stay distinct,
         * since CALL_LOAD goes to onLoad and CALL_REWARDED_EVENT goes to onRewardedEvent.
         */
        private var CALL_LOAD = 1
        private var CALL_REWARDED_EVENT = 2
    }

    private var mOnLibraryModelListener: OnLibraryModelListener? = null

    /**
     * The constructor throws a RuntimeException unless the context implements the listener, so the
     * listener field is always set once init finishes.
     */
    init {
        if (context is OnLibraryModelListener)
            mOnLibraryModelListener = context
        else
            throw RuntimeException("$context doit implémenter OnLibraryModelListener")
    }

    /**
     * The superclass handler runs first, and any id other than these two reaches no listener
     * callback.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD)
            mOnLibraryModelListener?.onLoad(response)
        else if (requestId == CALL_REWARDED_EVENT)
            mOnLibraryModelListener?.onRewardedEvent(response)
    }

    fun load() {
        try {
            addMethod("iq", method.setName("getIQ").setReference("_mabimbo"))

            addMethod("countSpeedUp", method.setName("countForDayForUserAndRecipient").setClassName("AdinCube")
                    .addValue(bimbo.userId).addValue("adincube"))

            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Registers doProcess ahead of the same iq and countSpeedUp calls that load uses, so a single
     * response carries the event result together with the refreshed values.
     */
    fun rewardedEvent() {
        try {
            // Seconds since the epoch, used to build a per-event key. For example, user 42 at 1700
            // seconds gives "42-1700".
            val timestamp = System.currentTimeMillis() / 1000
            val dateFormat = SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault())
            // Local time formatted as yyyyMMddHHmm and read as a 12-digit number, which fits in a
            // Long.
            val formattedDate = dateFormat.format(Calendar.getInstance().time).toLong()

            addMethod("doProcess", method.setName("doProcessEvent").setClassName("AdinCube")
                    .addValue("${bimbo.userId}-$timestamp").addValue(bimbo.userId)
                    .addValue(formattedDate).addValue(15).addValue("minutes").addValue("minutes")
                    .addValue("adincube").addValueRef("status"))

            addMethod("iq", method.setName("getIQ").setReference("_mabimbo"))

            addMethod("countSpeedUp", method.setName("countForDayForUserAndRecipient").setClassName("AdinCube")
                    .addValue(bimbo.userId).addValue("adincube"))

            send(CALL_REWARDED_EVENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    interface OnLibraryModelListener {
        fun onLoad(response: JSONMap)
        fun onRewardedEvent(response: JSONMap)
    }

}
