/*
 * Asks Mobile.getHelpForModuleKey for help on one module key and passes the response to an
 * OnInfoModuleModelListener, taken from the Context when it implements the interface or set later
 * through the setter.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class InfoModuleModel(context: Context) : ApplicationModel(context, false) {

    interface OnInfoModuleModelListener {
        fun onGetInfo(response: JSONMap)
    }

    private var onInfoModuleModelListener: OnInfoModuleModelListener? = null

    init {
        if (context is OnInfoModuleModelListener)
            onInfoModuleModelListener = context
    }

    fun getInfo(key: String) {
        try {
            addMethod("infos", method.setName("getHelpForModuleKey").setClassName("Mobile").addValue(key))

            send(CALL_GET_INFO)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces any listener taken from the Context at construction.
     */
    fun setOnInfoModuleModelListener(onInfoModuleModelListener: OnInfoModuleModelListener) {
        this.onInfoModuleModelListener = onInfoModuleModelListener
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        // Responses with any other id are ignored, as are all responses while no listener is set.
        if (requestId == CALL_GET_INFO && onInfoModuleModelListener != null)
            onInfoModuleModelListener?.onGetInfo(response)
    }

    companion object {
        private const val CALL_GET_INFO = 354
    }
}
