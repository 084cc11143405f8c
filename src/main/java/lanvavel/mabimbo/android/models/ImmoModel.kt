/*
 * Builds batches of named remote calls about housing and hands their results to a listener. Each
 * public action queues entries with addMethod, where a later entry can point at an earlier key
 * through setReference or addRef, then calls send with a private request id. When onResponse comes
 * back with that id, it forwards the JSONMap to the matching OnImmoModelListener callback. If
 * addMethod throws a JSONException, the stack trace is printed and send is skipped, so no callback
 * follows.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class ImmoModel(context: Context) : ApplicationModel(context) {

    /**
     * Callbacks for the five actions; each receives the response to the request sent by the
     * matching method.
     */
    interface OnImmoModelListener {
        fun onRefreshPage(response: JSONMap)
        fun onRent(response: JSONMap)
        fun onBuy(response: JSONMap)
        fun onSell(response: JSONMap)
        fun onLeave(response: JSONMap)
    }

    /**
     * Stays null unless the Context passed in implements the interface, and in that case every
     * response is dropped without error.
     */
    private var onImmoModelListener: OnImmoModelListener? = null

    init {
        if (context is OnImmoModelListener)
            onImmoModelListener = context
    }

    /**
     * Gathers renter, owner and housing state from _mabimbo, then a list from Appart.getList; the
     * per-item getters that follow all reference listImmo, so that entry must be queued before
     * them.
     */
    fun refreshPage() {
        try {
            addMethod("isRenter", method.setName("rentHousing").setReference("_mabimbo"))
            addMethod("isOwner", method.setName("ownHousing").setReference("_mabimbo"))
            addMethod("house", method.setName("getHousingId").setReference("_mabimbo"))
            addMethod("listImmo", method.setName("getList").setClassName("Appart").addRef("_mabimbo"))
            addMethod("getBa", method.setName("getBA").setReference("listImmo"))
            addMethod("id", method.setName("getId").setReference("listImmo"))
            addMethod("level", method.setName("getLevel").setReference("listImmo"))
            addMethod("price", method.setName("getPrice").setReference("listImmo"))
            addMethod("sellingPrice", method.setName("getSellingPrice").setReference("listImmo"))
            // location repeats the getPrice call on listImmo with a true argument, the same form
            // rent() uses for its price, while price above passes no argument.
            addMethod("location", method.setName("getPrice").setReference("listImmo").addValue(true))
            addMethod("type", method.setName("getType").setReference("listImmo"))

            send(CALL_REFRESH_PAGE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Queues the leave call, then static Appart error and success getters given errorTxt and
     * successTxt as value references; sell, buy and rent close with the same pair.
     */
    fun leave() {
        try {
            addMethod("leave", method.setName("leave").setClassName("Appart").addRef("_mabimbo"))

            addMethod("error", method.setName("getStaticError").setClassName("Appart").addValueRef("errorTxt"))
            addMethod("success", method.setName("getStaticSuccess").setClassName("Appart").addValueRef("successTxt"))

            send(CALL_LEAVE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Chains four lookups: the housing id from _mabimbo selects the house via Appart.getById, its
     * selling price is read, and that price entry is passed by reference to Appart.sell.
     */
    fun sell()  {
        try {
            addMethod("houseId", method.setName("getHousingId").setReference("_mabimbo"))
            addMethod("house", method.setName("getById").setClassName("Appart").addRef("_mabimbo").addRef("houseId"))
            addMethod("price", method.setName("getSellingPrice").setReference("house"))
            addMethod("sell", method.setName("sell").setClassName("Appart").addRef("_mabimbo").addRef("price"))
            addMethod("error", method.setName("getStaticError").setClassName("Appart").addValueRef("errorTxt"))
            addMethod("success", method.setName("getStaticSuccess").setClassName("Appart").addValueRef("successTxt"))

            send(CALL_SELL)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The given id picks the Appart passed to getById; getPrice and buy both reference that immo
     * entry, so it must be queued first.
     */
    fun buy(id: Int?) {
        try {
            addMethod("immo", method.setName("getById").setClassName("Appart").addRef("_mabimbo").addValue(id))
            addMethod("price", method.setName("getPrice").setReference("immo"))
            addMethod("buy", method.setName("buy").setReference("immo"))

            addMethod("error", method.setName("getStaticError").setClassName("Appart").addValueRef("errorTxt"))
            addMethod("success", method.setName("getStaticSuccess").setClassName("Appart").addValueRef("successTxt"))

            send(CALL_BUY)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun rent(id: Int?) {
        try {
            addMethod("immo", method.setName("getById").setClassName("Appart").addRef("_mabimbo").addValue(id))
            // Unlike buy(), the price here passes true to getPrice.
            addMethod("price", method.setName("getPrice").setReference("immo").addValue(true))
            addMethod("rent", method.setName("rent").setReference("immo"))

            addMethod("error", method.setName("getStaticError").setClassName("Appart").addValueRef("errorTxt"))
            addMethod("success", method.setName("getStaticSuccess").setClassName("Appart").addValueRef("successTxt"))

            send(CALL_RENT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The superclass handles the response first; the id then picks the callback, and an id outside
     * the five constants falls through the when with no callback.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        when (requestId) {
            CALL_REFRESH_PAGE -> onImmoModelListener?.onRefreshPage(response)
            CALL_RENT -> onImmoModelListener?.onRent(response)
            CALL_BUY -> onImmoModelListener?.onBuy(response)
            CALL_SELL -> onImmoModelListener?.onSell(response)
            CALL_LEAVE -> onImmoModelListener?.onLeave(response)
        }
    }

    companion object {
        /**
         * Private ids tagging each send so onResponse can tell which action a response belongs to.
         */
        private const val CALL_REFRESH_PAGE = 1
        private const val CALL_LEAVE = 2
        private const val CALL_SELL = 3
        private const val CALL_BUY = 4
        private const val CALL_RENT = 5

        val ERROR_NOT_MONEY = 0
        val ERROR_NOT_LEVEL = 1
        val ERROR_NOT_BUY = 3
        val ERROR_ALREADY_DAY = 4
    }
}
