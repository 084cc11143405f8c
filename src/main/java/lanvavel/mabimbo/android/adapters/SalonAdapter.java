/*
 * Lists Salon entries as cards. Each row shows the name in the Pacifico font, the description, an
 * image chosen by position, and the price and ba amounts. A tap on the card layout reports the
 * row's current adapter position to the Context, which the constructor requires to implement
 * OnSalonAdapterListener. setTutoPosition starts a tutorial mode that outlines one row in blue and
 * strips the item background and itemView click listener from the others; -1 turns the mode off.
 * setTutoPosition only stores the value, so the caller must trigger a rebind, for example with
 * setSalonList or notifyDataSetChanged, before the change shows.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Salon;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class SalonAdapter extends RecyclerView.Adapter<SalonAdapter.SalonHolder> {
    private Context context;
    private OnSalonAdapterListener onSalonAdapterListener;
    private List<Salon> salonList;

    /**
     * -1 means no tutorial row. Any value above -1 is the position of the highlighted row.
     */
    private int tutoPosition = -1;

    /**
     * Starts with an empty list, so getItemCount returns 0 until setSalonList supplies data.
     */
    public SalonAdapter(Context context) {
        this(context, new ArrayList<>());
    }

    public SalonAdapter(Context context, List<Salon> salonList) {
        this.context = context;
        this.salonList = salonList;
        // The check runs at construction, so a host that doesn't implement the listener fails when
        // the adapter is built, not when a row is tapped.
        if (!(context instanceof OnSalonAdapterListener))
            throw new RuntimeException(context.toString() + " doit impl\u00e9menter OnClinicalAdapterListener");
        this.onSalonAdapterListener = ((OnSalonAdapterListener) context);
    }

    public void setSalonList(List<Salon> salonList) {
        this.salonList = salonList;
        this.notifyDataSetChanged();
    }

    @Override
    public SalonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_salon, parent, false);
        return new SalonHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final SalonHolder holder, int position) {
        holder.title.setText(salonList.get(position).getName());
        holder.title.setTypeface(U.getFontPacifico(context));

        holder.description.setText(salonList.get(position).getDescription());

        // The image depends on the position, not on the Salon. Positions 0 to 3 each get a fixed
        // drawable, and later positions get no image.
        if (position == 0)
            holder.image.setImageResource(R.drawable.salon_coiffeurpng);
        else if (position == 1)
            holder.image.setImageResource(R.drawable.salon_estheticienne);
        else if (position == 2)
            holder.image.setImageResource(R.drawable.salon_tatoueur);
        else if (position == 3)
            holder.image.setImageResource(R.drawable.beaute_tint);
        else
            holder.image.setImageDrawable(null);

        // Both amounts go through U.stringForPricing before being placed into the NB_BO and NB_BA
        // format strings.
        holder.price.setText(context.getString(R.string.NB_BO, U.stringForPricing(salonList.get(position).getPrice())));
        holder.ba.setText(context.getString(R.string.NB_BA, U.stringForPricing(salonList.get(position).getBa())));

        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the reported index follows later
                // moves of the row. This listener sits on item, so it stays in place during
                // tutorial mode.
                onSalonAdapterListener.onClickSalonItem(holder.getAdapterPosition());
            }
        });

        // With tutoPosition at -1, rows have their tutorial background cleared and their item
        // background restored. While a
        // tutorial position is set, every other row also loses its item background and its
        // itemView click listener.
        if (position != tutoPosition) {
            U.setBackground(holder.tutoLayout, null);
            if (tutoPosition > -1) {
                holder.itemView.setOnClickListener(null);
                U.setBackground(holder.item, null);
            } else {
                U.setBackground(holder.item, holder.itemBackground);
            }
        } else {
            // The tutorial row only gets the blue tutorial layer. Its item background stays as
            // this holder last had it.
            U.setBackground(holder.tutoLayout, U.getDrawable(context, R.drawable.ui_background_tuto_cell_blue));
        }
    }

    @Override
    public int getItemCount() {
        return salonList != null ? salonList.size() : 0;
    }

    public void setTutoPosition(int tutoPosition) {
        this.tutoPosition = tutoPosition;
    }

    protected class SalonHolder extends RecyclerView.ViewHolder {
        public RelativeLayout item;
        public TextView title;
        public TextView description;
        public ImageView image;
        public TextView ba;
        public TextView price;
        public RelativeLayout tutoLayout;
        /**
         * Captured from the inflated layout before any binding clears it, so the non-tutorial
         * branch can put it back once tutorial mode ends.
         */
        private Drawable itemBackground;

        public SalonHolder(View itemView) {
            super(itemView);
            item = (RelativeLayout) itemView.findViewById(R.id.adapter_salon_layout);
            title = (TextView) itemView.findViewById(R.id.adapter_salon_title);
            description = (TextView) itemView.findViewById(R.id.adapter_salon_description);
            image = (ImageView) itemView.findViewById(R.id.adapter_salon_image);
            ba = (TextView) itemView.findViewById(R.id.adapter_salon_win);
            price = (TextView) itemView.findViewById(R.id.adapter_salon_price);
            tutoLayout = (RelativeLayout) itemView.findViewById(R.id.adapter_salon_tuto);
            itemBackground = item.getBackground();
        }
    }

    public interface OnSalonAdapterListener {
        void onClickSalonItem(int position);
    }
}
