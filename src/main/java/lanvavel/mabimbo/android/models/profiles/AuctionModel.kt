/*
 * Loads another player's profile by id for an auction view and hands the reply to the Context
 * through OnAuctionModelListener.onLoad. load queues "bimbo" first, then reads its id, name and
 * won auction from that entry. send tags the batch with CALL_LOAD, which onResponse matches after
 * the parent has handled the reply.
 */
package lanvavel.mabimbo.android.models.profiles

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap

import org.json.JSONException

class AuctionModel(context: Context) : ProfileModel(context) {
    private var onAuctionModelListener: OnAuctionModelListener? = null

    init {
        if (context is OnAuctionModelListener) {
            // Construction throws a RuntimeException unless the Context implements
            // OnAuctionModelListener.
            onAuctionModelListener = context
        } else {
            throw RuntimeException(context.toString() + " doit implémenter OnAuctionModelListener")
        }
    }

    fun load(bimboId: Int) {
        try {
            this.addMethod("bimbo", this.method.setName("getBimboById").setClassName("Bimbo").addValue(bimboId))
            this.addMethod("bimboId", this.method.setName("getId").setReference("bimbo"))
            // Surrounding profiles are taken relative to the viewer, so the current bimbo id is
            // passed rather than bimboId.
            this.addMethod("otherProfiles", this.method.setName("getSurroundingProfiles").setReference("bimbo").addValue(this.bimbo.id))
            this.addMethod("win", this.method.setName("getWinAuction").setReference("bimbo"))
            this.addMethod("bimboName", this.method.setName("getName").setReference("bimbo"))
            this.send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        when (requestId) {
            CALL_LOAD -> onAuctionModelListener?.onLoad(response)
        }
    }

    interface OnAuctionModelListener {
        fun onLoad(response: JSONMap)
    }

    companion object {

        private val CALL_LOAD = 1
    }
}
