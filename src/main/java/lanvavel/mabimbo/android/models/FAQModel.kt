/*
 * Fetches FAQ data for a screen: load() asks for the category list, loadQuestions() asks for the
 * questions of several categories in one batch, and loadResponses() asks for one question by id.
 * Each call queues named entries with addMethod and then sends them under its own request id.
 * onResponse maps that id back to the matching OnFAQModelListener method. The context passed in
 * must implement that listener, and it is the only receiver of results.
 */
package lanvavel.mabimbo.android.models

import android.content.Context

import lanvavel.mabimbo.android.helpers.JSONMap
import lanvavel.mabimbo.android.models.Entities.faq.Category
import lanvavel.mabimbo.android.models.Entities.faq.FAQCategories

import org.json.JSONException

class FAQModel(context: Context) : ApplicationModel(context) {

    private var onFAQModelListener: OnFAQModelListener? = null

    interface OnFAQModelListener {
        fun onLoad(response: JSONMap)
        fun onLoadQuestions(response: JSONMap)
        fun onLoadResponses(response: JSONMap)
    }

    init {
        // The check runs in init, after ApplicationModel's constructor has already received the
        // context. A context that is not a listener stops construction with a RuntimeException.
        if (context !is OnFAQModelListener) {
            throw RuntimeException("$context doit implémenter OnFAQModelListener")
        }
        onFAQModelListener = context as OnFAQModelListener
    }

    override fun onResponse(response: JSONMap, requestId: Int) {
        super.onResponse(response, requestId)

        // super.onResponse runs first. Ids not listed here then fall through without any callback.
        when {
            requestId == CALL_LOAD -> onFAQModelListener?.onLoad(response)
            requestId == CALL_LOAD_QUESTIONS -> onFAQModelListener?.onLoadQuestions(response)
            requestId == CALL_LOAD_RESPONSES -> onFAQModelListener?.onLoadResponses(response)
        }
    }

    // -------------------------------------- CALL FUNCTIONS ------------------------------------------

    fun load() {
        try {
            addMethod(
                "categories",
                method.setName("getCategories").setClassName("Faq")
            )
            send(CALL_LOAD)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loadQuestions(categories: FAQCategories) {
        try {
            // Each category gets one entry keyed by its id, so categories 3 and 7 give the keys
            // "category_3" and "category_7". An empty collection adds no entries, yet send still
            // runs.
            for (category: Category in categories) {
                addMethod(
                    "category_" + category.id,
                    method.setName("getQuestions")
                        .setClassName("Faq")
                        .addValue(category.id)
                )
            }
            send(CALL_LOAD_QUESTIONS)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun loadResponses(id: Int) {
        try {
            addMethod(
                "response",
                method.setName("getQuestion")
                    .setClassName("Faq")
                    .addValue(id)
            )
            send(CALL_LOAD_RESPONSES)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    companion object {
        private var CALL_LOAD = 1
        private var CALL_LOAD_QUESTIONS = 2
        private var CALL_LOAD_RESPONSES = 3
    }
}
