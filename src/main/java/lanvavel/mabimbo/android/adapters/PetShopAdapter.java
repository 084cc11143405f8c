/*
 * Shows shop entries as rows with a title in the Pacifico font, an image and a description, and
 * reports the index of a tapped row to the context given at construction. That context must
 * implement OnPetShopAdapterListener, or the constructor throws a RuntimeException; setPetShopList
 * swaps the data and redraws all rows.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.PetShop;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class PetShopAdapter extends RecyclerView.Adapter<PetShopAdapter.PetShopHolder>
{
    private List<PetShop> petshopList;
    private Context context;

    public PetShopAdapter(Context context)
    {
        // Begins with an empty list, so no rows show until setPetShopList is called.
        this(context, new ArrayList<PetShop>());
    }

    public PetShopAdapter(Context context, List<PetShop> petshopList)
    {
        this.context = context;
        this.petshopList = petshopList;
        if(!(context instanceof OnPetShopAdapterListener))
            throw new RuntimeException(context.toString() + " doit implémenter OnPetShopAdapterListener");

        this.onPetShopAdapterListener = (OnPetShopAdapterListener)context;
    }

    /**
     * A null list is accepted and shown as zero rows.
     */
    public void setPetShopList(List<PetShop> petshopList)
    {
        this.petshopList = petshopList;
        notifyDataSetChanged();
    }
    @Override
    public PetShopHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_petshop, parent, false);
        return new PetShopHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final PetShopHolder holder, int position)
    {
        holder.title.setText(petshopList.get(position).getTitle());
        // The font is fetched again on every bind.
        holder.title.setTypeface(U.getFontPacifico(context));
        // The image comes from a drawable resource id held by the entry.
        holder.image.setImageResource(petshopList.get(position).getImgId());
        holder.description.setText(petshopList.get(position).getDescription());

        holder.item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the holder's adapter position at tap time, not the bound position, so the
                // index matches the list as it is when tapped.
                onPetShopAdapterListener.onClickItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return petshopList != null ? petshopList.size() : 0;
    }

    public interface OnPetShopAdapterListener
    {
        /**
         * Receives the index of the tapped row in the current list.
         */
        void onClickItem(int position);
    }

    private OnPetShopAdapterListener onPetShopAdapterListener;

    protected class PetShopHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout item;
        public TextView title;
        public ImageView image;
        public TextView description;

        public PetShopHolder(View itemView)
        {
            super(itemView);
            this.item = (RelativeLayout)itemView.findViewById(R.id.adapter_petshop_layout);
            this.title = (TextView) itemView.findViewById(R.id.adapter_petshop_title);
            this.image = (ImageView) itemView.findViewById(R.id.adapter_petshop_image);
            this.description = (TextView) itemView.findViewById(R.id.adapter_petshop_description);
        }
    }
}
