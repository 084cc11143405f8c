/*
 * Shows a list of Auction entities in a RecyclerView, one inflated adapter_profile_auction row per
 * item with image, name, price and date. The list comes in through setAuctions, which replaces it
 * and refreshes every row. onCreateViewHolder records the parent's Context, and onBindViewHolder
 * then needs it for strings, date formats and image loading.
 */
package lanvavel.mabimbo.android.adapters.profiles;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Auction;
import lanvavel.mabimbo.android.old.lib.U;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AuctionAdapter extends RecyclerView.Adapter<AuctionAdapter.AuctionHolder>{

    /**
     * Null until setAuctions is called; getItemCount treats null as an empty list, so the adapter
     * can be attached before data arrives.
     */
    private List<Auction> auctionList;

    /**
     * Taken from the parent in onCreateViewHolder, so it is set before any bind uses it.
     */
    private Context context;

    protected class AuctionHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public TextView name;
        public TextView date;
        public TextView price;

        public AuctionHolder(View itemView) {
            super(itemView);

            this.image = (ImageView) itemView.findViewById(R.id.auction_image);
            this.name = (TextView) itemView.findViewById(R.id.auction_name);
            this.date = (TextView) itemView.findViewById(R.id.auction_date);
            this.price = (TextView) itemView.findViewById(R.id.auction_bo);
        }
    }

    /**
     * Keeps the given list itself rather than a copy, and asks RecyclerView to rebind all rows.
     */
    public void setAuctions(List<Auction> auctionList){
        this.auctionList = auctionList;
        notifyDataSetChanged();
    }

    @Override
    public AuctionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        this.context = parent.getContext();

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_profile_auction, parent, false);
        return new AuctionHolder(contentView);
    }

    @Override
    public void onBindViewHolder(AuctionHolder holder, int position) {

        Auction auction = this.auctionList.get(position);

        holder.name.setText(auction.getName());
        // The bo value, passed through U.stringForPricing, fills the placeholder of the NB_BO
        // string.
        holder.price.setText(context.getString(R.string.NB_BO, U.stringForPricing(auction.getBo())));

        SimpleDateFormat format_fr = new SimpleDateFormat(context.getString(R.string.DATE_FORMAT_PRECIS), Locale.getDefault());
        // Incoming dates are parsed with this fixed pattern, e.g. 2020-05-01 14:30:00, and then
        // reformatted with the pattern read from DATE_FORMAT_PRECIS.
        SimpleDateFormat format_en = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        String convertDate = null;

        try {
            Date date = format_en.parse(auction.getDate());
            convertDate = format_fr.format(date);

        }
        catch(ParseException e) {
            // On a parse failure convertDate stays null, and that null is what reaches setText
            // below.
            e.printStackTrace();
        }

        holder.date.setText(convertDate);

        Image.with(context).crop(3).load(auction.getImage()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return auctionList == null ? 0 : auctionList.size();
    }
}
