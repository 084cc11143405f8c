/*
 * Builds request batches for the pet of the current bimbo and forwards each response to an
 * OnHealthPetModelListener Context. Every batch fetches the pet from _mabimbo under the "pet" key,
 * which the private helpers then reference for pictos, isOK, the pet's stats and its food list.
 * Send tags the batch with a request id, and onResponse maps that id back to one callback.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel
import lanvavel.mabimbo.android.models.Entities.Product
import org.json.JSONException

class HealthPetModel(context: Context) : ApplicationModel(context, false) {
    /**
     * Assigned in init, which throws unless the Context implements the listener interface.
     */
    private var onHealthPetModelListener: OnHealthPetModelListener? = null

    companion object {
        private var CALL_LOAD = 1
        private var CALL_EAT = 2
        private var CALL_PSY = 3
        private var CALL_WASH = 4
    }

    init {
        if (context is OnHealthPetModelListener) {
            onHealthPetModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnHealthPetModelListener")
        }
    }

    fun load() {
        try {
            // getHealth queues "pet", which the following getTagId entry references, so it has to
            // come first.
            getHealth()
            super.addMethod("type", method.setName("getTagId").setReference("pet"))
            super.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun getEat() {
        try {
            getFood()
            getHealth()
            super.send(CALL_EAT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Reads name, stats and tag id from "pet"; callers must queue "pet" before calling it, as
     * getFood does.
     */
    private fun getPetInfo() {
        super.addMethod("name", method.setName("getName").setReference("pet"))
        super.addMethod("ba", method.setName("getBA").setReference("pet"))
        super.addMethod("eat", method.setName("getHunger").setReference("pet"))
        super.addMethod("wash", method.setName("getHygiene").setReference("pet"))
        super.addMethod("psy", method.setName("getMoral").setReference("pet"))
        super.addMethod("type", method.setName("getTagId").setReference("pet"))
    }

    private fun getFood() {
        super.addMethod("pet", method.setName("getPet").setReference("_mabimbo"))
        // Products are listed for the current bimbo's id together with the pet reference, under
        // the same product* keys as in HealthModel.
        super.addMethod("products", method.setName("getProductsOf").setClassName("Product").addValue(bimbo.id).addRef("pet"))
        super.addMethod("productId", method.setName("getId").setReference("products"))
        super.addMethod("productImage", method.setName("getPicture").setReference("products"))
        super.addMethod("productName", method.setName("getName").setReference("products"))
        super.addMethod("productQuantity", method.setName("getQuantity").setReference("products"))
        super.addMethod("productHelp", method.setName("getHelper").setReference("products"))
        super.addMethod("productEffect", method.setName("getEffect").setReference("products"))
        this.getPetInfo()
    }

    /**
     * Uses the product, then queues the food list and health again under CALL_EAT, so onEat
     * handles both this and getEat; unlike HealthModel, no updateValue is queued.
     */
    fun useFood(product: Product) {
        try {
            super.addMethod("product", method.setName("retrieve").setClassName("ProductUse").addValue(product.id).addRef("_mabimbo"))
            super.addMethod("productUse", method.setName("utilize").setReference("product"))
            getFood()
            getHealth()
            super.send(CALL_EAT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    private fun getHealth() {
        super.addMethod("pet", method.setName("getPet").setReference("_mabimbo"))
        super.addMethod("pictos", method.setName("getPetPictos").setClassName("ViewController"))
        // isOK is called on the pet rather than on _mabimbo, with the same items and msg value
        // references.
        super.addMethod("isOK", method.setName("isOK").setReference("pet").addValueRef("items").addValueRef("msg"))
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        when (requestId) {
            CALL_LOAD -> onHealthPetModelListener?.onLoad(response)
            CALL_EAT -> onHealthPetModelListener?.onEat(response)
            CALL_PSY -> onHealthPetModelListener?.onPsy(response)
            CALL_WASH -> onHealthPetModelListener?.onWash(response)
        }
    }

    interface OnHealthPetModelListener {
        fun onLoad(response: JSONMap)
        fun onWash(response: JSONMap)
        fun onEat(response: JSONMap)
        fun onPsy(response: JSONMap)
    }

}
