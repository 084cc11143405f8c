/*
 * Fetches the "beaute" service list together with the details of each service in one batched
 * request, and hands the result to the listener. getData first queues the "services" call. It then
 * queues one call per field, each referencing "services", plus an isSick check on "_mabimbo", and
 * sends them all under CALL_GET_DATA. The constructing context must implement the listener, or
 * construction fails.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class SalonModel (context: Context) : ApplicationModel(context) {

    companion object {
        /**
         * Service type strings exposed to callers. Nothing in this model reads them.
         */
        val TYPE_HAIRDRESSER = "haircut"
        val TYPE_MAKUP = "makeup"
        val TYPE_TINT = "tint"
        val TYPE_TATOO = "tatoo"
        /**
         * The only request id this model sends, so it is the only id onResponse checks.
         */
        private var CALL_GET_DATA = 1
    }

    private var onSalonModelListener: OnSalonModelListener? = null

    interface OnSalonModelListener {
        fun getData(response: JSONMap)
    }

    init {
        if (context is OnSalonModelListener) {
            onSalonModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnSalonModelListener")
        }
    }

    fun getData() {
        try {
            // This call must come first, because every later entry except "sick" takes "services"
            // as its reference.
            addMethod("services", method.setName("getByType").setClassName("Services").addValue("beaute"))
            addMethod("sick", method.setName("isSick").setReference("_mabimbo"))
            // getDescription is the only field call given an extra value, the boolean true.
            addMethod("description", method.setName("getDescription").setReference("services").addValue(true))
            addMethod("information", method.setName("getInformation").setReference("services"))
            addMethod("name", method.setName("getName").setReference("services"))
            addMethod("picture", method.setName("getPictureURL").setReference("services"))
            addMethod("id", method.setName("getId").setReference("services"))
            addMethod("ba", method.setName("getBA").setReference("services"))
            addMethod("type", method.setName("getType").setReference("services"))
            addMethod("price", method.setName("getPrice").setReference("services"))
            addMethod("secondaryPrice", method.setName("getSecondaryPrice").setReference("services"))
            addMethod("thirdPrice", method.setName("getThirdPrice").setReference("services"))
            addMethod("fourthPrice", method.setName("getFourthPrice").setReference("services"))
            // Checks availability against the "_mabimbo" reference, passed as an argument.
            addMethod("isAvailable", method.setName("isAvailableForBimbo").setReference("services").addRef("_mabimbo"))
            send(CALL_GET_DATA)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * The response is forwarded only when the request id matches. It goes whole to getData on the
     * listener.
     */
    public override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_GET_DATA) {
            onSalonModelListener?.getData(response)
        }
    }
}
