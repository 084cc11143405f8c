/*
 * Shows dressing categories as image cells in a RecyclerView and reports a tapped category to the
 * hosting context, which must implement OnDressingCategoryAdapterListener. When setWidth gives a
 * positive value, every bound cell is forced to a square of that size.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.DressingCategory;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class DressingCategoryAdapter extends RecyclerView.Adapter<DressingCategoryAdapter.DressingCategoryHolder> {
    private List<DressingCategory> categories;
    private Context context;
    private int width;
    private OnDressingCategoryAdapterListener onDressingCategoryAdapterListener;


    public DressingCategoryAdapter(List<DressingCategory> categories) {
        this.categories = categories;
    }

    /**
     * Affects only cells bound afterwards, so set it before the list is laid out or refresh
     * afterwards.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setCategories(List<DressingCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public DressingCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();

        if (context instanceof OnDressingCategoryAdapterListener) {
            this.onDressingCategoryAdapterListener = (OnDressingCategoryAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnDressingCategoryAdapterListener");
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chambre_category, parent, false);
        return new DressingCategoryHolder(view);
    }

    @Override
    public void onBindViewHolder(final DressingCategoryHolder holder, final int position) {
        // The image name is resolved to a resource id in the app package with an empty type; a
        // name that matches nothing yields id 0.
        holder.image.setImageResource(context.getResources().getIdentifier(categories.get(position).getImage(), "", context.getPackageName()));
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                U.log("category click");
                // Uses the holder's position at click time, not the bound position, so the
                // category reported follows later list changes.
                onDressingCategoryAdapterListener.onClickCategory(categories.get(holder.getAdapterPosition()));
            }
        });
        // Width 0, the default, leaves the layout's own size; a value such as 120 sets both height
        // and width to 120.
        if (this.width > 0) {
            holder.itemView.getLayoutParams().height = this.width;
            holder.itemView.getLayoutParams().width = this.width;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return categories == null ? 0 : categories.size();
    }

    class DressingCategoryHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        DressingCategoryHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.adapter_chambre_category_image);
        }
    }

    public interface OnDressingCategoryAdapterListener {
        void onClickCategory(DressingCategory category);
    }
}
