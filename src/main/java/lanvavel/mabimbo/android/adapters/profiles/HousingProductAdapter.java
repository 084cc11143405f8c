/*
 * An adapter that lists housing products, each showing a name, description, win text and image.
 * When more than one item remains, the name gets a remaining/count suffix. After the first layout
 * pass, the image's maximum height is capped from the measured heights of the three text views.
 * Row taps hand the bound Product to the host context when that context implements
 * OnHousingProductAdapterListener.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

/**
 * Adapter for Housing product
 */
public class HousingProductAdapter extends RecyclerView.Adapter<HousingProductAdapter.HousingProductHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and used later for image loading.
     */
    private Context context;
    private List<Product> products;

    /**
     * Null when the host context doesn't implement the interface, in which case rows get no click
     * handler.
     */
    private OnHousingProductAdapterListener onHousingProductAdapterListener;

    /**
     * Replaces the list and rebinds all rows.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public HousingProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;

        // Set context of parent
        this.context = parent.getContext();
        // A missing listener is tolerated here, unlike PetInfoAdapter, which throws.
        if (context instanceof OnHousingProductAdapterListener) {
            onHousingProductAdapterListener = (OnHousingProductAdapterListener) context;
        }

        // Inflater of layout
        view = LayoutInflater.from(context).inflate(R.layout.adapter_housing_product, parent, false);

        return new HousingProductHolder(view);
    }

    @Override
    public void onBindViewHolder(final HousingProductHolder holder, int position) {
        final Product product = products.get(position);

        String title = product.getName();

        // With rest 3 and count 5 the title becomes "Name (3/5)"; with rest 0 or 1 it is the bare
        // name.
        if (product.getRest() > 1) {
            title += " (" + product.getRest() + "/" + product.getCount() + ")";
        }

        holder.title.setText(title);
        holder.desc.setText(product.getDesc());
        holder.win.setText(product.getWin());

        // Waits for layout so the text heights are measured, then removes itself after the first
        // pass. A new listener is added on each bind.
        holder.item.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The image may be at most twice the combined text height: 40 + 60 + 30 = 130 px
                // of text gives a maximum of 260 px.
                holder.img.setMaxHeight((holder.title.getHeight() + holder.desc.getHeight() + holder.win.getHeight()) * 2);
                U.removeGlobalLayoutListener(this, holder.item);
            }
        });


        Image.with(context).load(product.getImg()).into(holder.img);

        // The Product captured at bind time is what the tap reports.
        if (onHousingProductAdapterListener != null) {
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHousingProductAdapterListener.onChoiceProduct(product);
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.products == null ? 0 : this.products.size();
    }

    /**
     * Custom Holder of Housing Product
     */
    protected class HousingProductHolder extends RecyclerView.ViewHolder {

        public LinearLayout item;
        public TextView title;
        public TextView desc;
        public TextView win;
        public ImageView img;

        /**
         * Each cast must match the view types in adapter_housing_product.
         */
        public HousingProductHolder(View itemView) {
            super(itemView);

            this.item  = (LinearLayout) itemView.findViewById(R.id.housing_product_item);
            this.title = (TextView)     itemView.findViewById(R.id.housing_product_title);
            this.desc  = (TextView)     itemView.findViewById(R.id.housing_product_desc);
            this.win   = (TextView)     itemView.findViewById(R.id.housing_product_win);
            this.img   = (ImageView)    itemView.findViewById(R.id.housing_product_img);

        }

    }

    /**
     * Listener for HousingProductAdapter
     */
    public interface OnHousingProductAdapterListener {
        void onChoiceProduct(Product product);
    }

}
