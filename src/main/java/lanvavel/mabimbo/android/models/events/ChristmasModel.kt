/*
 * Builds batches of named remote calls for the Christmas event (the Santa Claus wish list, friend
 * gifts, the advent calendar and the snowflake offer) and passes each reply to the Context that
 * created the model. Each request method queues entries with addMethod, then fires the batch with
 * send under a request id from the companion object. Entries such as productName point back at an
 * earlier key like "product" through setReference, so they are added after that key. onResponse
 * matches the id and forwards the whole JSONMap to the matching OnChristmasModelListener callback.
 */
package lanvavel.mabimbo.android.models.events

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel
import lanvavel.mabimbo.android.models.Entities.Product

import org.json.JSONException

class ChristmasModel(context: Context) : ApplicationModel(context) {
    /**
     * Set once in the init block from the constructor's Context, and read with safe calls in
     * onResponse.
     */
    private var mOnChristmasModelListener: OnChristmasModelListener? = null

    /**
     * Requests the current bimbo's wish list with its help and empty-list texts. Name, id, price,
     * snowflake price and picture are each read from the "product" entry, and the reply arrives
     * through onSantaClausList.
     */
    fun getSantaClausList() {
        try {
            this.addMethod("helpText", this.method.setName("getSantaClausListHelp").setClassName("EventChristmas"))
            this.addMethod("emptyListText", this.method.setName("getSantaClausEmptyText").setClassName("EventChristmas"))
            this.addMethod("product", this.method.setName("getSantaClausListForBimboId").setClassName("EventChristmas").addValue(this.bimbo.id))
            this.addMethod("productName", this.method.setName("getName").setReference("product"))
            this.addMethod("productId", this.method.setName("getId").setReference("product"))
            this.addMethod("productPrice", this.method.setName("getPrice").setReference("product"))
            this.addMethod("productFlake", this.method.setName("getSnowflakePrice").setReference("product"))
            this.addMethod("productUrl", this.method.setName("getPicture").setReference("product"))
            this.send(CALL_GET_SANTA_CLAUS_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun getFriendPresent() {
        try {
            // This is a single entry, so the reply carries the gift list under "products" and
            // reaches onFriendPresent.
            this.addMethod("products", this.method.setName("getFriendGiftListForBimboId").setClassName("EventChristmas").addValue(this.bimbo.id).addValueRef("result"))
            this.send(CALL_GET_FRIEND_PRESENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Loads the current advent calendar, and every product field is chained from "product". The
     * reply comes back through onCalendar.
     */
    fun getCalendar() {
        try {
            this.addMethod("product", this.method.setName("getCurrentAdventCalendarList").setClassName("EventChristmas"))
            this.addMethod("productName", this.method.setName("getName").setReference("product"))
            this.addMethod("productId", this.method.setName("getId").setReference("product"))
            this.addMethod("productImage", this.method.setName("getPicture").setReference("product"))
            // The current bimbo id is passed so that ownership is checked for this player.
            this.addMethod("productOwn", this.method.setName("isOwnedByBimbo").setReference("product").addValue(this.bimbo.id))
            this.addMethod("productDate", this.method.setName("getProductTextFromDeviceIncrease").setReference("product"))
            // Queried on DeviceIncrease directly rather than through "product".
            this.addMethod("promo", this.method.setName("haveIncrease").setClassName("DeviceIncrease").addValueRef("promo"))
            this.send(CALL_GET_CALENDAR)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the same product fields as getSantaClausList, but replaces the help text with the
     * success text and adds the current bimbo's snowflake balance. The reply is answered through
     * onSantaClausOffer.
     */
    fun getSantaClausOffer() {
        try {
            this.addMethod("emptyListText", this.method.setName("getSantaClausEmptyText").setClassName("EventChristmas"))
            this.addMethod("successText", this.method.setName("getSantaClausOfferSuccessText").setClassName("EventChristmas"))
            this.addMethod("product", this.method.setName("getSantaClausListForBimboId").setClassName("EventChristmas").addValue(this.bimbo.id))
            this.addMethod("productName", this.method.setName("getName").setReference("product"))
            this.addMethod("productId", this.method.setName("getId").setReference("product"))
            this.addMethod("productPrice", this.method.setName("getPrice").setReference("product"))
            this.addMethod("productFlake", this.method.setName("getSnowflakePrice").setReference("product"))
            this.addMethod("productUrl", this.method.setName("getPicture").setReference("product"))
            this.addMethod("availableSnowflake", this.method.setName("getAvailableSnowflake").setClassName("EventChristmas").addValue(this.bimbo.id))
            this.send(CALL_GET_OFFER)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun offerSantaClausList() {
        try {
            // The arguments are the "_mabimbo" reference and a "count" value reference. No bimbo
            // id is passed explicitly here.
            this.addMethod("offerSantaClausList", this.method
                    .setName("offerSantaClausList")
                    .setClassName("EventChristmas")
                    .addRef("_mabimbo")
                    .addValueRef("count")
            )
            this.send(CALL_OFFER_SANTA_CLAUS)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Runs during construction, after mOnChristmasModelListener is initialised. A Context that
     * does not implement the listener makes this throw a RuntimeException, so a model can only be
     * built from such a Context.
     */
    init {
        if (context is OnChristmasModelListener) {
            this.mOnChristmasModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnChristmasModelListener")
        }
    }

    fun deleteFromSantaClausList(product: Product) {
        try {
            // Removal is keyed on both the current bimbo id and product.id, and the result comes
            // back under "isDelete".
            this.addMethod("isDelete", this.method.setName("removeFromSantaClausList").setClassName("EventChristmas").addValue(this.bimbo.id).addValue(product.id))
            this.send(CALL_DELETE_SANTA_CLAUS_LIST)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * super.onResponse runs first for every id. The id then picks the callback; for example,
     * requestId 4 (CALL_GET_CALENDAR) calls onCalendar. An id with no branch produces no listener
     * call.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        when (requestId) {
            CALL_GET_SANTA_CLAUS_LIST -> mOnChristmasModelListener?.onSantaClausList(response)
            CALL_DELETE_SANTA_CLAUS_LIST -> mOnChristmasModelListener?.onDeleteFromSantaClausList(response)
            CALL_GET_FRIEND_PRESENT -> mOnChristmasModelListener?.onFriendPresent(response)
            CALL_GET_CALENDAR -> mOnChristmasModelListener?.onCalendar(response)
            CALL_GET_OFFER -> mOnChristmasModelListener?.onSantaClausOffer(response)
        }

    }

    /**
     * Each callback receives the raw JSONMap for one request type.
     */
    interface OnChristmasModelListener {
        fun onSantaClausList(response: JSONMap)
        fun onDeleteFromSantaClausList(response: JSONMap)
        fun onFriendPresent(response: JSONMap)
        fun onCalendar(response: JSONMap)
        fun onSantaClausOffer(response: JSONMap)
    }

    /**
     * These ids only need to differ from one another, because onResponse compares them within this
     * one model.
     */
    companion object {
        private val CALL_GET_SANTA_CLAUS_LIST = 1
        private val CALL_DELETE_SANTA_CLAUS_LIST = 2
        private val CALL_GET_FRIEND_PRESENT = 3
        private val CALL_GET_CALENDAR = 4
        private val CALL_GET_OFFER = 5
        private val CALL_OFFER_SANTA_CLAUS = 6
    }
}
