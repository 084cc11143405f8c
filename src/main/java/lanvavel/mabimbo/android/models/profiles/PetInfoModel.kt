/*
 * Loads the current bimbo's pets and pet-slot status, switches the active pet, and unlocks or
 * records clicks on the locked pet slot. Unlike the profile models it derives from
 * ApplicationModel, and every call names the bimbo through _mabimbo or bimbo.id rather than taking
 * a bimbo id. Each method queues calls and sends them under its own request id; onResponse
 * forwards load, unlock and change replies to the listener the Context must implement.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.ApplicationModel
import lanvavel.mabimbo.android.models.Entities.PetInfo

import org.json.JSONException

class PetInfoModel(context: Context) : ApplicationModel(context) {

    private var onPetInfoModelListener: OnPetInfoModelListener? = null

    companion object {
        private const val CALL_LOAD = 1
        private const val CALL_CHANGE_PET = 2
        private const val CALL_UNLOCK_SLOT = 3
        private const val CALL_SHOW_BANK = 4
    }

    init {
        // Construction throws unless the Context implements OnPetInfoModelListener, so the
        // listener is never null afterwards.
        if(context is OnPetInfoModelListener) onPetInfoModelListener = context else throw RuntimeException("$context doit implémenter OnPetInfoModelListener")
    }

    fun load() {
        try {
            addMethod("petSlot", method.setName("getStatusSlotsForBimbo").setClassName("Pet").addRef("_mabimbo"))
            addMethod("pets", method.setName("getPets").setReference("_mabimbo"))
            // petId, petTypeId, petName and petBA all reference the pets entry queued just above.
            addMethod("petId", method.setName("getId").setReference("pets"))
            addMethod("petTypeId", method.setName("getPetTypeId").setReference("pets"))
            addMethod("petName", method.setName("getName").setReference("pets"))
            addMethod("petBA", method.setName("getBA").setReference("pets"))
            // The active pet is fetched on its own, so currentPetId is returned next to the ids
            // read from pets.
            addMethod("pet", method.setName("getPet").setReference("_mabimbo"))
            addMethod("currentPetId", method.setName("getId").setReference("pet"))
            // Checks whether the bimbo meets the conditions for the TYPE_PET_SLOT module, with
            // extra detail requested under the data ref.
            addMethod("isUnlockSlot", method.setName("bimboHaveConditionsForModule").setClassName("UnlockModule").addRef("_mabimbo").addValue(PetInfo.TYPE_PET_SLOT).addValueRef("data"))
            send(CALL_LOAD)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun changePet(petId: Int) {
        try {
            // The pet is set for bimbo.id, the inherited current bimbo, with petId passed first.
            addMethod("hasChangePet", method.setName("setPetForBimboId").setClassName("Pet").addValue(petId).addValue(bimbo.id))
            send(CALL_CHANGE_PET)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun unlockSlot() {
        try {
            // unlockSlot and showBank both target TYPE_PET_SLOT, the same module whose conditions
            // load checks.
            addMethod("hasUnlockSlot", method.setName("unlockModuleForBimbo").setClassName("UnlockModule").addRef("_mabimbo").addValue(PetInfo.TYPE_PET_SLOT))
            send(CALL_UNLOCK_SLOT)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun showBank() {
        try {
            addMethod("saveGoToBank", method.setName("saveLockedModuleClickForBimbo").setClassName("UnlockModule").addRef("_mabimbo").addValue(PetInfo.TYPE_PET_SLOT))
            send(CALL_SHOW_BANK)
        }catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        // After the parent's handling, each listed request id goes to its matching callback.
        super.onResponse(response, requestId)
        if(requestId == CALL_LOAD) {
            onPetInfoModelListener?.onLoad(response)
        }else if(requestId == CALL_UNLOCK_SLOT) {
            onPetInfoModelListener?.onUnlockSlot(response)
        }else if(requestId == CALL_CHANGE_PET) {
            onPetInfoModelListener?.onChangePet(response)
        }
    }

    interface OnPetInfoModelListener {
        fun onLoad(response: JSONMap)
        fun onUnlockSlot(response: JSONMap)
        fun onChangePet(response: JSONMap)
    }

}
