/*
 * Shows a list of Immo items as cards, each with its title, an image, buy, rent and sell prices, a
 * level and a BA gain. Whether the row holding houseId shows an action button, and which prices it
 * shows, depends on the renter and owner flags. Taps on the card or on its button go to the
 * Context, which must implement OnImmoAdapterListener and receives the bound position. While a
 * tutorial is running at level 39, only the first row stays clickable and is highlighted. Call
 * setRenter, setOwner and setHouseId before setImmos, because only setImmos triggers a redraw.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Immo;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class ImmoAdapter extends RecyclerView.Adapter<ImmoAdapter.ImmoHolder> {

    private Context                   context;
    private List<Immo>         immos;
    private OnImmoAdapterListener onImmoAdapterListener;
    /**
     * These flags and houseId are read only in onBindViewHolder, so changing them has no visible
     * effect until rows are bound again.
     */
    private boolean isRenter = false;
    private boolean isOwner = false;
    /**
     * Compared with each item's id to find the user's own house; with the default 0, no row is
     * treated as the user's unless an item has id 0.
     */
    private int houseId = 0;

    /**
     * Fails at construction if the Context cannot receive click callbacks, rather than at the
     * first tap.
     */
    public ImmoAdapter(Context context) {
        this.context = context;
        this.immos = new ArrayList<>();

        if (context instanceof OnImmoAdapterListener) {
            this.onImmoAdapterListener = (OnImmoAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnImmoAdapterListener");
        }
    }

    /**
     * The list is kept by reference, not copied; passing null is tolerated because getItemCount
     * then reports 0.
     */
    public void setImmos(List<Immo> immos) {
        this.immos = immos;
        this.notifyDataSetChanged();
    }

    public void setRenter(boolean renter) {
        this.isRenter = renter;
    }

    public void setOwner(boolean owner) {
        this.isOwner = owner;
    }

    public void setHouseId(int houseId) {
        this.houseId = houseId;
    }

    @Override
    public ImmoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_immo, parent, false);
        return new ImmoHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final ImmoHolder holder, final int position) {

        // Only the row whose id equals houseId can show the action button; every other row hides
        // it and shows the buy and rent prices.
        if (this.immos.get(position).getId() == this.houseId) {
            // A renter of this house sees a leave button and the daily rent, without the sell or
            // buy prices.
            if (this.isRenter) {
                holder.immoButton.setVisibility(View.VISIBLE);
                holder.immoPriceSell.setVisibility(View.GONE);
                holder.immoPriceLoc.setVisibility(View.VISIBLE);
                holder.immoPriceBuy.setVisibility(View.GONE);
                holder.immoLevel.setVisibility(View.VISIBLE);
                holder.immoWin.setVisibility(View.VISIBLE);
                holder.immoButton.setText(this.context.getString(R.string.IMMO_LEAVE_BTN));
            } else if (this.isOwner) {
                holder.immoButton.setVisibility(View.VISIBLE);
                holder.immoPriceSell.setVisibility(View.VISIBLE);
                holder.immoPriceLoc.setVisibility(View.GONE);
                holder.immoPriceBuy.setVisibility(View.VISIBLE);
                holder.immoLevel.setVisibility(View.VISIBLE);
                holder.immoWin.setVisibility(View.VISIBLE);
                holder.immoButton.setText(this.context.getString(R.string.IMMO_SELL_BTN));

            }
        } else {
            // Each visibility is set explicitly because holders are recycled and may still carry
            // the state of an earlier row.
            holder.immoButton.setVisibility(View.GONE);
            holder.immoPriceSell.setVisibility(View.GONE);
            holder.immoPriceLoc.setVisibility(View.VISIBLE);
            holder.immoPriceBuy.setVisibility(View.VISIBLE);
            holder.immoLevel.setVisibility(View.VISIBLE);
            holder.immoWin.setVisibility(View.VISIBLE);
        }

        holder.title.setText(this.immos.get(position).getTitle());
        Typeface tf = U.getFontPacifico(this.context);
        holder.title.setTypeface(tf);
        // Only a positive id is loaded. Otherwise the ImageView is cleared.
        if (this.immos.get(position).getImageResId() > 0) {
            holder.image.setImageResource(this.immos.get(position).getImageResId());
        } else {
            holder.image.setImageDrawable(null);
        }
        // Amounts go through U.stringForPricing; rent uses a per-day format string, while buy and
        // sell append the BO unit string.
        holder.priceBuy.setText(" " + U.stringForPricing(this.immos.get(position).getPriceBuy()) + " " + this.context.getString(R.string.BO));
        holder.priceLoc.setText(" " + this.context.getString(R.string.NB_BO_BY_DAY, U.stringForPricing(this.immos.get(position).getPriceLoc())));
        holder.priceSell.setText(" " + U.stringForPricing(this.immos.get(position).getPriceSell()) + " " + this.context.getString(R.string.BO));

        holder.level.setText(" " + String.valueOf(this.immos.get(position).getLevel()));
        holder.winBA.setText(" " + String.valueOf(this.immos.get(position).getWinBA()) + " " + this.context.getString(R.string.BA));

        // The card and the button both report the position captured at bind time, so the listener
        // has to look up the item itself.
        holder.immoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImmoAdapterListener.onClickImmoItem(position);
            }
        });

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImmoAdapterListener.onClickImmoItem(position);
            }
        });

        // With no tutorial, the else branch resets the background and re-enables the card, undoing
        // any tutorial styling left on a recycled holder.
        if (Tutorial.hasTuto(this.context)) {
            Tutorial tutorial = Tutorial.getInstance(this.context);
            switch (tutorial.getLevel()) {
                // tutorial step: only the first item stays clickable
                case 39:
                    // The first row gets a fresh click listener, vertical padding of margin_5, and
                    // the blue tutorial background.
                    if (position == 0) {
                        holder.item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onImmoAdapterListener.onClickImmoItem(position);
                            }
                        });
                        holder.cell.setPadding(
                                holder.cell.getPaddingLeft(),
                                context.getResources().getDimensionPixelSize(R.dimen.margin_5),
                                holder.cell.getPaddingRight(),
                                context.getResources().getDimensionPixelSize(R.dimen.margin_5)
                        );
                        holder.item.setEnabled(true);
                        holder.cell.setBackgroundResource(R.drawable.ui_background_tuto_cell_blue);
                    } else {
                        // Every other row loses its click listener and is disabled and greyed, so
                        // only the first item can be chosen at this step.
                        holder.item.setOnClickListener(null);
                        holder.item.setEnabled(false);
                        holder.cell.setBackgroundResource(R.drawable.ui_background_grey);
                    }
                    break;
            }
        } else {
            holder.cell.setBackgroundResource(0);
            holder.item.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return this.immos != null ? this.immos.size() : 0;
    }

    /**
     * Caches the views of one adapter_immo row; the LinearLayout fields wrap each value so a whole
     * label-and-value pair can be shown or hidden together.
     */
    protected class ImmoHolder extends RecyclerView.ViewHolder {

        public TextView  title;
        public ImageView image;
        public TextView  priceBuy;
        public TextView  priceLoc;
        public TextView  priceSell;
        public TextView level;
        public TextView winBA;
        private LinearLayout item;
        private RelativeLayout cell;
        private LinearLayout immoPriceBuy;
        private LinearLayout immoPriceSell;
        private LinearLayout immoPriceLoc;
        private LinearLayout immoWin;
        private LinearLayout immoLevel;

        private Button immoButton;

        public ImmoHolder(View itemView) {
            super(itemView);
            this.item = (LinearLayout) itemView.findViewById(R.id.adapter_immo_layout);
            this.title = (TextView) itemView.findViewById(R.id.adapter_immo_title);
            this.image = (ImageView) itemView.findViewById(R.id.adapter_immo_image);
            this.priceBuy = (TextView) itemView.findViewById(R.id.adapter_immo_price_buy);
            this.priceLoc = (TextView) itemView.findViewById(R.id.adapter_immo_price_loc);
            this.priceSell = (TextView) itemView.findViewById(R.id.adapter_immo_price_sell);
            this.level = (TextView) itemView.findViewById(R.id.adapter_immo_level);
            this.winBA = (TextView) itemView.findViewById(R.id.adapter_immo_ba);
            this.immoButton = (Button) itemView.findViewById(R.id.adapter_immo_action);
            this.cell = (RelativeLayout) itemView.findViewById(R.id.adapter_immo_cell);
            this.immoPriceBuy = (LinearLayout) itemView.findViewById(R.id.adapter_immo_price_buy_text);
            this.immoPriceSell= (LinearLayout) itemView.findViewById(R.id.adapter_immo_price_sell_text);
            this.immoPriceLoc = (LinearLayout) itemView.findViewById(R.id.adapter_immo_price_loc_text);
            this.immoWin = (LinearLayout) itemView.findViewById(R.id.adapter_immo_ba_text);
            this.immoLevel = (LinearLayout) itemView.findViewById(R.id.adapter_immo_level_text);
        }
    }

    public interface OnImmoAdapterListener {
        void onClickImmoItem(int position);
    }
}
