/*
 * Shows a read-only list of Product rows, each with a name, both prices and an image, and with no
 * click handling. The list comes in through setChristmasSantaClausOfferList. onCreateViewHolder
 * captures the Context needed for strings and image loading, and onBindViewHolder uses it.
 */
package lanvavel.mabimbo.android.adapters.events;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ChristmasSantaClausOfferAdapter extends RecyclerView.Adapter<ChristmasSantaClausOfferAdapter.ChristmasSantaClausOfferHolder> {

    private Context mContext;
    private List<Product> mProducts;

    public ChristmasSantaClausOfferAdapter() {

    }

    /**
     * Swaps in the new list and redraws every row. Passing null leaves the view empty.
     */
    public void setChristmasSantaClausOfferList(List<Product> products) {
        mProducts = products;
        notifyDataSetChanged();
    }

    @Override
    public ChristmasSantaClausOfferHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Saved for onBindViewHolder, which has no other access to a Context.
        mContext = parent.getContext();

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_christmas_santa_claus_offer, parent, false);
        return new ChristmasSantaClausOfferHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ChristmasSantaClausOfferHolder holder, int position) {
        Product product = mProducts.get(position);

        holder.name.setText(product.getName());
        // Uses the NB_BO string with the truncated first price, then the NB_FLAKE string with the
        // truncated second price in parentheses. For example, prices 30.5 and 2.0 display the
        // numbers 30 and 2.
        holder.price.setText(mContext.getString(R.string.NB_BO, (int)product.getPrice()).concat(" (")
                .concat(mContext.getString(R.string.NB_FLAKE, (int)product.getSecondPrice())).concat(")"));

        // The crop argument is 3 when U.inch(mContext) reaches 4.5 and 2 below that, so 4.5 itself
        // gives 3.
        Image.with(mContext).crop((U.inch(mContext) >= 4.5) ? 3 : 2)
                .loader(holder.progressBar)
                .load(product.getImg())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return (mProducts != null) ? mProducts.size() : 0;
    }

    /**
     * Finds the row's four views once, at creation, so binding only sets their contents.
     */
    protected class ChristmasSantaClausOfferHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView image;
        private TextView name;
        private TextView price;

        public ChristmasSantaClausOfferHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar)itemView.findViewById(R.id.christmas_list_progress);
            image = (ImageView)itemView.findViewById(R.id.christmas_list_img);
            name = (TextView)itemView.findViewById(R.id.christmas_list_name);
            price = (TextView)itemView.findViewById(R.id.christmas_list_price);
        }
    }
}
