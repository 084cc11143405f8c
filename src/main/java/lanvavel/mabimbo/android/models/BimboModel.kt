/*
 * Requests the bimbo's state, updates the picture-quality setting and removes the device token on
 * disconnect, each as a batch sent under its own request id. The listener is optional: it is taken
 * from the context when that context implements it, or set later through setOnBimboModelListener.
 * Only replies to the info request reach it. The other two requests get only the parent's handling
 * in onResponse.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity
import org.json.JSONException

class BimboModel(context: Context) : ApplicationModel(
    context
) {
    private var onBimboModelListener: OnBimboModelListener? = null

    init {
        if (context is OnBimboModelListener) {
            onBimboModelListener = context
        }
    }

    fun setOnBimboModelListener(onBimboModelListener: OnBimboModelListener) {
        this.onBimboModelListener = onBimboModelListener
    }

    /**
     * Queues reload first, then the calls added by getBimboInfo, then the destination id and level
     * from _bimboVoyage, and sends everything as CALL_GET_INFO.
     */
    fun getBimbo() {
        try {
            addMethod("reload", method.setName("reload").setReference("_mabimbo"))
            getBimboInfo()
            addMethod("destId", method.setName("getDestId").setReference("_bimboVoyage"))
            addMethod("destLevel", method.setName("getLevel").setReference("_bimboVoyage"))

            send(CALL_GET_INFO)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Removes this device's token for the current user. The token is read under "registration_id"
     * from the private preferences file named after ConnexionActivity, or sent as an empty value
     * if none was stored.
     */
    fun disconnect() {
        try {
            addMethod(
                "removeToken",
                method.setName("removeDeviceToken").setClassName("Account").addValue(bimbo.userId)
                    .addValue(
                        context.getSharedPreferences(
                            ConnexionActivity::class.java.simpleName,
                            Context.MODE_PRIVATE
                        )
                            .getString("registration_id", "")
                    )
            )
            send(CALL_DISCONNECT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the current Image quality to the Mobile class; the reply is not forwarded to the
     * listener.
     */
    fun updateQuality() {
        try {
            addMethod(
                "quality",
                method.setName("setPictureQuality").setClassName("Mobile").addValue(Image.getQuality())
            )
            send(CALL_UPDATE_QUALITY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_GET_INFO && onBimboModelListener != null) {
            onBimboModelListener?.onBimboLoad(response)
        }
    }

    interface OnBimboModelListener {
        fun onBimboLoad(response: JSONMap)
    }

    companion object {
        /**
         * Only CALL_GET_INFO is checked in onResponse; the other two ids just keep the replies
         * apart.
         */
        private val CALL_GET_INFO = 2993
        private val CALL_UPDATE_QUALITY = 2754
        private val CALL_DISCONNECT = 2755
    }
}
