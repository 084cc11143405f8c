/*
 * Shows a RecyclerView list of ProductData rows, each with a product name, a date and an image.
 * The caller supplies the list through setChristmasCalendarList, and the adapter keeps that list.
 * onCreateViewHolder stores the parent's Context, and onBindViewHolder later uses it for colors
 * and image loading, so binding depends on a holder having been created first. How each row is
 * colored depends on isOwner.
 */
package lanvavel.mabimbo.android.adapters.events;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.ProductData;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class ChristmasCalendarAdapter extends RecyclerView.Adapter<ChristmasCalendarAdapter.ChristmasCalendarHolder> {

    private Context mContext;
    private List<ProductData> mProducts;

    public ChristmasCalendarAdapter() {

    }

    /**
     * Replaces the whole list and redraws every row. Passing null empties the view, because
     * getItemCount then reports 0.
     */
    public void setChristmasCalendarList(List<ProductData> products) {
        mProducts = products;
        notifyDataSetChanged();
    }

    @Override
    public ChristmasCalendarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because the constructor takes no Context, and onBindViewHolder reads it
        // afterwards.
        mContext = parent.getContext();

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_christmas_calendar, parent, false);
        return new ChristmasCalendarHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ChristmasCalendarHolder holder, int position) {
        ProductData product = mProducts.get(position);

        holder.name.setText(product.getProduct().getName());
        holder.date.setText(product.getDate());

        // Both branches set the background and the name color, so a recycled row never keeps the
        // other branch's colors. Products that are not owned get a light gray background and a
        // dark gray name; owned ones get a transparent background and a pink name.
        if (!product.isOwner()) {
            holder.itemView.setBackgroundColor(U.getColor(mContext, R.color.lightGrayAlpha));
            holder.name.setTextColor(U.getColor(mContext, R.color.darkGray));
        } else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            holder.name.setTextColor(U.getColor(mContext, R.color.pink));
        }

        // The crop argument is 3 when U.inch(mContext) is at least 4.5 and 2 otherwise, so 5.0
        // gives 3 and 4.0 gives 2. The row's progress bar is passed to the loader along with the
        // target image view.
        Image.with(mContext).crop((U.inch(mContext) >= 4.5) ? 3 : 2)
                .loader(holder.progressBar)
                .load(product.getProduct().getImg())
                .into(holder.image);
    }

    @Override
    public int getItemCount() {
        return (mProducts != null) ? mProducts.size() : 0;
    }

    /**
     * Looks up the row's four views once, so binding does not search the layout again.
     */
    class ChristmasCalendarHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;
        private ImageView image;
        private TextView name;
        private TextView date;

        public ChristmasCalendarHolder(View itemView) {
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.christmas_list_progress);
            image = (ImageView) itemView.findViewById(R.id.christmas_list_img);
            name = (TextView) itemView.findViewById(R.id.christmas_list_name);
            date = (TextView) itemView.findViewById(R.id.christmas_list_date);
        }
    }
}
