/*
 * Runs a scenery decoration editor. A full-screen MiniGameView shows the scene: a background, the
 * character and object layers, and four border pieces. A side grid lists categories, the products
 * of one category, or the objects already placed, and a bottom toolbar edits the selected object.
 * resume() builds the views and wires the buttons, and displayDeco turns the page response into
 * game components. showItem, the scene rows and the toolbar share selectedObject,
 * anObjectIsSelected and the products counters, and saveDeco turns the components into saveJson.
 * The DecoModel of this package runs the threaded calls, and models.DecoModel reports product
 * info, purchases and character settings to the listener methods.
 */
package lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.profiles.HousingActivity;
import lanvavel.mabimbo.android.fragments.dialog.CheckboxFragment;
import lanvavel.mabimbo.android.fragments.dialog.DecoObjectShowFragment;
import lanvavel.mabimbo.android.fragments.dialog.SearchProductFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.Entities.SettingBox;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.gameEngine.MiniGameView;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;
import lanvavel.mabimbo.android.old.lib.interfaces.NavigationBarInterface;
import lanvavel.mabimbo.android.old.lib.view.CustomAdapter;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements the models.DecoModel listener for product info, purchases and character settings, and
 * the CheckboxFragment listener for the settings dialog result; NavigationBarInterface only adds
 * the empty titleBarRightButtonClickListener.
 */
public class DecoActivity extends CustomFragmentActivity implements NavigationBarInterface, lanvavel.mabimbo.android.models.DecoModel.OnDecoModelListener, CheckboxFragment.OnCheckboxFragmentListener
{

    // variables
    // données de Deco
    public Integer menu;
    /**
     * Cache of product lists keyed by category id. displayObjects fills it and showCategory reads
     * it, so each category is fetched once per resume. onBuy walks every list in it to add bought
     * quantities.
     */
    public CustomMap categoriesContent;
    /**
     * Category rows from the page response; they stay null until displayDeco has set them on the
     * UI thread.
     */
    private ArrayList<CustomMap> categories;
    /**
     * Product list of the category shown in MENU_ADD_OBJECT mode. Each entry carries quantity and
     * nbUsed, and their difference is the number of copies that can still be placed.
     */
    private ArrayList<CustomMap> products;

    // views
    private MiniGameView miniGameView;

    /**
     * Toolbar buttons act on selectedObject; resume lays them out in one row that starts below the
     * visible screen.
     */
    private ImageView buttonFront;
    private ImageView buttonBack;
    private ImageView buttonMirror;
    private ImageView buttonSave;
    private ImageView buttonReturn;
    /**
     * Tabs switch the side grid between the category list and the list of placed objects, and
     * their images change to mark the active tab.
     */
    public ImageView buttonTab1;
    public ImageView buttonTab2;
    private ImageView buttonRemove;
    private ImageView buttonBig;
    private ImageView buttonSmall;
    private ImageView buttonBasket;
    /**
     * The side grid gets a different adapter for each mode: CategoryAdapter, ObjectAddAdapter or
     * ObjectAdapter.
     */
    public GridView gridView;
    /**
     * Bar slid in and out by translateToolbar; resume sets its height from the button size.
     */
    public LinearLayout linearLayoutToolbar;
    /**
     * Found in initBG, not in resume, so translateMenu depends on initBG having run.
     */
    public LinearLayout linearLayoutMenu;

    // données selectionnée
    private ObjetsGC selectedObject;
    /**
     * Open states flip only when the 500 ms slide ends. translateToolbar and translateMenu check
     * them and ignore a slide toward the state already reached.
     */
    private Boolean toolbarIsOpen;
    private Boolean menuIsOpen;
    /**
     * Values for the menu field: MENU_ADD_OBJECT lists one category's products, MENU_CATEGORY
     * lists categories, and MENU_SCENE_OBJECTS lists the objects on the scene.
     */
    public final int MENU_ADD_OBJECT = 1;
    public final int MENU_CATEGORY = 2;
    public final int MENU_SCENE_OBJECTS = 3;
    /**
     * Start position of an object, read and written here only through the accessors near the end
     * of the class.
     */
    private float positionStartObjectX;
    private float positionStartObjectY;
    /**
     * Scene bounds, set in initBG to the whole display and passed to every BackgroundGC built in
     * displayDeco.
     */
    private Rect mRectScene;
    /**
     * Tells the toolbar handlers whether selectedObject holds a selection; every toolbar handler
     * does nothing while it is false.
     */
    public Boolean anObjectIsSelected = false;
    /**
     * JSON text built by saveDeco just before the save call is started.
     */
    public String saveJson;
    /**
     * Extra factor multiplied with an object's own ratio when the zoom buttons rebuild its
     * rectangle; 1 leaves the object's ratio unchanged.
     */
    public float globalRatio = 1;
    /**
     * Percent of the width given to the scene. The menu takes the other 28 percent, and menu
     * slides move by 100 - 72 - 8 = 20 percent.
     */
    public int scenePercentage = 72;

    // données de la scène
    public Integer sceneryId;
    /**
     * Id of the category whose products are shown. It also keys categoriesContent and the saved
     * grid scroll states.
     */
    public String category;
    /**
     * Background component made in displayDeco and handed to every ObjetsGC, including the ones
     * showItem adds later.
     */
    private BackgroundGC gcBackground;
    /**
     * Product ids of removed objects, one entry for each removal; ObjectAddAdapter uses up an
     * entry when it draws that product's row.
     */
    public ArrayList<Integer> productToRemove;
    /**
     * Activity-wide guard so the level 44 tutorial on the first product is shown once, even though
     * refreshListView builds a new ObjectAddAdapter each time.
     */
    private boolean isTutoOk = false;

    /**
     * Second model; its answers come back through the OnDecoModelListener methods below.
     */
    private lanvavel.mabimbo.android.models.DecoModel mDecoModel;

    /**
     * Tag key and value pairs from the page response, handed to the search dialog. A bimap refuses
     * to bind one value to two keys.
     */
    public HashBiMap<String, String> mTags = HashBiMap.create();

    /**
     * Builds the whole screen. Everything after checkSession is skipped without a session, so
     * miniGameView and the button listeners then stay unset.
     */
    @Override
    protected void resume()
    {
        // The category grid is the first mode shown.
        menu = MENU_CATEGORY;

        addHistoryNull();

        // récupération des extras de l'intent
        Bundle bundle = getIntent().getExtras();
        // The id may come as an int or as a string extra. getInt returns -1 when the key is
        // missing or not an int, and then the string is parsed: "12" gives 12, and an absent key
        // gives 0.
        sceneryId = bundle.getInt("sceneryId", -1);
        if(sceneryId < 0) sceneryId = Integer.parseInt(bundle.getString("sceneryId", "0"));

        // chargement layout
        fullScreen = true;
        // Threaded model of this package, used for the page refresh, object lists and saving; it
        // is set, with layout and fullScreen, before launch.
        model = new DecoModel(this);
        layout = R.layout.deco;

        setForceReverseWidthHeight(true);
        launch(false, true);

        if(checkSession())
        {

            mDecoModel = new lanvavel.mabimbo.android.models.DecoModel(this);

            // Help key for this scenery, for example "scenery:12".
            helpKey = "scenery:" + sceneryId;

            // The cache is emptied on every resume, so each category is fetched again the first
            // time it is opened.
            categoriesContent = new CustomMap();

            // initialisation
            gridView = (GridView) findViewById(R.id.deco_gridView);
            FrameLayout frameLayoutBackgroundView = (FrameLayout) findViewById(R.id.deco_frameLayoutBackground);
            linearLayoutToolbar = (LinearLayout) findViewById(R.id.deco_toolbar);
            // The toolbar starts closed, placed below the display, and the menu starts open.
            toolbarIsOpen = false;
            menuIsOpen = true;
            productToRemove = new ArrayList<>();

            // Panels
            buttonRemove = (ImageView) findViewById(R.id.deco_buttonRemove);
            buttonBig = (ImageView) findViewById(R.id.deco_buttonZoomBig);
            buttonSmall = (ImageView) findViewById(R.id.deco_buttonZoomSmall);
            buttonFront = (ImageView) findViewById(R.id.deco_buttonSendFront);
            buttonBack = (ImageView) findViewById(R.id.deco_buttonSendBack);
            buttonMirror = (ImageView) findViewById(R.id.deco_buttonMirror);
            buttonBasket = (ImageView) findViewById(R.id.deco_buttonBasket);
            buttonSave = (ImageView) findViewById(R.id.deco_buttonSave);
            buttonReturn = (ImageView) findViewById(R.id.deco_buttonReturn);
            ImageButton buttonSearch = (ImageButton) findViewById(R.id.deco_buttonSearch);
            ImageButton buttonSetting = (ImageButton) findViewById(R.id.deco_buttonSetting);
            buttonTab1 = (ImageView) findViewById(R.id.deco_buttonTab1);
            buttonTab2 = (ImageView) findViewById(R.id.deco_buttonTab2);

            // Génération effet de clic
            buttonEffect(buttonRemove);
            buttonEffect(buttonBig);
            buttonEffect(buttonSmall);
            buttonEffect(buttonFront);
            buttonEffect(buttonBack);
            buttonEffect(buttonMirror);
            buttonEffect(buttonBasket);
            buttonEffect(buttonSave);
            buttonEffect(buttonReturn);

            // Spec de GridView
            float heightPercentage = 1;
            // Grid gap is 1 percent of activityHeight, cast down to whole pixels: 10 px for 1000.
            float spaceGrid = activityHeight * heightPercentage / 100;
            gridView.setNumColumns(2);
            gridView.setHorizontalSpacing((int) spaceGrid);
            gridView.setVerticalSpacing((int) spaceGrid);

            // generation de la scène et du fond
            initBG();

            // Game View
            miniGameView = new MiniGameView(this, Color.BLACK)
            {
                // The hooks are empty and touch returns false, so this subclass adds no behaviour
                // of its own to the game view.
                @Override
                public void onGameUpdate(long elapsed)
                {

                }

                @Override
                public boolean onGameTouch(MotionEvent event)
                {
                    return false;
                }

                @Override
                public void onGamePreRender(Canvas canvas)
                {

                }

                @Override
                public void onGamePostRender(Canvas canvas)
                {

                }
            };
            // The game view fills the background frame that initBG sized to the display.
            frameLayoutBackgroundView.addView(miniGameView);

            /*
                Ici je dresse tous les onClick possibles
                Expliqué ci dessous
             */

            // On clique sur le bouton "première position"
            buttonFront.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // je réorganise mes menus
                        miniGameView.swapGameComponent(selectedObject, true);
                        // Refreshes the grid so the rows of placed objects follow the new order.
                        refreshListView();

                        // je modifie l'ordre des objects visuellement dans la liste de choix
                        int indexOfObject = miniGameView.getComponents().indexOf(selectedObject);
                        // ObjectAdapter shows component i at row i - 1, since index 0 is the
                        // background, so i - 5 scrolls to four rows above the moved object: index
                        // 9 selects position 4 while the object sits at row 8.
                        gridView.setSelection(indexOfObject - 5);
                    }
                }
            });

            // On clique sur le bouton "dernière position"
            buttonBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // je réorganise mes menus
                        miniGameView.swapGameComponent(selectedObject, false);
                        refreshListView();

                        // je modifie l'ordre des objects visuellement dans la liste de choix
                        int indexOfObject = miniGameView.getComponents().indexOf(selectedObject);
                        // Same scroll rule as the front button, after the object has moved to the
                        // other end of the order.
                        gridView.setSelection(indexOfObject - 5);
                    }
                }
            });

            // On clique sur le bouton "supprimer"
            buttonRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // je supprime l'object de mes menus
                        miniGameView.removeGameComponent(selectedObject);

                        anObjectIsSelected = false;
                        // Ids from showItem have the form productId-count, so the text before the
                        // first dash is the product id: "15-2" queues 15. A non-numeric prefix
                        // throws NumberFormatException, which is printed and queues nothing.
                        String id = selectedObject.getId();
                        String[] tab = id.split("-");
                        try
                        {
                            productToRemove.add(Integer.parseInt(tab[0]));
                        }
                        catch(NumberFormatException e)
                        {
                            e.printStackTrace();
                        }

                        selectedObject = null;
                        // Nothing is selected any more, so the toolbar slides away and the scene
                        // rows are redrawn without the removed object.
                        translateToolbar(1);
                        refreshListView();
                    }
                }
            });

            // On clique sur le bouton "augmenter l'object"
            buttonBig.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // Growth is bounded: the ratio rises in steps of 0.1 only while it is
                        // below 1.2.
                        if(selectedObject.ratio < 1.2)
                        {
                            //mémorisation de l'object
                            selectedObject.ratio += 0.1f;

                            // The rectangle is rebuilt from the unchanged top-left corner, so the
                            // object grows right and down. A 200x100 bitmap at ratio 1.1 with
                            // globalRatio 1 gives a 220x110 rectangle.
                            float ratio = selectedObject.ratio * globalRatio;
                            // création d'une matrice d'échelle
                            Matrix matrix = new Matrix();
                            matrix.postScale(ratio, ratio);

                            float posX = selectedObject.mRect.left;
                            float posY = selectedObject.mRect.top;

                            //Rectangle de l'object
                            selectedObject.mRect = new RectF(posX, posY, posX + selectedObject.mBitmap.getWidth() * ratio, posY + selectedObject.mBitmap.getHeight() * ratio);
                        }
                    }
                }
            });

            // On clique sur le bouton "diminuer l'object"
            buttonSmall.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // Shrinking happens only while the ratio is above 0.6. From 1.0, a 200x100
                        // bitmap's rectangle becomes about 180x90 at ratio 0.9.
                        if(selectedObject.ratio > 0.6)
                        {
                            //mémorisation de l'object
                            selectedObject.ratio -= 0.10;

                            float ratio = selectedObject.ratio * globalRatio;
                            // création d'une matrice d'échelle
                            Matrix matrix = new Matrix();
                            matrix.postScale(ratio, ratio);

                            float posX = selectedObject.mRect.left;
                            float posY = selectedObject.mRect.top;

                            //Rectangle de l'object
                            selectedObject.mRect = new RectF(posX, posY, posX + selectedObject.mBitmap.getWidth() * ratio, posY + selectedObject.mBitmap.getHeight() * ratio);
                        }
                    }
                }
            });

            // On clique sur le bouton "miroir"
            buttonMirror.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // The flag is toggled first, then setMirror flips the bitmap currently
                        // shown, so each press mirrors the image again.
                        selectedObject.setIsMirror(!selectedObject.getIsMirror());
                        setMirror(selectedObject);
                    }
                }
            });

            // On clique sur le bouton "magasin"
            buttonBasket.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Si je détiens un object quelconque
                    if(anObjectIsSelected)
                    {
                        // Je recupere l'id de l'object sous la forme productId-id de déco
                        String[] objectIdAndId = selectedObject.getId().split("-");
                        // Product id is the number before the dash in the object id.
                        int productId = Integer.parseInt(objectIdAndId[0]);

                        Product product = new Product();
                        product.setName(selectedObject.name);
                        product.setId(productId);
                        product.setImg(selectedObject.getUrl());

                        // Set to false here and back to true in onLoadProductInfo, which receives
                        // the answer to this request.
                        mCanFinishLoad = false;
                        mDecoModel.loadProductInfo(product);
                    }
                }
            });

            // On clique sur le bouton "sauvegarder"
            buttonSave.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Asks for confirmation. The popup's only button is OUI, and saving happens in
                    // its listener.
                    popup = new CustomPopup(DecoActivity.this, "", getString(R.string.DECORATION_SAVE_QUESTION));
                    popup.addButton(getString(R.string.OUI), null);
                    popup.show();

                    popup.getButton(0).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            popup.closePopup();
                            saveDeco();

                            if(Tutorial.hasTuto(DecoActivity.this))
                            {
                                Tutorial tuto = Tutorial.getInstance(DecoActivity.this);
                                // In tutorial level 44, the notifications shown through
                                // CustomNotification are cleared once the save has started.
                                if(tuto.getLevel() == 44) {
                                    CustomNotification.clear();
                                }
                            }
                        }
                    });
                }
            });

            // On clique sur le bouton "parametre"
            buttonSetting.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The answer comes back in onShowSettingCharacters, which opens the checkbox
                    // dialog.
                    mDecoModel.getSettingCharacterForScenery(sceneryId);
                }
            });

            // On clique sur le bouton "aller en arrière"
            buttonReturn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    goBack();
                }
            });

            // On clique sur le bouton "aller sélectionner des produits"
            buttonTab1.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Reopens the menu if it was hidden; translateMenu ignores the call when the
                    // menu is already open.
                    translateMenu(-1);
                    buttonTab1.setImageResource(R.drawable.deco_tab_cat_select);
                    buttonTab2.setImageResource(R.drawable.deco_tab_scene);

                    // From a product list or the scene list, the grid goes back to categories with
                    // a new adapter. In category mode, only the column count is reset.
                    if(menu == MENU_ADD_OBJECT)
                    {
                        menu = MENU_CATEGORY;
                        gridView.setNumColumns(2);

                        CategoryAdapter adapter = new CategoryAdapter(DecoActivity.this, DecoActivity.this);
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    else if(menu == MENU_CATEGORY)
                    {
                        gridView.setNumColumns(2);
                    }
                    else if(menu == MENU_SCENE_OBJECTS) //retour à l'étape précedente
                    {
                        gridView.setNumColumns(2);
                        menu = MENU_CATEGORY;

                        CategoryAdapter adapter = new CategoryAdapter(DecoActivity.this, DecoActivity.this);
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // OnClick sur le boutton "selectionner sur scene"
            buttonTab2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    translateMenu(-1);
                    buttonTab1.setImageResource(R.drawable.deco_tab_cat);
                    buttonTab2.setImageResource(R.drawable.deco_tab_scene_select);
                    // Opens the menu the same way as the first tab, then shows placed objects in
                    // one column.
                    menu = MENU_SCENE_OBJECTS;
                    gridView.setNumColumns(1);
                    refreshListView();
                }
            });

            // Design des icones
            V lb = new V();
            // Sizes come from activityHeight. For 1000 px, a button is 80 by 54.7 with gaps of 10,
            // and the seven-button toolbar is 7*80 + 8*10 = 640 wide and 74.7 high.
            float widthButton = activityHeight * 8 / 100;
            float heightButton = activityHeight * 5.47f / 100;
            int space = (int) activityHeight / 100;
            float toolbarWidth = widthButton * 7 + space * 8;
            float toolbarHeight = heightButton + space * 2;

            //Dimension de la toolbar
            linearLayoutToolbar.getLayoutParams().height = (int) toolbarHeight;

            // Positionnement des icones sous la scène
            lb.setMarginLeft(activityHeight * (scenePercentage + 8) / 100 / 2 - toolbarWidth / 2);
            // The left margin just set centres the toolbar on 80 percent of activityHeight:
            // 1000*80/100/2 - 640/2 = 80. A top margin of display.height puts the toolbar below
            // the screen, which matches the closed state.
            lb.setMarginTop(display.height);
            lb.set(linearLayoutToolbar);

            // toolbar
            lb.setSize(widthButton, heightButton);
            // Each toolbar button gets the same size, a left gap and vertical centring, and the
            // settings are applied again before each set call.
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonRemove);

            lb.setSize(widthButton, heightButton);
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonBig);

            lb.setSize(widthButton, heightButton);
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonSmall);

            lb.setSize(widthButton, heightButton);
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonFront);

            lb.setSize(widthButton, heightButton);
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonBack);

            lb.setSize(widthButton, heightButton);
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonMirror);

            lb.setSize(widthButton, heightButton);
            lb.setMarginLeft(space);
            lb.addLayoutGravity(Gravity.CENTER_VERTICAL);
            lb.set(buttonBasket);

            // menu
            lb.setSize(widthButton, widthButton);
            // Tabs are square, widthButton on each side.
            lb.set(buttonTab1);

            lb.setSize(widthButton, widthButton);
            lb.set(buttonTab2);

            // Side buttons keep the button width and wrap their height, with a one-percent gap on
            // the left and top.
            lb.setSize(widthButton, ViewGroup.LayoutParams.WRAP_CONTENT);
            lb.setMarginLeft(space);
            lb.setMarginTop(space);
            lb.set(buttonSave);

            lb.setSize(widthButton, ViewGroup.LayoutParams.WRAP_CONTENT);
            lb.setMarginLeft(space);
            lb.setMarginTop(space);
            lb.set(buttonReturn);

            lb.setSize(widthButton, ViewGroup.LayoutParams.WRAP_CONTENT);
            lb.setMarginLeft(space);
            lb.setMarginTop(space);
            lb.set(buttonSearch);

            lb.setSize(widthButton, ViewGroup.LayoutParams.WRAP_CONTENT);
            lb.setMarginLeft(space);
            lb.setMarginTop(space);
            lb.set(buttonSetting);

            if(Tutorial.hasTuto(this))
            {
                Tutorial tuto = Tutorial.getInstance(this);

                if(tuto.getLevel() == 44)
                {
                    // Tutorial level 44 blocks leaving. Return is disabled and tinted, and save
                    // loses its listener while it stays enabled. manageButton reconnects save once
                    // a placeable object is selected.
                    buttonReturn.setEnabled(false);
                    buttonReturn.setOnClickListener(null);
                    buttonReturn.setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);

                    buttonSave.setEnabled(true);
                    buttonSave.setOnClickListener(null);
                    buttonSave.setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);
                }
            }

            // Starts the page load on the model's thread.
            model.runThread(DecoModel.CALL_REFRESH_PAGE);
        }
    }

    // Glissement de la Toolbar
    public void translateToolbar(final int sens)
    {
        // Positive sens hides the toolbar and negative sens shows it. The call does nothing unless
        // the toolbar is in the opposite state, so sens 1 while closed is ignored.
        if(toolbarIsOpen && sens > 0 || !(toolbarIsOpen) && sens < 0)
        {
            // Design des icones
            float widthButton = activityHeight * 8 / 100;
            float heightButton = activityHeight * 5.47f / 100;
            int space = (int) activityHeight / 100;
            float toolbarWidth = widthButton * 7 + space * 8;
            // Recomputed with the same formulas as in resume, so both places must change together.
            float toolbarHeight = heightButton + space * 2;

            //Glissement de la toolbar
            int fromY = (int) toolbarHeight * sens;
            int toY = 0;
            if(sens > 0)
            {
                toY = fromY;
                fromY = 0;
            }
            final TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);

            // Si je glisse la toolbar hors de l'ecran
            if(sens > 0)
            {
                // Fill-after holds the moved position until the delayed task, timed to the 500 ms
                // duration, repositions the view with margins.
                animation.setDuration(500);
                animation.setFillAfter(true);

                Handler handler = new Handler();
                // Margins and the open flag change only when the animation ends; during those 500
                // ms the guard above still sees the old state.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Positionnement des icones sous la scène
                        V lb = new V();
                        lb.setMarginLeft(activityHeight * (scenePercentage + 8) / 100 / 2 - toolbarWidth / 2);
                        // Back below the display, where resume first placed it.
                        lb.setMarginTop(display.height);
                        lb.set(linearLayoutToolbar);

                        // Je bascule l'état de la toolbar
                        toolbarIsOpen = !toolbarIsOpen;
                    }
                }, animation.getDuration());

                linearLayoutToolbar.startAnimation(animation);
            }

            // Si je glisse en faisant apparaitre la toolbar
            else if(sens < 0)
            {
                animation.setDuration(500);
                animation.setFillAfter(true);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        V lb = new V();
                        lb.setSize(toolbarWidth, toolbarHeight);
                        lb.setMarginLeft(activityHeight * (scenePercentage + 8) / 100 / 2 - toolbarWidth / 2);
                        // Open position: the toolbar's bottom edge meets the bottom of the
                        // display.
                        lb.setMarginTop(display.height - toolbarHeight);
                        lb.set(linearLayoutToolbar);

                        toolbarIsOpen = !toolbarIsOpen;
                    }
                }, animation.getDuration());

                linearLayoutToolbar.startAnimation(animation);
            }
        }
    }

    public void translateMenu(final int sens)
    {
        if(menuIsOpen && sens > 0 || !(menuIsOpen) && sens < 0)
        {
            // Slide distance is 20 percent of the display width, with the sign of sens: 1920 gives
            // 1920*20/100 = 384, positive to hide and -384 to show.
            final int translateX = display.getWidth() * (100 - scenePercentage - 8) / 100 * sens;

            //Glissement du menu
            TranslateAnimation animation = new TranslateAnimation(0, translateX, 0, 0);

            animation.setDuration(500);
            animation.setFillAfter(true);

            Handler handler = new Handler();
            // As with the toolbar, the margins and the flag change once the 500 ms slide ends.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // si je cache le menu
                    if(sens > 0)
                    {
                        buttonTab1.setImageResource(R.drawable.deco_tab_cat);
                        buttonTab2.setImageResource(R.drawable.deco_tab_scene);
                    }

                    // The animation is cleared before the margins are set, so its fill-after
                    // offset is not added on top of the new margin.
                    linearLayoutMenu.clearAnimation();

                    V lb = new V();
                    if(sens < 0)
                    {
                        lb.setMarginRight(0);
                    }
                    else
                    {
                        // A hidden menu sits at a negative right margin, such as -384, which
                        // pushes 20 of its 28 percent width off screen.
                        lb.setMarginRight(-translateX);
                    }
                    lb.set(linearLayoutMenu);

                    // Je bascule l'état du menu
                    menuIsOpen = !menuIsOpen;
                }
            }, animation.getDuration());

            linearLayoutMenu.startAnimation(animation);
        }
    }

    // Organisation et preparation de la sauvegarde
    private void saveDeco()
    {
        // Tout réinitialiser à zero
        saveJson = "";

        // mettre au bon format les attributs de tous les object
        saveJson += "{\"background\":{\"x\":" + 0 + ",\"y\":" + 0 + "}";

        // uniqId is sized for all components, but only ObjetsGC entries fill it, at index
        // cpObject; the slots that are not filled stay null.
        String[] uniqId = new String[miniGameView.getComponents().size()];
        int cpObject = 0;

        // The output looks like
        // {"background":{"x":0,"y":0},"15-2":{"x":..,"y":..,"z":..,"s":100,"m":0}}, with one entry
        // for each object in component order.
        for(GameComponent component : miniGameView.getComponents())
        {
            // si l'object est une instance précise
            if(component instanceof ObjetsGC)
            {
                ObjetsGC currentObject = (ObjetsGC) component;

                // récupération des attributes
                int x = (int) currentObject.rootX;
                // The root position is stored rather than the rectangle, cast down to whole
                // numbers.
                int y = (int) currentObject.rootY;
                String m = "0";
                if(currentObject.getIsMirror())
                {
                    m = "1";
                }

                String id = currentObject.getId();
                // A repeated id gets the counter added to it so that JSON keys stay distinct: a
                // second "15-2" at counter 1 becomes "15-21".
                if(Arrays.asList(uniqId).contains(id))
                {
                    id += cpObject;
                }
                uniqId[cpObject] = id;

                // Formater les attributs
                saveJson += ",\"" + id + "\":{\"x\":" + x + ",\"y\":" + y + ",\"z\":" + (int) currentObject.z + ",\"s\":" + (int) (currentObject.ratio * 100) + ",\"m\":" + m + "}";
                // s is the ratio in percent, so ratio 1 gives 100, and m is 1 for a mirrored
                // object and 0 otherwise.
                cpObject++;
            }
        }
        saveJson += "}";
        // The save request runs on the model's thread once saveJson is complete.
        model.runThread(DecoModel.CALL_SAVE);
    }

    // Activation des boutons selon l'objet sélectionné
    public void manageButton()
    {
        // With no selection, or with a character layer (bimbo, mari or animal) selected, the edit
        // buttons are disabled. Front and back are not changed here.
        if(selectedObject == null || selectedObject.getId().equals("bimbo") || selectedObject.getId().equals("mari") || selectedObject.getId().equals("animal"))
        {
            buttonRemove.setEnabled(false);
            buttonBig.setEnabled(false);
            buttonSmall.setEnabled(false);
            buttonMirror.setEnabled(false);
            buttonBasket.setEnabled(false);
        }
        else
        {
            buttonRemove.setEnabled(true);
            if(Tutorial.hasTuto(this))
            {
                Tutorial tuto = Tutorial.getInstance(this);
                if(tuto.getLevel() == 44)
                {
                    // In tutorial level 44, selecting a placeable object shows a hint for 5 s and
                    // locks and tints remove. Save is then wired straight to saveDeco, without the
                    // confirm popup, and its tint is cleared.
                    CustomNotification notif = new CustomNotification(this, getString(R.string.TUTO_6_6_NOTIF_1));
                    notif.showWithDuration(5000);

                    buttonRemove.setEnabled(false);
                    buttonRemove.setOnClickListener(null);
                    buttonRemove.setColorFilter(0xccc54e78, PorterDuff.Mode.SRC_ATOP);

                    buttonSave.setEnabled(true);
                    buttonSave.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            saveDeco();
                        }
                    });
                    buttonSave.setColorFilter(null);
                }
            }
            buttonBig.setEnabled(true);
            buttonSmall.setEnabled(true);
            buttonMirror.setEnabled(true);
            buttonBasket.setEnabled(true);
        }
    }

    // Affichage des categories dans le menu
    private void showCategory(final String id)
    {
        // Products are shown in one column.
        gridView.setNumColumns(1);

        category = id;

        // Null means the category has never been fetched. The fetch reads the category field set
        // just above, and displayObjects stores its result under that key.
        if(categoriesContent.get(id) == null)
        {
            model.runThread(DecoModel.CALL_GET_OBJECTS);
        }
        else
        {
            // The cached list is reused as it is, counters included.
            products = categoriesContent.getArrayOfCustomMap(id);
            if(products.size() == 0)
            {
                CustomToast.show(this, getString(R.string.DECORATION_CATEGORY_NONE), false);
            }
            refreshListView();
        }
    }
    /*
            main response
     */

    public void displayDeco(final CustomMap response)
    {
        // Tags are cleared, then added in key order through a TreeSet, with each value stored as a
        // string.
        mTags.clear();
        CustomMap t = response.getMap("tags");

        SortedSet<String> keys = new TreeSet<String>(t.keySet());
        for(String key : keys)
        {
            // HashBiMap.put throws IllegalArgumentException if the value is already bound to
            // another key.
            mTags.put(key, t.get(key).toString());
        }

        final ArrayList<CustomMap> currentLayers = new ArrayList<>();

        // Each layer map gets its own key as "id". Character layers get a picture URL built from
        // the response's dressId (dressId2 for mari), with -quality:qhd replaced by -quality:hd.
        // The background layer is left out of the list.
        for(Map.Entry<String, Object> object : response.getMap("layers").entrySet())
        {
            ((CustomMap) object.getValue()).put("id", object.getKey());

            if(object.getKey().equals("bimbo"))
            {
                ((CustomMap) object.getValue()).put("picture", Global.getUrlBimbo(new ArrayList<>(Collections.singleton("dressId:" + response.getInteger("dressId")))).replace("-quality:qhd", "-quality:hd"));
                currentLayers.add((CustomMap) object.getValue());
            }
            else if(object.getKey().equals("mari"))
            {
                ((CustomMap) object.getValue()).put("picture", Global.getUrlBoyfriend(new ArrayList<>(Collections.singleton("dressId:" + response.getInteger("dressId2")))).replace("-quality:qhd", "-quality:hd"));
                currentLayers.add((CustomMap) object.getValue());
            }
            else if(object.getKey().equals("animal"))
            {
                ((CustomMap) object.getValue()).put("picture", Global.getUrlPet(new ArrayList<>(Collections.singleton("dressId:" + response.getInteger("dressId")))).replace("-quality:qhd", "-quality:hd"));
                currentLayers.add((CustomMap) object.getValue());
            }
            else if(!object.getKey().equals("background"))
            {
                currentLayers.add((CustomMap) object.getValue());
            }
        }

        // After this sort, both the bitmap loop and the component loop walk currentLayers, so
        // bitmaps.get(cp) belongs to the layer at cp.
        U.quicksort(currentLayers, 0, currentLayers.size() - 1);

        // preloader
        onLoad();

        // on créée un nouveau thread afin de charger les différentes images hors du thread UI
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // background de la scene
                Bitmap bitmapBackground = image.load(response.getMap("layers").getMap("background").getString("picture")).get();

                // boucle dans la map des objects de la scene
                // chargement des images
                final ArrayList<Bitmap> bitmaps = new ArrayList<>();
                // Image loads block, so they run on this worker thread; the views and game
                // components are touched only inside runOnUiThread below.
                for(CustomMap object : currentLayers)
                {
                    // Mirroring is requested only when more.mirror is the string "1"; a missing
                    // value loads the image unmirrored.
                    boolean hasMirror = object.getMap("more").getString("mirror") != null && object.getMap("more").getString("mirror").equals("1");
                    Bitmap bitmap = image.load(object.getString("picture")).mirror(hasMirror).get();

                    bitmaps.add(bitmap);
                }

                DecoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // création de l'image de scene
                        gcBackground = new BackgroundGC(DecoActivity.this, mRectScene, miniGameView.getComponents(), response.getMap("layers").getMap("background").getString("picture"), bitmapBackground);
                        // Components are added in a fixed order: the background first at index 0,
                        // then each layer, then the four borders last. ObjectAdapter's offsets,
                        // the front/back scroll and showItem's swap depend on this layout.
                        miniGameView.addGameComponent(gcBackground);

                        // ajout de chaque object sur la scene
                        int cp = 0;
                        for(CustomMap object : currentLayers)
                        {
                            // Each object takes the layer's stored x, y and z and the mirror and
                            // scale values of its more map, with the bitmap loaded for the same
                            // index.
                            ObjetsGC objectBimbo = new ObjetsGC(DecoActivity.this, object.getString("picture"), object.getString("id"), object.getInteger("x"), object.getInteger("y"), object.getInteger("z"), miniGameView.getComponents(), gcBackground, object.getMap("more").getInteger("mirror"), object.getMap("more").getInteger("scale"), bitmaps.get(cp));
                            objectBimbo.setName(object.getMap("more").getString("name"));
                            miniGameView.addGameComponent(objectBimbo);
                            cp++;
                        }
                        // Four border pieces are built without bitmaps and told apart by "left",
                        // "right", "top" and "bottom".
                        BackgroundGC backgroundLeft = new BackgroundGC(DecoActivity.this, mRectScene, miniGameView.getComponents(), "left", null);
                        BackgroundGC backgroundRight = new BackgroundGC(DecoActivity.this, mRectScene, miniGameView.getComponents(), "right", null);
                        BackgroundGC backgroundTop = new BackgroundGC(DecoActivity.this, mRectScene, miniGameView.getComponents(), "top", null);
                        BackgroundGC backgroundBottom = new BackgroundGC(DecoActivity.this, mRectScene, miniGameView.getComponents(), "bottom", null);

                        miniGameView.addGameComponent(backgroundLeft);
                        miniGameView.addGameComponent(backgroundRight);
                        miniGameView.addGameComponent(backgroundTop);
                        miniGameView.addGameComponent(backgroundBottom);

                        // Catégories
                        categories = response.getMap("categories").getArrayOfCustomMap("array");

                        // The category grid is built only now, once categories has been set.
                        CategoryAdapter adapter = new CategoryAdapter(DecoActivity.this, DecoActivity.this);
                        gridView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        //Fin du preloading
                        DecoActivity.this.onLoadFinish();
                    }
                });
            }
        }).start();
    }

    public void refreshListView()
    {
        // MENU_CATEGORY makes no adapter here, so the grid keeps the one it already has.
        CustomAdapter adapter = null;

        if(menu == MENU_ADD_OBJECT)
        {
            adapter = new ObjectAddAdapter(this, products, this);
        }
        else if(menu == MENU_SCENE_OBJECTS)
        {
            adapter = new ObjectAdapter(this, miniGameView.getComponents(), this);
        }

        if(adapter != null)
        {
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        // Restores the scroll state that showItem saved for the current category, so going back to
        // a product list keeps its place.
        if(state.containsKey(getClass().getName() + "-" + category))
        {
            U.log("state contains key : " + getClass().getName() + "-" + category);
            gridView.onRestoreInstanceState(state.get(getClass().getName() + "-" + category));
        }
        if(mPositionList.containsKey(category))
        {
        }
    }

    private HashMap<String, Integer> mPositionList = new HashMap<>();

    public void actionSave(CustomMap response)
    {
        // Answer to the save call; false shows the failure toast.
        boolean saveDeco = response.getBoolean("saveDeco");
        if(saveDeco)
        {
            // Paired with showItem's setHasSaveView(false) after each placement.
            setHasSaveView(true);
            CustomToast.show(this, getString(R.string.DECORATION_SAVE_SUCCESS), true);

            // vérification du tuto
            if(Tutorial.hasTuto(this))
            {
                final Tutorial tuto = Tutorial.getInstance(this);

                if(tuto.getLevel() == 44)
                {
                    // Tutorial level 44 moves to its next step and points at the return button.
                    // Tapping it moves on again, closes the tutorial and opens HousingActivity.
                    tuto.next();
                    tuto
                            .setView(buttonReturn)
                            .setOnActionClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    tuto.next();
                                    tuto.close();

                                    goToActivity(DecoActivity.this, HousingActivity.class);
                                }
                            })
                            .show(getSupportFragmentManager());
                }
            }
        }
        else
        {
            CustomToast.show(this, getString(R.string.DECORATION_SAVE_FAIL), false);
        }
    }

    public void displayObjects(final CustomMap response)
    {
        // The grid is looked up again before use.
        gridView = (GridView) findViewById(R.id.deco_gridView);

        // The earlier cached list for this category is read before the cache entry is replaced
        // below.
        ArrayList<CustomMap> lastProducts = categoriesContent.getArrayOfCustomMap(category);

        products = response.getMap("products").getArrayOfCustomMap("array");

        // A response without products gives an empty list, which then shows the empty-category
        // toast.
        if(products == null)
        {
            products = new ArrayList<>();
        }

        if(products.size() == 0)
        {
            CustomToast.show(this, getString(R.string.DECORATION_CATEGORY_NONE), false);
        }

        // Character entries are removed through the iterator, because removing from the list
        // inside a for-each loop would throw.
        Iterator<CustomMap> iterator = products.iterator();
        while(iterator.hasNext())
        {
            CustomMap map = iterator.next();
            if(map.getString("id").equals("bimbo") || map.getString("id").equals("mari") || map.getString("id").equals("animal"))
            {
                iterator.remove();
            }
        }

        // Counters of the earlier copy are carried into the new list by productId, so placements
        // and purchases made since the first fetch survive a refetch such as a new search. An old
        // entry with quantity 3 and nbUsed 1 replaces the new values.
        for(CustomMap p : products)
        {
            if(lastProducts != null && !lastProducts.isEmpty())
            {
                for(CustomMap po : lastProducts)
                {
                    if(po.getInteger("productId").equals(p.getInteger("productId")))
                    {
                        p.put("quantity", po.getInteger("quantity"));
                        p.put("quantite", po.getInteger("quantite"));
                        p.put("nbUsed", po.getInteger("nbUsed"));
                    }
                }
            }
        }

        categoriesContent.put(category, products);

        refreshListView();
    }

    // Détruire le contenu de l'ecran
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The loop variable gc is never given a component, so neither branch runs. Without a
        // session the game view was never made.
        if(miniGameView != null)
        {
            for(GameComponent component : miniGameView.getComponents())
            {
                GameComponent gc = null;

                if(gc instanceof ObjetsGC)
                {
                    ((ObjetsGC) gc).recycle();
                }
                else if(gc instanceof BackgroundGC)
                {
                    ((BackgroundGC) gc).recycle();
                }
            }
        }

        // Drops the scroll states saved by showItem, whose keys contain this class name. A copy is
        // walked, as removing from the map it iterates would throw at the next entry.
        for(Map.Entry<String, Parcelable> entry : new HashMap<>(state).entrySet())
        {
            if(entry.getKey().contains(getClass().getName()))
            {
                state.remove(entry.getKey());
            }
        }

        if(miniGameView != null)
        {
            // The components are dropped and the game loop is told to stop after the saved states
            // are removed.
            miniGameView.getComponents().clear();
            miniGameView.getGameThread().setRunning(false);
        }
    }

    public void initBG()
    {
        // initialisation
        FrameLayout frameLayoutBackgroundView = (FrameLayout) findViewById(R.id.deco_frameLayoutBackground);
        // Called from resume before the game view exists, and it sets mRectScene and
        // linearLayoutMenu, which later code reads.
        linearLayoutMenu = (LinearLayout) findViewById(R.id.deco_menu);
        V lb = new V();

        // Fond d'ecran
        lb.setSize(display.getWidth(), display.getHeight());
        lb.set(frameLayoutBackgroundView);

        // Menu à droite
        lb.setSize(display.getWidth() * (100 - scenePercentage) / 100, display.getHeight());
        // The menu width is 28 percent of the display width, so 1920*28/100 = 537 px with integer
        // math.
        lb.set(linearLayoutMenu);

        // dessin de la scène
        int containerWidthPx = display.getWidth();
        int containerHeightPx = display.getHeight();
        // The scene rectangle covers the whole display from the origin, for example 0,0,1920,1080.
        mRectScene = new Rect(0, 0, containerWidthPx, containerHeightPx);
    }

    // Selection d'une categorie de produit dans le menu
    private class CategoryAdapter extends CustomAdapter
    {
        /*
            Pattern pour la recyclage d'elements dans une liste

            Evite de afficher plusieurs elements dans la liste
            et de ne toujours créer et détruire des constructions d'elements
         */
        private class ViewHolder
        {
            ImageView image;
        }

        private CategoryAdapter(Context context, DecoActivity activity)
        {
            super(context, activity);
        }

        // renvoie le nombre d'éléments dans la liste
        @Override
        public int getCount()
        {
            // Counts the categories that displayDeco set.
            return categories == null ? -1 : categories.size();
        }

        // retourne un element de la liste
        @Override
        public Object getItem(int position)
        {
            return categories.get(position);
        }

        // Ici j'appelle une fonction de recyclage avec l'id de l'element | le recyclage d'element | la vue parent
        @Override
        public View getViewAux(final int position, View convertView, ViewGroup parent)
        {
            // instanciation du pattern de recyclage
            ViewHolder holder;

            // Si la vue de recyclage est vide, alors je génére les elements de l'element de la liste
            if(convertView == null)
            {
                holder = new ViewHolder();
                // Each cell is a RelativeLayout holding a single image.
                convertView = new RelativeLayout(activity);

                holder.image = new ImageView(activity);
                ((RelativeLayout) convertView).addView(holder.image);
                // The image is square: half the side menu width, less two grid gaps. For
                // activityHeight 1000 this is (200 - 2*10)/2 = 90 px.
                float widthListMenu = activityHeight * (100 - scenePercentage - 8) / 100;
                float heightPercentage = 1;
                float spaceGrid = activityHeight * heightPercentage / 100;
                float percentageButtonListSet = 2;
                float buttonGridWidth = (widthListMenu - spaceGrid * percentageButtonListSet) / 2;
                // addView gave the image default layout params, so getLayoutParams is not null at
                // this point.
                holder.image.getLayoutParams().width = (int) buttonGridWidth;
                holder.image.getLayoutParams().height = (int) buttonGridWidth;

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // The drawable is looked up by name from the category id, so id 10 gives
            // deco_category_btn_10; getIdentifier returns 0 when no such drawable exists.
            int id = activity.getResources().getIdentifier("drawable/deco_category_btn_" + categories.get(position).getString("id"), null, activity.getPackageName());
            holder.image.setImageResource(id);

            // The listener is set on every bind, because a recycled cell may have shown another
            // position before.
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // While a product list is shown, tab 1 takes the deco_tab_cat_back image and
                    // tab 2 its unselected image.
                    buttonTab1.setImageResource(R.drawable.deco_tab_cat_back);
                    buttonTab2.setImageResource(R.drawable.deco_tab_scene);
                    menu = MENU_ADD_OBJECT;
                    showCategory(categories.get(position).getString("id"));
                }
            };
            convertView.setOnClickListener(listener);

            if(Tutorial.hasTuto(activity))
            {
                final Tutorial tuto = Tutorial.getInstance(activity);

                // Ici, je prends l'element de la liste avec l'id 10 si je suis au level 44
                if(tuto.getLevel() == 44 && categories.get(position).getString("id").equals("10"))
                {
                    // The tutorial shows no popup or dimmed background. Its action closes the
                    // tutorial, then opens the category just as a tap on the cell does.
                    tuto
                        .noPopup()
                        .noBackground()
                        .setView(holder.image)
                        .setOnActionClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                tuto.close();

                                buttonTab1.setImageResource(R.drawable.deco_tab_cat_back);
                                buttonTab2.setImageResource(R.drawable.deco_tab_scene);
                                menu = MENU_ADD_OBJECT;
                                showCategory(categories.get(position).getString("id"));
                            }
                        })
                        .show(getSupportFragmentManager());
                }
            }

            return convertView;
        }
    }

    // Selection d'un produit dans le menu
    private class ObjectAddAdapter extends CustomAdapter
    {
        /**
         * refreshListView passes products here, so response and the products field are the same
         * list when the counter code below reads products.
         */
        ArrayList<CustomMap> response;

        /*
            Pattern pour le recyclage d'elements dans une liste

            Evite de afficher plusieurs elements dans la liste
            et de ne toujours créer et détruire des constructions d'elements
        */
        private class ViewHolder
        {
            ImageView image;
            TextView nb;
            RelativeLayout opacity;
        }

        ObjectAddAdapter(Context context, ArrayList<CustomMap> response, DecoActivity activity)
        {
            super(context, activity);
            this.response = response;
        }

        // renvoie le nombre d'éléments dans la liste
        @Override
        public int getCount()
        {
            return response.size();
        }

        // retourne un element de la liste
        @Override
        public Object getItem(int position)
        {
            return response.size();
        }

        /*
            Ici j'appelle une fonction de recyclage avec l'id de l'element
            | le recyclage d'element
            | la vue parent
         */

        private boolean hasLoadTuto = false;

        @Override
        @SuppressLint("RtlHardcoded")
        public View getViewAux(final int position, View convertView, ViewGroup parent)
        {
            // instanciation du pattern de recyclage
            ViewHolder holder;

            // Si la vue de recyclage est vide, alors je génére les elements de mon le deco_objects_list_item
            if(convertView == null)
            {
                holder = new ViewHolder();

                // Instanciation de l'element de la liste                   => R.layout.deco_objects_list_item
                convertView = inflater.inflate(R.layout.deco_objects_list_item, parent, false);

                // L'image générée est prise dans l'element de la liste     => .findViewById(R.id.deco_imageCategory);
                holder.image = (ImageView) convertView.findViewById(R.id.deco_imageCategory);

                // texte du nombre d'exemplaires disponibles                => .findViewById(R.id.deco_texteViewNb);
                holder.nb = (TextView) convertView.findViewById(R.id.deco_texteViewNb);

                // opacité de l'ecran afin de simuler une autre couleur      => .findViewById(R.id.deco_opacity);
                holder.opacity = (RelativeLayout) convertView.findViewById(R.id.deco_opacity);


                // Là je crée mon layout
                V layout = new V();

                // Je genère les prorpriété de ma premiere image
                layout.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, activityHeight * 12 / 100);
                // The image height is 12 percent of activityHeight, 120 px for 1000, and the width
                // wraps.
                layout.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
                layout.set(holder.image);

                // génère les positions de l'icone de nombre d'achats
                layout.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.addLayoutGravity(Gravity.BOTTOM);
                layout.addLayoutGravity(Gravity.START);
                layout.setMargin(activityHeight * 1 / 100);
                layout.set(holder.nb);
                int space = (int) activityHeight / 100;
                holder.nb.setPadding(space, space, space, space);
                holder.nb.setVisibility(View.VISIBLE);
                // The count label sits at the bottom-start with a 1 percent margin and padding,
                // and its text size is 2 percent of activityHeight in pixels, 20 px for 1000.
                holder.nb.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityHeight * 2 / 100);
                // génère les positions du overlay sur les elements déjà achetés
                layout.setSize(ViewGroup.LayoutParams.MATCH_PARENT, activityHeight * 12 / 100);
                layout.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
                // The overlay spans the cell width at the image height, so it can cover the image
                // when no copy is left.
                layout.set(holder.opacity);
                // J'attache le holder à la vue
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Si le produit a été retiré de la scène, je mets à jour ses compteurs
            if(productToRemove.contains(products.get(position).getInteger("id")))
            {
                // A queued removal is applied once: this product's counters change, then one
                // matching entry leaves productToRemove so the next redraw does not apply it
                // again. Entries whose product has no row here wait until such a row is drawn.
                products.get(position).put("nbUsed", products.get(position).getInteger("nbUsed") - 1);
                products.get(position).put("quantity", products.get(position).getInteger("quantity") + 1);
                productToRemove.remove(products.get(position).getInteger("id"));
            }

            // modification des parametres d'un element simple de la liste
            convertView.setBackgroundColor(0);
            // Shows the copies left: quantity 3 and nbUsed 1 give "x2".
            holder.nb.setText("x" + (products.get(position).getInteger("quantity") - products.get(position).getInteger("nbUsed")));

            // The overlay shows when no copy is left, that is 0 or less.
            if(products.get(position).getInteger("quantity") - products.get(position).getInteger("nbUsed") > 0)
            {
                holder.opacity.setVisibility(View.GONE);
            }
            else
            {
                holder.opacity.setVisibility(View.VISIBLE);
            }


            // Chargement de l'image dans l'image view
            image.load(response.get(position).getString("img").replace("/qhd/", "/hd/")).loader().into(holder.image);

            // Lorsque l'on clique sur l'image
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showItem(position, response);
                }
            };

            convertView.setOnClickListener(listener);

            // gestion du tuto lors de l'ajout d'un object dans la scene
            if(Tutorial.hasTuto(activity))
            {
                final Tutorial tuto = Tutorial.getInstance(activity);

                // Si cet element est le premier de la liste et que je suis au level 44
                if(tuto.getLevel() == 44 && position == 0 && !(hasLoadTuto) && !(isTutoOk))
                {
                    // Only the first row gets the tutorial, once per adapter and once per activity
                    // through isTutoOk; its action places the product just as a tap does.
                    isTutoOk = true;
                    hasLoadTuto = true;
                    tuto
                        .noBackground()
                        .noPopup()
                        .setView(convertView)
                        .setOnActionClickListener(new View.OnClickListener() // Lorsque l'on clique dessus
                        {
                            @Override
                            public void onClick(View v)
                            {
                                tuto.close(); // je ferme le tuto
                                showItem(position, response); // et j'affiche mon nouvel objet a placer dans la scene
                            }
                        })
                        .show(getSupportFragmentManager());
                }
            }

            return convertView;
        }
    }

    // Visuel d'un produit dans le menu
    private void showItem(final int position, final ArrayList<CustomMap> response)
    {
        U.log("state add key : " + DecoActivity.class.getName() + "-" + category);
        // The grid's scroll state is saved per category under this class name, to be restored by
        // refreshListView and removed in onDestroy.
        state.put(DecoActivity.class.getName() + "-" + category, gridView.onSaveInstanceState());

        // test si on dispose de l'object en question au niveau du nombre
        if(products.get(position).getInteger("quantity") - products.get(position).getInteger("nbUsed") > 0)
        {
            // position initiale de l'objet sur la scène
            final int x = (int) (activityHeight * 25 / 100);
            // The starting position is 25 percent of activityHeight for x and 25 percent of
            // activityWidth for y.
            final int y = (int) (activityWidth * 25 / 100);
            // res is the number of copies left before this placement, and it becomes the id
            // suffix. Product 15 with quantity 3 and nbUsed 1 is placed as "15-2", and the next
            // copy as "15-1".
            final int res = products.get(position).getInteger("quantity") - products.get(position).getInteger("nbUsed");

            // The bitmap is fetched on a worker thread and the component is built on the UI
            // thread. When no copy is left, the method only saves the scroll state.
            new Thread(
                new Runnable()
                {
                    @Override
                    public void run()
                    {
                        U.log("Deco item", response.toString());
                        final Bitmap bp = image.load(response.get(position).getString("img").replace("/qhd/", "/hd/")).get();

                        DecoActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // z is one more than the component count. Mirror and scale are
                                // passed as 0, then ratio and mirror are set again right after.
                                final ObjetsGC object = new ObjetsGC(DecoActivity.this, response.get(position).getString("img").replace("/qhd/", "/hd/"), response.get(position).getString("id") + "-" + res, x, y, miniGameView.getComponents().size() + 1, miniGameView.getComponents(), gcBackground, 0, 0, bp);
                                object.setName(response.get(position).getString("name"));
                                miniGameView.addGameComponent(object);

                                //Apparition de l'object en 1er position
                                Collections.swap(miniGameView.getComponents(), miniGameView.getComponents().size() - 1, miniGameView.getComponents().size() - 5);

                                // After the swap above, the new object sits just before the four
                                // borders, which stay the last four entries. With 7 components,
                                // adding one makes 8, and indices 7 and 3 swap.
                                translateToolbar(-1);
                                anObjectIsSelected = true;

                                // The previous selection is cleared so that only one object is
                                // highlighted at a time.
                                if(selectedObject != null)
                                {
                                    selectedObject.setIsSelected(false);
                                }

                                object.setIsSelected(true);
                                object.ratio = 1;
                                object.setIsMirror(false);
                                selectedObject = object;
                                manageButton();
                                // One more copy in use lowers the count shown in this product's
                                // row.
                                products.get(position).put("nbUsed", products.get(position).getInteger("nbUsed") + 1);

                                setHasSaveView(false);
                                refreshListView();
                                DecoActivity.this.onLoadFinish();
                            }
                        });
                    }
                }).start();
        }
    }

    /**
     * Flips the object's bitmap horizontally by replacing it with a filtered copy drawn through a
     * matrix whose x scale is -1.
     */
    public static void setMirror(ObjetsGC selectedObject)
    {
        // création d'une matrice de miroir
        Matrix my = new Matrix();
        // Matrix values are read row by row, so -1 in the first slot negates x and keeps y.
        float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
        my.setValues(mirrorY);

        // création d'une matrice de renversement
        Matrix matrix = new Matrix();
        matrix.postConcat(my);

        // application de la matrice sur le bitmap de l'object
        selectedObject.setBitmap(Bitmap.createBitmap(selectedObject.getBitmap(), 0, 0, selectedObject.getBitmap().getWidth(), selectedObject.getBitmap().getHeight(), matrix, true));
    }

    // Affichages de la liste des produits de la scéne
    class ObjectAdapter extends CustomAdapter
    {
        /*
            Pattern pour le recyclage d'elements dans une liste

            Evite de afficher plusieurs elements dans la liste
            et de ne toujours créer et détruire des constructions d'elements
        */
        private class ViewHolder
        {
            ImageView image;
        }

        /**
         * The game view's component list: index 0 is the background and the last four entries are
         * the borders.
         */
        List<GameComponent> objectList;

        ObjectAdapter(Context context, List<GameComponent> list, DecoActivity activity)
        {
            super(context, activity);
            objectList = list;
        }

        // renvoie le nombre d'éléments dans la liste
        @Override
        public int getCount()
        {
            // The background and four borders are left out, so 1 background + 3 objects + 4
            // borders = 8 components give 3 rows.
            return objectList.size() - 5;
        }

        // retourne un element de la liste
        @Override
        public Object getItem(int position)
        {
            // Row p maps to component p + 1, which skips the background.
            return position >= objectList.size() ? null : objectList.get(position + 1);
        }

        /*
            Ici j'appelle une fonction de recyclage avec l'id de l'element
            | le recyclage d'element
            | la vue parent
         */
        @Override
        public View getViewAux(final int position, View convertView, ViewGroup parent)
        {
            // instanciation du pattern de recyclage
            ViewHolder holder;

            // Si la vue de recyclage est vide, alors je génére les elements de l'element de la liste
            if(convertView == null)
            {
                holder = new ViewHolder();

                // l'instanciation se passe au niveau de la vue relative car le composant de base sera une image View
                convertView = new RelativeLayout(activity);

                // heredité de ViewHolder -> defini une image view
                holder.image = new ImageView(activity);

                // je crée mon image
                ((RelativeLayout) convertView).addView(holder.image);

                // je crée un paramètre d'image à ajouter à la image View
                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (activityHeight * 12 / 100));
                // The image is 12 percent of activityHeight tall and centred horizontally in the
                // cell.
                rl.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // J'applique les paramètres à l'image View et j'attache le holder à la vue
                holder.image.setLayoutParams(rl);
                convertView.setTag(holder);
            }
            else
            {
                // Si la vue de recyclage n'est pas vide donc déjà instanciée
                holder = (ViewHolder) convertView.getTag();
            }

            // L'element de la liste courante est un ObjectGC alors
            if(objectList.get(position + 1) instanceof ObjetsGC)
            {
                // je décide de la couleur de mon image View (sprite d'indication dans la liste des objects ajoutés à la scéne)
                if(((ObjetsGC) objectList.get(position + 1)).getIsSelected())
                {
                    // A pink background marks the row of the selected object.
                    convertView.setBackgroundResource(R.color.pink);
                }
                else
                {
                    convertView.setBackgroundColor(0);
                }

                // je charge l'image dans la vue
                image.load(((ObjetsGC) objectList.get(position + 1)).getUrl()).loader().into(holder.image);

                // Lorsque l'on clique sur l'image
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Si l'object selectionné est l'object courrant
                        if(((ObjetsGC) objectList.get(position + 1)).getIsSelected())
                        {
                            // Je cache la toolbar
                            translateToolbar(1);
                            // Tapping the selected row deselects it and hides the toolbar;
                            // selectedObject keeps its value.
                            anObjectIsSelected = false;

                            // Je deselectionne mon object
                            ((ObjetsGC) objectList.get(position + 1)).setIsSelected(false);
                        }
                        else
                        {
                            // j'affiche la toolbar
                            translateToolbar(-1);
                            // Tapping another row moves the selection to that object, shows the
                            // toolbar and updates which buttons are enabled.
                            anObjectIsSelected = true;

                            // Si je détiens un object donc je le deselectionne
                            if(selectedObject != null)
                            {
                                selectedObject.setIsSelected(false);
                            }

                            // Je selectionne l'object courant
                            ((ObjetsGC) objectList.get(position + 1)).setIsSelected(true);

                            // Je mémorise l'object selectionné
                            selectedObject = ((ObjetsGC) objectList.get(position + 1));

                            // Met à jour la disponibilité des boutons
                            manageButton();
                        }

                        // permet de mettre ajour l'adapter abstract pour prendre en compte les données changées
                        notifyDataSetChanged();
                    }
                });
            }

            return convertView;
        }
    }

    // Renvoie la vue active
    public MiniGameView getMiniGameView()
    {
        return miniGameView;
    }

    // Définit la vue de jeu
    public void setMiniGameView(MiniGameView miniGameView)
    {
        this.miniGameView = miniGameView;
    }

    // Renvoie l'objet selectionné
    public ObjetsGC getSelectedObject()
    {
        return selectedObject;
    }

    // Définit l'objet selectionné
    public void setSelectedObject(ObjetsGC selectedObject)
    {
        this.selectedObject = selectedObject;
    }

    // Renvoie la liste de produits
    public GridView getListView()
    {
        return gridView;
    }

    // Définit la liste de produits
    public void setListView(GridView gridView)
    {
        this.gridView = gridView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys go straight to the default handling, before any of the back-key steps below.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            return super.onKeyDown(keyCode, event);
        }

        // Si je reviens en arrière
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back stops the game loop (made only with a session) and asks the running model
            // thread to stop before the default back handling.
            if(miniGameView != null)
            {
                miniGameView.getGameThread().setRunning(false);
            }
            if(model.getCurrentThread() != null)
            {
                model.getCurrentThread().setShouldStop(true);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public float getPositionStartObjectX()
    {
        return positionStartObjectX;
    }

    public void setPositionStartObjectX(float positionStartObjectX)
    {
        this.positionStartObjectX = positionStartObjectX;
    }

    public float getPositionStartObjectY()
    {
        return positionStartObjectY;
    }

    public void setPositionStartObjectY(float positionStartObjectY)
    {
        this.positionStartObjectY = positionStartObjectY;
    }

    /**
     * Required by NavigationBarInterface and does nothing here.
     */
    @Override
    public void titleBarRightButtonClickListener(View view)
    {

    }

    @Override
    public void onLoadProductInfo(@NonNull final JSONMap response)
    {
        // Answer to the basket request. It reads selectedObject, so an object must still be
        // selected when the answer arrives.
        mCanFinishLoad = true;
        DecoObjectShowFragment decoFragment = new DecoObjectShowFragment();
        decoFragment.setName(selectedObject.name);
        decoFragment.setBitmap(selectedObject.mBitmap);
        Product product = new Product();
        String[] ids = selectedObject.getId().split("-");
        // The product id again comes from the part of the object id before the dash.
        product.setId(Integer.parseInt(ids[0]));
        product.setPrice(response.getInt("productPrice"));

        decoFragment.setProduct(product);
        // The description is formatted with the response's productCount.
        decoFragment.setDesc(getString(R.string.DECORATION_PRODUCT_BUY_AGAIN, response.getString("productCount")));
        decoFragment.setOnDecoObjectFragmentListener(new DecoObjectShowFragment.OnDecoObjectFragmentListener()
        {
            @Override
            public void onBuy(Product product, int quantity)
            {
                // The purchase amount and product id are kept in fields, and onBuy(JSONMap) reads
                // them to update the cached counts.
                currentQuantity = quantity;
                currentProductId = product.getId();
                mDecoModel.buy(product, quantity);
            }

            @Override
            public void onViewCreated()
            {
                // The loading state ends once the dialog's view exists.
                DecoActivity.this.onLoadFinish();
            }
        });
        decoFragment.show(getSupportFragmentManager(), "decoFragment");
    }

    @Override
    public void onBuy(@NonNull JSONMap response)
    {
        // The dialog is found by the tag used when it was shown, and it is closed whatever the
        // result.
        DecoObjectShowFragment decoFragment = (DecoObjectShowFragment)getSupportFragmentManager().findFragmentByTag("decoFragment");
        if(decoFragment != null && decoFragment.isVisible())
        {
            decoFragment.dismiss();
        }
        if(response.getBoolean("productBuy"))
        {
            success(response.getString("message"));
            // Every cached category list is scanned, and each entry with the bought productId
            // gains the quantity: 2 owned plus 3 bought gives 5.
            for(Map.Entry<String, Object> map : categoriesContent.entrySet())
            {
                if(map.getValue() instanceof ArrayList)
                {
                    for(Object p : ((ArrayList)map.getValue()))
                    {
                        if(p instanceof CustomMap)
                        {
                            if(((CustomMap)p).getInteger("productId").equals(currentProductId))
                            {
                                ((CustomMap)p).put("quantity", ((CustomMap)p).getInteger("quantity") + currentQuantity);
                            }
                        }
                    }
                }
            }
            refreshListView();
        }
        else
        {
            error(response.getString("productBuy"));
        }
    }

    /**
     * Set by the dialog's onBuy callback and read by onBuy(JSONMap).
     */
    private int currentQuantity = 0;
    private int currentProductId = 0;

    @Override
    public void onShowSettingCharacters(@NonNull JSONMap response)
    {
        CheckboxFragment box = new CheckboxFragment();
        List<SettingBox> settings = new ArrayList<>();
        MapObject settingsCharacters = response.getJsonMapObject("settingsCharacters");

        // One checkbox per key of settingsCharacters, carrying its boolean value and its title.
        for(Map.Entry<String, Object> map : settingsCharacters.entrySet())
        {
            MapObject value = settingsCharacters.getMapObject(map.getKey());
            settings.add(new SettingBox(map.getKey(), value.getBoolean("value"), value.getString("title")));
        }
        box.setSettings(settings);
        box.show(getSupportFragmentManager());
    }

    @Override
    public void onUpdateSettingCharacters(@NonNull JSONMap response)
    {
        if(response.getBoolean("updateSettingCharacters"))
        {
            // The dialog is looked up with the simple class name as tag, and it is closed only on
            // success.
            CheckboxFragment box = (CheckboxFragment) getSupportFragmentManager().findFragmentByTag(CheckboxFragment.class.getSimpleName());
            if(box != null)
            {
                box.dismiss();
            }
            success(response.getString("returnText"));

        }
        else
        {
            error(response.getString("returnText"));
        }
    }

    @Override
    public void onCheckboxesValid(@NonNull List<SettingBox> settings)
    {
        HashMap<String, Boolean> opts = new HashMap<>();
        for(SettingBox setting : settings)
        {
            // Ids map to checked states; if an id repeats, the last value wins.
            opts.put(setting.getId(), setting.getValue());
        }
        mDecoModel.updateSettingCharacterFoScenery(sceneryId, opts);
    }

    public void onSearch(View view)
    {
        final SearchProductFragment fragment = new SearchProductFragment();
        // The dialog opens without price fields, with the scene's tags and the current filter held
        // in the model's mProduct.
        fragment.noPrice();
        fragment.setTags(mTags);
        fragment.setSearch(((DecoModel)model).mProduct);
        fragment.setOnSearchProductFragmentListener(new SearchProductFragment.OnSearchProductFragmentListener()
        {
            @Override
            public void onSearch(List<Integer> colors, int priceMin, int priceMax, String search, int tagId)
            {
                ((DecoModel)model).mProduct.setWords(search);
                ((DecoModel)model).mProduct.setColors(colors);
                ((DecoModel)model).mProduct.setTagId(tagId);

                // Words, colors and tag are stored in mProduct. The list is fetched again only
                // while the menu is open on a product list; otherwise only the stored filter
                // changes.
                if(menuIsOpen && menu == MENU_ADD_OBJECT)
                {
                    model.runThread(DecoModel.CALL_GET_OBJECTS);
                }
                fragment.dismiss();
            }

            @Override
            public void onClear()
            {
                ((DecoModel)model).mProduct.clear();

                // Clearing resets the whole filter and fetches again under the same condition.
                if(menuIsOpen && menu == MENU_ADD_OBJECT)
                {
                    model.runThread(DecoModel.CALL_GET_OBJECTS);
                }
                fragment.dismiss();
            }
        });
        fragment.show(getSupportFragmentManager(), "searchFragment");
    }
}
