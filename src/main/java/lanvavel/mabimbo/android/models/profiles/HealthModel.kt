/*
 * Builds request batches for the current bimbo's health screens (food, hygiene and psychologist
 * visits) and forwards each response to an OnHealthModelListener Context. Public methods queue
 * named entries on the shared method builder, pulling in shared groups through the private
 * getHealth, getFood and getHygiene helpers. They then call send with one of four request ids. The
 * use and visit methods queue their action first, then the same reads as the matching getter under
 * the same request id, so one callback serves both the plain view and the result of an action.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel
import lanvavel.mabimbo.android.models.Entities.Product
import org.json.JSONException

class HealthModel(context: Context) : ApplicationModel(context, false) {
    /**
     * Taken from the Context in init; the constructor throws if the Context does not implement the
     * interface.
     */
    private var onHealthModelListener: OnHealthModelListener? = null

    companion object {
        /**
         * Request ids for send. CALL_EAT, CALL_WASH and CALL_PSY are each sent by both a read
         * method and an action method, so their callbacks must handle both kinds of response.
         */
        private var CALL_LOAD = 1
        private var CALL_EAT = 2
        private var CALL_WASH = 3
        private var CALL_PSY = 4
    }

    init {
        if (context is OnHealthModelListener) {
            onHealthModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnHealthModelListener")
        }
    }

    /**
     * Sends only the getHealth entries.
     */
    fun load() {
        try {
            getHealth()
            super.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Every request from this class includes these two entries, so each callback receives "pictos"
     * and "isOK"; isOK is given the "items" and "msg" keys as value references.
     */
    private fun getHealth() {
        super.addMethod("pictos", method.setName("getBimboPictos").setClassName("ViewController"))
        super.addMethod("isOK", method.setName("isOK").setReference("_mabimbo").addValueRef("items").addValueRef("msg"))
    }

    fun getEat() {
        try {
            getFood()
            this.getHealth()
            super.send(CALL_EAT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun getWash() {
        try {
            this.getHygiene()
            this.getHealth()
            super.send(CALL_WASH)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getPsy() {
        try {
            super.addMethod("psy", method.setName("getMoral").setReference("_mabimbo"))
            // The price comes from Services entry 5 evaluated for _mabimbo, and goToPsy queues the
            // same pair.
            super.addMethod("service", method.setName("getById").setClassName("Services").addValue(5))
            super.addMethod("price", method.setName("getPrice").setReference("service").addRef("_mabimbo"))
            this.getHealth()
            super.send(CALL_PSY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the product, then queues the food list, updateValue and health under CALL_EAT, so onEat
     * receives the same keys as it does after getEat.
     */
    fun useFood(product: Product) {
        try {
            // The ProductUse is retrieved by product id for _mabimbo and utilize is called on it,
            // and both entries are queued before getFood.
            super.addMethod("product", method.setName("retrieve").setClassName("ProductUse").addValue(product.id).addRef("_mabimbo"))
            super.addMethod("productUse", method.setName("utilize").setReference("product"))
            getFood()
            updateValue()
            this.getHealth()
            super.send(CALL_EAT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Same shape as useFood but with the hygiene list, and here updateValue is queued after
     * getHealth rather than before it.
     */
    fun useWash(product: Product) {
        try {
            super.addMethod("product", method.setName("retrieve").setClassName("ProductUse").addValue(product.id).addRef("_mabimbo"))
            super.addMethod("productUse", method.setName("utilize").setReference("product"))
            this.getHygiene()
            this.getHealth()
            this.updateValue()
            super.send(CALL_WASH)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun goToPsy() {
        try {
            // Builds a clinic instance for _mabimbo with 5 and validates it. Price, moral and "bo"
            // are queued after the validation, so onPsy gets the getPsy keys plus "valid" and
            // "bo".
            super.addInstance("clinic", method.setClassName("clinic").addRef("_mabimbo").addValue(5))
            super.addMethod("valid", method.setName("valid").setReference("clinic"))
            super.addMethod("service", method.setName("getById").setClassName("Services").addValue(5))
            super.addMethod("price", method.setName("getPrice").setReference("service").addRef("_mabimbo"))
            super.addMethod("psy", method.setName("getMoral").setReference("_mabimbo"))
            super.addMethod("bo", method.setName("getBo").setReference("_mabimbo"))
            this.getHealth()
            super.send(CALL_PSY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * The food and hygiene lists write the same product* keys, so onEat and onWash receive
     * products in one shape.
     */
    private fun getFood() {
        super.addMethod("products", method.setName("getProductsOf").setClassName("Product").addValue(bimbo.id))
        super.addMethod("productId", method.setName("getId").setReference("products"))
        super.addMethod("productImage", method.setName("getPicture").setReference("products"))
        super.addMethod("productName", method.setName("getName").setReference("products"))
        super.addMethod("productQuantity", method.setName("getQuantity").setReference("products"))
        super.addMethod("productHelp", method.setName("getHelper").setReference("products"))
        super.addMethod("productEffect", method.setName("getEffect").setReference("products"))
        // isSick is only requested when the locally held bimbo is already sick, so otherwise the
        // key is absent from the response.
        if (bimbo.isSick) {
            super.addMethod("isSick", method.setName("isSick").setReference("_mabimbo"))
        }
    }

    private fun getHygiene() {
        // Lists cleanser products for the current bimbo with false as the third argument, then
        // adds housing and hygiene readings.
        super.addMethod("products", method.setName("getProductListForTypeAndBimbo").setClassName("ProductUse").addValue("cleanser").addValue(bimbo.id).addValue(false))
        super.addMethod("productId", method.setName("getId").setReference("products"))
        super.addMethod("productImage", method.setName("getPicture").setReference("products"))
        super.addMethod("productName", method.setName("getName").setReference("products"))
        super.addMethod("productQuantity", method.setName("getQuantity").setReference("products"))
        super.addMethod("productHelp", method.setName("getHelper").setReference("products"))
        super.addMethod("productEffect", method.setName("getEffect").setReference("products"))
        super.addMethod("haveHousing", method.setName("haveHousing").setReference("_mabimbo"))
        super.addMethod("wash", method.setName("getHygiene").setReference("_mabimbo"))
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        // Superclass handling runs before dispatch, and unknown ids reach no callback.
        super.onResponse(response, requestId)
        when (requestId) {
            CALL_LOAD -> onHealthModelListener?.onLoad(response)
            CALL_EAT -> onHealthModelListener?.onEat(response)
            CALL_PSY -> onHealthModelListener?.onPsy(response)
            CALL_WASH -> onHealthModelListener?.onWash(response)
        }
    }

    interface OnHealthModelListener {
        fun onLoad(response: JSONMap)
        fun onWash(response: JSONMap)
        fun onEat(response: JSONMap)
        fun onPsy(response: JSONMap)
    }
}
