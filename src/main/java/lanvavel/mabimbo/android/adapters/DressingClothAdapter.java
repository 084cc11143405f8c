/*
 * Feeds a RecyclerView with clothing thumbnails and optional paging slots. The hosting Context is
 * also the listener: onCreateViewHolder casts it to OnDressingClothAdapterListener and throws if
 * it does not implement it, so every callback reaches that Context. When hasPrevious or hasNext is
 * set, the first or last five positions are drawn as blank slots, with a previous or next button
 * in the middle one. getItemCount still counts clothes, so the list handed in must reserve those
 * five entries. Clicking a thumbnail moves a single highlight, tracked by imageSelectedPosition,
 * and reports the cloth to the listener.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.DressingCloth;
import lanvavel.mabimbo.android.old.lib.Global;

import java.util.List;

public class DressingClothAdapter extends RecyclerView.Adapter<DressingClothAdapter.DressingClothHolder> {

    /**
     * Implemented by the hosting Context. onNext and onPrevious receive the adapter's own flag
     * from setAttic, while the choice between the two click callbacks follows each cloth's isAttic
     * value.
     */
    public interface OnDressingClothAdapterListener {
        void onClickCloth(DressingCloth dressingCloth);
        void onClickClothAttic(DressingCloth dressingCloth);
        void onNext(boolean attic);
        void onPrevious(boolean attic);
    }

    /**
     * Side length in pixels for square items and paging buttons; 0 leaves the inflated layout
     * sizes untouched.
     */
    private int width = 0;
    private List<DressingCloth> clothes;
    private OnDressingClothAdapterListener onDressingClothAdapterListener;
    private Context context;
    /**
     * Adapter position of the highlighted thumbnail, or -1 when nothing is highlighted; every list
     * mutation below resets it because positions may shift.
     */
    private int imageSelectedPosition = -1;
    private boolean hasNext = false;
    private boolean hasPrevious = false;
    private boolean isAttic = false;

    public DressingClothAdapter() {}

    public DressingClothAdapter(List<DressingCloth> clothes) {
        this.clothes = clothes;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setHasPrevious(boolean hasPrevious) {
        this.hasPrevious = hasPrevious;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setClothes(List<DressingCloth> clothes) {
        this.clothes = clothes;
        imageSelectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Expects the caller to have already removed the entry at position from clothes; the adapter
     * only announces the removal and rebinds whatever item now fills that slot.
     */
    public void setClothesAndRemove(List<DressingCloth> clothes, int position) {
        this.clothes = clothes;
        imageSelectedPosition = -1;
        notifyItemRemoved(position);
        notifyItemChanged(position);
    }

    public void removeCloth(DressingCloth cloth) {
        // The index must be read before removal, since afterwards the cloth is no longer in the
        // list.
        int index = clothes.indexOf(cloth);
        clothes.remove(cloth);
        imageSelectedPosition = -1;
        notifyItemRemoved(index);
        notifyItemChanged(index);
    }

    public void addCloth(DressingCloth cloth) {
        clothes.add(cloth);
        imageSelectedPosition = -1;
        // The cloth is appended, so its position is size - 1; for example it is 7 after adding to
        // a list of seven.
        notifyItemInserted(clothes.size() - 1);
        notifyItemChanged(clothes.size() - 1);
    }

    public void setClothesAndAdd(List<DressingCloth> clothes, int position) {
        this.clothes = clothes;
        imageSelectedPosition = -1;
        notifyItemInserted(position);
        notifyItemChanged(position);
    }

    @Override
    public DressingClothHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The listener is taken here rather than in a constructor, so it stays null until the
        // first holder is created.
        this.context = parent.getContext();

        if(!(this.context instanceof OnDressingClothAdapterListener)) {
            throw new RuntimeException(context.toString()
                    + " doit implémenter OnDressingClothAdapterListener");
        }

        onDressingClothAdapterListener = (OnDressingClothAdapterListener) this.context;

        View view = LayoutInflater.from(context).inflate(R.layout.adapter_chambre_cloth, parent, false);
        return new DressingClothHolder(view);
    }

    @Override
    public void onBindViewHolder(final DressingClothHolder holder, final int position) {
        holder.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDressingClothAdapterListener.onPrevious(isAttic);
            }
        });

        holder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDressingClothAdapterListener.onNext(isAttic);
            }
        });

        // The first (or last) five slots are placeholders; only the middle one shows the paging button
        if(hasPrevious && position >= 0 && position < 5) {
            if(position == 2) {
                holder.previous.setVisibility(View.VISIBLE);
                // The button is forced to the item width so the paging slot is a square matching
                // the thumbnails.
                holder.previous.getLayoutParams().width = width;
                holder.previous.getLayoutParams().height = width;
            }
            else {
                holder.previous.setVisibility(View.GONE);
            }
            holder.image.setVisibility(View.GONE);
            holder.next.setVisibility(View.GONE);
        }
        else if(hasNext && position >= getItemCount() - 5) {
            holder.image.setVisibility(View.GONE);

            if(position == getItemCount() - 3) {
                holder.next.setVisibility(View.VISIBLE);
                holder.next.getLayoutParams().width = width;
                holder.next.getLayoutParams().height = width;
            }
            else {
                holder.next.setVisibility(View.GONE);
            }
            holder.previous.setVisibility(View.GONE);
        }
        else {
            // Only this branch reads the list, so the entries reserved for paging slots are never
            // displayed.
            final DressingCloth dressingCloth = clothes.get(position);

            holder.previous.setVisibility(View.GONE);
            holder.next.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);

            // An id of 0 loads getThumb() as is and fills the item height; any other id builds a
            // thumbnail URL through Global.getUrlThumb and lets the image wrap its height.
            if(dressingCloth.getId() == 0) {
                Image.with(context)
                        .load(dressingCloth.getThumb())
                        .into(holder.image);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.image.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else {
                holder.image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                Image.with(context)
                        .load(Global.getUrlThumb(dressingCloth.getThumb(), 3))
                        .into(holder.image);
                holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shop entries never take the highlight. Both the old and the new position are
                    // rebound, so only those two backgrounds change. getAdapterPosition is used
                    // because the bound position may be stale after inserts or removals.
                    if(!dressingCloth.getKey().equals("shop")) {
                        notifyItemChanged(imageSelectedPosition);
                        imageSelectedPosition = holder.getAdapterPosition();
                        notifyItemChanged(imageSelectedPosition);
                    }

                    if(dressingCloth.isAttic()) {
                        onDressingClothAdapterListener.onClickClothAttic(clothes.get(holder.getAdapterPosition()));
                    }
                    else {
                        onDressingClothAdapterListener.onClickCloth(clothes.get(holder.getAdapterPosition()));
                    }
                }
            });

            // Entries keyed shop or none keep the normal background even when their position is
            // the selected one.
            if(imageSelectedPosition == position && !dressingCloth.getKey().equals("shop") && !dressingCloth.getKey().equals("none")) {
                holder.image.setBackgroundResource(R.drawable.chambre_bg_clothes_select);
            }
            else {
                holder.image.setBackgroundResource(R.drawable.chambre_bg_clothes);
            }

        }

        // A new RelativeLayout.LayoutParams replaces the item's params, so each cell becomes width
        // by width.
        if(width > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return clothes == null ? 0 : clothes.size();
    }

    /**
     * Wraps the thumbnail and the two paging buttons of adapter_chambre_cloth; onBindViewHolder
     * toggles their visibility per position.
     */
    class DressingClothHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageButton previous;
        public ImageButton next;

        DressingClothHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.adapter_chambre_cloth_image);
            previous = (ImageButton) itemView.findViewById(R.id.adapter_chambre_cloth_previous);
            next = (ImageButton) itemView.findViewById(R.id.adapter_chambre_cloth_next);
        }
    }

    /**
     * The flag is read when a paging button is clicked, so changing it needs no rebind.
     */
    public void setAttic(boolean attic) {
        isAttic = attic;
    }
}
