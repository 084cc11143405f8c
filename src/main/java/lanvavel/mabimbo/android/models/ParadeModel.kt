/*
 * Sends the parade election requests, either for the normal election or for a themed one.
 * setClassName picks the server class name, and load, getLogementBimboList, getLogement and vote
 * each register calls on that class and send them under their own id. onResponse maps CALL_LOAD to
 * onLoad and CALL_SET_NOTE to onVote. It maps the two housing ids to onLogementList and
 * onLogementInfo on the context, which must implement OnParadeModelListener. Every request
 * registers isFinal first, and haveVoteFor, haveVoteTo and vote pass it on as a ref.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Trip
import org.json.JSONException

class ParadeModel(context: Context) : ApplicationModel(context) {

    companion object {
        private var CALL_LOAD = 1
        private var CALL_GET_BIMBO_LOGEMENT = 2
        private var CALL_GET_LOGEMENT = 3
        private var CALL_SET_NOTE = 4
    }

    /**
     * Starts as Election and changes only through setClassName. Every request reads it when it is
     * built, so setClassName must run before the calls it should affect.
     */
    private var className = "Election"
    private var mOnParadeModelListener: OnParadeModelListener? = null

    init {
        if (context is OnParadeModelListener)
            mOnParadeModelListener = context
        else
            throw RuntimeException("$context doit implémenter OnParadeModelListener")
    }

    /**
     * Destination ids other than the three themed trips leave className unchanged rather than
     * resetting it. For example, after TRIP_HALLOWEEN it stays ElectionHalloween even if an
     * unlisted id follows.
     */
    fun setClassName(destId: Int) {
        if (destId == Trip.TRIP_HALLOWEEN)
            className = "ElectionHalloween"
        else if (destId == Trip.TRIP_CHRISTMAS)
            className = "ElectionChristmas"
        else if (destId == Trip.TRIP_STEAMPUNK)
            className = "ElectionSteampunk"
    }

    fun load() {
        try {
            addMethod("isFinal", method.setName("isFinal").setClassName(className))

            addMethod("bimboList", method.setName("getBimboList").setClassName(className))

            addMethod("haveVoteFor", method.setName("bimboHaveVoteFor")
                    .setClassName(className).addValue(bimbo.id).addValue(1)
                    .addRef("isFinal"))

            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getLogementBimboList() {
        try {
            addMethod("isFinal", method.setName("isFinal").setClassName(className))

            // getBimboList receives false and LOGEMENT here, unlike in load, where it is called
            // with no values.
            addMethod("bimboList", method.setName("getBimboList")
                    .setClassName(className).addValue(false).addValue("LOGEMENT"))

            send(CALL_GET_BIMBO_LOGEMENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a chain of calls: favourite comes from getBimboLogementFavoris for bimboId,
     * nameForType is derived from favourite, and sceneryId is derived from nameForType. haveVoteTo
     * then takes the current bimbo id, bimboId, favourite and isFinal.
     */
    fun getLogement(bimboId: Int) {
        try {
            addMethod("isFinal", method.setName("isFinal").setClassName(className))

            addMethod("favourite", method.setName("getBimboLogementFavoris")
                    .setClassName(className).addValue(bimboId))

            addMethod("nameForType", method.setName("getPieceNameForTypeId")
                    .setClassName(className).addRef("favourite"))

            addMethod("sceneryId", method.setName("getIdByKey")
                    .setClassName("Scenery").addRef("nameForType"))

            addMethod("haveVoteTo", method.setName("bimboHaveVoteTo")
                    .setClassName(className).addValue(bimbo.id)
                    .addValue(bimboId).addRef("favourite").addRef("isFinal"))

            // hasLoading is set to false only in this request; the other calls in this class leave
            // it unchanged.
            hasLoading = false
            send(CALL_GET_LOGEMENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The vote carries _mabimbo, the target bimboId, the note and the type, followed by isFinal as
     * a ref. Its reply reaches onVote through CALL_SET_NOTE.
     */
    fun vote(bimboId: Int, note: Int, type: Int) {
        try {
            addMethod("isFinal", method.setName("isFinal").setClassName(className))

            addMethod("vote", method.setName("vote").setClassName(className)
                    .addRef("_mabimbo").addValue(bimboId).addValue(note)
                    .addValue(type).addRef("isFinal"))

            send(CALL_SET_NOTE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    interface OnParadeModelListener {
        fun onLoad(response: JSONMap)
        fun onVote(response: JSONMap)
        fun onLogementList(response: JSONMap)
        fun onLogementInfo(response: JSONMap)
    }

    /**
     * The superclass sees every response first, and ids outside the four listed here reach no
     * listener callback.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD)
            mOnParadeModelListener?.onLoad(response)
        else if (requestId == CALL_SET_NOTE)
            mOnParadeModelListener?.onVote(response)
        else if (requestId == CALL_GET_BIMBO_LOGEMENT)
            mOnParadeModelListener?.onLogementList(response)
        else if (requestId == CALL_GET_LOGEMENT)
            mOnParadeModelListener?.onLogementInfo(response)
    }

}
