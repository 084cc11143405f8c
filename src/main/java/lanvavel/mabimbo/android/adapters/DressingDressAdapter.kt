/*
 * Shows a list of DressingDress entries, each with a name, a tappable background and delete and
 * choose buttons, and lets one row at a time be marked as selected. A tap on a row's background
 * shrinks that background to half its width and narrows the name, while restoring the row that was
 * selected before. The selected index and the holder showing it live in adapter fields that
 * onBindViewHolder, onDressClick and deleteDress all read and update. Every user action is
 * forwarded to the hosting Context, which must implement OnDressingDressAdapterListener.
 */
package lanvavel.mabimbo.android.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.ScaleAnimation
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.models.Entities.DressingDress

class DressingDressAdapter : RecyclerView.Adapter<DressingDressAdapter.DressingDressHolder>() {


    /**
     * Looks up its views once, when the holder is created from chambre_dress_list; bgLayout is the
     * part that is tapped and scaled.
     */
    class DressingDressHolder(item: View) : RecyclerView.ViewHolder(item) {
        val delete: ImageButton = item.findViewById(R.id.chambre_imageButtonDelete)
        val change: ImageButton = item.findViewById(R.id.chambre_imageButtonChoose)
        val name: TextView = item.findViewById(R.id.chambre_textViewDress)
        val dressLayout: RelativeLayout = item.findViewById(R.id.chambre_relativeLayoutDress)
        val bgLayout: RelativeLayout = item.findViewById(R.id.chambre_relativeLayoutDressBackground)
    }

    interface OnDressingDressAdapterListener {
        fun onDeleteDress(dress: DressingDress)
        fun onSelectDress(dress: DressingDress)
        fun onClickDress(dress: DressingDress)
    }

    /**
     * Assigned in onCreateViewHolder from the parent's context, so it is only usable once the
     * first holder has been created.
     */
    private lateinit var mOnDressingDressAdapterListener: OnDressingDressAdapterListener
    private lateinit var mContext: Context

    /**
     * setDressList stores the caller's list itself, so removals made here through deleteDress also
     * show up in the caller's list.
     */
    private var mDressList: MutableList<DressingDress> = ArrayList()
    /**
     * Index of the selected row in mDressList, or -1 when nothing is selected.
     */
    private var mDressSelectPosition = -1
    /**
     * Holder last used to show the selected row; because holders are recycled, it may since have
     * been bound to a different position.
     */
    private var mDressSelectItem : DressingDressHolder? = null
    /**
     * Needs a current selection: with mDressSelectPosition at -1, removeAt throws
     * IndexOutOfBoundsException.
     */
    fun deleteDress() {
        mDressList.removeAt(mDressSelectPosition)
        mDressSelectItem = null

        notifyItemRemoved(mDressSelectPosition)
        notifyItemChanged(mDressSelectPosition)

        mDressSelectPosition = -1
    }

    override fun onBindViewHolder(holder: DressingDressHolder, position: Int) {

        holder.name.text = mDressList[position].name

        // Both sizes are converted to pixels once per bind and used for the margins, the row
        // height and the button size.
        val marginElement = mContext.resources.getDimensionPixelSize(R.dimen.margin_10)
        val sizeElement = mContext.resources.getDimensionPixelSize(R.dimen.fab_button_height)


        val layoutParams: RelativeLayout.LayoutParams = holder.dressLayout.layoutParams as RelativeLayout.LayoutParams
        layoutParams.setMargins(marginElement, marginElement, marginElement, marginElement)
        layoutParams.height = sizeElement
        holder.dressLayout.layoutParams = layoutParams

        // A single LayoutParams object is given to both buttons, so both always get the same
        // square size and margins.
        val layoutParamsButton = LinearLayout.LayoutParams(sizeElement, sizeElement)
        layoutParamsButton.setMargins(0, marginElement, marginElement, marginElement)

        holder.change.layoutParams = layoutParamsButton
        holder.delete.layoutParams = layoutParamsButton
        holder.name.setPadding(marginElement, 0, 0, 0)



        holder.bgLayout.setOnClickListener(onDressClick(holder))

        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // adapterPosition is read when the click happens, not the bound position, so the
                // index still matches the row after inserts or removals.
                mOnDressingDressAdapterListener.onDeleteDress(mDressList[holder.adapterPosition])
            }
        })

        holder.change.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mOnDressingDressAdapterListener.onSelectDress(mDressList[holder.adapterPosition])
            }
        })

        // At -1 (no selection) a scale is applied only when the holder still carries one from an
        // earlier row, and it is restored to full width.
        if(mDressSelectPosition >= 0 || holder.bgLayout.animation != null) {
            // Rows other than the selection are shown at full width. The selected row is shown at
            // half width and, because it is rebound, it becomes the new mDressSelectItem.
            if (mDressSelectPosition != position) {
                val anim = ScaleAnimation(0.5f, 1f, 1f, 1f)
                anim.fillAfter = true
                // A duration of 0 together with fillAfter jumps straight to the end scale, so
                // rebinding shows the state without playing an animation.
                anim.duration = 0
                holder.bgLayout.startAnimation(anim)
                holder.bgLayout.isClickable = true
                // On a 1080 px wide screen the name gets 432 px here, compared with 216 px when
                // the row is selected.
                holder.name.layoutParams.width = (0.4f * mContext.resources.displayMetrics.widthPixels).toInt()
            } else {
                val anim = ScaleAnimation(1f, 0.5f, 1f, 1f)
                anim.fillAfter = true
                anim.duration = 0
                holder.bgLayout.startAnimation(anim)
                mDressSelectItem = holder
                holder.bgLayout.isClickable = false
                holder.name.layoutParams.width = (0.2f * mContext.resources.displayMetrics.widthPixels).toInt()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DressingDressHolder {


        // The Context is read again for each new holder; an error is thrown if it does not
        // implement the listener.
        mContext = parent.context
        if (mContext is OnDressingDressAdapterListener) {
            mOnDressingDressAdapterListener = mContext as OnDressingDressAdapterListener

        } else
            throw RuntimeException("$mContext doit implémenter OnDressingDressAdapterListener")


        return DressingDressHolder(LayoutInflater.from(mContext).inflate(R.layout.chambre_dress_list, parent, false))
    }

    override fun getItemCount(): Int {
        return mDressList.count()
    }

    /**
     * Any current selection index is kept, even though it now refers to a row in the new list.
     */
    fun setDressList(dressList: MutableList<DressingDress>) {
        mDressList = dressList
        notifyDataSetChanged()
    }

    fun onDressClick(holder: DressingDressHolder): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(view: View?) {

                // The old holder is restored only if it still shows the selected position; a
                // holder recycled to another row already got its scale in onBindViewHolder.
                if(mDressSelectItem != null && mDressSelectItem?.adapterPosition == mDressSelectPosition) {
                    val anim = ScaleAnimation(0.5f, 1f, 1f, 1f)
                    anim.fillAfter = true
                    anim.duration = 500

                    mDressSelectItem?.name?.setWidth((0.4f * mContext.resources.displayMetrics.widthPixels).toInt())
                    mDressSelectItem?.name?.layoutParams?.width = (0.4f * mContext.resources.displayMetrics.widthPixels).toInt()
                    mDressSelectItem?.bgLayout?.startAnimation(anim)
                    mDressSelectItem?.bgLayout?.isClickable = true
                }

                mDressSelectItem = holder
                mDressSelectPosition = holder.adapterPosition

                // Turning off clicks on the selected background makes a second tap on it do
                // nothing until another row is chosen.
                holder.bgLayout.isClickable = false

                holder.name.layoutParams.width = (0.2f * mContext.resources.displayMetrics.widthPixels).toInt()
                holder.name.setWidth((0.2f * mContext.resources.displayMetrics.widthPixels).toInt())

                // The listener is called before the shrink animation starts, with the item at the
                // holder's current position.
                mOnDressingDressAdapterListener.onClickDress(mDressList[holder.adapterPosition])

                val anim = ScaleAnimation(1f, 0.5f, 1f, 1f)
                anim.fillAfter = true
                anim.duration = 500
                holder.bgLayout.startAnimation(anim)
            }
        }
    }
}
