/*
 * Shows a RecyclerView list of friend presents in which each item is a map of strings rather than
 * a model object. Each row reads the keys "name", "image" and "bimboName" to fill a name label, an
 * image and a second label. The Context is taken from the parent in onCreateViewHolder and reused
 * by onBindViewHolder, so binding relies on that call having happened first.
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
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;
import java.util.Map;

public class ChristmasFriendPresentAdapter extends RecyclerView.Adapter<ChristmasFriendPresentAdapter.ChristmasFriendPresentHolder> {

    private Context mContext;
    private List<Map<String, String>> mProducts;

    public ChristmasFriendPresentAdapter() {

    }

    /**
     * Replaces the list and redraws all rows. A null list shows nothing because getItemCount then
     * returns 0.
     */
    public void setChristmasFriendPresentList(List<Map<String, String>> products) {
        mProducts = products;
        notifyDataSetChanged();
    }

    @Override
    public ChristmasFriendPresentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_christmas_friend_present, parent, false);
        return new ChristmasFriendPresentHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ChristmasFriendPresentHolder holder, int position) {
        // If a map lacks one of the three keys, get returns null for that field.
        Map<String, String> product = mProducts.get(position);

        holder.name.setText(product.get("name"));

        // The crop argument is 3 when U.inch(mContext) is at least 4.5 and 2 otherwise; for
        // example, 6.0 gives 3 and 4.2 gives 2.
        Image.with(mContext).crop((U.inch(mContext) >= 4.5) ? 3 : 2)
                .loader(holder.progressBar)
                .load(product.get("image"))
                .into(holder.image);
        holder.bimboName.setText(product.get("bimboName"));
    }

    @Override
    public int getItemCount() {
        return (mProducts != null) ? mProducts.size() : 0;
    }

    class ChristmasFriendPresentHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView image;
        private TextView name;
        private TextView bimboName;

        /**
         * Private, but the enclosing adapter can still call it because the holder is a nested
         * class.
         */
        private ChristmasFriendPresentHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar)itemView.findViewById(R.id.christmas_list_progress);
            image = (ImageView)itemView.findViewById(R.id.christmas_list_img);
            name = (TextView)itemView.findViewById(R.id.christmas_list_name);
            bimboName = (TextView)itemView.findViewById(R.id.christmas_list_bimbo);
        }
    }
}
