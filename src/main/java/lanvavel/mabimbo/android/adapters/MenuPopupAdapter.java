/*
 * Shows menu entries as rows with an icon, a label and an optional count badge, and passes a
 * tapped entry to the host context through OnMenuPopupAdapterListener. The host context is read
 * and checked in onCreateViewHolder, so the context and listener fields are set only once the
 * first row is created, and onBindViewHolder and loadTuto rely on that. Each bind restores the
 * badge margin, fills the row and attaches a tap handler. It then lets loadTuto replace that
 * handler when a tutorial step is active, so loadTuto must stay last.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.MenuPopup;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class MenuPopupAdapter extends RecyclerView.Adapter<MenuPopupAdapter.MenuPopupHolder>
{
    /**
     * Rows to show; a null list gives zero rows through getItemCount.
     */
    private List<MenuPopup>         menupopupList;
    private Context                 context;

    /**
     * Replaces the whole list and redraws every row; passing null empties the view.
     */
    public void setMenuPopupList(List<MenuPopup> menupopupList)
    {
        this.menupopupList = menupopupList;
        notifyDataSetChanged();
    }

    @Override
    public MenuPopupHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Comes from the parent view, so it is the host the list lives in; it is kept for the
        // resources used in onBindViewHolder and loadTuto.
        this.context = parent.getContext();
        // Fails fast with a RuntimeException when the host cannot receive taps, since every bound
        // row calls goTo on it.
        if (!(this.context instanceof OnMenuPopupAdapterListener))
        {
            throw new RuntimeException(this.context.toString() + " doit impl\u00e9menter OnMenuPopupAdapterListener");
        }
        this.onMenuPopupAdapterListener = (OnMenuPopupAdapterListener)this.context;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.adapter_menu_popup, parent, false);
        return new MenuPopupHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final MenuPopupHolder holder, final int position)
    {
        // Captured once so the default tap handler sends the entry bound here, even if the list is
        // replaced later.
        final MenuPopup menuPopup = this.menupopupList.get(position);
        holder.img.setImageResource(this.menupopupList.get(position).getImage());
        holder.label.setText(this.menupopupList.get(position).getName());
        // A recycled holder may still carry the margin set for row 0 further down, so the margin
        // is first reset to the value read when the holder was built.
        RelativeLayout.LayoutParams countParams = (RelativeLayout.LayoutParams)holder.count.getLayoutParams();
        countParams.leftMargin = holder.countLeftMargin;
        holder.count.setLayoutParams(countParams);
        // A positive count is shown in a round badge with its number, for example 7 shows "7".
        if (this.menupopupList.get(position).getCount() > 0)
        {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(this.menupopupList.get(position).getCount()));
            U.circleView(holder.count);
        }
        else
        {
            // Here the count is zero or negative: a negative count shows a "!" badge and zero
            // hides the badge.
            if (this.menupopupList.get(position).getCount() < 0 || this.menupopupList.get(position).getCount() > 999)
            {
                // Only the first row moves the "!" badge to the margin_5 offset; the reset at the
                // top of this method undoes it when the holder is reused for another row.
                if (position == 0)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.count.getLayoutParams();
                    params.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.margin_5);
                    holder.count.setLayoutParams(params);
                }
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("!");
                U.circleView(holder.count);
            }
            else
            {
                holder.count.setVisibility(View.GONE);
            }
        }
        // Default tap handler; loadTuto may replace or clear it right after.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onMenuPopupAdapterListener.goTo(menuPopup);
            }
        });
        // Must run after the default handler is attached so that the tutorial rules override it.
        this.loadTuto(holder, position);
    }

    @Override
    public int getItemCount()
    {
        return this.menupopupList != null ? this.menupopupList.size() : 0;
    }

    public interface OnMenuPopupAdapterListener
    {
        void goTo(MenuPopup menuPopup);
    }

    /**
     * Host context cast in onCreateViewHolder; null until the first holder is created.
     */
    private OnMenuPopupAdapterListener onMenuPopupAdapterListener;

    protected class MenuPopupHolder extends RecyclerView.ViewHolder
    {
        public ImageView img;

        public TextView label;
        public TextView count;
        /**
         * Left margin from the inflated layout, kept as the baseline that onBindViewHolder
         * restores on each bind.
         */
        public int countLeftMargin;

        public MenuPopupHolder(View itemView)
        {
            super(itemView);
            this.img = (ImageView)itemView.findViewById(R.id.menu_popup_img);
            this.label = (TextView)itemView.findViewById(R.id.menu_popup_name);
            this.count = (TextView)itemView.findViewById(R.id.menu_popup_count);
            this.countLeftMargin = ((RelativeLayout.LayoutParams)this.count.getLayoutParams()).leftMargin;
        }
    }

    /**
     * While the tutorial is active, levels 10 and 11 (position 0), 24 and 25 (position 4), 41
     * (position 2) and 44 (position 1) each leave one row tappable and highlighted with
     * bg_selectable. Every other row loses its handler and background; for example, at level 41
     * only position 2 reacts. Any other level keeps the handler set in onBindViewHolder.
     */
    private void loadTuto(final MenuPopupAdapter.MenuPopupHolder holder, int position)
    {
        if (Tutorial.hasTuto(this.context))
        {
            Tutorial tutorial = Tutorial.getInstance();
            int level = tutorial.getLevel(this.context);

            switch(level)
            {
                case 10:
                case 11:
                    if (position == 0)
                    {
                        holder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // The entry is looked up by the holder's adapter position at tap
                                // time, not by the position it was bound with.
                                onMenuPopupAdapterListener.goTo(menupopupList.get(holder.getAdapterPosition()));
                            }
                        });
                        holder.itemView.setBackgroundResource(R.drawable.bg_selectable);
                    }
                    else
                    {
                        // Clearing the handler and the background leaves the other rows inert
                        // while this step is shown.
                        holder.itemView.setOnClickListener(null);
                        holder.itemView.setBackgroundResource(0);
                    }
                    break;
                case 24:
                case 25:
                    if (position == 4)
                    {
                        holder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onMenuPopupAdapterListener.goTo(menupopupList.get(holder.getAdapterPosition()));
                            }
                        });
                        holder.itemView.setBackgroundResource(R.drawable.bg_selectable);
                    }
                    else
                    {
                        holder.itemView.setOnClickListener(null);
                        holder.itemView.setBackgroundResource(0);
                    }
                    break;

                case 41:
                    if (position == 2)
                    {
                        holder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onMenuPopupAdapterListener.goTo(menupopupList.get(holder.getAdapterPosition()));
                            }
                        });
                        holder.itemView.setBackgroundResource(R.drawable.bg_selectable);
                    }
                    else
                    {
                        holder.itemView.setOnClickListener(null);
                        holder.itemView.setBackgroundResource(0);
                    }
                    break;

                case 44:
                    if (position == 1)
                    {
                        holder.itemView.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                onMenuPopupAdapterListener.goTo(menupopupList.get(holder.getAdapterPosition()));
                            }
                        });
                        holder.itemView.setBackgroundResource(R.drawable.bg_selectable);
                    }
                    else
                    {
                        holder.itemView.setOnClickListener(null);
                        holder.itemView.setBackgroundResource(0);
                    }
                    break;
            }
        }
    }
}
