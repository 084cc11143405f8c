/*
 * Runs one shop's product page: a paged grid of products, a search dialog, a try-on popup that
 * draws the product over a layered mannequin, basket add and delete, and the Christmas-list,
 * present and bonus dialogs. resume() reads the shop, category and search extras, derives numeroS,
 * numeroTPI and mannequin from shopId, then runs CALL_REFRESH_PAGE. displayProductsList updates
 * the basket badge, title and mannequin layers, empties productsList and hands the same response
 * to displayProducts, which appends rows, pads them with nulls and advances start. The static
 * mSearchProduct and mTags are shared by every instance and by ShopIndexActivity through
 * openResearch.
 */
package lanvavel.mabimbo.android.old.activities.shop.products;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lanvavel.mabimbo.android.R;
import lanvavel.mabimbo.android.adapters.ShopBasketAdapter;
import lanvavel.mabimbo.android.fragments.dialog.SearchProductFragment;
import lanvavel.mabimbo.android.fragments.dialog.ShopBonusFragment;
import lanvavel.mabimbo.android.fragments.dialog.SimpleFragment;
import lanvavel.mabimbo.android.fragments.dialog.events.ChristmasShopFragment;
import lanvavel.mabimbo.android.fragments.dialog.events.ChristmasShopPresentFragment;
import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.MapObject;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.models.Entities.Product;
import lanvavel.mabimbo.android.models.Entities.SearchProduct;
import lanvavel.mabimbo.android.models.ShopModel;
import lanvavel.mabimbo.android.models.ShopProductModel;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.CustomToast;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.U;
import lanvavel.mabimbo.android.old.lib.V;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to the basket adapter (deletion), to ShopProductModel (flake, Christmas list and present
 * replies), to the two Christmas dialogs and to the bonus dialog, so all of their results come
 * back as method calls on this activity.
 */
public class ShopProductsActivity extends CustomFragmentActivity implements ShopBasketAdapter.OnShopBasketAdapterListener,
        ShopProductModel.OnShopProductModelListener,
        ChristmasShopFragment.OnChristmasShopFragmentListener,
        ChristmasShopPresentFragment.OnChristmasShopPresentFragmentListener,
        ShopBonusFragment.OnShopBonusFragmentListener {

    /**
     * Values 1 to 3 match the shop numbers "s-1" to "s-3", because resume() stores the parsed shop
     * number straight into mannequin for those three. So "s-1" gives MANNEQUN_NINE, "s-2"
     * MANNEQUN_GAETAN and "s-3" MANNEQUN_OUAOUA, and any other number gives MANNEQUN_NONE.
     */
    public static final Integer MANNEQUN_NONE = 0;
    public static final Integer MANNEQUN_NINE = 1;
    public static final Integer MANNEQUN_GAETAN = 2;
    public static final Integer MANNEQUN_OUAOUA = 3;

    public static final Integer[] colorsId = {1, 2, 3, 31, 4, 5, 6, 7, 8, 30, 9, 10, 13, 12, 11, 14};

    /**
     * Holds the tag id and name pairs from the last product response and is refilled by each
     * displayProducts call. It is static, so it outlives one activity and is what openResearch
     * gives the search dialog. A HashBiMap throws IllegalArgumentException when one value is put
     * under two different keys.
     */
    public static HashBiMap<String, String> mTags = HashBiMap.create();
    /**
     * Holds the shared search criteria. openResearch writes it, resume() either fills it from the
     * intent extras or clears it, and the reset button clears it.
     */
    public static SearchProduct mSearchProduct = new SearchProduct();
    /**
     * basketTotal and bimboBo are refreshed from "total" and "bo" on every page and variation
     * response. The basket button refuses an add when price + basketTotal is greater than bimboBo.
     */
    public Integer basketTotal;
    public Integer bimboBo;
    public int productId;
    public ArrayList<CustomMap> productsList;
    public ArrayList<CustomMap> productsListVariation;
    public Integer numeroS;
    public Integer numeroTPI;
    public String shopId;
    public String categoryId;
    public String categoryName;
    /**
     * Paging window: start is the offset of the next page and grows by limit after each page with
     * products. A page of exactly limit items means more may follow.
     */
    public Integer limit = 20;
    public Integer start = 0;
    /**
     * Indexes productsList, or productsListVariation when the try-on popup is opened with
     * variation set to true. It must be valid for whichever list is read.
     */
    public Integer selectedIndex = null;
    /**
     * productToAdd and productToDelete hold the product id for the basket request. Each is set
     * just before CALL_ADD_BASKET or CALL_DEL_BASKET runs.
     */
    public Integer productToAdd;
    public Integer productToDelete;
    /**
     * Holds one of the MANNEQUN_* values. resume() sets it from the shop number, and
     * displayProducts lowers it to MANNEQUN_NONE when the boyfriend or the pet is absent.
     */
    public Integer mannequin;
    /**
     * Taken before the grid adapter is replaced. On later pages the grid then jumps back to this
     * position plus 5.
     */
    public int firstVisiblePosition;
    public TextView textViewBasketCount;
    /**
     * Maps each mannequin layer id to its layer data, including picture, x and y.
     * displayCurrentDress draws it.
     */
    public CustomMap currentDress;
    public CustomMap layers;
    /**
     * Maps a layer id to the child index of its ImageView in the try-on layout. It is rebuilt on
     * each draw and looked up with clotheKey to find the layer the product replaces.
     */
    public CustomMap refIdPositionMakeup;
    public String clotheKey;
    /**
     * Scales mannequin-space sizes and offsets to the popup. It is set per mannequin type in
     * openTestProduct and then multiplied by the image-quality factor.
     */
    public float ratioMannequin;
    public Boolean tutoAddBasket = false;
    public Boolean haveSiliconedBoobs;
    /**
     * Reused on every draw: cleared, refilled from currentDress, then ordered so that list
     * position equals child position in the layout.
     */
    ArrayList<CustomMap> currentLayers = new ArrayList<>();
    private GridView gridViewCategories;
    private boolean isRoommate = false;
    private ShopProductModel mModel;
    /**
     * Bonus status title from the last response. onInfoAction shows it, and it stays empty until a
     * response supplies one.
     */
    private String infoText = "";
    private Boolean isNewPet;
    private float petWidth;

    /**
     * Static so that both this activity and ShopIndexActivity can open the same search dialog on
     * the shared criteria. With zero or one known tag, noTag() is called on the fragment before it
     * is shown.
     */
    @SuppressLint("InflateParams")
    public static void openResearch(final CustomFragmentActivity activity) {
        if (mSearchProduct == null) {
            mSearchProduct = new SearchProduct();
        }
        final SearchProductFragment fragment = new SearchProductFragment();
        fragment.setSearch(mSearchProduct);
        fragment.setTags(mTags);
        U.log("mTags : " + mTags);
        if (mTags.size() <= 1) {
            fragment.noTag();
        }
        fragment.setOnSearchProductFragmentListener(new SearchProductFragment.OnSearchProductFragmentListener() {
            @Override
            public void onSearch(List<Integer> colors, int priceMin, int priceMax, String search, int tagId) {
                // The chosen criteria are written into the shared static object before the dialog
                // closes, so both branches below read the new values.
                mSearchProduct.setColors(colors);
                mSearchProduct.setWords(search);
                mSearchProduct.setPriceMax(priceMax);
                mSearchProduct.setPriceMin(priceMin);
                mSearchProduct.setTagId(tagId);
                fragment.dismiss();
                // From the index, the criteria travel as extras to a new ShopProductsActivity.
                // Here, paging resets to 0 before re-running CALL_REFRESH_PAGE, the same request
                // resume() starts with.
                if (activity instanceof ShopIndexActivity) {
                    // resume() reads these back with getStringExtra and Integer.parseInt for min
                    // price, max price and tag id, and reads the colors as a List<Integer>. The
                    // types put here must survive that round trip.
                    CustomMap map = new CustomMap();
                    map.put("searchColorSelected", mSearchProduct.getColors());
                    map.put("searchMinPrice", mSearchProduct.getPriceMin());
                    map.put("searchMaxPrice", mSearchProduct.getPriceMax());
                    map.put("searchName", mSearchProduct.getWords());
                    map.put("searchTagId", mSearchProduct.getTagId());
                    map.put("shopId", ((ShopIndexActivity) activity).shopId);
                    activity.goToActivity(activity, ShopProductsActivity.class, map, true);
                } else if (activity instanceof ShopProductsActivity) {
                    ((ShopProductsActivity) activity).start = 0;
                    ((ShopProductsActivity) activity).model.runThread(ShopProductsModel.CALL_REFRESH_PAGE);
                }
            }

            @Override
            public void onClear() {
                mSearchProduct.clear();
                if (activity instanceof ShopProductsActivity) {
                    CustomMap map = new CustomMap();
                    map.put("shopId", ((ShopProductsActivity) activity).shopId);
                    activity.goToActivity(activity, ShopIndexActivity.class, map, true);
                }
                fragment.dismiss();
            }
        });
        fragment.show(activity.getSupportFragmentManager());
    }

    /**
     * Reads shop, category and search from the intent, builds the menu and buttons, parses shopId,
     * then runs CALL_REFRESH_PAGE for the first page.
     */
    @Override
    protected void resume() {
        // shopId is required. It is split on "_" later in this method, so a missing extra would
        // fail there.
        shopId = getIntent().getStringExtra("shopId");
        // The category may arrive as an int or a string extra. An int above 0, such as 12, becomes
        // "12". Otherwise the string extra is used, which is null when neither form is present.
        if (getIntent().getIntExtra("category", -1) > 0) {
            categoryId = String.valueOf(getIntent().getIntExtra("category", 0));
        } else {
            categoryId = getIntent().getStringExtra("category");
        }
        categoryName = getIntent().getStringExtra("categoryName");
        U.log("category : " + categoryId + " " + categoryName);

        // A non-null "searchMinPrice" marks a search arriving from the index. The max price, tag
        // id, name and colors extras must then be present too, and the numeric ones parseable, or
        // parseInt throws. Without it, any earlier criteria are cleared.
        if (getIntent().getStringExtra("searchMinPrice") != null) {
            mSearchProduct.setPriceMin(Integer.parseInt(getIntent().getStringExtra("searchMinPrice")));
            mSearchProduct.setPriceMax(Integer.parseInt(getIntent().getStringExtra("searchMaxPrice")));
            mSearchProduct.setTagId(Integer.parseInt(getIntent().getStringExtra("searchTagId")));
            mSearchProduct.setWords(getIntent().getStringExtra("searchName"));
            mSearchProduct.setColors((List<Integer>) getIntent().getExtras().get("searchColorSelected"));
        } else {
            mSearchProduct.clear();
        }
        // Two models: model runs the page and basket requests by CALL_* code, and mModel serves
        // the Christmas and flake calls whose replies come back through the listener methods
        // below.
        model = new ShopProductsModel(this);
        mModel = new ShopProductModel(this);
        layout = R.layout.shop_product;
        launch(true, false);
        // Everything below, including the first page request, runs only when checkSession()
        // returns true.
        if (checkSession()) {
            addHistory();
            addMenu(R.drawable.picto_basket, getString(R.string.BEAUTE_TAB_BAR_CART), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.runThread(ShopProductsModel.CALL_GET_BASKET);
                }
            });
            addMenu(R.drawable.picto_loupe, R.string.BEAUTE_TAB_BAR_SEARCH, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openResearch(ShopProductsActivity.this);
                }
            });
            showValidButton(R.drawable.picto_basket);

            ShopIndexActivity.manageColor(this, shopId);

            V v = new V();

            gridViewCategories = (GridView) findViewById(R.id.shop_gridView);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridViewCategories.getLayoutParams();
            // Takes margin_10 away from the grid's right margin and enables the fast-scroll thumb.
            params.rightMargin -= getResources().getDimensionPixelSize(R.dimen.margin_10);
            gridViewCategories.setLayoutParams(params);
            gridViewCategories.setFastScrollEnabled(true);

            // Parses shopId segments shaped "key-number". For example, "s-2_tpi-5" gives numeroS
            // 2, mannequin 2 (GAETAN) and numeroTPI 5, and "s-7" gives numeroS 7 with mannequin
            // NONE. Both counters start at 0, so a missing segment reads as 0.
            numeroS = 0;
            numeroTPI = 0;
            String[] tab = shopId.split("_");
            for (String aTab : tab) {
                String[] tab2 = aTab.split("-");
                if (tab2[0].equals("s")) {
                    U.log("NUMERO S : " + tab2[1]);
                    numeroS = Integer.parseInt(tab2[1]);
                    // Comparing the text first means only "1", "2" and "3" map onto the MANNEQUN_*
                    // values. Every other shop number falls back to NONE.
                    if (tab2[1].equals("1") || tab2[1].equals("2") || tab2[1].equals("3")) {
                        mannequin = Integer.parseInt(tab2[1]);
                    } else {
                        mannequin = MANNEQUN_NONE;
                    }
                } else if (tab2[0].equals("tpi")) {
                    U.log("TPI : " + tab2[1]);
                    numeroTPI = Integer.parseInt(tab2[1]);
                }
            }

            ImageView buttonResetSearch = (ImageView) findViewById(R.id.shop_resetSearch);
            // Sizes scale with screen width. At an activityWidth of 1080, the reset button is 108
            // × 64.8 with a left margin of 43.2.
            v.setSize(((float) activityWidth) * 10 / 100, ((float) activityWidth) * 6 / 100);
            v.setMarginLeft(((float) activityWidth) * 4 / 100);
            v.set(buttonResetSearch);
            GradientDrawable bgShape = (GradientDrawable) buttonResetSearch.getBackground();
            bgShape.setColor(U.getColor(this, R.color.blackAlpha2));
            buttonResetSearch.setImageResource(R.drawable.search_cancel_btn);
            buttonEffect(buttonResetSearch);
            buttonResetSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a category, the reset button leaves the page. Otherwise it drops the
                    // search and reloads from the first page.
                    if (categoryId == null) {
                        goBack();
                    } else {
                        start = 0;
                        mSearchProduct.clear();
                        model.runThread(ShopProductsModel.CALL_REFRESH_PAGE);
                    }
                }
            });

            ImageView buttonList = (ImageView) findViewById(R.id.shop_buttonList);
            v.setSize(LinearLayout.LayoutParams.WRAP_CONTENT, ((float) activityWidth) * 6 / 100);
            v.setMarginLeft(((float) activityWidth) * 2 / 100);
            v.set(buttonList);
            buttonEffect(buttonList);
            buttonList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    model.runThread(ShopProductsModel.CALL_GET_SHOPLIST);
                }
            });

            // During the tutorial the shop-list button is disabled.
            if (Tutorial.hasTuto(this)) {
                buttonList.setEnabled(false);
            }

            start = 0;
            // The help key is built from the TPI number, so a shop with no "tpi" segment uses
            // "shop-0".
            helpKey = "shop-" + numeroTPI;
            getInfoActivity(1, helpKey);
            model.runThread(ShopProductsModel.CALL_REFRESH_PAGE);
        }
    }

    @Override
    public void onValidAction(View view) {
        if (findViewById(R.id.fab_valid_warning).getVisibility() == View.GONE) {
            CustomToast.show(this, getString(R.string.MAGASIN_BASKET_IS_CLEAR), false);
        } else {
            ShopIndexActivity.getBasket(this);
        }
    }

    /**
     * Appends one page of products from parallel response arrays to productsList, keeps the grid
     * padded with null cells, rebuilds the adapter and advances start. Before that it refreshes
     * tags, bonus info, basket figures, mannequin eligibility and tutorial state.
     */
    public void displayProducts(CustomMap response) {
        mTags.clear();
        // When "moreData" is not a boolean, it must be a map with bonus.statusTitle. A non-null
        // title shows the info button that onInfoAction answers.
        if (!U.isBoolean(response.get("moreData"))) {
            infoText = response.getMap("moreData").getMap("bonus").getString("statusTitle");
            if (infoText != null) {
                showInfoButton();
            }
        }
        if (!U.isBoolean(response.get("gender"))) {
            CustomMap t = response.getMap("tags");
            for (Map.Entry<String, Object> m : t.entrySet()) {
                mTags.put(m.getKey(), m.getValue().toString());
            }
        }
        // "shopBonusFragment" is the tag that onBonusActivate and onBonusCancel later use to find
        // and dismiss this dialog.
        if (U.isBoolean(response.get("bonusWait")) && (response.getBoolean("bonusWait"))) {
            MapObject nfo = response.getMapObject().getMap("bonusNfo");
            ShopBonusFragment shopBonus = new ShopBonusFragment();
            shopBonus.setNfo(nfo);
            shopBonus.show(getSupportFragmentManager(), "shopBonusFragment");
        }

        basketTotal = response.getInteger("total");
        bimboBo = response.getInteger("bo");
        if (response.containsKey("isRoommate") && U.isBoolean(response.get("isRoommate"))) {
            isRoommate = response.getBoolean("isRoommate");
        }
        if (response.containsKey("petWidth")) {
            petWidth = response.getFloat("petWidth");
        }
        // Defaults to false when absent. openTestProduct unboxes isNewPet for the pet mannequin,
        // so it must be set before that popup opens.
        isNewPet = response.getBoolean("isNewPet") != null ? response.getBoolean("isNewPet") : false;
        // Tutorial steps. Level 4 scrolls to cell 7, and with a non-empty basket it shows the
        // validate button and points the tutorial at it. Level 28 scrolls to cell 5, and levels 20
        // and 28 show the button when the basket is not empty. Level 43 only shows a notification.
        // "basketCount" arrives as a string and is parsed with Integer.valueOf.
        if (Tutorial.hasTuto(this)) {
            Tutorial tutorial = Tutorial.getInstance();
            int tutoLevel = tutorial.getLevel(this);
            if (tutoLevel == 4) {
                gridViewCategories.setSelection(7);
            }
            else if (tutoLevel == 28){
                gridViewCategories.setSelection(5);
            }
            if ((tutoLevel == 20 || tutoLevel == 28) && Integer.valueOf(response.getString("basketCount")) > 0) {
                fabShow();
                enableValidButton();
            } else if (tutoLevel == 4 && Integer.valueOf(response.getString("basketCount")) > 0) {
                fabShow();
                enableValidButton();

                ImageButton basket = (ImageButton) fab.findViewById(R.id.fab_valid_command);
                tutorial.setView(basket).noPopup().setOnActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        model.runThread(ShopProductsModel.CALL_GET_BASKET);
                    }
                }).show(getSupportFragmentManager());

            } else if (tutoLevel == 43) {
                new CustomNotification(this, getString(R.string.TUTO_6_5_NOTIF_1)).show();
            }
        }
        firstVisiblePosition = gridViewCategories.getFirstVisiblePosition();
        // The boyfriend mannequin needs "haveBoyfriend" to be true, and the pet mannequin needs a
        // non-null "animalType". Otherwise the try-on falls back to a plain product picture.
        if (numeroS.equals(2) && !response.getBoolean("haveBoyfriend")) {
            mannequin = MANNEQUN_NONE;
        }
        if (numeroS.equals(3) && response.get("animalType") == null) {
            mannequin = MANNEQUN_NONE;
        }
        // Removes the three null cells that end a previously padded page before new products are
        // appended. A freshly emptied list, with size 0, skips this.
        if (productsList.size() >= 3) {
            productsList.remove(productsList.size() - 1);
            productsList.remove(productsList.size() - 1);
            productsList.remove(productsList.size() - 1);
        }
        // "products" is a string message when nothing matched. Otherwise each index i reads the
        // same position in the productId, productName, productPicture, productPrice, productAllow,
        // productUnlocked and productColors arrays, so all of them must be at least as long as
        // "products".
        if (!U.isString(response.get("products")) && (response.getMap("products").getArray("array") != null)) {
            for (int i = 0; i < response.getMap("products").getArray("array").size(); i++) {
                ArrayList<Integer> productsVariation = new ArrayList<>();
                CustomMap product = new CustomMap();
                product.put("id", response.getMap("productId").getArray("array").get(i));
                product.put("name", response.getMap("productName").getArray("array").get(i));
                product.put("picture", response.getMap("productPicture").getArray("array").get(i));
                product.put("price", response.getMap("productPrice").getArray("array").get(i));
                product.put("isAllow", response.getMap("productAllow").getArray("array").get(i));
                product.put("unlocked", response.getMap("productUnlocked").getArray("array").get(i));
                product.put("variations", productsVariation);
                productsList.add(product);
                if (response.getMap("productColors").getArray("array").get(i) != null) {
                    // The color entry is a bracketed, quoted list. For example, ["12","15"] loses
                    // its brackets and quotes to become 12,15 and yields variations [12, 15].
                    // Integer.parseInt rejects blanks, so the ids must not contain spaces.
                    String[] ids = ((String) response.getMap("productColors").getArrayOfString("array").get(i)).replace("[", "").replace("]", "").replace("\"", "").split(",");

                    for (String id : ids) {
                        productsVariation.add(Integer.parseInt(id));
                    }
                }
            }

            Integer nbLoad = response.getMap("products").getArray("array").size();
            // A full page pads the list to a multiple of 5 with nulls, then adds three more. For
            // example, 22 items get 3 nulls to reach 25, then 3 more to reach 28. With limit 20
            // from an empty list, the first page is 20 + 3 = 23, and the next page removes those
            // 3, appends 20 and pads back to 43. A short last page gets no padding.
            if (nbLoad.equals(limit)) {
                if (productsList.size() % 5 == 1) {
                    productsList.add(null);
                    productsList.add(null);
                    productsList.add(null);
                    productsList.add(null);
                } else if (productsList.size() % 5 == 2) {
                    productsList.add(null);
                    productsList.add(null);
                    productsList.add(null);
                } else if (productsList.size() % 5 == 3) {
                    productsList.add(null);
                    productsList.add(null);
                } else if (productsList.size() % 5 == 4) {
                    productsList.add(null);
                }
                productsList.add(null);
                productsList.add(null);
                productsList.add(null);
            }
            // After the first page start becomes 20, so it is no longer above limit. From the
            // second page on, start exceeds limit and the grid scroll is restored.
            start = start + limit;
            ShopProductsAdapter adapter = new ShopProductsAdapter(this, productsList, this, false);
            adapter.setRoommate(isRoommate);
            gridViewCategories.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            if (start > limit) {
                gridViewCategories.setSelection(firstVisiblePosition + 5);
            }
            loadTuto();
        } else {
            // The server message is shown as a toast only for the first page. The grid is still
            // rebuilt and scrolled to its end.
            if (start == 0) {
                CustomToast.show(this, response.getString("products"), false);
            }
            ShopProductsAdapter adapter = new ShopProductsAdapter(this, productsList, this, false);
            adapter.setRoommate(isRoommate);
            gridViewCategories.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            gridViewCategories.setSelection(productsList.size());
        }
    }

    /**
     * Fills the shop header and then reloads the product list from scratch. The basket badge shows
     * the count, hides at 0 and shows "!" above 99, so 120 shows "!". It also stores the mannequin
     * layers and the silicone flag, and picks clotheKey and the title before delegating to
     * displayProducts.
     */
    public void displayProductsList(CustomMap response) {
        ShopIndexActivity.displayPromo(response, this);
        if (response.getInteger("basketCount") > 99) {
            setInfoValidButton("!");
        } else if (response.getInteger("basketCount") == 0) {
            hideInfoValidButton();
        } else {
            setInfoValidButton(response.getInteger("basketCount").toString());
        }
        currentDress = response.getMap("mannequinLayers");
        haveSiliconedBoobs = response.getBoolean("haveSiliconedBoobs");
        ImageView buttonResetSearch = (ImageView) findViewById(R.id.shop_resetSearch);
        // Everything after this check, including rebuilding productsList and calling
        // displayProducts, runs only when the reset-search view is found in the layout.
        if (buttonResetSearch != null) {

            if (mSearchProduct.hasSearch()) {
                buttonResetSearch.setVisibility(View.VISIBLE);
            } else {
                buttonResetSearch.setVisibility(View.GONE);
            }
            // For shops s-1 to s-3, takes the first entry of productAction and keeps the first key
            // whose value is "1" as clotheKey. That key is the layer id the tried-on product
            // replaces.
            if (!response.getMap("productAction").isEmpty()
                    && (numeroS == 1 || numeroS == 2 || numeroS == 3)) {
                for (Map.Entry<String, Object> keys : ((CustomMap) response.getMap("productAction").getArrayOfCustomMap("array").get(0)).entrySet()) {
                    if (keys.getValue().toString().equals("1")) {
                        clotheKey = keys.getKey();
                        break;
                    }
                }
            }
            Typeface tf = U.getFontPacifico(this);

            // An active search replaces the category name with the search title. Without either,
            // the name is looked up in "categoryList" by the response's "categoryId".
            if (mSearchProduct.hasSearch()) {
                categoryName = getString(R.string.MAGASIN_SEARCH_TITLE);
            }
            if (categoryName == null) {
                for (Map.Entry<String, Object> c : response.getMap("categoryList").entrySet()) {
                    if (c.getKey().equals(response.getString("categoryId"))) {
                        categoryName = c.getValue().toString();
                        break;
                    }
                }
            }

            TextView textViewTitle = (TextView) findViewById(R.id.shop_title);
            textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.title) / getResources().getDisplayMetrics().density);
            textViewTitle.setTypeface(tf);
            // Removes "- " from the shop name, then drops a trailing " - null" when no category
            // name was found. For example, "Shop - Tops" with no category becomes "Shop Tops".
            textViewTitle.setText((response.getString("name").replace("- ", "") + " - " + categoryName).replace(" - null", ""));

            // A fresh list makes this a first-page render. start is not reset here, so callers set
            // start to 0 before requesting.
            productsList = new ArrayList<>();
            displayProducts(response);
        }
    }

    /**
     * Shows the color variations of productsList[selectedIndex] in a 5-column popup grid. The
     * number of entries comes from that product's "variations" list, and the response fields are
     * flat keys suffixed by index, such as productId0 and productId1. The popup field is replaced,
     * and openTestProduct closes it when a variation is tried on.
     */
    public void displayVariations(CustomMap response) {
        GridView gridView = new GridView(this);
        gridView.setNumColumns(5);

        productsListVariation = new ArrayList<>();

        for (int i = 0; i < productsList.get(selectedIndex).getArrayOfInteger("variations").size(); i++) {
            CustomMap product = new CustomMap();
            product.put("id", response.getString("productId" + i));
            product.put("name", response.getString("productName" + i));
            product.put("picture", response.getString("productPicture" + i));
            product.put("price", response.getString("productPrice" + i));
            product.put("isAllow", response.getString("productAllow" + i));
            product.put("unlocked", response.getString("productUnlocked" + i));
            productsListVariation.add(product);
        }
        basketTotal = response.getInteger("total");
        bimboBo = response.getInteger("bo");
        ShopProductsAdapter adapter = new ShopProductsAdapter(this, productsListVariation, this, true);
        adapter.setRoommate(isRoommate);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        V v = new V();
        LinearLayout linearTitle = new LinearLayout(this);
        linearTitle.setOrientation(LinearLayout.HORIZONTAL);
        linearTitle.setGravity(Gravity.CENTER_VERTICAL);
        v.setSize(-2, -2);
        v.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        v.setMarginTop(((float) activityWidth) * 2 / 100);
        v.set(linearTitle, LinearLayout.class);

        ImageView titleImage = new ImageView(this);
        titleImage.setImageResource(R.drawable.ui_wrong);
        v.setSize(((float) activityWidth) * 8 / 100, ((float) activityWidth) * 8 / 100);
        v.set(titleImage, LinearLayout.class);

        Typeface tf = Typeface.createFromAsset(getAssets(), getString(R.string.FONT_PACIFICO));

        TextView titleText = new TextView(this);
        titleText.setText(getString(R.string.MAGASIN_COLOR_VARIATION_TITLE));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.title) / getResources().getDisplayMetrics().density);
        titleText.setTypeface(tf);

        // Shops with a TPI number use the TPI header color, and others use the s color.
        // getIdentifier returns 0 for a missing color name, in which case the text keeps its
        // default color.
        int headerColorResource;
        if (numeroTPI.equals(0)) {
            headerColorResource = getResources().getIdentifier("color/shop_color_header_s_" + numeroS, null, getPackageName());
        } else {
            headerColorResource = getResources().getIdentifier("color/shop_color_header_tpi_" + numeroTPI, null, getPackageName());
        }
        if (headerColorResource != 0) {
            titleText.setTextColor(U.getColor(this, headerColorResource));
        }
        linearTitle.addView(titleText);

        popup = new CustomPopup(this, linearTitle, null);
        popup.setLargePopup();
        popup.setHeader(productsList.get(selectedIndex).getString("name"));
        popup.addComplexView(gridView);

        popup.show();
    }

    /**
     * Draws every layer of currentDress into bimboLayout, placing each layer's top-left corner at
     * its x and y scaled by ratioMannequin. After the layers are ordered, child i of the layout is
     * currentLayers[i], and refIdPositionMakeup records that index per layer id.
     */
    private void displayCurrentDress(RelativeLayout bimboLayout) {
        bimboLayout.removeAllViews();
        currentLayers.clear();
        refIdPositionMakeup = new CustomMap();
        if (currentDress != null) {
            for (Map.Entry<String, Object> clothe : currentDress.entrySet()) {
                CustomMap aux = (CustomMap) clothe.getValue();
                aux.put("id", clothe.getKey());
                currentLayers.add(aux);
            }
        }
        U.quicksort(currentLayers, 0, currentLayers.size() - 1);
        for (int i = 0; i < currentLayers.size(); i++) {
            // For example, x = 100 with a ratio of 0.5 gives a left margin of 50 px. The ratio
            // already includes the quality factor, because openTestProduct applies it before
            // drawing.
            int x = (int) (currentLayers.get(i).getInteger("x") * ratioMannequin);
            int y = (int) (currentLayers.get(i).getInteger("y") * ratioMannequin);
            refIdPositionMakeup.put(currentLayers.get(i).getString("id"), i);
            ImageView anImageView = new ImageView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(x, y, 0, 0);
            anImageView.setLayoutParams(params);
            bimboLayout.addView(anImageView);
            // A layer whose picture is a boolean gets an empty ImageView. The view is still added,
            // so child indexes stay aligned with refIdPositionMakeup.
            if (!U.isBoolean(currentLayers.get(i).getObject("picture"))) {
                String url = currentLayers.get(i).getString("picture");
                // regionMatches compares the first five characters, "/game", so such relative
                // paths are prefixed with Global.URL_WEB.
                if (url.regionMatches(0, "/game/", 0, 5)) {
                    url = Global.URL_WEB + url;
                }
                // Cuts the part between "~" and the extension. For example, "img/a~b.png" splits
                // into "img/a" and "b.png", and becomes "img/a.png". The same rewrite is repeated
                // for each product picture below.
                String[] tab = url.split("~");
                if (tab.length > 1) {
                    String[] tab2 = tab[1].split("\\.");
                    url = tab[0] + "." + tab2[1];
                }
                if (!url.isEmpty()) {
                    image.load(url).ratio(ratioMannequin).into(anImageView);
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    public void openTestProduct(final Boolean variation) {
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.shop_test, null);
        ImageView buttonColor = (ImageView) view.findViewById(R.id.shop_imageViewColor);
        ImageView buttonBasket = (ImageView) view.findViewById(R.id.shop_imageViewBasket);
        TextView name = (TextView) view.findViewById(R.id.shop_name);
        TextView price = (TextView) view.findViewById(R.id.shop_price);
        RelativeLayout testLayout = (RelativeLayout) view.findViewById(R.id.shop_testLayout);
        LinearLayout infoLayout = (LinearLayout) view.findViewById(R.id.shop_infoLayout);

        testLayout.removeAllViews();

        V v = new V();
        float mannequinWidth;
        float mannequinHeight;
        if (mannequin.equals(MANNEQUN_NINE)) {
            // Mannequin width is a share of the popup width derived from activityHeight. For
            // example, with activityHeight 1000 and a POPUP_WIDTH_PERCENTAGE of 80, 1000 * 80 /
            // 100 * 58 / 100 = 464, and the ratio is 464 divided by the base mannequin width.
            mannequinWidth = ((float) activityHeight) * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100 * 58 / 100;
            this.ratioMannequin = mannequinWidth / Bimbo.Companion.getBIMBO_WIDTH();
            mannequinHeight = Bimbo.Companion.getBIMBO_HEIGHT() * ratioMannequin;
            v.addLayoutGravity(Gravity.TOP);
            v.setMarginLeft(((float) activityWidth) * 25 / 100);
            v.setSize(mannequinWidth, mannequinHeight);
            v.set(testLayout);
        } else if (mannequin.equals(MANNEQUN_GAETAN)) {
            mannequinWidth = ((float) activityHeight) * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100 * 48 / 100;
            this.ratioMannequin = mannequinWidth / Bimbo.Companion.getBOYFRIEND_WIDTH();
            mannequinHeight = Bimbo.Companion.getBOYFRIEND_HEIGHT() * ratioMannequin;
            v.setSize(mannequinWidth, mannequinHeight);
            v.setMarginLeft(((float) activityWidth) * 28 / 100);
            v.set(testLayout);
        } else if (mannequin.equals(MANNEQUN_OUAOUA)) {
            // The new pet scales by the petWidth from the last response and sets only margins, so
            // the layout keeps its own size. The older pet uses the fixed pet dimensions.
            if (isNewPet) {
                mannequinWidth = ((float) activityHeight) * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100 * 58 / 100;
                this.ratioMannequin = mannequinWidth / petWidth;
                v.setMargin((int) (((float) activityHeight) * 44 / 100), (int) activityHeight * 28 / 100, 0.0f, 0.0f);
            } else {
                mannequinWidth = ((float) activityHeight) * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100 * 58 / 100;
                this.ratioMannequin = mannequinWidth / Bimbo.Companion.getPET_WIDTH();
                mannequinHeight = Bimbo.Companion.getPET_HEIGHT() * ratioMannequin;
                v.setSize(mannequinWidth, mannequinHeight);
                v.setMarginTop(((float) activityHeight) * 50 / 100);
            }
            v.set(testLayout);
        } else {
            // Without a mannequin there is no ratio update here, so the previous ratioMannequin is
            // reused. The area gets a white background with centered content.
            mannequinWidth = ((float) activityHeight) * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100 * 58 / 100;
            v.setSize(mannequinWidth, -2);
            v.setMarginTop(((float) activityWidth) * 25 / 100);
            v.setMarginLeft(((float) activityWidth) * 2 / 100);
            v.addLayoutGravity(Gravity.CENTER_VERTICAL);
            v.set(testLayout);
            testLayout.setBackgroundResource(R.drawable.ui_background_white);
            testLayout.setGravity(Gravity.CENTER);
        }

        // Applied after every branch: QUALITY QHD quarters the ratio, HD halves it, anything else
        // keeps it.
        ratioMannequin *= (Image.QUALITY == Image.QHD ? 0.25f : Image.QUALITY == Image.HD ? 0.5f : 1.f);

        // The outfit is drawn first, so the product can be loaded into an existing layer child
        // found through refIdPositionMakeup and clotheKey.
        if (!mannequin.equals(MANNEQUN_NONE)) {
            displayCurrentDress(testLayout);
        }

        if (variation) {
            if (mannequin.equals(MANNEQUN_NONE)) {
                String url = productsListVariation.get(selectedIndex).getString("picture");
                String[] tab = url.split("~");
                if (tab.length > 1) {
                    String[] tab2 = tab[1].split("\\.");
                    url = tab[0] + "." + tab2[1];
                }
                final ImageView imageTest = new ImageView(this);
                imageTest.setAdjustViewBounds(true);
                imageTest.setScaleType(ImageView.ScaleType.FIT_CENTER);

                testLayout.addView(imageTest);

                // Without a mannequin, a variation picture is requested at 90% of the mannequin
                // width. At a width of 464, that is 417 px.
                image.load(url).resize((int) (mannequinWidth * 90 / 100), 0).into(imageTest);
            } else {
                String url = productsListVariation.get(selectedIndex).getString("picture");
                String[] tab = url.split("~");
                if (tab.length > 1) {
                    String[] tab2 = tab[1].split("\\.");
                    url = tab[0] + "." + tab2[1];
                }
                // A NullPointerException while resolving the clotheKey layer is caught and
                // printed. The popup then opens without the product drawn on the mannequin.
                try {
                    image.load(url).ratio(ratioMannequin).into((ImageView) testLayout.getChildAt(refIdPositionMakeup.getInteger(clotheKey)));
                } catch (final NullPointerException e) {
                    e.printStackTrace();
                }
            }
            name.setText(productsListVariation.get(selectedIndex).getString("name"));
            price.setText(getString(R.string.NB_BO, U.stringForPricing(productsListVariation.get(selectedIndex).getString("price"))));
            buttonEffect(buttonBasket);
            buttonBasket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Equal to the balance is allowed. For example, a price of 50 with a basket of
                    // 200 against 230 gives 250, which is refused, and the message shows 250.
                    if ((productsListVariation.get(selectedIndex).getInteger("price") + basketTotal) > bimboBo) {
                        noBo(getString(R.string.MAGASIN_POPUP_BANK, productsListVariation.get(selectedIndex).getInteger("price") + basketTotal));
                    } else {
                        // Stages the id that the CALL_ADD_BASKET request uses. During the tutorial
                        // the validate button is shown right after.
                        productToAdd = productsListVariation.get(selectedIndex).getInteger("id");
                        model.runThread(ShopProductsModel.CALL_ADD_BASKET, false);


                        if (Tutorial.hasTuto(ShopProductsActivity.this)) {
                            tutoBasketAdd();
                        }
                    }
                }
            });
            // The color button is hidden when a variation is already being tried on, and visible
            // for a main-list product.
            buttonColor.setVisibility(View.GONE);
        } else {
            String url = productsList.get(selectedIndex).getString("picture");
            String[] tab = url.split("~");
            if (tab.length > 1) {
                String[] tab2 = tab[1].split("\\.");
                url = tab[0] + "." + tab2[1];
            }
            if (mannequin.equals(MANNEQUN_NONE)) {
                final ImageView imageTest = new ImageView(this);
                imageTest.setAdjustViewBounds(true);
                imageTest.setScaleType(ImageView.ScaleType.FIT_CENTER);

                testLayout.addView(imageTest);
                // Without a mannequin, the area shrinks to the picture's width and sits centered
                // at the bottom of the popup.
                testLayout.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) testLayout.getLayoutParams();
                params.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_10);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                testLayout.setLayoutParams(params);
                image.load(url).ratio(ratioMannequin).into(imageTest);
            } else {
                try {
                    image.load(url).ratio(ratioMannequin).into((ImageView) testLayout.getChildAt(refIdPositionMakeup.getInteger(clotheKey)));
                    v.set(testLayout.getChildAt(refIdPositionMakeup.getInteger(clotheKey)));
                } catch (final NullPointerException e) {
                    e.printStackTrace();
                }
            }
            name.setText(productsList.get(selectedIndex).getString("name"));
            price.setText(getString(R.string.NB_BO, U.stringForPricing(productsList.get(selectedIndex).getString("price"))));
            buttonEffect(buttonBasket);
            buttonBasket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((productsList.get(selectedIndex).getInteger("price") + basketTotal) > bimboBo) {
                        noBo(getString(R.string.MAGASIN_POPUP_BANK, productsList.get(selectedIndex).getInteger("price") + basketTotal));
                    } else {
                        productToAdd = productsList.get(selectedIndex).getInteger("id");
                        model.runThread(ShopProductsModel.CALL_ADD_BASKET, false);

                        if (Tutorial.hasTuto(ShopProductsActivity.this)) {
                            tutoBasketAdd();
                        }
                    }
                }
            });
            buttonColor.setVisibility(View.VISIBLE);
        }
        buttonEffect(buttonColor);
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the variations only when selectedIndex points at a real product (not a
                // null padding cell) that has at least one variation. The try-on popup closes
                // first, because displayVariations creates its own popup.
                if ((selectedIndex < productsList.size()) && (productsList.get(selectedIndex) != null) && (productsList.get(selectedIndex).get("variations") != null)
                        && (productsList.get(selectedIndex).getArrayOfInteger("variations").size() > 0)) {
                    popup.closePopup();
                    model.runThread(ShopProductsModel.CALL_GET_VARIATIONS);
                } else {
                    CustomToast.show(ShopProductsActivity.this, getString(R.string.MAGASIN_COLOR_VARIATION_NONE), false);
                }
            }
        });

        v.setSize(((float) activityWidth) * CustomPopup.POPUP_WIDTH_PERCENTAGE / 100 * 30 / 100, -2);
        v.setMarginRight(((float) activityWidth) * 2 / 100);
        v.setMarginTop(((float) activityWidth) * 20 / 100);
        v.set(infoLayout);
        // Looks up shop_color_<S>_<TPI> by name, for example "shop_color_2_5". When that is
        // missing (identifier 0), it falls back to "shop_color_2_0".
        int colorResource = getResources().getIdentifier("color/shop_color_" + numeroS + "_" + numeroTPI, null, getPackageName());
        GradientDrawable bgShape = (GradientDrawable) infoLayout.getBackground();
        if (colorResource <= 0) {
            colorResource = getResources().getIdentifier("color/shop_color_" + numeroS + "_" + "0", null, getPackageName());
        }
        bgShape.setColor(U.getColor(this, colorResource));
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.title) / getResources().getDisplayMetrics().density);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        // For example, an activityWidth of 1080 gives horizontal padding 2 * 1080 / 100 = 21 and
        // vertical padding 10.
        int padding = 2 * (int) activityWidth / 100;
        price.setPadding(padding, padding / 2, padding, padding / 2);
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.title) / getResources().getDisplayMetrics().density);
        GradientDrawable bgShape1 = (GradientDrawable) price.getBackground();
        bgShape1.setColor(U.getColor(this, R.color.blackAlpha));
        v.setMargin(((float) activityWidth) * 1 / 100);
        v.setMarginLeft(((float) activityWidth) * 0.5f / 100);
        v.setSize(((float) activityWidth) * 11 / 100, ((float) activityWidth) * 9.75f / 100);
        v.set(buttonBasket);
        v.setMargin(((float) activityWidth) * 1 / 100);
        v.setMarginRight(((float) activityWidth) * 0.5f / 100);
        v.setSize(((float) activityWidth) * 11 / 100, ((float) activityWidth) * 9.75f / 100);
        v.set(buttonColor);
        v.setSize(-1, -2);
        v.addLayoutGravity(Gravity.CENTER_HORIZONTAL);
        v.setMargin(((float) activityWidth) * 1 / 100);
        v.set(name);
        name.setGravity(Gravity.CENTER_HORIZONTAL);
        v.setMargin(((float) activityWidth) * 1 / 100);
        v.set(price);
        // The variation popup is still referenced by popup here. It must be closed before the
        // field is overwritten, or it could no longer be reached.
        if (variation) {
            popup.closePopup();
        }
        popup = new CustomPopup(this, null, null);
        popup.setHeader("1");
        popup.setLargePopup();

        popup.addComplexView(view);

        popup.show();
        // Only the MANNEQUN_NINE popup gets an event item. It is placed on the popup background
        // with offsets of 25% of the popup width and 26% of its height, anchored at START |
        // BOTTOM.
        if (mannequin.equals(MANNEQUN_NINE)) {
            EventEasterNew.getInstance(this).setEggAtPosition(popup.popupBackground, 4,
                    popup.popupWindow.getWidth() * 25 / 100, 0.0f, 0.0f,
                    popup.popupWindow.getHeight() * 26 / 100, Gravity.START | Gravity.BOTTOM);
        }
    }

    public void tutoBasketAdd() {
        if (Tutorial.hasTuto(this)) {
            fabShow();
        }
    }

    /**
     * At tutorial level 20, shows the scroll hint for 6000 ms and shows it again each time
     * scrolling stops with the first visible cell's top at 0 or below the grid top.
     */
    private void loadTuto() {
        if (tuto != null && tuto.getLevel(this) == 20) {
            new CustomNotification(this, getString(R.string.TUTO_3_3_NOTIF_1)).showWithDuration(6000);
            final CustomFragmentActivity activity = this;
            gridViewCategories.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (view.getChildAt(0).getTop() >= 0) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            new CustomNotification(activity, getString(R.string.TUTO_3_3_NOTIF_1)).showWithDuration(6000);
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }
    }

    /**
     * Asks mModel for the flake data of a product. The reply arrives in onGetProductFlake.
     */
    public void onClickPresent(int productId) {
        mModel.getProductFlake(productId);

    }

    /**
     * Callback from the basket adapter: the id is staged before CALL_DEL_BASKET runs.
     */
    @Override
    public void onDeleteProduct(int id) {
        productToDelete = id;
        model.runThread(ShopProductsModel.CALL_DEL_BASKET);
    }

    /**
     * Builds the Product from the flake reply and preloads its thumbnail, using size 4 on screens
     * of 4.5 inches or more and 3 otherwise. The loader stays visible until the fetch finishes,
     * then the dialog opens under the tag "christmasShopFragment", which onAddProductList uses to
     * find it.
     */
    @Override
    public void onGetProductFlake(JSONMap response) {
        Product product = new Product();
        product.setId(response.getInt("productId"));
        product.setName(response.getString("productName"));
        product.setImg(response.getString("productPicture"));
        product.setPrice((float) response.getDouble("productPrice"));
        final int productFlake = response.getInt("productFlake");
        String desc = response.getString("desc");
        final ChristmasShopFragment christmasShopFragment = new ChristmasShopFragment();

        christmasShopFragment.setProduct(product);
        christmasShopFragment.setProductFlake(productFlake);
        christmasShopFragment.setDesc(desc);
        List<String> images = new ArrayList<>(1);
        images.add(Global.getUrlThumb(product.getImg(), U.inch(this) >= 4.5 ? 4 : 3));
        onLoad();
        image.loadImageFetchPopup(images, new Runnable() {
            @Override
            public void run() {
                onLoadFinish();
                christmasShopFragment.show(getSupportFragmentManager(), "christmasShopFragment");
            }
        });
    }

    @Override
    public void onAddProductList(@NonNull JSONMap response) {
        String result = response.getString("result");
        if (response.getBoolean("isAdd")) {
            /* Success */
            CustomToast.show(this, result, true);
        } else {
            /* Failure */
            CustomToast.show(this, result, false);
        }

        ChristmasShopFragment christmasShopFragment = (ChristmasShopFragment) getSupportFragmentManager().findFragmentByTag("christmasShopFragment");
        if (christmasShopFragment != null) {
            christmasShopFragment.setDesc(response.getString("desc"));
        }
    }

    @Override
    public void onCheckPresentFromFriend(@NonNull JSONMap response) {
        if (response.getBoolean("checkSendPresentToFriend")) {
            closeAllPopup();
            Product product = new Product();
            product.setId(response.getInt("productId"));
            product.setName(response.getString("productName"));
            product.setPrice((float) response.getDouble("productPrice"));
            product.setImg(response.getString("productUrl"));

            String presentMessage = response.getString("presentMessage");

            ChristmasShopPresentFragment christmasShopPresentFragment = new ChristmasShopPresentFragment();

            christmasShopPresentFragment.setPresentMessage(presentMessage);
            christmasShopPresentFragment.setProduct(product);
            christmasShopPresentFragment.setFriend(response.getListMapObject("friends"));

            christmasShopPresentFragment.show(getSupportFragmentManager(), "christmasShopPresentFragment");
        } else {
            String message = response.getString("result");
            CustomToast.show(this, message, false);
        }
    }

    @Override
    public void onSendPresentFromFriend(@NonNull JSONMap response) {
        String result = response.getString("result");
        if (response.getBoolean("haveSendPresent")) {
            if (result != null && !result.isEmpty()) {
                CustomToast.show(this, result, true);
            }
            ChristmasShopPresentFragment christmasShopPresentFragment = (ChristmasShopPresentFragment) getSupportFragmentManager().findFragmentByTag("christmasShopPresentFragment");
            if (christmasShopPresentFragment != null && christmasShopPresentFragment.isAdded()) {
                christmasShopPresentFragment.dismiss();
            }
        } else {
            CustomToast.show(this, result, false);
        }
    }

    @Override
    public void onAddList(Product product) {
        mModel.addProductChristmasList(product);
    }

    @Override
    public void onSendPresent(Product product) {
        mModel.checkPresentFromFriend(product);
    }

    /* SEND PRODUCT FROM FRIEND FOR CHRISTMAS EVENT */
    @Override
    public void onSendProduct(Product product, int friendId, String message) {
        mModel.sendPresentFromFriend(product, friendId, message);
    }

    @Override
    public void onInfoAction(View view) {
        SimpleFragment.getInstances(getString(R.string.INFORMATION), infoText).show(getSupportFragmentManager());
    }

    @Override
    public void onBonusActivate(int bonusId) {
        ShopBonusFragment shopBonusFragment = (ShopBonusFragment) getSupportFragmentManager().findFragmentByTag("shopBonusFragment");
        if (shopBonusFragment != null) {
            shopBonusFragment.dismiss();
        }
        ShopModel trueModel = new ShopModel(this);
        trueModel.setOnShopBonusLister(new ShopModel.OnShopBonusListener() {
            @Override
            public void onActivateBonus(@NonNull JSONMap response) {
                if (!response.isBoolean("bonusActivate")) {
                    model.runThread(ShopProductsModel.CALL_REFRESH_PAGE);
                } else {
                    error(R.string.ERROR_UNKNOWN);
                }
            }
        });
        trueModel.activateBonus(bonusId);
    }

    @Override
    public void onBonusCancel() {
        ShopBonusFragment shopBonusFragment = (ShopBonusFragment) getSupportFragmentManager().findFragmentByTag("shopBonusFragment");
        if (shopBonusFragment != null) {
            shopBonusFragment.dismiss();
        }
        goBack();
    }
}
