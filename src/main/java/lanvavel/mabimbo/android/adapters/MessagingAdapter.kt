/*
 * Shows a list of MessagingList entries in a RecyclerView, one row per entry, with each row
 * displaying that entry's bimboName. Assigning messagingList replaces the whole list and rebinds
 * every row; rows are inflated from adapter_messaging and bound by position.
 */
package lanvavel.mabimbo.android.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.MessagingList

class MessagingAdapter : RecyclerView.Adapter<MessagingAdapter.MessagingHolder>() {

    private var context: Context? = null
    /**
     * The setter calls notifyDataSetChanged, so each assignment redraws all rows; changes made
     * inside the list without reassigning the property are not signalled.
     */
    var messagingList : List<MessagingList> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MessagingHolder {
        // The context is taken from the parent on each inflation and stays null until the first
        // row is created.
        this.context = parent?.context
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_messaging, parent, false)
        return MessagingHolder(view)
    }

    override fun getItemCount(): Int {
        return messagingList.size
    }

    override fun onBindViewHolder(holder: MessagingHolder, position: Int) {
        holder.name.text = messagingList[position].bimboName

    }

    class MessagingHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.messaging_name) as TextView
    }
}
