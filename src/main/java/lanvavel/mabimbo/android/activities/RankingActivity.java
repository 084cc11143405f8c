/*
 * Shows one of three rankings in a list: top, the player's own position, or friends, chosen at
 * start from the intent extra currentPage or later from the drawer menu. Each choice calls the
 * model, and the reply arrives in onLoad, which rebuilds the list and writes the page back into
 * the intent. The scroll position is saved per page under the class name plus the page number, and
 * is restored on load.
 */
package lanvavel.mabimbo.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.adapters.RankingAdapter;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.Ranking;
import lanvavel.mabimbo.android.models.RankingModel;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends ApplicationActivity implements RankingModel.OnRankingModelListener, RankingAdapter.OnRankingAdapterListener {

    /**
     * 0 is top, 1 is my position and 2 is friends, matching the three menus below and the branches
     * in onCreate.
     */
    private int currentPage;
    private RecyclerView rankingList;
    private RankingModel model;
    private RankingAdapter adapter;
    private List<Ranking> rankingDataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        // Initialisation des variables
        currentPage = getIntent().getIntExtra("currentPage", 0);
        // A missing extra gives 0, so the top ranking loads; any value other than 1 or 2 also
        // falls through to load().
        model       = new RankingModel(this);

        // Affichage de la bonne page
        if(currentPage == 2){
            model.friendRanking();
        }else if(currentPage == 1){
            model.myRanking();
        }else{
            model.load();
        }

        // Initialisation de la liste
        rankingList      = findViewById(R.id.ranking_list);
        rankingList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rankingList.addItemDecoration(new DividerItemDecoration(RankingActivity.this, 1));
        rankingDataList  = new ArrayList<>();
        adapter          = new RankingAdapter();
        rankingList.setAdapter(adapter);

        // Ajout des menus
        addMenu(R.drawable.picto_classement_top, R.string.CLASSEMENT_TAB_BAR_TOP, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMDrawerLayout().closeDrawers();
                currentPage  = 0;
                model.load();
            }
        });
        addMenu(R.drawable.picto_classement_position, R.string.CLASSEMENT_TAB_BAR_ME, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMDrawerLayout().closeDrawers();
                currentPage  = 1;
                model.myRanking();
            }
        });
        addMenu(R.drawable.picto_classement_friend, R.string.CLASSEMENT_TAB_BAR_FRIENDS, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMDrawerLayout().closeDrawers();
                currentPage  = 2;
                model.friendRanking();
            }
        });
    }

    @Override
    public void onLoad(JSONMap response) {
        // Writes the shown page into this activity's intent, which onCreate reads, so rebuilding
        // from that intent opens the same tab.
        getIntent().putExtra("currentPage", currentPage);
        addHistory();

        // Cleared first so that both error branches end with an empty list on screen.
        rankingDataList.clear();
        // A true rankingBimbo flag shows the no-ranking toast and leaves the list empty.
        if(response.hasKey("rankingBimbo") && response.getBoolean("rankingBimbo")){
            // Affichage du message d'erreur
            CustomToast.show(this, getString(R.string.CLASSEMENT_INFO_NORANKING), false);
        }else{
            List<MapObject> rankings = response.getListMapObject("ranking");
            // The no-friends toast is only for page 2; an empty top or my list just shows nothing.
            if(rankings.isEmpty() && currentPage == 2){
                CustomToast.show(this, getString(R.string.CLASSEMENT_INFO_NOFRIEND), false);
            }else{
                for (MapObject ranking: rankings) {
                    rankingDataList.add(new Ranking(ranking));
                }

                // The key adds the page to the class name, so each tab keeps its own scroll
                // position, for example the class name followed by 2 for friends.
                if(Companion.getSState().containsKey(this.getClass().getName()+currentPage)){
                    rankingList.getLayoutManager().onRestoreInstanceState((Parcelable) Companion.getSState().get(this.getClass().getName()+currentPage));
                }
            }
        }

        // Called on every path, including the empty ones, so the adapter always gets the list as
        // it is now.
        adapter.setRankingList(rankingDataList);
    }

    @Override
    public void onGoProfile(Ranking ranking) {
        // Stored under the same per-page key that onLoad restores, so coming back from the profile
        // returns to this scroll spot.
        Companion.getSState().put(this.getClass().getName()+currentPage, rankingList.getLayoutManager().onSaveInstanceState());
        Intent intent = getIntent(MyProfileActivity.class);
        intent.putExtra("bimboId", ranking.getBimboId());
        goTo(intent);
    }
}
