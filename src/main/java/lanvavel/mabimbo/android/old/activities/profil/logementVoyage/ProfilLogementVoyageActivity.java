/*
 * Shows one profile's sceneries as a scrolling list: the housing rooms, or in trip mode the travel
 * sceneries, each row with an image, a title and a description that depends on the context, plus
 * decoration and action buttons on the user's own profile or three vote stars on another profile.
 * resume reads the profile id and the trip flag from the intent, builds the menu and asks the
 * model for CALL_REFRESH_PAGE. displayLogement then filters sceneriesList and binds
 * LogementAdapter. Row and popup clicks store target ids in fields such as currentPieceId,
 * currentObjectId, currentBuyId, note, product1 and product2 right before each model.runThread
 * call, and the public action methods take CustomMap responses and answer with toasts, popups or
 * another refresh. A horizontal swipe reloads the page for the neighbouring profile named in the
 * last response.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.profiles.AuctionActivity;
import lanvavel.mabimbo.android.activities.profiles.CommentActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.activities.profiles.PictureActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;
import lanvavel.mabimbo.android.old.lib.view.CustomListView;

import java.util.ArrayList;
import java.util.Map;

/**
 * The inner adapters read sceneriesList, haveHouse, haveTrophee, fromTrip, bimboName and bimboId
 * directly from this instance, so displayLogement sets them before it installs a LogementAdapter.
 */
public class ProfilLogementVoyageActivity extends CustomFragmentActivity {

    /**
     * Set to this in resume and used by the swipe listener to measure the window width.
     */
    private CustomFragmentActivity activity;
    public ProfilLogementVoyageActivity currentActivity;
    /**
     * Profile whose sceneries are shown: it comes from the bimboId extra, falls back to the
     * logged-in bimbo, and is replaced by a neighbour's id on a swipe before the page reloads.
     * Comparisons with bimbo.getId() choose between own-profile and other-profile behaviour
     * throughout.
     */
    public Integer bimboId;
    /**
     * Scale from layer coordinates to screen pixels, set by displayCurrentDress as half the
     * display width divided by 270; LogementAdapter computes its own local ratio instead.
     */
    public float ratio;
    private String bimboName;

    /**
     * Scenery id that the next model call works on. The decoration and action buttons set it, a
     * vote sets it through idVotePiece, and each display resets it to the first row's id when rows
     * exist; refreshScene builds its cache key from it.
     */
    public Integer currentPieceId;
    /**
     * Product picked in the usable-product popup; it is forwarded to the brush screen and, for a
     * horse, copied into product1.
     */
    public Integer currentObjectId;
    /**
     * Buy id of the picked product row, or 0 when the row gives no integer buyid.
     */
    public Integer currentBuyId;
    /**
     * destid of the row whose action button was pressed last.
     */
    public Integer currentDestId;
    /**
     * Star value of the vote in progress: 0, 1 or 3 from the three star buttons. genericVote reads
     * it to decide which stars turn off.
     */
    public Integer note;
    /**
     * Maps each dress layer id to its index in the sorted currentLayers list.
     */
    public CustomMap refIdPositionBrush;
    /**
     * Scenery rows drawn by LogementAdapter. It must be non-null when displayLogement runs,
     * otherwise that method only asks for a session refresh; each display replaces it with a
     * filtered copy holding stringKey, name, id, destid and alreadyVote.
     */
    public ArrayList<CustomMap> sceneriesList;
    private CustomListView listViewLogement;
    private Boolean menuIsOpened;
    /**
     * Rows of the product popup on screen. ProductAdapter's click handler indexes this field by
     * position, so each popup assigns it the same list it hands to its adapter.
     */
    public ArrayList<CustomMap> productList;
    /**
     * Description view of the row being voted on; a star click points it at that row so
     * genericVote writes into the right place.
     */
    protected TextView description;

    /**
     * These start as views from the activity layout; a star click swaps them for the clicked row's
     * buttons so genericVote restyles that row.
     */
    protected Button buttonStar0;
    protected Button buttonStar1;
    protected Button buttonStar2;

    /**
     * Pair sent with CALL_USE_HORSE: product1 is the object picked earlier, product2 the product
     * picked in the horse list.
     */
    public Integer product1;
    public Integer product2;
    /**
     * Last page response. The swipe handlers read surroundingProfiles from it, so a swipe needs a
     * completed displayLogement first.
     */
    private CustomMap lastResponse;
    /**
     * Full-size scenery overlay, shown by tapping a row image and hidden by tapping the overlay
     * itself.
     */
    ImageView imageViewBigLogement;
    public Boolean fromTrip = false;
    /**
     * Read from haveHousing. Without a house, rows at some positions lose their decoration or
     * action controls, and descriptions switch to the parent-room texts.
     */
    public Boolean haveHouse;
    /**
     * Read from bimboTrophies in each response. On another profile it hides the vote and button
     * areas and selects the trophy description for indoor rooms.
     */
    private Boolean haveTrophee;
    /**
     * Maps a scenery stringKey to the piece id used for votes. Its value is appended to
     * "alreadyVote" to find a row's earlier vote, and it becomes currentPieceId when a star is
     * clicked.
     */
    public CustomMap idVotePiece = new CustomMap();
    /**
     * Dress layers collected by displayCurrentDress; entries are appended and the list is sorted
     * in place before drawing.
     */
    ArrayList<CustomMap> currentLayers = new ArrayList<>();
    /**
     * X of the last ACTION_DOWN, or -1 when none has been recorded since the last ACTION_UP.
     */
    private float firstX = -1.0F;

    /**
     * Rebuilds the screen on each resume. The model and layout are set and launched before any
     * view lookup, and everything else runs only when checkSession passes. Extras are read as
     * strings because displayLogement writes them back with String.valueOf; a bimboId extra that
     * is not a number makes Integer.parseInt throw NumberFormatException.
     */
    @Override
    protected void resume() {
        model = new ProfilLogementVoyageModel(this);
        layout = R.layout.profil_logement_voyage;
        launch(true);

        activity = this;

        if (checkSession()) {
            // Trip mode is on only when the extra exists and Boolean.parseBoolean accepts it,
            // which means "true" in any letter case; a missing or different value means housing
            // mode.
            fromTrip = getIntent().getStringExtra("fromTrip") != null && Boolean.parseBoolean(getIntent().getStringExtra("fromTrip"));
            if (getIntent().getStringExtra("bimboId") != null) {
                bimboId = Integer.parseInt(getIntent().getStringExtra("bimboId"));
            } else {
                bimboId = bimbo.getId();
            }
            imageViewBigLogement = (ImageView) findViewById(R.id.logement_imageViewBigLogement);
            listViewLogement = (CustomListView) findViewById(R.id.ui_listView_listView);
            listViewLogement.setActivity(this);
            setFabManager(listViewLogement);

            menuIsOpened = false;
            // Each menu entry reads bimboId when clicked, so after a swipe it opens the
            // neighbour's screen rather than the first profile's.
            addMenu(R.drawable.profil_bimbo_menu_infos_photos, R.string.PROFIL_MENU_PICTO_PHOTOS, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomMap data = new CustomMap();
                    data.put("bimboId", bimboId);
                    goToActivity(ProfilLogementVoyageActivity.this, PictureActivity.class, data, true);
                }
            });
            addMenu(R.drawable.profil_bimbo_menu_infos_index, R.string.PROFIL_MENU_PICTO_ACCUEIL, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomMap data = new CustomMap();
                    data.put("bimboId", bimboId);
                    goToActivity(ProfilLogementVoyageActivity.this, MyProfileActivity.class, data, true);
                }
            });
            addMenu(R.drawable.profil_bimbo_menu_infos_auction, R.string.PROFIL_MENU_PICTO_ENCHERES, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomMap data = new CustomMap();
                    data.put("bimboId", bimboId);
                    goToActivity(ProfilLogementVoyageActivity.this, AuctionActivity.class, data, true);
                }
            });
            addMenu(R.drawable.profil_bimbo_menu_infos_coms, R.string.PROFIL_MENU_PICTO_COMS, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomMap data = new CustomMap();
                    data.put("bimboId", bimboId);
                    goToActivity(ProfilLogementVoyageActivity.this, CommentActivity.class, data, true);
                }
            });
            // The last entry switches mode: in trip mode it reopens this activity without
            // fromTrip, otherwise it reopens it with fromTrip set to true.
            if (fromTrip) {
                addMenu(R.drawable.profil_bimbo_menu_infos_home, R.string.PROFIL_MENU_PICTO_LOGEMENT, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomMap data = new CustomMap();
                        data.put("bimboId", bimboId);
                        goToActivity(ProfilLogementVoyageActivity.this, ProfilLogementVoyageActivity.class, data, true);
                    }
                });
            } else {
                addMenu(R.drawable.profil_bimbo_menu_infos_travel, R.string.PROFIL_MENU_PICTO_VOYAGES, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomMap data = new CustomMap();
                        data.put("bimboId", bimboId);
                        data.put("fromTrip", true);
                        goToActivity(ProfilLogementVoyageActivity.this, ProfilLogementVoyageActivity.class, data, true);
                    }
                });
            }

            // These are placeholders until a star in a row is clicked and the fields are pointed
            // at that row's buttons.
            buttonStar0 = (Button) findViewById(R.id.logement_buttonStar0);
            buttonStar1 = (Button) findViewById(R.id.logement_buttonStar1);
            buttonStar2 = (Button) findViewById(R.id.logement_buttonStar2);

            // Only requests the page; the filtered list and the adapter come later from
            // displayLogement.
            model.runThread(ProfilLogementVoyageModel.CALL_REFRESH_PAGE);
        }
    }

    /**
     * Applies a page response: it stores the response for swipes, shows any activity popup, keeps
     * the scenery rows that fit the mode, and installs a new LogementAdapter with swipe handling.
     * While sceneriesList is still null, it only sets Model.refreshSession and calls checkSession.
     */
    public void displayLogement(CustomMap response) {
        if (sceneriesList == null) {
            Model.refreshSession = true;
            checkSession();
        } else {
            // The current profile and mode are written back into the intent before addHistory, so
            // a later resume reads the profile reached by swiping, in the same string form that
            // resume parses.
            getIntent().putExtra("bimboId", String.valueOf(bimboId));
            getIntent().putExtra("fromTrip", String.valueOf(fromTrip));
            addHistory();
            lastResponse = response;

            // A response carrying remainingTime skips this step. Otherwise, when checkActivity
            // returns a train map, the scene cache is cleared and a one-button popup shows that
            // map.
            if (response.get("remainingTime") == null) {
                if (checkActivity(response) != null) {
                    refreshScene();
                    popup = new CustomPopup(ProfilLogementVoyageActivity.this, "", null);
                    popup.setTrainMap(checkActivity(response));
                    popup.addButton(getString(R.string.OK), 1);
                    popup.show();
                }
            }

            // These three fields drive the descriptions and row visibility, so they are set before
            // the adapter below is created.
            haveTrophee = !U.isBoolean(response.get("bimboTrophies"));
            bimboName = response.getString("bimboName");
            haveHouse = response.getBoolean("haveHousing");
            ArrayList<CustomMap> sceneriesListAux = new ArrayList<>();
            for (CustomMap scenerie : sceneriesList) {
                // && binds tighter than ||, so a row is kept when bimbo.getId() is non-zero and
                // differs from bimboId, when not in trip mode, or in trip mode when the row's
                // destId equals the user's destination or the user's destination is 0. Example:
                // own profile 5 in trip mode with destination 2 keeps only rows whose destId is 2.
                if (bimbo.getId() != 0 && bimboId != bimbo.getId() || !fromTrip || (fromTrip && bimbo.getDestId() == scenerie.getInteger("destId")) || (fromTrip && (bimbo.getDestId() == 0))) {
                    CustomMap aux = new CustomMap();
                    aux.put("stringKey", scenerie.getString("stringKey"));
                    aux.put("name", scenerie.getString("name"));
                    aux.put("id", scenerie.getInteger("id"));
                    // A missing destid becomes 0, so every kept row carries a destid entry for the
                    // image URL.
                    if (scenerie.getInteger("destid") == null)
                        aux.put("destid", 0);
                    else
                        aux.put("destid", scenerie.getInteger("destid"));
                    // The earlier vote is looked up under "alreadyVote" followed by this key's
                    // idVotePiece value; for a piece id of 4 the key is "alreadyVote4".
                    aux.put("alreadyVote", response.get("alreadyVote" + idVotePiece.get(scenerie.getString("stringKey"))));
                    sceneriesListAux.add(aux);
                }
            }
            // The filtered copy replaces the field, so the adapter and every helper that indexes
            // sceneriesList by position see only the kept rows.
            sceneriesList = sceneriesListAux;
            // On the user's own housing profile while the user has a non-zero destination, every
            // row is removed and a toast explains why, which leaves an empty list.
            if (!fromTrip && bimbo.getId() != 0 && bimbo.getDestId() != 0 && bimboId == bimbo.getId()) {
                sceneriesList.clear();
                CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_NO_ACCEED_TRIP), false);
            }

            // A new adapter is made for each response so rows reflect the latest fields; the touch
            // listener is also installed again each time.
            listViewLogement.setAdapter(new LogementAdapter(this, this));
            listViewLogement.setFastScrollEnabled(true);

            // A horizontal swipe over half the screen width moves to the previous or next profile
            listViewLogement.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The down X is recorded here; if no down was recorded since the last UP, the
                    // UP branch falls back to the list view's getPositionTouchDownX.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        firstX = event.getX();
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float lastX = event.getX();
                        if (firstX < 0) {
                            firstX = listViewLogement.getPositionTouchDownX();
                        }
                        // Example: on a window 1080 wide, a drag from x 900 to 300 gives -600,
                        // which exceeds 540, so it counts as a left swipe and loads the next
                        // profile. A drag from 900 to 600 gives only -300 and is treated as a
                        // click.
                        float distanceX = lastX - firstX;
                        float screenWidth = U.getWidth(activity.getWindow());

                        if (Math.abs(distanceX) > screenWidth / 2) {
                            if (distanceX > 0) {
                                onSwipeRightEvent();
                                firstX = -1;
                                return true;
                            } else {
                                onSwipeLeftEvent();
                                firstX = -1;
                                return true;
                            }
                        } else {
                            // Every UP resets firstX to -1 so a stale down position is not reused;
                            // a short move calls performClick and returns false so the list still
                            // handles the tap.
                            firstX = -1;
                            v.performClick();
                            return false;
                        }
                    }
                    return false;
                }
            });
            ((BaseAdapter) listViewLogement.getAdapter()).notifyDataSetChanged();
            // currentPieceId defaults to the first row; with no rows it keeps its previous value.
            if (sceneriesList.size() > 0)
                currentPieceId = sceneriesList.get(0).getInteger("id");
        }
    }

    /**
     * bimboId takes the previous profile's bimboid unless U.isBoolean holds for that entry. The
     * refresh runs in both cases, so without a change the same profile reloads.
     */
    private void previousProfil(CustomMap response) {
        if (!U.isBoolean(response.getMap("surroundingProfiles").get("previous"))) {
            bimboId = response.getMap("surroundingProfiles").getMap("previous").getInteger("bimboid");
        }
        model.runThread(ProfilLogementVoyageModel.CALL_REFRESH_PAGE);
    }

    /**
     * Same as previousProfil, but reads the next entry.
     */
    private void nextProfil(CustomMap response) {
        if (!U.isBoolean(response.getMap("surroundingProfiles").get("next"))) {
            bimboId = response.getMap("surroundingProfiles").getMap("next").getInteger("bimboid");
        }
        model.runThread(ProfilLogementVoyageModel.CALL_REFRESH_PAGE);
    }

    /**
     * A leftward swipe goes to the next profile and a rightward swipe to the previous one.
     */
    @Override
    protected void onSwipeLeftEvent() {
        nextProfil(lastResponse);
    }

    @Override
    protected void onSwipeRightEvent() {
        previousProfil(lastResponse);
    }

    /**
     * Visibility by piece id: piece 3 shows both buttons only with a house; piece 2 always shows
     * the action button but shows the decoration button only with a house; every other piece shows
     * both. INVISIBLE keeps the buttons' space in the layout. A null currentPieceId or haveHouse
     * throws NullPointerException on unboxing.
     */
    public void showHideButton(Integer currentPieceId, Button action, Button decoration) {
        if (currentPieceId == 3) {
            if (!haveHouse) {
                action.setVisibility(View.INVISIBLE);
                decoration.setVisibility(View.INVISIBLE);
            } else {
                action.setVisibility(View.VISIBLE);
                decoration.setVisibility(View.VISIBLE);
            }
        } else if (currentPieceId == 2) {
            if (!haveHouse) {
                decoration.setVisibility(View.INVISIBLE);
                action.setVisibility(View.VISIBLE);
            } else {
                decoration.setVisibility(View.VISIBLE);
                action.setVisibility(View.VISIBLE);
            }
        } else {
            decoration.setVisibility(View.VISIBLE);
            action.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Handles the result of using a product. For a non-error utilize result, the message is shown
     * as a toast when U.isInteger rejects it, or else as a checkActivity popup with message as the
     * state code and data as both time arguments; the scene cache is then cleared and the page
     * reloaded. An error shows the data map's message the same way, or the utilize message when
     * data is empty, and does not reload.
     */
    public void actionUseDefault(CustomMap response) {
        if (!response.getMap("utilize").getString("type").equals("error_message")) {
            if (!U.isInteger(response.getMap("utilize").getString("message"))) {
                CustomToast.show(ProfilLogementVoyageActivity.this, response.getMap("utilize").getString("message"), true);
            } else {
                popup = new CustomPopup(ProfilLogementVoyageActivity.this, "", null);
                popup.setTrainMap(checkActivity(response.getMap("utilize").getInteger("message"), response.getMap("utilize").getInteger("data"), 0f, 0f, 0f, 0f, response.getMap("utilize").getInteger("data")));
                popup.show();
            }
            refreshScene();
            model.runThread(ProfilLogementVoyageModel.CALL_REFRESH_PAGE);
        } else {
            if (!response.getMap("data").isEmpty()) {
                if (!U.isInteger(response.getMap("data").getString("message"))) {
                    CustomToast.show(ProfilLogementVoyageActivity.this, response.getMap("data").getString("message"), false);
                } else {
                    popup = new CustomPopup(ProfilLogementVoyageActivity.this, "", null);
                    popup.setTrainMap(checkActivity(response.getMap("data").getInteger("message"), 0, 0f, 0f, 0f, 0f, 0));
                    popup.show();
                }
            } else {
                CustomToast.show(ProfilLogementVoyageActivity.this, response.getMap("utilize").getString("message"), false);
            }
        }
    }

    /**
     * Dispatches on data.type. success_message and error_message show the message. action opens a
     * popup titled with the response name, whose button code is 13 for type plant and 8 otherwise,
     * or a checkActivity popup carrying moreIQ when the message passes U.isInteger. Any other type
     * that has a message goes to activityIsEnded; a type that matches nothing and has no message
     * shows nothing.
     */
    private void manageDefault(CustomMap response) {
        if (response.getMap("data").getString("type").equals("success_message")) {
            if (!U.isInteger(response.getMap("data").getString("message"))) {
                CustomToast.show(ProfilLogementVoyageActivity.this, response.getMap("data").getString("message"));
            } else {
                Integer stateCode = response.getMap("data").getInteger("message");
                Integer time = response.getMap("data").getInteger("data");
                popup = new CustomPopup(ProfilLogementVoyageActivity.this, "", null);
                // The time value fills both the second and the last checkActivity argument, the
                // same pattern actionUseDefault uses.
                popup.setTrainMap(checkActivity(stateCode, time, 0f, 0f, 0f, 0f, time));
                popup.show();
            }
        } else if (response.getMap("data").getString("type").equals("error_message")) {
            CustomToast.show(this, response.getMap("data").getString("message"), false);
        } else if (response.getMap("data").getString("type").equals("action")) {
            if (!U.isInteger(response.getMap("data").getString("message"))) {
                popup = new CustomPopup(ProfilLogementVoyageActivity.this, response.getString("name"), response.getMap("data").getString("message"));
                if (response.getString("type").equals("plant"))
                    popup.addButton(response.getMap("data").getString("button"), 13);
                else
                    popup.addButton(response.getMap("data").getString("button"), 8);
                popup.show();
            } else {
                popup = new CustomPopup(ProfilLogementVoyageActivity.this, "", null);
                popup.setTrainMap(checkActivity(response.getMap("data").getInteger("message"), 0, 0f, 0f, 0f, response.getMap("data").getMap("data").getFloat("moreIQ"), 0));
                popup.show();
            }
        } else if (response.getMap("data").get("message") != null) {
            activityIsEnded(response);
        }
    }

    /**
     * success_message only calls checkActivity and builds no popup from its return value.
     * error_message maps codes 1, 3 and 5 to PROFIL_LOGEMENT_HORSE_NO_MATERIEL and code 7 to
     * PROFIL_LOGEMENT_NO_HORSE; other codes show nothing. Any other type builds the product-choice
     * popup, whose clicks run CALL_USE_HORSE.
     */
    private void manageHorse(CustomMap response) {
        if (response.getMap("data").getString("type").equals("success_message")) {
            Integer stateCode = response.getMap("data").getInteger("message");
            Integer time = response.getMap("data").getInteger("data");
            checkActivity(stateCode, time, 0f, 0f, 0f, 0f, time);
        } else {
            if (response.getMap("data").getString("type").equals("error_message")) {
                if (response.getMap("data").getInteger("message") == 1) {
                    CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_HORSE_NO_MATERIEL), false);
                } else if (response.getMap("data").getInteger("message") == 5) {
                    CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_HORSE_NO_MATERIEL), false);
                } else if (response.getMap("data").getInteger("message") == 3) {
                    CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_HORSE_NO_MATERIEL), false);
                } else if (response.getMap("data").getInteger("message") == 7) {
                    CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_NO_HORSE), false);
                }
            } else {
                ListView listViewProducts = new ListView(ProfilLogementVoyageActivity.this);
                listViewProducts.setCacheColorHint(0);
                productList = new ArrayList<>();

                // Each entry of this array must provide produitId, utilisation, nom and img.
                ArrayList<CustomMap> response1 = response.getMap("data").getMap("data").getMap("list").getArrayOfCustomMap("array");

                for (CustomMap object : response1) {
                    CustomMap map = new CustomMap();

                    map.put("id", object.getString("produitId"));

                    String mab = "";
                    String ca = "";
                    // Parses utilisation word by word. A word starting with "bo" keeps its text
                    // from index 4 as the price; any other word must contain "+=" and becomes
                    // "+value name". Example: "moral+=5 iq+=2" gives ca "+5 moral, +2 iq". cp
                    // counts every word, including empty and "bo" words, so only a stat in first
                    // position avoids the ", " separator. A one-character word, or a stat word
                    // without "+=", throws an index exception.
                    String[] res = object.getString("utilisation").split(" ");
                    String[] tempArray;
                    Integer cp = 0;
                    for (String word : res) {
                        if (!word.equals("")) {
                            String temp = word.substring(0, 2);
                            if (temp.equals("bo")) {
                                mab = word.substring(4);
                            } else {
                                tempArray = word.split("\\+=");
                                if (cp == 0) {
                                    ca = "+" + tempArray[1] + " " + tempArray[0];
                                } else {
                                    ca += ", +" + tempArray[1] + " " + tempArray[0];
                                }
                            }
                        }
                        cp++;
                    }
                    // The price is wrapped in its formatted string only when a "bo" word was
                    // found, so a product without one shows an empty price.
                    if (!mab.equals("")) {
                        mab = getString(R.string.PROFIL_LOGEMENT_PRICE_PRODUCT, mab);
                    }
                    // ProductAdapter splits on the colon after nom: the text before the first
                    // colon becomes the row name and the text up to the next colon becomes the
                    // description, so a colon inside nom or the price moves or cuts the text.
                    map.put("desc", object.getString("nom") + ": " + mab + " \n" + getString(R.string.PROFIL_LOGEMENT_WIN_PRODUCT) + " = " + ca);
                    map.put("img", object.getString("img"));
                    productList.add(map);
                }

                listViewProducts.setAdapter(new ProductAdapter(this, productList, this, false));
                // The list is 60% of activityHeight tall with side margins of 4% of activityWidth.
                // The cast applies before the integer arithmetic, so a width of 1080 gives
                // 43-pixel margins and a height of 1920 gives 1152 pixels.
                LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) activityHeight * 60 / 100);
                int margin = (int) activityWidth * 4 / 100;
                paramsView.setMargins(margin, 0, margin, 0);
                listViewProducts.setLayoutParams(paramsView);

                // The popup description and its flag come from utilize when that map is not empty,
                // and the flag is true for any type other than error_message. With an empty
                // utilize, both stay null.
                String res = null;
                Boolean resBool = null;
                if (!response.getMap("utilize").isEmpty()) {
                    if (!response.getMap("utilize").getString("type").equals("error_message")) {
                        resBool = true;
                    } else {
                        resBool = false;
                    }
                    res = response.getMap("utilize").getString("message");
                }
                popup = new CustomPopup(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_LOGEMENT_CHOICE_PRODUCT), null);
                popup.addComplexView(listViewProducts);
                popup.setDescriptionString(res);
                popup.setDescriptionBool(resBool);
                popup.show();
            }
        }
    }

    /**
     * Shows the horse result through manageHorse, reading the data map there and the utilize map
     * here, and reloads only when utilize is not an error.
     */
    public void actionUseHorse(CustomMap response) {
        manageHorse(response);

        if (!response.getMap("utilize").getString("type").equals("error_message")) {
            refreshScene();
            model.runThread(ProfilLogementVoyageModel.CALL_REFRESH_PAGE);
        }
    }

    /**
     * Reports through actionUseDefault, then clears the scene cache and requests the page again
     * whenever utilize is not an error.
     */
    public void actionUsePlant(CustomMap response) {
        actionUseDefault(response);

        if (!response.getMap("utilize").getString("type").equals("error_message")) {
            refreshScene();
            model.runThread(ProfilLogementVoyageModel.CALL_REFRESH_PAGE);
        }
    }

    /**
     * Routes the object-info response. Without a type, only product_not_your produces a toast.
     * hairdresser with a list opens the brush screen with the current profile, object and piece
     * ids. horse goes to manageHorse, and every other type goes to manageDefault.
     */
    public void actionGetInfoProduct(CustomMap response) {
        if (response.get("type") == null) {
            if (response.getString("object").equals("product_not_your"))
                CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_OBJECT_NOT_MINE), false);
        } else if (response.getString("type").equals("hairdresser")) {
            if (response.getMap("data").getString("type").equals("list")) {
                CustomMap data = new CustomMap();
                data.put("bimboId", bimboId);
                data.put("currentObjectId", currentObjectId);
                data.put("currentPieceId", currentPieceId);
                goToActivity(ProfilLogementVoyageActivity.this, ProfilLogementBrushActivity.class, data, true);
            }
        } else if (response.getString("type").equals("horse")) {
            manageHorse(response);
        } else {
            manageDefault(response);
        }
    }

    /**
     * Collects the optional stat changes moreIQ, moreMoral, lessWeight and moreBA, each 0 when
     * absent, and hands them to checkActivity with both time arguments set to 0.
     */
    private void activityIsEnded(CustomMap response) {

        Integer stateCode = response.getMap("data").getInteger("message");

        float iq = 0;
        float moral = 0;
        float ba = 0;
        float weight = 0;

        if (response.getMap("data").getMap("data").get("moreIQ") != null)
            iq = response.getMap("data").getMap("data").getFloat("moreIQ");
        if (response.getMap("data").getMap("data").get("moreMoral") != null)
            moral = response.getMap("data").getMap("data").getFloat("moreMoral");
        if (response.getMap("data").getMap("data").get("lessWeight") != null)
            weight = response.getMap("data").getMap("data").getFloat("lessWeight");
        if (response.getMap("data").getMap("data").get("moreBA") != null)
            ba = response.getMap("data").getMap("data").getFloat("moreBA");

        // The argument order here is moral, weight, ba, iq, which differs from the order in which
        // the locals are declared.
        checkActivity(stateCode, 0, moral, weight, ba, iq, 0);
    }

    /**
     * Drops cached images so the next load fetches fresh ones: the bimbo picture, and the scene
     * picture for the logged-in bimbo, currentPieceId and the logged-in destination, for example
     * "...-bimboId:5-sceneryId:3-destId:0.jpg". This key matches a row's image URL only when
     * bimboId is the logged-in id and, in trip mode, the row's destid equals that destination.
     */
    public void refreshScene() {
        clearmCache(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + String.valueOf(bimbo.getId()) + "-sceneryId:" + currentPieceId + "-destId:" + String.valueOf(bimbo.getDestId()) + ".jpg");
        clearmCache(Global.getUrlBimbo());
    }

    private String getTitleScenery(Integer position) {
        return sceneriesList.get(position).getString("name");
    }

    /**
     * Picks the row header drawable from stringKey. The "-2" variants share their base header;
     * unknown keys ask destinationManager, and a result of 0 keeps the transparent colour.
     */
    private Integer getTitleBackground(Integer position) {
        int res = android.R.color.transparent;
        if (sceneriesList.get(position).getString("stringKey").equals("bureau") || sceneriesList.get(position).getString("stringKey").equals("bureau-2")) {
            res = R.drawable.profil_logement_header_1;
        } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain") || sceneriesList.get(position).getString("stringKey").equals("salle-de-bain-2")) {
            res = R.drawable.profil_logement_header_2;
        } else if (sceneriesList.get(position).getString("stringKey").equals("salon") || sceneriesList.get(position).getString("stringKey").equals("salon-2")) {
            res = R.drawable.profil_logement_header_3;
        } else if (sceneriesList.get(position).getString("stringKey").equals("jardin") || sceneriesList.get(position).getString("stringKey").equals("jardin-2")) {
            res = R.drawable.profil_logement_header_4;
        } else if (sceneriesList.get(position).getString("stringKey").equals("campagne")) {
            res = R.drawable.profil_logement_header_6_0;
        } else if (sceneriesList.get(position).getString("stringKey").equals("plage")) {
            res = R.drawable.profil_logement_header_7_0;
        } else if (sceneriesList.get(position).getString("stringKey").equals("station-ski")) {
            res = R.drawable.profil_logement_header_8_0;
        } else if (sceneriesList.get(position).getString("stringKey").equals("cuisine")) {
            res = R.drawable.profil_logement_header_10;
        } else if (sceneriesList.get(position).getString("stringKey").equals("chambre")) {
            res = R.drawable.profil_logement_header_11;
        } else if (sceneriesList.get(position).getString("stringKey").equals("chambre-2")) {
            res = R.drawable.profil_logement_header_11;
        } else {
            int r = destinationManager.getHeaderLogement(sceneriesList, position);
            if (r != 0) {
                res = r;
            }
        }
        return res;
    }

    /**
     * Chooses a row description for four situations. Own profile (bimboId null or the logged-in
     * id) with a house or in trip mode uses the MY texts. Another profile without a house outside
     * trip mode uses NOTER or PARENT_OTHER texts with bimboName. Own profile without a house uses
     * MY or PARENT_MY texts. Another profile with a house or in trip mode uses the trophy text for
     * indoor rooms when haveTrophee is set, and otherwise the NOTER texts.
     */
    private String getDescriptionScenery(Integer position) {
        String desc;
        if ((haveHouse || fromTrip) && (bimboId == null || bimboId == bimbo.getId())) {
            if (sceneriesList.get(position).getString("stringKey").equals("bureau")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_BUREAU_1);

            } else if (sceneriesList.get(position).getString("stringKey").equals("bureau-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_BUREAU_2);

            } else if (sceneriesList.get(position).getString("stringKey").equals("chambre")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_CHAMBRE_1);

            } else if (sceneriesList.get(position).getString("stringKey").equals("chambre-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_CHAMBRE_2);

            } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_SDB_1);

            } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_SDB_2);

            } else if (sceneriesList.get(position).getString("stringKey").equals("salon")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_SALON_1);

            } else if (sceneriesList.get(position).getString("stringKey").equals("salon-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_SALON_2);

            } else if (sceneriesList.get(position).getString("stringKey").equals("jardin")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_JARDIN_1);

            } else if (sceneriesList.get(position).getString("stringKey").equals("jardin-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_JARDIN_2);

            } else if (sceneriesList.get(position).getString("stringKey").equals("cuisine")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_CUISINE);

            } else if (sceneriesList.get(position).getString("stringKey").equals("campagne")) {
                desc = getString(R.string.PROFIL_LOGEMENT_CAMPAGNE_MY);

            } else if (sceneriesList.get(position).getString("stringKey").equals("plage")) {
                desc = getString(R.string.PROFIL_LOGEMENT_PLAGE_MY);

            } else {
                String travelDesc = destinationManager.getSceneryDesc(sceneriesList, position);

                if (travelDesc != null) {
                    desc = travelDesc;
                } else {
                    desc = getTitleScenery(position);
                }
            }
        } else if (!haveHouse && !fromTrip && (bimboId != null && bimboId != bimbo.getId())) {
            if (sceneriesList.get(position).getString("stringKey").equals("bureau")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_BUREAU_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("chambre")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_CHAMBRE_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain")) {
                desc = getString(R.string.PROFIL_LOGEMENT_SDB_PARENT_OTHER, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salon")) {
                desc = getString(R.string.PROFIL_LOGEMENT_SALON_PARENT_OTHER, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("cuisine")) {
                desc = getString(R.string.PROFIL_LOGEMENT_CUISINE_PARENT_OTHER, bimboName);
            } else {
                desc = "";
            }
        } else if (!haveHouse && !fromTrip) {
            if (sceneriesList.get(position).getString("stringKey").equals("bureau")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_BUREAU_1);
            } else if (sceneriesList.get(position).getString("stringKey").equals("chambre")) {
                desc = getString(R.string.PROFIL_LOGEMENT_MY_CHAMBRE_1);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain")) {
                desc = getString(R.string.PROFIL_LOGEMENT_SDB_PARENT_MY);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salon")) {
                desc = getString(R.string.PROFIL_LOGEMENT_SALON_PARENT_MY);
            } else if (sceneriesList.get(position).getString("stringKey").equals("cuisine")) {
                // cuisine shares the salon parent text in this branch.
                desc = getString(R.string.PROFIL_LOGEMENT_SALON_PARENT_MY);
            } else {
                desc = "";
            }
        } else if (haveTrophee && (sceneriesList.get(position).getString("stringKey").equals("bureau") || sceneriesList.get(position).getString("stringKey").equals("bureau-2")
                || sceneriesList.get(position).getString("stringKey").equals("salle-de-bain") || sceneriesList.get(position).getString("stringKey").equals("salle-de-bain-2")
                || sceneriesList.get(position).getString("stringKey").equals("salon") || sceneriesList.get(position).getString("stringKey").equals("salon-2")
                || sceneriesList.get(position).getString("stringKey").equals("cuisine")
                || sceneriesList.get(position).getString("stringKey").equals("jardin") || sceneriesList.get(position).getString("stringKey").equals("jardin-2"))) {
            desc = getString(R.string.PROFIL_LOGEMENT_HAVE_TROPHEE, bimboName);
        } else {
            if (sceneriesList.get(position).getString("stringKey").equals("bureau")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_BUREAU_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("bureau-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_BUREAU_2, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("chambre")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_CHAMBRE_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("chambre-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_CHAMBRE_2, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_SDB_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salle-de-bain-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_SDB_2, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salon")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_SALON_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("salon-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_SALON_2, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("jardin")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_JARDIN_1, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("jardin-2")) {
                desc = getString(R.string.PROFIL_LOGEMENT_NOTER_JARDIN_2, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("campagne")) {
                desc = getString(R.string.PROFIL_LOGEMENT_CAMPAGNE_OTHER, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("plage")) {
                desc = getString(R.string.PROFIL_LOGEMENT_PLAGE_OTHER, bimboName);
            } else if (sceneriesList.get(position).getString("stringKey").equals("station-ski")) {
                desc = getString(R.string.PROFIL_LOGEMENT_SKI_OTHER, bimboName);
            } else {
                // Keys without a fixed text ask destinationManager first; cuisine also reaches
                // this point and gets its NOTER text only when destinationManager returns null.
                String travelDesc = destinationManager.getScenaryDescOtherBimbo(sceneriesList, position, bimboName);

                if (travelDesc != null) {
                    desc = travelDesc;
                } else {
                    if (sceneriesList.get(position).getString("stringKey").equals("cuisine")) {
                        desc = getString(R.string.PROFIL_LOGEMENT_NOTER_CUISINE, bimboName);
                    } else {
                        desc = getTitleScenery(position);
                    }
                }
            }
        }
        return desc;
    }

    /**
     * Marks the vote as done on the row that description and the star fields point at: the text
     * switches to PROFIL_A_VOTE, the two stars not chosen turn off, and all three lose their click
     * listeners. Only notes 0, 1 and 3 match; any other value changes only the text.
     */
    private void genericVote() {
        description.setText(getString(R.string.PROFIL_A_VOTE));
        if (note == 0) {
            buttonStar1.setBackgroundResource(R.drawable.vote_stars_off_1);
            buttonStar2.setBackgroundResource(R.drawable.vote_stars_off_2);
            buttonStar0.setOnClickListener(null);
            buttonStar1.setOnClickListener(null);
            buttonStar2.setOnClickListener(null);
        } else if (note == 1) {
            buttonStar0.setBackgroundResource(R.drawable.vote_stars_off_0);
            buttonStar2.setBackgroundResource(R.drawable.vote_stars_off_2);
            buttonStar0.setOnClickListener(null);
            buttonStar1.setOnClickListener(null);
            buttonStar2.setOnClickListener(null);
        } else if (note == 3) {
            buttonStar0.setBackgroundResource(R.drawable.vote_stars_off_0);
            buttonStar1.setBackgroundResource(R.drawable.vote_stars_off_1);
            buttonStar0.setOnClickListener(null);
            buttonStar1.setOnClickListener(null);
            buttonStar2.setOnClickListener(null);
        }
    }

    /**
     * A boolean true vote means success. Any other result is read as an integer code, and codes 0
     * to 6 each map to a toast string; other codes show nothing. The row's alreadyVote was already
     * set by the star click before the request.
     */
    public void actionVote(CustomMap response) {
        if (U.isBoolean((response.get("vote"))) && response.getBoolean("vote")) {
            genericVote();
        } else {
            switch (response.getInteger("vote")) {
                case 0:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_SAME_BIMBO), false);
                    break;
                case 1:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_LESS_LEVEL), false);
                    break;
                case 2:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_WRONG_IP), false);
                    break;
                case 3:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_WRONG_TYPE), false);
                    break;
                case 4:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_CRON_IS_RUN), false);
                    break;
                case 5:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_ALREADY_DO), false);
                    break;
                case 6:
                    CustomToast.show(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_VOTE_WRONG_NOTE), false);
                    break;
            }
        }
    }

    /**
     * Looks up the list in the activity layout on every call and toggles it between VISIBLE and
     * GONE.
     */
    public void showHideProductList() {
        ListView listViewProducts = (ListView) findViewById(R.id.logement_listViewAction);
        if (listViewProducts.getVisibility() == View.VISIBLE) {
            listViewProducts.setVisibility(View.GONE);
        } else {
            listViewProducts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the dress layers in bimboLayout. Each bimboLayers entry gets its key as id and is
     * appended to currentLayers, which is sorted with U.quicksort, and then each layer gets an
     * ImageView placed at its x and y scaled by ratio. With a display 1080 wide, ratio is 540 /
     * 270 = 2, so a layer at x 100 lands 200 pixels in; the int casts drop fractions.
     */
    private void displayCurrentDress(RelativeLayout bimboLayout, CustomMap response) {
        bimboLayout.removeAllViews();

        refIdPositionBrush = new CustomMap();

        CustomMap currentDress = response.getMap("bimboLayers");
        for (Map.Entry<String, Object> clothe : currentDress.entrySet()) {
            CustomMap aux = (CustomMap) clothe.getValue();
            aux.put("id", clothe.getKey());
            currentLayers.add(aux);
        }
        U.quicksort(currentLayers, 0, currentLayers.size() - 1);
        ratio = display.getWidth() / 2f / 270f;
        for (int i = 0; i < currentLayers.size(); i++) {

            float x = (int) (currentLayers.get(i).getFloat("x") * ratio);
            float y = (int) (currentLayers.get(i).getFloat("y") * ratio);
            // refIdPositionBrush records the layer's position in the sorted list.
            refIdPositionBrush.put(currentLayers.get(i).getString("id"), i);

            ImageView anImageView = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) x, (int) y, 0, 0);
            anImageView.setLayoutParams(params);
            // The view is added even when the layer has no picture, so every layer gets a child
            // view.
            bimboLayout.addView(anImageView);
            if (!U.isBoolean(currentLayers.get(i).getObject("picture"))) {
                String url = currentLayers.get(i).getString("picture");
                // regionMatches compares only the first five characters, "/game", so any path with
                // that prefix gets Global.URL_WEB in front; other values load as given.
                if (url.regionMatches(0, "/game/", 0, 5))
                    url = Global.URL_WEB + url;
                image.load(url).ratio(ratio).loader().into(anImageView);
            }
        }
    }

    /**
     * Lists the products usable on the chosen row. Each usableProduct entry gets its key as id. An
     * entry with a buyids array yields one row per buy id, each a clone carrying that id as buyid,
     * so buy ids 11 and 12 give two rows; an entry without the array yields a single row with no
     * buyid. When there are no rows, a toast is shown instead of a popup.
     */
    public void displayUsableProduct(CustomMap response) {
        ListView listViewProducts = new ListView(ProfilLogementVoyageActivity.this);
        listViewProducts.setCacheColorHint(0);
        productList = new ArrayList<>();
        CustomMap mapAux;

        for (Map.Entry<String, Object> object : response.getMap("usableProduct").entrySet()) {
            CustomMap map = (CustomMap) object.getValue();
            map.put("id", object.getKey());
            if (map.get("buyids") != null && map.getMap("buyids").getArray("array") != null) {
                for (Object id : map.getMap("buyids").getArray("array")) {
                    mapAux = (CustomMap) map.clone();
                    mapAux.put("buyid", id.toString());
                    productList.add(mapAux);
                }
            } else {
                productList.add(map);
            }
        }
        if (productList.size() == 0) {
            CustomToast.show(this, getString(R.string.PROFIL_LOGEMENT_NO_USE_PRODUCT), false);
        } else {
            // The list height wraps its content here, unlike the horse popup's fixed 60% height.
            listViewProducts.setAdapter(new ProductAdapter(this, productList, this, true));
            LinearLayout.LayoutParams paramsView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The same 4% value is used as the side and top margins and as the top padding.
            int margin = (int) activityWidth * 4 / 100;
            paramsView.setMargins(margin, margin, margin, 0);
            listViewProducts.setLayoutParams(paramsView);
            listViewProducts.setPadding(0, margin, 0, 0);
            popup = new CustomPopup(ProfilLogementVoyageActivity.this, getString(R.string.PROFIL_LOGEMENT_CHOICE_PRODUCT), null);
            popup.addComplexView(listViewProducts);
            popup.show();
        }
    }

    /**
     * Volume keys keep the default handling, and search calls onSearchRequested. Back, when
     * hasLoad() returns false, asks the running model thread to stop before goBack; while
     * hasLoad() is true, back does nothing. Every key except the volume keys is reported as
     * consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                consumed = super.onKeyDown(keyCode, event);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                onSearchRequested();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (!hasLoad()) {
                    if (model.getCurrentThread() != null) {
                        model.getCurrentThread().setShouldStop(true);
                    }
                    goBack();
                }
                break;
        }
        return consumed;
    }

    /**
     * Binds product rows for both popups. Rows are read from response when drawn but from the
     * activity's productList when clicked, and both callers pass productList as response.
     */
    public class ProductAdapter extends CustomAdapter {
        ArrayList<CustomMap> response;
        Boolean firstMenu;

        public ProductAdapter(Context context, ArrayList<CustomMap> response, ProfilLogementVoyageActivity activity, Boolean firstMenu) {
            super(context, activity);
            this.response = response;
            this.firstMenu = firstMenu;
        }

        @Override
        public int getCount() {
            return response.size();
        }

        @Override
        public Object getItem(int position) {
            return response.get(position);
        }

        @Override
        public View getViewAux(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.profil_logement_products_list_item, null);

                holder.name = (TextView) convertView.findViewById(R.id.objet_textViewLabel);
                holder.image = (ImageView) convertView.findViewById(R.id.objet_imageViewIcone);
                holder.description = (TextView) convertView.findViewById(R.id.objet_textViewDescription);
                holder.bg = (LinearLayout) convertView.findViewById(R.id.objet_bg);

                // Text sizes are in pixels as a share of activityWidth: at 1080 the name gets 37.8
                // pixels and the description 34.56 pixels.
                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ProfilLogementVoyageActivity) activity).activityWidth * 3.5f / 100);
                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ProfilLogementVoyageActivity) activity).activityWidth * 3.2f / 100);

                // The icon is a square 20% of the width with 2% margins, which is 216 and 21
                // pixels at a width of 1080.
                LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams((int) activityWidth * 20 / 100, (int) activityWidth * 20 / 100);
                int margin = (int) activityWidth * 2 / 100;
                paramsImage.setMargins(margin, margin, margin, margin);

                holder.image.setLayoutParams(paramsImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // A desc without a colon yields one part, which is shown under the row's name entry.
            // With a colon, the first two parts become name and description, and anything after a
            // second colon is dropped.
            final String[] texte = response.get(position).getString("desc").split(":");
            if (texte.length == 1) {
                holder.name.setText(response.get(position).getString("name"));
                holder.description.setText(texte[0]);
            } else {
                holder.name.setText(texte[0]);
                holder.description.setText(texte[1]);
            }

            final ViewHolder holder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes first; the tint then stays on the row background for 400 ms
                    // until the posted Runnable clears it.
                    popup.closePopup();
                    // Briefly tint the row to show it was selected
                    holder1.bg.getBackground().setColorFilter(0xCCC54E78, PorterDuff.Mode.SRC_ATOP);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            holder1.bg.getBackground().clearColorFilter();
                            holder1.bg.invalidate();
                        }
                    }, 400);
                    // A buyid that passes U.isInteger becomes currentBuyId; otherwise the field is
                    // reset to 0 so an earlier buy id is not reused.
                    if (U.isInteger(productList.get(position).getString("buyid")))
                        currentBuyId = productList.get(position).getInteger("buyid");
                    else
                        currentBuyId = 0;
                    // The usable-product list (firstMenu) picks the object and runs
                    // CALL_GET_INFO_OBJECT. The horse list pairs the previously chosen object with
                    // this product and runs CALL_USE_HORSE.
                    if (firstMenu) {
                        currentObjectId = productList.get(position).getInteger("id");
                        model.runThread(ProfilLogementVoyageModel.CALL_GET_INFO_OBJECT);
                    } else {
                        product1 = currentObjectId;
                        product2 = productList.get(position).getInteger("id");
                        model.runThread(ProfilLogementVoyageModel.CALL_USE_HORSE);
                    }
                }
            });

            image.load(response.get(position).getString("img")).loader().into(holder.image);

            return convertView;
        }

        private class ViewHolder {
            TextView name;
            TextView description;
            ImageView image;
            LinearLayout bg;
        }
    }

    /**
     * Draws one row per sceneriesList entry and reads the activity fields on every bind, so
     * changes to those fields appear after notifyDataSetChanged or a new adapter.
     */
    public class LogementAdapter extends CustomAdapter {

        public LogementAdapter(Context context, ProfilLogementVoyageActivity activity) {
            super(context, activity);
        }

        @Override
        public int getCount() {
            return sceneriesList.size();
        }

        @Override
        public Object getItem(int position) {
            return sceneriesList.get(position);
        }


        @Override
        public View getViewAux(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ui_listview_logement_items, null);

                holder.titre = (TextView) convertView.findViewById(R.id.logement_textViewTitre);
                holder.image = (ImageView) convertView.findViewById(R.id.logement_imageViewLogement);
                holder.description = (TextView) convertView.findViewById(R.id.logement_textViewDescription);

                holder.buttonDeco = (ImageButton) convertView.findViewById(R.id.logement_imageButtonDeco);
                holder.buttonAction = (ImageButton) convertView.findViewById(R.id.logement_imageButtonAction);

                holder.textViewDeco = (TextView) convertView.findViewById(R.id.logement_textViewDeco);
                holder.textViewAction = (TextView) convertView.findViewById(R.id.logement_textViewAction);

                holder.buttonStar0 = (Button) convertView.findViewById(R.id.logement_buttonStar0);
                holder.buttonStar1 = (Button) convertView.findViewById(R.id.logement_buttonStar1);
                holder.buttonStar2 = (Button) convertView.findViewById(R.id.logement_buttonStar2);

                holder.linearAction = (LinearLayout) convertView.findViewById(R.id.logement_linearAction);
                holder.linearDeco = (LinearLayout) convertView.findViewById(R.id.logement_linearDeco);

                // The values passed are shares of activityWidth: the first two stars get 10% by
                // 10% with 1% margins and a 1% top margin, and the third gets 12% by 11% with 1%
                // margins. At 1080 that is 108 pixels square, and 129.6 by 118.8 pixels.
                V builder = new V();
                builder.setSize((activityWidth * 10f) / 100f, (activityWidth * 10f) / 100f);
                builder.setMargin((activityWidth * 1f) / 100f);
                builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                builder.setMarginTop((activityWidth * 1f) / 100f);
                builder.set(holder.buttonStar0);
                builder.setSize((activityWidth * 10f) / 100f, (activityWidth * 10f) / 100f);
                builder.setMargin((activityWidth * 1f) / 100f);
                builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                builder.setMarginTop((activityWidth * 1f) / 100f);
                builder.set(holder.buttonStar1);
                builder.setSize((activityWidth * 12f) / 100f, (activityWidth * 11f) / 100f);
                builder.setMargin((activityWidth * 1f) / 100f);
                builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                builder.set(holder.buttonStar2);

                holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ProfilLogementVoyageActivity) activity).activityWidth * 3.2f / 100);
                holder.textViewAction.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ProfilLogementVoyageActivity) activity).activityWidth * 3.5f / 100);
                holder.textViewDeco.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((ProfilLogementVoyageActivity) activity).activityWidth * 3.5f / 100);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // id and destid come from the filtered row; destid is read as text for the image URL.
            final int id = sceneriesList.get(position).getInteger("id");
            final String destId = sceneriesList.get(position).getString("destid");

            LinearLayout linearLayoutVote = (LinearLayout) convertView.findViewById(R.id.logement_votes);
            LinearLayout linearLayoutButtons = (LinearLayout) convertView.findViewById(R.id.logement_buttonsArea);

            // Scene images are 755 by 510, scaled so their width is half the display.
            // display.getWidth() / 2 is integer division before the float division, so 1080 gives
            // a ratio of 540 / 755, about 0.715, and an image of about 540 by 364.
            float bgHeight = 510f;
            float bgWidth = 755f;

            float ratio = display.getWidth() / 2 / bgWidth;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (bgWidth * ratio),
                    (int) (bgHeight * ratio));
            holder.image.setLayoutParams(params);
            // Trip mode uses the row's own destid, while housing mode uses the logged-in user's
            // destination. Example: bimbo 7, scenery 3 and destid 2 give
            // "...-bimboId:7-sceneryId:3-destId:2.jpg".
            if (fromTrip) {
                image.load(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + destId + ".jpg").loader().into(holder.image);
            } else
                image.load(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + bimbo.getDestId() + ".jpg").loader().into(holder.image);

            Typeface tf = U.getFontPacifico((CustomFragmentActivity) activity);
            holder.titre.setText(getTitleScenery(position));
            holder.titre.setTextColor(Color.WHITE);
            holder.titre.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100);
            holder.titre.setTypeface(tf);
            holder.titre.setGravity(Gravity.CENTER);
            holder.titre.setBackgroundResource(getTitleBackground(position));
            // When alreadyVote passes U.isInteger, the row has a recorded vote and its description
            // says so instead of showing the scenery text.
            if (sceneriesList.get(position).get("alreadyVote") != null && U.isInteger(sceneriesList.get(position).get("alreadyVote").toString())) {
                holder.description.setText(getString(R.string.PROFIL_A_VOTE));
            } else
                holder.description.setText(getDescriptionScenery(position));

            // The overlay loads the same URL as the row, so the big view matches the tapped row.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewBigLogement.setVisibility(View.VISIBLE);
                    if (fromTrip)
                        image.load(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + destId + ".jpg").loader().into(imageViewBigLogement);
                    else
                        image.load(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + bimbo.getDestId() + ".jpg").loader().into(imageViewBigLogement);
                }
            });
            // This listener is registered again on every row bind; each registration only hides
            // the overlay.
            imageViewBigLogement.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewBigLogement.setVisibility(View.GONE);
                }
            });
            // Visibility rules in order. Own profile shows the action and decoration areas, hiding
            // decoration at positions 1 to 3 when there is no house outside trip mode. Another
            // profile in trip mode, or without a house at positions 1 to 3, hides all controls. A
            // row with alreadyVote false shows live stars, a row with an integer alreadyVote shows
            // the chosen star, and anything else hides all controls. These rules test list
            // positions, not stringKey.
            if (bimboId == bimbo.getId()) {
                holder.linearAction.setVisibility(View.VISIBLE);
                holder.linearDeco.setVisibility(View.VISIBLE);

                linearLayoutVote.setVisibility(View.INVISIBLE);
                linearLayoutButtons.setVisibility(View.VISIBLE);
                if ((!haveHouse && !fromTrip) && (position == 1 || position == 2 || position == 3)) {
                    holder.linearDeco.setVisibility(View.INVISIBLE);
                }
            } else if (((!haveHouse && (position == 1 || position == 2 || position == 3)) && !fromTrip) || fromTrip) {
                holder.linearAction.setVisibility(View.GONE);
                holder.linearDeco.setVisibility(View.INVISIBLE);

                linearLayoutVote.setVisibility(View.GONE);
                linearLayoutButtons.setVisibility(View.GONE);
            } else if (U.isBoolean(sceneriesList.get(position).get("alreadyVote")) && !sceneriesList.get(position).getBoolean("alreadyVote")) {
                holder.linearAction.setVisibility(View.GONE);
                holder.linearDeco.setVisibility(View.INVISIBLE);

                linearLayoutVote.setVisibility(View.VISIBLE);
                linearLayoutButtons.setVisibility(View.GONE);

                holder.buttonStar0.setBackgroundResource(R.drawable.vote_stars_on_0);
                holder.buttonStar1.setBackgroundResource(R.drawable.vote_stars_on_1);
                holder.buttonStar2.setBackgroundResource(R.drawable.vote_stars_on_2);


                final ViewHolder holder1 = holder;
                // Each star points the activity's star and description fields at this row, stores
                // the note in the row's alreadyVote before the request, and resolves
                // currentPieceId through idVotePiece.
                holder.buttonStar0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonStar0 = holder1.buttonStar0;
                        buttonStar1 = holder1.buttonStar1;
                        buttonStar2 = holder1.buttonStar2;
                        description = holder1.description;
                        // The star values are 0, 1 and 3; genericVote and the voted-row branch
                        // below expect exactly these values.
                        note = 0;
                        sceneriesList.get(position).put("alreadyVote", note);
                        currentPieceId = Integer.parseInt(idVotePiece.get(sceneriesList.get(position).getString("stringKey")).toString());
                        model.runThread(ProfilLogementVoyageModel.CALL_VOTE);
                    }
                });

                holder.buttonStar1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonStar0 = holder1.buttonStar0;
                        buttonStar1 = holder1.buttonStar1;
                        buttonStar2 = holder1.buttonStar2;
                        description = holder1.description;
                        note = 1;
                        sceneriesList.get(position).put("alreadyVote", note);
                        currentPieceId = Integer.parseInt(idVotePiece.get(sceneriesList.get(position).getString("stringKey")).toString());
                        model.runThread(ProfilLogementVoyageModel.CALL_VOTE);
                    }
                });

                holder.buttonStar2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buttonStar0 = holder1.buttonStar0;
                        buttonStar1 = holder1.buttonStar1;
                        buttonStar2 = holder1.buttonStar2;
                        description = holder1.description;
                        note = 3;
                        sceneriesList.get(position).put("alreadyVote", note);
                        currentPieceId = Integer.parseInt(idVotePiece.get(sceneriesList.get(position).getString("stringKey")).toString());
                        model.runThread(ProfilLogementVoyageModel.CALL_VOTE);
                    }
                });

            } else if (sceneriesList.get(position).get("alreadyVote") != null && U.isInteger(sceneriesList.get(position).get("alreadyVote").toString())) {
                holder.linearAction.setVisibility(View.GONE);
                holder.linearDeco.setVisibility(View.INVISIBLE);

                linearLayoutVote.setVisibility(View.VISIBLE);
                linearLayoutButtons.setVisibility(View.GONE);
                // The stored note picks the lit star: 0 lights the first, 1 the second and 3 the
                // third.
                if (sceneriesList.get(position).getInteger("alreadyVote") == 0) {
                    holder.buttonStar0.setBackgroundResource(R.drawable.vote_stars_on_0);
                    holder.buttonStar1.setBackgroundResource(R.drawable.vote_stars_off_1);
                    holder.buttonStar2.setBackgroundResource(R.drawable.vote_stars_off_2);
                } else if (sceneriesList.get(position).getInteger("alreadyVote") == 1) {
                    holder.buttonStar0.setBackgroundResource(R.drawable.vote_stars_off_0);
                    holder.buttonStar1.setBackgroundResource(R.drawable.vote_stars_on_1);
                    holder.buttonStar2.setBackgroundResource(R.drawable.vote_stars_off_2);
                } else if (sceneriesList.get(position).getInteger("alreadyVote") == 3) {
                    holder.buttonStar0.setBackgroundResource(R.drawable.vote_stars_off_0);
                    holder.buttonStar1.setBackgroundResource(R.drawable.vote_stars_off_1);
                    holder.buttonStar2.setBackgroundResource(R.drawable.vote_stars_on_2);
                }
                // Listeners are cleared because a recycled row view keeps the listeners set by an
                // earlier bind.
                holder.buttonStar0.setOnClickListener(null);
                holder.buttonStar1.setOnClickListener(null);
                holder.buttonStar2.setOnClickListener(null);


            } else {
                holder.linearAction.setVisibility(View.GONE);
                holder.linearDeco.setVisibility(View.INVISIBLE);

                linearLayoutVote.setVisibility(View.GONE);
                linearLayoutButtons.setVisibility(View.GONE);
            }
            ((ProfilLogementVoyageActivity) activity).destinationManager.hideDecoTravel(holder.linearDeco, position, sceneriesList);
            // While the logged-in user has a non-zero destination, the action area is removed on
            // these rooms and sceneries; jardin and cuisine are not in this list and keep it. This
            // runs after destinationManager.hideDecoTravel has seen the decoration area.
            if (bimbo.getDestId() != 0 && (sceneriesList.get(position).getString("stringKey").equals("bureau") || sceneriesList.get(position).getString("stringKey").equals("bureau-2")
                    || sceneriesList.get(position).getString("stringKey").equals("chambre") || sceneriesList.get(position).getString("stringKey").equals("chambre-2")
                    || sceneriesList.get(position).getString("stringKey").equals("salle-de-bain") || sceneriesList.get(position).getString("stringKey").equals("salle-de-bain-2")
                    || sceneriesList.get(position).getString("stringKey").equals("salon") || sceneriesList.get(position).getString("stringKey").equals("salon-2")
                    || sceneriesList.get(position).getString("stringKey").equals("campagne") || sceneriesList.get(position).getString("stringKey").equals("plage")
                    || sceneriesList.get(position).getString("stringKey").equals("station-ski")
            )) {
                holder.linearAction.setVisibility(View.GONE);
            }
            // On another profile with a trophy, votes and buttons are hidden regardless of the
            // branches above.
            if (bimboId != bimbo.getId() && haveTrophee) {
                linearLayoutVote.setVisibility(View.GONE);
                linearLayoutButtons.setVisibility(View.GONE);
            }
            // Records the row as currentPieceId, passes it as a string sceneryId, and invalidates
            // the cached row image under the same URL the row loaded, so that image is fetched
            // again after returning.
            holder.buttonDeco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomMap data = new CustomMap();
                    currentPieceId = sceneriesList.get(position).getInteger("id");
                    data.put("sceneryId", "" + currentPieceId);
                    if (fromTrip)
                        image.invalidate(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + destId + ".jpg");
                    else
                        image.invalidate(Global.HTTPS + Global.URL_PIECE + "-bimboId:" + bimboId + "-sceneryId:" + id + "-destId:" + bimbo.getDestId() + ".jpg");
                    goToActivity(activity, DecoActivity.class, data, true);
                }
            });
            // The row's destid and id are stored before CALL_GET_USABLE_PRODUCT starts.
            holder.buttonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentDestId = sceneriesList.get(position).getInteger("destid");
                    currentPieceId = id;
                    model.runThread(ProfilLogementVoyageModel.CALL_GET_USABLE_PRODUCT);
                }
            });

            // buttonEffect is applied to all five buttons on every bind, including recycled views.
            buttonEffect(holder.buttonDeco);
            buttonEffect(holder.buttonAction);
            buttonEffect(holder.buttonStar0);
            buttonEffect(holder.buttonStar1);
            buttonEffect(holder.buttonStar2);
            return convertView;
        }

        /**
         * Caches the row's child views in the view tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            ImageButton buttonDeco;
            ImageButton buttonAction;

            TextView titre;
            ImageView image;
            TextView description;

            LinearLayout linearAction;
            LinearLayout linearDeco;

            TextView textViewDeco;
            TextView textViewAction;

            Button buttonStar0;
            Button buttonStar1;
            Button buttonStar2;
        }

    }

}
