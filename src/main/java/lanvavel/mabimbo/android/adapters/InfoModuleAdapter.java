/*
 * Lists InfoModule entries as text lines, each with a drawable on its right side that is looked up
 * by name from the entry's image key. The Context is taken from the parent in onCreateViewHolder,
 * and onBindViewHolder relies on that having been done first.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.InfoModule;

import java.util.List;

public class InfoModuleAdapter extends RecyclerView.Adapter<InfoModuleAdapter.InfoModuleHolder> {

    private Context context;
    private List<InfoModule> infoModuleList;

    public void setInfoModuleList(List<InfoModule> infoModuleList) {
        this.infoModuleList = infoModuleList;
        notifyDataSetChanged();
    }

    @Override
    public InfoModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stored here because the adapter has no constructor; onBindViewHolder uses it for
        // resource lookups.
        context = parent.getContext();
        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_infomodule, parent, false);
        return new InfoModuleHolder(contentView);
    }

    @Override
    public void onBindViewHolder(InfoModuleHolder holder, int position) {
        InfoModule infoModule = infoModuleList.get(position);
        // SPANNABLE lets spans on the text stay editable after it is set.
        holder.infoText.setText(infoModule.getInfoText(), TextView.BufferType.SPANNABLE);
        // Resolves the key as the name of a drawable in the app package; getIdentifier returns 0
        // when no drawable has that name.
        int resId = context.getResources().getIdentifier(
                infoModule.getImageKey(),
                "drawable",
                context.getPackageName());
        // An id of 0 places no drawable, so a key with no matching drawable simply shows text.
        holder.infoText.setCompoundDrawablesWithIntrinsicBounds(
                0,                                          // left
                0,                                          // top
                resId,                                      // right
                0);                                         // bottom
        holder.infoText.setCompoundDrawablePadding(context.getResources().getDimensionPixelOffset(R.dimen.margin_5));
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return infoModuleList != null ? infoModuleList.size() : 0;
    }

    protected class InfoModuleHolder extends RecyclerView.ViewHolder {
        private TextView infoText;

        public InfoModuleHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.info_text);
        }
    }
}
