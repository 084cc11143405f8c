/*
 * Loads one of three rankings, the global top, the current user's surroundings, or the friends
 * top, and reports each one to the same listener. All three methods store their final result under
 * the key "ranking" and send with the same request id. Because of this, the listener cannot tell
 * which view produced a response and has to track that itself.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class RankingModel(context: Context) : ApplicationModel(context) {

    private var onRankingModelListener: OnRankingModelListener? = null

    interface OnRankingModelListener {
        fun onLoad(response: JSONMap)
    }

    init {
        if (context is OnRankingModelListener) {
            onRankingModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnRankingModelListener")
        }
    }

    /**
     * Queues a single call for the global top of the Ranking class.
     */
    fun load() {
        try {
            addMethod("ranking", method.setName("getTop").setClassName("Ranking"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun myRanking() {
        try {
            // Looks up the entry for bimbo.id first. Its "rankingBimbo" key is then the reference
            // for getNearbyPosition, so the order of these two calls matters.
            addMethod("rankingBimbo", method.setName("getByBimboid").setClassName("Ranking").addValue(bimbo.id))
            addMethod("ranking", method.setName("getNearbyPosition").setReference("rankingBimbo"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun friendRanking() {
        try {
            // Passes the "_mabimbo" reference as an argument to get the friends-only top.
            addMethod("ranking", method.setName("getTopFriend").setClassName("Ranking").addRef("_mabimbo"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Every ranking request shares CALL_LOAD, so each of them reaches onLoad.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD) {
            onRankingModelListener?.onLoad(response)
        }
    }

    companion object {

        private var CALL_LOAD = 1
    }
}
