/*
 * Lists Game entries, each showing a title, description, win text and an image loaded through the
 * Image helper, and reports taps to the hosting Context. onCreateViewHolder requires that Context
 * to implement OnGameAdapterListener, and the click listeners send it the holder's adapter
 * position. While a tutorial is active, onBindViewHolder reads the tutorial level. At levels 6–7,
 * 22 and 36, only one game id (11, 8 and 9 respectively) stays clickable and is highlighted; every
 * other row is dimmed and cannot be clicked.
 */
package lanvavel.mabimbo.android.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import lanvavel.mabimbo.android.R
import lanvavel.mabimbo.android.helpers.Tutorial
import lanvavel.mabimbo.android.helpers.image.Image
import lanvavel.mabimbo.android.models.Entities.Game

class GameAdapter : RecyclerView.Adapter<GameAdapter.GameHolder>() {

    /**
     * Owned by the adapter: setGameList copies elements in, so later changes to the caller's list
     * are not seen until it is passed again.
     */
    private val mGameList = ArrayList<Game>()
    private lateinit var mContext: Context
    private var mOnGameAdapterListener: OnGameAdapterListener? = null

    /**
     * Replaces the whole contents and redraws every row; an empty list clears the display.
     */
    fun setGameList(gameList: List<Game>) {
        mGameList.clear()
        mGameList += gameList

        notifyDataSetChanged()
    }

    inner class GameHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var title: TextView = itemView.findViewById(R.id.game_title)
        var img: ImageView = itemView.findViewById(R.id.game_img)
        var desc: TextView = itemView.findViewById(R.id.game_desc)
        var win: TextView = itemView.findViewById(R.id.game_win)
        var tuto: LinearLayout = itemView.findViewById(R.id.game_data)
    }

    /**
     * Sets both the context and the listener before any bind happens, so the null checks in the
     * click listeners only matter if that order changes.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameHolder {

        mContext = parent.context
        if (mContext is OnGameAdapterListener)
            mOnGameAdapterListener = mContext as OnGameAdapterListener
        else
            throw RuntimeException("$mContext doit implémenter OnGameAdapterListener")


        return GameHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_game, parent, false))
    }

    override fun onBindViewHolder(holder: GameHolder, position: Int) {
        val current = mGameList[position]
        holder.title.text = current.name
        holder.desc.text = current.desc
        holder.win.text = current.win
        // Loads into the holder's ImageView on each bind, so a recycled holder gets the image of
        // its new row.
        Image.with(mContext).load(current.image).into(holder.img)

        // The default tap handler; in tutorial branches it is replaced, or removed by passing
        // null.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (mOnGameAdapterListener != null)
                    mOnGameAdapterListener!!.onClick(holder.adapterPosition)
            }
        })

        // At tutorial levels other than those listed, and when no tutorial is active, the default
        // handler and the layout's own backgrounds are kept.
        if (Tutorial.hasTuto(mContext)) {
            when (Tutorial.getInstance().getLevel(mContext)) {

                // Example: at level 6 the row with game id 11 gets the highlight backgrounds and a
                // click handler, and all other rows lose theirs.
                6, 7 -> {
                    if (current.id == 11) {
                        holder.itemView.setBackgroundResource(R.drawable.background_item_button)
                        holder.tuto.setBackgroundResource(R.drawable.ui_background_tuto_cell_blue)

                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                if (mOnGameAdapterListener != null)
                                    mOnGameAdapterListener!!.onClick(holder.adapterPosition)
                            }
                        })

                    } else {
                        // Dimmed rows also have their tuto background cleared with resource 0, so
                        // a holder that was highlighted before does not stay highlighted.
                        holder.itemView.setBackgroundResource(R.drawable.shop_background_product_alpha)
                        holder.itemView.setOnClickListener(null)
                        holder.tuto.setBackgroundResource(0)
                    }
                }
                // Same pattern as levels 6 and 7, with game id 8 as the only active row.
                22 -> {
                    if (current.id == 8) {
                        holder.itemView.setBackgroundResource(R.drawable.background_item_button)
                        holder.tuto.setBackgroundResource(R.drawable.ui_background_tuto_cell_blue)

                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                if (mOnGameAdapterListener != null)
                                    mOnGameAdapterListener!!.onClick(holder.adapterPosition)
                            }
                        })

                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.shop_background_product_alpha)
                        holder.itemView.setOnClickListener(null)
                        holder.tuto.setBackgroundResource(0)
                    }
                }

                // Same pattern again, with game id 9 as the only active row.
                36 -> {
                    if (current.id == 9) {
                        holder.itemView.setBackgroundResource(R.drawable.background_item_button)
                        holder.tuto.setBackgroundResource(R.drawable.ui_background_tuto_cell_blue)

                        holder.itemView.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                if (mOnGameAdapterListener != null)
                                    mOnGameAdapterListener!!.onClick(holder.adapterPosition)
                            }
                        })

                    } else {
                        holder.itemView.setBackgroundResource(R.drawable.shop_background_product_alpha)
                        holder.itemView.setOnClickListener(null)
                        holder.tuto.setBackgroundResource(0)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mGameList.size
    }

    /**
     * Gets the adapter position of the tapped row, which is an index into the list last passed to
     * setGameList.
     */
    interface OnGameAdapterListener {
        fun onClick(position: Int)
    }
}
