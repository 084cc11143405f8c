/*
 * Builds a podium request for an election class, sends it through the inherited request queue, and
 * hands the reply to a listener. The listener is the constructing context itself. setClassName
 * should be called before load, because load reads className when it queues both calls. The
 * "isFinal" call and the "podium" call go out together under one request id. onResponse then
 * passes the whole response to the listener.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

/**
 * The constructor throws unless the context implements OnDefilePodiumModelListener, so the
 * listener is never null afterwards.
 */
class ParadePodiumModel(context: Context) : ApplicationModel(context) {

    // LES VARIABLES
    private var onDefilePodiumModelListener: OnDefilePodiumModelListener? = null
    /**
     * Holds the class name used by load. It stays "Election" until setClassName picks another.
     */
    private var className = "Election"

    interface OnDefilePodiumModelListener {
        fun onLoad(response: JSONMap)
    }

    init {
        if (context is OnDefilePodiumModelListener) {
            onDefilePodiumModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnDefilePodiumModelListener")
        }
    }

    /**
     * Maps destId to a class name: 2, 3 and 5 each pick a variant, and any other value, including
     * 0 or a negative, falls back to "Election". For example, setClassName(3) followed by load(0)
     * queues getPodium on "ElectionChristmas".
     */
    fun setClassName(destId: Int) {
        when (destId) {
            2 ->  className = "ElectionHalloween"
            3 ->  className = "ElectionChristmas"
            5 ->  className = "ElectionSteampunk"
            else -> {
                className = "Election"
            }
        }
    }

    fun load(currentPage: Int) {
        try {
            addMethod("isFinal", method.setName("isFinal").setClassName(this.className))
            // Page 0 calls getPodium with no argument. Every other page, including a negative one,
            // passes the value 2.
            if (currentPage == 0) {
                addMethod("podium", method.setName("getPodium").setClassName(this.className))
            } else {
                addMethod("podium", method.setName("getPodium").setClassName(this.className).addValue(2))
            }
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD) {
            // The non-null assertion holds because init either sets the listener or throws.
            onDefilePodiumModelListener!!.onLoad(response)
        }
    }

    companion object {
        private var CALL_LOAD = 1
    }
}
