/*
 * Shows a shop's category grid, shop colours, promo badge, bonus gift and the "vitrine" (a paged
 * popup that dresses a mannequin with a ready-made outfit), and hosts the basket flow that
 * ShopProductsActivity reuses through the static methods. The shopId extra, such as "s-2_tpi-7",
 * is split into the shop type s and the tpi value, which pick the help key, the colour resources
 * and the mannequin layout. User actions only store a value such as indexPosition, productToDelete
 * or pageVitrine and then hand a ShopIndexModel constant to model.runThread. The display and
 * action methods take the resulting JSON CustomMap and rebuild views from it. Static flags
 * vitrineIsOpen and vitrineBasketOpen are shared by every instance and by the static methods, so
 * whichever screen opens or closes a popup also sets them.
 */
package lanvavel.mabimbo.android.old.activities.shop;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.activities.DressingActivity;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.adapters.ShopBasketAdapter;
import lanvavel.mabimbo.android.fragments.dialog.MenuPopupFragment;
import lanvavel.mabimbo.android.fragments.dialog.ShopBasketFragment;
import lanvavel.mabimbo.android.fragments.dialog.ShopBonusFragment;
import lanvavel.mabimbo.android.fragments.dialog.ShopListPopupFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.ShopBasket;
import lanvavel.mabimbo.android.models.Entities.ShopListItem;
import lanvavel.mabimbo.android.models.Entities.Trip;
import lanvavel.mabimbo.android.models.ShopModel;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.Event;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Receives delete clicks from the basket list adapter and activate or cancel clicks from the bonus
 * dialog; the public fields carry a choice from the click to the model request that follows.
 */
public class ShopIndexActivity extends CustomFragmentActivity implements
        ShopBasketAdapter.OnShopBasketAdapterListener,
        ShopBonusFragment.OnShopBonusFragmentListener {

    /**
     * Filled by displayCategoryList with server categories plus up to three pseudo categories;
     * actionHaveProduct indexes it with indexPosition, so the list must exist before a category is
     * opened.
     */
    ArrayList<CustomMap> categoryList;
    public Integer productToAdd;
    /**
     * Set by onDeleteProduct just before CALL_DEL_BASKET runs, so it always holds the most
     * recently deleted basket line.
     */
    public Integer productToDelete;
    /**
     * Shop type taken from the "s-N" segment of shopId; it stays null until getShopId or
     * manageColor runs, and displayVitrine switches on it, which unboxes it and needs it set.
     */
    public Integer s;
    /**
     * Value of the optional "tpi-N" segment; manageColor writes 0 here when shopId has no such
     * segment.
     */
    public Integer tpi;
    /**
     * Underscore-separated key-dash-number segments: "s-2_tpi-7" gives s = 2 and tpi = 7. It is
     * replaced in place when another shop is chosen from the shop list.
     */
    public String shopId;
    /**
     * Category position stored by getProducts and read back in actionHaveProduct once
     * CALL_HAVE_PRODUCTS has answered.
     */
    public int indexPosition;
    /**
     * Created once per vitrine popup in displayVitrine and refilled for every page, so they are
     * null until the vitrine has been opened.
     */
    public TextView vitrineTextViewLevel, vitrineTextViewName, vitrineTextViewPrice, textViewBasketCount;
    /**
     * Product ids of the outfit on the current vitrine page; a new list is made for each page, so
     * ids from earlier pages are dropped.
     */
    public ArrayList<Integer> vitrineProducts;
    public RelativeLayout vitrineRelativeView;
    /**
     * Static, so it is shared with the static basket methods: displayBasket sets it true, and
     * closing, clearing or buying resets it.
     */
    public static Boolean vitrineBasketOpen = false;
    /**
     * True while the vitrine popup is showing; actionBuyBasket reads it to offer the dressing-room
     * button, and displayVitrine reads it to reuse the open popup.
     */
    public static Boolean vitrineIsOpen = false;
    public ImageView vitrineImageBasket;
    /**
     * Zero-based vitrine page; the arrows move it by one and an empty vitrine response puts it
     * back to 0.
     */
    public int pageVitrine = 0;
    /**
     * Un booléen dans le but d'afficher le bouton vitrine <|°_°|>
     */
    private boolean hasVitrine = true;
    /**
     * Floating vitrine button; it stays null unless the shop id starts with s-1, s-2 or s-3, and
     * it is built only once per activity.
     */
    private ImageButton fabVitrine;
    /**
     * Kept so a later vitrine response can hide the back arrow after pageVitrine is reset.
     */
    private View vitrineLeftArrow;

    /**
     * Order matters here: shopId must be read and the model built before launch, and getShopId
     * must run before helpKey is built from this.s; nothing past the session check runs if
     * checkSession fails.
     */
    @Override
    protected void resume() {
        // Récupère le shopId
        shopId = getIntent().getStringExtra("shopId");
        // Modèle de la vue
        model = new ShopIndexModel(this);
        // Ajout du layout
        layout = R.layout.shop_index;
        // Démarrage de la activity
        launch(true, false);
        // Vérifie la connexion et démarre la class
        if(checkSession()){
            // Fills this.s and this.tpi; without this call helpKey would read "shop-null".
            getShopId();
            // Modification du helpKey
            helpKey = "shop-"+this.s;
            // An active event prefixes the help key: with s = 1 and the santa-claus-list event it
            // becomes "santa-claus-list@shop-1" and the info screen opens at once; any other event
            // gives "<eventName>@shop-<s>".
            Event event = Event.getInstance();
            if(event.hasEvent()){
                if(event.isEvent("santa-claus-list")){
                    helpKey = "santa-claus-list@shop-"+this.s;
                    // The null test comes first because comparing the Integer with 1 unboxes it.
                    if(this.s != null && this.s == 1)
                        getInfoActivity(1, helpKey);
                } else
                    helpKey = event.getCurrentEventName()+"@shop-"+this.s;
            }
            // Both toolbar entries only queue model work or open another screen; the basket itself
            // is drawn later by displayBasket.
            addMenu(R.drawable.picto_basket, this.getString(R.string.BEAUTE_TAB_BAR_CART), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The basket is fetched fresh on every tap rather than taken from a cached
                    // list.
                    model.runThread(ShopIndexModel.CALL_GET_BASKET);
                }
            });
            addMenu(R.drawable.picto_loupe, R.string.BEAUTE_TAB_BAR_SEARCH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Search opens the product screen in its research mode, with no category.
                    ShopProductsActivity.openResearch(ShopIndexActivity.this);
                }
            });
            // The valid button doubles as the basket badge; onValidAction tests its warning view
            // to know whether the basket is empty.
            this.showValidButton(R.drawable.picto_basket);
            // Logs the raw shopId, which can include the tpi segment.
            U.log("shopId : "+shopId);
            //Charge la liste des catégories
            model.runThread(ShopIndexModel.CALL_REFRESH_PAGE);
        }
    }

    /**
     * Sépare le type de magasin (s) et le tpi
     */
    private void getShopId(){
        // Décomposition du shopId
        String[] tab = shopId.split("_");
        // The loop variable s hides the field of the same name, which is why the field is written
        // as this.s. Segments with another key are ignored; a segment with no "-" throws
        // ArrayIndexOutOfBoundsException and a non-numeric value throws NumberFormatException.
        for(String s: tab){
            // Only tab2[0] and tab2[1] are read, so in "s-2-x" the trailing "-x" is ignored.
            String[] tab2 = s.split("-");
            if(tab2[0].equals("s"))
                this.s = Integer.parseInt(tab2[1]);
            else if (tab2[0].equals("tpi"))
                tpi = Integer.parseInt(tab2[1]);
        }
    }

    /**
     * Affiche les catégories du magasin
     * @param response le json
     */
    public void displayCategoryList(CustomMap response){
        // Verifi qu'il y a un shopId
        if (shopId == null){
            // A missing shopId ends the method here, after the error display, with nothing else
            // rebuilt.
            displayError();
            U.log("Ma-bimbo error", "Shopi inconnu : " + this.shopId);
        } else {
            // mTags is static on ShopProductsActivity, so it is cleared and refilled for each
            // shop; when "gender" is a boolean the tags are left empty.
            ShopProductsActivity.mTags.clear();
            if(!U.isBoolean(response.get("gender"))) {
                CustomMap t = response.getMap("tags");
                for (Map.Entry<String, Object> m : t.entrySet())
                    ShopProductsActivity.mTags.put(m.getKey(), m.getValue().toString());
            }
            // Ajoute l'id du magasin
            getIntent().putExtra("shopId", this.shopId);
            // Ajout la navigation
            addHistory();
            // Gestion des couleurs
            manageColor(this, shopId);
            // Affiche le promo si nécéssaire
            displayPromo(response, this);
            // These are prefix tests, so any shop id beginning "s-1", "s-2" or "s-3", such as
            // "s-12_tpi-4", also gets the vitrine button.
            if (this.shopId.startsWith("s-1")||
                    this.shopId.startsWith("s-2")||
                    this.shopId.startsWith("s-3")) {
                // A refresh after picking another shop reuses this activity, and the null check
                // stops a second floating button from being added.
                if(fabVitrine == null) {
                    fabVitrine = addFabButton(R.drawable.ui_shopwindow, false);
                    fabVitrine.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the vitrine at whatever page pageVitrine holds.
                            model.runThread(ShopIndexModel.CALL_GET_VITRINE);
                        }
                    });
                }
            }
            // Essai d'afficher le bonus si il cela est nécéssaire
            if (U.isBoolean(response.get("bonusWait")) && response.getBoolean("bonusWait")) {
                // Charge le nfo
                MapObject nfo = response.getMapObject().getMap("bonusNfo");
                // Créé le fragment
                ShopBonusFragment shopBonus = new ShopBonusFragment();
                // The tag "shopBonusFragment" is what onBonusActivate and onBonusCancel use to
                // find and dismiss this dialog, so all three must stay the same.
                shopBonus.setNfo(nfo);
                // Et l'ouvre
                shopBonus.show(this.getSupportFragmentManager(),"shopBonusFragment");
            }
            // Ajout de la quantité d'articles dans le buggy
            if (response.getInteger("basketCount") > 99)
                this.setInfoValidButton("!");
            else if (response.getInteger("basketCount") == 0)
                hideInfoValidButton();
            else
                this.setInfoValidButton(response.getInteger("basketCount").toString());
            // Texte titre
            Typeface tf = U.getFontPacifico(this);
            // Ajout du titre
            TextView textViewTitle = (TextView) findViewById(R.id.shop_title);
            // The whole category block, including the grid, the shop-list button and the tutorial,
            // runs only when the layout has a shop_title view.
            if (textViewTitle != null) {
                // getDimension returns pixels and dividing by density turns them back into dp,
                // which is then used as an sp size: a 24dp dimension at density 3 is 72px, 72 / 3
                // = 24.
                textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.title) / getResources().getDisplayMetrics().density);
                textViewTitle.setTypeface(tf);
                // Removes every "- " and appends one space: "Shop - Dress" becomes "Shop Dress ".
                textViewTitle.setText(response.getString("name").replace("- ", "").concat(" "));
                // Ajout des catégories
                categoryList = new ArrayList<>();
                // Each key of "categories" becomes an id and its value the name, tagged with the
                // response's shop id; the grid follows the map's own iteration order.
                for (Map.Entry<String, Object> category : response.getMap("categories").entrySet()) {
                    CustomMap map = new CustomMap();
                    map.put("shopId", response.getString("id"));
                    map.put("id", category.getKey());
                    map.put("name", category.getValue());
                    categoryList.add(map);
                }
                // Si il y a des items a utiliser alors on ajoute "les articles à utiliser" à la listes des catégories
                if (response.getBoolean("haveUsableProduct")) {
                    // The three pseudo categories are appended after the real ones, always in the
                    // order usable, unlocked, level, with string ids in place of numeric ones.
                    CustomMap map = new CustomMap();
                    map.put("shopId", response.getString("id"));
                    map.put("id", "usable");
                    map.put("name", this.getString(R.string.MAGASIN_CATEGORY_USABLE));
                    categoryList.add(map);
                }
                // Si il y a une vue des produits débloqués alors on ajoute une catégorie
                if (response.getBoolean("haveUnlockedView")) {
                    CustomMap map = new CustomMap();
                    map.put("shopId", response.getString("id"));
                    map.put("id", "unlocked");
                    map.put("name", this.getString(R.string.MAGASIN_CATEGORY_LOCK));
                    categoryList.add(map);
                }
                // Si il y a une vue par niveau alors on ajoute la catégorie niveau
                if (response.getBoolean("haveLevelView")) {
                    CustomMap map = new CustomMap();
                    map.put("shopId", response.getString("id"));
                    map.put("id", "level");
                    map.put("name", this.getString(R.string.MAGASIN_CATEGORY_LEVEL));
                    categoryList.add(map);
                }
                // Prépare le layout
                V layoutBuilder = new V();
                // Ajout la liste de choix rapides des boutiques
                ImageView buttonList = (ImageView) findViewById(R.id.shop_buttonList);
                // Sizes are fractions of the screen: with an activity 1000 high and 1080 wide the
                // button is 90 high, with about 43 left and 21 right margin.
                layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, activityHeight * 9 / 100);
                layoutBuilder.setMarginLeft(activityWidth * 4 / 100);
                layoutBuilder.setMarginRight(activityWidth * 2 / 100);
                layoutBuilder.set(buttonList);
                buttonEffect(buttonList);
                buttonList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap only fetches the list; displayShopList builds the popup from the
                        // response.
                        model.runThread(ShopIndexModel.CALL_GET_SHOPLIST);
                    }
                });
                // Idex de la grille d'item
                GridView listViewCategories = (GridView) findViewById(R.id.shop_gridView);
                // tripLevel, when present, replaces bimboLevel as the level handed to the adapter.
                int level = response.getInteger("bimboLevel");
                if (response.containsKey("tripLevel")) {
                    level = response.getInteger("tripLevel");
                }
                // The adapter gets the category list, the chosen level and this activity.
                ShopIndexAdapter adapter = new ShopIndexAdapter(this, categoryList, level, this);
                listViewCategories.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Tutorial [Magasin]
                if (Tutorial.hasTuto(this)) {
                    // While a tutorial runs, switching shops from the list button is blocked.
                    buttonList.setEnabled(false);
                    Tutorial tutorial = Tutorial.getInstance();
                    int tutoLevel = tutorial.getLevel(this);
                    // Tutorial level to category id: 4 gives "19", 20 gives "25", 28 gives "33",
                    // 43 gives "level"; any other level keeps "19" but the grid is not scrolled.
                    String categoryIdToFind = "19";
                    if (tutoLevel == 4) {
                        categoryIdToFind = "19";
                    } else if (tutoLevel == 20) {
                        categoryIdToFind = "25";
                    } else if (tutoLevel == 28) {
                        categoryIdToFind = "33";
                    } else if(tutoLevel == 43) {
                        categoryIdToFind = "level";
                    }
                    // If no category matches, index ends equal to the list size.
                    int index = 0;
                    for (CustomMap cat : categoryList) {
                        if (cat.getString("id").equals(categoryIdToFind))
                            break;
                        index++;
                    }
                    if (tutoLevel == 4 || tutoLevel == 20 || tutoLevel == 28 || tutoLevel == 43)
                        listViewCategories.setSelection(index % 6);
                }
                // Removing the extra first means a later refresh of this activity will not open
                // the vitrine again.
                if(this.getIntent().getBooleanExtra("isNews", false)){
                    this.getIntent().removeExtra("isNews");
                    this.model.runThread(ShopIndexModel.CALL_GET_VITRINE);
                }
            }
        }
    }

    @Override
    public void onValidAction(View view) {
        // A GONE warning badge means the basket count was 0, so a toast replaces the network call.
        if(this.findViewById(R.id.fab_valid_warning).getVisibility() == View.GONE)
            CustomToast.show(this, this.getString(R.string.MAGASIN_BASKET_IS_CLEAR), false);
        else
            getBasket(this);
    }

    /**
     * Charge les produits de la boutique
     * @param position la position de la catégorie de boutique à charger
     */
    public void getProducts(int position) {
        // The position must be stored before the request, because actionHaveProduct reads it when
        // the answer comes back.
        indexPosition = position;
        model.runThread(ShopIndexModel.CALL_HAVE_PRODUCTS);
    }

    /**
     * Affiche les promos si il y en a
     * @param response le JSON
     * @param activity l'activité courante
     */
    public static void displayPromo(CustomMap response, CustomFragmentActivity activity){
        ImageView imageSolde = (ImageView) activity.findViewById(R.id.shop_imageSolde);
        // The image shows only when "haveSales" is a real boolean true and the view exists; a
        // missing or non-boolean value hides it like false.
        if (U.isBoolean(response.get("haveSales")) && response.getBoolean("haveSales") && imageSolde != null) {
            imageSolde.setVisibility(View.VISIBLE);
            int percentSales = response.getInteger("percentSales");
            // The image file is named after the percentage: percentSales 20 loads
            // ".../sales/20.i18n.png" under Global.URL_WEB.
            activity.image.load(Global.URL_WEB + "/modules/shop/img/sales/" + percentSales + ".i18n.png").loader().into(imageSolde);
            V layoutBuilder = new V();
            // Height is 15% of the activity width, for example 162 on a 1080-wide screen.
            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, activity.activityWidth * 15 / 100);
            layoutBuilder.setMarginTop(0);
            layoutBuilder.set(imageSolde);
        } else if (imageSolde != null) {
            imageSolde.setVisibility(View.GONE);
        }
    }

    /**
     * Ouvre la liste des shopis
     * @param response le JSON
     * @param activity l'activité
     */
    public static void displayShopList(CustomMap response, CustomFragmentActivity activity) {
        // Ajout la liste dans la popup de choix des boutiques
        List<ShopListItem> shopListItemList = new ArrayList<>();
        // Tri alphabétique
        CustomMap map = response.getMap("shopList");
        // Copying into a TreeMap sorts shops by key in string order, so "10" comes before "2".
        Map<String, Object> treeMap = new TreeMap<String, Object>(map);
        for (Map.Entry<String, Object> shop : treeMap.entrySet()) {
            // Shops whose params contain "s-3" are left out when the response has no "animalType";
            // each value is cast to CustomMap and any other type throws ClassCastException.
            if(((CustomMap)shop.getValue()).getString("paramsStr").contains("s-3") && response.get("animalType") == null)
                continue;
            ShopListItem shopListItem = new ShopListItem();
            shopListItem.setName(((CustomMap)shop.getValue()).getString("name"));
            shopListItem.setParams(((CustomMap)shop.getValue()).getString("paramsStr"));
            shopListItem.setAllowShopId(((CustomMap)shop.getValue()).getMapObject().getListInt("allowShopId"));
            shopListItemList.add(shopListItem);
        }
        // The list popup is shared by screens: from this activity a pick swaps shopId and
        // refreshes in place, from any other screen it starts a new ShopIndexActivity with the
        // shopId extra.
        final ShopListPopupFragment shopListPopup = new ShopListPopupFragment();
        shopListPopup.setShopListItems(shopListItemList);
        shopListPopup.setOnShoListPopupFragmentListener(new ShopListPopupFragment.OnShoListPopupFragmentListener() {
            @Override
            public void onClickItem(ShopListItem shopListItem) {
                shopListPopup.dismiss();
                // Refreshing in place works because displayCategoryList runs manageColor, which
                // writes the new s and tpi back into this activity.
                if(activity instanceof ShopIndexActivity) {
                    ((ShopIndexActivity) activity).shopId = shopListItem.getParams();
                    ((ShopIndexActivity) activity).model.runThread(ShopIndexModel.CALL_REFRESH_PAGE);
                }else {
                    CustomMap map;
                    map = new CustomMap();
                    map.put("shopId", shopListItem.getParams());
                    activity.goToActivity(activity, ShopIndexActivity.class, map, true);
                }
            }
        });
        shopListPopup.show(activity.getSupportFragmentManager());
    }

    /**
     * Récupère la liste du panier
     * @param activity l'activité
     */
    public static void getBasket(CustomFragmentActivity activity){
        // Routes to each model's own basket constant; an activity of any other type does nothing.
        if(activity instanceof ShopProductsActivity)
            activity.model.runThread(ShopProductsModel.CALL_GET_BASKET);
        else if (activity instanceof ShopIndexActivity)
            activity.model.runThread(ShopIndexModel.CALL_GET_BASKET);
    }

    /**
     * Affiche le panier
     * @param response le JSON
     * @param activity l'activité
     */
    public static void displayBasket(CustomMap response, CustomFragmentActivity activity){
        // The flag is set before anything is built and is reset only by the close button, a clear
        // or a purchase.
        vitrineBasketOpen = true;
        // Construit la popup
        ShopBasketFragment shopBasketFragment = new ShopBasketFragment();
        // Layoutbuilder
        V layoutBuilder = new V();
        // Padding
        int padding = (int) activity.activityWidth*2/100;
        // complexView holds the product list over a pink total row; weights 0.95 and 0.05 with
        // weightSum 1 share its height between them.
        LinearLayout complexView = new LinearLayout(activity);
        complexView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout products = new LinearLayout(activity);
        products.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout total = new RelativeLayout(activity);
        total.setPadding(padding, padding, padding, padding);
        total.setBackgroundResource(R.drawable.ui_background_pink2);
        layoutBuilder.setMarginLeft(activity.activityWidth*2/100);
        layoutBuilder.setMarginRight(activity.activityWidth*2/100);
        layoutBuilder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.setWeight(0.05f);
        layoutBuilder.set(total, LinearLayout.class);
        LinearLayout sousTotal = new LinearLayout(activity);
        sousTotal.setOrientation(LinearLayout.HORIZONTAL);
        layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.addLayoutGravity(U.getGravityRight());
        layoutBuilder.setWeight(1f);
        layoutBuilder.set(sousTotal, RelativeLayout.class);
        TextView labelTotal = new TextView(activity);
        labelTotal.setTextColor(0xFF88294B);
        labelTotal.setTypeface(null, Typeface.BOLD);
        labelTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.text_normal)/activity.getResources().getDisplayMetrics().density);
        TextView priceTotal = new TextView(activity);
        priceTotal.setTextColor(U.getColor(activity, R.color.white));
        priceTotal.setTypeface(null, Typeface.BOLD);
        priceTotal.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.text_normal)/activity.getResources().getDisplayMetrics().density);
        // The response holds parallel arrays (content, id, picture, quantity, name, price), read
        // with the same index i, so every one needs at least as many items as content; quantity
        // and price come as strings and must parse as integers.
        ArrayList<Object> productsList = response.getMap("content").getArray("array");
        List<ShopBasket> baskets = new ArrayList<>();
        if (productsList != null) {
            for (int i = 0; i < productsList.size(); i++) {
                // Ajout un nouvel item a l'adapter
                ShopBasket basket = new ShopBasket();
                basket.setId(response.getMap("id").getArrayOfInteger("array").get(i));
                basket.setImageUrl(response.getMap("picture").getArrayOfString("array").get(i));
                basket.setQuantity(Integer.parseInt(response.getMap("quantity").getArrayOfString("array").get(i)));
                basket.setName(response.getMap("name").getArrayOfString("array").get(i));
                basket.setPrice(Integer.parseInt(response.getMap("price").getArrayOfString("array").get(i)));
                baskets.add(basket);
            }
            shopBasketFragment.setShopBaskets(baskets);
            shopBasketFragment.setTotal(U.stringForPricing(response.getString("total")));
            RecyclerView basketList = new RecyclerView(activity);
            basketList.setBackgroundResource(R.drawable.ui_background_pinklight);
            basketList.setPadding(padding, padding, padding, padding);
            layoutBuilder.setMargin(activity.activityWidth*2/100);
            // The list width is 90% of the popup width, itself activityHeight times
            // POPUP_WIDTH_PERCENTAGE / 100: were the percentage 50 on a 2000-high activity, the
            // list would be 0.9 × 1000 = 900 wide.
            layoutBuilder.setSize(0.9f*(activity.activityHeight*CustomPopup.POPUP_WIDTH_PERCENTAGE/100), LayoutParams.WRAP_CONTENT);
            layoutBuilder.setWeight(0.95f);
            layoutBuilder.set(basketList, LinearLayout.class);
            basketList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
            ShopBasketAdapter adapter = new ShopBasketAdapter();
            adapter.setShopBasket(baskets);
            basketList.setAdapter(adapter);
            // The total row reads "<total label> " followed by the total formatted by
            // stringForPricing inside the NB_BO string.
            labelTotal.setText(activity.getString(R.string.HAIRDRESSER_TOTAL).concat(" "));
            priceTotal.setText(activity.getString(R.string.NB_BO,
                    U.stringForPricing(response.getString("total"))));
            sousTotal.addView(labelTotal);
            sousTotal.addView(priceTotal);
            total.addView(sousTotal);
            complexView.addView(basketList);
            complexView.addView(total);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            complexView.setWeightSum(1f);
            complexView.setLayoutParams(params);
            activity.popup = new CustomPopup(activity, null, null);
            activity.popup.addComplexView(complexView);
            // The clear button (id 9) is left out only during tutorial level 4; the buy button (id
            // 10) is always added, so at level 4 the basket can only be bought or closed.
            if(!Tutorial.hasTuto(activity) ||
                    (Tutorial.hasTuto(activity) && Tutorial.getInstance().getLevel(activity) != 4)) {
                activity.popup.addButton(activity.getString(R.string.MAGASIN_BASKET_CLEAR), 9);
            }
            activity.popup.addButton(activity.getString(R.string.HAIRDRESSER_BUY), 10);
            activity.popup.show();
            // Overriding the close icon makes sure the static flag is reset when the basket is
            // dismissed.
            activity.popup.popupImageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vitrineBasketOpen = false;
                    activity.popup.closePopup();
                }
            });
        } else
            CustomToast.show(activity, activity.getString(R.string.MAGASIN_BASKET_IS_CLEAR), false);

    }

    /**
     * Supprime un article du panier
     * @param response le JSON
     * @param activity l'activité
     */
    public static void actionRemoveFromBasket(CustomMap response, CustomFragmentActivity activity){
        // Badge rule shared by add, remove and category display: more than 99 shows "!", 0 hides
        // the badge, anything else shows the number, so 150 gives "!" and 7 gives "7".
        if (response.getMap("remove").getBoolean("success")) {
            if (response.getInteger("basketCount") > 99)
                activity.setInfoValidButton("!");
            else if (response.getInteger("basketCount") == 0)
                activity.hideInfoValidButton();
            else
                activity.setInfoValidButton(response.getInteger("basketCount").toString());
            // The product screen keeps its own copies of the basket total and the player's money,
            // so they are refreshed here, and its basket-tutorial flag is cleared.
            if (activity instanceof ShopProductsActivity) {
                ((ShopProductsActivity) activity).basketTotal = response.getInteger("total");
                ((ShopProductsActivity) activity).bimboBo = response.getInteger("bo");
                if (((ShopProductsActivity) activity).tutoAddBasket)
                    ((ShopProductsActivity) activity).tutoAddBasket = false;
            }
            // activity.popup must still be the basket popup from displayBasket; after closing it,
            // request number 6 goes to the activity's own model.
            activity.popup.closePopup();
            activity.model.runThread(6);
        } else
            CustomToast.show(activity, response.getMap("remove").getString("message"), false);
    }

    /**
     * Ajoute un article dans le panier
     * @param response le JSON
     * @param activity l'activité
     */
    public static void actionAddToBasket(CustomMap response, CustomFragmentActivity activity){
        // A failure changes nothing and shows the server's message from the "add" map.
        if (response.getMap("add").getBoolean("success")) {
            if (response.getInteger("basketCount") > 99)
                activity.setInfoValidButton("!");
            else if (response.getInteger("basketCount") == 0)
                activity.hideInfoValidButton();
            else
                activity.setInfoValidButton(response.getInteger("basketCount").toString());
            // Totals are mirrored onto the product screen only; this activity keeps none.
            if (activity instanceof ShopProductsActivity) {
                ((ShopProductsActivity) activity).basketTotal = response.getInteger("total");
                ((ShopProductsActivity) activity).bimboBo = response.getInteger("bo");
                // Tutorial [Magasin]
                if (Tutorial.hasTuto(activity)) {
                    final Tutorial tutorial = Tutorial.getInstance();
                    int tutoLevel = tutorial.getLevel(activity);
                    // At tutorial levels 4 and 28 the badge is highlighted without a popup, and
                    // tapping it opens the basket through getBasket and closes the tutorial.
                    if(tutoLevel == 4 || tutoLevel == 28)
                        tutorial
                                .setView(activity.findViewById(R.id.fab_valid_warning))
                                .noPopup()
                                .setOnActionClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getBasket(activity);
                                        tutorial.close();
                                    }
                                })
                                .show(activity.getSupportFragmentManager());
                }
            }
            // The success toast comes after any tutorial highlight has been queued.
            CustomToast.show(activity, activity.getString(R.string.MAGASIN_BASKET_ADD_SUCCESS), true);
        } else
            CustomToast.show(activity, response.getMap("add").getString("message"), false);
    }

    /**
     * Action vider panier
     * @param response le json
     * @param activity l'activité
     */
    public static void actionClearBasket(CustomMap response, CustomFragmentActivity activity) {
        // Clearing needs no success test: totals are copied when on the product screen, and the
        // badge is always hidden.
        if (activity instanceof ShopProductsActivity) {
            ((ShopProductsActivity) activity).basketTotal = response.getInteger("total");
            ((ShopProductsActivity) activity).bimboBo = response.getInteger("bo");
            if (((ShopProductsActivity) activity).tutoAddBasket)
                ((ShopProductsActivity) activity).tutoAddBasket = false;
        }
        // Reset before the follow-up request, so a vitrine opened afterwards sees the basket as
        // closed.
        vitrineBasketOpen = false;
        activity.hideInfoValidButton();
        // Request number 6 goes to whichever model the calling activity has.
        activity.model.runThread(6);
    }

    /**
     * Ajoute les articles dans le dressing
     * @param response le json
     * @param activity l'activité
     */
    public static void actionBuyBasket(CustomMap response, CustomFragmentActivity activity) {
        // Ajoute les nouveau bimbodolars
        Bimbo.Companion.getInstance().setBo(response.getInteger("newBo"));
        // The balances are stored in the shared Bimbo instance before updateToolbar, so the
        // toolbar shows the new amounts.
        Bimbo.Companion.getInstance().setBa(response.getInteger("newBa"));
        activity.updateToolbar();
        // Construit la popup de résultat
        V layoutBuilder = new V();
        // Padding is 2% of the width left and right and 4% top and bottom: on 1080 that is 21 and
        // 43.
        ScrollView scroll = new ScrollView(activity);
        scroll.setPadding(
                (int) (activity.activityWidth * 2 / 100),
                (int) (activity.activityWidth * 4 / 100),
                (int) (activity.activityWidth * 2 / 100),
                (int) (activity.activityWidth * 4 / 100));
        layoutBuilder.setSize(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutBuilder.set(scroll, RelativeLayout.class);
        LinearLayout layoutVertical = new LinearLayout(activity);
        layoutVertical.setOrientation(LinearLayout.VERTICAL);
        layoutBuilder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        layoutBuilder.set(layoutVertical, LinearLayout.class);
        scroll.addView(layoutVertical);
        // Recherche si il y a des articles
        if (response.getMap("buy").get("array") == null){
            if(response.getInteger("basketCount") != 0)
                activity.noBo(activity.getString(R.string.BEAUTE_TAB_BAR_CART));
        }
        else {
            // Each purchased line becomes one horizontal row of an icon followed by its message.
            for(String string: response.getMap("buy").getArrayOfString("array")){
                LinearLayout layoutHorizontal = new LinearLayout(activity);
                layoutHorizontal.setOrientation(LinearLayout.HORIZONTAL);
                ImageView imageView = new ImageView(activity);
                layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                layoutBuilder.set(imageView, LinearLayout.class);
                TextView textView = new TextView(activity);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getDimension(R.dimen.text_normal) / activity.getResources().getDisplayMetrics().density);
                textView.setTextColor(Trip.getInstance().getTextColor());
                layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
                layoutBuilder.set(textView, LinearLayout.class);
                // Each entry is an array written as text: stripping brackets and quotes and
                // splitting on commas turns ["ok","Red dress"] into {ok, Red dress}; only tab[1]
                // is shown, so a message holding a comma is cut at that comma.
                String[] tab = string.replace("[", "").replace("]", "").replace("\"", "").split(",");
                // "warning" and "error" get the wrong icon; every other status gets the check
                // icon.
                if (tab[0].equals("warning") || tab[0].equals("error")) {
                    imageView.setImageResource(R.drawable.ui_wrong);
                    textView.setText(tab[1]);
                    layoutHorizontal.addView(imageView);
                    layoutHorizontal.addView(textView);
                } else {
                    imageView.setImageResource(R.drawable.ui_check);
                    textView.setText(tab[1]);
                    layoutHorizontal.addView(imageView);
                    layoutHorizontal.addView(textView);
                }
                layoutVertical.addView(layoutHorizontal);
            }
            if (activity instanceof ShopProductsActivity) {
                ((ShopProductsActivity) activity).basketTotal = response.getInteger("total");
                ((ShopProductsActivity) activity).bimboBo = response.getInteger("bo");
            }
            // The result popup takes the current trip's background and text colour from Trip.
            activity.popup = new CustomPopup(activity, null, null);
            activity.popup.setBackgroundResource(Trip.getInstance().getPopupBackgroundImage());
            activity.popup.addComplexView(scroll);
            // The dressing-room button is offered only while the vitrine popup is open, and being
            // the only added button it is index 0 in getButton(0).
            if (vitrineIsOpen)
                activity.popup.addButton(activity.getString(R.string.MAGASIN_GO_TO_DRESSING), -1);
            activity.popup.show();
            // Purchased items leave the basket, so the badge is hidden without waiting for a
            // count.
            activity.hideInfoValidButton();
            if (vitrineIsOpen) activity.popup.getButton(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.goToActivity(activity, DressingActivity.class);
                }
            });
        }
        // Tutorial [Magasin]
        if (Tutorial.hasTuto(activity)) {
            CustomNotification.clear();
            final Tutorial tutorial = Tutorial.getInstance();
            int tutoLevel = tutorial.getLevel(activity);
            // Levels 4, 20 and 28 move to the next step and, on close, highlight the objective
            // area; its action goes one step further, starts ObjectiveActivity and finishes this
            // screen.
            if (tutoLevel == 4 || tutoLevel == 20 || tutoLevel == 28) {
                // Suivant
                tutorial.next(activity);
                activity.popup.popupImageViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.popup.closePopup();
                        RelativeLayout objective = (RelativeLayout) activity.findViewById(R.id.toolbar_info);
                        tutorial.setStopTuto().setView(objective).setOnActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tutorial.next(activity);
                                Intent intent = new Intent(activity, ObjectiveActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }).show(activity.getSupportFragmentManager());
                    }
                });
            } else if(tutoLevel == 43) {
                // Suivant
                tutorial.next(activity);
                // Activation du tuto menu
                activity.enableMenuButton();
                // At level 43 the menu button is enabled first, then the close icon highlights it
                // and its action opens the menu popup.
                activity.popup.popupImageViewClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.popup.closePopup();
                        ImageButton menu = (ImageButton) activity.findViewById(R.id.toolbar_menu);
                        tutorial.setStopTuto().setView(menu).setOnActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MenuPopupFragment fragment = new MenuPopupFragment();
                                fragment.show(activity.getSupportFragmentManager());
                            }
                        }).show(activity.getSupportFragmentManager());
                    }
                });
            }
        }
        // Reset in every branch, whether a popup was shown or not.
        vitrineBasketOpen = false;
    }

    /**
     * Gere la couleur du background du magasin
     * @param activity l'activity
     * @param shopId le shopi de la boutique
     */
    public static void manageColor(CustomFragmentActivity activity, String shopId) {
        // Recherche le type et la couleur si besoin
        int shopType = 0, tpi = 0;
        // Décomposition du shopId
        String[] tab = shopId.split("_");
        // Same parsing as getShopId but into locals that start at 0, so tpi stays 0 when shopId
        // has no tpi segment.
        for(String s: tab){
            String[] tab2 = s.split("-");
            if(tab2[0].equals("s"))
                shopType = Integer.parseInt(tab2[1]);
            else if (tab2[0].equals("tpi"))
                tpi = Integer.parseInt(tab2[1]);
        }
        int bgColor1Resource, bgColor2Resource;
        // tpi 0 selects colours by shop type, any other value by tpi: "s-2" looks up
        // shop_color_background1_s_2, and "s-1_tpi-8" looks up shop_color_background1_tpi_8.
        if(tpi == 0){
            bgColor1Resource = activity.getResources().getIdentifier("color/shop_color_background1_s_" + shopType, null, activity.getPackageName());
            bgColor2Resource =  activity.getResources().getIdentifier("color/shop_color_background2_s_" + shopType, null, activity.getPackageName());
        } else {
            bgColor1Resource = activity.getResources().getIdentifier("color/shop_color_background1_tpi_" + tpi, null, activity.getPackageName());
            bgColor2Resource =  activity.getResources().getIdentifier("color/shop_color_background2_tpi_" + tpi, null, activity.getPackageName());
        }
        // getIdentifier returns 0 for an unknown name, in which case the tpi_15 colours are used.
        if (bgColor1Resource <= 0)
            bgColor1Resource = activity.getResources().getIdentifier("color/shop_color_background1_tpi_15", null, activity.getPackageName());
        if (bgColor2Resource <= 0)
            bgColor2Resource = activity.getResources().getIdentifier("color/shop_color_background2_tpi_15", null, activity.getPackageName());
        // The parsed values are written back, which keeps s and tpi in step after the shop list
        // replaces shopId.
        if (activity instanceof ShopIndexActivity) {
            ((ShopIndexActivity)activity).tpi = tpi;
            ((ShopIndexActivity)activity).s = shopType;
        }
            // Applique la couleur au layout correspondant
        if (bgColor1Resource != 0 && bgColor2Resource != 0) {
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{
                            U.getColor(activity, bgColor1Resource),
                            U.getColor(activity, bgColor2Resource)
                    });
            gd.setCornerRadius(0f);
            activity.setBackground(gd);
        }
        // Ajout d'un layout de fond
        RelativeLayout bgShop = new RelativeLayout(activity);
        activity.activityView.addView(bgShop, 0);
        V layoutBuilder = new V();
        int headerColorResource;
        if(tpi == 0) {
            headerColorResource = activity.getResources().getIdentifier("color/shop_color_header_s_" + shopType, null, activity.getPackageName());
        } else {
            headerColorResource = activity.getResources().getIdentifier("color/shop_color_header_tpi_" + tpi, null, activity.getPackageName());
        }
        if (headerColorResource <= 0)
            headerColorResource = activity.getResources().getIdentifier("color/shop_color_header_tpi_15", null, activity.getPackageName());

        RelativeLayout header = (RelativeLayout) activity.findViewById(R.id.shop_headerColor);
        // The header colour uses the same s-or-tpi naming with the same tpi_15 fallback, and is
        // skipped if the layout has no header view.
        if(headerColorResource != 0 && header != null) {
            header.setBackgroundColor(U.getColor(activity, headerColorResource));
        }
        // Header height is 7.6% of the width, about 82 on a 1080-wide screen.
        layoutBuilder.setSize(LayoutParams.MATCH_PARENT, activity.activityWidth * 7.6f / 100);
        layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
        layoutBuilder.set(header);
    }

    /**
     * Affiche un popup avec le personnage en vitrine, les produits, le niveau etc...
     * @param response le json
     */
    public void displayVitrine(final CustomMap response){
        // Any open basket flag is reset each time a vitrine page is drawn.
        this.vitrineBasketOpen = false;
        // Si la boite n'est pas créé...
        if (!this.vitrineIsOpen || vitrineRelativeView == null) {
            this.vitrineIsOpen = true;
            // Construit le popup
            final CustomPopup popup = new CustomPopup(this, null, null);
            // Créé les composants
            vitrineRelativeView = new RelativeLayout(this);
            vitrineTextViewName = new TextView(this);
            vitrineTextViewPrice = new TextView(this);
            vitrineTextViewLevel = new TextView(this);
            vitrineImageBasket = new ImageView(this);
            // The back arrow starts INVISIBLE because the first page is 0; the reference is kept
            // so an empty response can hide it again.
            final RelativeLayout leftArrow = new RelativeLayout(this);
            leftArrow.setBackgroundResource(R.drawable.defile_arrow_back);
            leftArrow.setVisibility(View.INVISIBLE);
            vitrineLeftArrow = leftArrow;
            final RelativeLayout rightArrow = new RelativeLayout(this);
            rightArrow.setBackgroundResource(R.drawable.defile_arrow_next);
            RelativeLayout popupContent = new RelativeLayout(this);
            // Défini les paramètres
            V layoutBuilder = new V();
            // Layout principale
            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBuilder.set(popupContent, RelativeLayout.class);
            // Texte niveau à gauche dans le cadre superposé
            vitrineTextViewLevel.setTextColor(-1);
            vitrineTextViewLevel.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_normal) / getResources().getDisplayMetrics().density);
            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_VERTICAL);
            layoutBuilder.setMarginRight(activityWidth * 2 / 100);
            layoutBuilder.set(vitrineTextViewLevel, LinearLayout.class);
            // Titre
            vitrineTextViewName.setTextColor(-1);
            vitrineTextViewName.setTypeface(null, Typeface.BOLD);
            vitrineTextViewName.setGravity(Gravity.CENTER_HORIZONTAL);
            vitrineTextViewName.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_normal) / getResources().getDisplayMetrics().density);
            layoutBuilder.setMarginTop(activityWidth * 3 / 100);
            layoutBuilder.setMarginLeft(activityWidth * 4 / 100);
            layoutBuilder.setMarginRight(activityWidth * 4 / 100);
            layoutBuilder.set(vitrineTextViewName, LinearLayout.class);
            // Prix
            vitrineTextViewPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.text_normal) / getResources().getDisplayMetrics().density);
            vitrineTextViewPrice.setBackgroundResource(R.drawable.ui_background_pink);
            vitrineTextViewPrice.setTextColor(-1);
            vitrineTextViewPrice.setPadding((int) activityWidth * 4 / 100, 0, (int) activityWidth * 4 / 100, 0);
            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBuilder.setMargin(activityWidth * 1 / 100);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            layoutBuilder.set(vitrineTextViewPrice, LinearLayout.class);
            // Mets le style a gauche du bouton pour passer à la page précédente
            layoutBuilder.setSize(10.5f * activityWidth / 100, 16.36f * activityWidth / 100);
            layoutBuilder.addLayoutGravity(U.getGravityLeft());
            layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
            layoutBuilder.set(leftArrow, RelativeLayout.class);
            // Mets le style a droite du bouton pour passer à la page suivante
            layoutBuilder.setSize(10.5f * activityWidth / 100, 16.36f * activityWidth / 100);
            layoutBuilder.addLayoutGravity(Gravity.RIGHT);
            layoutBuilder.addLayoutGravity(Gravity.BOTTOM);
            layoutBuilder.set(rightArrow, RelativeLayout.class);
            // Star
            ImageView imageStar = new ImageView(this);
            imageStar.setBackgroundResource(R.drawable.shop_vitrine_star);
            layoutBuilder.setSize(6 * activityWidth / 100, 6 * activityWidth / 100);
            layoutBuilder.setMarginTop(1 * activityWidth / 100);
            layoutBuilder.setMarginLeft(67 * activityWidth / 100);
            layoutBuilder.set(imageStar, RelativeLayout.class);
            // Layout vertical de superposition
            LinearLayout linearBox = new LinearLayout(this);
            linearBox.setOrientation(LinearLayout.VERTICAL);
            linearBox.setBackgroundResource(R.drawable.ui_background_purple_border_white);
            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBuilder.setMarginTop(4 * activityWidth / 100);
            layoutBuilder.setMarginLeft(60 * activityWidth / 100);
            layoutBuilder.set(linearBox, RelativeLayout.class);
            LinearLayout linearHorizontal = new LinearLayout(this);
            linearHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutBuilder.setMargin(activityWidth * 2 / 100);
            layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
            layoutBuilder.set(linearHorizontal, LinearLayout.class);
            // Imagebasket
            layoutBuilder.setSize(8.8f*activityWidth/100,7.8f*activityWidth/100);
            layoutBuilder.set(vitrineImageBasket, LinearLayout.class);
            // Ajout des éléments dans le layout vertical
            linearBox.addView(vitrineTextViewName);
            linearBox.addView(vitrineTextViewPrice);
            linearBox.addView(linearHorizontal);
            linearHorizontal.addView(vitrineTextViewLevel);
            linearHorizontal.addView(vitrineImageBasket);
            // Ajout les éléments dans le layout du popup
            popupContent.addView(leftArrow);
            popupContent.addView(vitrineRelativeView);
            popupContent.addView(rightArrow);
            popupContent.addView(linearBox);
            popupContent.addView(imageStar);
            // Applique les effet de click sur les flèches
            buttonEffect(rightArrow);
            buttonEffect(leftArrow);
            // Applique les action de click sur les flèches
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!hasLoad()){
                        leftArrow.setVisibility(View.VISIBLE);
                        pageVitrine++;
                        model.runThread(ShopIndexModel.CALL_GET_VITRINE);
                    }
                }
            });
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hiding the arrow when leaving page 1 means it is gone once the page is 0;
                    // going from page 3 to 2 leaves it shown.
                    if (!hasLoad()) {
                        // Cache la flèche en revenant à la première page
                        if (pageVitrine == 1)
                            leftArrow.setVisibility(View.GONE);

                        pageVitrine--;
                        model.runThread(ShopIndexModel.CALL_GET_VITRINE);
                    }
                }
            });
            // Ouvre le popup
            popup.setLargePopup();
            popup.addComplexView(popupContent);
            popup.show();
            // Spécif du bouton
            popup.popupImageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag makes the next displayVitrine build a fresh popup.
                    vitrineIsOpen = false;
                    popup.closePopup();

                }
            });

            // Only for shopId exactly "s-1" and a created popup window: an egg is placed in the
            // popup background with value 22 at 5% of the window width and 25% of its height.
            if (shopId.equals("s-1")) {
                if(popup.popupWindow != null) {
                    EventEasterNew.getInstance(this).
                            setEggAtPosition(popup.popupBackground, 22,
                                    popup.popupWindow.getWidth() * 5 / 100,
                                    popup.popupWindow.getHeight() * 25 / 100);
                }
            }
        }
        // Layers from the previous page are removed before the new response is drawn.
        if (vitrineRelativeView != null)
            vitrineRelativeView.removeAllViews();
        // Si la boite est créé
        if (U.isBoolean(response.get("vitrine")) && !response.getBoolean("vitrine")) {
            pageVitrine = 0;
            if (vitrineLeftArrow != null)
                vitrineLeftArrow.setVisibility(View.GONE);
            if(hasVitrine){
                model.runThread(ShopIndexModel.CALL_GET_VITRINE);
                hasVitrine = false;
            } else {
                if(fabVitrine != null && fabVitrine.getParent() != null) {
                }
                hasVitrine = true;
            }
        } else {
            V layoutBuilder = new V();
            // Applique les images
            float mannequinWidth = activityHeight * 53 / 100;
            float ratioMannequin = mannequinWidth / (Bimbo.Companion.getBIMBO_WIDTH() * Image.ratio());
            float ratioMannequinBoy = (activityHeight * 43 / 100) / (Bimbo.Companion.getBOYFRIEND_WIDTH() * Image.ratio());
            // s is unboxed here. Type 2 uses a height of 93.46% and a left margin of half the
            // screen width minus half of the scaled boyfriend width divided by 0.75, and switches
            // to the boyfriend ratio; type 3 only gets top and left margins of 30% of the width
            // and of the height.
            switch (s) {
                default: // Pour le mannequin classique
                    layoutBuilder.setSize(mannequinWidth, activityHeight * 87.7f / 100);
                    layoutBuilder.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
                    break;
                case 2: // Pour le boyfriend
                    layoutBuilder.setSize(mannequinWidth, activityHeight * 93.46f / 100);
                    layoutBuilder.setMarginLeft((getResources().getDisplayMetrics().widthPixels * 50/100) - ((Bimbo.Companion.getBOYFRIEND_WIDTH() * (ratioMannequinBoy) * Image.ratio())/0.75F)/2);
                    ratioMannequin = ratioMannequinBoy;
                    break;
                case 3: // Pour le chien
                    layoutBuilder.setMargin((int) (activityWidth * 30 / 100), (int) activityHeight * 30 / 100, 0, 0);
                    break;
            }
            layoutBuilder.set(vitrineRelativeView, LinearLayout.class);
            // Applique le contenu
            vitrineTextViewName.setText(getString(R.string.MAGASIN_VITRINE_NOM_TENUE));
            // Price and level fall back to "0" when the vitrine map is empty.
            vitrineTextViewPrice.setText(getString(R.string.NB_BO, U.stringForPricing((!response.getMap("vitrine").isEmpty() ? response.getMap("vitrine").getString("price") : "0"))));
            vitrineTextViewLevel.setText(getString(R.string.PROFIL_NIV_BIMBO, (!response.getMap("vitrine").isEmpty() ? response.getMap("vitrine").getString("level") : "0")));
            buttonEffect(vitrineImageBasket);
            // The basket button is enabled only when bimboLevel is at least the outfit level:
            // level 5 against a required 8 shows the disabled image.
            if(response.getMap("vitrine") != null && response.getMap("vitrine").get("level") != null) {
                if (response.getInteger("bimboLevel") < response.getMap("vitrine").getInteger("level")) {
                    vitrineImageBasket.setBackgroundResource(R.drawable.panier_btn_disable);
                    vitrineImageBasket.setEnabled(false);
                } else {
                    vitrineImageBasket.setBackgroundResource(R.drawable.panier_btn);
                    vitrineImageBasket.setEnabled(true);
                }
                // Ajout les produits et la tenue
                vitrineProducts = new ArrayList<>();
                // Each "dummy" entry draws a base picture, then its layers are placed at x and y
                // scaled by the mannequin ratio, so x = 40 with ratio 2 gives a left margin of 80.
                for (CustomMap m : response.getMap("vitrine").getMap("dummy").getArrayOfCustomMap("array")) {
                    // Image de fond
                    ImageView imageLayer = new ImageView(this);
                    image.load(m.getString("picture")).ratio(ratioMannequin).into(imageLayer);
                    layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutBuilder.set(imageLayer, RelativeLayout.class);
                    vitrineRelativeView.addView(imageLayer);
                    if (!m.getMap("more").getMap("layers").isEmpty()) {
                        for (CustomMap layer : m.getMap("more").getMap("layers").getArrayOfCustomMap("array")) {
                            ImageView imageLayer2 = new ImageView(this);
                            // An empty picture still adds an empty positioned view, but its
                            // product is not collected below.
                            if (!layer.getString("picture").isEmpty())
                                image.load(layer.getString("picture")).ratio(ratioMannequin).into(imageLayer2);
                            layoutBuilder.setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                            layoutBuilder.setMarginTop(layer.getInteger("y") * ratioMannequin);
                            layoutBuilder.setMarginLeft(layer.getInteger("x") * ratioMannequin);
                            layoutBuilder.set(imageLayer2, RelativeLayout.class);
                            vitrineRelativeView.addView(imageLayer2);
                            // Only layers with a picture and a non-empty product map add their
                            // productId to vitrineProducts.
                            if (!layer.getString("picture").equals("") && !layer.getMap("more").getMap("product").isEmpty())
                                vitrineProducts.add(layer.getMap("more").getMap("product").getInteger("productId"));
                        }
                    }
                }
                // The listener is set only when the vitrine has a level, together with the enabled
                // or disabled state above.
                vitrineImageBasket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        model.runThread(ShopIndexModel.CALL_ADD_BASKET_VITRINE);
                    }
                });
            }
        }
    }

    /**
     * Ajoute les produit au panier
     */
    public void actionAddVitrineBasket(){
        // After the outfit is added, the basket is fetched so it opens with its new contents.
        model.runThread(ShopIndexModel.CALL_GET_BASKET);
    }

    /**
     * Ouvre la liste des produits si la catégorie n'est pas vide
     * @param response le json
     */
    public void actionHaveProduct(CustomMap response){
        // Vérifie si la catégorie n'est pas vide
        if (!U.isString(response.get("products"))) {
            // A string in "products" is a message for an empty category and is shown as a toast;
            // anything else opens the product screen with the category stored by getProducts.
            CustomMap data = new CustomMap();
            data.put("category", categoryList.get(indexPosition).getString("id"));
            data.put("categoryName", categoryList.get(indexPosition).getString("name"));
            data.put("shopId", this.shopId);
            U.log(data);
            goToActivity(this, ShopProductsActivity.class, data, true);
        } else
            CustomToast.show(this, response.getString("products"), false);
    }

    /**
     * Action lorsqu'un produit est supprimé lors de la vue du panier
     * @param id l'id du produit à supprimer
     */
    @Override
    public void onDeleteProduct(int id) {
        // The id must be stored before the request, which reads productToDelete.
        productToDelete = id;
        model.runThread(ShopIndexModel.CALL_DEL_BASKET);
    }

    /**
     * Action lorsque le joueur décide d'ouvrir son cadeau
     * @param bonusId le bonus à ouvrir
     */
    @Override
    public void onBonusActivate(int bonusId) {
        // The dialog is found by the tag used when it was shown, and dismissed only if it is still
        // attached.
        ShopBonusFragment shopBonusFragment = (ShopBonusFragment) this.getSupportFragmentManager().findFragmentByTag("shopBonusFragment");
        if(shopBonusFragment != null)
            shopBonusFragment.dismiss();
        // Modèle permettant l'interaction du bonus
        ShopModel trueModel = new ShopModel(this);
        trueModel.setOnShopBonusLister(new ShopModel.OnShopBonusListener() {
            @Override
            public void onActivateBonus(@NonNull JSONMap response) {
                if(!response.isBoolean("bonusActivate"))
                    // Rafraichit
                    model.runThread(ShopIndexModel.CALL_REFRESH_PAGE);
                else
                    error(R.string.ERROR_UNKNOWN);
            }
        });
        // The activation goes through a separate ShopModel; its listener then either refreshes
        // this page through the activity's own model or shows the unknown-error message.
        trueModel.activateBonus(bonusId);
    }

    /**
     * Action lorsque le joueur annule
     */
    @Override
    public void onBonusCancel() {
        // Declining the bonus dismisses the dialog and leaves the shop through goBack.
        ShopBonusFragment shopBonusFragment = (ShopBonusFragment) this.getSupportFragmentManager().findFragmentByTag("shopBonusFragment");
        if(shopBonusFragment != null)
            shopBonusFragment.dismiss();
        this.goBack();
    }
}
