/*
 * Drives a travel-agency screen through a chain of model requests and public response handlers.
 * The chain runs from the agency front page to a terms dialog, a destination list popup, a room
 * chooser with a poster pager, a confirmation popup, the airport or station panel, and finally the
 * departure. Choices travel through shared fields: a list click sets selectedIndex, travelId and
 * travelName, and confirming a room sets roomId before VoyageModel is asked to run
 * CALL_GO_TO_AIRPORT. Departure starts background image downloads and a plane or train animation
 * side by side; imageIsLoad and planeIsFinish record which finished first, so the later of the two
 * opens HomeActivity with history cleared. The inner VoyagesAdapter renders rows from the actions
 * list and caches four drawables per row.
 */
package lanvavel.mabimbo.android.old.activities.ville.voyage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleValidFragment;
import lanvavel.mabimbo.android.helpers.Params;
import lanvavel.mabimbo.android.models.Entities.Town;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.old.activities.jeux.JeuxModel;
import lanvavel.mabimbo.android.old.activities.jeux.rtv.JeuxRTVActivity;
import lanvavel.mabimbo.android.old.activities.ville.voyage.choiceRoom.ChoiceRoomAdapter;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
import lanvavel.mabimbo.android.old.lib.interfaces.NavigationBarInterface;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Voyages Activity
 *
 */
public class VoyageActivity extends CustomFragmentActivity implements NavigationBarInterface {

    /**
     * Actions list
     */
    public List<Map<String, Object>> actions;

    /**
     * List view to store destinations list
     */
    public ListView listView;

    /**
     * Whether the activity was started from the RTV game
     */
    public Boolean fromRTV;

    /**
     * Id of selected travel
     */
    public Integer travelId;

    /**
     * Name of selected travel
     */
    public String travelName;

    /**
     * Id of room chosen when starting travel
     */
    public Integer roomId;

    /**
     * Index of travel selected
     */
    public Integer selectedIndex;

    /**
     * Typeface everywhere in activity
     */
    private Typeface tf;

    /**
     * Count of loaded background images
     */
    private int nbLoadBg = 0;

    /**
     * Set when every background image has been handled while the plane is still flying; the
     * plane's or train's end handler then navigates at once instead of showing the progress UI.
     */
    private boolean imageIsLoad = false;
    /**
     * Set when the plane animation ends before the images, or immediately by displayTrain; the
     * image callbacks then navigate themselves instead of only setting imageIsLoad.
     */
    private boolean planeIsFinish = false;
    /**
     * Loading logo that leave adds to masterView; it stays hidden until the transition ends with
     * downloads still pending.
     */
    private ImageView bimboView;
    /**
     * Horizontal bar whose maximum is the number of background images; each load callback adds one
     * step, and a retry pass resets it to zero.
     */
    private ProgressBar progressBar;
    /**
     * Bonus details from the agency response, stored only when haveBonus contains "true";
     * onInfoAction reads it.
     */
    private CustomMap infoBonus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the screen content is built in resume and in the response
        // handlers.
        setContentView(R.layout.agence);
    }

    /**
     * Runs the base launch with this model and layout and sets the agency background, then makes
     * the session-dependent request.
     */
    @Override
    public void resume() {
        // A new model is assigned on every resume, so the model used by later requests is always
        // this one.
        model = new VoyageModel(this);
        layout = R.layout.agence;
        launch(true, true);
        setBackground(R.drawable.travel_agency_bg);

        // Everything below needs a valid session; when checkSession fails no request is made and
        // only the base layout and background remain.
        if (checkSession()) {
            addHistory();

            helpKey = "travel-agency";

            // Holds one map per destination, built by createItemVoyage; getTravels clears and
            // refills it each time the destination popup opens.
            actions = new LinkedList<Map<String, Object>>();
            // Replaced by a fresh ListView each time the destination popup opens, so this lookup
            // is only a starting value.
            listView = (ListView) findViewById(R.id.ui_listView_listView);
            // Boolean.parseBoolean accepts "true" in any letter case; an absent extra or any other
            // text leaves fromRTV false.
            fromRTV = (getIntent().getStringExtra("fromRTV") != null && Boolean.parseBoolean(getIntent().getStringExtra("fromRTV")));
            tf = U.getFontPacifico(this);

            // Coming back from the RTV game runs CALL_LEAVE, as the airport's first button does.
            if (fromRTV) {
                model.runThread(VoyageModel.CALL_LEAVE);
            } else {
                // A normal entry asks the model for the agency state with CALL_REFRESH.
                model.runThread(VoyageModel.CALL_REFRESH);
            }

        }
    }

    /**
     * Display index of travel agency
     *
     * @param response
     */
    public void canAccessTravelAgency(final CustomMap response) {
        // haveBonus holds an array of string flags; every element equal to "true" stores infoBonus
        // and shows the info button, so several matches repeat the same work. A missing key skips
        // bonus handling and leaves infoBonus unset.
        if (response.get("haveBonus") != null) {
            ArrayList bonus = response.getMap("haveBonus").getArray("array");
            for (int i = 0; i < bonus.size(); i++) {
                U.log("Data trip : " + bonus.get(i));
                if (bonus.get(i).equals("true")) {
                    infoBonus = response.getMap("infoBonus");
                    showInfoButton();
                }
            }
        }
        // One V builder is reused for every view below; each group of size, margin and gravity
        // calls is followed by a set call on the view being laid out.
        V builder = new V();
        //Secretary
        //Size
        ImageView imageViewSecretaire = new ImageView(this);
        // -2 is the wrap-content size; it is kept when the bitmap step below fails, so the view
        // still gets a valid height.
        int secretaireHeight = -2;
        //Crop bitmap
        try {

            Bitmap bitmapSecretaire = BitmapFactory.decodeResource(getResources(),R.drawable.voyages_bg_detail_accueil);
            // Scales the drawable so its height becomes 70% of the activity height. For example,
            // an activity height of 1600 and a drawable height of 560 give 1120 / 560 = 2, which
            // doubles both sides.
            float ratio = (activityHeight * 70 / 100) / bitmapSecretaire.getHeight();
            bitmapSecretaire = Bitmap.createScaledBitmap(bitmapSecretaire,  (int) (bitmapSecretaire.getWidth() * ratio), (int) (bitmapSecretaire.getHeight() * ratio), true);
            // Keeps only the leftmost activityWidth pixels of the scaled bitmap.
            // Bitmap.createBitmap throws IllegalArgumentException when that width exceeds the
            // scaled bitmap's width, and the catch below then leaves an empty, wrap-content image.
            bitmapSecretaire = Bitmap.createBitmap(bitmapSecretaire, 0, 0, (int) (activityWidth), bitmapSecretaire.getHeight());
            imageViewSecretaire.setImageBitmap(bitmapSecretaire);
            secretaireHeight = bitmapSecretaire.getHeight();
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            e.printStackTrace();
        }

        imageViewSecretaire.setAdjustViewBounds(true);
        imageViewSecretaire.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Full width and the cropped bitmap's height (or wrap content if cropping failed),
        // anchored to the bottom of the page.
        builder.setSize(-1, secretaireHeight);
        builder.addLayoutGravity(Gravity.BOTTOM);
        builder.set(imageViewSecretaire, RelativeLayout.class);

        //Title
        ImageView imageViewTitle = new ImageView(this);
        imageViewTitle.setImageResource(R.drawable.voyages_title_accueil);
        builder.setSize(activityWidth * 80 / 100, -2);
        builder.setMarginTop(activityHeight * 5 / 100);
        builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        builder.set(imageViewTitle, RelativeLayout.class);

        // Container that stacks the Destinations button image and its label; it has the same 60%
        // width as the image, so the label can be offset inside it.
        RelativeLayout relativeDest = new RelativeLayout(this);
        builder.setSize(activityWidth * 60 / 100, -2);
        builder.setMarginTop(activityHeight * 15 / 100);
        builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        builder.set(relativeDest, RelativeLayout.class);

        //Destinations
        ImageView imageDest = new ImageView(this);
        imageDest.setImageResource(R.drawable.voyages_bt_destinations);
        builder.setSize((activityWidth * 60 / 100), -2);
        builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        builder.set(imageDest, RelativeLayout.class);

        TextView textDest = new TextView(this);
        textDest.setText(getString(R.string.VOYAGES_TITLE_DESTINATIONS));
        textDest.setTextColor(Color.WHITE);
        textDest.setTypeface(Typeface.DEFAULT_BOLD);
        // Text size is 5% of the activity width in raw pixels, and the 21% left margin below
        // places the label over the button image.
        textDest.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 5 / 100));
        builder.setSize(-2, -2);
        builder.setMarginLeft((activityWidth * 21 / 100));
        builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
        builder.set(textDest, RelativeLayout.class);

        // In a RelativeLayout, children are drawn in the order they are added, so the picture
        // added last is drawn over the title and the button wherever they overlap.
        final RelativeLayout activityPage = (RelativeLayout) findViewById(R.id.agence_content);
        activityPage.addView(imageViewTitle);
        activityPage.addView(relativeDest);
        activityPage.addView(imageViewSecretaire);

        relativeDest.addView(imageDest);
        relativeDest.addView(textDest);

        // A refusal that carries an error message takes precedence over the travel flag. The
        // travel value is unboxed, so the response must carry it whenever that first condition
        // does not hold.
        if (response.getBoolean("canTravel") != null && !response.getBoolean("canTravel") && response.getString("getError") != null) {
            managePopupGoBack(response.getString("getError"));

        } else if (response.getBoolean("travel")) {
            managePopupGoBack(getString(R.string.VOYAGES_ALREADY_IN_USE));
        }

        CustomFragmentActivity.buttonEffect(imageDest);

        // Tapping Destinations first shows the terms texts text1 to text3 from the response; only
        // validating that dialog opens the destination list.
        imageDest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // alert d'information
                SimpleValidFragment fragment = SimpleValidFragment.getInstances(response.getMap("terms").getString("text1"),
                        response.getMap("terms").getString("text2") + "\n" + response.getMap("terms").getString("text3"),
                        getString(R.string.SUIVANT)
                );
                fragment.setPadding(true);
                fragment.setOnClickListener(new SimpleValidFragment.OnClickValidListener() {

                    @Override
                    public void onClickValid(SimpleValidFragment fragment) {
                        // onLoad is paired with onLoadFinish, which runs only after the popup's
                        // first layout pass.
                        onLoad();

                        // A new ListView and a cleared actions list are needed on every opening,
                        // because getTravels appends rows and the adapter sizes its drawable cache
                        // from actions.
                        listView = new ListView(VoyageActivity.this);
                        actions.clear();
                        getTravels(response);
                        listView.setDividerHeight(0);
                        fragment.dismiss();
                        // popup now refers to the destination list; goToVoyageChoiceRoom closes it
                        // through this field.
                        popup = new CustomPopup(VoyageActivity.this, getString(R.string.VOYAGES_TITLE_DESTINATIONS), null);
                        popup.addComplexView(listView);
                        popup.show();
                        // The listener removes itself on its first call, so onLoadFinish runs once
                        // per popup and not on every later layout pass.
                        popup.popup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                onLoadFinish();
                                U.removeGlobalLayoutListener(this, popup.popup);
                            }
                        });
                    }
                });
                //Show alert
                fragment.show(getSupportFragmentManager());


            }

        });

        //EASTER EGG
        EventEasterNew.getInstance(this).setEggAtPosition(activityView, 7, (activityWidth * 6 / 100), 0, 0, (activityHeight * 21 / 100), Gravity.BOTTOM);
    }

    /**
     * Populate listView with travels' list
     *
     * @param response
     */
    public void getTravels(final CustomMap response) {

        // The trip array only sets the row count; id, name, description and durationMin are
        // parallel arrays read at the same index, so each must be at least as long as trip.
        for (int i = 0; i < response.getMap("trip").getArray("array").size(); i++) {
            String id = response.getMap("id").getArray("array").get(i).toString();
            String name = response.getMap("name").getArray("array").get(i).toString();
            String description =  response.getMap("description").getArray("array").get(i).toString();
            String duration = response.getMap("durationMin").getArray("array").get(i).toString();
            actions.add(createItemVoyage(id, name, description, duration));
        }
        // The adapter is created after actions is filled, because its constructor sizes the
        // drawable cache from actions.size().
        listView.setAdapter(new VoyagesAdapter(this, this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
                // selectedIndex is kept because displayRooms later picks this destination's
                // posters from the posters array at the same position.
                selectedIndex = position;
                // The id and name are read again from the response rather than from actions; both
                // use the same order, so the row position selects the same destination.
                goToVoyageChoiceRoom(response.getMap("id").getArray("array").get(position).toString(), response.getMap("name").getArray("array").get(position).toString());
            }
        });
    }


    /**
     * Select a travel and load its rooms
     *
     * @param travelIdString
     * @param name
     */
    public void goToVoyageChoiceRoom(String travelIdString, String name) {
        // The destination popup is closed before the request; displayRooms opens a new popup for
        // the rooms.
        popup.closePopup();
        travelName = name;
        // Integer.parseInt throws NumberFormatException if the id from the response is not a plain
        // integer.
        travelId = Integer.parseInt(travelIdString);

        // travelId and travelName must already be set, since displayRooms and generateLinearTitle
        // read them.
        model.runThread(VoyageModel.CALL_GET_ROOMS);
    }

    /**
     * Display choiceRoom popup of travel
     *
     * @param response
     */
    public void displayRooms(final CustomMap response) {
        // The value "error_not_enough_day" in infos replaces the room chooser with a go-back
        // popup; any other value builds the chooser.
        if ("error_not_enough_day".equals(response.getString("infos"))) {
            managePopupGoBack(getString(R.string.VOYAGES_DAYS_NOT_ENOUGH));
        } else {
            V builder = new V();

            // Sizes derive from the activity: space is 4% of the width, and height, 30% of the
            // activity height, is the poster pager's height.
            int popupWidth = CustomPopup.POPUP_WIDTH_PERCENTAGE * (int) activityWidth / 100;
            int space = 4 * (int) activityWidth / 100;
            int height = 30 * (int) activityHeight / 100;

            final LinearLayout customView = new LinearLayout(this);
            LinearLayout vertical = new LinearLayout(this);
            //param
            final ViewPager viewPager = new ViewPager(this);
            //preview
            final LinearLayout linearRight = new LinearLayout(this);
            final LinearLayout linearPuce = new LinearLayout(this);

            customView.setOrientation(LinearLayout.HORIZONTAL);
            vertical.setOrientation(LinearLayout.VERTICAL);
            linearPuce.setOrientation(LinearLayout.HORIZONTAL);
            linearRight.setOrientation(LinearLayout.VERTICAL);

            builder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            builder.set(customView, LinearLayout.class);

            // The room column takes 70% of the popup width minus three spaces, and the poster
            // width passed to the pager adapter takes the other 30%. For example, a 900 px popup
            // and a 40 px space leave 780 px, split into 546 px and 234 px.
            builder.setSize((popupWidth - (space * 3)) * 70 / 100, -2);
            builder.set(vertical, LinearLayout.class);

            builder.setSize(-1, height);
            builder.setMarginRight(activityWidth * 2 / 100);
            builder.set(viewPager, LinearLayout.class);

            builder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            builder.set(linearRight, LinearLayout.class);

            builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            builder.setMarginTop(activityWidth * 1 / 100);
            builder.set(linearPuce, LinearLayout.class);

            customView.addView(vertical);
            customView.addView(linearRight);
            // The poster pager sits in the right column, above its rows of page dots.
            linearRight.addView(viewPager);
            linearRight.addView(linearPuce);

            //Posters

            final CustomMap posters = response.getMap("posters").getArrayOfCustomMap("array").get(selectedIndex);

            // Builds one dot row per poster: row j has one dot for each poster, and only dot j
            // gets the destination-specific image while the rest get the plain circle. With 3
            // posters this gives 3 rows of 3 dots, and only row 0 starts visible.
            for (int j = 0; j < posters.size(); j++) {
                LinearLayout line = new LinearLayout(this);
                line.setOrientation(LinearLayout.HORIZONTAL);
                builder.set(line, LinearLayout.class);
                for (int i = 0; i < posters.size(); i++) {
                    ImageView puce = new ImageView(this);
                    if (i == j) {
                        destinationManager.setContext(this).setImageInPuceVoyage(travelId, puce);
                    } else {
                        puce.setImageResource(R.drawable.ui_circle);
                    }
                    // Each dot is a square 2% of the width wide, with a 0.5% margin on both sides.
                    builder.setMarginLeft(0.5f * activityWidth / 100);
                    builder.setMarginRight(0.5f * activityWidth / 100);
                    builder.setSize(2 * activityWidth / 100, 2 * activityWidth / 100);
                    builder.set(puce, LinearLayout.class);
                    line.addView(puce);
                }
                linearPuce.addView(line);
                if (j == 0) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }

            }
            //Custom adapter to display posters
            ChoiceRoomAdapter myPagerAdapter = new ChoiceRoomAdapter(this, posters, (popupWidth - (space * 3)) * 30.0f / 100, height);
            // The adapter receives this destination's poster map, the poster width (30% of the
            // inner popup width) and the pager height.
            viewPager.setAdapter(myPagerAdapter);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Page selection needs no handling; the dot rows follow onPageScrolled instead.
                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Rather than moving a single dot, the row whose index equals the reported
                    // page is shown and every other row hidden. On page 2 that is row 2, whose
                    // third dot is highlighted; ViewPager reports the leftmost page currently
                    // shown.
                    for (int i = 0; i < linearPuce.getChildCount(); i++) {
                        if (i == position) {
                            linearPuce.getChildAt(i).setVisibility(View.VISIBLE);
                        } else {
                            linearPuce.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // Rooms are keyed "1", "2" and so on in the rooms map, so the loop runs from 1 to size
            // inclusive and looks each room up with String.valueOf(i); the keys must run without
            // gaps.
            for (int i = 1; i <= response.getMap("infos").getMap("rooms").size(); i++) {

                int margin = 2 * (int) activityWidth / 100;
                LayoutInflater inflater = LayoutInflater.from(this);

                RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.voyage_choice_room_list_item, null);
                // Final copy of i for the click listener; it becomes roomId only after the
                // confirmation button is pressed.
                final int index = i;

                //Size
                int padding = (int) activityWidth / 100;

                // Padding of 1% of the activity width on every side of the room item.
                item.setPadding(padding,padding,padding,padding);

                //Background
                if (travelId == Trip.TRIP_KENYA) {
                    // Each listed trip gets its own background colour; other trips keep the
                    // layout's background.
                    item.setBackgroundColor(-3432870);
                } else if (travelId == Trip.TRIP_HALLOWEEN) {
                    item.setBackgroundColor(-6254651);
                } else if (travelId == Trip.TRIP_CHRISTMAS) {
                    item.setBackgroundColor(-67887);
                } else if (travelId == Trip.TRIP_CHINE) {
                    item.setBackgroundColor(-930100);
                } else if (travelId == Trip.TRIP_STEAMPUNK) {
                    item.setBackgroundColor(-930100);
                    // The steampunk item also swaps its plane area for a rails drawable, if the
                    // layout contains that view.
                    RelativeLayout layoutPlane = (RelativeLayout) item.findViewById(R.id.choiceRoom_layoutPlane);
                    if (layoutPlane != null) {
                        layoutPlane.setBackgroundResource(R.drawable.voyage_rails);
                    }
                }


                builder.setSize(-1, LayoutParams.WRAP_CONTENT);

                // Only rooms after the first request a top margin, so the first item starts at the
                // top of the column.
                if (i != 1) {
                    builder.setMarginTop(activityWidth * 2 / 100);
                }
                builder.setMarginLeft(activityWidth * 2 / 100);
                builder.setMarginRight(activityWidth * 2 / 100);
                builder.set(item, LinearLayout.class);

                //Price String(Number of coin and game to participate)
                String name = getString(R.string.VOYAGES_CHOICE_ROOM_PRICE, response.getMap("infos").getMap("rooms").getMap(String.valueOf(i)).getString("name"));
                // ba and bo from the room entry are formatted into the NB_BA and NB_BO strings;
                // the bo text goes to the price view and the ba text to the winnings view.
                String ba = getString(R.string.NB_BA, response.getMap("infos").getMap("rooms").getMap(String.valueOf(i)).getString("ba"));
                String bo = getString(R.string.NB_BO, response.getMap("infos").getMap("rooms").getMap(String.valueOf(i)).getString("bo"));

                //Views in line
                TextView textViewName = (TextView) item.findViewById(R.id.choiceRoom_textViewPriceTitle);
                TextView textViewBO = (TextView) item.findViewById(R.id.choiceRoom_textViewPrice);
                TextView textViewBA = (TextView) item.findViewById(R.id.choiceRoom_textViewWinnings);

                //Size text
                textViewName.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3 / 100);
                textViewBO.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3 / 100);
                textViewBA.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3 / 100);

                //Title
                ((TextView) item.findViewById(R.id.choiceRoom_textViewWinningsTitle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3 / 100);
                ((TextView) item.findViewById(R.id.choiceRoom_textViewWinningsTitle)).setText(getString(R.string.GAMES_REWARD, ""));

                //Text content
                textViewName.setText(name);
                textViewBO.setText(bo);
                textViewBA.setText(ba);
                // Caps the room name at 35% of the activity width so it does not push the price
                // out.
                textViewName.setMaxWidth((int) (activityWidth * 35 / 100));
                vertical.addView(item);

                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The raw name, bo and ba are read again by index at click time, so the
                        // confirmation text is built from the unformatted values.
                        String name = response.getMap("infos").getMap("rooms").getMap(String.valueOf(index)).getString("name");
                        String ba = response.getMap("infos").getMap("rooms").getMap(String.valueOf(index)).getString("ba");
                        String bo = response.getMap("infos").getMap("rooms").getMap(String.valueOf(index)).getString("bo");

                        LinearLayout linearTitle = generateLinearTitle();
                        // popup holds only the latest popup, so the rooms popup is closed before
                        // the field is reassigned; the confirmation button below then closes the
                        // new one through the same field.
                        popup.closePopup();
                        popup = new CustomPopup(VoyageActivity.this, linearTitle, getString(R.string.VOYAGES_CHOICE_ROOM_CONFIRM, name, getString(R.string.NB_BO, bo), getString(R.string.NB_BA, ba)));
                        // The header is set from the travel id as text, as in the rooms popup.
                        popup.setHeader(travelId.toString());
                        popup.setHasScrollView(true);
                        popup.addButton(getString(R.string.VOYAGES_VALID_YOUR_TRIP), null);
                        popup.show();

                        // getButton(0) is the single button added above.
                        popup.getButton(0).setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                popup.closePopup();

                                // roomId is set just before CALL_GO_TO_AIRPORT, so it holds the
                                // confirmed room when that request is made.
                                roomId = index;

                                model.runThread(VoyageModel.CALL_GO_TO_AIRPORT);
                            }

                        });
                    }
                });
            }

            // The rooms popup is shown only after every item is built; its title row is the same
            // kind as the confirmation's.
            LinearLayout linearTitle = generateLinearTitle();

            popup = new CustomPopup(this, linearTitle, getString(R.string.VOYAGES_CHOICE_ROOM_TITLE));
            popup.setHeader(travelId.toString());
            popup.addComplexView(customView);
            popup.show();
        }
    }

    /**
     * Linear for title and header
     * @return layout holding the travel title and its side images
     */
    private LinearLayout generateLinearTitle() {
        // travelId is read into a local used for the text colour and for the drawable names.
        Integer id = travelId;
        //LINEAR TITLE AND HEADER

        V builder = new V();

        LinearLayout linearTitle = new LinearLayout(this);
        linearTitle.setOrientation(LinearLayout.HORIZONTAL);
        builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        builder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);

        // Destination "1" gets an extra top margin of 4% of the width; the others get none here.
        if (travelId.toString().equals("1")) {
            builder.setMarginTop(activityWidth * 4 / 100);
        }
        builder.set(linearTitle, LinearLayout.class);

        //Title
        ImageView imageTitleLeft = new ImageView(this);
        imageTitleLeft.setAdjustViewBounds(true);
        imageTitleLeft.setScaleType(ImageView.ScaleType.FIT_CENTER);
        builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
        builder.set(imageTitleLeft, LinearLayout.class);
        TextView textViewTitle = new TextView(this);
        textViewTitle.setText(travelName.concat(" "));
        textViewTitle.setTypeface(tf);
        // Title text is 4.5% of the width in pixels, and its colour comes from destinationManager
        // for this id.
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100);
        textViewTitle.setTextColor(destinationManager.getTextColor(id));
        builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        builder.addLayoutGravity(Gravity.BOTTOM);
        builder.setMarginLeft(activityWidth * 1 / 100);
        builder.setMarginRight(activityWidth * 1 / 100);
        builder.set(textViewTitle, LinearLayout.class);
        ImageView imageTitleRight = new ImageView(this);
        imageTitleRight.setAdjustViewBounds(true);
        imageTitleRight.setScaleType(ImageView.ScaleType.FIT_CENTER);
        builder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        builder.addLayoutGravity(Gravity.CENTER_VERTICAL);
        builder.set(imageTitleRight, LinearLayout.class);

        linearTitle.addView(imageTitleLeft);
        linearTitle.addView(textViewTitle);
        linearTitle.addView(imageTitleRight);

        // Side images are found by name, voyages_cell_title_left_<id> and
        // voyages_cell_title_right_<id>; Resources.getIdentifier returns 0 when no drawable has
        // that name.
        int imageResource = getResources().getIdentifier("drawable/voyages_cell_title_left_" + id, null, getPackageName());
        imageTitleLeft.setImageResource(imageResource);

        imageResource = getResources().getIdentifier("drawable/voyages_cell_title_right_" + id, null, getPackageName());
        imageTitleRight.setImageResource(imageResource);

        return linearTitle;
    }

    /**
     * Display information of city
     *
     * @param response
     */
    public void actionGoToAirport(final CustomMap response) {
        // Uses the same refusal checks as the agency screen, but reports them with toasts and
        // changes nothing else; a validTrip value of type String is also shown as a message.
        if (response.getBoolean("canTravel") != null && !response.getBoolean("canTravel") && response.getString("getError") != null) {
            CustomToast.show(this, response.getString("getError"), false);

        } else if (response.getBoolean("travel")) {
            CustomToast.show(this, getString(R.string.VOYAGES_ALREADY_IN_USE), false);

        } else if (response.get("validTrip") instanceof String) {
            CustomToast.show(this, response.getString("validTrip"), false);

        } else {
            // Only a successful answer records the chosen trip in the Trip singleton and on bimbo,
            // with the level taken from destLevel.
            Trip.getInstance().setId(travelId);
            bimbo.setDestId(travelId);
            bimbo.setLevel(response.getInteger("destLevel"));

            RelativeLayout content = (RelativeLayout) findViewById(R.id.activityPage);
            // The agency content is removed so the airport panel replaces it.
            content.removeAllViews();

            //Size
            int padding = 2 * (int) activityWidth / 100;

            //Airport layout
            LinearLayout linear = new LinearLayout(this);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setBackgroundResource(R.drawable.ui_background_white_border_blue);
            linear.setPadding(padding, padding, padding, padding);
            linear.setGravity(Gravity.CENTER_HORIZONTAL);

            // The panel's width is 60% of the activity height, and it is pinned to the top right.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (activityHeight * 60 / 100), RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            //Margin to align with master icon button
            params.setMargins(padding, padding, padding, padding);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // rightMargin is overwritten after setMargins, so only the right side uses the fab
            // width while the other sides keep the 2% padding.
            params.rightMargin = getResources().getDimensionPixelOffset(R.dimen.fab_width);
            linear.setLayoutParams(params);

            //Title
            TextView title = new TextView(this);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 4.5f / 100);
            title.setTypeface(tf);
            title.setTextColor(U.getColor(this, R.color.blue));
            title.setText(getString(R.string.VOYAGES_AIRPORT_TITLE));
            title.setGravity(Gravity.CENTER_HORIZONTAL);

            //Description
            TextView description = new TextView(this);
            description.setTextColor(U.getColor(this, R.color.blue));
            description.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3 / 100);
            description.setGravity(Gravity.CENTER_HORIZONTAL);

            //Buttons
            Button button1 = new Button(this);
            button1.setText(getString(R.string.VOYAGES_AIRPORT_BTN_MAN_SORT));
            padding = 2 * (int) activityWidth / 100;
            button1.setPadding(padding, padding, padding, padding);
            button1.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            textViewParams.setMargins(padding, padding, padding, padding);
            button1.setLayoutParams(textViewParams);

            Button button2 = new Button(this);
            button2.setText(getString(R.string.VOYAGES_AIRPORT_BTN_MY_SORT));
            padding = 2 * (int) activityWidth / 100;
            button2.setPadding(padding, padding, padding, padding);
            button2.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams textViewParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewParams1.gravity = Gravity.CENTER_HORIZONTAL;
            textViewParams1.setMargins(padding, padding, padding, padding);
            button2.setLayoutParams(textViewParams1);


            //On man sort
            button1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The first button departs directly with CALL_LEAVE.
                    model.runThread(VoyageModel.CALL_LEAVE);
                }
            });

            //On my sort
            button2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The second button opens the RTV game with RANGE_TA_VALISE; resume runs
                    // CALL_LEAVE when the activity is started with fromRTV set to "true".
                    CustomMap data = new CustomMap();
                    data.put("game", JeuxModel.RANGE_TA_VALISE);

                    goToActivity(VoyageActivity.this, JeuxRTVActivity.class, data, true);
                }
            });

            // The steampunk trip uses the station texts and background; every other trip uses the
            // airport ones, which also overwrite the title set above.
            if (travelId.equals(Trip.TRIP_STEAMPUNK)) {
                title.setText(getString(R.string.VOYAGES_STATION_TITLE));
                description.setText(getString(R.string.VOYAGES_STATION_INFOS));
                setBackground(R.drawable.travel_agency_station_bg);
            } else {
                setBackground(R.drawable.travel_agency_airport_bg);
                description.setText(getString(R.string.VOYAGES_AIRPORT_INFOS));
                title.setText(getString(R.string.VOYAGES_AIRPORT_TITLE));
            }
            // The same RelativeLayout params are given to the ScrollView, so the scroll area is
            // what sits at the top right of content.
            ScrollView scrollView = new ScrollView(this);
            scrollView.setLayoutParams(params);
            scrollView.addView(linear);
            content.addView(scrollView);
            linear.addView(title);
            linear.addView(description);
            linear.addView(button1);
            linear.addView(button2);

        }
    }

    /**
     * If we just booked a travel the application will work on this
     *
     * @param response
     */
    public void leave(final CustomMap response) {

        // A String under login is reported first; the later branches require arrive to be a
        // Boolean.
        if (response.get("login") instanceof String) {
            CustomToast.show(this, response.getString("login"), true);

        } else if (response.get("arrive") instanceof Boolean) {
            // Only arrive == true starts the departure; false does nothing, and a missing or
            // non-Boolean arrive shows the generic leave error.
            if (response.getBoolean("arrive")) {
                // The destination comes from destId in this response, not from travelId, so a
                // departure started straight from resume, before any travel was picked here, still
                // has its destination.
                bimbo.setDestId(response.getInteger("destId"));
                Trip.getInstance().setId(response.getInteger("destId"));

                // affichage background de chargement
                masterView.setBackgroundResource(R.drawable.background_loading);

                // ajoute logo chargement
                bimboView = new ImageView(this);
                bimboView.setImageResource(R.drawable.connexion_logo_2);
                // The logo gets an id so the progress bar can be placed below it.
                bimboView.setId(R.id.insert_password_img);
                RelativeLayout.LayoutParams params = Params.getRelativeParams(bimboView);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                masterView.addView(bimboView, params);

                // ajoute barre de chargement
                progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params1.addRule(RelativeLayout.BELOW, bimboView.getId());
                params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // The progress bar spans half the screen width.
                params1.width = getResources().getDisplayMetrics().widthPixels / 2;
                masterView.addView(progressBar, params1);

                // Both stay hidden while the plane or train runs; they are shown only if that
                // transition ends before every image is done.
                bimboView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);


                final List<CustomMap> bg = response.getMap("bg").getArrayOfCustomMap("array");
                final int nbLoad = bg.size();
                // The maximum equals the image count, one step per load callback.
                progressBar.setMax(nbLoad);
                progressBar.setProgress(0);

                // A one-element array, so the anonymous listeners can change it; it records
                // whether any load in this pass failed.
                final boolean[] mayBreak = {false};

                List<Town> towns = new ArrayList<>();
                // All images start loading at once; the callback checks isLoadSuccess, so it also
                // runs for failed loads.
                for (int i = 0; i < bg.size(); i++) {
                    final Town town = new Town(this);
                    town.setOnTownListener(new Town.OnTownListener() {
                        @Override
                        public void onImageLoad() {
                                if (!town.isLoadSuccess() && !mayBreak[0]) {
                                    mayBreak[0] = true;
                                }
                                nbLoadBg++;
                                progressBar.incrementProgressBy(1);
                                U.log("LOAD : " + nbLoadBg + "/" + nbLoad);

                                // Acts once the callback count reaches the image count. With 3
                                // images and one failure, the third callback resets the count and
                                // progress and reloads all 3 one at a time through loadImage. With
                                // no failure, it either marks the images ready or goes home.
                                if (nbLoadBg >= nbLoad) {
                                    if (mayBreak[0]) {
                                        // a download failed: reload the images one by one
                                        nbLoadBg = 0;
                                        progressBar.setProgress(0);
                                        loadImage(bg, 0);
                                    } else if (!response.getInteger("destId").equals(Trip.TRIP_STEAMPUNK) && !planeIsFinish) {
                                        imageIsLoad = true;
                                    } else {
                                        // Reached when the trip is steampunk or the plane has
                                        // already finished; history and state are cleared and
                                        // fromPlane is passed to HomeActivity.
                                        getHistory().clear();
                                        fromPlane = true;
                                        state.clear();
                                        CustomMap map = new CustomMap();
                                        map.put("fromPlane", fromPlane);
                                        goToActivity(VoyageActivity.this, HomeActivity.class, map, true);
                                    }
                                }
                        }
                    });
                    String version = bg.get(i).getString("version");
                    town.setImage(bg.get(i).getString("url"), version);
                    towns.add(town);
                }
                Town.clean(this, towns);
                // The transition starts after every load has been queued: a plane for most trips,
                // a train for steampunk.
                if (!response.getInteger("destId").equals(Trip.TRIP_STEAMPUNK)) {
                    displayPlane();
                } else {
                    displayTrain();
                }
            }
        } else {
            CustomToast.show(this, getString(R.string.VOYAGES_ERROR_ON_LEAVE), false);

        }
    }

    /**
     * Load all image and track progress
     * @param bg List of images
     * @param position counter value and index value
     */
    private void loadImage(final List<CustomMap> bg, final int position) {
        // Retry pass: loads one image at a time, starting the next from the previous callback, so
        // position walks 0, 1, ..., size-1. Success is not checked here; the pass ends after the
        // last image whatever its result.
        final int nbLoad = bg.size();
        Town town = new Town(this);

        town.setOnTownListener(new Town.OnTownListener() {
            @Override
            public void onImageLoad() {
                nbLoadBg++;
                progressBar.incrementProgressBy(1);

                U.log("LOAD LINEAR : " + position + "/" + nbLoad);
                // With 3 images, position 2 gives 2 + 1 >= 3 and ends the pass; earlier positions
                // recurse with position + 1.
                if (position + 1 >= nbLoad) {

                    // Same end rule as the first pass: go home if the trip is steampunk or the
                    // plane has finished, otherwise set imageIsLoad for the plane's end handler.
                    // The trip is read from the Trip singleton set in leave.
                    if (Trip.getInstance().getId() == Trip.TRIP_STEAMPUNK || planeIsFinish) {
                        getHistory().clear();
                        fromPlane = true;
                        state.clear();
                        CustomMap map = new CustomMap();
                        map.put("fromPlane", fromPlane);
                        goToActivity(VoyageActivity.this, HomeActivity.class, map, true);
                    } else {
                        imageIsLoad = true;
                    }

                } else {
                    loadImage(bg, position + 1);
                }
            }
        });
        String version = bg.get(position).getString("version");
        town.setImage(bg.get(position).getString("url"), version);

    }

    /**
     * Simulate train transition
     */
    public void displayTrain() {
        // The page is cleared and given a cloud background, a full-screen train image is added,
        // and the menu is hidden.
        final RelativeLayout content = (RelativeLayout) findViewById(R.id.activityPage);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setLayoutParams(params);
        content.setBackgroundResource(R.drawable.voyages_bg_cloud);
        content.removeAllViews();
        hideMenu();

        //Train
        ImageView bg = new ImageView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        bg.setLayoutParams(layoutParams);
        bg.setAdjustViewBounds(true);
        bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        bg.setImageResource(R.drawable.travel_agency_train_bg);
        content.addView(bg);

        // planeIsFinish is set immediately, so image callbacks on the train route navigate on
        // their own.
        planeIsFinish = true;
        // After a fixed 3 seconds, goes home if imageIsLoad is set; otherwise hides the page and
        // shows the loading logo and progress bar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageIsLoad) {
                    fromPlane = true;
                    getHistory().clear();
                    state.clear();
                    goToActivity(VoyageActivity.this, HomeActivity.class, null, true);
                } else {
                    content.setVisibility(View.GONE);
                    bimboView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, 3000);
    }

    /**
     * Simulate plane transition
     */
    public void displayPlane() {

        final RelativeLayout content = (RelativeLayout) findViewById(R.id.activityPage);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        content.setLayoutParams(params);
        // A blue page with clouds; the plane is then animated across it.
        content.setBackgroundColor(U.getColor(this, R.color.blue));
        content.removeAllViews();
        hideMenu();


        V builder = new V();

        //Cloud
        ImageView imageViewCloud = new ImageView(this);
        imageViewCloud.setAdjustViewBounds(true);
        imageViewCloud.setImageResource(R.drawable.voyages_bg_cloud);
        imageViewCloud.setScaleType(ImageView.ScaleType.FIT_CENTER);
        builder.setSize(-1, -2);
        builder.set(imageViewCloud, RelativeLayout.class);

        //Adds clouds
        content.addView(imageViewCloud);

        //Scale bitmap
        Bitmap bitmapAirplane = BitmapFactory.decodeResource(getResources(),R.drawable.voyages_airplane);
        // The airplane is scaled so its width becomes 25% of the activity height. For example, a
        // height of 1600 and a 200 px wide bitmap give 400 / 200 = 2.
        float ratio = (activityHeight * 25 / 100) / bitmapAirplane.getWidth();
        bitmapAirplane = Bitmap.createScaledBitmap(bitmapAirplane,  (int) (bitmapAirplane.getWidth() * ratio), (int) (bitmapAirplane.getHeight() * ratio), true);

        //Plane
        ImageView plane = new ImageView(this);
        plane.setImageBitmap(bitmapAirplane);
        builder.setSize(activityWidth * 25 / 100, -2);
        builder.set(plane, RelativeLayout.class);

        //Plane animation
        TranslateAnimation slide = new TranslateAnimation(-display.getHeight() * 50 / 100, display.getHeight(), display.getWidth() * 50 / 100, display.getWidth() * 20 / 100);
        slide.setDuration(2500);
        // fillAfter keeps the plane at its end position after the 2.5-second slide.
        slide.setFillAfter(true);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the images are ready, the plane's landing goes home; otherwise it records
                // planeIsFinish and shows the progress UI, so the last image callback navigates.
                if (imageIsLoad) {
                    fromPlane = true;

                    getHistory().clear();
                    state.clear();
                    goToActivity(VoyageActivity.this, HomeActivity.class, null, true);
                } else {
                    planeIsFinish = true;
                    content.setVisibility(View.GONE);
                    bimboView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Unused by default
            }
        });
        content.addView(plane);
        plane.setAnimation(slide);

    }

    /**
     * Display a travel line
     *
     * @param id
     * @param title
     * @param description
     * @param duration
     * @return line of described travel
     */
    public Map<String, Object> createItemVoyage(String id, String title, String description, String duration) {
        // The keys are the ones VoyagesAdapter reads: id, title, description and durationMin.
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("id", id);
        item.put("title", title);
        item.put("description", description);
        item.put("durationMin", duration);
        return item;
    }

    @Override
    public void titleBarRightButtonClickListener(View view) {}


    /**
     * Renders destination rows from the enclosing activity's actions list and reads the activity's
     * fields directly as an inner class.
     */
    public class VoyagesAdapter extends CustomAdapter {
        private Resources resources;
        private String packageName;
        private Drawable drawable;
        private Drawable[] draw;

        public VoyagesAdapter(Context context, VoyageActivity activity) {
            super(context, activity);
            resources = activity.getResources();
            packageName = activity.getPackageName();
            // Four cached drawables per row, at position*4 + 0 to 3, for background, picture, left
            // and right title images; row 2 uses slots 8 to 11. The size is fixed here, so actions
            // must not grow after the adapter is created.
            draw = new Drawable[actions.size()*4];//Number of drawable to load in each line
        }


        @Override
        public View getViewAux(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // New rows inflate the layout, keep their views in a ViewHolder tag, and set text
            // sizes and margins once; recycled rows reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.agence_voyages_list_item, null);
                holder.linearLayoutBg = (LinearLayout) convertView.findViewById(R.id.agence_linearLayoutBg); // image bg
                holder.imageViewLeft = (ImageView) convertView.findViewById(R.id.agence_imageViewLeft); //image
                holder.imageViewTitleLeft = (ImageView) convertView.findViewById(R.id.agence_imageViewTitleLeft); //image Title Left
                holder.imageViewTitleRight = (ImageView) convertView.findViewById(R.id.agence_imageViewTitleRight); //image Title Right
                holder.textViewTitle = (TextView) convertView.findViewById(R.id.agence_textViewTitle);
                holder.textViewDescription = (TextView) convertView.findViewById(R.id.agence_textViewDescription);
                holder.textViewDuration = (TextView) convertView.findViewById(R.id.agence_textViewDurationMin);

                //SIZE
                holder.textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((VoyageActivity) activity).activityWidth * 4 / 100);
                holder.textViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((VoyageActivity) activity).activityWidth * 3 / 100);
                holder.textViewDuration.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((VoyageActivity) activity).activityWidth * 3 / 100);

                V builder = new V();
                builder.setMarginLeft(2 * activityWidth / 100);
                builder.set(holder.imageViewLeft);
                builder.setMargin(2 * activityWidth / 100);
                builder.set(holder.linearLayoutBg);
                builder.setMargin(2 * activityWidth / 100);
                //scroll view
                builder.set(holder.textViewDescription);
                //Title + description + time
                builder.setMargin(2 * activityWidth / 100);
                builder.set(holder.textViewDuration);
                builder.setMarginLeft(1 * activityWidth / 100);
                builder.setMarginRight(1 * activityWidth / 100);
                builder.set(holder.textViewTitle);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The destination id selects the drawables by name, voyages_cell_bg_<id> and the
            // matching picture and title names.
            String id = actions.get(position).get("id").toString();
            int imageResource;
            //Loading resources, minimizing number of access to R
            if (draw[position*4] == null) {
                imageResource = resources.getIdentifier("drawable/voyages_cell_bg_" + id, null, packageName);
                drawable = U.getDrawable(VoyageActivity.this, imageResource);
                draw[position*4] = drawable;
            }else{
                drawable = draw[position*4];
            }
            U.setBackground(holder.linearLayoutBg, drawable);
            if (draw[1+(position*4)] == null) {
                imageResource = resources.getIdentifier("drawable/voyages_cell_img_" + id, null, packageName);
                drawable = U.getDrawable(VoyageActivity.this, imageResource);
                draw[1+(position*4)] = drawable;
            }else{
                drawable = draw[1+(position*4)];
            }
            holder.imageViewLeft.setImageDrawable(drawable);
            if (draw[2+(position*4)] == null) {
                imageResource = resources.getIdentifier("drawable/voyages_cell_title_left_" + id, null, packageName);
                drawable = U.getDrawable(VoyageActivity.this, imageResource);
                draw[2+(position*4)] = drawable;
            }else{
                drawable = draw[2+(position*4)];
            }
            holder.imageViewTitleLeft.setImageDrawable(drawable);
            if (draw[3+(position*4)] == null) {
                imageResource = activity.getResources().getIdentifier("drawable/voyages_cell_title_right_" + id, null, packageName);
                drawable = U.getDrawable(VoyageActivity.this, imageResource);
                draw[3+(position*4)] = drawable;
            }else{
                drawable = draw[3+(position*4)];
            }
            holder.imageViewTitleRight.setImageDrawable(drawable);

            holder.textViewTitle.setText(actions.get(position).get("title").toString());
            holder.textViewTitle.setTypeface(tf);
            // Every row text takes the destination's colour from the Trip singleton;
            // Integer.valueOf throws if the id is not numeric.
            int textColor = Trip.getInstance().getTextColor(Integer.valueOf(id));
            holder.textViewDuration.setTextColor(textColor);
            holder.textViewDescription.setTextColor(textColor);
            holder.textViewTitle.setTextColor(textColor);
            holder.textViewDescription.setText(actions.get(position).get("description").toString());

            // A duration of "0" shows the free label; any other value is formatted into the
            // minimum-days string, so "5" fills VOYAGES_DAYS_MIN with 5.
            if (actions.get(position).get("durationMin").toString().equals("0")) {
                holder.textViewDuration.setText(activity.getString(R.string.VOYAGES_FREE));
            } else {
                holder.textViewDuration.setText(activity.getString(R.string.VOYAGES_DAYS_MIN, actions.get(position).get("durationMin").toString()));
            }

            return convertView;
        }

        /**
         * View object that contains variables contained in each action panel which allows to accelerate the display.
         *
         */
        private class ViewHolder {
            LinearLayout linearLayoutBg;// bg
            ImageView imageViewLeft;// image
            ImageView imageViewTitleLeft;// image
            ImageView imageViewTitleRight;// image
            TextView textViewTitle;
            TextView textViewDescription;
            TextView textViewDuration;
        }

        @Override
        public int getCount() {
            // The row count follows actions directly.
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the row position itself rather than the row map.
            return position;
        }

    }

    @Override
    public void onInfoAction(View v) {
        super.onInfoAction(v);
        // Shows the title, then the module message and the level separated by a blank line, all
        // from the infoBonus saved by canAccessTravelAgency.
        SimpleFragment.getInstances(infoBonus.getString("type-title"), infoBonus.getString("module-message").concat("\n\n").concat(infoBonus.getString("type-level")) ).show(getSupportFragmentManager());
    }

}
