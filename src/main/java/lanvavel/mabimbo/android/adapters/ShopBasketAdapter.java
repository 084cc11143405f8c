/*
 * Shows the shopping basket as rows with a thumbnail, a quantity prefixed with x, a name and a
 * price, each with a delete button. The delete button reports the ShopBasket id, not its position,
 * to an OnShopBasketAdapterListener taken from the parent's Context when that Context implements
 * the interface. Otherwise taps on delete do nothing. setShopBasket replaces the list and redraws
 * all rows, and a null list shows none.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.ShopBasket;
import lanvavel.mabimbo.android.old.lib.Global;

import java.util.List;

public class ShopBasketAdapter extends RecyclerView.Adapter<ShopBasketAdapter.ShopBasketHolder> {

    private Context context;
    private OnShopBasketAdapterListener onShopBasketAdapterListener;

    private List<ShopBasket> shopBaskets;

    public ShopBasketAdapter() {
    }

    public void setShopBasket(List<ShopBasket> shopBaskets) {
        this.shopBaskets = shopBaskets;
        this.notifyDataSetChanged();
    }

    @Override
    public ShopBasketHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Context and listener are refreshed each time a holder is created. Binding relies on this
        // context having been set first.
        context = parent.getContext();
        if (context instanceof OnShopBasketAdapterListener) {
            onShopBasketAdapterListener = (OnShopBasketAdapterListener) context;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_shop_basket, parent, false);
        return new ShopBasketHolder(view);
    }

    @Override
    public void onBindViewHolder(ShopBasketHolder holder, int position) {
        final ShopBasket basket = shopBaskets.get(position);

        // Global.getUrlThumb builds the thumbnail URL from the item's image URL and the argument
        // 1, and the Image helper loads it into the row's ImageView.
        Image.with(context).load(Global.getUrlThumb(basket.getImageUrl(), 1)).into(holder.image);
        // A quantity of 3 shows as x3.
        holder.quantity.setText("x".concat(String.valueOf(basket.getQuantity())));
        holder.name.setText(basket.getName().concat("....................................................."));
        // The price goes into the NB_BO format as returned, without passing through
        // U.stringForPricing.
        holder.price.setText(context.getString(R.string.NB_BO, basket.getPrice()));

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check covers hosts whose Context doesn't implement the listener.
                if (onShopBasketAdapterListener != null) {
                    onShopBasketAdapterListener.onDeleteProduct(basket.getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shopBaskets == null ? 0 : shopBaskets.size();
    }

    public interface OnShopBasketAdapterListener {
        void onDeleteProduct(int id);
    }

    protected class ShopBasketHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView quantity;
        public TextView name;
        public TextView price;
        public ImageView delete;

        public ShopBasketHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.adapter_shop_basket_image);
            quantity = (TextView) itemView.findViewById(R.id.adapter_shop_basket_quantity);
            name = (TextView) itemView.findViewById(R.id.adapter_shop_basket_name);
            price = (TextView) itemView.findViewById(R.id.adapter_shop_basket_price);
            delete = (ImageView) itemView.findViewById(R.id.adapter_shop_basket_delete);
        }
    }
}
