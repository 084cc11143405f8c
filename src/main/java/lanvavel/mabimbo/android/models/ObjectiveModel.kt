/*
 * Fetches the objectives of the current level and performs the level-up. load registers the
 * mission calls, plus the trip gain calls when fromTrip is set, and levelUp sends the process
 * call. onResponse routes CALL_LOAD to onLoad and CALL_LEVEL_UP to onLevelUp on the context, which
 * the constructor requires to implement OnObjectiveModelListener.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class ObjectiveModel(context: Context) : ApplicationModel(context) {

    companion object {
        private var CALL_LOAD = 1
        private var CALL_LEVEL_UP = 2
    }

    private var onObjectiveModelListener: OnObjectiveModelListener? = null

    init {
        // Construction fails with a RuntimeException unless the context implements the listener.
        if (context is OnObjectiveModelListener)
            onObjectiveModelListener = context
        else
            throw RuntimeException("$context doit implémenter OnObjectiveModelListener")
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD)
            onObjectiveModelListener?.onLoad(response)
        else if (requestId == CALL_LEVEL_UP)
            onObjectiveModelListener?.onLevelUp(response)
    }

    /**
     * getBimboInfo is called before any mission call is registered. Both missions and picto
     * receive bimbo.destId only when fromTrip is true and 0 otherwise, so a call with fromTrip
     * false always sends 0.
     */
    fun load(fromTrip: Boolean) {
        try {
            getBimboInfo()

            addMethod("missions", method.setName("getMissionsForBimbo")
                    .setClassName("Level").addRef("_mabimbo").addValue(if (fromTrip) bimbo.destId else 0))

            addMethod("picto", method.setName("getThumbnail").setReference("missions")
                    .addRef("_mabimbo").addValue(if (fromTrip) bimbo.destId else 0))

            addMethod("text", method.setName("getTxt").setReference("missions").addValue(true))
            addMethod("isOK", method.setName("isOk").setReference("missions"))
            addMethod("counter", method.setName("getCounter").setReference("missions"))

            // The trip calls depend on order: tripLevel feeds winLevel as a ref, and win reads its
            // gain from winLevel.
            if (fromTrip) {
                addMethod("tripLevel", method.setName("getLevel").setReference("_bimboVoyage"))

                addMethod("winLevel", method.setName("getByLevelAndDestid")
                        .setClassName("GainLevelTravel").addRef("_mabimbo")
                        .addRef("tripLevel").addValue(bimbo.destId))

                addMethod("win", method.setName("getGain").setReference("winLevel"))
            }

            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun levelUp() {
        try {
            // The builder is filled in place before it is registered, which lets the optional
            // _bimboVoyage ref be appended as the last argument after destId.
            method.setName("process").setClassName("Level").addRef("_mabimbo").addValue(bimbo.destId)

            if (bimbo.isTrip())
                method.addRef("_bimboVoyage")

            addMethod("levelUp", method)

            send(CALL_LEVEL_UP)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    interface OnObjectiveModelListener {
        fun onLoad(response: JSONMap)
        fun onLevelUp(response: JSONMap)
    }
}
