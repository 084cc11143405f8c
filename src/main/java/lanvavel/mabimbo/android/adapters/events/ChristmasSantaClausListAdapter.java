/*
 * Shows a list of Product rows, each with a name, two prices, an image and a delete button. The
 * hosting Context must implement OnChristmasSantaClausListAdapterListener: onCreateViewHolder
 * casts it to that interface and throws otherwise. The delete button then reports its row's
 * product through that listener. removeProduct drops a single product and animates only its row,
 * instead of redrawing the whole list as the setter does.
 */
package lanvavel.mabimbo.android.adapters.events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ChristmasSantaClausListAdapter extends RecyclerView.Adapter<ChristmasSantaClausListAdapter.ChristmasSantaClausListHolder> {

    private Context mContext;
    private List<Product> mProducts;
    private OnChristmasSantaClausListAdapterListener mOnChristmasSantaClausListAdapterListener;

    /**
     * Implemented by the hosting Context. It is called with the product whose delete button was
     * tapped.
     */
    public interface OnChristmasSantaClausListAdapterListener {
        void onDeleteProduct(Product product);
    }

    public ChristmasSantaClausListAdapter() {

    }

    public void setChristmasSantaClausListList(List<Product> products) {
        mProducts = products;
        notifyDataSetChanged();
    }

    /**
     * Finds the product with indexOf, which compares by equals and takes the first match, then
     * removes that index from the held list. The product must be in the list, because indexOf
     * returns -1 otherwise and remove(-1) throws.
     */
    public void removeProduct(Product product) {
        int indexProduct = mProducts.indexOf(product);

        mProducts.remove(indexProduct);
        notifyItemRemoved(indexProduct);
        notifyItemChanged(indexProduct);
    }

    @Override
    public ChristmasSantaClausListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        // Checked each time a holder is created, so a host without the interface fails when the
        // first row is built rather than later on a click.
        if (mContext instanceof OnChristmasSantaClausListAdapterListener) {
            mOnChristmasSantaClausListAdapterListener = (OnChristmasSantaClausListAdapterListener) mContext;
        } else {
            throw new RuntimeException(mContext.toString()
                    + " doit implémenter OnChristmasSantaClausListAdapterListener");
        }

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_christmas_santa_claus_list, parent, false);
        return new ChristmasSantaClausListHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ChristmasSantaClausListHolder holder, int position) {
        final Product product = mProducts.get(position);

        holder.name.setText(product.getName());
        // The text is the NB_BO string for the first price, followed by the NB_FLAKE string for
        // the second price in parentheses. The (int) casts drop any fractional part, so a price of
        // 12.9 shows as 12.
        holder.price.setText(mContext.getString(R.string.NB_BO, (int)product.getPrice()).concat(" (")
                .concat(mContext.getString(R.string.NB_FLAKE, (int)product.getSecondPrice())).concat(")"));

        Image.with(mContext).crop((U.inch(mContext) >= 4.5) ? 3 : 2)
                .loader(holder.progressBar)
                .load(product.getImg())
                .into(holder.image);
        // The listener captures the product bound at this moment. Rebinding the holder installs a
        // new listener carrying the new product.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChristmasSantaClausListAdapterListener.onDeleteProduct(product);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports 0 until a list has been set, so the view stays empty before the first call to
        // the setter.
        return (mProducts != null) ? mProducts.size() : 0;
    }

    class ChristmasSantaClausListHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView image;
        private TextView name;
        private TextView price;
        private Button delete;

        private ChristmasSantaClausListHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar)itemView.findViewById(R.id.christmas_list_progress);
            image = (ImageView)itemView.findViewById(R.id.christmas_list_img);
            name = (TextView)itemView.findViewById(R.id.christmas_list_name);
            price = (TextView)itemView.findViewById(R.id.christmas_list_price);
            delete = (Button)itemView.findViewById(R.id.christmas_list_delete);
        }
    }
}
