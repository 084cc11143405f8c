/*
 * Lists objectives with a picture, a title, a description and a progress counter, greying out
 * completed ones and showing a check icon on them. Sizes come from the screen width on every bind,
 * so rows scale with the device. One row can be highlighted for a tutorial through
 * setTutoPosition, and the row at position 2 also gets an EventEasterNew egg. The host context is
 * read and checked in onCreateViewHolder, so the context field is set before any bind uses it.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Objective;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import java.util.List;

public class ObjectiveAdapter extends RecyclerView.Adapter<ObjectiveAdapter.ObjectiveHolder>
{
    private List<Objective>         objectiveList;
    /**
     * -1 means no row is highlighted, because no adapter position equals -1.
     */
    private int                     tutoPosition = -1;
    private Context                 context;

    public void setObjectiveList(List<Objective> objectiveList)
    {
        this.objectiveList = objectiveList;
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so the highlight appears only when rows are bound again, for
     * example after setObjectiveList.
     */
    public void setTutoPosition(int position)
    {
        this.tutoPosition = position;
    }

    @Override
    public ObjectiveHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        this.context = parent.getContext();
        // The host must implement OnObjectiveAdapterListener, or creating a row throws a
        // RuntimeException.
        if (!(this.context instanceof OnObjectiveAdapterListener))
        {
            throw new RuntimeException(this.context.toString() + " doit impl\u00e9menter OnObjectiveAdapterListener");
        }
        this.onObjectiveAdapterListener = (OnObjectiveAdapterListener)this.context;
        View contentView = LayoutInflater.from(this.context).inflate(R.layout.adapter_objective, parent, false);
        return new ObjectiveHolder(contentView);
    }

    @Override
    public void onBindViewHolder(ObjectiveAdapter.ObjectiveHolder holder, int position)
    {
        Objective objective = this.objectiveList.get(position);
        holder.title.setText(objective.getTitle());
        holder.desc.setText(objective.getDesc());
        holder.counter.setText(objective.getCounter());
        // The picture is a square one tenth of the screen width, for example 108 px on a 1080 px
        // wide screen; the same params object goes to the check icon, so both get that size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.picto.getLayoutParams();
        params.width = (int)(Resources.getSystem().getDisplayMetrics().widthPixels * 0.1);
        params.height = (int)(Resources.getSystem().getDisplayMetrics().widthPixels * 0.1);
        holder.picto.setLayoutParams(params);
        holder.check.setLayoutParams(params);

        Image.with(this.context).load(objective.getPicto()).into(holder.picto);

        // Minimum row height is 16% of the width minus four margin_10 values, rounded up: with a
        // 1080 px width and a 20 px margin that is ceil(172.8 - 80) = 93 px.
        int height = (int)Math.ceil(
                0.16 * this.context.getResources().getDisplayMetrics().widthPixels - this.context.getResources().getDimensionPixelSize(R.dimen.margin_10) * 4);

        holder.item.setMinimumHeight(height);

        // Completed objectives switch all three texts to light gray and show the check; the else
        // branch sets black again because holders are reused between rows.
        if (objective.isOK())
        {
            holder.desc.setTextColor(U.getColor(this.context, R.color.lightGray));
            holder.title.setTextColor(U.getColor(this.context, R.color.lightGray));
            holder.counter.setTextColor(U.getColor(this.context, R.color.lightGray));
            holder.check.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.desc.setTextColor(U.getColor(this.context, R.color.black));
            holder.title.setTextColor(U.getColor(this.context, R.color.black));
            holder.counter.setTextColor(U.getColor(this.context, R.color.black));
            holder.check.setVisibility(View.GONE);
        }

        // Clearing the background on other rows removes a highlight that a recycled holder may
        // still carry.
        if (this.tutoPosition != position)
        {
            U.setBackground(holder.item, null);
        }
        else
        {
            // Si c'est sur cette case, je recolore le fond
            U.setBackground(holder.item, U.getDrawable(this.context, R.drawable.ui_background_tuto_cell_blue));
        }
        if (position == 2)
        {
            // The offsets are 2% of the item's width and height at the moment of the bind.
            EventEasterNew.getInstance(this.context).setEggAtPosition((ViewGroup)holder.itemView, 18, holder.item.getWidth() * 0.02F, holder.item.getHeight() * 0.02F, 0, 0, 0);
        }
    }

    @Override
    public int getItemCount()
    {
        return this.objectiveList != null ? this.objectiveList.size() : 0;
    }

    public interface OnObjectiveAdapterListener
    {
    }

    private OnObjectiveAdapterListener onObjectiveAdapterListener;

    protected class ObjectiveHolder extends RecyclerView.ViewHolder
    {
        public LinearLayout item;
        public ImageView picto;
        public ImageView check;

        public TextView title;
        public TextView desc;
        public TextView counter;

        public ObjectiveHolder(View itemView)
        {
            super(itemView);
            this.item = (LinearLayout)itemView.findViewById(R.id.adapter_objective_layout);
            this.picto = (ImageView)itemView.findViewById(R.id.objective_picto);
            this.check = (ImageView)itemView.findViewById(R.id.objective_check);
            this.title = (TextView)itemView.findViewById(R.id.objective_title);
            this.desc = (TextView)itemView.findViewById(R.id.objective_desc);
            this.counter = (TextView)itemView.findViewById(R.id.objective_counter);
        }
    }
}
