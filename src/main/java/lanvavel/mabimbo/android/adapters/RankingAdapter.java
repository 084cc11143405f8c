/*
 * Shows a leaderboard in a RecyclerView. setRankingList swaps in the list and redraws, and each
 * row shows a Ranking's rank, name, formatted ba and bo amounts, level and a trend mark. The
 * hosting Context is read in onCreateViewHolder and must implement OnRankingAdapterListener, which
 * receives a row's Ranking when the row is tapped. The current Bimbo's row is highlighted. Binding
 * uses the context and listener saved during holder creation, so it relies on RecyclerView
 * creating a holder before binding one.
 */
package lanvavel.mabimbo.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Ranking;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingHolder> {

    private Context context;
    private OnRankingAdapterListener onRankingAdapterListener;

    private List<Ranking> rankingList;

    public RankingAdapter() {
    }

    /**
     * The list is kept by reference. A null list shows no rows, and later changes to the same list
     * appear only after another notify call.
     */
    public void setRankingList(List<Ranking> rankingList) {
        this.rankingList = rankingList;
        this.notifyDataSetChanged();
    }

    @Override
    public RankingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Context comes from the parent each time a holder is made, so the adapter needs no
        // constructor argument. A host that doesn't implement the listener fails here with a
        // RuntimeException, not on the first tap.
        context = parent.getContext();
        if (!(context instanceof OnRankingAdapterListener))
            throw new RuntimeException(context.toString() + " doit impl\u00e9menter OnRankingAdapterListener");
        onRankingAdapterListener = (OnRankingAdapterListener) context;

        View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_ranking, parent, false);
        return new RankingHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RankingHolder holder, int position) {
        final Ranking ranking = rankingList.get(position);

        // rank
        holder.rank.setText(String.valueOf(ranking.getRank()));

        // name
        holder.name.setText(ranking.getName());

        // ba
        holder.ba.setText(context.getString(R.string.NB_BA, U.stringForPricing(ranking.getBa())));

        // progressive
        if (ranking.getProgressive() == 1) {
            // Html.fromHtml turns the numeric entity into its character, and toString drops the
            // span wrapper so setText gets a plain String.
            holder.progressive.setText(Html.fromHtml("&#8599;").toString());
            holder.progressive.setTextColor(Color.GREEN);
        } else if (ranking.getProgressive() == 0) {
            holder.progressive.setText("=");
            holder.progressive.setTextColor(Color.BLACK);
        } else if (ranking.getProgressive() == -1) {
            holder.progressive.setText(Html.fromHtml("&#8600;").toString());
            holder.progressive.setTextColor(Color.RED);
        }

        // level and bo
        int textColor = Trip.getInstance().getTextColor();
        holder.level.setText(context.getString(R.string.NB_LEVEL, ranking.getLevel()));
        holder.level.setTextColor(textColor);
        holder.bo.setText(context.getString(R.string.NB_BO, U.stringForPricing(ranking.getBo())));
        holder.bo.setTextColor(textColor);

        // Both branches set a background so that a recycled holder never keeps the highlight from
        // another row.
        if (ranking.getBimboId() == Bimbo.Companion.getInstance().getId()) {
            holder.itemView.setBackgroundResource(R.drawable.background_item_button_selected);
        } else {
            holder.itemView.setBackgroundResource(R.drawable.background_item_button);
        }

        // onGoProfile receives the final Ranking captured in this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRankingAdapterListener.onGoProfile(ranking);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rankingList != null ? rankingList.size() : 0;
    }

    /**
     * Looks up the six TextViews once per inflated row so that binding never searches the view
     * tree again.
     */
    class RankingHolder extends RecyclerView.ViewHolder {
        private TextView rank;
        private TextView name;
        private TextView ba;
        private TextView progressive;
        private TextView level;
        private TextView bo;

        RankingHolder(View itemView) {
            super(itemView);
            rank = (TextView) itemView.findViewById(R.id.ranking_rank);
            name = (TextView) itemView.findViewById(R.id.ranking_name);
            ba = (TextView) itemView.findViewById(R.id.ranking_ba);
            progressive = (TextView) itemView.findViewById(R.id.ranking_progressive);
            level = (TextView) itemView.findViewById(R.id.ranking_level);
            bo = (TextView) itemView.findViewById(R.id.ranking_bo);
        }
    }

    public interface OnRankingAdapterListener {
        void onGoProfile(Ranking ranking);
    }
}
