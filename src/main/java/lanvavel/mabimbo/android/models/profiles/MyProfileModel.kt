/*
 * Loads a bimbo's profile figures, trophies, surrounding profiles and like count, and records a
 * like. Both methods queue named calls, send them under a request id, and onResponse passes the
 * reply to the OnMyProfileModelListener that the Context must implement.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap

import org.json.JSONException

class MyProfileModel(context: Context) : ProfileModel(context) {

    private var onMyProfileModelListener: OnMyProfileModelListener? = null

    companion object {
        private const val CALL_LOAD = 1
        private const val CALL_LIKE = 5
    }

    init {
        // Construction throws unless the Context implements OnMyProfileModelListener, so the
        // listener is set for the object's whole life.
        if(context is OnMyProfileModelListener) onMyProfileModelListener= context else throw RuntimeException("$context doit instancier OnMyProfileModelListener")
    }

    fun load(bimboId: Int) {
        try {
            // updateValue runs before any call is queued for this load.
            updateValue()
            addMethod("bimbo", method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            addMethod("bimboId", method.setName("getId").setReference("bimbo"))
            addMethod("bimboName", method.setName("getName").setReference("bimbo"))
            addMethod("bimboLevel", method.setName("getLevel").setReference("bimbo"))
            addMethod("bimboBo", method.setName("getBO").setReference("bimbo"))
            addMethod("bimboBa", method.setName("getBA").setReference("bimbo"))
            addMethod("bimboIQ", method.setName("getIQ").setReference("bimbo"))
            addMethod("pops", method.setName("getProfilePops").setReference("bimbo").addValue(true))
            addMethod("haveBoyfriend", method.setName("haveBoyfriend").setReference("bimbo"))
            addMethod("havePet", method.setName("getPet").setReference("bimbo"))
            addMethod("boyfriendId", method.setName("getBoyfriendId").setReference("bimbo"))
            addMethod("trophies", method.setName("getTrophies").setReference("bimbo"))
            addMethod("otherProfiles", method.setName("getSurroundingProfiles").setReference("bimbo").addValue(bimbo.id))
            // addInstance builds a LikeCounter from the bimbo entry with true as its second
            // argument, and nbLike then reads its current count through the likeCounter key.
            addInstance("likeCounter", method.setClassName("LikeCounter").addRef("bimbo").addValue(true))
            addMethod("nbLike", method.setName("getCurrentCounter").setReference("likeCounter"))
            // The character status is requested only when bimboId equals the current bimbo's id,
            // so only a bimbo's own profile carries it.
            if (bimboId == bimbo.id) addMethod("status", method.setName("getCharacterStatusForBimbo").setClassName("Mobile").addRef("_mabimbo"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun setLike(bimboId: Int) {
        try {
            // setLike queues its own bimbo and likeCounter entries rather than reusing those from
            // load, then calls saveUserAction with the likeStatus, likeMessage and likeCount refs.
            addMethod("bimbo", method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            addInstance("likeCounter", method.setClassName("LikeCounter").addRef("bimbo").addValue(true))
            addMethod("like", method.setName("saveUserAction").setReference("likeCounter").addRef("_mabimbo").addValueRef("likeStatus").addValueRef("likeMessage").addValueRef("likeCount"))
            send(CALL_LIKE)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if(requestId == CALL_LOAD) {
            onMyProfileModelListener?.onLoad(response)
        }else if(requestId == CALL_LIKE) {
            onMyProfileModelListener?.onLike(response)
        }
    }

    interface OnMyProfileModelListener {
        fun onLoad(response: JSONMap)
        fun onLike(response: JSONMap)
    }

}
