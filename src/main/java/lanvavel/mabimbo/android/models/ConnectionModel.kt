/*
 * Builds batches of remote calls for two actions and hands each reply back to the hosting Context.
 * Each public method queues named calls with addMethod, then calls send with a request id.
 * onResponse compares that id to decide which OnConnectionModelListener callback receives the
 * reply.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class ConnectionModel(context: Context) : ApplicationModel(context) {

    companion object {
        private val CALL_LOAD = 1
        private val CALL_FINALIZE_REGISTRATION = 2
    }

    /**
     * Always assigned in init, because construction throws otherwise; the safe calls in onResponse
     * only satisfy the nullable type.
     */
    private var onConnectionModelListener: OnConnectionModelListener?

    init {
        if (context is OnConnectionModelListener) {
            this.onConnectionModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnConnectionModelListener")
        }
    }

    fun load() {
        try {
            // When bimbo.isLoad() is false, nothing is queued or sent, so onConnectionLoad is
            // never called for this load.
            if (!bimbo.isLoad())
                return

            setHasUpdateValue(false)
            addMethod("haveNews", method.setName("haveNewsForBimbo").setClassName("DeviceNews").addRef("_mabimbo").addValueRef("news"))
            // Points at the entry queued just above under "news", so the haveNews call has to be
            // added first.
            addMethod("newsImg", method.setName("getUrlImg").setReference("news"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun finalizeRegistration(email: String, password: String) {
        try {
            addMethod("finalizeRegistration", method.setName("finalizeSuscribeGuest").setClassName("Account").addValue(bimbo.userId).addValue(email).addValue(password))
            addMethod("error", method.setName("getStaticError").setClassName("Account"))
            send(CALL_FINALIZE_REGISTRATION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        // Ids belong to this class only: 1 goes to onConnectionLoad, 2 goes to
        // onFinalizeRegistration, and any other id is ignored once the base class has handled it.
        if (requestId == CALL_LOAD) {
            onConnectionModelListener?.let { it.onConnectionLoad(response) }
        } else if (requestId == CALL_FINALIZE_REGISTRATION) {
            onConnectionModelListener?.let { it.onFinalizeRegistration(response) }
        }
    }

    interface OnConnectionModelListener {
        fun onConnectionLoad(response: JSONMap)
        fun onFinalizeRegistration(response: JSONMap)
    }
}
