/*
 * Shows a list of product names, each in the Pacifico font. The font is loaded in
 * onCreateViewHolder, so it is set before any bind uses it.
 */
package lanvavel.mabimbo.android.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.PromoHolder>
{
    private List<String> mName;
    private Typeface mPacifico;

    @Override
    public PromoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Loaded again for each created holder and kept for all later binds.
        mPacifico = U.getFontPacifico(parent.getContext());
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_promo, parent, false);
        return new PromoHolder(contentView);
    }

    /**
     * Does not notify the adapter, so the caller must refresh it for new names to show.
     */
    public void setName(List<String> productName)
    {
        mName = productName;
    }

    @Override
    public void onBindViewHolder(PromoHolder holder, int position)
    {
        holder.name.setTypeface(mPacifico);
        holder.name.setText(mName.get(position));
    }

    @Override
    public int getItemCount()
    {
        // A null list gives zero rows, so nothing is bound before setName is called.
        return mName == null ? 0 : mName.size();
    }

    class PromoHolder extends RecyclerView.ViewHolder
    {
        private TextView name;

        private PromoHolder(View itemView)
        {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.promo_product_name);
        }
    }
}
