/*
 * Fetches the current player's boyfriend and any pending MariAction, can validate that action, and
 * reports each result to the Context through OnBoyfriendModelListener. Both requests start from
 * the "_mabimbo" reference. load reads the boyfriend's fields plus the action's text and status,
 * while validAction retrieves the action again and calls processValid on it. Replies are routed by
 * request id in onResponse.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel

import org.json.JSONException

class BoyfriendModel(context: Context) : ApplicationModel(context) {
    private var onBoyfriendModelListener: OnBoyfriendModelListener? = null

    init {
        if (context is OnBoyfriendModelListener) {
            // Construction fails with a RuntimeException if the Context does not implement
            // OnBoyfriendModelListener.
            onBoyfriendModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnBoyfriendModelListener")
        }
    }

    fun load() {
        try {
            this.addMethod("boyfriend", this.method.setName("getBoyfriend").setReference("_mabimbo"))
            this.addMethod("name", this.method.setName("getName").setReference("boyfriend"))
            this.addMethod("job", this.method.setName("getJob").setReference("boyfriend"))
            // The keys "bo" and "ba" hold the salary and the popularity.
            this.addMethod("bo", this.method.setName("getSalary").setReference("boyfriend"))
            this.addMethod("ba", this.method.setName("getPopularity").setReference("boyfriend"))
            // "haveAction" and "action" are queued independently, so "actionTxt" and
            // "isValidAction" are requested on every load, whatever "haveAction" turns out to be.
            this.addMethod("haveAction", this.method.setName("bimboHaveAction").setClassName("MariAction").addRef("_mabimbo"))
            this.addMethod("action", this.method.setName("retrieve").setClassName("MariAction").addRef("_mabimbo"))
            this.addMethod("actionTxt", this.method.setName("getTxt").setReference("action"))
            this.addMethod("isValidAction", this.method.setName("isOk").setReference("action"))
            this.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun validAction() {
        try {
            // The action is retrieved again under its own key instead of reusing a value from
            // load, so this call does not depend on an earlier load.
            this.addMethod("mariAction", this.method.setName("retrieve").setClassName("MariAction").addRef("_mabimbo"))
            this.addMethod("validAction", this.method.setName("processValid").setReference("mariAction"))
            this.send(CALL_VALID_ACTION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        // super.onResponse runs first. After that, id 1 goes to onLoad and id 2 goes to
        // onValidAction.
        super.onResponse(response, requestId)
        when (requestId) {
            CALL_LOAD -> onBoyfriendModelListener?.onLoad(response)
            CALL_VALID_ACTION -> onBoyfriendModelListener?.onValidAction(response)
        }
    }

    interface OnBoyfriendModelListener {
        fun onLoad(response: JSONMap)
        fun onValidAction(response: JSONMap)
    }

    companion object {
        private val CALL_LOAD = 1
        private val CALL_VALID_ACTION = 2
    }
}
