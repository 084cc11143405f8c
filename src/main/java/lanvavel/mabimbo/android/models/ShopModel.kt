/*
 * Sends a shop bonus activation request and reports the reply to a listener that is attached
 * later. Unlike the other models, this constructor does not require the context to implement
 * anything. The bonus listener comes only from setOnShopBonusLister. If it is not set when the
 * response arrives, onResponse drops the reply after the base class handles it.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap

class ShopModel(context: Context) : ApplicationModel(context) {
    
    private var mOnShopModelListener: OnShopModelListener? = null
    private var mOnShopBonusLister: OnShopBonusListener? = null

    /**
     * A context that does not implement OnShopModelListener is accepted silently, and the field
     * stays null.
     */
    init {
        if (context is OnShopModelListener) {
            this.mOnShopModelListener = context
        }
    }

    companion object {
        private var CALL_BONUS_ACTIVATE = 1
    }

    interface OnShopModelListener {

    }

    interface OnShopBonusListener {
        fun onActivateBonus(response: JSONMap)
    }

    /**
     * Queues activeShopBonusWithId with the bimbo argument followed by bonusId, then sends at
     * once. No JSONException handler surrounds this call.
     */
    fun activateBonus(bonusId: Int) {
        this.addMethod("bonusActivate", this.method.setName("activeShopBonusWithId").setClassName("Bonus").addBimbo().addValue(bonusId))
        this.send(CALL_BONUS_ACTIVATE)
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_BONUS_ACTIVATE) {
            // Replies that arrive before a bonus listener is set are not delivered.
            if (mOnShopBonusLister != null) {
                mOnShopBonusLister?.onActivateBonus(response)
            }
        }
    }

    /**
     * Replaces any earlier bonus listener. Only the most recent one receives later replies.
     */
    fun setOnShopBonusLister(onShopBonusListener: OnShopBonusListener) {
        this.mOnShopBonusLister = onShopBonusListener
    }
}
