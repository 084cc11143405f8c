/*
 * Lists pets for sale with a name, a formatted price and a body image fetched from the server. It
 * tells the host context when a row is tapped and each time an image finishes loading. The list is
 * fixed at construction and defaults to empty. The context must implement
 * OnPetShopListAdapterListener or the constructor throws a RuntimeException.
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
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Pet;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.U;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class PetShopListAdapter extends RecyclerView.Adapter<PetShopListAdapter.PetShopListHolder>
{

    private boolean   hasResize = false;
    private Context   context;
    private List<Pet> petList;

    public PetShopListAdapter(Context context)
    {
        // Without a list the adapter shows no rows, since there is no setter to add one later.
        this(context, new ArrayList<Pet>());
    }

    public PetShopListAdapter(Context context, List<Pet> petList)
    {
        this.context = context;
        this.petList = petList;
        if(!(context instanceof OnPetShopListAdapterListener))
            throw new RuntimeException(context.toString() + " doit implémenter OnPetShopListAdapterListener");

        this.onPetShopListAdapterListener = (OnPetShopListAdapterListener)context;
    }

    @Override
    public PetShopListHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_pet_shop_list, parent, false);
        return new PetShopListHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final PetShopListHolder holder, int position)
    {
        holder.name.setText(petList.get(position).getName());
        // The price is formatted by U.stringForPricing and inserted into the NB_BO string
        // resource.
        holder.price.setText(context.getString(R.string.NB_BO, U.stringForPricing( petList.get(position).getPrice())));
        // The image URL is the site base URL, then /modules/pet/img/body/, then the pet id and
        // .png; for example, id 12 ends in /modules/pet/img/body/12.png.
        Image.with(context).load(Site.getInstance().getBaseUrl() + "/modules/pet/img/body/" + petList.get(position).getId() + ".png").into(holder.image, new Callback()
        {
            @Override
            public void onSuccess()
            {
                // Called once per successful load, so several rows give several calls, and a
                // recycled row that loads a new image calls it again.
                onPetShopListAdapterListener.onImageLoad();
            }

            // Failed loads are ignored and the host is not told.
            @Override
            public void onError()
            {

            }
        });

        holder.item.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the holder's adapter position at tap time; the value the listener receives
                // is a list position.
                onPetShopListAdapterListener.onClickPetItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return petList != null ? petList.size() : 0;
    }

    public interface OnPetShopListAdapterListener
    {
        void onClickPetItem(int id);
        /**
         * Fired after each image that loads successfully.
         */
        void onImageLoad();
    }

    private PetShopListAdapter.OnPetShopListAdapterListener onPetShopListAdapterListener;

    protected class PetShopListHolder extends RecyclerView.ViewHolder
    {
        public RelativeLayout item;
        public ImageView image;
        public TextView name;
        public TextView price;

        public PetShopListHolder(View itemView)
        {
            super(itemView);
            this.item = (RelativeLayout)itemView.findViewById(R.id.adapter_pet_shop_list_item);
            this.image = (ImageView) itemView.findViewById(R.id.adapter_pet_shop_list_image);
            this.name = (TextView) itemView.findViewById(R.id.adapter_pet_shop_list_name);
            this.price = (TextView) itemView.findViewById(R.id.adapter_pet_shop_list_price);
        }
    }
}
