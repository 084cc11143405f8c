/*
 * Queues remote calls that read a product's quantity and price, buy a given quantity of it, and
 * read or save per-scenery character settings, then hands each reply to the hosting Context. Each
 * public method adds named calls with addMethod and sends them under one of four request ids.
 * onResponse routes each reply by that id to OnDecoModelListener.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Product
import org.json.JSONException

class DecoModel(context: Context) : ApplicationModel(context) {

    companion object {
        private val CALL_LOAD_PRODUCT_INFO = 1
        private val CALL_BUY = 2
        private val CALL_GET_SETTING_CHARACTERS = 3
        private val CALL_UPDATE_SETTING_CHARACTER = 4
    }

    private var mOnDecoModelListener: OnDecoModelListener?

    init {
        if (context is OnDecoModelListener) {
            this.mOnDecoModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnDecoModelListener")
        }
    }

    fun getSettingCharacterForScenery(sceneryId: Int) {
        // Unlike the product methods, the two settings methods have no JSONException handler, so
        // an exception thrown while building reaches the caller.
        addMethod("settingsCharacters", method.setName("getSettingsForSceneryAndBimbo").setClassName("Scenery").addValue(sceneryId).addValue(bimbo.id))
        send(CALL_GET_SETTING_CHARACTERS)
    }

    fun updateSettingCharacterFoScenery(sceneryId: Int, settings: Map<String, Boolean>) {
        // Takes the same sceneryId then bimbo.id order as the read call above, followed by the
        // whole settings map as one value.
        addMethod("updateSettingCharacters", method.setName("saveSettingsForSceneryAndBimbo").setClassName("Scenery").addValue(sceneryId).addValue(bimbo.id).addValue(settings).addValueRef("returnText"))
        send(CALL_UPDATE_SETTING_CHARACTER)
    }

    fun loadProductInfo(product: Product) {
        try {
            addMethod("product", method.setName("getProductById").setClassName("Product").addValue(product.id))
            // setReference("product") points at the entry queued just above, so getProductById
            // must be added before the quantity and price calls.
            addMethod("productCount", method.setName("getQuantity").setReference("product").addValue(true).addRef("_mabimbo"))
            addMethod("productPrice", method.setName("getPrice").setReference("product"))
            send(CALL_LOAD_PRODUCT_INFO)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun buy(product: Product, quantity: Int) {
        try {
            addMethod("product", method.setName("getProductById").setClassName("Product").addValue(product.id))
            // The product is fetched again by id, not reused from loadProductInfo, so buy works
            // without a prior load; buyAgain and getMessage both point at that entry.
            addMethod("productBuy", method.setName("buyAgain").setReference("product").addRef("_mabimbo").addValue(quantity))
            addMethod("message", method.setName("getMessage").setReference("product"))
            send(CALL_BUY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        // Example: buy sends id 2, so its reply reaches onBuy; these numbers repeat the other
        // models' ids but are compared only here.
        if (requestId == CALL_LOAD_PRODUCT_INFO) {
            mOnDecoModelListener?.let {it.onLoadProductInfo(response)}
        } else if (requestId == CALL_BUY) {
            mOnDecoModelListener?.let {it.onBuy(response)}
        } else if (requestId == CALL_GET_SETTING_CHARACTERS) {
            mOnDecoModelListener?.let { it.onShowSettingCharacters(response) }
        } else if (requestId == CALL_UPDATE_SETTING_CHARACTER) {
            mOnDecoModelListener?.let { it.onUpdateSettingCharacters(response) }
        }
    }

    interface OnDecoModelListener {
        fun onLoadProductInfo(response: JSONMap)
        fun onBuy(response: JSONMap)
        fun onShowSettingCharacters(response: JSONMap)
        fun onUpdateSettingCharacters(response: JSONMap)
    }
}
