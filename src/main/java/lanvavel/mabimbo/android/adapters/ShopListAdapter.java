/*
 * Lists shop categories as named rows in the Pacifico font. Each row is tinted with a header color
 * chosen from the item's params string. getBackgroundResource parses that string and resolves a
 * color resource by name, and onBindViewHolder applies the color only when one is found. Taps go
 * to an OnShopListAdapterListener that is either set through setOnShopListAdapterListener or taken
 * from the parent Context in onCreateViewHolder. When the Context implements the interface, it
 * replaces any listener set earlier.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.ShopListItem;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ShopListAdapter extends RecyclerView.Adapter<ShopListAdapter.ShopListHolder> {

    private Context context;
    private OnShopListAdapterListener onShopListAdapterListener;

    private List<ShopListItem> shopListItems;

    public void setShopListList(List<ShopListItem> shopListItems) {
        this.shopListItems = shopListItems;
        this.notifyDataSetChanged();
    }

    @Override
    public ShopListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        if (context instanceof OnShopListAdapterListener) {
            onShopListAdapterListener = (OnShopListAdapterListener) context;
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_shop_list, parent, false);
        return new ShopListHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ShopListHolder holder, int position) {
        final ShopListItem shopListItem = shopListItems.get(position);

        // Every "- " sequence is removed, so "Hats - Caps" shows as "Hats Caps".
        holder.name.setText(shopListItem.getName().replace("- ", ""));
        holder.name.setTypeface(U.getFontPacifico(context));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShopListAdapterListener != null)
                    onShopListAdapterListener.onClickItem(shopListItem);
            }
        });

        int backgroundResource = getBackgroundResource(shopListItem);

        // When no color resource matches, the name keeps whatever background it had, including one
        // left by a recycled row.
        if (backgroundResource != 0) {
            holder.name.setBackgroundColor(U.getColor(context, backgroundResource));
        }
    }

    /**
     * For params "s-2_tpi-5", the loop yields s "2" and tpi "5". The lookup tries
     * color/shop_color_header_tpi_5 and, if getIdentifier returns 0, falls back to
     * color/shop_color_header_s_2. Without an s pair, s stays "0", giving shop_color_header_s_0. A
     * return of 0 means neither name exists.
     */
    private int getBackgroundResource(ShopListItem shopListItem) {
        String[] tab = shopListItem.getParams().split("_"); // key-value pairs such as s and tpi
        String s = "0"; // default
        String tpi = "";
        for (String s1 : tab) {
            // A pair whose key is s or tpi must carry "-" and a value, because tab2[1] is read.
            // Pairs with other keys are ignored, and a later duplicate key overwrites an earlier
            // one.
            String[] tab2 = s1.split("-");
            if (tab2[0].equals("s")) {
                s = tab2[1];
            } else if (tab2[0].equals("tpi")) {
                tpi = tab2[1];
            }
        }

        int id = 0;
        if (tpi.equals("")) {
            id = context.getResources().getIdentifier("color/shop_color_header_s_" + s, null, context.getPackageName());
        } else {
            id = context.getResources().getIdentifier("color/shop_color_header_tpi_" + tpi, null, context.getPackageName());
        }

        // If the tpi name has no resource, the s name is tried. When tpi was empty, this repeats
        // the same lookup.
        if (id == 0) {
            id = context.getResources().getIdentifier("color/shop_color_header_s_" + s, null, context.getPackageName());
        }

        U.log("background : " + id + "/" + s + "/" + tpi + "/" + shopListItem.getParams());
        return id;
    }

    @Override
    public int getItemCount() {
        return shopListItems != null ? shopListItems.size() : 0;
    }

    /**
     * A listener set here is overwritten by onCreateViewHolder when the parent Context implements
     * the interface, so it takes effect only for other hosts.
     */
    public void setOnShopListAdapterListener(OnShopListAdapterListener onShopListAdapterListener) {
        this.onShopListAdapterListener = onShopListAdapterListener;
    }

    class ShopListHolder extends RecyclerView.ViewHolder {
        private TextView name;

        ShopListHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.adapter_shop_list_name);
        }
    }

    public interface OnShopListAdapterListener {
        void onClickItem(ShopListItem shopListItem);
    }
}
