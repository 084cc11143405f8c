/*
 * Drives a pet shop screen through three separate requests, each sent under its own id: page
 * status, the pet catalogue, and adoption. Each method queues named calls on the shared method
 * builder and then sends them. Later calls in the same batch name earlier keys through
 * setReference. onResponse maps each request id back to the matching listener callback. The
 * constructing context must implement the listener, or construction fails.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class PetShopModel(context: Context) : ApplicationModel(context) {

    // LES VARIABLES
    private var onPetShopModelListener: OnPetShopModelListener? = null

    interface OnPetShopModelListener {
        fun onLoadPage(response: JSONMap)

        fun onGetPets(response: JSONMap)

        fun onAdopt(response: JSONMap)
    }

    init {
        // Construction throws a RuntimeException when the context does not implement
        // OnPetShopModelListener.
        if (context is OnPetShopModelListener) {
            onPetShopModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnPetShopModelListener")
        }
    }

    fun loadPage() {
        try {
            addMethod("hasPet", method.setName("getPet").setReference("_mabimbo"))
            // canHaveNewPet is checked on the same reference as getPet, and is given the value
            // referenced as "countMaxPet".
            addMethod("canHavePet", method.setName("canHaveNewPet").setReference("_mabimbo").addValueRef("countMaxPet"))
            send(CALL_LOAD_PAGE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getPets() {
        try {
            // "listPet" is queued first because the five calls after it use it as their reference.
            // They fetch price, type id, BA, name and tag id from that result.
            addMethod("listPet", method.setName("getPetList").setClassName("Pet"))
            addMethod("price", method.setName("getPrice").setReference("listPet"))
            addMethod("id", method.setName("getPetTypeId").setReference("listPet"))
            addMethod("ba", method.setName("getBA").setReference("listPet"))
            addMethod("name", method.setName("getName").setReference("listPet"))
            addMethod("tagId", method.setName("getTagId").setReference("listPet"))
            send(CALL_GET_PET)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun adopt(petId: Int, name: String) {
        try {
            // Registers a new pet from the "_mabimbo" reference, with petId and name passed as
            // plain values followed by the "info" value reference. Both arguments are added in
            // this order.
            addMethod("adopt", method.setName("register").setClassName("Pet").addRef("_mabimbo").addValue(petId).addValue(name).addValueRef("info"))
            send(CALL_ADOPT)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * The response goes to exactly one callback, chosen by request id. An unknown id is ignored
     * after the base class has handled it.
     */
    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        if (requestId == CALL_LOAD_PAGE) {
            onPetShopModelListener?.onLoadPage(response)
        } else if (requestId == CALL_GET_PET) {
            onPetShopModelListener?.onGetPets(response)
        } else if (requestId == CALL_ADOPT) {
            onPetShopModelListener?.onAdopt(response)
        }
    }

    companion object {
        /**
         * These ids only need to differ from one another within this model, so that onResponse can
         * tell its three requests apart.
         */
        private var CALL_LOAD_PAGE = 1
        private var CALL_GET_PET = 2
        private var CALL_ADOPT = 3

        /**
         * Public pet type ids that callers can compare against the "id" values from getPets.
         */
        val PET_TYPE_CAT = 28
        val PET_TYPE_DOG = 29
    }
}
