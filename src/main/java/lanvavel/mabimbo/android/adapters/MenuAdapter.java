/*
 * Draws a grid or list of Menu entries, each either an image with a title or an empty placeholder.
 * Entries of the click action type report taps through a GestureDetector touch listener and also
 * run the entry's own OnClickListener. Other entries report through a plain click listener.
 * Reports go to the parent Context, which must implement OnMenuAdapterListener.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Menu;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {

    private Context                  context;
    private List<Menu>               menuList;
    private OnMenuAdapterListener    onMenuAdapterListener;
    private GestureDetector          gestureDetector;

    /**
     * gestureDetector stays null with this constructor, so the null check in the touch listener
     * skips reporting for click-type entries.
     */
    public MenuAdapter(List<Menu> menuList) {
        this.menuList = menuList;
    }

    /**
     * this.context is still null here, because it is set only later in onCreateViewHolder.
     */
    public MenuAdapter() {
        this.gestureDetector = new GestureDetector(this.context, new SimpleClick());
        this.gestureDetector.setIsLongpressEnabled(true);
    }

    public void setMenuList(List<Menu> menuList) {
        this.menuList = menuList;
        notifyDataSetChanged();
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.context = parent.getContext();

        if (context instanceof OnMenuAdapterListener) {
            this.onMenuAdapterListener = (OnMenuAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnMenuAdapterListener");
        }

        View view = LayoutInflater.from(this.context).inflate(R.layout.adapter_menu, parent, false);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(final MenuHolder holder, int position) {
        // Placeholders show no image or title and have all listeners removed, so a recycled holder
        // cannot keep reacting to taps.
        if (this.menuList.get(position).getActionType() == Menu.Companion.getACTION_NO_ACTION()) {
            // The filler view appears only when the whole menu has more than four entries: with 5
            // entries each placeholder shows it, with 4 it is gone.
            if (this.getItemCount() > 4) {
                holder.none.setVisibility(View.VISIBLE);
            } else {
                holder.none.setVisibility(View.GONE);
            }
            holder.image.setVisibility(View.GONE);
            holder.name.setVisibility(View.GONE);
            holder.item.setOnTouchListener(null);
            holder.item.setOnClickListener(null);
        } else {
            holder.none.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.VISIBLE);
            holder.image.setImageResource(this.menuList.get(position).getImageId());
            holder.name.setText(this.menuList.get(position).getTitle());

            if (menuList.get(position).getActionType() == Menu.Companion.getACTION_CLICK()) {
                holder.item.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // SimpleClick returns true on a single tap-up, so onTouchEvent reports
                        // only the touch that finishes a tap, and the listener is told once per
                        // tap.
                        if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
                            onMenuAdapterListener.onMenuClickItem(holder.getAdapterPosition());
                        }
                        // Returning false leaves the touch unconsumed, so the entry's own click
                        // listener set just below also runs.
                        return false;
                    }
                });
                holder.item.setOnClickListener(menuList.get(position).getOnClick());
            } else {
                holder.item.setOnTouchListener(null);
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition gives the row's position when the tap happens, which
                        // stays correct if items moved after binding.
                        onMenuAdapterListener.onMenuClickItem(holder.getAdapterPosition());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.menuList == null ? 0 : this.menuList.size();
    }

    class MenuHolder extends RecyclerView.ViewHolder {

        public ImageView  image;
        public TextView   name;
        public LinearLayout  item;
        public View none;

        private MenuHolder(View view) {
            super(view);
            this.item = (LinearLayout) view;
            this.image = (ImageView) view.findViewById(R.id.adapter_menu_image);
            this.name = (TextView) view.findViewById(R.id.adapter_menu_name);
            this.none = view.findViewById(R.id.adapter_menu_none);
        }
    }

    /**
     * Treats every single tap-up as handled.
     */
    private class SimpleClick extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    public interface OnMenuAdapterListener {
        void onMenuClickItem(int position);
    }
}
