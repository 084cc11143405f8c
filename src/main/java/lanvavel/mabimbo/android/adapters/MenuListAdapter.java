/*
 * Lists Town labels as tappable rows and passes the tapped Town to the parent Context, which must
 * implement OnMenuListAdapterListener. Towns with an empty label are kept in the list but
 * collapsed to zero height.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Town;

import java.util.List;

public class MenuListAdapter extends RecyclerView.Adapter<MenuListAdapter.MenuListHolder> {

    private Context                      context;
    private List<Town>         menulistList;
    private OnMenuListAdapterListener onMenuListAdapterListener;

    public void setMenuListList(List<Town> menulistList) {
        this.menulistList = menulistList;
        notifyDataSetChanged();
    }

    @Override
    public MenuListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is resolved when rows are created, so a Context without the interface fails
        // on the first row.
        context = parent.getContext();

        if (context instanceof OnMenuListAdapterListener) {
            this.onMenuListAdapterListener = (OnMenuListAdapterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " doit implémenter OnMenuListAdapterListener");
        }

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_menulist, parent, false);
        return new MenuListHolder(contentView);
    }

    @Override
    public void onBindViewHolder(MenuListHolder holder, int position) {
        final Town town = this.menulistList.get(position);
        // Hiding alone is not enough inside a RecyclerView, so the height is also forced to 0 to
        // stop the hidden row from taking space.
        if (town.getLabel().isEmpty()) {
            holder.itemView.setVisibility(View.GONE);
            holder.itemView.getLayoutParams().height = 0;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.itemView.getLayoutParams().height = RecyclerView.LayoutParams.WRAP_CONTENT;
        }
        holder.text.setText(town.getLabel());
        // The Town is captured at bind time; a collapsed row keeps a listener but cannot be tapped
        // while hidden.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuListAdapterListener.onGoTo(town);
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.menulistList != null ? this.menulistList.size() : 0;
    }

    class MenuListHolder extends RecyclerView.ViewHolder {

        private TextView text;

        private MenuListHolder(View itemView) {
            super(itemView);
            this.text = (TextView) itemView.findViewById(R.id.menu_list_text);
        }
    }

    public interface OnMenuListAdapterListener {
        void onGoTo(Town town);
    }
}
