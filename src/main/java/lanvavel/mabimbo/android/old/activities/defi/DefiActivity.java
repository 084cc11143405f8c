/*
 * Runs the challenge screen: resume() reads the challenger, origin and page from string intent
 * extras, builds a RecyclerView backed by a DefiAdapter, and asks DefiModel for data with
 * CALL_REFRESH_PAGE on the list page or CALL_MY_CHALLENGE on the waiting and accepted pages.
 * DefiModel.uiCall hands each server result back to displayChallenges, displayMyChallenges,
 * actionChallengeBimbo, actionAccept or actionReject, which replace the adapter, update the win
 * total and show toasts or popups. The public fields page, from, challenger,
 * currentChallengeBimboId, currentStarke and currentDefiId are state that DefiModel reads while
 * building requests, so they must hold the intended values before the matching runThread call. Tab
 * menu entries and left/right swipes move between the three pages, and the floating challenge
 * button starts batch challenges whose results arrive through the ChallengeModel callback
 * onChallenge.
 */
package lanvavel.mabimbo.android.old.activities.defi;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.fragments.dialog.SimpleListFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.ChallengeModel;
import lanvavel.mabimbo.android.models.Entities.SimpleMessage;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.view.MagicTextView;

import java.util.ArrayList;
import java.util.List;

public class DefiActivity extends CustomFragmentActivity implements ChallengeModel.OnChallengeModelListener {
    /**
     * Snapshot of DefiAdapter.bimboId taken in setChallengeButton; onChallenge iterates it to read
     * one result per id and returns at once when it is null or empty.
     */
    private List<Integer> mBimboIds;
    /**
     * Floating button created on demand by setChallengeButton; null means no button is shown,
     * which is how that method avoids adding a second one or removing a missing one.
     */
    private ImageButton mChallengeButton = null;

    public RecyclerView listViewDefi;

    private TextView challengeEmpty;
    public LinearLayoutManager manager;

    /**
     * Page and origin codes are boxed, non-final Integers and are always compared with equals;
     * FROM_PROFIL and PAGE_DEFI_LIST share the value 1 but belong to separate fields.
     */
    public static Integer PAGE_DEFI_LIST = 1;
    public static Integer PAGE_DEFI_WAITING = 2;
    public static Integer PAGE_DEFI_ACCEPTED = 3;
    public static Integer FROM_PROFIL = 1;
    public static Integer FROM_MENU = 2;
    /**
     * These three are parsed from string extras in resume and written back as strings by the
     * display methods so addHistory records the current state; challenger stays null when its
     * extra is absent or the literal "null".
     */
    public Integer from;
    public Integer page;
    public Integer challenger;

    /**
     * Selection for the next request: DefiModel.modelCall passes currentChallengeBimboId and
     * currentStarke to challenge and currentDefiId to accept or reject, so they must be set before
     * the matching runThread call.
     */
    public String currentDefiId;
    public Integer currentChallengeBimboId;
    public Integer currentStarke;
    public Integer currentPosition;

    private DefiAdapter defiAdapter;
    /**
     * Maps a list position to the stake placed there; actionChallengeBimbo writes to it only when
     * it is non-null, keyed by currentPosition.
     */
    public SparseArray<Integer> stark;


    @Override
    public void resume() {
        // The literal "null" is treated like a missing extra because the display methods store
        // String.valueOf of a null field, which yields "null"; any other non-numeric text makes
        // Integer.parseInt throw NumberFormatException.
        if (getIntent().getStringExtra("challenger") != null && !getIntent().getStringExtra("challenger").equals("null")) {
            challenger  = Integer.parseInt(getIntent().getStringExtra("challenger"));
        }
        else {
            challenger = null;
        }
        if (getIntent().getStringExtra("from") != null && !getIntent().getStringExtra("from").equals("null")) {
            from  = Integer.parseInt(getIntent().getStringExtra("from"));
        }
        else {
            from = FROM_MENU;
        }
        if (getIntent().getStringExtra("page") != null && !getIntent().getStringExtra("page").equals("null")) {
            page  = Integer.parseInt(getIntent().getStringExtra("page"));
        }
        else {
            page = PAGE_DEFI_LIST;
        }
        // While a tutorial is active the page extra is overridden so the tutorial always starts on
        // the list page.
        if(Tutorial.hasTuto(this)){
            page = PAGE_DEFI_LIST;
        }


        this.model = new DefiModel(this);
        this.layout = R.layout.defi;
        this.launch(true);
        this.setBackground(R.drawable.defi_bg);


        // All view lookups, listeners and the first data request happen only when checkSession()
        // returns true; otherwise the view fields stay null.
        if (this.checkSession()) {
            this.onLoad();

            this.challengeEmpty = (TextView) this.findViewById(R.id.defi_empty);

            this.listViewDefi = (RecyclerView) this.findViewById(R.id.defi_listViewDefi);
            // The adapter starts empty and is replaced wholesale each time a display method
            // receives data.
            this.defiAdapter = new DefiAdapter(this, new ArrayList<>(), this);
            this.listViewDefi.setAdapter(this.defiAdapter);
            this.listViewDefi.setHasFixedSize(true);
            this.manager = new LinearLayoutManager(this);
            this.listViewDefi.setLayoutManager(this.manager);
            this.applyWhiteFilter(this.listViewDefi,1, true);
            this.setActiveEventSwipe(true);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);



            final EditText editTextStark = (EditText) this.findViewById(R.id.defi_editTextStark);
            Button buttonCancel = (Button) this.findViewById(R.id.defi_buttonCancel);
            Button buttonValid = (Button) this.findViewById(R.id.defi_buttonValidate);
            SeekBar seekbarQtt = (SeekBar) this.findViewById(R.id.defi_seekBar);

            // Cancel gives the list its full layout weight of 1.0 and hides the popup without
            // sending anything.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   final RecyclerView defiListView = (RecyclerView) DefiActivity.this.findViewById(R.id.defi_listViewDefi);
                   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F);
                   defiListView.setLayoutParams(layoutParams);

                   DefiActivity.this.findViewById(R.id.defi_popup).setVisibility(View.GONE);
               }
            });

            // Validate shrinks the list to weight 0.8, hides the popup and sends
            // CALL_CHALLENGE_BIMBO, which uses the current bimbo id and currentStarke.
            buttonValid.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   final RecyclerView defiListView = (RecyclerView) DefiActivity.this.findViewById(R.id.defi_listViewDefi);
                   LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.8F);
                   defiListView.setLayoutParams(layoutParams );

                   DefiActivity.this.findViewById(R.id.defi_popup).setVisibility(View.GONE);
                   DefiActivity.this.model.runThread(DefiModel.CALL_CHALLENGE_BIMBO);
               }
            });

            seekbarQtt.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // currentStarke is taken from the text box, not from the bar, and only when
                    // the thumb is released; since onProgressChanged copies progress into that
                    // box, releasing at 25 stores 25.
                    currentStarke = Integer.parseInt(editTextStark.getText().toString());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    editTextStark.setText(String.valueOf(progress));
                }
            });



            // Each tab calls a go method that does nothing when its page is already shown, so
            // tapping the active tab sends no request.
            this.addMenu(R.drawable.picto_challenge_wait, R.string.DEFI_TAB_BAR_WAIT, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goDefiWait();
                }
            });
            this.addMenu(R.drawable.picto_challenge_valid, R.string.DEFI_TAB_BAR_VALID, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goDefiValid();
                }
            });
            this.addMenu(R.drawable.picto_challenge, R.string.DEFI_TAB_BAR_LIST, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goDefiList();
                }
            });


            ImageView bimboView = (ImageView) this.findViewById(R.id.defi_bimbo);
            image.load(Global.getUrlBimbo()).into(bimboView);

            MagicTextView bimboName = (MagicTextView) findViewById(R.id.defi_bimbo_name);
            bimboName.setText(bimbo.getName().concat(" "));
            // Sizes scale with screen width: at an activityWidth of 1080 px the text is 64.8 px,
            // and the two stroke values are 0.2% and 1% of the width, 2.16 and 10.8.
            bimboName.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.activityWidth * 6.0F / 100.0F);
            bimboName.setTypeface(null, Typeface.BOLD_ITALIC);
            bimboName.setStroke(this.activityWidth * 0.2f / 100, Color.parseColor("#FFFFFF"), Paint.Join.ROUND, this.activityWidth * 1f / 100);



            /* Tutorial */
            if (Tutorial.hasTuto(this)) {
                final Tutorial tutorial = Tutorial.getInstance(this);
                // Level 41 only shows a hint here and moves on in actionChallengeBimbo after a
                // successful challenge; level 42 points at the toolbar objective view, and tapping
                // it advances the tutorial and opens ObjectiveActivity.
                if (tutorial.getLevel() == 41) {
                    CustomNotification notif = new CustomNotification(this, this.getString(R.string.TUTO_6_3_NOTIF_1));
                    notif.show();
                } else if (tutorial.getLevel() == 42) {
                    RelativeLayout viewGoObjective = (RelativeLayout) this.findViewById(R.id.imageToolbarObjective);
                    tutorial.setStopTuto().setView(viewGoObjective)
                            .setOnActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tutorial.next(DefiActivity.this);
                                    DefiActivity.this.goToActivity(DefiActivity.this, ObjectiveActivity.class);
                                }
                            }).show(this.getSupportFragmentManager());
                }
            }
            /* End Tutorial */



            if(!page.equals(PAGE_DEFI_ACCEPTED) && !page.equals(PAGE_DEFI_WAITING)){
                // Only the waiting and accepted pages use CALL_MY_CHALLENGE; the list page and any
                // other page value use CALL_REFRESH_PAGE.
                this.model.runThread(DefiModel.CALL_REFRESH_PAGE);
            }else{
                this.model.runThread(DefiModel.CALL_MY_CHALLENGE);
            }

        }

    }

    ///**********************     MENU TAB     ***********************/
    // Go to challenges list
    private void goDefiList() {
        // page is updated before runThread because DefiModel reads it while building the request;
        // for example, moving from the accepted page to the list sets page to 1 and then asks for
        // CALL_REFRESH_PAGE.
        if (!this.page.equals(PAGE_DEFI_LIST)) {
             this.page = PAGE_DEFI_LIST;
             this.model.runThread(DefiModel.CALL_REFRESH_PAGE);
        }
    }
    // Go to my valid challenges list
    private void goDefiValid() {
       // Accepted and waiting both load through CALL_MY_CHALLENGE; DefiModel.getMyChallenge tells
       // them apart only by the page value set on the line before.
       if (! this.page.equals(PAGE_DEFI_ACCEPTED)) {
           this.page = PAGE_DEFI_ACCEPTED;
           this.model.runThread(DefiModel.CALL_MY_CHALLENGE);
        }
    }
    // Go to my challenges wait list
    private void goDefiWait() {
       if (! this.page.equals(PAGE_DEFI_WAITING)) {
           this.page = PAGE_DEFI_WAITING;
           this.model.runThread(DefiModel.CALL_MY_CHALLENGE);
        }
    }


    /**
     * Handles CALL_REFRESH_PAGE results: coming from a profile, "bimboList" holds one challenger
     * map that is wrapped into a one-item list, and from the menu its "array" entry is the list.
     * After updating the win total it saves the state to the intent and history, then rebuilds the
     * adapter.
     */
    public void displayChallenges(CustomMap map) {
        this.challengeEmpty.setVisibility(View.GONE);

        ArrayList<CustomMap> response = new ArrayList<CustomMap>();
        if (this.from.equals(FROM_PROFIL)) {
            response.add(map.getMap("bimboList"));
        } else {
            response = map.getMap("bimboList").getArrayOfCustomMap("array");
        }

        String won = map.getMap("stats").getString("won");
        TextView defi_win = (TextView) findViewById(R.id.defi_win);
        if (defi_win != null) {
            defi_win.setText(U.stringForPricing(won));

        }
        // A null challenger is stored as "null", which resume reads back as no challenger.
        getIntent().putExtra("challenger", String.valueOf(this.challenger));
        getIntent().putExtra("from", String.valueOf(this.from));
        getIntent().putExtra("page", String.valueOf(this.page));
        this.addHistory();


            // Only a null list shows DEFI_NO_LIST; an empty list goes to the else branch, so the
            // screen shows no rows and no empty message.
            if (response == null) {
                // The adapter is replaced only when the list already has one, which resume sets up
                // before any request is sent.
                if(this.listViewDefi != null && this.listViewDefi.getAdapter() != null){
                    this.defiAdapter = new DefiAdapter(this, new ArrayList<>(), this);
                    this.listViewDefi.setAdapter(this.defiAdapter);
                    this.listViewDefi.getAdapter().notifyDataSetChanged();
                }
                this.challengeEmpty.setText(R.string.DEFI_NO_LIST);
                this.challengeEmpty.setVisibility(View.VISIBLE);
            } else {
                this.challengeEmpty.setVisibility(View.GONE);
                this.defiAdapter = new DefiAdapter(this, response, this);
                this.listViewDefi.setAdapter(this.defiAdapter);
                this.listViewDefi.getAdapter().notifyDataSetChanged();
            }
    }



    /**
     * Handles CALL_CHALLENGE_BIMBO results. Success needs "challenge" to be a boolean true and
     * stark to be non-null; the stake is then recorded at currentPosition, formatted into
     * DEFI_SUCCESS, and shown as a go-back popup when the screen came from a profile or as a toast
     * otherwise. When challenge is false and "error" is absent, only the win total changes.
     */
    public void actionChallengeBimbo(CustomMap map) {
        String won = map.getMap("stats").getString("won");
        TextView defi_win = (TextView) findViewById(R.id.defi_win);
        defi_win.setText(U.stringForPricing(won));

        if (U.isBoolean(map.get("challenge")) && map.getBoolean("challenge") && this.stark != null) {
            String success_text = this.getString(R.string.DEFI_SUCCESS, this.currentStarke);
            this.stark.put(this.currentPosition, this.currentStarke);
            this.listViewDefi.getAdapter().notifyDataSetChanged();

            if (this.from.equals(FROM_PROFIL)) {
                this.managePopupGoBack(success_text);
            } else {
                CustomToast.show(this, success_text, true);
            }

            // TUTORIAL
            if (Tutorial.hasTuto(this)) {
                final Tutorial tutorial = Tutorial.getInstance(this);
                // Completes tutorial level 41 begun in resume: the hint notification is cleared,
                // the tutorial advances, and the same objective shortcut used for level 42 is
                // shown.
                if (tutorial.getLevel() == 41) {
                    CustomNotification.clear();
                    tutorial.next();

                    RelativeLayout viewGoObjective = (RelativeLayout) this.findViewById(R.id.imageToolbarObjective);
                    tutorial.setStopTuto().setView(viewGoObjective)
                            .setOnActionClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tutorial.next(DefiActivity.this);
                                    DefiActivity.this.goToActivity(DefiActivity.this, ObjectiveActivity.class);
                                }
                            }).show(this.getSupportFragmentManager());
                }
            }
        } else if (map.get("error") != null) {
            if (this.from.equals(FROM_PROFIL)) {
                this.managePopupGoBack(map.getString("error"));
            } else {
                CustomToast.show(this, map.getString("error"), false);
            }
        }
    }

    /**
     * Handles CALL_MY_CHALLENGE results, which arrive as parallel arrays, one per field and each
     * indexed by challenge; entry i of every array is gathered into one CustomMap row for the
     * adapter.
     */
    public void displayMyChallenges(CustomMap map) {
        getIntent().putExtra("challenger", String.valueOf(this.challenger));
        getIntent().putExtra("from", String.valueOf(this.from));
        getIntent().putExtra("page", String.valueOf(this.page));

        this.addHistory();

        // Restores the scroll position saved under this class name, when one exists, before the
        // list is rebuilt.
        if(state.containsKey(this.getClass().getName())){
            this.listViewDefi.getLayoutManager().onRestoreInstanceState(state.get(this.getClass().getName()));
        }

        String won = map.getMap("stats").getString("won");
        TextView defi_win = (TextView) findViewById(R.id.defi_win);
        // The whole list rebuild sits inside this check, so without the defi_win view neither the
        // rows nor the empty message are updated.
        if (defi_win != null) {
            defi_win.setText(U.stringForPricing(won));
            ArrayList<CustomMap> response = new ArrayList<CustomMap>();
            // The row count comes from the "bimboList" array; every other array read in the loop
            // must have at least that many entries, or get(i) throws.
            if (map.getMap("bimboList").size() > 0 && map.getMap("bimboList").getArray("array") != null) {
                for (int i = 0; i < map.getMap("bimboList").getArray("array").size(); i = i + 1) {
                    CustomMap data = new CustomMap();
                    data.put("idDefi", map.getMap("bimboListDefiId").getArray("array").get(i));
                    data.put("idBimbo", map.getMap("bimboListId").getArray("array").get(i));
                    data.put("baBimbo", map.getMap("getChallengersInfo").getArrayOfCustomMap("array").get(i).getString("ba"));
                    data.put("levelBimbo", map.getMap("getChallengersInfo").getArrayOfCustomMap("array").get(i).getString("level"));
                    data.put("pseudoBimbo", map.getMap("bimboListName").getArray("array").get(i));
                    data.put("avatarBimbo", map.getMap("bimboListAvatar").getArray("array").get(i));
                    data.put("stakeBimbo", map.getMap("bimboListStake").getArray("array").get(i));
                    data.put("pointsBimbo", map.getMap("bimboListPoints").getArray("array").get(i));
                    data.put("agressorBimbo", map.getMap("bimboListAgressor").getArray("array").get(i));
                    data.put("idOpponent", map.getMap("bimboListOpponentId").getArray("array").get(i));
                    data.put("nameOpponent", map.getMap("bimboListOpponentName").getArray("array").get(i));
                    data.put("avatarOpponent", map.getMap("bimboListOpponentAvatar").getArray("array").get(i));
                    data.put("pointsOpponent", map.getMap("bimboListOpponentPoints").getArray("array").get(i));
                    data.put("listViewBimbo", map.getMap("bimboListView").getArray("array").get(i));
                    data.put("baOpponent", map.getMap("getChallengersInfo").getArrayOfCustomMap("array").get(i).getString("opponentBa"));
                    data.put("levelOpponent", map.getMap("getChallengersInfo").getArrayOfCustomMap("array").get(i).getString("opponentLevel"));
                    data.put("bimboWin", map.getMap("bimboListWin").getArray("array").get(i));
                    response.add(data);
                }
            }
            // An empty result still replaces the adapter; the message depends on the page, so 0
            // rows on the waiting page shows DEFI_NO_WAIT and 0 rows on the accepted page shows
            // DEFI_NO_VALID.
            if(response.size() == 0){
                if(this.page.equals(PAGE_DEFI_WAITING)){
                    this.challengeEmpty.setText(R.string.DEFI_NO_WAIT);
                }else{
                    this.challengeEmpty.setText(R.string.DEFI_NO_VALID);
                }
                this.challengeEmpty.setVisibility(View.VISIBLE);
            }else{
                this.challengeEmpty.setVisibility(View.GONE);
            }
            this.defiAdapter = new DefiAdapter(this, response, this);
            this.listViewDefi.setAdapter(this.defiAdapter);
            this.listViewDefi.getAdapter().notifyDataSetChanged();
        }

    }
    /**
     * On success the current waiting or accepted list is reloaded through CALL_MY_CHALLENGE; on
     * any other result, including a non-boolean value, only the failure toast is shown.
     */
    public void actionAccept(CustomMap map) {
        if (U.isBoolean(map.get("acceptDefi")) && map.getBoolean("acceptDefi")) {
            CustomToast.show(this, this.getString(R.string.DEFI_SEND), true);
            this.model.runThread(DefiModel.CALL_MY_CHALLENGE);
        } else {
            CustomToast.show(this, this.getString(R.string.DEFI_FAIL), false);
        }
    }
    /**
     * Works like actionAccept, reading "rejectDefi" and showing the delete messages instead.
     */
    public void actionReject(CustomMap map) {

        if (U.isBoolean(map.get("rejectDefi")) && map.getBoolean("rejectDefi")) {
            CustomToast.show(this, this.getString(R.string.DEFI_DELETE_SUCCESS), true);

            this.model.runThread(DefiModel.CALL_MY_CHALLENGE);
        } else {
            CustomToast.show(this, this.getString(R.string.DEFI_DELETE_FAIL), false);
        }
    }

    /**
     * Always refreshes the mBimboIds snapshot. Turning it on adds the button only if none exists,
     * and turning it off removes the button's parent from the fab container. While the button
     * exists, a new click listener is set on each call; clicking opens DefiAdapter's challenge
     * manager with its static maxBet and ids, and a ChallengeModel built on this activity sends
     * its results to onChallenge.
     */
    public void setChallengeButton(boolean bActive) {
        mBimboIds = DefiAdapter.bimboId;
        if(bActive && mChallengeButton == null) {
            mChallengeButton = this.addFabButton(R.drawable.picto_challenge);
        } else if(! bActive && mChallengeButton != null) {
            this.fab.removeView((ViewGroup)mChallengeButton.getParent());
            mChallengeButton = null;

        }
        if(mChallengeButton != null) {
            mChallengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DefiAdapter.showDefiManager(DefiActivity.this, DefiAdapter.maxBet, DefiAdapter.bimboId, "", new ChallengeModel(DefiActivity.this));
                }
            }
            );
        }

    }

    /**********************     SWIPE EVENT     ***********************/
    @Override
    protected void onSwipeLeftEvent() {
        // Swipes walk the pages in the order list, accepted, waiting: left moves one step toward
        // waiting and right one step toward list, and a swipe past either end does nothing.
        if(this.page.equals(PAGE_DEFI_LIST)){
            this.goDefiValid();
        }else if(this.page.equals(PAGE_DEFI_ACCEPTED)){
            this.goDefiWait();
        }
    }

    @Override
    protected void onSwipeRightEvent() {
        if(this.page.equals(PAGE_DEFI_WAITING)){
            this.goDefiValid();
        }else if(this.page.equals(PAGE_DEFI_ACCEPTED)){
            this.goDefiList();
        }
    }

    /**
     * Of the ChallengeModel callbacks in this class, only onChallenge has a body.
     */
    @Override
    public void onLoad(@NonNull JSONMap response) {

    }

    @Override
    public void onChallengerInfo(@NonNull JSONMap response) {

    }

    @Override
    public void onChallenge(@NonNull JSONMap response) {
        // For each id, the response carries "challenge_<id>", and then "messageChallenge_<id>" on
        // success or "error_<id>" otherwise; for example, with ids 7 and 9, where 7 succeeds and 9
        // fails, row 7 is removed and the dialog lists message 7 with a check icon and error 9
        // with a wrong icon.
        if (null == mBimboIds || mBimboIds.size() <= 0) {
            return;
        }

        List<SimpleMessage> simpleMessages = new ArrayList<>();
        for (int bimboId : mBimboIds) {
            String text;
            boolean rs = response.getBoolean("challenge_" + bimboId);
            if (rs) {
                text = response.getString("messageChallenge_" + bimboId);
            } else {
                text = response.getString("error_" + bimboId);
            }

            if (rs) {
                List<CustomMap> customMaps = defiAdapter.response;
                int position = -1;
                int index = -1;
                // Only the first row whose "bimboId" matches is removed; when none matches,
                // position stays -1 and nothing is removed.
                for (CustomMap customMap : customMaps) {
                    index++;
                    if (customMap.getInteger("bimboId") == bimboId) {
                        position = index;
                        break;
                    }
                }
                if (position > -1) {
                    defiAdapter.removeItem(position);
                }
            }

            // Empty texts are skipped, so if every text is empty the dialog still opens with no
            // messages.
            if (false == text.isEmpty()) {
                SimpleMessage sm = new SimpleMessage();
                sm.setName(text);
                sm.setImageId(rs ? R.drawable.ui_check : R.drawable.ui_wrong);
                simpleMessages.add(sm);
            }

        }
        // Called once after all removals rather than once per id.
        defiAdapter.updateBimbo();

        SimpleListFragment fragment = new SimpleListFragment();
        fragment.setPadding(true);
        fragment.setMessages(simpleMessages);
        fragment.show(getSupportFragmentManager());
    }

    @Override
    public void onChallengeAccept(@NonNull JSONMap response) {

    }

    @Override
    public void onMyChallenge(@NonNull JSONMap response) {

    }

    @Override
    public void onChallengeReject(@NonNull JSONMap response) {

    }

}
