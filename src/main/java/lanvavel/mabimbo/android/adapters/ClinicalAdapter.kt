/*
 * Lists Clinical items, each with a title in the font from U.getFontPacifico, a description, an
 * image loaded through the Image helper, and price and ba texts formatted by U.stringForPricing.
 * setClinicalList copies the given items into the adapter's own list and then rebinds every row.
 * onCreateViewHolder requires the host context to implement OnClinicalAdapterListener, and a tap
 * on a row reports that row's current position to the listener.
 */
package lanvavel.mabimbo.android.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.models.Entities.Clinical
import lanvavel.mabimbo.android.old.lib.U

class ClinicalAdapter : RecyclerView.Adapter<ClinicalAdapter.ClinicalHolder>() {

    /**
     * Owned by the adapter: setClinicalList clears it and copies items in, so later edits to the
     * caller's list do not reach the adapter until it is set again.
     */
    private val mClinicalList: MutableList<Clinical>
    private var mOnClinicalAdapterListener: OnClinicalAdapterListener? = null
    private lateinit var mContext: Context

    init {
        mClinicalList = ArrayList()
    }

    fun setClinicalList(clinicalList: List<Clinical>) {
        mClinicalList.clear()
        mClinicalList.addAll(clinicalList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClinicalAdapter.ClinicalHolder {
        mContext = parent.context
        // Any context that lacks OnClinicalAdapterListener makes the adapter throw when it creates
        // its first row.
        if (mContext is OnClinicalAdapterListener)
            mOnClinicalAdapterListener = mContext as OnClinicalAdapterListener
        else
            throw RuntimeException("$mContext doit implémenter OnClinicalAdapterListener")

        val mRootView = LayoutInflater.from(mContext).inflate(R.layout.adapter_clinical, parent, false)
        return ClinicalHolder(mRootView)
    }

    override fun onBindViewHolder(holder: ClinicalAdapter.ClinicalHolder, position: Int) {
        holder.title.text = mClinicalList[position].name
        holder.title.typeface = U.getFontPacifico(mContext)
        holder.description.text = mClinicalList[position].description
        Image.with(mContext).load(mClinicalList[position].image).noFade().into(holder.image)
        // Both strings insert U.stringForPricing output into their resource formats, using price
        // for the BO text and ba for the BA text.
        holder.price.text = mContext.getString(R.string.NB_BO, U.stringForPricing(mClinicalList[position].price))
        holder.ba.text = mContext.getString(R.string.NB_BA, U.stringForPricing(mClinicalList[position].ba))
        holder.item.setOnClickListener {
            // Reads adapterPosition when the tap happens rather than the bound position, so the
            // value reflects moves since binding; RecyclerView returns NO_POSITION (-1) for a
            // holder that is being removed.
            mOnClinicalAdapterListener?.onClickItem(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return mClinicalList.size
    }

    inner class ClinicalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView
        var description: TextView
        var image: ImageView
        var item: RelativeLayout
        var price: TextView
        var ba: TextView

        init {
            title = itemView.findViewById(R.id.adapter_clinical_title)
            description = itemView.findViewById(R.id.adapter_clinical_description)
            image = itemView.findViewById(R.id.adapter_clinical_image)
            item = itemView.findViewById(R.id.adapter_clinical_layout)
            // The ba field reads the view with the id adapter_clinical_win, not a view whose id
            // contains ba.
            ba = itemView.findViewById(R.id.adapter_clinical_win)
            price = itemView.findViewById(R.id.adapter_clinical_price)
        }
    }

    interface OnClinicalAdapterListener {
        fun onClickItem(position: Int)
    }
}
