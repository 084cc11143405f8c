/*
 * Lets a new player dress a default doll and choose a nickname, then starts a save with the look
 * and the name. resume builds two fixed catalogs of item codes and a map of default picks, then
 * asks the model to refresh the page. displayPage uses the reply to wire ten category buttons and
 * five choice thumbnails, and to stack one image view per doll layer. Category clicks swap the
 * thumbnails and their selection tags, while choice clicks update the shared mapToSend and redraw
 * the matching layer. onValidAction opens the nickname popup, whose play button fills missing
 * clothes at random, serializes mapToSend and starts a save; actionSave and actionChangePseudo
 * handle the outcome.
 */
package lanvavel.mabimbo.android.old.activities.connexion;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.image.ImageLoad;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.TrackingReferrer;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The click listeners share screen state: categoryChoose names the open category, the five
 * thumbnails carry 0/1 tags as their selection, and refIdPosition links layer ids to child views
 * of bimboLayers.
 */
public class BimboChooseActivity extends CustomFragmentActivity {


    //DATA
    CustomMap mapToSend;
    /**
     * These fields are filled just before a save starts: pseudo from the nickname field, referrer
     * from TrackingReferrer, and stringToSend from the serialized mapToSend. gender is read from
     * the intent only when a uid is passed.
     */
    String gender, pseudo, referrer, stringToSend;
    String email;
    /**
     * uid stays null unless the intent carries one. While it is null, play starts CALL_SAVE;
     * otherwise it starts CALL_SAVE_FB, and actionSave stores the uid instead of an email.
     */
    String uid = null;
    ArrayList<CustomMap> currentLayers;
    CustomMap layers;
    /**
     * Two catalogs, indexed as infos[(category - 1) / 5][(category - 1) % 5][choice - 1]. For
     * category 7 that is infos[1][1], the tops row of aux2.
     */
    ArrayList<ArrayList<ArrayList<String>>> infos;
    /**
     * Kept as a field because the play button draws random clothes from rows 1 to 4 (tops, skirts,
     * pants, shoes).
     */
    ArrayList<ArrayList<String>> aux2;
    /**
     * Screen height divided by the doll's reference height, then divided again by Image.ratio().
     * It scales both the layer offsets and the layer bitmaps.
     */
    float ratio;
    /**
     * Category currently shown, from 1 to 10. displayPage sets it to 4 (skin) before any listener
     * is attached.
     */
    Integer categoryChoose;
    /**
     * Ten category buttons; entry n - 1 belongs to category n.
     */
    ArrayList<LinearLayout> relativeButtons;
    /**
     * Five choice thumbnails. Tag 1 marks the selected one and 0 the others; manageSelected turns
     * the tags into view selection.
     */
    private ArrayList<ImageView> chooses;
    /**
     * Holds one child per reply layer, in sorted order, so a child index equals the layer's
     * position in currentLayers.
     */
    RelativeLayout bimboLayers;
    private ScrollView productList;
    EditText editTextPseudo;
    private TextView textViewError;
    ImageView imageViewChoose1, imageViewChoose2, imageViewChoose3, imageViewChoose4, imageViewChoose5;
    /**
     * Maps a layer id such as "head", "bagF" or "shoesB" to its child index in bimboLayers. Every
     * id the choice listener looks up must exist in the reply's layers, or the Integer it unboxes
     * is null.
     */
    CustomMap refIdPosition;
    /**
     * nbImageLayer counts the layer images requested, and nbLoadImage counts the callbacks
     * received, whether success or error. The doll is revealed once the two meet.
     */
    private int nbLoadImage, nbImageLayer;
    /**
     * Holds the latest URL requested for each layer view. A background load draws only if its URL
     * is still the latest, so a slow earlier pick cannot overwrite a newer one. It is read and
     * written only on the UI thread.
     */
    private final Map<ImageView, String> pendingLayerUrls = new HashMap<>();


    /**
     * Rebuilds the catalogs and default picks on every resume. The layout, model and toolbar
     * fields are set before launch(true, true) is called, and views are looked up only after it.
     */
    @Override
    protected void resume() {
        U.log("ACTION BIMBO CHOOSE");
        ArrayList<ArrayList<String>> aux1 = new ArrayList<ArrayList<String>>();
        aux2 = new ArrayList<ArrayList<String>>();
        infos = new ArrayList<ArrayList<ArrayList<String>>>();

        // Rows of aux1 are categories 1 to 5: lips, mascara, eyelids, skin and hair. Each row
        // holds five codes, one per thumbnail. Hair codes join three parts with '*', such as
        // 323*normal*7.
        aux1.add(new ArrayList<String>(Arrays.asList("610", "602", "450", "430", "396")));
        aux1.add(new ArrayList<String>(Arrays.asList("160", "113", "108", "72", "58")));
        aux1.add(new ArrayList<String>(Arrays.asList("484", "479", "424", "271", "245")));
        aux1.add(new ArrayList<String>(Arrays.asList("3", "4", "9", "10", "12")));
        aux1.add(new ArrayList<String>(Arrays.asList("323*normal*7", "331*normal*25", "382*normal*45", "464*normal*36", "330*normal*10")));

        // Rows of aux2 are categories 6 to 10: accessories, tops, skirts, pants and shoes, given
        // as product ids. Their pictures come from the reply's urlProduct-<id> entries.
        aux2.add(new ArrayList<String>(Arrays.asList("32633", "48530", "32532", "48151", "45469")));
        aux2.add(new ArrayList<String>(Arrays.asList("45490", "44293", "36370", "48573", "45501")));
        aux2.add(new ArrayList<String>(Arrays.asList("24629", "45289", "23357", "47736", "48619")));
        aux2.add(new ArrayList<String>(Arrays.asList("48030", "51715", "50215", "33918", "26264")));
        aux2.add(new ArrayList<String>(Arrays.asList("51611", "50529", "43903", "36865", "54657")));

        // categories 1-5 are read from aux1, categories 6-10 from aux2
        infos.add(aux1);
        infos.add(aux2);


        // The default look takes the first code of each row for categories 1 to 5 and leaves the
        // clothing keys empty. An empty value means nothing is picked, and it is left out of the
        // string sent on save.
        mapToSend = new CustomMap();
        mapToSend.put("levres", "610");
        mapToSend.put("mascara", "160");
        mapToSend.put("paupieres", "484");
        mapToSend.put("skinId", "3");
        mapToSend.put("coupe", "323*normal*7");
        mapToSend.put("sac", "");
        mapToSend.put("chapeau", "");
        mapToSend.put("lunette", "");
        mapToSend.put("collier", "");
        mapToSend.put("haut","");
        mapToSend.put("jupe", "");
        mapToSend.put("bas", "");
        mapToSend.put("foot", "");



        ArrayList<CustomMap> toolbar = new ArrayList<CustomMap>();
        this.fullScreen = true;
        this.toolbarButtons = toolbar;
        this.model = new BimboChooseModel(this);
        this.layout = R.layout.bimbo_choose;
        launch(true, true);


        // A uid in the intent switches the later save to the CALL_SAVE_FB path and the stored
        // preferences to the uid set.
        if (getIntent().getStringExtra("uid") != null) {
            email = getIntent().getStringExtra("email");
            gender = getIntent().getStringExtra("gender");
            uid = getIntent().getStringExtra("uid");
        }


        relativeButtons = new ArrayList<LinearLayout>() {{
            add((LinearLayout) findViewById(R.id.inscription_img_menu1));
            add((LinearLayout) findViewById(R.id.inscription_img_menu2));
            add((LinearLayout) findViewById(R.id.inscription_img_menu3));
            add((LinearLayout) findViewById(R.id.inscription_img_menu4));
            add((LinearLayout) findViewById(R.id.inscription_img_menu5));
            add((LinearLayout) findViewById(R.id.inscription_img_menu6));
            add((LinearLayout) findViewById(R.id.inscription_img_menu7));
            add((LinearLayout) findViewById(R.id.inscription_img_menu8));
            add((LinearLayout) findViewById(R.id.inscription_img_menu9));
            add((LinearLayout) findViewById(R.id.inscription_img_menu10));
        }};

        imageViewChoose1 = (ImageView) findViewById(R.id.bimboChoose_choose1);
        imageViewChoose2 = (ImageView) findViewById(R.id.bimboChoose_choose2);
        imageViewChoose3 = (ImageView) findViewById(R.id.bimboChoose_choose3);
        imageViewChoose4 = (ImageView) findViewById(R.id.bimboChoose_choose4);
        imageViewChoose5 = (ImageView) findViewById(R.id.bimboChoose_choose5);
        productList = (ScrollView) findViewById(R.id.bimboChoose_listViewHair);
        chooses = new ArrayList<>();
        chooses.add(imageViewChoose1);
        chooses.add(imageViewChoose2);
        chooses.add(imageViewChoose3);
        chooses.add(imageViewChoose4);
        chooses.add(imageViewChoose5);
        bimboLayers = (RelativeLayout) findViewById(R.id.bimboChoose_bimboLayer);


        // Marks the first thumbnail as selected. This matches the skin default "3", the first code
        // of the skin row that displayPage shows first.
        for (int i = 0; i < chooses.size(); i++) {
            if (i == 0) {
                chooses.get(i).setTag(1);
            } else {
                chooses.get(i).setTag(0);
            }
        }

        manageSelected();


        // Left empty here; displayPage fills it once the reply arrives.
        refIdPosition = new CustomMap();

        showValidButton();
        disableMenuButton();

        // Requests the page data. The category and choice listeners are only attached later, in
        // displayPage.
        model.runThread(BimboChooseModel.CALL_REFRESH_PAGE);
    }

    /**
     * Builds the screen from the refresh reply. It shows the skin choices first, gives every
     * listener this same reply, and keeps the doll's layers hidden behind a loader until all their
     * images are in.
     */
    public void displayPage(final CustomMap response) {


        String dir = response.getString("dirSkin") + response.getString("skinType") + "/";
        String ext = ".png";

        // Starts on category 4 (skin), whose thumbnails need no thumb conversion: the URL is just
        // dirSkin + skinType + "/" + code + ".png".
        categoryChoose = 4;
        relativeButtons.get(categoryChoose - 1).setSelected(true);


        int cp = 0;


        for (ImageView chose : chooses) {

            // For category 4, (4 - 1) / 5 is 0 and (4 - 1) % 5 is 3, so the codes come from aux1's
            // skin row while cp walks choices 0 to 4.
            String url = dir + infos.get((int) Math.floor(((categoryChoose - 1) / 5))).get((categoryChoose - 1) % 5).get(cp) + ext;
            image.load(url).into(chose);
            cp++;

        }


        for (int i = 0; i < relativeButtons.size(); i++) {
            relativeButtons.get(i).setOnClickListener(eventClickCategory(i + 1, response));
        }


        imageViewChoose1.setOnClickListener(eventClickChoose(1, response, imageViewChoose1));
        imageViewChoose2.setOnClickListener(eventClickChoose(2, response, imageViewChoose2));
        imageViewChoose3.setOnClickListener(eventClickChoose(3, response, imageViewChoose3));
        imageViewChoose4.setOnClickListener(eventClickChoose(4, response, imageViewChoose4));
        imageViewChoose5.setOnClickListener(eventClickChoose(5, response, imageViewChoose5));

        // Each layer's map gets its own key stored under "id" before sorting, so a layer still
        // knows its id after U.quicksort reorders the list.
        layers = response.getMap("layersTest");
        currentLayers = new ArrayList<>();
        for (Map.Entry<String, Object> clothe : layers.entrySet()) {
            CustomMap aux = (CustomMap) clothe.getValue();
            aux.put("id", clothe.getKey());
            currentLayers.add(aux);
        }


        U.quicksort(currentLayers, 0, currentLayers.size() - 1);


        // For example, a 1600 px tall screen with a BIMBO_HEIGHT of 800 gives 2.0 at this step,
        // before the division by Image.ratio().
        ratio = (getResources().getDisplayMetrics().heightPixels * 1.0f) / Bimbo.Companion.getBIMBO_HEIGHT();
        ratio = ratio / (float) Image.ratio();
        U.log("SIZE : " + getResources().getDisplayMetrics().heightPixels + "/" + Bimbo.Companion.getBIMBO_HEIGHT());

        final ImageView loaderView = new ImageView(this);
        loaderView.setImageResource(R.drawable.loading);
        // The loader is a square 10% of the activity width, placed 30% of the height down and
        // centred horizontally over the activity view.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) (activityWidth * 0.1f), (int) (activityWidth * 0.1f));
        p.topMargin = (int) (activityHeight * 0.3f);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        activityView.addView(loaderView, p);

        // Counters are reset and old layer views removed, so a repeated reply rebuilds the doll
        // from scratch instead of adding to it.
        nbImageLayer = 0;
        nbLoadImage = 0;
        bimboLayers.removeAllViews();
        bimboLayers.setVisibility(View.GONE);
        for (int i = 0; i < currentLayers.size(); i++) {

            // Reply coordinates are in doll units; multiplying them by ratio turns them into
            // margins inside bimboLayers.
            int x = (int) (currentLayers.get(i).getInteger("x") * ratio);
            int y = (int) (currentLayers.get(i).getInteger("y") * ratio);


            // Index i is recorded, and a view is added for every layer even when it has no
            // picture. This keeps child i of bimboLayers tied to currentLayers[i].
            refIdPosition.put(currentLayers.get(i).getString("id"), i);
            ImageView anImageView = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y, 0, 0);
            anImageView.setLayoutParams(params);

            bimboLayers.addView(anImageView);

            // When U.isBoolean holds for the picture value, or the string is empty, the view stays
            // blank and is not counted in nbImageLayer.
            if (!U.isBoolean(currentLayers.get(i).getObject("picture"))) {
                String url = currentLayers.get(i).getString("picture");
                if (!url.equals("")) {
                    // Paths whose first five characters match "/game/" are treated as
                    // site-relative and get Global.URL_WEB prefixed.
                    if (url.regionMatches(0, "/game/", 0, 5)) url = Global.URL_WEB + url;
                    nbImageLayer++;
                    image.load(url).ratio(ratio).setImageLoadCallback(new ImageLoad.ImageLoadCallback() {
                        @Override
                        public void imageLoad() {
                            // onError also routes here, so a failing image still counts and the
                            // loader cannot wait on it forever.
                            nbLoadImage++;
                            if (nbLoadImage >= nbImageLayer) {
                                loaderView.setVisibility(View.GONE);
                                bimboLayers.setVisibility(View.VISIBLE);
                                productList.setVisibility(View.VISIBLE);
                            } else {
                                bimboLayers.setVisibility(View.GONE);
                                loaderView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void loadFinish() {

                        }

                        @Override
                        public void onError() {
                            imageLoad();
                        }
                    }).into(anImageView);
                }
            }
        }

    }


    /**
     * Puts the nickname returned in the reply's newPseudo into the nickname field.
     */
    public void actionChangePseudo(final CustomMap response) {
        String newPseudo = response.getString("newPseudo");
        editTextPseudo.setText(newPseudo);
    }

    /**
     * Handles the save reply; a null reply does nothing. A false validPseudo or a false boolean
     * subscribe both show the name-taken message and ask the model for another name. A staticError
     * is shown as is, and anything else counts as success.
     */
    public void actionSave(final CustomMap response) {
        if (response != null) {

            if (response.get("validPseudo") != null && U.isBoolean(response.get("validPseudo")) && !response.getBoolean("validPseudo")) {
                textViewError.setText(getString(R.string.INSCRIPTION_EXIST_PSEUDO, pseudo));
                model.runThread(BimboChooseModel.CALL_CHANGE_PSEUDO);
            } else if (response.getString("staticError") != null) {
                textViewError.setText(response.getString("staticError"));
            } else if (U.isBoolean(response.getObject("subscribe")) && !response.getBoolean("subscribe")) {
                textViewError.setText(getString(R.string.INSCRIPTION_EXIST_PSEUDO, pseudo));
                model.runThread(BimboChooseModel.CALL_CHANGE_PSEUDO);
            } else {
                popup.closePopup();
                bimbo.setGuest(true);
                // clear() wipes every key in the bimboMobile file before the new account is
                // written, so no value from a previous login survives.
                SharedPreferences customSharedPreference = getSharedPreferences("bimboMobile", MODE_PRIVATE);
                SharedPreferences.Editor editor = customSharedPreference.edit();
                editor.clear();
                // Without a uid, the reply's subscribe map supplies the email and password. The
                // email is stored as both the login and the guest value, and the tutorial,
                // creation-count and ads values start at zero.
                if (uid == null) {
                    editor.putString("email", response.getMap("subscribe").getString("email"));
                    editor.putString("emailGuest", response.getMap("subscribe").getString("email"));
                    editor.putString("password", response.getMap("subscribe").getString("password"));
                    editor.putString("pseudoGuest", pseudo);
                    editor.putString("nbDessCreated", "0");
                    editor.putString("tutorial", "0");
                    editor.putInt("tutoLevel", 0);
                    editor.putString("displayAds", "0");


                } else {
                    // With a uid, the uid is stored as the login instead of an email.
                    editor.putString("uid", uid);
                    editor.putString("password", response.getMap("subcribe").getString("password"));
                    editor.putString("tutorial", "0");
                    editor.putInt("tutoLevel", 0);
                    editor.putString("nbDessCreated", "0");
                    editor.putString("displayAds", "0");
                }
                // apply() writes in the background; the activity finishes right after.
                editor.apply();
                finish();
            }
        }
    }


    /**
     * Builds the listener for category id (1 to 10). Clicking the open category does nothing.
     * Otherwise the button selection moves, categoryChoose changes, and the five thumbnails reload
     * from the new row, taking their tags from the current picks in mapToSend.
     */
    public View.OnClickListener eventClickCategory(int id, final CustomMap response) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryChoose != id) {

                    relativeButtons.get(categoryChoose - 1).setSelected(false);
                    relativeButtons.get(id - 1).setSelected(true);

                    categoryChoose = id;

                    String dir = "";
                    String ext = "";
                    String keyToSave = "";


                    // Categories 1 to 5 build URLs from a directory, a code and an extension.
                    // Categories 6 to 10 leave dir and ext empty because their URL is replaced by
                    // urlProduct-<id>. Category 6 sets no keyToSave, since each of its slots has
                    // its own key below.
                    if (id == 1) {
                        dir = response.getMap("dirMakeUp").getMap("lip").getString("normal");
                        ext = response.getMap("extMakeUp").getString("normal");
                        keyToSave = "levres";
                    } else if (id == 2) {
                        dir = response.getMap("dirMakeUp").getMap("mascara").getString("normal");
                        ext = response.getMap("extMakeUp").getString("normal");
                        keyToSave = "mascara";
                    } else if (id == 3) {
                        dir = response.getMap("dirMakeUp").getMap("eyelid").getString("normal");
                        ext = response.getMap("extMakeUp").getString("normal");
                        keyToSave = "paupieres";
                    } else if (id == 4) {
                        dir = response.getString("dirSkin") + response.getString("skinType") + "/";
                        ext = ".png";
                        keyToSave = "skinId";
                    } else if (id == 5) {
                        dir = response.getMap("dirHair").getMap("hair").getString("normal");
                        ext = response.getMap("extHair").getString("normal");
                        keyToSave = "coupe";
                    } else if (id == 7) {
                        keyToSave = "haut";
                    } else if (id == 8) {
                        keyToSave = "jupe";
                    } else if (id == 9) {
                        keyToSave = "bas";
                    } else if (id == 10) {
                        keyToSave = "foot";
                    }


                    int cp = 0;


                    for (ImageView chose : chooses) {
                        String url = dir + infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp) + ext;


                        // Hair codes use '*' as a separator, so dir + 323*normal*7 + ext becomes
                        // dir + 323/normal/7 + ext.
                        if (id == 5) {
                            url = url.replace("*", "/");
                        } else if (id > 5) {

                            url = response.getString("urlProduct-" + infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp));
                        }

                        // The placeholder is shown first, so the previous category's picture does
                        // not linger while the new one loads.
                        chose.setImageResource(R.drawable.loading);
                        // Skin images load from their full URL; every other category goes through
                        // Global.getUrlThumb(url, 3).
                        if (id == 4) {
                            image.load(url).into(chose);
                        } else {
                            image.load(Global.getUrlThumb(url, 3)).into(chose);
                        }


                        // Each accessory slot maps to its own key: slots 0 and 1 to sac, 2 to
                        // chapeau, 3 to lunette and 4 to collier. A slot is tagged when its code
                        // equals its key's stored value. In other categories, the tagged slot is
                        // the one whose code equals mapToSend[keyToSave].
                        if (id == 6) {
                            if ((cp == 0 && infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp).equals(mapToSend.getString("sac")))
                                    || (cp == 1 && infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp).equals(mapToSend.getString("sac")))
                                    || (cp == 2 && infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp).equals(mapToSend.getString("chapeau")))
                                    || (cp == 3 && infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp).equals(mapToSend.getString("lunette")))
                                    || (cp == 4 && infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp).equals(mapToSend.getString("collier")))) {
                                chose.setTag(1);
                            } else {
                                chose.setTag(0);
                            }

                        } else if (mapToSend.getString(keyToSave).equals(infos.get((int) Math.floor(((id - 1) / 5))).get((id - 1) % 5).get(cp))) {
                            chose.setTag(1);

                        } else {
                            chose.setTag(0);
                        }
                        cp++;
                    }
                    manageSelected();


                }
            }
        };
    }


    /**
     * Copies each thumbnail's tag onto its selected state: 0 clears it and anything else sets it.
     * Every tag must already be set, since getTag() on an untagged view gives null.
     */
    private void manageSelected() {
        for (ImageView image : chooses) {
            if (image.getTag().equals(0)) {
                image.setSelected(false);
            } else {
                image.setSelected(true);
            }
        }
    }

    /**
     * Builds the listener for choice slot id (1 to 5), using whatever category is open at click
     * time. It finds the layer id (key) and the mapToSend key for that category and slot. It then
     * either removes the item, does nothing, or puts the slot's item on the doll.
     */
    public View.OnClickListener eventClickChoose(int id, final CustomMap response, final ImageView button) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dir = "";
                String ext = "";
                String key = "";
                String keyToSave = "";

                if (categoryChoose == 1) {
                    dir = response.getMap("dirMakeUp").getMap("lip").getString("normal");
                    ext = response.getMap("extMakeUp").getString("normal");
                    key = "lip";
                    keyToSave = "levres";
                } else if (categoryChoose == 2) {
                    dir = response.getMap("dirMakeUp").getMap("mascara").getString("normal");
                    ext = response.getMap("extMakeUp").getString("normal");
                    key = "mascara";
                    keyToSave = "mascara";
                } else if (categoryChoose == 3) {
                    dir = response.getMap("dirMakeUp").getMap("eyelid").getString("normal");
                    ext = response.getMap("extMakeUp").getString("normal");
                    key = "eyelid";
                    keyToSave = "paupieres";
                } else if (categoryChoose == 4) {
                    dir = response.getString("dirSkin") + response.getString("skinType") + "/";
                    ext = ".png";
                    key = "body";
                    keyToSave = "skinId";
                } else if (categoryChoose == 5) {
                    dir = response.getMap("dirHair").getMap("hair").getString("normal");
                    ext = response.getMap("extHair").getString("normal");
                    key = "hairF";
                    keyToSave = "coupe";
                } else if (categoryChoose == 6) {


                    // Slots 1 and 2 both hold bags, sharing the bagF layer and the sac key.
                    if (id == 1 || id == 2) {
                        key = "bagF";
                        keyToSave = "sac";

                    } else if (id == 3) {
                        key = "hat";
                        keyToSave = "chapeau";


                    } else if (id == 4) {
                        key = "glasses";
                        keyToSave = "lunette";


                    } else if (id == 5) {
                        key = "necklace";
                        keyToSave = "collier";


                    }


                } else if (categoryChoose == 7) {
                    key = "top";
                    keyToSave = "haut";
                } else if (categoryChoose == 8) {
                    key = "skirt";
                    keyToSave = "jupe";
                } else if (categoryChoose == 9) {
                    key = "pants";
                    keyToSave = "bas";
                } else if (categoryChoose == 10) {
                    key = "shoesB";
                    keyToSave = "foot";
                }


                // Only accessories, skirts and pants come off when their selected slot is clicked
                // again: the tag drops to 0, the layer is blanked and the key emptied. Makeup,
                // skin, hair, tops and shoes always keep one pick, so a repeat click on them is
                // ignored.
                if (button.getTag().equals(1) && (categoryChoose == 6 || categoryChoose == 8 || categoryChoose == 9)) {
                    button.setTag(0);
                    Integer positionClothes = (Integer) refIdPosition.get(key);
                    ImageView view = (ImageView) bimboLayers.getChildAt(positionClothes);
                    view.setImageResource(android.R.color.transparent);
                    mapToSend.put(keyToSave, "");
                } else if (button.getTag().equals(1) && !(categoryChoose == 6 || categoryChoose == 8 || categoryChoose == 9)) {
                    U.log("NE FAIT RIEN");
                } else {
                    // A new pick: only this slot stays tagged.
                    for (ImageView image : chooses) {
                        image.setTag(0);
                    }
                    button.setTag(1);


                    // Uses the same URL rule as the thumbnails but without the thumb conversion.
                    // For categories 6 to 10 it becomes the product URL for the slot's id.
                    String url = dir + infos.get((int) Math.floor(((categoryChoose - 1) / 5))).get((categoryChoose - 1) % 5).get(id - 1) + ext;

                    if (categoryChoose == 5) {
                        url = url.replace("*", "/");
                    } else if (categoryChoose > 5) {
                        url = response.getString("urlProduct-" + infos.get((int) Math.floor(((categoryChoose - 1) / 5))).get((categoryChoose - 1) % 5).get(id - 1));
                    }

                    final String stringAux = url;


                    // Only one accessory is worn at a time, so every accessory layer is blanked
                    // and its key emptied before the new one goes on.
                    if (categoryChoose == 6) {


                        List<String> keys2 = Arrays.asList("sac", "sac", "chapeau", "lunette", "collier");
                        List<String> keys = Arrays.asList("bagF", "bagF", "hat", "glasses", "necklace");
                        int i = 0;
                        for (String k : keys) {


                            Integer positionClothes = (Integer) refIdPosition.get(k);
                            ImageView view = (ImageView) bimboLayers.getChildAt(positionClothes);
                            view.setImageResource(android.R.color.transparent);
                            mapToSend.put(keys2.get(i), "");
                            i += 1;
                        }


                    }


                    // Bags and shoes each span two layers (bagF/bagB, shoesF/shoesB), so both are
                    // blanked before the new item is drawn.
                    if (key.equals("bagF") || key.equals("bagB")) {


                        Integer positionClothes = (Integer) refIdPosition.get("bagF");
                        ImageView view = (ImageView) bimboLayers.getChildAt(positionClothes);
                        view.setImageResource(android.R.color.transparent);

                        positionClothes = (Integer) refIdPosition.get("bagB");
                        view = (ImageView) bimboLayers.getChildAt(positionClothes);
                        view.setImageResource(android.R.color.transparent);
                        mapToSend.put(keyToSave, "");


                    } else if (key.equals("shoesF") || key.equals("shoesB")) {


                        Integer positionClothes = (Integer) refIdPosition.get("shoesB");
                        ImageView view = (ImageView) bimboLayers.getChildAt(positionClothes);
                        view.setImageResource(android.R.color.transparent);

                        positionClothes = (Integer) refIdPosition.get("shoesF");
                        view = (ImageView) bimboLayers.getChildAt(positionClothes);
                        view.setImageResource(android.R.color.transparent);
                        mapToSend.put(keyToSave, "");

                    }

                    // The target layer is blanked and the code stored at once, while the bitmap
                    // loads off the UI thread.
                    Integer positionClothes = (Integer) refIdPosition.get(key);
                    ImageView view = (ImageView) bimboLayers.getChildAt(positionClothes);
                    view.setImageResource(android.R.color.transparent);

                    // For example, slot 3 in category 7 stores aux2[1][2], which is 36370, under
                    // haut.
                    mapToSend.put(keyToSave, infos.get((int) Math.floor(((categoryChoose - 1) / 5))).get((categoryChoose - 1) % 5).get(id - 1));

                    final ImageView viewAux = view;
                    // Recorded before the thread starts, so a quicker second pick on the same
                    // layer replaces this entry and this result is dropped when it arrives.
                    pendingLayerUrls.put(viewAux, stringAux);
                    new Thread(new Runnable() {
                        public void run() {
                            // get() returns the bitmap directly, so it runs on a new thread. The
                            // result is posted back with runOnUiThread because the views and
                            // pendingLayerUrls are only touched on the UI thread.
                            final Bitmap bitmap = image.load(stringAux).ratio(ratio).get();
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    if (bitmap != null && stringAux.equals(pendingLayerUrls.get(viewAux))) {
                                        viewAux.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }).start();
                    // The layer with id "head" is blanked after every new pick.
                    positionClothes = (Integer) refIdPosition.get("head");
                    view = (ImageView) bimboLayers.getChildAt(positionClothes);
                    view.setImageResource(android.R.color.transparent);
                }

                manageSelected();
            }
        };
    }


    /**
     * Opens the nickname popup: a head picture beside a speech bubble, then an error line, the
     * nickname field and a play button, all sized as percentages of the activity width.
     * textViewError and editTextPseudo are assigned only here, so actionSave and
     * actionChangePseudo need this popup to have been built first.
     */
    @Override
    public void onValidAction(View view) {

        V layoutBuilder = new V();
        LinearLayout linearLayoutVertical, linearLayoutHorizontal, linearLayoutVertical2;
        ImageView bimboHead, imageBulle;
        RelativeLayout relativeBulle;
        TextView textBulle;


        linearLayoutVertical = new LinearLayout(this);
        linearLayoutVertical.setOrientation(LinearLayout.VERTICAL);
        layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.setMarginTop((activityWidth * 5) / 100f);
        layoutBuilder.set(linearLayoutVertical, LinearLayout.class);


        linearLayoutHorizontal = new LinearLayout(this);
        linearLayoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutVertical2 = new LinearLayout(this);
        linearLayoutVertical2.setOrientation(LinearLayout.VERTICAL);


        bimboHead = new ImageView(this);
        bimboHead.setImageResource(R.drawable.connexion_bimbo_popup);
        layoutBuilder.setSize((activityWidth * 30) / 100f, (activityWidth * 26.5f) / 100f);
        layoutBuilder.set(bimboHead, LinearLayout.class);


        relativeBulle = new RelativeLayout(this);
        layoutBuilder.setSize((activityWidth * 34) / 100f, (activityWidth * 14.8f) / 100f);
        layoutBuilder.setMarginTop((activityWidth * 5) / 100f);
        layoutBuilder.set(relativeBulle, LinearLayout.class);


        textBulle = new TextView(this);

        Typeface tf = U.getFontPacifico(this);
        textBulle.setTypeface(tf);
        textBulle.setText(getString(R.string.INSCRIPTION_CHOOSE_PSEUDO));
        textBulle.setTextColor(0xffc82a5b);
        textBulle.setLineSpacing(0, 0.4f);
        textBulle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 4.5f) / 100f);
        layoutBuilder.setMarginLeft((activityWidth * 6) / 100f);
        layoutBuilder.setMarginTop((activityWidth * 1.6f) / 100f);
        layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutBuilder.set(textBulle, RelativeLayout.class);


        imageBulle = new ImageView(this);
        imageBulle.setImageResource(R.drawable.connexion_bubble_popup);
        layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.set(imageBulle, RelativeLayout.class);


        textViewError = new TextView(this);
        textViewError.setTextColor(0xffc82a5b);
        textViewError.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 3.5f) / 100f);
        textViewError.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.setMarginTop((activityWidth * 2) / 100f);
        layoutBuilder.setMarginBottom((activityWidth * 1) / 100f);
        layoutBuilder.set(textViewError, LinearLayout.class);


        int padding_in_px = (int) activityWidth * 2 / 100;

        editTextPseudo = new EditText(this);
        editTextPseudo.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        editTextPseudo.setHint(getString(R.string.CONTACTS_POPUP_NICKNAME));
        editTextPseudo.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 4f) / 100f);
        editTextPseudo.setBackgroundResource(R.drawable.ui_edittext_background);
        editTextPseudo.setSingleLine(true);
        editTextPseudo.setTextColor(U.getColor(this, R.color.darkGray));


        final TextView imagePlay = new TextView(this);
        imagePlay.setBackgroundResource(R.drawable.connexion_bt_play_popup);

        imagePlay.setText(getString(R.string.JOUER));
        imagePlay.setTextColor(0xffffffff);
        imagePlay.setTypeface(Typeface.DEFAULT_BOLD);
        imagePlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, (activityWidth * 4f) / 100f);
        imagePlay.setPadding((int) ((activityWidth * 12f) / 100f), (int) ((activityWidth * 4.5f) / 100f), 0, 0);
        layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.setSize((activityWidth * 30) / 100f, (activityWidth * 11.7f) / 100f);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(imagePlay, LinearLayout.class);


        linearLayoutVertical.addView(linearLayoutHorizontal);
        linearLayoutVertical.addView(linearLayoutVertical2);

        linearLayoutHorizontal.addView(bimboHead);
        linearLayoutHorizontal.addView(relativeBulle);
        relativeBulle.addView(imageBulle);
        relativeBulle.addView(textBulle);

        linearLayoutVertical2.addView(textViewError);
        linearLayoutVertical2.addView(editTextPseudo);
        linearLayoutVertical2.addView(imagePlay);

        popup = new CustomPopup(this, null, null);
        popup.addComplexView(linearLayoutVertical);
        popup.show();


        // Focusing the field forces the soft keyboard up; the requestFocus just below triggers
        // this as the popup opens.
        editTextPseudo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    inputMgr.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        editTextPseudo.requestFocus();


        buttonEffect(imagePlay);
        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Missing clothes are filled at random before saving. nextInt(5) picks one of a
                // row's five ids, so a top and shoes are always sent. When neither a skirt nor
                // pants was chosen, a coin flip adds one of them. These picks stay in mapToSend if
                // the save fails and play is pressed again.
                Random randomFive = new Random();
                Random randomTwo = new Random();
                if (mapToSend.getString("haut").equals("")) {
                    mapToSend.put("haut", aux2.get(1).get(randomFive.nextInt(5)));
                }
                if (mapToSend.getString("foot").equals("")) {
                    mapToSend.put("foot", aux2.get(4).get(randomFive.nextInt(5)));
                }
                if (mapToSend.getString("jupe").equals("") && mapToSend.getString("bas").equals("")) {
                    if (randomTwo.nextInt(2) == 0) {
                        mapToSend.put("jupe", aux2.get(2).get(randomFive.nextInt(5)));
                    } else {
                        mapToSend.put("bas", aux2.get(3).get(randomFive.nextInt(5)));
                    }
                }

                // Serializes mapToSend into single-quoted object text, skipping empty values. The
                // hair value 323*normal*7 splits into 323, normal and 7 and is written as
                // 'coupe':{'hairId':323,'colorId':7}; every other key becomes 'key':'value'.
                String res = "{";
                for (Map.Entry<String, Object> couple : mapToSend.entrySet()) {
                    if (couple.getKey().equals("coupe")) {
                        String[] tab = couple.getValue().toString().split("\\*");
                        res += "'" + couple.getKey() + "'" + ":{" + "'hairId':" + tab[0] + ",'colorId':" + tab[2] + "},";
                    } else if (!couple.getValue().equals("")) {
                        res += "'" + couple.getKey() + "'" + ":'" + couple.getValue() + "',";

                    }
                }
                res += "}";
                // Every entry ends with a comma, so turning ",}" into "}" removes the last one.
                stringToSend = res.replace(",}", "}");


                pseudo = editTextPseudo.getText().toString();

                // A missing referrer is sent as "0".
                referrer = TrackingReferrer.getReferrer(BimboChooseActivity.this);
                if (referrer == null) referrer = "0";

                // Nicknames need at least four characters; a shorter one only shows the error and
                // starts no save.
                if (pseudo.length() <= 3) {
                    textViewError.setText(R.string.INSCRIPTION_MIN_STRING);


                } else if (uid == null) {
                    model.runThread(BimboChooseModel.CALL_SAVE);


                } else {
                    model.runThread(BimboChooseModel.CALL_SAVE_FB);
                }

            }
        });
    }

    /**
     * Returns to ConnexionActivity through goToActivity.
     */
    @Override
    public void goBack(View view) {
        goToActivity(BimboChooseActivity.this, ConnexionActivity.class, null, true);
    }
}
