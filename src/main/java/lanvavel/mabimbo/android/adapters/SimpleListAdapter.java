/*
 * Shows SimpleMessage items as single text rows, each with an optional left drawable given by a
 * resource id. setSimpleListList swaps in the list and redraws. The Context is taken from the
 * parent in onCreateViewHolder and used only to inflate the row layout.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.SimpleMessage;

import java.util.List;

public class SimpleListAdapter extends RecyclerView.Adapter<SimpleListAdapter.SimpleListHolder> {

    private Context mContext;
    private List<SimpleMessage> mSimpleMessages;

    public SimpleListAdapter() {
    }

    public void setSimpleListList(List<SimpleMessage> simpleMessages) {
        mSimpleMessages = simpleMessages;
        this.notifyDataSetChanged();
    }

    @Override
    public SimpleListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_simple_list, parent, false);
        return new SimpleListHolder(contentView);
    }

    @Override
    public void onBindViewHolder(SimpleListHolder holder, int position) {
        holder.message.setText(mSimpleMessages.get(position).getName());
        // Only a positive image id sets the left drawable. Other values clear the left drawable
        // and keep the row's other compound drawables as they were.
        if (mSimpleMessages.get(position).getImageId() > 0) {
            holder.message.setCompoundDrawablesWithIntrinsicBounds(mSimpleMessages.get(position).getImageId(), 0, 0, 0);
        } else {
            // getCompoundDrawables returns left, top, right and bottom in that order, so indexes 1
            // to 3 carry the existing top, right and bottom drawables over.
            android.graphics.drawable.Drawable[] drawables = holder.message.getCompoundDrawables();
            holder.message.setCompoundDrawablesWithIntrinsicBounds(null, drawables[1], drawables[2], drawables[3]);
        }
    }

    @Override
    public int getItemCount() {
        // Before any list is set, or after null is set, the adapter shows no rows.
        return mSimpleMessages != null ? mSimpleMessages.size() : 0;
    }

    protected class SimpleListHolder extends RecyclerView.ViewHolder {
        private TextView message;

        public SimpleListHolder(View itemView) {
            super(itemView);
            message = (TextView) itemView.findViewById(R.id.simple_list_message);
        }
    }
}
