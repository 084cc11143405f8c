/*
 * Lists pseudo entries as text rows and reports a tapped entry to the context given at
 * construction, which must implement OnMessageEditPseudoAdapterListener. The list can be passed to
 * the constructor or swapped later with setPseudoList, which redraws all rows.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.MapObject;

import java.util.ArrayList;
import java.util.List;

public class MessageEditPseudoAdapter extends RecyclerView.Adapter<MessageEditPseudoAdapter.MessageEditEditPseudoHolder>
{
    private List<MapObject> pseudoList;
    private Context context;

    /**
     * Starts with an empty list, so getItemCount returns zero until setPseudoList is called.
     */
    public MessageEditPseudoAdapter(Context context)
    {
        this(context, new ArrayList<MapObject>());
    }

    public MessageEditPseudoAdapter(Context context, List<MapObject> pseudoList)
    {
        this.context = context;
        this.pseudoList = pseudoList;
        // Throws a RuntimeException at construction if the context cannot receive taps, rather
        // than failing on the first click.
        if(!(context instanceof OnMessageEditPseudoAdapterListener))
            throw new RuntimeException(context.toString() + " doit implémenter OnMessageEditPseudoAdapterListener");
        this.onMessageEditPseudoAdapterListener = (OnMessageEditPseudoAdapterListener)context;
    }

    public void setPseudoList(List<MapObject> pseudoList)
    {
        this.pseudoList = pseudoList;
        // A null list is accepted; getItemCount then reports zero rows.
        notifyDataSetChanged();
    }

    @Override
    public MessageEditEditPseudoHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.messagerie_pseudo_list_item, parent, false);
        return new MessageEditEditPseudoHolder(view);
    }

    @Override
    public void onBindViewHolder(final MessageEditEditPseudoHolder holder, int position)
    {
        // The row text is the "pseudo" value of the MapObject at this position.
        holder.pseudo.setText(pseudoList.get(position).getString("pseudo"));
        holder.pseudo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the entry at the holder's current adapter position when tapped, so it
                // follows moves made since the bind.
                onMessageEditPseudoAdapterListener.onClickPseudoItem(pseudoList.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return pseudoList == null ? 0 : pseudoList.size();
    }

    public interface OnMessageEditPseudoAdapterListener
    {
        void onClickPseudoItem(MapObject pseudo);
    }

    private OnMessageEditPseudoAdapterListener onMessageEditPseudoAdapterListener;

    protected class MessageEditEditPseudoHolder extends RecyclerView.ViewHolder
    {
        public TextView pseudo;

        public MessageEditEditPseudoHolder(View itemView)
        {
            super(itemView);
            this.pseudo = (TextView)itemView.findViewById(R.id.messagerie_textViewPseudo);
        }
    }
}
