package lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.activities.SalonActivity;
import lanvavel.mabimbo.android.fragments.dialog.PopupFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.helpers.image.ImageLoad;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.activities.ville.salon.coiffeur.SalonCoiffeurCouleurAdapter;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Setup runs in resume, an override of the parent's hook, rather than in onCreate; goBack,
 * onValidAction and onInfoAction are also parent hooks overridden below.
 */
public class SalonGenericActivity extends CustomFragmentActivity {
    /**
     * Service codes set in resume from the type extra "makeup", "tatoo", "haircut" or "tint"; they
     * are boxed Integer values, so every comparison in this class goes through equals.
     */
    public static final Integer TYPE_MAKEUP = 1, TYPE_TATOO = 2, TYPE_HAIRCUT = 3, TYPE_TINT = 4;
    public static final Integer MORAL = 65;

    /**
     * Per category, arrayDirectory holds the base path for strip thumbnails and basket images,
     * while arrayDirectorySprites holds the path that is appended to Global.URL_WEB to build the
     * layer drawn on the bimbo.
     */
    public ArrayList<String> arrayDirectory, arrayDirectorySprites;
    /**
     * Per-category item ids indexed like keys: arrayCurrent is the live selection and arrayFirst
     * the selection the page opened with; the Gradient and Color variants hold the same for
     * haircut gradients and colours. An id of 0 marks an empty slot, which changeMakeup draws as a
     * cleared layer.
     */
    public ArrayList<Integer> arrayCurrent, arrayFirst, arrayCurrentGradient, arrayFirstGradient, arrayCurrentColor, arrayCurrentGradientColor, arrayFirstColor, arrayFirstGradientColor;
    /**
     * Child index in bimboLayout of the layer each category draws into, read from
     * refIdPositionMakeup; haircut stores six entries (hair, fringe, wick, then their three
     * gradients) so it can be indexed by page directly.
     */
    private ArrayList<Integer> arrayPosition;
    /**
     * Change flags per slot, and per haircut gradient slot, set by clickSelect and cleared by
     * clicDeselect or by removing a basket line; actionValidMakeup reads them to choose the reward
     * shown after a tattoo purchase.
     */
    public ArrayList<Boolean> arrayChange, arrayChangeGradient;
    /**
     * One list of item ids per category in strip order; for tint the lists are per skin type
     * instead.
     */
    public ArrayList<ArrayList<Object>> arrayList;

    /**
     * arraySkin maps bimbo layer ids to the layer data of layers flagged as skin; tintRel maps
     * each skin type name to its index and the index, as a string, back to the name.
     */
    public CustomMap arraySkin,tintRel;
    /**
     * page is the selected category button, pageAux the index into per-category lists (page % 3
     * for haircut), and pageBase the tint skin type index the page opened with.
     */
    public Integer type, page, pageAux, pageBase;
    ArrayList<LinearLayout> linearButtons;
    public String extension , extension1 , extension2;
    public ArrayList<Object> arrayListColor, underList;
    /**
     * The strip takes 90% of the screen width and is filled in blocks of 20 cells; at most two
     * blocks are shown at a time, plus the arrow cells.
     */
    private final Integer LIST_HAIR_WIDTH_PERCENT = 90;
    private final Integer NB_HAIR_TO_LOAD = 20;
    /**
     * Paging state of the strip: nbScroll is the index of the last block shown, nbScrollMax the
     * index of the list's last block and nbReste the count of items in that last block. Example:
     * 45 items give blocks 0, 1 and 2, so nbScrollMax is 2 and nbReste is 5.
     */
    public Integer nbScroll = 0, nbScrollMax = 0, nbReste = 0;
    /**
     * True until the first clickSelect after a load, so the selection replayed by displayList when
     * a page opens is not flagged as a change.
     */
    public Boolean firstLoad = true;
    /**
     * Snapshot of arrayCurrent taken just before its first change in clickSelect or clicDeselect;
     * tutorial levels 2 and 18 compare against it to enable or disable the valid button.
     */
    public ArrayList<Integer> arrayCurrentInit = new ArrayList<Integer>();
    /**
     * Copies of the current arrays made at the end of displayMakeupList; displayBasket and goBack
     * compare against these to find changed slots.
     */
    public ArrayList<Integer> arrayCurrentBase = new ArrayList<Integer>();
    public ArrayList<Integer> arrayCurrentGradientBase = new ArrayList<Integer>();
    public ArrayList<Integer> arrayCurrentColorBase = new ArrayList<Integer>();
    public ArrayList<Integer> arrayCurrentGradientColorBase = new ArrayList<Integer>();

    /**
     * Copy of the first response received; later calls leave it unchanged.
     */
    private CustomMap initResponse;
    /**
     * price comes from the response, secondaryPrice and thirdPrice from the intent extras;
     * addBasketLine decides which of the three a basket line charges.
     */
    private Integer price,secondaryPrice,thirdPrice;
    /**
     * Running basket total, reset in displayBasket and changed by addBasketLine and by the basket
     * rows' remove buttons.
     */
    private Integer totalPrice;
    public Float moral;
    /**
     * Reward amount inserted into the purchase success message.
     */
    private Integer baWin;
    private ArrayList<String> tattooImageName;
    /**
     * Last text typed in the search field.
     */
    private String searchId;
    /**
     * Bonus info shown by onInfoAction; stays empty until a response with haveBonus set arrives.
     */
    private CustomMap bonusMessage = new CustomMap();
    /**
     * Strip scroll view kept for later scroll calls; resume sizes the same view through a local
     * variable of the same name.
     */
    HorizontalScrollView listView;
    public GridView listViewColors;
    /**
     * Latest page data, reused to rebuild the colour adapter, passed on to the arrow buttons and
     * read by addBasketLine for colour swatch paths.
     */
    private CustomMap response;
    /**
     * Category keys for the current type; their order fixes the index used by every per-category
     * list.
     */
    private String[] keys;

    /**
     * Arrow cells at the ends of the strip; each arrow click removes both before rebuilding the
     * strip.
     */
    private ImageView buttonLess, buttonMore;
    ArrayList<RelativeLayout> relativeButtons;
    /**
     * Overlay of the currently selected strip cell, hidden before another one is marked;
     * selectedButtonBis is the ring image of the selected tint cell.
     */
    RelativeLayout selectedButton;
    ImageView selectedButtonBis;
    /**
     * Service code set in resume per type: 6 for makeup, 7 for tattoo, 1 for haircut and 8 for
     * tint.
     */
    public Integer serviceId;
     public RelativeLayout bimboLayout;
    /**
     * Maps each bimbo layer id to its child index in bimboLayout; rebuilt on every
     * displayCurrentDress call.
     */
    public CustomMap refIdPositionMakeup;
    /**
     * Layer data of the bimbo, sorted into drawing order by displayCurrentDress.
     */
    ArrayList<CustomMap> currentLayers = new ArrayList<CustomMap>();
    /**
     * Whether the search bar is open; it flips when each slide animation ends, not when it starts.
     */
    private Boolean onSearching = false;
    /**
     * Scale from server layer coordinates to screen pixels, set in resume as half the screen width
     * over the bimbo width times Image.ratio().
     */
    float ratio;

    /**
     * Number of category buttons on the left side; a button index at or past this value counts as
     * right side in translate, which flips its slide direction.
     */
    private int nbMenuParCote;
    /**
     * Backgrounds used by translate for left and right buttons, selected or not; they stay 0 for
     * types that set none.
     */
    private int imageMenuNoSelected = 0;
    private int imageMenuNoSelectedBack = 0;
    private int imageMenuSelected = 0;
    private int imageMenuSelectedBack = 0;
    private Integer[] textes;
    /**
     * Four entries of the same key, so the per-key loops in displayMakeupList, goBack and
     * displayBasket run four times for tint.
     */
    private String[] keysTint = {"body", "body", "body", "body"};
    /**
     * Makeup slot order; slot 4 is the one clicDeselect resets to 1 instead of 0.
     */
    private String[] keysMakeup = {"lip", "mascara", "eyelid", "lens", "eyebrow", "blusher"};
    private String[] keysTatoo = {"tattoo1", "tattoo2", "tattoo3", "tattoo4", "tattoo5", "tattoo6", "tattoo7", "tattoo8", "tattoo9", "tattoo10"};
    private String[] keysHaircut = {"hair", "fringe", "wick"};
    public  String[] skinType;

    /**
     * Basket labels indexed like keys for each type; tint has one label that addBasketLine uses
     * for every line.
     */
    private Integer[] texteMakeup = {
            R.string.ESTHETICIENNE_LIP,
            R.string.ESTHETICIENNE_MASCARA,
            R.string.ESTHETICIENNE_EYELID,
            R.string.ESTHETICIENNE_LENS,
            R.string.ESTHETICIENNE_EYEBROW,
            R.string.ESTHETICIENNE_BLUSHER
    };

    private Integer[] texteTatoo = {
            R.string.TATTOO_BRAS,
            R.string.TATTOO_AVANT_BRAS,
            R.string.TATTOO_JOUES,
            R.string.TATTOO_POITRINE,
            R.string.TATTOO_VENTRE,
            R.string.TATTOO_EPAULE,
            R.string.TATTOO_CUISSE_G,
            R.string.TATTOO_CUISSE_D,
            R.string.TATTOO_MOLLET_G,
            R.string.TATTOO_MOLLET_D
    };

    private Integer[] texteHaircut = {
            R.string.HAIRDRESSER_HAIR,
            R.string.HAIRDRESSER_FRINGE,
            R.string.HAIRDRESSER_WICK
    };

    private Integer[] texteTint = {
            R.string.SKIN_SALON_BASKET_INFO
    };

    /**
     * Search hints indexed by pageAux; tint has no hint array, so buildSearchBar sets no hint for
     * it.
     */
    private Integer[] searchHintMakeup = {
            R.string.ESTHETICIENNE_SEARCH_LIP,
            R.string.ESTHETICIENNE_SEARCH_MASCARA,
            R.string.ESTHETICIENNE_SEARCH_EYELID,
            R.string.ESTHETICIENNE_SEARCH_LENS,
            R.string.ESTHETICIENNE_SEARCH_EYEBROW,
            R.string.ESTHETICIENNE_SEARCH_BLUSH
    };

    private Integer[] searchHintTatoo = {
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
            R.string.TATTOO_SEARCH,
    };

    private Integer[] searchHintHaircut = {
            R.string.HAIRDRESSER_SEARCH_HAIRCUT,
            R.string.HAIRDRESSER_SEARCH_FRINGE,
            R.string.HAIRDRESSER_SEARCH_WICK
    };
    /**
     * Counters for the bimbo loader in displayCurrentDress: layer images requested and layer
     * images reported loaded.
     */
    private int nbImageLoad = 0;
    private int nbImage = 0;

    /**
     * Instance used by validTuto to read the tutorial level.
     */
    private Tutorial tutorial = new Tutorial();
    /**
     * True while the bimbo is shown rotated by setHorizontal; onClickPictoRotation uses it to pick
     * the direction.
     */
    private boolean isRotate = false;

    /**
     * Set once displayMakeupList has data; goBack and onValidAction do nothing while it is false.
     */
    private boolean isViewLoad = false;

    /**
     * Layout state of bimboLayout saved by setHorizontal and restored by setVertical; scale and
     * translations are stored as Float and all other values as Integer, matching the casts in
     * setVertical.
     */
    private Map<String, Number> dataOrientation = new HashMap<String, Number>();

    /**
     * Sets the screen up for the service named by the type extra and starts loading its data. The
     * type extra must be present and one of the four names, because every later step compares type
     * with equals; the price extras are optional and must parse as integers.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void resume() {

        addHistoryNull();
        // Cleared so the back key and valid button ignore input until displayMakeupList has run
        // again.
        isViewLoad = false;

        if( getIntent().getStringExtra("type").equals("makeup")){
            type = TYPE_MAKEUP;
        }
        else if(getIntent().getStringExtra("type").equals("tatoo")){
            type = TYPE_TATOO;
        }
        else if(getIntent().getStringExtra("type").equals("haircut")){
            type = TYPE_HAIRCUT;
        }
        else if(getIntent().getStringExtra("type").equals("tint")){
            type = TYPE_TINT;
        }
        // A missing price extra leaves the field as it was; non-numeric text makes parseInt throw
        // NumberFormatException.
        if (getIntent().getStringExtra("secondaryPrice") != null) {
            secondaryPrice = Integer.parseInt(getIntent().getStringExtra("secondaryPrice"));
        }
        if (getIntent().getStringExtra("thirdPrice") != null) {
            thirdPrice = Integer.parseInt(getIntent().getStringExtra("thirdPrice"));
        }
        // Reset so a reload replays its selection without flagging a change and collects skin
        // layers afresh.
        firstLoad = true;
        arraySkin = new CustomMap();

        model = new SalonGenericModel(this);
        if (type.equals(TYPE_MAKEUP)) {
            layout = R.layout.makeup;
        } else if (type.equals(TYPE_TATOO)) {
            layout = R.layout.tattoo;
        } else if (type.equals(TYPE_HAIRCUT)) {
            layout = R.layout.hairdresser;
        } else if (type.equals(TYPE_TINT)) {
            layout = R.layout.tint;
        }

        launch(true, true);

        showValidButton(R.drawable.picto_basket);
        // Search menu: slides the search frame by 10% of the screen width, downward when opening
        // and upward when closing, then rebuilds the bar at its final margin. On a 1080 px screen
        // the slide is 108 px.
        addMenu(R.drawable.picto_loupe, R.string.BEAUTE_TAB_BAR_SEARCH, new OnClickListener() {
            @Override
            public void onClick(View v) {
                final FrameLayout frameSearch = (FrameLayout) findViewById(R.id.service_frameSearch);
                frameSearch.clearAnimation();
                final EditText editSearch = (EditText) findViewById(R.id.service_search);
                editSearch.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opening forces the keyboard up; closing only asks for it implicitly.
                if(!onSearching) {
                    inputMethodManager.showSoftInput(editSearch, InputMethodManager.SHOW_FORCED);
                }
                else {
                    inputMethodManager.showSoftInput(editSearch, InputMethodManager.SHOW_IMPLICIT);
                }
                int signe = 1;
                if(onSearching) {
                    signe*=-1;
                }
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, signe * activityWidth * 10 / 100);
                animation.setDuration(500);
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        frameSearch.clearAnimation();
                        // onSearching still holds the state from before this slide: an open bar is
                        // rebuilt hidden at -10% of width and a closed one shown at 0, and only
                        // then does the flag flip.
                        if (onSearching) {
                            buildSearchBar(-activityWidth * 10 / 100);
                        } else {
                            buildSearchBar(0);
                        }
                        onSearching = !onSearching;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                frameSearch.startAnimation(animation);
            }
        });
        addMenu(R.drawable.picto_basket, R.string.BEAUTE_TAB_BAR_CART, new OnClickListener() {
            @Override
            public void onClick(View v) {
                displayBasket();
            }
        });

        // Everything below needs a valid session; without one no category state is built and no
        // data load starts.
        if (checkSession()) {

            if (type.equals(TYPE_MAKEUP)) {
                imageMenuNoSelected = R.drawable.inscription_menu_2;
                imageMenuNoSelectedBack = R.drawable.inscription_menu_2_back;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), imageMenuNoSelected,options);

                imageMenuSelected = R.drawable.inscription_menu_1;
                imageMenuSelectedBack = R.drawable.inscription_menu_1_back;

                keys = keysMakeup;
                textes = texteMakeup;

                serviceId = 6;

            } else if (type.equals(TYPE_TATOO)) {
                imageMenuNoSelected = R.drawable.beaute_tattoo_normal_left;
                imageMenuNoSelectedBack = R.drawable.beaute_tattoo_normal_right;
                imageMenuSelected = R.drawable.beaute_tattoo_selected_left;
                imageMenuSelectedBack = R.drawable.beaute_tattoo_selected_right;

                keys = keysTatoo;
                textes = texteTatoo;

                serviceId = 7;

            } else if (type.equals(TYPE_HAIRCUT)) {
                imageMenuNoSelected = R.drawable.coiffeur_menu_2;
                imageMenuSelected = R.drawable.coiffeur_menu_1;
                keys = keysHaircut;
                textes = texteHaircut;

                serviceId = 1;

                // Haircut and tint add a colour grid on the right, sized and spaced in percentages
                // of the screen; for example 2% of a 1080 px width gives a margin of about 21 px.
                listViewColors = (GridView) findViewById(R.id.service_listViewColor);
                fabManager(listViewColors);
                V v = new V();
                v.setSize(activityHeight * 100 * 30 / 100 / 100, activityWidth * 100 * 40 / 100 / 100);
                v.setMarginRight(activityWidth * 2 / 100);
                v.setMarginTop(activityWidth * 2 / 100);
                v.set(listViewColors);
                listViewColors.setPadding(0, (int) (activityWidth * 100 * 1 / 100) / 100, 0, (int) (activityWidth * 100 * 1 / 100) / 100);
                listViewColors.setBackgroundResource(R.drawable.ui_background_white_border_pink);
                listViewColors.setVerticalFadingEdgeEnabled(false);


                // Reset returns to the hair category and empties fringe, wick and the three
                // gradient slots: indexes 1 and 2 take the normal branch of clicDeselect and 3 to
                // 5 its gradient branch, while the hair slot at index 0 is kept.
                ImageButton resetButton = addFabButton(R.drawable.picto_reset);
                resetButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        choiceCategory(0);

                        // The layer image is cleared directly here; arrayPosition maps indexes 1
                        // to 5 to the fringe, wick and gradient layers.
                        for (int i = 1 ; i < 6 ; i++) {
                            ((ImageView) bimboLayout.getChildAt(arrayPosition.get(i))).setImageResource(android.R.color.transparent);
                            clicDeselect(i);
                        }
                    }
                });
            } else if (type.equals(TYPE_TINT)) {
                textes = texteTint;
                keys = keysTint;

                serviceId = 8;

                listViewColors = (GridView) findViewById(R.id.service_listViewColor);
                fabManager(listViewColors);
                V v = new V();
                v.setSize(activityWidth*100*32/100 / 100, activityWidth*100*32/100 / 100);
                v.setMarginRight(activityWidth * 2 / 100);
                v.setMarginTop(activityHeight*100*5/100 / 100);
                v.set(listViewColors);
                listViewColors.setPadding(0, (int) (activityWidth * 100 * 1 / 100) / 100, 0, (int) (activityWidth * 100 * 1 / 100) / 100);
                listViewColors.setBackgroundResource(R.drawable.ui_background_white_border_pink);
                listViewColors.setVerticalFadingEdgeEnabled(false);
                listViewColors.setVerticalSpacing((int) (activityWidth * 2 / 100));
            }

            // Starts on the first category; tint later replaces these with the bimbo's skin type
            // index in displayMakeupList.
            page = 0;
            pageAux = 0;

            // Tint sets no value, leaving nbMenuParCote at 0, so translate treats every tint
            // button as a right-side button.
            if (type.equals(TYPE_MAKEUP)) {
                nbMenuParCote = 4;
            } else if (type.equals(TYPE_TATOO)) {
                nbMenuParCote = 6;
            } else if (type.equals(TYPE_HAIRCUT)) {
                nbMenuParCote = 6;
            }

            V v = new V();

            int bgId = 0;
            if (type.equals(TYPE_MAKEUP)) {
                bgId = R.drawable.salon_makeup_bg;
            } else if (type.equals(TYPE_TATOO)) {
                bgId = R.drawable.beaute_tattoo_bg;
            } else if (type.equals(TYPE_HAIRCUT)) {
                bgId = R.drawable.salon_haircut_bg;
            } else if (type.equals(TYPE_TINT)) {
                bgId = R.drawable.beaute_tint_bg;
            }
            setBackground(bgId);

            // New lists on each resume; displayMakeupList only appends to them, so they must start
            // empty.
            arrayChange = new ArrayList<Boolean>();
            arrayChangeGradient = new ArrayList<Boolean>();
            arrayCurrent = new ArrayList<Integer>();
            arrayFirst = new ArrayList<Integer>();
            arrayDirectory = new ArrayList<String>();
            arrayDirectorySprites = new ArrayList<String>();
            arrayPosition = new ArrayList<Integer>();
            arrayList = new ArrayList<ArrayList<Object>>();
            arrayCurrentColor = new ArrayList<Integer>();
            arrayCurrentGradient = new ArrayList<Integer>();
            arrayCurrentGradientColor = new ArrayList<Integer>();
            arrayListColor = new ArrayList<Object>();
            arrayFirstColor = new ArrayList<Integer>();
            arrayFirstGradient = new ArrayList<Integer>();
            arrayFirstGradientColor = new ArrayList<Integer>();

            // Category buttons for the three menu types: ten for tattoo, six for makeup and
            // haircut (haircut's last three are gradients). Button 0 starts highlighted to match
            // page 0.
            if (type.equals(TYPE_TATOO) || type.equals(TYPE_MAKEUP) || type.equals(TYPE_HAIRCUT)) {
                linearButtons = new ArrayList<LinearLayout>();

                linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu1));
                linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu2));
                linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu3));
                linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu4));
                linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu5));
                linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu6));

                if (type.equals(TYPE_TATOO)) {
                    linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu7));
                    linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu8));
                    linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu9));
                    linearButtons.add((LinearLayout) findViewById(R.id.service_imageViewMenu10));

                    linearButtons.get(0).setBackgroundResource(R.drawable.background_circle_selected_green);
                } else {
                    linearButtons.get(0).setBackgroundResource(R.drawable.background_circle_selected_pink);
                }

                // Each button gets a listener bound to its own index through eventClickCategory.
                for (int i = 0; i < linearButtons.size(); i++) {
                    linearButtons.get(i).setOnClickListener(eventClickCategory(i));
                }
            }

            bimboLayout = (RelativeLayout) findViewById(R.id.service_relativeLayoutBimbo);

            int paddingTop = 0;
            // Haircut pads the bimbo down by 15% of the width (162 px on a 1080 px screen); tattoo
            // and tint use a negative 5%, 54 px upward at that width.
            if (type.equals(SalonGenericActivity.TYPE_HAIRCUT)) {
                paddingTop = (int) (activityWidth * 15 / 100);
            } else if( type.equals(SalonGenericActivity.TYPE_MAKEUP)){
                // Makeup also enlarges the bimbo. With Image.QUALITY QHD, HD or any other value, it
                // scales by 3, 2 or 1.5 and shifts by 25%, 15% or 10% of the width (162 px for 15%
                // on a 1080 px screen).
                if (Image.QUALITY == Image.QHD) {
                    bimboLayout.setScaleX(3);
                    bimboLayout.setScaleY(3);
                    paddingTop = (int)  (activityWidth * 100 * 25 / 100) / 100;
                }

                else if(Image.QUALITY == Image.HD) {
                    bimboLayout.setScaleX(2);
                    bimboLayout.setScaleY(2);
                    paddingTop = (int)(activityWidth * 100 * 15 / 100) / 100;
                }
                else {
                    bimboLayout.setScaleX(1.5f);
                    bimboLayout.setScaleY(1.5f);
                    paddingTop = (int) ( activityWidth * 100 * 10 / 100) / 100;
                }
            } else {
                paddingTop = (int) (-activityWidth * 5 / 100) ;
            }

            // The bottom padding is the negation of the top one, so the room left for the content
            // keeps its height while the content itself shifts.
            bimboLayout.setPadding(0, paddingTop, 0, -paddingTop);

            HorizontalScrollView listView = (HorizontalScrollView) findViewById(R.id.service_listViewHair);
            // Strip width is 90% of the screen, 972 px on a 1080 px screen; the strip cells in
            // loadMakeup are sized from this same figure.
            v.setSize(activityWidth * 100 * (float) LIST_HAIR_WIDTH_PERCENT / 100 / 100, -2);
            v.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            v.addLayoutGravity(Gravity.BOTTOM);
            v.setMarginBottom(activityWidth * 2 / 100);
            v.set(listView);

            // 1% side padding, the same gap that separates strip cells.
            int paddingList = (int) activityWidth / 100;
            listView.setPadding(paddingList, 0, paddingList, 0);

            if (type.equals(TYPE_HAIRCUT) || type.equals(TYPE_MAKEUP) || type.equals(TYPE_TINT)) {
                listView.setBackgroundResource(R.drawable.ui_background_white_border_pink);
            } else if (type.equals(TYPE_TATOO)) {
                listView.setBackgroundResource(R.drawable.ui_background_white_border_green);
            }

            // Example: on a 1080 px screen with a bimbo width of 540 and Image.ratio() of 1, ratio
            // is 1080 / 2 / 540 = 1, so layer offsets are used unchanged.
            ratio = (float) activityWidth / (float) 2 / (float) (Bimbo.Companion.getBIMBO_WIDTH() * Image.ratio());

            // The search bar starts hidden, moved up by 10% of the width.
            buildSearchBar(-activityWidth * 10 / 100);

            // Occultage du clavier au lancement de l'activité
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Makeup-only button that removes all makeup, placed on the right at 15% of the width
            // from the edge.
            if (type.equals(TYPE_MAKEUP)) {
                final ImageView demakeup = (ImageView) findViewById(R.id.service_demakeup);
                v.setSize(activityWidth * 100 * 15 / 100 / 100, -2);
                v.setMarginRight(activityWidth * 15 / 100);
                v.addLayoutGravity(U.getGravityRight());
                v.set(demakeup);

                buttonEffect(demakeup);
                demakeup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empties every makeup slot: clicDeselect sets each id to 0 (slot 4 to 1),
                        // then changeMakeup clears the layers of slots 1, 2, 3 and 5, while slots
                        // 0 and 4 load the sprite URL built from their new id.
                        for (int i = 0; i < arrayCurrent.size(); i++) {
                            if (selectedButton != null) {
                                selectedButton.setVisibility(View.INVISIBLE);
                            }
                            clicDeselect(i);
                            String url = Global.URL_WEB
                                    + arrayDirectorySprites.get(i)
                                    + String.valueOf(arrayCurrent.get(i))
                                    + extension;
                            changeMakeup(arrayCurrent.get(i).toString(), url, i);
                        }
                    }
                });
            }

            // The data load starts last, after every view and list that displayMakeupList fills
            // already exists.
            model.runThread(SalonGenericModel.CALL_REFRESH_PAGE);
            loadTuto();
            resizePutainDeBlocLeft();
        }
    }

    /**
     * Fills all per-category state from the page data and draws the bimbo; a null response shows
     * the error and leaves the state empty. Order matters: displayCurrentDress runs before the
     * position lookups because it builds refIdPositionMakeup, and the base snapshots are taken
     * after displayList is queued, which runs 600 ms later, so they hold the selection the page
     * opened with.
     */
    public void displayMakeupList(final CustomMap response) {
        if (response == null) {
            displayError();
        } else {

            // Only the first response is kept in initResponse.
            if(initResponse == null) {
                initResponse = (CustomMap) response.clone();
            }

            isViewLoad = true;

            // The bonus flag may be absent; then no info button is shown and bonusMessage stays
            // empty.
            if (response.get("haveBonus") != null && response.getBoolean("haveBonus") == true) {
                showInfoButton();
                bonusMessage = response.getMap("infoBonus");
            }

            // GESTION MALADIE
            if (response.getBoolean("bimboIsSick")) {
                manageSick(this);
            }

            // Tint collects the layers whose more.skin flag is true; changeMakeup redraws exactly
            // these when the skin changes.
            if(type.equals(TYPE_TINT)) {
                for (Map.Entry<String, Object> layer : response.getMap("bimboLayers").entrySet()) {
                    CustomMap aux = (CustomMap) layer.getValue();
                    if (aux.getMap("more").get("skin") != null && aux.getMap("more").getBoolean("skin") == true) {
                        arraySkin.put(layer.getKey(), aux);
                    }
                }
            }

            // Kept in the field for the scroll calls made later by searchHaircut, displayList and
            // the arrow buttons.
            listView = (HorizontalScrollView) findViewById(R.id.service_listViewHair);

            // AFFICHAGE BIMBO
            this.response = response;
            // Draws the bimbo first; the refIdPositionMakeup map read below is built by this call.
            displayCurrentDress(bimboLayout, response);

            // The six reads follow the keysMakeup order, because arrayCurrent and arrayFirst share
            // their slot index with arrayList, arrayDirectory and arrayPosition.
            if (type.equals(TYPE_MAKEUP)) {
                arrayCurrent.add(response.getMap("getMakeUp").getInteger("levres"));
                arrayCurrent.add(response.getMap("getMakeUp").getInteger("mascara"));
                arrayCurrent.add(response.getMap("getMakeUp").getInteger("paupieres"));
                arrayCurrent.add(response.getMap("getMakeUp").getInteger("lentilles"));
                arrayCurrent.add(response.getMap("getMakeUp").getInteger("sourcils"));
                arrayCurrent.add(response.getMap("getMakeUp").getInteger("joues"));

                arrayFirst.add(response.getMap("getMakeUp").getInteger("levres"));
                arrayFirst.add(response.getMap("getMakeUp").getInteger("mascara"));
                arrayFirst.add(response.getMap("getMakeUp").getInteger("paupieres"));
                arrayFirst.add(response.getMap("getMakeUp").getInteger("lentilles"));
                arrayFirst.add(response.getMap("getMakeUp").getInteger("sourcils"));
                arrayFirst.add(response.getMap("getMakeUp").getInteger("joues"));
            } else if (type.equals(TYPE_TATOO)) {
                // Per-slot tattoo image names, used when building tattoo sprite URLs.
                tattooImageName = response.getMap("getImageNames").getArrayOfString("array");
            } else if (type.equals(TYPE_HAIRCUT)) {
                // Haircut sprite URLs end with extension1.
                extension1 = ".png";
                extension2 = ".gif";

                // Ids in underList are drawn on the back hair layer by changeMakeup instead of the
                // front one.
                underList = response.getMap("getUnderList").getArray("array");
            }

            // Haircut positions are stored by page index 0 to 5; hair and hair gradient fall back
            // to the hairG and hairGradientG layers when the bimbo has no hairF or hairGradientF
            // layer.
            if (type.equals(TYPE_HAIRCUT)) {
                // HAIR
                arrayPosition.add(refIdPositionMakeup.getInteger("hairF"));
                if(arrayPosition.get(0) == null) {
                    arrayPosition.set(0, refIdPositionMakeup.getInteger("hairG"));
                }

                arrayPosition.add(refIdPositionMakeup.getInteger("fringe"));
                arrayPosition.add(refIdPositionMakeup.getInteger("wick"));

                // GRADIENT
                arrayPosition.add(refIdPositionMakeup.getInteger("hairGradientF"));
                if(arrayPosition.get(3) == null) {
                    arrayPosition.set(3, refIdPositionMakeup.getInteger("hairGradientG"));
                }

                arrayPosition.add(refIdPositionMakeup.getInteger("fringeGradient"));
                arrayPosition.add(refIdPositionMakeup.getInteger("wickGradient"));
            }

            // One pass per key; tint's four identical keys make four passes.
            for (int i = 0; i < keys.length; i++) {

                // RELLENADO ARRAY
                if (type.equals(TYPE_MAKEUP)) {
                    // Makeup data keys are the key name with a get prefix, for example getlip for
                    // slot 0.
                    arrayList.add(response.getMap("get" + keys[i]).getArray("array"));
                    arrayDirectory.add(response.getMap("getDirectory").getMap(keys[i]).getString("small"));
                    arrayDirectorySprites.add(response.getMap("getDirectory").getMap(keys[i]).getString("normal"));
                } else if (type.equals(TYPE_TATOO)) {
                    // Tattoo reads the tattoo id at index i for both first and current, and stores
                    // the same shared item list for every slot.
                    arrayFirst.add(response.getMap("getTattoo").getArrayOfInteger("array").get(i));
                    arrayCurrent.add(response.getMap("getTattoo").getArrayOfInteger("array").get(i));
                    arrayList.add(response.getMap("getTatooList").getArray("array"));
                    // Tattoo uses a single directory string for both thumbnails and sprites.
                    arrayDirectory.add(response.getString("getDirectory"));
                    arrayDirectorySprites.add(response.getString("getDirectory"));
                } else if (type.equals(TYPE_TINT)) {

                    // Each tint pass rebuilds tintRel and skinType and appends one list per skin
                    // type, in the map's iteration order, so the first block of arrayList is
                    // indexed by skin type index. With skin types A, B and C and a bimbo of type
                    // B, page, pageAux and pageBase all become 1.
                    tintRel = new CustomMap();
                    int cp = 0;
                    skinType = new String[response.getMap("init").getMap("skinType").size()];
                    for(Map.Entry<String, Object> type : response.getMap("init").getMap("skinType").entrySet()) {
                        U.log("Skin : " + type.getKey());

                        tintRel.put(type.getKey(), cp);
                        tintRel.put(String.valueOf(cp), type.getKey());
                        arrayList.add(response.getMap("init").getMap("skinType").getMap(type.getKey()).getArray("array"));
                        skinType[cp] = type.getKey();
                        cp++;
                    }
                    page = tintRel.getInteger(response.getMap("init").getString("bimboSkinType"));
                    pageBase = page;
                    pageAux = page;

                    // One arrayCurrent entry per pass, each holding the bimbo's skin id;
                    // arrayListColor gets a null entry per pass.
                    arrayCurrent.add(response.getMap("init").getInteger("bimboSkinId"));
                    arrayCurrentColor.add(response.getMap("init").getInteger("bimboSkinId"));
                    arrayDirectory.add(response.getMap("init").getMap("src").getString("skin"));
                    arrayListColor.add(null);
                } else if (type.equals(TYPE_HAIRCUT)) {
                    ArrayList<Object> list = new ArrayList<Object>();
                    // A missing list shows the error and returns before extensions, prices,
                    // snapshots and displayList are set.
                    if (response.getMap("get" + keys[i]) == null || response.getMap("get" + keys[i]).getArrayOfCustomMap("array") == null) {
                        displayError();
                        return;
                    }
                    // Only each item's id is kept for the strip.
                    for (CustomMap map : response.getMap("get" + keys[i]).getArrayOfCustomMap("array")) {
                        list.add(map.getInteger("id"));
                    }
                    arrayList.add(list);

                    // Field names are the key plus a suffix, for example hairId, hairColorId,
                    // hairIdGradient and hairColorIdGradient for slot 0.
                    arrayFirst.add(response.getMap("getHaircut").getInteger(keys[i] + "Id"));
                    arrayFirstColor.add(response.getMap("getHaircut").getInteger(keys[i] + "ColorId"));

                    arrayFirstGradient.add(response.getMap("getHaircut").getInteger(keys[i] + "IdGradient"));
                    arrayFirstGradientColor.add(response.getMap("getHaircut").getInteger(keys[i] + "ColorIdGradient"));

                    arrayCurrent.add(response.getMap("getHaircut").getInteger(keys[i] + "Id"));
                    arrayCurrentColor.add(response.getMap("getHaircut").getInteger(keys[i] + "ColorId"));

                    arrayCurrentGradient.add(response.getMap("getHaircut").getInteger(keys[i] + "IdGradient"));
                    arrayCurrentGradientColor.add(response.getMap("getHaircut").getInteger(keys[i] + "ColorIdGradient"));

                    arrayDirectory.add(response.getMap("getDirectory").getMap(keys[i]).getString("normal"));
                    arrayDirectorySprites.add(response.getMap("getDirectory").getMap(keys[i]).getString("normal"));
                    // The colour list is replaced on every pass with the same response value.
                    arrayListColor = response.getMap("getColor").getArray("array");

                    arrayChangeGradient.add(false);
                }
                // Every type gets one change flag per key.
                arrayChange.add(false);


                // Non-haircut positions come from the bimbo layer whose id equals the key, such as
                // lip or tattoo3.
                if (!type.equals(TYPE_HAIRCUT)) {
                    arrayPosition.add(refIdPositionMakeup.getInteger(keys[i]));
                }
            }

            // Tint images are PNG files; the other types read the thumbnail extension from the
            // response.
            if(type.equals(TYPE_TINT)) {
                extension = ".png";
            }
            else {
                extension = response.getMap("getExtension").getString("small");
            }
            price = response.getInteger("getPrice");
            moral = response.getFloat("getMoral");
            baWin = response.getInteger("getBaWin");

            // Colour grid for haircut and tint, built from arrayListColor and the response.
            if (type.equals(TYPE_HAIRCUT) || type.equals(TYPE_TINT)) {
                // DISPLAY LIST
                SalonCoiffeurCouleurAdapter adapter2 = new SalonCoiffeurCouleurAdapter(this, arrayListColor, response, this);
                listViewColors.setAdapter(adapter2);
                adapter2.notifyDataSetChanged();
            }

            // Queued to run after 600 ms; see displayList.
            displayList();

            // Cleared first so a second response replaces the old snapshot rather than appending
            // to it.
            arrayCurrentBase.clear();
            arrayCurrentGradientBase.clear();
            arrayCurrentColorBase.clear();
            arrayCurrentGradientColorBase.clear();
            for (int i = 0; i < arrayCurrent.size(); i++) {
                arrayCurrentBase.add(arrayCurrent.get(i));
            }
            if (arrayCurrentGradient != null && arrayCurrentGradient.size() > 0) {
                for (int i = 0; i < arrayCurrentGradient.size(); i++) {
                    arrayCurrentGradientBase.add(arrayCurrentGradient.get(i));
                }
            }
            if (arrayCurrentColor != null && arrayCurrentColor.size() > 0) {
                for (int i = 0; i < arrayCurrentColor.size(); i++) {
                    arrayCurrentColorBase.add(arrayCurrentColor.get(i));
                }
            }
            if (arrayCurrentGradientColor != null && arrayCurrentGradientColor.size() > 0) {
                for (int i = 0; i < arrayCurrentGradientColor.size(); i++) {
                    arrayCurrentGradientColorBase.add(arrayCurrentGradientColor.get(i));
                }
            }

            // Each type places an event item at fixed fractions of the screen; for tint, 38% of a
            // 1080 px width is 410.4 px from the left.
            if (type.equals(TYPE_TINT)) {
                // DROP EGG
                EventEasterNew.getInstance(this).setEggAtPosition(activityView, 11, (float) 38 * activityWidth / 100, (float) (10) * activityHeight / 100, 0, 0, Gravity.NO_GRAVITY);
            } else if (type.equals(TYPE_MAKEUP)) {
                EventEasterNew.getInstance(this).setEggAtPosition(activityView, 15, (float) 30 * activityWidth / 100, (float) (23) * activityHeight / 100);
            } else if (type.equals(TYPE_HAIRCUT)) {
                // DROP EGG
                EventEasterNew.getInstance(this).setEggAtPosition(activityView, 20, (float) 17 * activityWidth / 100, (float) 33 * activityHeight / 100, 0, 0, Gravity.TOP);
            }
        }
    }

    /**
     * Toggles between the rotated full-screen bimbo and the normal layout; isRotate ensures
     * setVertical only runs after setHorizontal has filled dataOrientation.
     */
    public void onClickPictoRotation(View view){
        if(!isRotate){
            setHorizontal();
        }else{
            setVertical();
        }

    }


    /**
     * Saves bimboLayout's padding, margins, child index, size, scale and translation, then rotates
     * it a quarter turn counter-clockwise, scales it so its height spans the screen width and
     * clears its padding and margins. bringToFront moves it to the end of its parent's children,
     * which is why its child index is saved beforehand.
     */
    private void setHorizontal() {
        isRotate = true;
        findViewById(R.id.service_fullscreen).setVisibility(View.VISIBLE);
        dataOrientation.put("paddingLeft", bimboLayout.getPaddingLeft());
        dataOrientation.put("paddingRight", bimboLayout.getPaddingRight());
        dataOrientation.put("paddingTop", bimboLayout.getPaddingTop());
        dataOrientation.put("paddingBottom", bimboLayout.getPaddingBottom());

        dataOrientation.put("marginLeft", ((RelativeLayout.LayoutParams)bimboLayout.getLayoutParams()).leftMargin);
        dataOrientation.put("marginRight", ((RelativeLayout.LayoutParams)bimboLayout.getLayoutParams()).rightMargin);
        dataOrientation.put("marginTop", ((RelativeLayout.LayoutParams)bimboLayout.getLayoutParams()).topMargin);
        dataOrientation.put("marginBottom", ((RelativeLayout.LayoutParams)bimboLayout.getLayoutParams()).bottomMargin);


        dataOrientation.put("z-index", ((ViewGroup)bimboLayout.getParent()).indexOfChild(bimboLayout));

        dataOrientation.put("width", bimboLayout.getLayoutParams().width);
        dataOrientation.put("height", bimboLayout.getLayoutParams().height);

        dataOrientation.put("scale", bimboLayout.getScaleX());

        // Translations are read through ViewHelper and stored as Float values.
        dataOrientation.put("translateX", ViewHelper.getTranslationX(bimboLayout));
        dataOrientation.put("translateY", ViewHelper.getTranslationY(bimboLayout));

        ViewHelper.setRotation(bimboLayout, -90);
        ViewHelper.setScaleY(bimboLayout, scaleBimboLarge());
        ViewHelper.setScaleX(bimboLayout, scaleBimboLarge());

        bimboLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bimboLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        bimboLayout.setLayoutParams(params);

        bimboLayout.bringToFront();

        fabHide();
    }


    /**
     * Restores what setHorizontal saved; the layout is removed and re-added at its saved child
     * index to undo bringToFront, and each cast must match the type stored for that key.
     */
    private void setVertical() {
        findViewById(R.id.service_fullscreen).setVisibility(View.GONE);
        isRotate = false;
        fabShow();
        bimboLayout.setRotation(0);

        bimboLayout.setScaleX((Float)dataOrientation.get("scale"));
        bimboLayout.setScaleY((Float)dataOrientation.get("scale"));
        ViewHelper.setTranslationX(bimboLayout, (Float)dataOrientation.get("translateX"));
        ViewHelper.setTranslationY(bimboLayout, (Float)dataOrientation.get("translateY"));
        bimboLayout.setPadding((Integer)dataOrientation.get("paddingLeft"), (Integer) dataOrientation.get("paddingTop"), (Integer)dataOrientation.get("paddingRight"), (Integer) dataOrientation.get("paddingBottom"));

        ViewGroup parent = ((ViewGroup)bimboLayout.getParent());
        parent.removeView(bimboLayout);
        parent.addView(bimboLayout,(Integer)dataOrientation.get("z-index"));

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bimboLayout.getLayoutParams();
        params.setMargins((Integer)dataOrientation.get("marginLeft"), (Integer)dataOrientation.get("marginTop"), (Integer)dataOrientation.get("marginRight"), (Integer)dataOrientation.get("marginBottom"));
        // Also pins the layout to its parent's top, a rule that setHorizontal does not save.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        bimboLayout.setLayoutParams(params);

    }

    /**
     * Before leaving, works out whether any slot differs from the base snapshot and passes the
     * inverse to setHasSaveView: false when something changed, true when nothing did. Until data
     * has loaded nothing happens, not even the parent's goBack.
     */
    @Override
    public void goBack() {
        if (isViewLoad) {
            setHasSaveView(true);
            boolean hasSaveView = false;
            for (int i = 0; i < keys.length; i++) {
                // Tint checks a single slot: on the first pass i jumps to page, and all later
                // passes fail the i == 0 test. With page 2, index 2 is compared and the loop goes
                // on at 3, which is skipped.
                if (!type.equals(TYPE_TINT) || type.equals(TYPE_TINT) && i == 0) {

                    if(type.equals(TYPE_TINT)){
                        i = page;
                    }
                    boolean isDifference = true;
                    // Tint counts a change when its id or skin type index differs, haircut when
                    // the id or colour differs, makeup and tattoo when the id differs.
                    if (!type.equals(TYPE_TATOO) && !type.equals(TYPE_MAKEUP)) {
                        if (type.equals(TYPE_TINT)) {
                            if (arrayCurrent.get(i).equals(arrayCurrentBase.get(i)) && pageBase.equals(page)) {
                                isDifference = false;
                            } else {
                                isDifference = true;
                            }
                        } else if (type.equals(TYPE_HAIRCUT)) {
                            if (arrayCurrent.get(i).equals(arrayCurrentBase.get(i)) && arrayCurrentColor.get(i).equals(arrayCurrentColorBase.get(i))) {
                                isDifference = false;
                            } else {
                                isDifference = true;
                            }
                        }

                    } else {
                        if (!arrayCurrent.get(i).equals(arrayCurrentBase.get(i))) {
                            isDifference = true;
                        } else {
                            isDifference = false;
                        }
                    }

                    if (!hasSaveView) {
                        if (isDifference) {
                            hasSaveView = true;
                        }
                    }
                    U.log("HAIR CUT DIFFERENCE : " + isDifference);
                }
            }
            // Haircut gradients are compared on their own, by gradient id and gradient colour.
            if (type.equals(TYPE_HAIRCUT)) {
                for (int i = 0; i < keys.length; i++) {

                    if (!arrayCurrentGradient.get(i).equals(arrayCurrentGradientBase.get(i)) || !arrayCurrentGradientColor.get(i).equals(arrayCurrentGradientColorBase.get(i))) {
                        if (!hasSaveView) {
                            hasSaveView = true;
                        }
                        U.log("HAIR CUT DIFFERENCE");
                    }
                }
            }

            setHasSaveView(hasSaveView ? false : true);
            super.goBack();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the opening tutorial notification for levels 2, 18 and 26 and locks the toolbar and
     * menu; other levels, or no tutorial, leave the screen unlocked.
     */
    private void loadTuto() {
        if (Tutorial.hasTuto(this)) {
            Tutorial tutorial = Tutorial.getInstance(this);
            int level = tutorial.getLevel();
            if (level == 2) {
                CustomNotification notification = new CustomNotification(this);
                notification.setText(getString(R.string.TUTO_1_1_NOTIF_1));
                notification.show();
                disableToolbar();
                disableMenu();
            } else if (level == 18) {
                CustomNotification notification = new CustomNotification(this);
                notification.setText(getString(R.string.TUTO_3_1_NOTIF_1));
                notification.show();
                disableToolbar();
                disableMenu();
            } else if (level == 26) {
                CustomNotification notification = new CustomNotification(this);
                notification.setText(getString(R.string.TUTO_4_2_NOTIF_1));
                notification.show();
                disableToolbar();
                disableMenu();
            }
        }
    }

    /**
     * Called when the purchase popup closes during a tutorial: at levels 3, 19 and 27 it points
     * the tutorial at the add-to-cart button, and its action advances the tutorial and opens the
     * objectives screen. Nothing happens while tuto is null.
     */
    public void validTuto() {
        if (tuto != null) {
            int level = tutorial.getLevel(this);
            if (level == 3) {
                RelativeLayout objective = (RelativeLayout) findViewById(R.id.service_buttonAddToCart);
                Tutorial.getInstance().setStopTuto().setView(objective).setOnActionClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuto.next(SalonGenericActivity.this);
                        goToActivity(SalonGenericActivity.this, ObjectiveActivity.class);
                    }
                }).show(getSupportFragmentManager());
            } else if (level == 19) {
                RelativeLayout objective = (RelativeLayout) findViewById(R.id.service_buttonAddToCart);
                Tutorial.getInstance().setStopTuto().setView(objective).setOnActionClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuto.next(SalonGenericActivity.this);
                        goToActivity(SalonGenericActivity.this, ObjectiveActivity.class);
                    }
                }).show(getSupportFragmentManager());
            } else if (level == 27) {
                RelativeLayout objective = (RelativeLayout) findViewById(R.id.service_buttonAddToCart);
                Tutorial.getInstance().setStopTuto().setView(objective).setOnActionClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tuto.next(SalonGenericActivity.this);
                        goToActivity(SalonGenericActivity.this, ObjectiveActivity.class);
                    }
                }).show(getSupportFragmentManager());
            }
        }
    }

    /**
     * Slides the search frame up by 10% of the width and, once done, rebuilds it hidden, hides the
     * keyboard and flips onSearching; it must only be called while the bar is open so the flag
     * stays in step.
     */
    private void closeSearch() {
        final FrameLayout frameSearch = (FrameLayout) findViewById(R.id.service_frameSearch);
        frameSearch.clearAnimation();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -activityWidth * 10 / 100);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                frameSearch.clearAnimation();
                buildSearchBar(-activityWidth * 10 / 100);

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                EditText searchField = (EditText) findViewById(R.id.service_search);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                onSearching = !onSearching;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        frameSearch.startAnimation(animation);
    }

    /**
     * Lays out the search frame at the given top margin and resets the field, with every size a
     * percentage of the screen width: on a 1080 px screen the field is 86 px tall and the search
     * button 64 px square. Listeners are set again on each call, replacing the previous ones.
     */
    private void buildSearchBar(float marginTop) {
        V v = new V();
        // Width as an int; multiplying and dividing by 100 keeps the value, so 1080 stays 1080.
        int width = (int) (activityWidth * 100) / 100;

        Button searchButton = (Button) findViewById(R.id.service_searchBtn);
        Button searchClose = (Button) findViewById(R.id.service_delete);
        EditText searchField = (EditText) findViewById(R.id.service_search);
        FrameLayout frameSearch = (FrameLayout) findViewById(R.id.service_frameSearch);

        v.setMarginTop(marginTop);
        v.set(frameSearch);

        FrameLayout.LayoutParams paramsField = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, width * 8 / 100);
        FrameLayout.LayoutParams paramsButton = new FrameLayout.LayoutParams(width * 6 / 100, width * 6 / 100);
        FrameLayout.LayoutParams paramsClose = new FrameLayout.LayoutParams(width * 8 / 100, width * 8 / 100);

        paramsField.setMargins(width * 2 / 100, width / 100, width * 11 / 100, width / 100);
        paramsField.gravity = Gravity.CENTER_VERTICAL;
        paramsButton.setMargins(width * 4 / 100, 0, 0, 0);
        paramsButton.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        paramsClose.setMargins(0, 0, width * 2 / 100, 0);
        paramsClose.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

        searchField.setPadding(width * 8 / 100, 0, width * 2 / 100, 0);
        searchField.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 3.5f / 100);
        searchField.setBackgroundResource(R.drawable.ui_textview_bg);
        // Number keyboard, since searches are item ids.
        searchField.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        // Hint follows pageAux; tint sets none.
        if (type.equals(TYPE_HAIRCUT)) {
            searchField.setHint((int) searchHintHaircut[pageAux]);
        } else if (type.equals(TYPE_MAKEUP)) {
            searchField.setHint((int) searchHintMakeup[pageAux]);
        } else if (type.equals(TYPE_TATOO)) {
            searchField.setHint((int) searchHintTatoo[pageAux]);
        }

        searchField.setLayoutParams(paramsField);
        searchButton.setLayoutParams(paramsButton);
        searchClose.setLayoutParams(paramsClose);
        // Each rebuild empties the field.
        searchField.setText("");

        buttonEffect(searchClose);

        searchClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSearch();
            }
        });

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean z = false;
                // Only IME_NULL and the search action trigger a search; other action ids return
                // false and get the default handling.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    EditText searchField = (EditText) findViewById(R.id.service_search);
                    // The typed text becomes the search id; text that is not an integer is ignored
                    // by searchHaircut.
                    searchId = searchField.getEditableText().toString();
                    searchHaircut(searchId, false);
                    closeSearch();
                    z = true;
                }
                return z;
            }
        });
    }

    /**
     * Finds an item id in the current category list, rebuilds the strip around it, scrolls to it
     * and selects it. isCategory is true when displayList replays the current selection: then an
     * id missing from the list falls back to the first block, while a user search shows a
     * not-found toast. Text that is not an integer does nothing at all.
     */
    private void searchHaircut(String searchId, boolean isCategory) {
        int space = (int) activityWidth / 100;
        int scrollSize = (int) activityWidth * 100 * LIST_HAIR_WIDTH_PERCENT / 100 / 100;
        // Cell width so five cells plus their gaps fill the strip: on a 1080 px screen space is
        // 10, scrollSize 972 and width (972 - 55) / 5 = 183.
        int width = (scrollSize - (space + 1) * 5) / 5;

        if (U.isInteger(searchId)) {
            Integer id = Integer.parseInt(searchId), identifiant;
            Boolean contain = false;

            // List entries that are not integers are skipped.
            for (Object ob : arrayList.get(pageAux)) {
                if (U.isInteger(ob.toString())) {
                    identifiant = Integer.parseInt(ob.toString());
                    if (identifiant.equals(id)) {
                        contain = true;
                        break;
                    }
                }
            }

            if (contain) {
                LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);
                int index, j, nb = NB_HAIR_TO_LOAD, debut, i, toScrollSizeAux = 0;

                // index ends at the item's position in the list.
                for (index = 0; index < arrayList.get(pageAux).size(); index++) {
                    if (arrayList.get(pageAux).get(index).toString().equals(searchId)) {
                        break;
                    }
                }

                // Block count minus one: 45 items give three blocks, so nbScrollMax is 2.
                nbScrollMax = 0;
                for (i = 0; i < arrayList.get(pageAux).size(); i += nb) {
                    nbScrollMax++;
                }
                nbScrollMax--;

                // Counts whole blocks before the one holding index and computes a scroll offset
                // that leaves about two cells before the item. Example with width 183 and space
                // 10: index 27 stops in the block starting at 20 with j = 7 and nbScroll 1, so the
                // offset is 193 * (20 + 7 - 2) = 4825.
                nbScroll = 0;
                for (i = 0; i < arrayList.get(pageAux).size(); i += nb) {
                    if (index < i + nb) {
                        for (j = 0; j < nb; j++) {
                            if (i + j == index) {
                                debut = 0;
                                if (nbScroll > 0) {
                                    debut = NB_HAIR_TO_LOAD;
                                }
                                toScrollSizeAux = (width + space) * (debut + j - 2);
                                break;
                            }
                        }
                        break;
                    }
                    nbScroll++;
                }
                // A match in the first block is shown like one in the second: both load blocks 0
                // and 1.
                if (nbScroll == 0) {
                    nbScroll++;
                }

                // Items in the last block, for example 45 - 20 * 2 = 5.
                nbReste = arrayList.get(pageAux).size() - (NB_HAIR_TO_LOAD * nbScrollMax);
                final int toScrollSize = toScrollSizeAux;

                if (linearHair != null) {
                    linearHair.removeAllViews();
                }

                // Loads two blocks, the one before the match's block and the match's block:
                // nbScroll 1 gives items 0 to 39, nbScroll 2 items 20 to 59, stopping at the list
                // end.
                debut = 0;
                if (nbScroll > 0) {
                    debut = nbScroll - 1;
                }

                for (j = (debut) * NB_HAIR_TO_LOAD; j < (nbScroll + 1) * NB_HAIR_TO_LOAD; j++) {
                    if (j < arrayList.get(pageAux).size()) {
                        loadMakeup(j, true);
                    }
                }

                // The scroll waits 500 ms, after the cells added above.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (listView != null) {
                            listView.scrollTo(toScrollSize, 0);
                        }
                    }
                }, 500);

                // A back arrow only when an earlier block exists, a next arrow only when a later
                // one does; with 60 items and a match at index 50, nbScroll is 2, so a back arrow
                // is added and no next arrow.
                if (nbScroll - 1 > 0) {
                    addButtonLess(response);
                }

                if (nbScroll < nbScrollMax) {
                    addButtonMore(response);
                }

                // CHANGEMENT IMAGE BIMBO
                String url = "";
                // Sprite URL for the found id: haircut uses the normal or gradient folder with the
                // current colour, makeup the id and extension, tattoo the id folder and the slot's
                // image name; tint keeps it empty and skips the redraw below.
                if (type.equals(TYPE_HAIRCUT)) {
                    if(page<3) {
                        url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + id + "/normal/" + arrayCurrentColor.get(pageAux) + ".png";
                    } else {
                        url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + id + "/gradient/" + arrayCurrentGradientColor.get(pageAux) + ".png";
                    }
                } else if (type.equals(TYPE_MAKEUP)) {
                    url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + "" + id + "" + extension;
                } else if (type.equals(TYPE_TATOO)) {
                    url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + "" + id + "/" + tattooImageName.get(pageAux) + "" + extension;
                }

                // The previous overlay is hidden before the new cell is marked.
                if (selectedButton != null) {
                    selectedButton.setVisibility(View.INVISIBLE);
                }
                if (type.equals(TYPE_TINT) && selectedButtonBis != null) {
                    selectedButtonBis.setImageResource(R.drawable.beaute_circle_1);
                }

                // Without the strip there is no cell to mark, so selection stops here.
                if (linearHair == null) {
                    return;
                }

                // Marks the cell whose overlay tag equals the id: tint cells hold the overlay at
                // child 0 and the ring at child 1, other types hold the overlay at child 2,
                // matching the add order in loadMakeup.
                for (i = 0; i < linearHair.getChildCount(); i++) {
                    if (type.equals(TYPE_TINT) && linearHair.getChildAt(i) instanceof RelativeLayout
                            && ((RelativeLayout) (linearHair.getChildAt(i))).getChildAt(0).getTag().equals(id.toString())) {
                        selectedButton = (RelativeLayout) ((RelativeLayout) linearHair.getChildAt(i)).getChildAt(0);
                        selectedButtonBis = (ImageView) ((RelativeLayout) linearHair.getChildAt(i)).getChildAt(1);
                        ((RelativeLayout) (linearHair.getChildAt(i))).getChildAt(0).setVisibility(View.VISIBLE);
                    } else if (!type.equals(TYPE_TINT) && linearHair.getChildAt(i) instanceof RelativeLayout
                            && ((RelativeLayout) (linearHair.getChildAt(i))).getChildAt(2).getTag().equals(id.toString())) {
                        selectedButton = (RelativeLayout) ((RelativeLayout) linearHair.getChildAt(i)).getChildAt(2);
                        ((RelativeLayout) (linearHair.getChildAt(i))).getChildAt(2).setVisibility(View.VISIBLE);
                    }
                }

                // State goes through clickSelect even when the id was already current, which is
                // how the replay on page open clears firstLoad.
                clickSelect(id.toString(), selectedButton, selectedButtonBis);
                if (!type.equals(TYPE_TINT)) {
                    changeMakeup(searchId, url, page);
                }
            } else {
                // Id not in the current list.
                if (isCategory) {
                    nbScroll = 0;
                    LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);
                    linearHair.removeAllViews();

                    for (int i = 0; i < NB_HAIR_TO_LOAD; i++) {
                        loadMakeup(i, true);
                    }

                    if (arrayList.get(pageAux).size() >= NB_HAIR_TO_LOAD) {
                        addButtonMore(response);
                    }

                    // MAZ DISPLAY LIST
                    listView.scrollTo(0, 0);
                } else {
                    CustomToast.show(this, getString(R.string.CONTACTS_SEARCH_NONE), false);
                }
            }
        }
    }

    /**
     * Rebuilds the bimbo as one ImageView per layer inside bimboLayout, in sorted order, and
     * records each layer id's child index in refIdPositionMakeup. While the loaded count is below
     * the requested count the bimbo is hidden and a loading image shown; when the counts meet, the
     * bimbo shows and the loader hides.
     */
    private void displayCurrentDress(final RelativeLayout bimboLayout, CustomMap response) {
        bimboLayout.removeAllViews();
        refIdPositionMakeup = new CustomMap();
        currentLayers.clear();

        // Get dress
        CustomMap currentDress = response.getMap("bimboLayers");
        for (Map.Entry<String, Object> clothe : currentDress.entrySet()) {
            CustomMap aux = (CustomMap) clothe.getValue();
            // The map key is stored under id so each layer keeps it after sorting.
            aux.put("id", clothe.getKey());
            currentLayers.add(aux);
        }

        // Sort dress
        U.quicksort(currentLayers, 0, currentLayers.size() - 1);
        final ImageView loaderView = new ImageView(this);
        loaderView.setImageResource(R.drawable.loading);
        // Loader is 10% of the width square and 30% of the height down, 108 px square and 576 px
        // down on a 1080 x 1920 screen.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int)(activityWidth * 0.1f), (int)(activityWidth * 0.1f));
        p.topMargin = (int) (activityHeight * 0.3f);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        activityView.addView(loaderView, p);

        nbImageLoad = 0;
        nbImage = 0;


        // Display dress
        for(int i = 0; i < currentLayers.size(); i++) {
            // Server coordinates scaled by ratio; x 200 with ratio 1.5 gives a 300 px left margin.
            int x = (int) (currentLayers.get(i).getInteger("x") * ratio);
            int y = (int) (currentLayers.get(i).getInteger("y") * ratio);

            // Child index is i because views are added in this same order.
            refIdPositionMakeup.put(currentLayers.get(i).getString("id"), i);

            ImageView anImageView = new ImageView(this);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y, 0, 0);

            anImageView.setLayoutParams(params);

            bimboLayout.addView(anImageView);

            // A boolean picture means the layer has no image; its empty view still holds its
            // index.
            if (!U.isBoolean(currentLayers.get(i).getObject("picture"))) {
                String url = currentLayers.get(i).getString("picture");
                // Paths starting with /game are made absolute by prefixing Global.URL_WEB.
                if (url.regionMatches(0, "/game/", 0, 5)) {
                    url = Global.URL_WEB + url;
                }

                if (url != null && !url.isEmpty()) {
                    // Only layers with a URL count toward nbImage.
                    nbImage ++;
                    image.load(url)
                            .setImageLoadCallback(new ImageLoad.ImageLoadCallback() {
                                @Override
                                public void imageLoad() {
                                    // With 8 layer images, callbacks 1 to 7 keep the bimbo hidden
                                    // behind the loader and the 8th shows it; visibility is
                                    // changed through runOnUiThread.
                                    nbImageLoad++;
                                    if (nbImageLoad >= nbImage) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bimboLayout.setVisibility(View.VISIBLE);
                                                loaderView.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                    else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bimboLayout.setVisibility(View.GONE);
                                                loaderView.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError() {

                                }

                                @Override
                                public void loadFinish() {

                                }
                            })
                            .ratio(ratio)
                            .into(anImageView);
                }
            }
        }

    }

    /**
     * Returns a listener bound to one category index, used for each category button.
     */
    public OnClickListener eventClickCategory(final int id) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                choiceCategory(id);
            }
        };
    }

    /**
     * Switches to category id; tapping the current one does nothing. For the menu types it
     * repaints every button and highlights the new one, for tint it slides the old button closed
     * and the new one open; then it updates page and pageAux, redisplays the strip and, for
     * haircut and tint, rebuilds the colour grid.
     */
    private void choiceCategory(int id) {
        if (page != id) {
            if (type.equals(TYPE_TATOO) || type.equals(TYPE_MAKEUP) || type.equals(TYPE_HAIRCUT)) {
                LinearLayout selectedCategory = linearButtons.get(id);
                if (type.equals(TYPE_TATOO)) {
                    for (LinearLayout layout : linearButtons) {
                        layout.setBackgroundResource(R.drawable.background_circle_pressed_green);
                    }
                    selectedCategory.setBackgroundResource(R.drawable.background_circle_selected_green);
                } else {
                    for (LinearLayout layout : linearButtons) {
                        layout.setBackgroundResource(R.drawable.background_circle_pressed_pink);
                    }
                    selectedCategory.setBackgroundResource(R.drawable.background_circle_selected_pink);
                }
            } else {
                for (int i = 0; i < relativeButtons.size(); i++) {
                    if (page == i) {
                        translate(relativeButtons.get(i), false, i);
                    }
                    if (id == i) {
                        translate(relativeButtons.get(i), true, i);
                    }
                }
            }

            // CHANGE ID
            page = id;
            pageAux = page;
            // Haircut pages 3 to 5 reuse the lists of slots 0 to 2; page 4 gives pageAux 1, the
            // fringe list.
            if (type.equals(TYPE_HAIRCUT)) {
                pageAux = page % 3;
            }

            // DISPLAY LIST
            if (pageAux < arrayList.size()) {
                // Skipped when no list exists for pageAux.
                displayList();
            }

            // DISPLAY LIST
               if(type.equals(TYPE_HAIRCUT) || type.equals(TYPE_TINT)) {
                   SalonCoiffeurCouleurAdapter adapter2 = new SalonCoiffeurCouleurAdapter(this, arrayListColor, response, this);
                   listViewColors.setAdapter(adapter2);
                   adapter2.notifyDataSetChanged();
               }
        }
    }


    /**
     * After 600 ms, fills the strip for the current category. When the slot holds a non-zero id
     * (the gradient id on haircut pages 3 to 5), searchHaircut is replayed on it so the strip
     * opens on that item and marks it; otherwise the first block is shown, with a next arrow when
     * the list has 20 or more items.
     */
    public void displayList() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if ((!type.equals(TYPE_HAIRCUT) && !arrayCurrent.get(pageAux).toString().equals("0"))
                        || (type.equals(TYPE_HAIRCUT) && page < 3 && !arrayCurrent.get(pageAux).toString().equals("0"))
                        || (type.equals(TYPE_HAIRCUT) && page > 2 && !arrayCurrentGradient.get(pageAux).toString().equals("0"))) {
                    if (type.equals(TYPE_HAIRCUT) && page > 2) {
                        searchHaircut(arrayCurrentGradient.get(pageAux).toString(), true);
                    } else {
                        searchHaircut(arrayCurrent.get(pageAux).toString(), true);
                    }
                } else {
                    // An empty slot replays no selection, so the player's first one counts.
                    firstLoad = false;
                    // The first block is shown from the start of the list.
                    nbScroll = 0;
                    LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);
                    if (linearHair != null) {
                        linearHair.removeAllViews();

                        // loadMakeup ignores indexes past the list end, so short lists load fewer
                        // cells.
                        for (int i = 0; i < NB_HAIR_TO_LOAD; i++) {
                            loadMakeup(i, true);
                        }

                        if (arrayList.get(pageAux).size() >= NB_HAIR_TO_LOAD) {
                            addButtonMore(response);
                        }

                        // MAZ DISPLAY LIST
                        listView.scrollTo(0, 0);
                    }
                }
            }
        }, 600);
    }

    /**
     * Builds one strip cell for the item at index in the current category: a thumbnail, the id as
     * text, and a coloured overlay visible when the item is the current selection. more appends
     * the cell, otherwise it is inserted first, which lets the back arrow prepend a block in
     * reverse order; indexes past the list end add nothing.
     */
    private void loadMakeup(final int index, Boolean more) {
        if (index < arrayList.get(pageAux).size()) {
            final LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);

            int space = (int) activityWidth / 100;
            int scrollSize = (int) activityWidth * 100 * LIST_HAIR_WIDTH_PERCENT / 100 / 100;
            final int width = (scrollSize - (space + 1) * 5) / 5;

            V v = new V();

            final ImageView imageView = new ImageView(this);
            v.setSize(width, -2);
            v.addLayoutGravity(Gravity.CENTER_VERTICAL);
            v.set(imageView, RelativeLayout.class);

            final RelativeLayout relativeFilter = new RelativeLayout(this);
            v.setSize(-1, -1);
            v.set(relativeFilter, RelativeLayout.class);
            relativeFilter.setBackgroundColor(U.getColor(this, R.color.pinkAlpha2));

            // On haircut gradient pages the overlay follows arrayCurrentGradient instead of
            // arrayCurrent.
            if (type.equals(TYPE_HAIRCUT) && page>2) {
                if (arrayCurrentGradient.get(pageAux).equals(Integer.parseInt(arrayList.get(pageAux).get(index).toString()))) {
                    selectedButton = relativeFilter;
                    relativeFilter.setVisibility(View.VISIBLE);
                } else {
                    relativeFilter.setVisibility(View.INVISIBLE);
                }

            } else {
                if (arrayCurrent.get(pageAux).equals(Integer.parseInt(arrayList.get(pageAux).get(index).toString()))) {
                    selectedButton = relativeFilter;
                    relativeFilter.setVisibility(View.VISIBLE);
                } else {
                    relativeFilter.setVisibility(View.INVISIBLE);
                }
            }

            // The id is read again at tap time; an index no longer in the list is caught and only
            // logged.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String id = arrayList.get(pageAux).get(index).toString();
                        genericClick(id, relativeFilter, imageView);
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            // The overlay carries the id as its tag; searchHaircut finds cells by this tag.
            String identifiant = arrayList.get(pageAux).get(index).toString();
            relativeFilter.setTag(identifiant);


            // Thumbnail source per type: makeup takes the small directory with crop(3), tattoo an
            // id folder with a vignette image, haircut a normal or gradient thumbnail, and tint a
            // crop of the skin image built by insertImage.
            if (type.equals(TYPE_MAKEUP)) {
                U.log("IMAGE MAKUP = "+arrayDirectory.get(page) + identifiant + extension);
                image.crop(3).load(arrayDirectory.get(page) + identifiant + extension).resize(width, 0).into(imageView);
            } else if (type.equals(TYPE_TATOO)) {
                image.load(arrayDirectory.get(page) + identifiant + "/vignette" + extension).resize(width, 0).into(imageView);
            } else if (type.equals(TYPE_HAIRCUT)) {
                if(page < 3){
                    // Once a haircut thumbnail has loaded, the colour grid gets its bottom margin
                    // and becomes visible.
                    image.load(arrayDirectory.get(pageAux) + identifiant + "/thumbnail-normal.png").resize(width, width).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listViewColors.getLayoutParams();
                                params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_10);
                                listViewColors.setLayoutParams(params);
                                listViewColors.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                            }
                        });
                    } else {
                    image.load(arrayDirectory.get(pageAux) + identifiant + "/thumbnail-gradient.png").resize(width, width).into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listViewColors.getLayoutParams();
                            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_10);
                            listViewColors.setLayoutParams(params);
                            listViewColors.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
            } else if (type.equals(TYPE_TINT)) {
                // insertImage only builds the thread, so it has to be started here.
                insertImage(imageView,identifiant,width).start();
            }

            // Square cell of the computed width with a 1% gap on the left, top and bottom.
            RelativeLayout relative = new RelativeLayout(this);
            v.setSize(width, width);
            v.setMarginLeft(space);
            v.setMarginBottom(space);
            v.setMarginTop(space);
            v.set(relative, LinearLayout.class);

            TextView textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 2.8f / 100);
            textView.setTextColor(U.getColor(this, R.color.pink));
            textView.setText(identifiant);
            v.setSize(-2, -2);
            v.addLayoutGravity(Gravity.BOTTOM);
            v.addLayoutGravity(Gravity.LEFT);
            v.set(textView, RelativeLayout.class);

            // Tint stacks the overlay under the thumbnail and hides the id text; other types put
            // the overlay on top. searchHaircut relies on these child positions.
            if(type.equals(TYPE_TINT)) {
                textView.setVisibility(View.GONE);
                relative.addView(relativeFilter);
                relative.addView(imageView);
                relative.addView(textView);
            } else {
                relative.addView(imageView);
                relative.addView(textView);
                relative.addView(relativeFilter);
            }

            if (linearHair != null) {
                if (more) {
                    linearHair.addView(relative);
                } else {
                    linearHair.addView(relative, 0);
                }
            }
        }
    }

    /**
     * Appends a next-arrow cell the size of a strip cell; its tap shows the next block.
     */
    private void addButtonMore(CustomMap response) {
        buttonMore = new ImageView(this);
        buttonMore.setImageResource(R.drawable.arrow_next);
        buttonMore.setAdjustViewBounds(true);
        buttonMore.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonEffect(buttonMore);

        // Same cell size formula as loadMakeup, so arrows line up with item cells.
        int space = (int) activityWidth / 100;
        int scrollSize = (int) activityWidth * 100 * LIST_HAIR_WIDTH_PERCENT / 100 / 100;
        int width = (scrollSize - (space + 1) * 5) / 5;

        V v = new V();
        v.setSize(width, width);
        v.setMarginLeft(space);
        v.setMarginBottom(space);
        v.setMarginTop(space);
        v.set(buttonMore, LinearLayout.class);

        buttonMore.setOnClickListener(clickOnButtonMore(response));

        LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);
        if (linearHair != null) {
            linearHair.addView(buttonMore);
        }
    }

    /**
     * Inserts a back-arrow cell at the start of the strip; its tap shows the previous block.
     */
    private void addButtonLess(CustomMap response) {
        buttonLess = new ImageView(this);
        buttonLess.setImageResource(R.drawable.arrow_back);
        buttonLess.setAdjustViewBounds(true);
        buttonLess.setScaleType(ImageView.ScaleType.FIT_CENTER);
        buttonEffect(buttonLess);

        int space = (int) activityWidth / 100;
        int scrollSize = (int) activityWidth * 100 * LIST_HAIR_WIDTH_PERCENT / 100 / 100;
        int width = (scrollSize - (space + 1) * 5) / 5;

        V v = new V();
        v.setSize(width, width);
        v.setMarginLeft(space);
        v.setMarginBottom(space);
        v.setMarginTop(space);
        v.set(buttonLess, LinearLayout.class);

        buttonLess.setOnClickListener(clickOnButtonLess(response));

        LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);
        if (linearHair != null) {
            linearHair.addView(buttonLess, 0);
        }
    }

    /**
     * Moves the two-block window back by one block: drops the last block (nbReste cells when it is
     * the list's last), prepends the block before the remaining one and sets the arrows. With
     * nbScroll 2 on 60 items, cells 40 to 59 go, items 19 down to 0 are inserted first, a next
     * arrow is added but no back arrow, and nbScroll becomes 1.
     */
    private OnClickListener clickOnButtonLess(final CustomMap response) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                int j;
                final LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);
                // Arrows go first so the cells removed below are all item cells.
                if (buttonLess != null) {
                    linearHair.removeView(buttonLess);
                }
                if (buttonMore != null) {
                    linearHair.removeView(buttonMore);
                }
                int nbToDelete;
                if (nbScroll.equals(nbScrollMax)) {
                    nbToDelete = nbReste;
                } else {
                    nbToDelete = NB_HAIR_TO_LOAD;
                }

                for (j = 0; j < nbToDelete; j++) {
                    linearHair.removeViewAt(linearHair.getChildCount() - 1);
                }

                // Inserted from the highest index down, each at position 0, so the block ends up
                // in ascending order.
                for (j = (nbScroll - 1) * NB_HAIR_TO_LOAD - 1; j >= (nbScroll - 2) * NB_HAIR_TO_LOAD; j--) {
                    loadMakeup(j, false);
                }

                final int space = (int) activityWidth / 100;
                final int scrollSize = (int) activityWidth * 100 * LIST_HAIR_WIDTH_PERCENT / 100 / 100;
                final int width = (scrollSize - (space + 1) * 5) / 5;

                // Both branches scroll to (width + space) * 20, 3860 px with width 183 and space
                // 10, after 100 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (nbScroll.equals(nbScrollMax)) {
                            listView.scrollTo((width + space) * NB_HAIR_TO_LOAD, 0);
                        } else {
                            listView.scrollTo(((width + space) * (NB_HAIR_TO_LOAD + 1)) - (width + space), 0);
                        }
                    }
                }, 100);

                // A back arrow stays only while a block before the new first block exists, that is
                // while nbScroll is above 2.
                if (nbScroll > 2) {
                    addButtonLess(response);
                }
                addButtonMore(response);

                nbScroll--;
            }
        };
    }

    /**
     * Moves the window forward by one block: past the first block it drops the oldest 20 cells and
     * adds a back arrow, then appends the next block and recomputes nbScrollMax and nbReste; a
     * next arrow stays only if a further block remains. With 60 items and nbScroll 1, cells 0 to
     * 19 go, items 40 to 59 are added, 1 < 1 fails so no next arrow, and nbScroll becomes 2.
     */
    private OnClickListener clickOnButtonMore(final CustomMap response) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                int j;
                LinearLayout linearHair = (LinearLayout) findViewById(R.id.service_linearHair);

                if (buttonLess != null) {
                    linearHair.removeView(buttonLess);
                }
                if (buttonMore != null) {
                    linearHair.removeView(buttonMore);
                }

                // From nbScroll 0 the strip holds one block, so nothing is dropped.
                if (nbScroll > 0) {
                    for (j = 0; j < NB_HAIR_TO_LOAD; j++) {
                        linearHair.removeViewAt(0);
                    }
                    addButtonLess(response);
                }

                // Block nbScroll + 1, for example items 40 to 59 when nbScroll is 1, cut at the
                // list end.
                for (j = (nbScroll + 1) * NB_HAIR_TO_LOAD; j < (nbScroll + 2) * NB_HAIR_TO_LOAD; j++) {
                    if (j < arrayList.get(pageAux).size()) {
                        loadMakeup(j, true);
                    }
                }


                int space = (int) activityWidth / 100;
                int scrollSize = (int) activityWidth * 100 * LIST_HAIR_WIDTH_PERCENT / 100 / 100;
                int width = (scrollSize - (space + 1) * 5) / 5;

                // Scrolls by 17 cells, (width + space) * (20 - 5 + 2), which is 3281 px with width
                // 183 and space 10.
                listView.scrollTo(((width + space) * NB_HAIR_TO_LOAD) - (width + space) * (NB_HAIR_TO_LOAD/4)  + (width + space) * 2, 0);

                nbScrollMax = 0;
                for (int i = 0; i < arrayList.get(pageAux).size(); i += NB_HAIR_TO_LOAD) {
                    nbScrollMax++;
                }
                nbScrollMax--;
                nbReste = arrayList.get(pageAux).size() - (NB_HAIR_TO_LOAD * nbScrollMax);

                if (nbScroll < nbScrollMax - 1) {
                    addButtonMore(response);
                }

                nbScroll++;
            }
        };
    }

    /**
     * Handles a tap on a strip cell. Tapping the current item toggles it off through clicDeselect,
     * except on the haircut hair page (page 0), where the tap is ignored so it cannot empty the
     * hair slot; tint has no toggle, so tapping its current skin selects it again. The sprite URL
     * is then rebuilt from the updated id and changeMakeup redraws the layer.
     */
    private void genericClick(String id, RelativeLayout button, ImageView image) {
        setHasSaveView(false);
        if (!type.equals(TYPE_HAIRCUT) || page != 0 || !id.equals(arrayCurrent.get(page).toString())) {
            if (selectedButton != null) {
                selectedButton.setVisibility(View.INVISIBLE);
            }
            if ((!type.equals(TYPE_TINT) && !(type.equals(TYPE_HAIRCUT)) && id.equals(arrayCurrent.get(pageAux).toString())
                    || (type.equals(TYPE_HAIRCUT) && page < 3 && id.equals(arrayCurrent.get(pageAux).toString())
                    || (type.equals(TYPE_HAIRCUT) && page > 2 && id.equals(arrayCurrentGradient.get(pageAux).toString()))))) {
                clicDeselect(page);
            } else {
                clickSelect(id, button, image);
            }

            String url = "";
            if (type.equals(TYPE_MAKEUP)) {
                url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + String.valueOf(arrayCurrent.get(pageAux)) + extension;
            } else if (type.equals(TYPE_TATOO)) {
                url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + String.valueOf(arrayCurrent.get(pageAux)) + "/" + tattooImageName.get(pageAux) + extension;
            } else if (type.equals(TYPE_HAIRCUT)) {
                if(page<3) {
                    url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + String.valueOf(arrayCurrent.get(pageAux)) + "/normal/" + String.valueOf(arrayCurrentColor.get(pageAux)) +extension1;
                } else {
                    url = Global.URL_WEB + arrayDirectorySprites.get(pageAux) + String.valueOf(arrayCurrentGradient.get(pageAux)) + "/gradient/" + String.valueOf(arrayCurrentGradientColor.get(pageAux)) + extension1;
                }
            } else if (type.equals(TYPE_TINT)) {
                // Tint URL is the skin directory, the skin type name for pageAux from tintRel,
                // then the id: dir/B/12.png for type B and id 12.
                url = arrayDirectory.get(pageAux) + tintRel.get(pageAux.toString()) + "/" + id + extension;
            }

            // The condition reduces to haircut on pages 3 to 5, where the gradient id is passed
            // instead of the normal id.
            if (type.equals(TYPE_HAIRCUT) && (!type.equals(TYPE_HAIRCUT) || page >= 3)) {
                changeMakeup(arrayCurrentGradient.get(pageAux).toString(), url, page);
            } else {
                changeMakeup(arrayCurrent.get(pageAux).toString(), url, page);
            }
        }
    }

    /**
     * Records id as the selection for the current slot, updates change flags, shows button as the
     * selected overlay and, for tint, swaps the ring images. The first call after a load only
     * clears firstLoad instead of flagging a change; tattoo unflags a slot set back to its first
     * id, and haircut flags a slot whose id differs from the first or, for a non-zero id, whose
     * colour does.
     */
    private void clickSelect(String id, RelativeLayout button, ImageView image) {
        if (!firstLoad && !type.equals(TYPE_HAIRCUT)) {
            arrayChange.set(pageAux, true);
        } else {
            firstLoad = false;
        }

        if (type.equals(TYPE_TATOO)) {
            if (arrayFirst.get(pageAux).toString().equals(id)) {
                arrayChange.set(pageAux, false);
            }
        }
        else if (type.equals(TYPE_HAIRCUT)) {
            if (page < 3) {
                // Id 0 matches on id alone; the colour only matters once an item is chosen.
                if (arrayFirst.get(pageAux).toString().equals(id) && (id.equals("0") || (!id.equals("0") && arrayCurrentColor.get(pageAux).equals(arrayFirstColor.get(pageAux))))) {
                    arrayChange.set(pageAux, false);
                } else {
                    arrayChange.set(pageAux, true);
                }
            } else {
                if (arrayFirstGradient.get(pageAux).toString().equals(id) && (id.equals("0") || (!id.equals("0") && arrayCurrentGradientColor.get(pageAux).equals(arrayFirstGradientColor.get(pageAux))))) {
                    arrayChangeGradient.set(pageAux, false);
                } else {
                    arrayChangeGradient.set(pageAux, true);
                }
            }
            U.log("ARRAY CHANGE 2 "+ arrayChange +" "+ arrayChangeGradient);
        }

        if (type.equals(TYPE_TINT)) {
            selectedButtonBis.setImageResource(R.drawable.beaute_circle_1);
        }

        // Gradient pages store into arrayCurrentGradient and check tutorial level 18 against
        // arrayCurrentInit.
        if (type.equals(TYPE_HAIRCUT) && page>2) {
            arrayCurrentGradient.set(pageAux, Integer.parseInt(id));
            U.log("ADDGradient "+arrayCurrentGradient);
            if(tuto != null && tuto.getLevel(this) == 18) {
                // check if not equals
                boolean isDifferentArray = false;
                for(int i =0;i<arrayCurrent.size();i++) {
                    if(arrayCurrent.get(i).intValue() != arrayCurrentInit.get(i).intValue()) {
                        isDifferentArray = true;
                    }
                }

                if(isDifferentArray) {
                    enableValidButton();
                    CustomNotification notification = new CustomNotification(this);
                    notification.setText(getString(R.string.TUTO_3_1_NOTIF_2));
                    notification.show();
                } else {
                    disableValidButton();
                    CustomNotification notification = new CustomNotification(this);
                    notification.setText(getString(R.string.TUTO_3_1_NOTIF_1));
                    notification.show();
                }
            }
        } else {
            // Snapshot taken before the first change, so tutorial checks compare against the state
            // the page opened with.
            if (arrayCurrentInit.isEmpty()) {
                for (int currentId : arrayCurrent) {
                    arrayCurrentInit.add(currentId);
                }
            }
            // The slot stores the id as an int, so id must parse as an integer.
            arrayCurrent.set(pageAux, Integer.parseInt(id));

            // At tutorial levels 2 and 18 the valid button is enabled with the follow-up
            // notification once any slot differs from the snapshot, and disabled with the first
            // notification when all slots match again.
            if(tuto != null) {
                if(tuto.getLevel(this) == 2) {
                    boolean isDifferentArray = false;
                    for(int i =0;i<arrayCurrent.size();i++) {
                        if(arrayCurrent.get(i).intValue() != arrayCurrentInit.get(i).intValue()) {
                            isDifferentArray = true;
                        }
                    }

                    if(isDifferentArray) {
                        enableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_1_1_NOTIF_2));
                        notification.show();
                    } else {
                        disableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_1_1_NOTIF_1));
                        notification.show();
                    }
                } else if(tuto.getLevel(this) == 18) {
                    // check if not equals
                    boolean isDifferentArray = false;
                    for(int i =0;i<arrayCurrent.size();i++) {
                        if(arrayCurrent.get(i).intValue() != arrayCurrentInit.get(i).intValue()) {
                            isDifferentArray = true;
                        }
                    }

                    if(isDifferentArray) {
                        enableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_3_1_NOTIF_2));
                        notification.show();
                    } else {
                        disableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_3_1_NOTIF_1));
                        notification.show();
                    }
                }
            }
        }

        button.setVisibility(View.VISIBLE);
        selectedButton = button;

        if (type.equals(TYPE_TINT)) {

            image.setImageResource(R.drawable.beaute_circle_2);
            selectedButtonBis = image;

            // Tint tutorial level 26 counts a change only when the chosen skin type differs from
            // the one the page opened with.
            if(tuto != null && tuto.getLevel(this) == 26){
                boolean isDifferentArray = false;
                if(!pageBase.equals(page)) {
                    isDifferentArray = true;
                }


                if(isDifferentArray) {
                    enableValidButton();
                    CustomNotification notification = new CustomNotification(this);
                    notification.setText(getString(R.string.TUTO_4_2_NOTIF_2));
                    notification.show();
                } else {
                    disableValidButton();
                    CustomNotification notification = new CustomNotification(this);
                    notification.setText(getString(R.string.TUTO_4_2_NOTIF_1));
                    notification.show();
                }
            }
        }

    }

    /**
     * Empties slot index by setting its id to 0 and clearing its change flag; on haircut, indexes
     * 3 to 5 mean gradient slots 0 to 2. Makeup slot 4 is set to 1 instead of 0, so changeMakeup
     * draws its sprite rather than clearing the layer.
     */
    private void clicDeselect(int index) {
        // Reset Basket
        if (!type.equals(TYPE_HAIRCUT) ) {
            // Haircut flags are cleared per branch below instead.
            arrayChange.set(index, false);
        }

        if (type.equals(TYPE_MAKEUP) && index == 4) {

            if (arrayCurrentInit.isEmpty()) {
                for (int currentId : arrayCurrent) {
                    arrayCurrentInit.add(currentId);
                }
            }
            arrayCurrent.set(index, 1);
            if(tuto != null) {
                if(tuto.getLevel(this) == 2) {
                    boolean isDifferentArray = false;
                    for(int i =0;i<arrayCurrent.size();i++) {
                        if(arrayCurrent.get(i).intValue() != arrayCurrentInit.get(i).intValue()) {
                            isDifferentArray = true;
                        }
                    }

                    if(isDifferentArray) {
                        enableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_1_1_NOTIF_2));
                        notification.show();
                    } else {
                        disableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_1_1_NOTIF_1));
                        notification.show();
                    }
                } else if(tuto.getLevel(this) == 18) {
                    // check if not equals
                    boolean isDifferentArray = false;
                    for(int i =0;i<arrayCurrent.size();i++) {
                        if(arrayCurrent.get(i).intValue() != arrayCurrentInit.get(i).intValue()) {
                            isDifferentArray = true;
                        }
                    }

                    if(isDifferentArray) {
                        enableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_3_1_NOTIF_2));
                        notification.show();
                    } else {
                        disableValidButton();
                        CustomNotification notification = new CustomNotification(this);
                        notification.setText(getString(R.string.TUTO_3_1_NOTIF_1));
                        notification.show();
                    }
                }
            }
        } else if(type.equals(TYPE_HAIRCUT) && index > 2) {
            // Gradient index maps back to slot index % 3, so index 4 is the fringe gradient.
            arrayChangeGradient.set(index%3, false);
            arrayCurrentGradient.set(index%3, 0);

            U.log("DESELECT "+arrayCurrentGradient);
        }
        else {
            if (arrayCurrentInit.isEmpty()) {
                for (int currentId : arrayCurrent) {
                    arrayCurrentInit.add(currentId);
                }
            }
            arrayCurrent.set(index, 0);
            // The haircut hair slot at index 0 keeps its change flag.
            if(index != 0) {
                arrayChange.set(index, false);
            }
        }
    }

    /**
     * Slides a tint category button by 15% of the screen width (162 px at 1080 px) to open or
     * close it, then fixes the end position as margins. Left-side buttons (index below
     * nbMenuParCote) move right to open and left to close, right-side ones the opposite; the
     * background is set before and again after the animation.
     */
    private void translate(final RelativeLayout layout, final Boolean open, final int index) {
        layout.clearAnimation();
        int sens = 1;
        // sens is -1 when closing a left button or opening a right one.
        if (!open && index < nbMenuParCote || open && index >= nbMenuParCote) {
            sens *= -1;
        }
        TranslateAnimation animation = new TranslateAnimation(0, sens * activityWidth * 15 / 100, 0, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        if(open) {
            if(index< nbMenuParCote) {
                layout.setBackgroundResource(imageMenuSelected);
            }
            else {
                layout.setBackgroundResource(imageMenuSelectedBack);
            }
        } else {
            if(index< nbMenuParCote) {
                layout.setBackgroundResource(imageMenuNoSelected);
            }
            else {
                layout.setBackgroundResource(imageMenuNoSelectedBack);
            }
        }
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The fill-after animation is cleared and margins are set so the button keeps its
                // end position as a real layout position.
                layout.clearAnimation();

                V v = new V();
                v.setSize(activityWidth * 30 / 100, activityWidth * 16 / 100);
                if(index>=nbMenuParCote && type.equals(TYPE_TATOO)) {
                    v.setSize(activityWidth * 30 / 100, activityWidth * 0 / 100);
                }
                v.setMarginBottom(activityWidth * 2 / 100);
                if (open && index < nbMenuParCote) {
                    v.setMarginLeft(activityWidth * 15 / 100);
                } else if (open && index >= nbMenuParCote) {
                    v.setMarginRight(activityWidth * 15 / 100);
                } else if (index < nbMenuParCote) {
                    v.setMarginLeft(0);
                } else {
                    v.setMarginRight(0);
                }
                v.set(layout);
                if(open) {
                    if(index< nbMenuParCote) {
                        layout.setBackgroundResource(imageMenuSelected);
                    }
                    else {
                        layout.setBackgroundResource(imageMenuSelectedBack);
                    }
                } else {
                    if(index< nbMenuParCote) {
                        layout.setBackgroundResource(imageMenuNoSelected);
                    }
                    else {
                        layout.setBackgroundResource(imageMenuNoSelectedBack);
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        layout.startAnimation(animation);
    }

    /**
     * Redraws the bimbo layer for category from url. For haircut, category 0 to 5 maps to slot
     * category % 3 and an empty slot just clears its layer, while hair (0) and hair gradient (3)
     * pick the front or back layer through underList. A makeup id of 0 clears slots 1 to 5, any
     * tattoo id of 0 clears, and tint rebuilds every skin layer from idCoupe.
     */
    public void changeMakeup(String idCoupe, String url, Integer category) {
        // Changer image bimbo
        Integer cat = category;
        if (type.equals(TYPE_HAIRCUT)) {
            cat = category % 3;
            if (category < 3 && arrayCurrent.get(cat) == 0) {
                ((ImageView)bimboLayout.getChildAt(arrayPosition.get(category))).setImageResource(android.R.color.transparent);
                return;
            }
            else if (category > 2 && arrayCurrentGradient.get(cat) == 0) {
                // An empty hair gradient clears both gradient layers by pointing arrayPosition[3]
                // at the front layer, then at the back one; arrayPosition[3] is left on the back
                // layer.
                arrayPosition.set(3, refIdPositionMakeup.getInteger("hairGradientF"));
                ((ImageView)bimboLayout.getChildAt(arrayPosition.get(category))).setImageResource(android.R.color.transparent);

                arrayPosition.set(3, refIdPositionMakeup.getInteger("hairGradientB"));
                ((ImageView)bimboLayout.getChildAt(arrayPosition.get(category))).setImageResource(android.R.color.transparent);
                return;
            }
        }
        if (arrayCurrent.get(cat) == 0 && ((cat != 0 && type.equals(TYPE_MAKEUP)) || type.equals(TYPE_TATOO))) {
            ((ImageView)bimboLayout.getChildAt(arrayPosition.get(category))).setImageResource(android.R.color.transparent);
        }
        else if (type.equals(TYPE_HAIRCUT) && category == 0) {
            Integer posHairB = refIdPositionMakeup.getInteger("hairB");
            Integer posHairF = refIdPositionMakeup.getInteger("hairF");
            // Ids in underList go on the back layer and the front is cleared; other ids go on the
            // front and the back is cleared, so one hair layer shows at a time.
            if(underList.contains(idCoupe)) {
                ((ImageView)bimboLayout.getChildAt(posHairF)).setImageResource(android.R.color.transparent);
                image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairB));
            }
            else {
                ((ImageView)bimboLayout.getChildAt(posHairB)).setImageResource(android.R.color.transparent);
                image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairF));
            }
        }
        else if (type.equals(TYPE_HAIRCUT) && category == 3) {
            Integer posHairB = refIdPositionMakeup.getInteger("hairGradientB");
            Integer posHairF = refIdPositionMakeup.getInteger("hairGradientF");
            if(underList.contains(idCoupe)) {
                ((ImageView)bimboLayout.getChildAt(posHairF)).setImageResource(android.R.color.transparent);
                image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairB));
            }
            else {
                ((ImageView)bimboLayout.getChildAt(posHairB)).setImageResource(android.R.color.transparent);
                image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(posHairF));
            }
        }
        else if(type.equals(TYPE_HAIRCUT)) {
            ((ImageView)bimboLayout.getChildAt(arrayPosition.get(category))).setImageResource(android.R.color.transparent);
            image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(arrayPosition.get(category)));
        }
        else if(type.equals(TYPE_TINT)) {

            for(Map.Entry<String, Object> skin : arraySkin.entrySet()) {
                // Replaces the last two path segments of each skin picture with the skin type name
                // for cat and the new id: dir/sub/old/7.png with name B and id 12 becomes
                // dir/sub/B/12.png.
                String[] tab = ((CustomMap)skin.getValue()).getString("picture").split("/");
                String s="";
                for(int i =0;i<tab.length-2;i++) {
                    s+=tab[i]+"/";
                }
                s+= tintRel.getString(cat.toString())+"/";

                s+= idCoupe + extension;

                // Each skin layer's view is found through refIdPositionMakeup by its layer id.
                image.load(s).ratio(ratio).into((ImageView)bimboLayout.getChildAt(refIdPositionMakeup.getInteger(skin.getKey())));
            }
        } else {
            image.load(url).ratio(ratio).into((ImageView)bimboLayout.getChildAt(arrayPosition.get(category)));
        }
    }

    /**
     * Handles the purchase result. On success it calls clearmCache for the bimbo URL, advances the
     * tutorial at levels 2, 18 and 26 and shows a success popup whose close leads to the tutorial
     * step or back to the salon; the reward shown is baWin, except for a tattoo purchase with no
     * flagged slot, which shows 0. Known error codes show a matching message, and no money passes
     * the type's title to noBo.
     */
    public void actionValidMakeup(CustomMap response) {
        // valid holds either true or an error code string.
        if (U.isBoolean(response.get("valid")) && response.getBoolean("valid")) {
            clearmCache(Global.getUrlBimbo());
            setHasSaveView(true);

            CustomNotification.clear();
            if (Tutorial.hasTuto(this)) {
                Tutorial tutorial = Tutorial.getInstance();
                int level = tutorial.getLevel(this);
                if (level == 2 || level == 18 || level == 26) {
                    tuto.next(this);
                }
            }

            if (!type.equals(TYPE_TATOO) || arrayChange.contains(true)) {
                SimpleFragment.getInstances("", getString(R.string.HAIRDRESSER_BUY_SUCCESS, baWin)).setOnClickCloseListener(new PopupFragment.OnClickCloseListener() {
                    @Override
                    public void onClickClose(PopupFragment popupFragment) {
                        if (Tutorial.hasTuto(SalonGenericActivity.this)) {
                            validTuto();
                        } else {
                            goToActivity(SalonGenericActivity.this, SalonActivity.class, null, true);
                        }
                        popupFragment.dismiss();
                    }
                }).setPadding(true).show(getSupportFragmentManager());
            } else {
                SimpleFragment.getInstances("", getString(R.string.HAIRDRESSER_BUY_SUCCESS, 0))
                        .setOnClickCloseListener(new PopupFragment.OnClickCloseListener() {
                            @Override
                            public void onClickClose(PopupFragment popupFragment) {
                                if (Tutorial.hasTuto(SalonGenericActivity.this)) {
                                    validTuto();
                                } else {
                                    goToActivity(SalonGenericActivity.this, SalonActivity.class, null, true);
                                }
                                popupFragment.dismiss();
                            }
                        })
                        .setPadding(true)
                        .show(getSupportFragmentManager());
            }
        } else if (response.getString("valid").equals("error_no_money")) {
            if (type.equals(TYPE_HAIRCUT)) {
                noBo(getString(R.string.HAIRDRESSER_TITLE));
            } else if (type.equals(TYPE_MAKEUP)) {
                noBo(getString(R.string.ESTHETICIENNE_MAKEUP_TITLE));
            } else if (type.equals(TYPE_TATOO)) {
                noBo(getString(R.string.TATTOO_TITLE));
            }
        } else if (response.getString("valid").equals("error_edit_makeup")) {
            CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);
        } else if (response.getString("valid").equals("error_edit_tattoo")) {
            CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);
        } else if (response.getString("valid").equals("error_edit_haircut")) {
            CustomToast.show(this, getString(R.string.ERROR_UNKNOWN), false);
        } else if (response.getString("valid").equals("error_not_available")) {
            CustomToast.show(this, getString(R.string.BEAUTE_POPUP_NOT_AVAILABLE), false);
        } else if (response.getString("valid").equals("error_tattoo_disallow")) {
            CustomToast.show(this, getString(R.string.TATTOO_FAIL_DISALLOW), false);
        } else if (response.getString("valid").equals("error_makeup_disallow")) {
            CustomToast.show(this, getString(R.string.ESTHETICIENNE_FAIL_DISALLOW), false);
        } else if (response.getString("valid").equals("error_hair_empty")) {
            CustomToast.show(this, getString(R.string.HAIRDRESSER_BUY_FAIL_EMPTY), false);
        }
    }

    /**
     * Builds and shows the basket popup: one line per slot that differs from the base snapshot (at
     * most one for tint, plus haircut gradient lines), with the total below. addBasketLine adds
     * each line's price to totalPrice and haircut adds price once on top when it has any line;
     * when nothing differs, a basket-empty toast is shown instead.
     */
    public void displayBasket() {
        V v = new V();
        // 2% padding, 21 px on a 1080 px screen.
        int padding = (int) activityWidth * 100 * 2 / 100 / 100;
        LinearLayout complexView = new LinearLayout(this);
        complexView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        complexView.setLayoutParams(params);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout products = new LinearLayout(this);
        products.setOrientation(LinearLayout.VERTICAL);
        products.setBackgroundResource(R.drawable.ui_background_pinklight);
        products.setPadding(padding, padding, padding, padding);
        v.setSize(-1, -2);
        v.set(products, LinearLayout.class);

        v.setSize(-1, -2);
        v.setWeight(0.95f);
        v.setMargin(activityWidth * 2 / 100);
        v.set(scrollView, LinearLayout.class);

        scrollView.addView(products);

        final RelativeLayout total = new RelativeLayout(this);
        total.setPadding(padding, padding, padding, padding);
        total.setBackgroundResource(R.drawable.ui_background_pink2);
        v.setMarginLeft(activityWidth * 2 / 100);
        v.setWeight(1);
        v.setMarginRight(activityWidth * 2 / 100);
        v.setSize(-1, -2);
        v.set(total, LinearLayout.class);

        LinearLayout sousTotal = new LinearLayout(this);
        sousTotal.setOrientation(LinearLayout.HORIZONTAL);
        v.setSize(-2, -2);
        v.addLayoutGravity(Gravity.RIGHT);
        v.set(sousTotal, RelativeLayout.class);

        final TextView labelTotal = new TextView(this);
        labelTotal.setTextColor(0xff88294b);
        labelTotal.setTypeface(null, Typeface.BOLD);
        labelTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 100 * 4.5f / 100 / 100);

        TextView priceTotal = new TextView(this);
        priceTotal.setTextColor(U.getColor(this, R.color.white));
        priceTotal.setTypeface(null, Typeface.BOLD);
        priceTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 100 * 4.5f / 100 / 100);

        // Reset before the lines add their prices.
        totalPrice = 0;
        int i, nbProduct = 0;

        for (i = 0; i < keys.length; i++) {
            // Same comparison as goBack; tint checks only index page.
            if (!type.equals(TYPE_TINT) || type.equals(TYPE_TINT) && i == 0) {
                if(type.equals(TYPE_TINT)){
                    i = page;
                }
                boolean isDifference = true;
                if(!type.equals(TYPE_TATOO) && !type.equals(TYPE_MAKEUP)){
                    if(type.equals(TYPE_TINT)) {
                        if (arrayCurrent.get(i).equals(arrayCurrentBase.get(i)) && pageBase.equals(page)) {
                            isDifference = false;
                        } else {
                            isDifference = true;
                        }
                    } else if(type.equals(TYPE_HAIRCUT)) {
                        if (arrayCurrent.get(i).equals(arrayCurrentBase.get(i)) && arrayCurrentColor.get(i).equals(arrayCurrentColorBase.get(i))) {
                            isDifference = false;
                        } else {
                            isDifference = true;
                        }
                    }

                } else {
                    if(!arrayCurrent.get(i).equals(arrayCurrentBase.get(i))) {
                        isDifference = true;
                    }
                    else  {
                        isDifference = false;
                    }
                }

                if (isDifference) {
                    addBasketLine(i, products, priceTotal, false);
                    nbProduct++;
                }
            }
        }

        if (type.equals(TYPE_HAIRCUT)) {
            for (i = 0; i < keys.length; i++) {
                if (!arrayCurrentGradient.get(i).equals(arrayCurrentGradientBase.get(i)) || !arrayCurrentGradientColor.get(i).equals(arrayCurrentGradientColorBase.get(i))) {
                    addBasketLine(i, products, priceTotal, true);
                    nbProduct++;
                }
            }
        }

        // Example: hair and fringe changed with price 50 and secondaryPrice 20 give 20 from the
        // fringe line plus 50 here, 70 in all; the hair line shows 50 but adds nothing itself.
        if (type.equals(TYPE_HAIRCUT) && nbProduct > 0) {
            totalPrice = totalPrice + price;
        }

        v.setMarginLeft(activityWidth * 2 / 100);
        v.setMarginRight(activityWidth * 2 / 100);
        v.setSize(-1, activityWidth * 20 / 100);
        v.setWeight(0.05f);
        v.set(total, LinearLayout.class);

        complexView.addView(scrollView);
        complexView.addView(total);

        total.addView(sousTotal);

        // After the first layout, fixes the total box height to the label height plus twice the
        // top padding, 60 + 2 * 21 = 102 px for a 60 px label, then removes the listener so it
        // runs once.
        total.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = labelTotal.getHeight() + total.getPaddingTop() * 2;
                total.setLayoutParams(params);
                U.removeGlobalLayoutListener(this, total);
            }
        });

        sousTotal.addView(labelTotal);
        sousTotal.addView(priceTotal);
        labelTotal.setText(getString(R.string.HAIRDRESSER_TOTAL));
        priceTotal.setText(getString(R.string.NB_BO, totalPrice) + " ");

        popup = new CustomPopup(this, null, null);
        popup.addComplexView(complexView);
        popup.addButton(getString(R.string.HAIRDRESSER_BUY),2);

        if (nbProduct > 0) {
            popup.show();
        } else {
            CustomToast.show(this, getString(R.string.MAGASIN_BASKET_IS_CLEAR));
        }
    }

    /**
     * Adds one basket row for slot i: a thumbnail, a colour swatch for haircut, a dotted label,
     * the price and, where allowed, a remove button; gradient selects the haircut gradient slot.
     * The price is added to totalPrice here, except for the haircut hair line, whose base price
     * displayBasket adds.
     */
    private void addBasketLine(int i, final LinearLayout products, final TextView priceTotal, final Boolean gradient) {
        V v = new V();

        final ImageView imageHair = new ImageView(this);
        v.setSize(activityWidth * 100 * 8 / 100 / 100, activityWidth * 100 * 8 / 100 / 100);
        v.setMarginRight(activityWidth * 1 / 100);
        v.set(imageHair, LinearLayout.class);

        final ImageView imageColor = new ImageView(this);
        v.setSize(activityWidth * 100 * 8 / 100 / 100, activityWidth * 100 * 8 / 100 / 100);
        v.setMarginRight(activityWidth * 1 / 100);
        v.set(imageColor, LinearLayout.class);

        ImageView imageFermeture = new ImageView(this);
        imageFermeture.setImageResource(R.drawable.messagerie_delete);
        v.setSize(activityWidth * 100 * 8 / 100 / 100, activityWidth * 100 * 8 / 100 / 100);
        v.setMarginLeft(activityWidth * 2 / 100);
        v.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        v.addLayoutGravity(Gravity.CENTER_VERTICAL);
        v.set(imageFermeture, LinearLayout.class);

        final TextView label = new TextView(this);
        label.setTextColor(U.getColor(this, R.color.darkGray));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 100 * 4.5f / 100 / 100);
        label.setMaxLines(1);

        // Haircut labels are narrower to leave room for the swatch: 35% of the width instead of
        // 45%, 378 px against 486 px at 1080 px.
        if (type.equals(TYPE_HAIRCUT)) {
            v.setSize(activityWidth * 100 * 35 / 100 / 100, -2);
        } else {
            v.setSize(activityWidth * 100 * 45 / 100 / 100, -2);
        }
        v.addLayoutGravity(Gravity.CENTER_VERTICAL);
        v.set(label, LinearLayout.class);

        final TextView price = new TextView(this);
        price.setTextColor(0xffe1628f);
        price.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityWidth * 100 * 4.5f / 100 / 100);
        v.setSize(-2, -2);
        v.addLayoutGravity(Gravity.CENTER_VERTICAL);
        v.set(price, LinearLayout.class);

        final LinearLayout product = new LinearLayout(this);
        product.setOrientation(LinearLayout.HORIZONTAL);
        v.setMarginTop(activityWidth * 1 / 100);
        v.set(product, LinearLayout.class);

        products.addView(product);
        product.addView(imageHair);
        if (type.equals(TYPE_HAIRCUT)) {
            product.addView(imageColor);
        }
        product.addView(label);
        product.addView(price);
        // Remove button for makeup, tattoo and every haircut line except the normal hair line;
        // tint lines get none.
        if (type.equals(TYPE_MAKEUP) || type.equals(TYPE_TATOO) || (type.equals(TYPE_HAIRCUT) && (i > 0 || gradient))) {
            product.addView(imageFermeture);
        }

        // Thumbnails load only for non-zero ids, so empty slots show a blank image.
        if (type.equals(TYPE_MAKEUP)) {
            if (arrayCurrent.get(i) > 0) {
                image.crop(1).load(arrayDirectory.get(i) + String.valueOf(arrayCurrent.get(i)) + extension).loader().into(imageHair);
            }
        } else if (type.equals(TYPE_TATOO)) {
            if (arrayCurrent.get(i) > 0) {
                image.load(arrayDirectory.get(i) + String.valueOf(arrayCurrent.get(i)) + "/vignette" + extension).loader().into(imageHair);
            }
        } else if (type.equals(TYPE_TINT)) {
            insertImage(imageHair,arrayCurrent.get(i).toString(),(int) (activityWidth * 100 * 8 / 100 / 100)).start();

        } else if (type.equals(TYPE_HAIRCUT)) {
            if (!gradient) {
                if (arrayCurrent.get(i) > 0) {
                    image.load(arrayDirectory.get(i) + String.valueOf(arrayCurrent.get(i)) + "/thumbnail-normal.png").loader().into(imageHair);
                    // Swatch URL is the getDirColor directory for normal or gradient followed by
                    // the colour id.
                    image.load(response.getMap("getDirColor").getMap("dir").getString("normal")+String.valueOf(arrayCurrentColor.get(i)) + ".png").loader().into(imageColor);
                }
            } else {
                if (arrayCurrentGradient.get(i) > 0) {
                    image.load(arrayDirectory.get(i) + String.valueOf(arrayCurrentGradient.get(i)) + "/thumbnail-gradient.png").loader().into(imageHair);
                    image.load(response.getMap("getDirColor").getMap("dir").getString("gradient")+String.valueOf(arrayCurrentGradientColor.get(i)) + ".png").loader().into(imageColor);
                }
            }
        }

        String texte = "";
        // Tint uses its single label; other types use the label at i when one exists.
        if(type.equals(TYPE_TINT)) {
            if(textes.length > 0) {
                texte = getString(textes[0]);
            }
        } else {
            if(textes.length > i) {
                texte = getString(textes[i]);
            }
        }
        // Dots pad the label; with one line at most, the row width cuts them off.
        label.setText(texte.concat(".............................................................."));

        // Gradient lines cost thirdPrice, other non-hair haircut lines secondaryPrice, everything
        // else price; an empty slot shows and adds 0.
        if (type.equals(TYPE_HAIRCUT) && gradient) {
            price.setText(getString(R.string.NB_BO, arrayCurrentGradient.get(i).equals(0) ? "0" : thirdPrice.toString()));
            totalPrice += arrayCurrentGradient.get(i).equals(0) ? 0 : thirdPrice;

        } else if (type.equals(TYPE_HAIRCUT) && (i > 0 || gradient)) {
            price.setText(getString(R.string.NB_BO, ((gradient && arrayCurrentGradient.get(i).equals(0)) || (!gradient && arrayCurrent.get(i).equals(0))) ? "0" : secondaryPrice.toString()));
            totalPrice += (gradient && arrayCurrentGradient.get(i).equals(0)) || (!gradient && arrayCurrent.get(i).equals(0)) ? 0 : secondaryPrice;
        } else {
            price.setText(getString(R.string.NB_BO, arrayCurrent.get(i).equals(0) ? "0" : this.price.toString()));
            if (!type.equals(TYPE_HAIRCUT)) {
                totalPrice += arrayCurrent.get(i).equals(0) ? 0 : this.price;
            }
        }

        final int index = i;

        buttonEffect(imageFermeture);
        // Removing a row takes its price off the total, empties the slot, redraws its layer,
        // clears the change flag and drops the row; the total shown is 0 once no rows remain.
        imageFermeture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedButton != null) {
                    selectedButton.setVisibility(View.INVISIBLE);
                }

                // Haircut subtracts a line's price only when its slot was non-empty.
                if (type.equals(TYPE_HAIRCUT)) {
                    if (!gradient && !arrayCurrent.get(index).equals(0)) {
                        totalPrice = totalPrice - secondaryPrice;
                    } else if (gradient && !arrayCurrentGradient.get(index).equals(0)) {
                        totalPrice = totalPrice - thirdPrice;
                    }
                } else {
                    totalPrice = totalPrice - SalonGenericActivity.this.price;
                }

                // Gradient rows pass index + 3 so clicDeselect and changeMakeup act on the
                // gradient slot.
                if (type.equals(TYPE_HAIRCUT) && gradient) {
                    clicDeselect(index + 3);
                } else {
                    clicDeselect(index);
                }

                String url;
                if (type.equals(TYPE_HAIRCUT) && gradient) {
                    url = Global.URL_WEB + arrayDirectorySprites.get(index) + String.valueOf(arrayCurrentGradient.get(index)) + extension;
                    changeMakeup(arrayCurrentGradientColor.get(index).toString(), url, index + 3);
                } else {
                    url = Global.URL_WEB + arrayDirectorySprites.get(index) + String.valueOf(arrayCurrent.get(index)) + extension;
                    changeMakeup(arrayCurrent.get(index).toString(), url, index);
                }

                if (type.equals(TYPE_HAIRCUT) ) {
                    if (!gradient) {
                        arrayChange.set(index, false);
                    } else {
                        arrayChangeGradient.set(index, false);
                    }
                }

                products.removeView(product);
                priceTotal.setText(getString(R.string.NB_BO, products.getChildCount() == 0 ? 0 : totalPrice));
            }
        });
    }

    /**
     * Opens the basket, but only once data has loaded and the type has keys.
     */
    @Override
    public void onValidAction(View view) {
        U.log("KEYS : " + keys.length);
        if (keys.length > 0 && isViewLoad) {
            displayBasket();
        }
    }

    /**
     * Shows the bonus title with the message and level separated by a blank line.
     */
    @Override
    public void onInfoAction(View view) {
        SimpleFragment.getInstances(bonusMessage.getString("type-title"), bonusMessage.getString("module-message").concat("\n\n").concat(bonusMessage.getString("type-level")))
                .setPadding(true)
                .show(getSupportFragmentManager());
    }

    /**
     * Returns an unstarted thread that fetches the tint skin image for identifiant and sets a
     * square crop of it as imageView's background, with a ring drawn on top. The fetch uses page
     * at run time and blocks the thread; on failure it logs and shows the error. The crop starts
     * at 26% of the width and 35% of the height with sides of 22% of the width: a 500 x 800 image
     * gives a 110 px square at (130, 280), then scaled to width.
     */
    public Thread insertImage(final ImageView imageView, final String identifiant, final int width){

        return new Thread(new Runnable(){
            @Override
            public void run(){
                Bitmap bitmap = null;
                try {
                   bitmap = image.load(arrayDirectory.get(page) + tintRel.get(page.toString()) + "/" + identifiant + extension).loader().get();

                } catch (Exception e) {
                    e.printStackTrace();
                    displayError();
                }

                if(bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()*26/100, bitmap.getHeight()*35/100,  bitmap.getWidth()*22/100, bitmap.getWidth()*22/100);

                    bitmap = Bitmap.createScaledBitmap(bitmap, width, width, true);

                    final Bitmap bit = bitmap;

                    // View changes are posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Drawable d = new BitmapDrawable(getResources(), bit);
                            U.setBackground(imageView, d);

                            // beaute_circle_2 marks the current skin, compared with arrayCurrent
                            // at page when the thread finishes; other cells get beaute_circle_1.
                            if (identifiant.equals(arrayCurrent.get(page).toString())) {
                                imageView.setImageResource(R.drawable.beaute_circle_2);
                            } else {
                                imageView.setImageResource(R.drawable.beaute_circle_1);
                            }
                        }
                    });
                }
            }
        });
    }



    /**
     * On screens of high density or more, stretches the first image of each row in the category
     * block, and the row's width, to match their parent. Every child two levels down must be a
     * LinearLayout whose first child is an ImageView, or the casts throw.
     */
    private void resizePutainDeBlocLeft() {
        LinearLayout bloc = (LinearLayout) findViewById(R.id.service_category) ;
        if(bloc != null) {
            int count = bloc.getChildCount() ;
            for(int i= 0; i < count; i++) {
                LinearLayout child0 = (LinearLayout)bloc.getChildAt(i);
                int count1 =  child0.getChildCount();
                for(int j = 0; j < count1; j++) {
                    LinearLayout child1 = (LinearLayout)  child0.getChildAt(j);
                    ImageView child2 = (ImageView) child1.getChildAt(0);

                    if(getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH) {
                        child2.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                        child2.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;

                        child1.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                    }
                }

            }
        }
    }


    /**
     * Scale that makes the rotated bimbo's height span the screen: the screen width in pixels
     * (held in height) over the layout's current height, so 1080 / 1440 = 0.75. The layout must
     * already be measured, since a height of 0 yields infinity.
     */
    private float scaleBimboLarge() {
        int height = getResources().getDisplayMetrics().widthPixels;
        int currentHeight = bimboLayout.getHeight();
        float originalHeight = currentHeight/1.0f;

        float scale = height / originalHeight;

        return scale;
    }
}
