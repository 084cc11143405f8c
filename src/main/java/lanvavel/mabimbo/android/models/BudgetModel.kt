/*
 * Loads the daily budget and the stats from _mabimbo in one request and hands the reply to the
 * context. That context must implement OnBudgetModelListener, or construction throws.
 */
package lanvavel.mabimbo.android.models

import android.content.Context
import lanvavel.mabimbo.android.helpers.JSONMap
import org.json.JSONException

class BudgetModel(context: Context) : ApplicationModel(
    context
) {
    private var onBudgetModelListener: OnBudgetModelListener? = null

    init {
        if (context is OnBudgetModelListener) {
            onBudgetModelListener = context
        } else {
            throw RuntimeException("$context doit implémenter OnBudgetModelListener")
        }
    }

    fun load() {
        try {
            addMethod("dailyBudget", method.setName("getDailyBudget").setReference("_mabimbo"))
            addMethod("stats", method.setName("getStats").setReference("_mabimbo"))
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)
        if (requestId == CALL_LOAD) {
            onBudgetModelListener?.onLoad(response)
        }
    }

    interface OnBudgetModelListener {
        fun onLoad(response: JSONMap)
    }

    companion object {
        /**
         * The only request id in this class, so any reply tagged 1 goes to onLoad.
         */
        private val CALL_LOAD = 1
    }
}
