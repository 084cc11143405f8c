/*
 * Shows FAQ categories as an accordion: each row has a category name and a nested RecyclerView of
 * its questions. Tapping a name expands that row's list and collapses the one expanded before. The
 * adapter keeps its own copy of the categories, filled by setCategories. It tracks the expanded
 * row both as a view and as a position, so rebinding restores which row is open. The hosting
 * context must implement OnCategoryAdapterListener, or row creation throws.
 */
package lanvavel.mabimbo.android.adapters.faq

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.faq.FAQCategories

class CategoryAdapter : RecyclerView.Adapter<CategoryAdapter.CategoryHolder>() {

    private val mCategories = FAQCategories()
    private var mOnCategoryAdapterListener : CategoryAdapter.OnCategoryAdapterListener? = null
    private var mLastQuestionVisible : View? = null
    /**
     * Adapter position of the expanded category, or -1 when none is open; binding uses it to
     * decide each row's visibility.
     */
    private var mLastPositionQuestion = -1
    private lateinit var mContext: Context

    /**
     * Entries are copied into the adapter's own collection, so later changes to the argument are
     * not seen until this is called again.
     */
    fun setCategories(categories : FAQCategories) {
        mCategories.clear()
        mCategories.addAll(categories)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryHolder {
        mContext = parent.context
        // This is only a type check, because the listener interface declares no methods.
        if (mContext is OnCategoryAdapterListener) {
            mOnCategoryAdapterListener = mContext as OnCategoryAdapterListener
            val contentView = LayoutInflater.from(mContext)
                    .inflate(R.layout.adapter_faq_category, parent, false)
            return CategoryHolder(contentView)
        } else {
            throw RuntimeException("$mContext doit impl\u00e9menter OnCategoryAdapterListener")
        }
    }

    override fun getItemCount(): Int {
        return mCategories.size()
    }

    override fun onBindViewHolder(holder: CategoryHolder, position: Int) {
        holder.nameView.text = mCategories.valueAt(position).name
        holder.questionView.setHasFixedSize(true)
        holder.questionView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        val questions = mCategories.valueAt(position).questions
        val adapter = QuestionAdapter(questions)
        holder.questionView.adapter = adapter
        adapter.notifyDataSetChanged()
        // Recycled holders may carry a previous row's visibility, so it is reset here from
        // mLastPositionQuestion.
        if (position != mLastPositionQuestion) {
            holder.questionView.visibility = View.GONE
        } else {
            holder.questionView.visibility = View.VISIBLE
        }
        // Collapse the previously expanded category, then toggle this one
        holder.nameView.setOnClickListener {
            if(mLastQuestionVisible != holder.questionView) {
                mLastQuestionVisible?.visibility = View.GONE
            }
            mLastQuestionVisible = holder.questionView
            if (holder.questionView.visibility == View.VISIBLE) {
                holder.questionView.visibility = View.GONE
                mLastPositionQuestion = -1
            } else {
                holder.questionView.visibility = View.VISIBLE
                // adapterPosition is read at click time rather than taken from the bound position,
                // so it stays correct after items shift.
                mLastPositionQuestion = holder.adapterPosition
            }
        }
    }


    inner class CategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var nameView: TextView = itemView.findViewById<View>(R.id.faq_category_name) as TextView
        var questionView: RecyclerView = itemView.findViewById<View>(R.id.faq_category_questions) as RecyclerView

    }

    interface OnCategoryAdapterListener {

    }
}
