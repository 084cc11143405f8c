/*
 * Builds server requests for a bimbo's housing screen: loading the profile and sceneries, election
 * votes, usable products, product use and the favorite housing. Each public method queues named
 * calls with addMethod, where later entries point at earlier keys through setReference or addRef,
 * then hands the batch to send with one of the companion request ids. The reply comes back through
 * onResponse, which runs the parent's handling and then forwards it to the OnHousingModelListener
 * callback that matches the id. The listener is the Context given to the constructor, so a caller
 * gets results only by implementing that interface.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.helpers.MapObject
import lanvavel.mabimbo.android.models.Entities.Housing
import lanvavel.mabimbo.android.models.Entities.Product

import org.json.JSONException

class HousingModel(context: Context) : ProfileModel(context) {

    private var onHousingModelListener: OnHousingModelListener? = null

    /**
     * Request ids given to send and matched again in onResponse; they are compared only inside
     * this class.
     */
    companion object {
        private const val CALL_LOAD = 1
        private const val CALL_GET_PRODUCTS = 2
        private const val CALL_INFO_PRODUCT = 3
        private const val CALL_USE_PRODUCT = 4
        private const val CALL_HAVE_VOTE = 5
        private const val CALL_SET_VOTE = 6
        private const val CALL_SET_FAVORITE = 7
    }

    init {
        // Construction throws a RuntimeException unless the Context implements
        // OnHousingModelListener, so after init the listener is never null and the ?. calls in
        // onResponse always reach it.
        if(context is OnHousingModelListener) onHousingModelListener = context else throw RuntimeException("$context doit implementer OnHousingModelListener")
    }

    fun load(bimboId: Int, isTrip: Boolean) {
        try {
            addMethod("bimbo", method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            addMethod("bimboId", method.setName("getId").setReference("bimbo"))
            addMethod("bimboName", method.setName("getName").setReference("bimbo").addValue(bimboId))
            // isTrip picks both scenery arguments: true gives getSceneryById(8, bimbo,
            // bimbo.destId) and getSceneriesInfo(1), false gives getSceneryById(1, ...) and
            // getSceneriesInfo(0).
            addMethod("scenery", method.setName("getSceneryById").setClassName("Scenery").addValue(if(isTrip) 8 else 1).addRef("bimbo").addValue(bimbo.destId))
            addMethod("sceneryList", method.setName("getSceneriesInfo").setReference("scenery").addValue(if(isTrip) 1 else 0))
            addMethod("haveHousing", method.setName("haveHousing").setReference("bimbo"))
            addMethod("bimboName", method.setName("getName").setReference("bimbo"))
            addMethod("bimboTrophies", method.setName("getTrophies").setReference("bimbo"))
            addMethod("otherProfiles", method.setName("getSurroundingProfiles").setReference("bimbo").addValue(bimbo.id))
            addMethod("electionTypeId", method.setName("getTypeidTrophee").setClassName("Election").addValue(true))
            // The favorite housing is queued only for a trip view of the current bimbo, e.g.
            // bimboId 42 with bimbo.id 42 and isTrip true; any other bimboId queues no favorite
            // entry.
            if (bimboId == bimbo.id && isTrip) addMethod("favorite", method.setName("getFavoriteHousingForElection").setClassName("Bimbo").addBimbo().addValue(false).addValueRef("favoriteText"))
            send(CALL_LOAD)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loadVote(housingList: List<Housing>, bimboId: Int, electionTypeId: MapObject) {
        try {
            for (housing in housingList) {
                // One entry per housing keyed by its id, e.g. housing 12 becomes vote_12, so two
                // housings with the same id share one key; the election type is read from
                // electionTypeId under housing.key.
                addMethod("vote_" + housing.id, method.setName("bimboHaveVoteTo").setClassName("Election").addValue(bimbo.id).addValue(bimboId).addValue(electionTypeId.getInt(housing.key)).addValue(0))
            }
            send(CALL_HAVE_VOTE)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun vote(bimboId: Int, note: Int, housingId: Int) {
        try {
            // The voter is passed as the _mabimbo reference, followed by bimboId, note and
            // housingId as plain values in that order.
            addMethod("vote", method.setName("vote").setClassName("Election").addRef("_mabimbo").addValue(bimboId).addValue(note).addValue(housingId))
            send(CALL_SET_VOTE)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getProducts(sceneryId: Int, sceneryDestId: Int) {
        try {
            // Without a positive destination id, the bimbo's own destination is used
            addMethod("scenery", method.setName("getSceneryById").setClassName("Scenery").addValue(sceneryId).addRef("_mabimbo").addValue(if(sceneryDestId>0) sceneryDestId else bimbo.destId))
            addMethod("products", method.setName("getProductsUsable").setReference("scenery").addRef("_mabimbo"))
            send(CALL_GET_PRODUCTS)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getInfoProduct(product: Product) {
        try {
            addMethod("product", method.setName("retrieve").setClassName("ProductUse").addValue(product.id).addRef("_mabimbo"))
            addMethod("type", method.setName("getType").setReference("product"))
            addMethod("name", method.setName("getName").setReference("product"))
            addMethod("id", method.setName("getProductId").setReference("product"))
            // A positive buyId is passed to getDataBeforeUse; with a buyId of 0 or less the call
            // gets no argument.
            if (product.buyId > 0) addMethod("data",method.setName("getDataBeforeUse").setReference("product").addValue(product.buyId))
            else addMethod("data", method.setName("getDataBeforeUse").setReference("product"))
            send(CALL_INFO_PRODUCT)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun useProduct(product: Product) {
        try {
            addMethod("product", method.setName("retrieve").setClassName("ProductUse").addValue(product.id).addRef("_mabimbo"))
            // Only plant products read their data and pass buyId to utilize, with data queued
            // ahead of utilize; other types call utilize with no argument.
            if(product.type == "plant") {
                addMethod("data", method.setName("getDataBeforeUse").setReference("product").addValue(product.buyId))
                addMethod("utilize", method.setName("utilize").setReference("product").addValue(product.buyId))
            }else {
                addMethod("utilize", method.setName("utilize").setReference("product"))
            }
            send(CALL_USE_PRODUCT)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun useProduct(product: Product, lastProduct: Product) {
        try {
            // Retrieves lastProduct, passing its id twice plus the new product's id, then utilizes
            // it; both overloads report through CALL_USE_PRODUCT, so the listener cannot tell them
            // apart by request id.
            addMethod("product", method.setName("retrieve").setClassName("ProductUse").addValue(lastProduct.id).addRef("_mabimbo").addValue(lastProduct.id).addValue(product.id))
            addMethod("utilize", method.setName("utilize").setReference("product"))
            send(CALL_USE_PRODUCT)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setFavorite(typeId: Int) {
        try {
            // The set call is queued before the favorite read, so one response carries the
            // favorite under the same key load uses.
            addMethod("setFavorite", method.setName("setFavoriteHousingForElection").setClassName("Bimbo").addBimbo().addValue(typeId).addValueRef("returnText"))
            addMethod("favorite", method.setName("getFavoriteHousingForElection").setClassName("Bimbo").addBimbo().addValue(false).addValueRef("favoriteText"))
            send(CALL_SET_FAVORITE)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        // The parent handles every response first; the request id then selects a single listener
        // callback.
        super.onResponse(response, requestId)
        if(requestId == CALL_LOAD) {
            onHousingModelListener?.onLoad(response)
        }else if(requestId == CALL_HAVE_VOTE) {
            onHousingModelListener?.onLoadVote(response)
        }else if(requestId == CALL_GET_PRODUCTS) {
            onHousingModelListener?.onLoadProducts(response)
        }else if(requestId == CALL_INFO_PRODUCT) {
            onHousingModelListener?.onInfoProduct(response)
        }else if(requestId == CALL_USE_PRODUCT) {
            onHousingModelListener?.onUseProduct(response)
        }else if(requestId == CALL_SET_VOTE) {
            onHousingModelListener?.onVote(response)
        }else if(requestId == CALL_SET_FAVORITE) {
            onHousingModelListener?.onSetFavorite(response)
        }
    }

    interface OnHousingModelListener {

        fun onLoad(response: JSONMap)
        fun onLoadVote(response: JSONMap)
        fun onVote(response: JSONMap)
        fun onLoadProducts(response: JSONMap)
        fun onInfoProduct(response: JSONMap)
        fun onUseProduct(response: JSONMap)
        fun onSetFavorite(response: JSONMap)

    }

}
