/*
 * Drives the clinic screen as batched remote calls. It lists clinic services with details per
 * service, runs an operation, and reads or applies the psy service. Each method queues entries,
 * some pointing at earlier keys such as services, clinic or service, and then sends under a
 * request id that onResponse turns into one of three callbacks. The constructor throws if the
 * context does not implement OnClinicalModelListener.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class ClinicalModel(context: Context) : ApplicationModel(context) {
    private var onClinicalModelListener: OnClinicalModelListener? = null

    companion object {
        private val CALL_GET_DATA = 1
        private val CALL_VALID_OPERATION = 2
        private val CALL_PSY = 3

        /**
         * These are service type ids, and TYPES lists them in face, boob, psy order. TYPE_PSY is
         * also passed as the Services id in getPsy and goToPsy.
         */
        val TYPE_FACE = 3
        val TYPE_BOOB = 4
        val TYPE_PSY = 5
        val TYPES = intArrayOf(TYPE_FACE, TYPE_BOOB, TYPE_PSY)
    }

    init {
        if (context !is OnClinicalModelListener)
            throw RuntimeException("$context doit implémenter OnClinicalModelListener")
        else
            this.onClinicalModelListener = context
    }

    fun getData() {
        try {
            // Every entry after services and sick is applied to the services result through
            // setReference, one field per key. Only description passes an extra value, true, and
            // isAvailable passes the bimbo reference.
            this.addMethod("services", method.setName("getByType").setClassName("Services").addValue("clinique"))
            this.addMethod("sick", method.setName("isSick").setReference("_mabimbo"))
            this.addMethod("description", method.setName("getDescription").setReference("services").addValue(true))
            this.addMethod("information", method.setName("getInformation").setReference("services"))
            this.addMethod("name", method.setName("getName").setReference("services"))
            this.addMethod("picture", method.setName("getPictureURL").setReference("services"))
            this.addMethod("id", method.setName("getId").setReference("services"))
            this.addMethod("ba", method.setName("getBA").setReference("services"))
            this.addMethod("type", method.setName("getType").setReference("services"))
            this.addMethod("price", method.setName("getPrice").setReference("services"))
            this.addMethod("secondaryPrice", method.setName("getSecondaryPrice").setReference("services"))
            this.addMethod("isAvailable", method.setName("isAvailableForBimbo").setReference("services").addRef("_mabimbo"))
            this.send(CALL_GET_DATA)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Creates a Clinic instance from the bimbo and the given type, for example TYPE_FACE, then
     * calls valid on it. The reply goes to onValidOperation.
     */
    fun runOperation(typeOperation: Int) {
        try {
            this.addInstance("clinic", method.setClassName("Clinic").addRef("_mabimbo").addValue(typeOperation))
            this.addMethod("valid", method.setName("valid").setReference("clinic"))
            this.send(CALL_VALID_OPERATION)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Reads the bimbo's moral and the psy service price for this bimbo without running the
     * session. The reply goes to onPsy.
     */
    fun getPsy() {
        try {
            this.addMethod("psy", method.setName("getMoral").setReference("_mabimbo"))
            this.addMethod("service", method.setName("getById").setClassName("Services").addValue(TYPE_PSY))
            this.addMethod("price", method.setName("getPrice").setReference("service").addRef("_mabimbo"))
            this.send(CALL_PSY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Runs the psy session through a clinic instance built with TYPE_PSY, then re-reads price,
     * moral and bo in the same batch, after valid. It shares CALL_PSY with getPsy, so both replies
     * arrive in onPsy, and the listener must handle a map with or without valid and bo.
     */
    fun goToPsy() {
        try {
            this.addInstance("clinic", method.setClassName("clinic").addRef("_mabimbo").addValue(TYPE_PSY))
            this.addMethod("valid", method.setName("valid").setReference("clinic"))
            this.addMethod("service", method.setName("getById").setClassName("Services").addValue(TYPE_PSY))
            this.addMethod("price", method.setName("getPrice").setReference("service").addRef("_mabimbo"))
            this.addMethod("psy", method.setName("getMoral").setReference("_mabimbo"))
            this.addMethod("bo", method.setName("getBo").setReference("_mabimbo"))

            this.send(CALL_PSY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    public override fun onResponse(response: JSONMap, requestId: Int) {
        // Other request ids are ignored. A request that hit a JSONException never reached send, so
        // no callback fires for it.
        super.onResponse(response, requestId)
        if (requestId == CALL_GET_DATA)
            onClinicalModelListener?.onGetData(response)
        else if (requestId == CALL_VALID_OPERATION)
            onClinicalModelListener?.onValidOperation(response)
        else if (requestId == CALL_PSY)
            onClinicalModelListener?.onPsy(response)
    }

    interface OnClinicalModelListener {
        fun onGetData(response: JSONMap)

        fun onValidOperation(response: JSONMap)

        fun onPsy(response: JSONMap)
    }
}
