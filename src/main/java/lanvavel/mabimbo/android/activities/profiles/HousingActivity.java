/*
 * Shows a scrolling list of a profile's sceneries, either home rooms or trip destinations, and
 * lets the owner use products on them or decorate them while other viewers vote on them or pick a
 * favorite. onCreate picks the mode from saved state or the launching intent and asks HousingModel
 * to load, and onLoad turns the response into Housing items for HousingAdapter, requesting votes
 * only for someone else's profile. Adapter clicks start model requests, and the model's callbacks
 * update the list or open dialogs. Using a product is a chain: onAction fetches products,
 * onChoiceProduct fetches product info, onInfoProduct branches on the product type, and useProduct
 * ends in onUseProduct, with fields carrying the chosen room and product between these steps.
 */
package lanvavel.mabimbo.android.activities.profiles;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.adapters.profiles.HousingAdapter;
import lanvavel.mabimbo.android.adapters.profiles.HousingProductAdapter;
import lanvavel.mabimbo.android.fragments.dialog.HousingProductFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleOkCancelFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Housing;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.models.TrainingModel;
import lanvavel.mabimbo.android.models.profiles.HousingModel;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.ProfilLogementBrushActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.lib.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own model and to both adapters, so every network result and every list or dialog
 * click comes back into this class and works on the same fields.
 */
public class HousingActivity extends ProfileActivity implements HousingModel.OnHousingModelListener, HousingAdapter.OnHousingAdapterListener, HousingProductAdapter.OnHousingProductAdapterListener {

    // region Members
    private boolean mIsNoTripView = true;
    /**
     * Set from the load response before the scenery loop, because both the per-item flags and
     * getDescriptionScenery read it.
     */
    private boolean mHaveHousing;
    /**
     * True when the response's bimboTrophies entry is not a boolean; it only changes the
     * descriptions shown on other profiles.
     */
    private boolean mHaveTrophies = false;
    /**
     * False while the product dialog lists first-level products, and true once a horse product has
     * replaced them with its own list; onChoiceProduct reads it to decide which request to send.
     */
    private boolean mIsSecondaryProducts = false;

    /**
     * Position of the last vote sent, with mNote below holding its note, so the reply in
     * onVote(JSONMap) can set that note on the right item; both are -1 until a vote is sent.
     */
    private int mPositionVote = -1;
    private int mNote = -1;
    /**
     * Election type id of the current favorite, compared in onFavourite to turn away a repeat
     * choice and refreshed only on a successful onSetFavorite.
     */
    private int mCurrentFavorite = 0;

    private RecyclerView mHousingView;

    /**
     * Rebuilt on each onLoad; its positions match the adapter positions that the click callbacks
     * pass in.
     */
    private List<Housing> mHousingList;

    private HousingAdapter mAdapter;
    private HousingModel mModel;

    private TrainingModel mTrainingModel;
    /**
     * Created in onLoadProducts and reused by onInfoProduct and onUseProduct to swap its list or
     * dismiss it, so those callbacks rely on a product list having loaded first.
     */
    private HousingProductFragment mProductFragment;
    /**
     * First-level product picked in onChoiceProduct, kept so the info reply can set its type, so a
     * confirmation can use it, and so it can act as the parent when a secondary product is used.
     */
    private Product mCurrentProduct;

    /**
     * Maps scenery keys to election type ids, read by both vote and favorite handlers; it stays
     * empty until the first load.
     */
    private MapObject mElectionTypeId = new MapObject();
    /**
     * Holds the favorite dialog texts under sameAsFavorite, setAsFavorite and textSet; an empty
     * map hides the favorite option in the adapter.
     */
    private Map<String, String> mFavoriteText = new HashMap<>();

    /**
     * Id of the room whose action was last pressed, passed on to the hairdresser screen.
     */
    private int mCurrentHousingId;

    // endregion

    // =============================================================================================
    //  LifeCycle and loading
    // =============================================================================================
    // region LifeCycle and loading

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_housing);

        mHousingView = (RecyclerView) findViewById(R.id.housing_list);
        // Vertical list in normal order, with the first scenery at the top.
        mHousingView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        mAdapter = new HousingAdapter();
        mHousingView.setAdapter(mAdapter);

        // A saved bundle wins over the launching intent, and a missing extra in both means the
        // house view.
        if (savedInstanceState != null && savedInstanceState.containsKey("isTrip")) {
            mIsNoTripView = !savedInstanceState.getBoolean("isTrip", false);
        } else {
            Bundle extras = getIntent().getExtras();
            mIsNoTripView = extras == null || !extras.getBoolean("isTrip", false);
        }

        // Writing the mode back into the intent keeps it when the activity is rebuilt from that
        // same intent, even without a saved bundle.
        getIntent().putExtra("isTrip", !mIsNoTripView); // SaveInstante
        setShowCurrentTraining(false);

        // Tells the adapter whether the shown profile is the user's own before the first list
        // arrives; every later profile change repeats this.
        mAdapter.setMyBimbo(bimboId == getMBimbo().getId());

        mModel = new HousingModel(this);
        // The reply comes back in onLoad, which builds the list.
        mModel.load(bimboId, mIsNoTripView);

        mTrainingModel = new TrainingModel(this);
        mTrainingModel.checkEntraining();

        // Turns on swipe navigation, whose handlers below do the same as the two arrow buttons.
        setMHasSwipeEvent(true);

        ImageButton next = addFabButton(R.drawable.ui_profile_next);
        final ImageButton previous = addFabButton(R.drawable.ui_profile_previous);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of zero or less means there is no next profile, so the click does nothing.
                if (nextBimboId > 0) {
                    // Replaces the shown profile in place and reloads it, keeping the current
                    // house or trip mode.
                    bimboId = nextBimboId;
                    mAdapter.setMyBimbo(bimboId == getMBimbo().getId());
                    mModel.load(bimboId, mIsNoTripView);
                }
            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previousBimboId > 0) {
                    bimboId = previousBimboId;
                    mAdapter.setMyBimbo(bimboId == getMBimbo().getId());
                    mModel.load(bimboId, mIsNoTripView);
                }
            }
        });

        // While a tutorial runs, swiping, both arrows and the toolbar are turned off so the user
        // stays on the guided steps.
        if (Tutorial.hasTuto(this)) {
            setMHasSwipeEvent(false);

            next.setVisibility(View.GONE);
            previous.setVisibility(View.GONE);

            disableToolbar();
        }
    }

    @Override
    public void onLoad(JSONMap response) {
        super.onLoad(response);

        // The menu is rebuilt on each load, so item 0 must be added again every time.
        setMenu();

        // Item 0 always offers the other mode: the travel icon in the house view and the home icon
        // in the trip view, both switching through loadProfileHouseOrTrip.
        if (mIsNoTripView) {
            addMenu(0, R.drawable.picto_travel, R.string.PROFIL_MENU_PICTO_VOYAGES, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProfileHouseOrTrip();
                }
            });
        } else {
            addMenu(0, R.drawable.picto_home, R.string.PROFIL_MENU_PICTO_LOGEMENT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadProfileHouseOrTrip();
                }
            });
        }

        // Read before the loop, since the per-item flags and the descriptions built inside it
        // depend on it.
        mHaveHousing = response.getBoolean("haveHousing");
        mHaveTrophies = !response.isBoolean("bimboTrophies");

        mHousingList = new ArrayList<>();

        JSONMap json = response.getJSONMap("sceneryList");

        // The index i matters: in the house view without housing, positions 1 to 3 lose action,
        // vote and decoration.
        for (int i = 0; i < json.length(); i++) {
            MapObject map = json.getMapAtPosition(i);

            final int id = map.getInt("id");

            Housing housing = new Housing();

            housing.setTitle(map.getString("name"));
            housing.setId(id);
            housing.setKey(map.getString("stringKey"));
            housing.setDescription(getDescriptionScenery(map.getString("stringKey"), map.getString("name")));
            // The image address joins this profile's id, the scenery id and the destination id of
            // the user's own profile, not the entry's own destId.
            housing.setImageUrl(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + getMBimbo().getDestId() + ".jpg");
            // The condition reduces to: own profile, unless it is the house view without housing
            // at position 1, 2 or 3. For example, i = 2 in the house view with no housing gives
            // false, while i = 0 or any trip position gives true.
            housing.setHasAction(bimboId == getMBimbo().getId() &&
                    (
                            (!mIsNoTripView || (mIsNoTripView && i != 1 && i != 2 && i != 3 && !mHaveHousing)) || (mIsNoTripView && mHaveHousing)
                    )
            );
            // Same position rule as the action flag but for other profiles, so no item can both
            // take an action and accept a vote.
            housing.setCanVote(bimboId != getMBimbo().getId() &&
                    (
                            (!mIsNoTripView || (mIsNoTripView && i != 1 && i != 2 && i != 3 && !mHaveHousing)) || (mIsNoTripView && mHaveHousing)
                    )
            );
            // Like the action flag, except that in the trip view decoration also needs the entry's
            // destId to equal the user's own destId; for example destId 3 against an own destId of
            // 5 gives no decoration.
            housing.setHasDecoration(
                    bimboId == getMBimbo().getId() &&
                            (
                                    (!mIsNoTripView && map.getInt("destId") == getMBimbo().getDestId()) ||
                                            (mIsNoTripView && i != 1 && i != 2 && i != 3 && !mHaveHousing) ||
                                            (mIsNoTripView && mHaveHousing)
                            )
            );
            housing.setDestId(map.getInt("destId"));

            mHousingList.add(housing);
        }

        // The adapter gets the mode before the list so that rows are bound with the right mode.
        mAdapter.setIsTrip(!mIsNoTripView);
        mAdapter.setHousingList(mHousingList);

        // Votes are only fetched for other profiles; the reply fills in notes in onLoadVote.
        if (bimboId != getMBimbo().getId()) {
            mModel.loadVote(mHousingList, bimboId, response.getJsonMapObject("electionTypeId"));
        }

        if (Tutorial.hasTuto(this)) {
            final Tutorial tutorial = Tutorial.getInstance(this);
            // Levels 44 to 46 are the tutorial steps on this screen: 44 scrolls to the second row,
            // 45 points at the house menu and advances the tutorial before going to
            // ObjectiveActivity, and 46 does the same without advancing.
            if (tutorial.getLevel() == 44) {
                mHousingView.getLayoutManager().scrollToPosition(1);
            } else if (tutorial.getLevel() == 45) {
                tutorial.setView(findViewById(R.id.action_profil_house)).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tutorial.next(HousingActivity.this);
                        tutorial.close();

                        goTo(ObjectiveActivity.class);
                    }
                }).show(getSupportFragmentManager());
            } else if (tutorial.getLevel() == 46) {
                tutorial.setView(findViewById(R.id.action_profil_house)).setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tutorial.close();

                        goTo(ObjectiveActivity.class);
                    }
                }).show(getSupportFragmentManager());
            }
        }

        // Restores the scroll position that onDeco stored under this class's local name, so coming
        // back from decoration keeps the list where it was.
        if (Companion.getSState().containsKey(getLocalClassName())) {
            mHousingView.getLayoutManager().onRestoreInstanceState((Parcelable) Companion.getSState().get(getLocalClassName()));
        }

        // Kept for the later vote and favorite requests, which look up a room's election type id
        // by its key.
        mElectionTypeId = response.getJsonMapObject("electionTypeId");
        mFavoriteText = response.getMap("favoriteText");
        mCurrentFavorite = response.getInt("favorite");

        // The favorite option is offered only when the server sent favorite texts.
        mAdapter.setHasFavorite(!mFavoriteText.isEmpty());
    }

    @Override
    public void onLoadVote(@NonNull JSONMap response) {
        int note;
        for (Housing h : mHousingList) {
            // Reset for every room, so a room without a vote entry shows no note rather than the
            // previous room's note.
            note = -1;

            // Each room looks up the key vote_ followed by its id, for example vote_12 for id 12;
            // a missing or non-integer entry leaves -1.
            if (response.isInt("vote_" + h.getId())) {
                note = response.getInt("vote_" + h.getId());
            }

            h.setNote(note);
        }

        // One full refresh once all notes are set.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadProducts(@NonNull JSONMap response) {
        List<Product> productList = new ArrayList<>();
        JSONObject json = response.getJSONObject("products");

        // The keys of the products object are product ids as text, and each one becomes the
        // product's id.
        Iterator<?> keys = json.keys();
        while (keys.hasNext()) {
            final String key = (String) keys.next();

            JSONObject o1;
            try {
                o1 = json.getJSONObject(key);

                Product product = new Product();
                product.setId(Integer.valueOf(key));

                product.setName(o1.getString("name"));
                product.setDesc(o1.getString("desc"));
                product.setImg(o1.getString("img"));
                product.setWin(o1.getString("gain"));

                // Only entries with a notused array get counts: rest is the number still unused,
                // buyId is the first unused entry or else the first used one, and count is used
                // plus unused. For example notused [8] with used [4, 5] gives rest 1, buyId 8, not
                // used, and count 3.
                if (o1.has("notused")) {
                    JSONArray JsonArray = o1.getJSONArray("notused");
                    product.setRest(JsonArray.length());

                    if (JsonArray.length() > 0) {
                        final int use = JsonArray.getInt(0);

                        product.setBuyId(use);
                        product.setUsed(false);
                    } else {
                        // If both arrays are empty, getInt(0) throws and the catch below drops
                        // this product from the list.
                        final int use = o1.getJSONArray("used").getInt(0);

                        product.setBuyId(use);
                        product.setUsed(true);
                    }

                    product.setCount(o1.getJSONArray("used").length() + o1.getJSONArray("notused").length());
                }
                productList.add(product);

            } catch (JSONException e) {
                // A malformed entry is logged and skipped while the rest still load.
                e.printStackTrace();
            }
        }

        // A non-empty list opens a new dialog in first-level mode; an empty one only shows the
        // no-product message.
        if (productList.size() > 0) {
            mIsSecondaryProducts = false;
            mProductFragment = new HousingProductFragment();

            mProductFragment.setProducts(productList);
            mProductFragment.setTitle(getString(R.string.PROFIL_LOGEMENT_CHOICE_PRODUCT));

            List<String> urlProducts = new ArrayList<>();
            for (Product product : productList) {
                // Every image is invalidated and loaded again, and the dialog appears only in the
                // callback once loading ends, between onLoad() and onLoadFinish().
                getMImage().invalidate(product.getImg());
                urlProducts.add(product.getImg());
            }

            onLoad();
            getMImage().loadImageFetchPopup(urlProducts, new Runnable() {
                @Override
                public void run() {
                    onLoadFinish();
                    mProductFragment.show(getSupportFragmentManager());
                }
            });
        } else {
            SimpleFragment fragment = SimpleFragment.getInstances("", getString(R.string.PROFIL_LOGEMENT_NO_USE_PRODUCT));
            fragment.hasError();
            fragment.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onInfoProduct(@NonNull JSONMap response) {
        String product = response.getString("product");

        // A product the user does not own gets only a notice and no further handling.
        if (!product.equals("product_not_your")) {
            final int id = response.getInt("id");

            String productName = response.getString("name");
            String productType = response.getString("type");

            // mCurrentProduct was set in onChoiceProduct before this request, so it is never the
            // product of an older request.
            mCurrentProduct.setType(productType);

            Map<String, String> data = response.getMap("data");

            // When the response carries an error, nothing more happens here.
            if (!response.hasError()) {
                switch (productType) {
                    case "hairdresser":
                        // Hairdresser products open the brush screen with the profile, the object
                        // id from the reply and the room remembered in onAction.
                        Intent intent = getIntent(ProfilLogementBrushActivity.class);
                        intent.putExtra("bimboId", bimboId);
                        intent.putExtra("currentObjectId", id);
                        intent.putExtra("currentPieceId", mCurrentHousingId);
                        goTo(intent);
                        break;
                    case "horse":
                        // Horse products read a nested list at data.data.list, each row giving
                        // nom, produitId, utilisation and img, and put these secondary products in
                        // the open dialog.
                        final MapObject list = response.getJsonMapObject("data");
                        final MapObject dataList = list.getMapObject("data");
                        JSONMap listRace = new JSONMap((JSONArray) dataList.get("list"));

                        List<Product> castleProducts = new ArrayList<>();

                        // When data.type is error_message or the list is empty, the dialog
                        // receives an empty list.
                        if (!data.get("type").equals("error_message") && listRace.length() > 0) {
                            for (int i = 0; i < listRace.length(); i++) {
                                MapObject o = listRace.getMapAtPosition(i);

                                final Product product1 = new Product();
                                product1.setName(o.getString("nom"));
                                product1.setId(o.getInt("produitId"));
                                product1.setWin(o.getString("utilisation"));
                                product1.setImg(o.getString("img"));

                                castleProducts.add(product1);
                            }
                        }

                        // From now on a pick in the dialog is used at once, with mCurrentProduct
                        // as its parent.
                        mIsSecondaryProducts = true;
                        mProductFragment.setProducts(castleProducts);
                        break;
                    default:
                        // For any other type, an error_message is shown as is, an all-digit
                        // message is a training time for the training dialog, and any other text
                        // asks for confirmation before the product is used.
                        if (data.get("type").equals("error_message")) {

                            SimpleFragment fragment = SimpleFragment.getInstances("", data.get("message"));
                            fragment.hasError();
                            fragment.show(getSupportFragmentManager());

                        } else if (data.get("message") != null && data.get("message").matches("\\d+")) {
                            getMTraining().setTime(Integer.parseInt(data.get("message")));
                            showTrainingFragment();
                        } else {
                            // The product list closes before the confirmation dialog opens.
                            mProductFragment.dismiss();

                            SimpleValidFragment fragment = SimpleValidFragment.getInstances(productName, data.get("message"));
                            fragment.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {
                                @Override
                                public void onClickValid(SimpleValidFragment fragment) {
                                    // Confirming uses the first-level product kept in
                                    // mCurrentProduct; the reply arrives in onUseProduct.
                                    mModel.useProduct(mCurrentProduct);
                                    fragment.dismiss();
                                }
                            });
                            fragment.show(getSupportFragmentManager());
                        }
                        break;
                }
            }
        } else {
            SimpleFragment.getInstances("", getString(R.string.PROFIL_LOGEMENT_OBJECT_NOT_MINE)).show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onSwipeLeftEvent() {
        super.onSwipeLeftEvent();
        // Same navigation as the next arrow button, reached by swiping left.
        if (nextBimboId > 0) {
            bimboId = nextBimboId;
            mAdapter.setMyBimbo(bimboId == getMBimbo().getId());
            mModel.load(bimboId, mIsNoTripView);
        }
    }

    @Override
    protected void onSwipeRightEvent() {
        super.onSwipeRightEvent();
        // Same navigation as the previous arrow button, reached by swiping right.
        if (previousBimboId > 0) {
            bimboId = previousBimboId;
            mAdapter.setMyBimbo(bimboId == getMBimbo().getId());
            mModel.load(bimboId, mIsNoTripView);
        }
    }

    // endregion

    // =============================================================================================
    //  Method of OnHousingModelListener
    // =============================================================================================
    // region Method of OnHousingModelListener

    @Override
    public void onUseProduct(@NonNull JSONMap response) {
        Map<String, String> utilize = response.getMap("utilize");

        // A success with an all-digit message is a training time: if the training has no
        // description yet, its state is asked for again instead; otherwise the number becomes its
        // time and the training dialog opens.
        if (utilize.get("type").equals("success_message")) {
            if (utilize.get("message").matches("\\d+")) {
                if (getMTraining().getDescription() == null || getMTraining().getDescription().isEmpty()) {
                    mTrainingModel.checkEntraining();
                } else {
                    getMTraining().setTime(Integer.parseInt(utilize.get("message")));
                    showTrainingFragment();
                }
            } else {
                // A success with text closes the product dialog and shows the text as a success.
                mProductFragment.dismiss();

                SimpleFragment fragment = SimpleFragment.getInstances("", utilize.get("message"));
                fragment.hasSuccess();
                fragment.show(getSupportFragmentManager());
            }
        } else if (utilize.get("type").equals("error_message")) {
            if (utilize.get("message").matches("\\d+")) {
                getMTraining().setTime(Integer.parseInt(utilize.get("message")));
                showTrainingFragment();
            } else {
                SimpleFragment fragment = SimpleFragment.getInstances("", utilize.get("message"));
                fragment.hasError();
                fragment.show(getSupportFragmentManager());
            }
        }
    }

    @Override
    public void onVote(@NonNull JSONMap response) {
        // Success only when vote is a boolean true; otherwise vote holds an integer reason code.
        boolean vote = response.isBoolean("vote") && response.getBoolean("vote");

        if (vote) {
            // The reply does not carry the room or note, so the values saved by onVote(int, int)
            // decide which item changes.
            mHousingList.get(mPositionVote).setNote(mNote);
            mAdapter.updateHousingList(mHousingList, mPositionVote);
        } else {
            String desc = "";
            // Codes 0 to 6 each map to one message; any other code leaves desc empty, and the
            // dialog still opens.
            switch (response.getInt("vote")) {
                case 0:
                    desc = getString(R.string.PROFIL_VOTE_SAME_BIMBO);
                    break;
                case 1:
                    desc = getString(R.string.PROFIL_VOTE_LESS_LEVEL);
                    break;
                case 2:
                    desc = getString(R.string.PROFIL_VOTE_WRONG_IP);
                    break;
                case 3:
                    desc = getString(R.string.PROFIL_VOTE_WRONG_TYPE);
                    break;
                case 4:
                    desc = getString(R.string.PROFIL_VOTE_CRON_IS_RUN);
                    break;
                case 5:
                    desc = getString(R.string.PROFIL_VOTE_ALREADY_DO);
                    break;
                case 6:
                    desc = getString(R.string.PROFIL_VOTE_WRONG_NOTE);
                    break;
            }

            SimpleFragment.getInstances("", desc).show(getSupportFragmentManager());
        }
    }

    @Override
    public void onSetFavorite(@NonNull JSONMap response) {
        if (response.getBoolean("setFavorite")) {
            success(response.getString("returnText"));
            // The stored favorite changes only when the server confirms it, so a failure keeps the
            // old comparison in onFavourite.
            mCurrentFavorite = response.getInt("favorite");
        } else {
            error(response.getString("returnText"));
        }
    }

    // endregion

    // =============================================================================================
    //  Method of OnHousingAdapterListener
    // =============================================================================================
    // region Method of OnHousingAdapterListener

    @Override
    public void onDeco(int position) {
        // Scroll state is saved so the next onLoad can restore it after returning from decoration.
        Companion.getSState().put(getLocalClassName(), mHousingView.getLayoutManager().onSaveInstanceState());
        // This scenery's cached image is invalidated so the decorated version is loaded instead of
        // the old one.
        getMImage().invalidate(mHousingList.get(position).getImageUrl());
        Intent intent = getIntent(DecoActivity.class);
        intent.putExtra("sceneryId", mHousingList.get(position).getId());
        goTo(intent);
    }

    @Override
    public void onAction(int position) {
        Housing housing = mHousingList.get(position);
        // Remembered for the hairdresser branch of onInfoProduct; the product list for this room
        // and destination comes back in onLoadProducts.
        mCurrentHousingId = housing.getId();
        mModel.getProducts(housing.getId(), housing.getDestId());
    }

    @Override
    public void onImageFull(int position) {
        // Each tap toggles the full-screen overlay, and opening it loads this room's image into
        // it.
        RelativeLayout background = (RelativeLayout) findViewById(R.id.housing_background);
        if (background.getVisibility() == View.VISIBLE) {
            background.setVisibility(View.GONE);
        } else {
            background.setVisibility(View.VISIBLE);
            ImageView full = (ImageView) findViewById(R.id.housing_image_full);

            getMImage().load(mHousingList.get(position).getImageUrl()).into(full);
        }
    }

    @Override
    public void onVote(int position, int note) {
        // Saved before the request because the reply is handled in onVote(JSONMap), which needs
        // them.
        mPositionVote = position;
        mNote = note;

        // The vote goes to the shown profile, with the election type id found under this room's
        // key.
        mModel.vote(bimboId, note, mElectionTypeId.getInt(mHousingList.get(position).getKey()));
    }

    @Override
    public void onFavourite(final Housing housing) {
        // Picking the room whose election type id is already the favorite only shows the
        // sameAsFavorite text; otherwise a confirm dialog sends setFavorite, answered in
        // onSetFavorite.
        if (mElectionTypeId.getInt(housing.getKey()) == mCurrentFavorite) {
            SimpleFragment.getInstances("", mFavoriteText.get("sameAsFavorite")).setPadding(true)
                    .show(getSupportFragmentManager());
        } else {
            SimpleOkCancelFragment choice = SimpleOkCancelFragment.getInstances(mFavoriteText.get("setAsFavorite"), mFavoriteText.get("textSet"));
            choice.setOnSimpleOkCancelFragmentListener(new SimpleOkCancelFragment.OnSimpleOkCancelFragmentListener() {
                @Override
                public void onValidButton(SimpleOkCancelFragment fragment) {
                    mModel.setFavorite(mElectionTypeId.getInt(housing.getKey()));
                    fragment.dismiss();
                }

                @Override
                public void onCancelButton(SimpleOkCancelFragment fragment) {
                    fragment.dismiss();
                }
            });
            choice.show(getSupportFragmentManager());
        }
    }

    // endregion

    // =============================================================================================
    //  Method of OnHousingProductAdapterListener
    // =============================================================================================
    // region Method of OnHousingProductAdapterListener

    public void onHideBackground(View background) {
        // Only hides the view; a view that is already hidden is left as it is.
        if (background.getVisibility() == View.VISIBLE) {
            background.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChoiceProduct(Product product) {

        // The first pick stores the product and asks for its info, answered in onInfoProduct;
        // after a horse list, the pick is used directly with the stored first-level product.
        if (!mIsSecondaryProducts) {
            mCurrentProduct = product;
            mModel.getInfoProduct(product);
        } else {
            mModel.useProduct(product, mCurrentProduct);
        }
    }

    // endregion

    // =============================================================================================
    //  Methods
    // =============================================================================================
    // region Methods

    private void loadProfileHouseOrTrip() {
        // The icon shown is the one for the mode being left: in the house view, mIsNoTripView is
        // true, so the home icon appears and the flag then turns to the trip view.
        if (!mIsNoTripView) {
            updateMenu(0, R.drawable.picto_travel, getString(R.string.PROFIL_MENU_PICTO_VOYAGES));
        } else {
            updateMenu(0, R.drawable.picto_home, getString(R.string.PROFIL_MENU_PICTO_LOGEMENT));
        }

        // The mode flips, is written to the intent, and the reload's onLoad rebuilds the menu and
        // list for the new mode.
        mIsNoTripView = !mIsNoTripView;
        getIntent().putExtra("isTrip", !mIsNoTripView); // SaveInstante
        mModel.load(bimboId, mIsNoTripView);
    }

    /**
     * Picks a scenery's text from its key, whether the profile is the user's own, mHaveHousing,
     * mIsNoTripView and mHaveTrophies, so it must run after onLoad sets those; oldText, the
     * scenery name, is the last fallback in the later branches.
     */
    private String getDescriptionScenery(String stringKey, String oldText) {
        String text = "";
        // In the house view without housing, only five keys have a text, found through an index n;
        // for example salon gives n = 3, and any other key keeps the empty text.
        if (!mHaveHousing && mIsNoTripView) {
            if (bimboId != Bimbo.Companion.getInstance().getId()) {
                int n = -1;
                switch (stringKey) {
                    case "chambre":
                        n = 1;
                        break;
                    case "salle-de-bain":
                        n = 2;
                        break;
                    case "salon":
                        n = 3;
                        break;
                    case "cuisine":
                        n = 4;
                        break;
                    case "bureau":
                        n = 0;
                        break;
                }

                switch (n) {
                    case 0:
                        text = getString(R.string.PROFIL_LOGEMENT_NOTER_BUREAU_1, bimboName);
                        break;
                    case 1:
                        text = getString(R.string.PROFIL_LOGEMENT_NOTER_CHAMBRE_1, bimboName);
                        break;
                    case 2:
                        text = getString(R.string.PROFIL_LOGEMENT_SDB_PARENT_OTHER, bimboName);
                        break;
                    case 3:
                        text = getString(R.string.PROFIL_LOGEMENT_SALON_PARENT_OTHER, bimboName);
                        break;
                    case 4:
                        text = getString(R.string.PROFIL_LOGEMENT_CUISINE_PARENT_OTHER, bimboName);
                        break;
                }
            } else {
                int n = -1;
                switch (stringKey) {
                    case "chambre":
                        n = 1;
                        break;
                    case "salle-de-bain":
                        n = 2;
                        break;
                    case "salon":
                        n = 3;
                        break;
                    case "cuisine":
                        n = 4;
                        break;
                    case "bureau":
                        n = 0;
                        break;
                }

                switch (n) {
                    case 0:
                        text = getString(R.string.PROFIL_LOGEMENT_MY_BUREAU_1);
                        break;
                    case 1:
                        text = getString(R.string.PROFIL_LOGEMENT_MY_CHAMBRE_1);
                        break;
                    case 2:
                        text = getString(R.string.PROFIL_LOGEMENT_SDB_PARENT_MY);
                        break;
                    case 3:
                        text = getString(R.string.PROFIL_LOGEMENT_SALON_PARENT_MY);
                        break;
                    case 4:
                        text = getString(R.string.PROFIL_LOGEMENT_MY_CUISINE);
                        break;
                }
            }
        } else if (bimboId != Bimbo.Companion.getInstance().getId()) {
            // For other profiles with trophies, the listed keys share one trophy text; chambre and
            // chambre-2 are not listed and keep their own texts.
            if (mHaveTrophies && (stringKey.equals("bureau") || stringKey.equals("bureau-2") ||
                    stringKey.equals("salle-de-bain") || stringKey.equals("salle-de-bain-2") ||
                    stringKey.equals("salon") || stringKey.equals("salon-2") ||
                    stringKey.equals("cuisine") || stringKey.equals("jardin") ||
                    stringKey.equals("jardin-2"))) {
                text = getString(R.string.PROFIL_LOGEMENT_HAVE_TROPHEE, bimboName);
            } else if (stringKey.equals("bureau")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_BUREAU_1, bimboName);
            } else if (stringKey.equals("bureau-2")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_BUREAU_2, bimboName);
            } else if (stringKey.equals("chambre")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_CHAMBRE_1, bimboName);
            } else if (stringKey.equals("chambre-2")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_CHAMBRE_2, bimboName);
            } else if (stringKey.equals("salle-de-bain")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_SDB_1, bimboName);
            } else if (stringKey.equals("salle-de-bain-2")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_SDB_2, bimboName);
            } else if (stringKey.equals("salon")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_SALON_1, bimboName);
            } else if (stringKey.equals("salon-2")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_SALON_2, bimboName);
            } else if (stringKey.equals("jardin")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_JARDIN_1, bimboName);
            } else if (stringKey.equals("jardin-2")) {
                text = getString(R.string.PROFIL_LOGEMENT_NOTER_JARDIN_2, bimboName);
            } else if (stringKey.equals("campagne")) {
                text = getString(R.string.PROFIL_LOGEMENT_CAMPAGNE_OTHER, bimboName);
            } else if (stringKey.equals("plage")) {
                text = getString(R.string.PROFIL_LOGEMENT_PLAGE_OTHER, bimboName);
            } else if (stringKey.equals("station-ski")) {
                text = getString(R.string.PROFIL_LOGEMENT_SKI_OTHER, bimboName);
            } else {
                // Keys without a text of their own ask Trip first; a null answer falls back to the
                // cuisine text for cuisine, or else to the name.
                String text1 = Trip.getInstance().getScenaryDescOtherBimbo(stringKey, bimboName);
                if (text1 != null) {
                    text = text1;
                } else if (stringKey.equals("cuisine")) {
                    text = getString(R.string.PROFIL_LOGEMENT_NOTER_CUISINE, bimboName);
                } else {
                    text = oldText;
                }
            }
        } else if (stringKey.equals("bureau")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_BUREAU_1);
        } else if (stringKey.equals("bureau-2")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_BUREAU_2);
        } else if (stringKey.equals("chambre")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_CHAMBRE_1);
        } else if (stringKey.equals("chambre-2")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_CHAMBRE_2);
        } else if (stringKey.equals("salle-de-bain")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_SDB_1);
        } else if (stringKey.equals("salle-de-bain-2")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_SDB_2);
        } else if (stringKey.equals("salon")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_SALON_1);
        } else if (stringKey.equals("salon-2")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_SALON_2);
        } else if (stringKey.equals("jardin")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_JARDIN_1);
        } else if (stringKey.equals("jardin-2")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_JARDIN_2);
        } else if (stringKey.equals("cuisine")) {
            text = getString(R.string.PROFIL_LOGEMENT_MY_CUISINE);
        } else if (stringKey.equals("campagne")) {
            text = getString(R.string.PROFIL_LOGEMENT_CAMPAGNE_MY);
        } else if (stringKey.equals("plage")) {
            text = getString(R.string.PROFIL_LOGEMENT_PLAGE_MY);
        } else {
            // For other keys, Trip's description is used unless it is empty, in which case the
            // name is shown.
            String text2 = Trip.getInstance().getSceneryDesc(stringKey);

            if (!text2.isEmpty()) {
                text = text2;
            } else {
                text = oldText;
            }
        }
        return text;
    }

    // endregion
}
