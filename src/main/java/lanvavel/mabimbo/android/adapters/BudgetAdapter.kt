/*
 * Shows a list of Budget rows in a RecyclerView, styling each row one of three ways: a centred
 * header on a blue background when isTitle is set, a full-width black label when isStat is set, or
 * a name with two figures coloured by alert state. setBudgetList swaps in the caller's list and
 * forces a full rebind. onCreateViewHolder captures the parent's context, which must implement
 * OnBudgetAdapterListener, and onBindViewHolder then reads colours, fonts and dimensions from it.
 * Tapping a row whose alertType is zero or more passes its non-empty alertMessage to that
 * listener.
 */
package lanvavel.mabimbo.android.adapters

import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.Budget
import lanvavel.mabimbo.android.models.Entities.Trip
import lanvavel.mabimbo.android.old.lib.U

class BudgetAdapter : RecyclerView.Adapter<BudgetAdapter.BudgetHolder>() {

    /**
     * Holds the caller's list reference as given, without copying it, and is replaced whole by
     * setBudgetList.
     */
    private var budgetList: List<Budget> = ArrayList()
    private var onBudgetAdapterListener: OnBudgetAdapterListener? = null
    /**
     * Set on every onCreateViewHolder call; onBindViewHolder can use it because RecyclerView
     * always creates a holder before binding it.
     */
    private lateinit var context: Context

    fun setBudgetList(budgetList: List<Budget>) {
        this.budgetList = budgetList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BudgetAdapter.BudgetHolder {
        context = parent.context
        // Any host context that lacks the listener interface makes the adapter throw at the first
        // row creation.
        if (context is OnBudgetAdapterListener)
            onBudgetAdapterListener = context as OnBudgetAdapterListener
        else
            throw RuntimeException("$context doit implémenter OnBudgetAdapterListener")
        val root = LayoutInflater.from(context).inflate(R.layout.adapter_budget, parent, false)
        return BudgetHolder(root)
    }

    override fun onBindViewHolder(holder: BudgetAdapter.BudgetHolder, position: Int) {
        val budget = budgetList[position]

        holder.name.text = budget.name

        // Holders are recycled between row kinds, so each branch sets the width, text colour,
        // typeface, padding, background and click listener again, so a row does not keep the other
        // kind's style.
        if (budget.isTitle) {
            /* On centre le texte et on fixe la largeur */
            val layoutParams = (holder.name.layoutParams as LinearLayout.LayoutParams)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            holder.name.layoutParams = layoutParams
            holder.name.setTextColor(U.getColor(context, R.color.white))
            holder.name.typeface = U.getFontPacifico(context)
            holder.name.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            /* On fixe la taille du texte */
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.resources.getDimension(R.dimen.title) / context.resources.displayMetrics.density)
            /* On fixe le fond bleu */
            holder.name.setBackgroundResource(R.drawable.ui_header_blue)
            /* Je supprime l'image de progression */
            holder.picto.setImageDrawable(null)
            /* Je supprime le padding */
            holder.itemView.setPadding(0, 0, 0, 0)
            U.setBackground(holder.itemView, null)
            holder.itemView.setOnClickListener(null)
        } else {
            // Indents both sides by fab_width pixels; the title branch sets this padding back to
            // zero.
            holder.itemView.setPadding(context.resources.getDimensionPixelSize(R.dimen.fab_width), 0, context.resources.getDimensionPixelSize(R.dimen.fab_width), 0)
            val layoutParams = (holder.name.layoutParams as LinearLayout.LayoutParams)
            U.setBackground(holder.name, null)
            // Uses the rounded pixel size divided by density. For example, 30 px / 2.0 gives a
            // text size of 15 sp.
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, context.resources.getDimensionPixelSize(R.dimen.text_normal) / context.resources.displayMetrics.density)
            if (budget.isStat) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.name.setTextColor(U.getColor(context, R.color.black))
            } else {
                layoutParams.width = 0
                holder.name.setTextColor(Trip.getInstance().getTextColor())
            }
            holder.name.layoutParams = layoutParams
            // Clears the font and centring that a title binding may have left on this recycled
            // view.
            holder.name.typeface = null
            holder.name.gravity = 0
            holder.bo.text = budget.bo
            holder.ba.text = budget.ba

            if (budget.hasBold) {
                holder.name.setTypeface(null, Typeface.BOLD)
                holder.bo.setTypeface(null, Typeface.BOLD)
                holder.ba.setTypeface(null, Typeface.BOLD)
            } else {
                holder.name.typeface = null
                holder.bo.typeface = null
                holder.ba.typeface = null
            }

            // A row with an empty name but a bo value draws both figures in black and skips the
            // alert colouring.
            if (budget.name.isEmpty() && !budget.bo.isEmpty()) {
                holder.bo.setTextColor(U.getColor(context, R.color.black))
                holder.ba.setTextColor(U.getColor(context, R.color.black))
            } else {
                // A value of exactly "-" is drawn in black; otherwise ba is red when isAlertBA()
                // is true and green when it is false.
                if (budget.ba == "-")
                    holder.ba.setTextColor(U.getColor(context, R.color.black))
                else if (budget.isAlertBA())
                    holder.ba.setTextColor(U.getColor(context, R.color.red))
                else
                    holder.ba.setTextColor(U.getColor(context, R.color.green))

                // Same rule for bo: "-" is black, isAlertBO() true is red, and anything else is
                // green.
                if (budget.bo == "-")
                    holder.bo.setTextColor(U.getColor(context, R.color.black))
                else if (budget.isAlertBO())
                    holder.bo.setTextColor(U.getColor(context, R.color.red))
                else
                    holder.bo.setTextColor(U.getColor(context, R.color.green))

            }

            // alertType 0 shows a check icon, a positive value shows a warning icon, and a
            // negative value shows no icon and no clickable background.
            if (budget.alertType == 0) {
                /* Je fixe le fond cliquable de l'item */
                holder.itemView.setBackgroundResource(R.drawable.background_item_button)
                /* Petite image de check */
                holder.picto.setImageResource(R.drawable.ui_check)
            } else if (budget.alertType > 0) {
                /* Je fixe le fond cliquable de l'item */
                holder.itemView.setBackgroundResource(R.drawable.background_item_button)
                holder.picto.setImageResource(R.drawable.attention)
            } else {
                /* Je supprime l'image de progression et le fond cliquable */
                holder.picto.setImageDrawable(null)
                U.setBackground(holder.itemView, null)
            }

            if (budget.alertType >= 0) {
                // The lambda captures this bind's budget, and a tap does nothing when alertMessage
                // is empty, even though the row is clickable.
                holder.itemView.setOnClickListener {
                    if(budget.alertMessage.isNotEmpty())
                        onBudgetAdapterListener?.onClickInfo(budget.alertMessage)
                }
            } else
                holder.itemView.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int {
        return budgetList.size
    }

    /**
     * Looks up the four views once per holder, so rebinding never searches the layout again.
     */
    inner class BudgetHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.budget_name)
        val bo: TextView = itemView.findViewById(R.id.budget_bo)
        val ba: TextView = itemView.findViewById(R.id.budget_ba)
        val picto: ImageView = itemView.findViewById(R.id.budget_picto)
    }

    interface OnBudgetAdapterListener {
        fun onClickInfo(message: String)
    }
}
