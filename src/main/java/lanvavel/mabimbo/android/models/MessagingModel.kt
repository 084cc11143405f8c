/*
 * Loads the messaging screen in one request. The conversation list, the unread count and the ban
 * flag are registered under their own keys and sent with CALL_LOAD, and onResponse hands the reply
 * to the context's onLoad.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap

class MessagingModel(context: Context?) : ApplicationModel(context) {

    companion object {
        var CALL_LOAD = 1
            private set
    }

    private var mOnMessagingModelListener: OnMessagingModelListener? = null

    /**
     * A null context, or one that does not implement the listener, makes the constructor throw, so
     * the nullable listener is never left unset.
     */
    init {
        if (context is OnMessagingModelListener)
            mOnMessagingModelListener = context
        else
            throw RuntimeException("$context doit implémenter OnMessagingModelListener")
    }

    fun load() {
        addMethod("messageList", method.setName("getTalkList")
            .setClassName("Messenger")
            .addRef("_mabimbo")
            .addValue(0)
            .addValue(100))
        addMethod("messageNotRead", method.setName("getCountNotReadMessage")
            .setClassName("Messenger")
            .addValue(bimbo.id))
        addMethod("isBanned", method.setName("isBanned").setReference("_punuser"))
        send(CALL_LOAD)
    }

    interface OnMessagingModelListener {
        fun onLoad(response: JSONMap)
    }

    /**
     * Only CALL_LOAD is forwarded to the listener, but the superclass still receives every
     * response first.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD)
            mOnMessagingModelListener?.onLoad(response)
    }
}
