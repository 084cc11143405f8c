/*
 * Drives the nightclub screen's server calls. load, divorce, seduce and saveBimboActionMan each
 * register named calls on the inherited method builder and send them under their own request id.
 * onResponse maps that id back to onLoad, onDivorce, onSeduce or onActionManToday on the context,
 * which must implement OnNightclubModelListener. A call registered later can name an earlier key,
 * as isRoommate does with boyfriend.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class NightclubModel(context: Context) : ApplicationModel(context) {

    companion object {
        /**
         * Request ids. Each must differ from the others, since onResponse chooses the callback by
         * comparing the id against them.
         */
        private var CALL_LOAD = 1
        private var CALL_DIVORCE = 2
        private var CALL_SEDUCE = 3
        private var CALL_ACTION = 4

        /**
         * Error keys that callers can read through public getters but cannot set. This class never
         * reads them itself.
         */
        var ERROR_DISGUST_MEN = "disgust_men"
            private set

        var ERROR_RENAN = "renan_at_cinema"
            private set

        var ERROR_MARC = "marc_at_library"
            private set

        var ERROR_SPORT = "at_sport"
            private set
    }

    private var mOnNightclubModelListener: OnNightclubModelListener? = null

    /**
     * Throws unless the context implements the listener, so the field stays set for the whole life
     * of the model.
     */
    init {
        if (context is OnNightclubModelListener)
            mOnNightclubModelListener = context
        else
            throw RuntimeException("$context doit implémenter OnNightclubModelListener")
    }

    /**
     * Ids not listed here are handled only by the superclass.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD)
            mOnNightclubModelListener?.onLoad(response)
        else if (requestId == CALL_SEDUCE)
            mOnNightclubModelListener?.onSeduce(response)
        else if (requestId == CALL_DIVORCE)
            mOnNightclubModelListener?.onDivorce(response)
        else if (requestId == CALL_ACTION)
            mOnNightclubModelListener?.onActionManToday(response)
    }

    /**
     * Registration order matters for references. boyfriend is registered before isRoommate, which
     * names it as its reference.
     */
    fun load() {
        try {
            addMethod("accessIsAllow", method.setName("accessIsAllow")
                    .setClassName("Disco")
                    .addRef("_mabimbo"))

            addMethod("error", method.setName("getStaticError")
                    .setClassName("Disco"))

            addMethod("haveBoyfriend", method.setName("haveBoyfriend").setReference("_mabimbo"))
            addMethod("boyfriend", method.setName("getBoyfriend").setReference("_mabimbo"))
            addMethod("boyfriendId", method.setName("getBoyfriendId").setReference("_mabimbo"))
            addMethod("isRoommate", method.setName("isRoommate").setReference("boyfriend"))

            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Registers saveBimboActionMan before divorce, passing the errorTxt and messageTxt refs as
     * values, and then reads back the error. seduce begins with the same first call.
     */
    fun divorce() {
        try {
            addMethod("saveBimboActionMan", method.setName("saveBimboActionMan")
                    .setClassName("Disco")
                    .addValue(bimbo.id)
                    .addValueRef("errorTxt")
                    .addValueRef("messageTxt"))

            addMethod("divorce", method.setName("divorce").setReference("_mabimbo"))
            addMethod("error", method.setName("getError").setReference("_mabimbo"))

            send(CALL_DIVORCE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Works like divorce, but after seduce it also reads the new boyfriend id, so the listener
     * receives it in the same response.
     */
    fun seduce() {
        try {
            addMethod("saveBimboActionMan", method.setName("saveBimboActionMan")
                    .setClassName("Disco")
                    .addValue(bimbo.id)
                    .addValueRef("errorTxt")
                    .addValueRef("messageTxt"))

            addMethod("seduce", method.setName("seduce").setReference("_mabimbo"))
            addMethod("boyfriendId", method.setName("getBoyfriendId").setReference("_mabimbo"))
            addMethod("error", method.setName("getError").setReference("_mabimbo"))

            send(CALL_SEDUCE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Despite its name, this method sends only the bimboHaveActionManToday call. Its reply arrives
     * through onActionManToday.
     */
    fun saveBimboActionMan() {
        try {
            addMethod("bimboHaveActionManToday", method.setName("bimboHaveActionManToday")
                    .setClassName("Disco")
                    .addValue(bimbo.id)
                    .addValueRef("errorTxt")
                    .addValueRef("messageTxt"))

            send(CALL_ACTION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    interface OnNightclubModelListener {
        fun onLoad(response: JSONMap)
        fun onSeduce(response: JSONMap)
        fun onDivorce(response: JSONMap)
        fun onActionManToday(response: JSONMap)
    }
}
