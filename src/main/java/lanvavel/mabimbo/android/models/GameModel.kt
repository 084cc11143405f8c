/*
 * Requests the game list for "_mabimbo" and hands the reply to the context, which must implement
 * OnGameModelListener or construction throws. load() queues a single entry under request id 1, and
 * onResponse forwards only that id to onLoad, after super.onResponse has run.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap

import org.json.JSONException

class GameModel(context: Context) : ApplicationModel(context) {

    private var onGameModelListener: OnGameModelListener? = null

    interface OnGameModelListener {
        fun onLoad(response: JSONMap)
    }

    init {
        if (context !is OnGameModelListener) {
            throw RuntimeException("$context doit implémenter OnGameModelListener")
        }
        onGameModelListener = context as OnGameModelListener
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD) {
            onGameModelListener?.onLoad(response)
        }
    }

    // -------------------------------------- CALL FUNCTIONS ------------------------------------------

    fun load() {
        try {
            // getBoBa() runs inside the same try block. A JSONException from it or from addMethod
            // therefore skips send, and no onLoad call follows.
            getBoBa()

            addMethod(
                "game",
                method.setName("getListFor")
                    .setClassName("Game")
                    .addRef("_mabimbo")
            )
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        private var CALL_LOAD = 1
    }
}
