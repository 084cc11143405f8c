package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.Product

import org.json.JSONException
import org.json.JSONObject

/**
 * Model for the Christmas shop calls. The context passed in must implement
 * OnShopProductModelListener, or construction fails.
 */
class ShopProductModel(context: Context) : ApplicationModel(context) {

    companion object {
        // Service call id
        private val CALL_GET_PRODUCT_FLAKE = 1
        /**
         * Call ids only need to be distinct within this model. onResponse uses them to pick the
         * listener method, and other models reuse the same numbers.
         */
        private val CALL_ADD_PRODUCT_LIST = 2
        private val CALL_CHECK_PRESENT = 3
        private val CALL_SEND_PRESENT = 4
    }

    // On the other biner call: interface implemented on activity
    private var mOnShopProductModelListener: OnShopProductModelListener? = null

    /**
     * Interface to receive response on binded object.
     */
    interface OnShopProductModelListener {

        fun onGetProductFlake(response: JSONMap)
        fun onAddProductList(response: JSONMap)
        fun onCheckPresentFromFriend(response: JSONMap)
        fun onSendPresentFromFriend(response: JSONMap)
    }

    init {
        // After a successful construction the listener is never null. A context that doesn't
        // implement the interface throws a RuntimeException here.
        if (context is OnShopProductModelListener) {
            this.mOnShopProductModelListener = context as OnShopProductModelListener
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnShopProductModelListener")
        }
    }

    /**
     * This function retrieve the snow flake price for the product sent.
     * @param productId ID of the product
     */
    fun getProductFlake(productId: Int) {
        // Send request to Server. See: onResponse
        try {
            // The calls below refer to this result by the name "product", so it is added before
            // them.
            this.addMethod("product", this.method.setName("getProductById").setClassName("Product").addValue(productId))
            addMethod("productId", method.setName("getId").setReference("product"))
            addMethod("productPrice", method.setName("getPrice").setReference("product"))
            addMethod("productName", method.setName("getName").setReference("product"))
            addMethod("productPicture", method.setName("getPicture").setReference("product"))
            // The snowflake price is worked out from the same "product" result as the fields
            // above.
            addMethod("productFlake", method.setName("getSnowflakePriceForProduct").setClassName("EventChristmas").addRef("product"))
            // The remaining-snowflake text comes back in the same response under "desc", together
            // with the product fields.
            addMethod("desc", method.setName("getRemainingSnowflakeText").setClassName("EventChristmas").addValue(bimbo.id))


            // If building the batch throws a JSONException, this line is never reached. The trace
            // is printed and the listener gets no callback.
            this.send(CALL_GET_PRODUCT_FLAKE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * This function adds the product sent to the Christmas list.
     * @param product Product to add
     */
    fun addProductChristmasList(product: Product) {
        // Send request to Server. See: onResponse
        try {
            addMethod("isAdd", method.setName("addToSantaClausList")
                                     .setClassName("EventChristmas")
                                     .addRef("_mabimbo")
                                     .addValue(product.id)
                                     .addValueRef("result"));

            // "desc" is added after the add call, so one response carries both "isAdd" and "desc".
            addMethod("desc", method.setName("getRemainingSnowflakeText").setClassName("EventChristmas").addValue(bimbo.id))

            this.send(CALL_ADD_PRODUCT_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * This function check if the bimbo can send a present to a friend and retrieve information if it's possible
     * @param product ID of the product (To get price)
     */
    fun checkPresentFromFriend(product: Product) {
        // Send request to Server. See: onResponse
        try {
            this.addMethod("product", this.method.setName("getProductById").setClassName("Product").addValue(product.id))
            addMethod("productId", method.setName("getId").setReference("product"))
            addMethod("productName", method.setName("getName").setReference("product"))
            addMethod("productPrice", method.setName("getPrice").setReference("product"))
            // The picture is returned under "productUrl" here, not "productPicture" as in
            // getProductFlake. The listener must read the key that matches the call.
            addMethod("productUrl", method.setName("getPicture").setReference("product"))
            addMethod("presentMessage", method.setName("getFriendGiftContactListTitle").setClassName("EventChristmas"))
            addMethod("friends", method.setName("getList").setClassName("Contact").addRef("_mabimbo"));
            // The eligibility result comes back under "checkSendPresentToFriend", with the
            // product, the friend list and the title in the same response.
            addMethod("checkSendPresentToFriend", method.setName("checkSendGiftToFriend")
                    .setClassName("EventChristmas")
                    .addRef("_mabimbo")
                    .addValue(product.id)
                    .addValueRef("result"));

            this.send(CALL_CHECK_PRESENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * This function sends a present to a friend
     * @param product ID of the product
     * @param friendId ID of the friend to who we send the present
     * @param message Personnal message to wish good Christmas
     */
    fun sendPresentFromFriend(product: Product, friendId: Int, message: String) {
        // Send request to Server. See: onResponse
        try {
            val body = JSONObject().put("message", message)

            // Arguments go in the order they are added: product id, friend id, the "result" value
            // reference, then the message.
            addMethod("haveSendPresent", method.setName("sendGiftToFriend")
                    .setClassName("EventChristmas")
                    .addRef("_mabimbo")
                    .addValue(product.id)
                    .addValue(friendId)
                    .addValueRef("result")
                    .addValue(message));

            this.send(CALL_SEND_PRESENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * This override on the onResponse type to retrieve data of a server call. Depending on the call ID, continue.
     * @param response Response of the Server
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        // The base class handles the response before this model forwards it to the listener.
        super.onResponse(response, requestId)

        // Retrieve the price the snow flake for the product.
        if (requestId == CALL_GET_PRODUCT_FLAKE) {
            // A request id not matched below is ignored, and no listener method is called.
            this.mOnShopProductModelListener?.onGetProductFlake(response)

            // Send the targeted product in christmas list.
        } else if (requestId == CALL_ADD_PRODUCT_LIST) {
            this.mOnShopProductModelListener?.onAddProductList(response)

            // Check if the user can send a present to a friend
        } else if (requestId == CALL_CHECK_PRESENT) {
            this.mOnShopProductModelListener?.onCheckPresentFromFriend(response)

            // Send a present to a given friend
        } else if (requestId == CALL_SEND_PRESENT) {
            this.mOnShopProductModelListener?.onSendPresentFromFriend(response)
        }

    }


}
