/*
 * Shows the auctions recorded under a profile and lets the user step to the neighbouring profile.
 * onCreate starts an AuctionModel load for the inherited bimboId, then builds a vertical
 * RecyclerView with an AuctionAdapter. The model's result arrives in onLoad, which sets the title
 * and turns each entry of the "win" map into an Auction for the adapter. The next and previous
 * buttons and the left and right swipes share one rule: switch bimboId to the inherited neighbour
 * id and reload, but only when that id is positive.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.profiles.AuctionAdapter;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.models.Entities.Auction;
import lanvavel.mabimbo.android.models.profiles.AuctionModel;
import lanvavel.mabimbo.android.old.lib.U;

import java.util.ArrayList;
import java.util.List;

public class AuctionActivity extends ProfileActivity implements AuctionModel.OnAuctionModelListener {

    private RecyclerView auctionView;
    private AuctionAdapter adapter;
    private AuctionModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction);

        /* Fetch data */
        this.model = new AuctionModel(this);
        // The response is not returned here; it is delivered to onLoad through the listener passed
        // to the model.
        this.model.load(bimboId);

        setMHasSwipeEvent(true);
        /* View */
        this.auctionView = (RecyclerView)findViewById(R.id.auction_list);
        this.auctionView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.adapter = new AuctionAdapter();
        this.auctionView.setAdapter(this.adapter);

        ImageButton next = addFabButton(R.drawable.ui_profile_next);
        ImageButton previous = addFabButton(R.drawable.ui_profile_previous);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of zero or less means there is no neighbour, so the tap does nothing and
                // the current profile stays shown.
                if (nextBimboId > 0) {
                    bimboId = nextBimboId;
                    model.load(bimboId);
                }
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousBimboId > 0) {
                    bimboId = previousBimboId;
                    model.load(bimboId);
                }
            }
        });
    }

    @Override
    public void onLoad(JSONMap response) {
        super.onLoad(response);
        this.setMenu();
        TextView auctionTitle = (TextView)findViewById(R.id.auction_title);
        auctionTitle.setTypeface(U.getFontPacifico(this));
        // Your own profile gets a fixed title. Any other profile gets a formatted title that takes
        // the "bimboName" value from the response.
        if (this.isMyBimbo()) {
            auctionTitle.setText(R.string.ENCHERES_TAB_BAR_MINE);
        } else {
            auctionTitle.setText(getString(R.string.PROFIL_ENCHERES_TITLE, response.getString("bimboName")));
        }

        // Each entry of "win" is copied key by key into a new Auction, in map order. For example,
        // a map of three entries yields a list of three auctions.
        List<Auction> auctions = new ArrayList<>();
        JSONMap boButton = response.getJSONMap("win");
        for(int i = 0; i< boButton.length(); i++) {
            MapObject mapObject = boButton.getMapObjectAt(i);
            Auction auction = new Auction();
            auction.setName(mapObject.getString("nom"));
            auction.setDate(mapObject.getString("fin"));
            auction.setBo(mapObject.getInt("bo"));
            auction.setProductId(mapObject.getInt("produitId"));
            auction.setImage(mapObject.getString("img"));
            auction.setUserId(mapObject.getInt("userid"));
            auctions.add(auction);
        }

        // In the empty case the adapter is not updated, so it keeps the previous profile's items
        // while the list is hidden. For example, after a profile with 3 auctions, loading one with
        // 0 leaves 3 items in a list set to GONE.
        if (auctions.isEmpty()) {
            findViewById(R.id.auction_empty).setVisibility(View.VISIBLE);
            auctionView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.auction_empty).setVisibility(View.GONE);
            auctionView.setVisibility(View.VISIBLE);
            adapter.setAuctions(auctions);
        }
    }

    @Override
    protected void onSwipeLeftEvent() {
        super.onSwipeLeftEvent();
        // This is the same rule as the next button: move only when the inherited next id is
        // positive.
        if (nextBimboId > 0) {
            bimboId = nextBimboId;
            model.load(bimboId);
        }
    }

    @Override
    protected void onSwipeRightEvent() {
        super.onSwipeRightEvent();
        // This mirrors the previous button and also ignores ids of zero or less.
        if (previousBimboId > 0) {
            bimboId = previousBimboId;
            model.load(bimboId);
        }
    }
}
