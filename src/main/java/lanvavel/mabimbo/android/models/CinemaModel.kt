/*
 * Requests cinema data, a movie outing and a seduce action as batched remote calls, and hands each
 * reply to the context, which must implement OnCinemaModelListener. loadPage, goToMovie and seduce
 * each queue their entries and send them under their own request id. onResponse maps that id back
 * to one callback.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class CinemaModel(context: Context) : ApplicationModel(context) {
    private var onCinemaModelListener: OnCinemaModelListener? = null

    companion object {
        val ACCESS_LIMIT = "limit"
        val ACCESS_BO = "money"

        private val CALL_LOAD = 1
        private val CALL_GO_TO_MOVIE = 2
        private val CALL_SEDUCE = 3
    }

    /**
     * The constructor throws unless the context is a listener, and this class has no setter. So
     * the listener is set for the whole life of the object.
     */
    init {
        if (context is OnCinemaModelListener) {
            this.onCinemaModelListener = context
        } else {
            throw RuntimeException("$context doit impléməneter OnCinemaModelListener".replace("ə", "e"))
        }
    }

    fun loadPage() {
        try {
            this.addMethod("bimboLevel", method.setName("getLevel").setReference("_mabimbo"))
            this.addMethod("boyfriendId", method.setName("getBoyfriendId").setReference("_mabimbo"))
            // haveAccess combines the _mabimbo reference with a value reference named accessType.
            // bimboLevel and boyfriendId are read in the same batch.
            this.addMethod("haveAccess", method.setName("bimboHaveAccess").setClassName("Cinema").addRef("_mabimbo").addValueRef("accessType"))
            this.addMethod("price", method.setName("getPrice").setClassName("Cinema"))
            this.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun goToMovie() {
        try {
            this.addMethod("process", method.setName("process").setClassName("Cinema").addRef("_mabimbo"))
            this.send(CALL_GO_TO_MOVIE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun seduce() {
        try {
            // boyfriendId is queued after seduce in the same batch, so onSeduce gets the value
            // read after the action.
            this.addMethod("seduce", method.setName("seduce").setReference("_mabimbo"))
            this.addMethod("boyfriendId", method.setName("getBoyfriendId").setReference("_mabimbo"))
            this.send(CALL_SEDUCE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    public override fun onResponse(response: JSONMap, requestId: Int) {
        // Unknown request ids produce no callback. A JSONException in any request builder stops
        // before send, so no callback follows that request.
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD) {
            onCinemaModelListener?.onLoad(response)
        } else if (requestId == CALL_GO_TO_MOVIE) {
            onCinemaModelListener?.onGoToMovie(response)
        } else if (requestId == CALL_SEDUCE) {
            onCinemaModelListener?.onSeduce(response)
        }
    }

    interface OnCinemaModelListener {
        fun onLoad(response: JSONMap)

        fun onGoToMovie(response: JSONMap)

        fun onSeduce(response: JSONMap)
    }
}
