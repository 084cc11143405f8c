/*
 * Builds the server request batches behind the shop product screen and routes each response back
 * to the screen. modelCall picks a builder from a call id and reads its inputs from the
 * ShopProductsActivity it was built with: shop id, category, paging, selected product and basket
 * product ids. uiCall sends the response for the same id to that activity or to
 * ShopIndexActivity's shared basket and shop-list handlers. Each builder starts a fresh batch with
 * newRequestBoBa, adds named entries in order and ends with sendRequest. The add, remove, clear
 * and buy builders also ask for the basket total and quantity so the screen can show them after
 * each change.
 */
package lanvavel.mabimbo.android.old.activities.shop.products;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.models.Entities.SearchProduct;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class ShopProductsModel extends Model {

    /**
     * modelCall uses each id to choose which batch to build, and uiCall uses the same id to choose
     * where the response goes; any other id falls through to the Model base class in modelCall.
     */
    public final static int CALL_REFRESH_PAGE = 1;
    public static final int CALL_GET_VARIATIONS = 5;
    public static final int CALL_ADD_BASKET = 7;
    public static final int CALL_GET_BASKET = 6;
    public static final int CALL_DEL_BASKET = 8;
    public static final int CALL_CLEAR_BASKET = 9;
    public static final int CALL_BUY_BASKET = 10;
    public static final int CALL_GET_PRODUCTS = 11;
    public static final int CALL_GET_SHOPLIST = 12;

    /**
     * Every method below casts this activity to ShopProductsActivity, so only that type may be
     * passed in.
     */
    public ShopProductsModel(CustomFragmentActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage() {

        final ShopProductsActivity activity = (ShopProductsActivity) this.activity;

        // Builds the same batch as CALL_GET_PRODUCTS from the activity's current paging fields;
        // the two ids differ only in which display method uiCall then calls.
        return getProductsByid(activity.shopId, activity.categoryId, activity.start, activity.limit);

    }

    /**
     * Builds the full product-page batch. The third argument of each entry is either an
     * underscore-prefixed name or an id added earlier in this same batch (shop, products, petType,
     * layersToHide), so entries must keep this order.
     */
    public CustomMap getProductsByid(String shopId, String categoryId, Integer start, Integer limit) {

        final ShopProductsActivity activity = (ShopProductsActivity) this.activity;

        this.newRequestBoBa();

        // shp is the shop key plus filter suffixes in a fixed order: category, price, words,
        // colors, tag. For example, shop 12, category 3, prices 1 and 10000, no words, colors 4
        // and 7 and tag 0 give "12_c-3_tp-4-7".
        String shp = shopId;

        if (categoryId != null)
            shp = shp + "_c-" + categoryId;

        // The filter is read from a static field shared by all ShopProductsActivity instances and
        // must be non-null. The price suffix is added only when the range differs from 1 to 10000.
        // In the words, a double quote becomes backslash-quote and a single quote becomes the
        // |*quote*| token, so the text can sit inside the single-quoted value below.
        final SearchProduct search = ShopProductsActivity.mSearchProduct;

        //price
        if (search.getPriceMin() > 1 || search.getPriceMax() != 10000)
            shp += "_p-" + search.getPriceMin() + "-" + search.getPriceMax();

        //words
        if (!search.getWords().isEmpty())
            shp += "_q-" + search.getWords().replace("\"", "\\\"").replace("'", "|*quote*|");

        //color
        if (!search.getColors().isEmpty()) {
            // The colour suffix is "_tp" followed by "-id" for each selected colour, so two
            // colours give "_tp-4-7".
            shp += "_tp";
            for (final Integer color : search.getColors())
                shp += "-" + color;
        }

        //tag
        if (search.getTagId() > 0)
            shp += "_tf-" + search.getTagId();

        // Maps the screen type 1, 2 or 3 to "bimbo", "boyfriend" or "pet"; any other value leaves
        // s empty and it is sent as it is.
        String s = "";

        if (activity.numeroS == 1)
            s = "bimbo";
        else if (activity.numeroS == 2)
            s = "boyfriend";
        else if (activity.numeroS == 3)
            s = "pet";

        // Sends the current image quality setting ahead of the picture requests, and fetches the
        // pet type that getPicture at the products entry references.
        this.addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'" + Image.getQuality() + "'}");
        this.addRequestWithId("petType", "getPetTypeId", "_pet");
        this.addStaticRequestWithId("isNewPet", "newPetsAreOnline", "Pet");
        this.addStaticRequestWithId("petHeight", "getPetHeight", "Layer");
        this.addStaticRequestWithId("petWidth", "getPetWidth", "Layer");

        // The filter key built above goes to the server as a single quoted value, together with a
        // reference to _mabimbo.
        this.addStaticRequestWithId("shop", "getShopWithParams", "Shop", "{'value':'" + shp + "'}" + ",{'reference':'_mabimbo'}");
        this.addRequestWithId("bonusWait", "showWaitingBonus", "shop", "{'reference':'_mabimbo'},{'id':'bonusNfo','value':null}");
        // Asks for one page of products from offset start with at most limit items; moreData is an
        // output slot named by id.
        this.addRequestWithId("products", "getProductList", "shop", "{'value':'" + start + "'},{'value':'" + limit + "'},{'value':false},{'id':'moreData','value':null}");
        this.addRequestWithId("name", "getName", "shop");
        this.addRequestWithId("categoryId", "getCategory", "shop");
        this.addRequestWithId("categoryList", "getCategoryList", "shop");

        this.addStaticRequestWithId("tags", "getTagListForCharacter", "Dressing", "{'value':'" + s + "'},{'value':false}");

        // Each per-product field is read from the "products" list entry, so the results line up
        // index by index with that list.
        this.addRequestWithId("productName", "getName", "products");
        this.addRequestWithId("productId", "getId", "products");
        this.addRequestWithId("productPrice", "getPrice", "products");
        this.addRequestWithId("productPicture", "getPicture", "products", "{'reference':'petType'}");
        this.addRequestWithId("productColors", "getColorVariations", "products");
        this.addRequestWithId("productAction", "getAction", "products", "{'reference':'_pet'},{'value':'" + s + "'},{'value':'true'}");
        this.addRequestWithId("productAllow", "isAllowToBuy", "products");
        this.addRequestWithId("productUnlocked", "isUnlockedWithBonus", "products", "{'id':'lockedTxt','value':null}");

        this.addRequestWithId("basketCount", "getSumQuantity", "_basket");
        this.addRequestWithId("haveBoyfriend", "haveBoyfriend", "_mabimbo");


        this.addRequestWithId("animalType", "getTagId", "_pet");

        this.addRequestWithId("total", "getSumPrice", "_basket");

        // The sales, boyfriend and mannequin-layer entries are added only for the first page;
        // later pages skip them.
        if (start == 0) {

            this.addStaticRequestWithId("haveSales", "haveSales", "Sales", "{'value':null,'id':'percentSales'}");

            this.addRequestWithId("mari", "getBoyfriend", "_mabimbo");
            this.addRequestWithId("haveSiliconedBoobs", "haveSiliconedBoobs", "_mabimbo");

            //getLayers
            this.addStaticRequestWithId("layersToHide", "getLayersToHideForCharacter", "Shop", "{'value':'" + s + "'}");
            // The mannequin layers come from the bimbo, from the boyfriend ("mari", which also
            // gets an isRoommate check) or from the pet, depending on the screen type.
            if (activity.numeroS == 1) { // Bimbo
                this.addRequestWithId("mannequinLayers", "getLayers", "_mabimbo", "{'reference':'layersToHide'}");
            } else if (activity.numeroS == 2) { // Boy
                this.addRequestWithId("mari", "getBoyfriend", "_mabimbo");
                this.addRequestWithId("mannequinLayers", "getLayers", "mari", "{'reference':'layersToHide'}");
                this.addRequestWithId("isRoommate", "isRoommate", "mari");
            } else if (activity.numeroS == 3) { // Pet
                this.addRequestWithId("mannequinLayers", "getLayers", "_pet", "{'reference':'_mabimbo'},{'reference':'layersToHide'}");
            }

        }

        // Sends every queued entry in one call and returns the combined response.
        return this.sendRequest();

    }

    /**
     * Takes the text between the first "-" and the next "-" of the part before the first "_". For
     * example, "shop-5_c-2" gives "shop-5", then "5". A shop id whose first part has no "-" makes
     * tab[1] throw.
     */
    public CustomMap getShopListById(String shopId) {

        this.newRequestBoBa();

        final String[] tab = shopId.split("_")[0].split("-");

        this.addStaticRequestWithId("shopList", "getShopList", "Shop", "{'reference':'_mabimbo'},{'value':'" + tab[1] + "'}");

        return this.sendRequest();

    }


    /**
     * Lists the basket content with name, id, price, picture and quantity per item, plus the
     * total; the pictures depend on the pet type entry.
     */
    public CustomMap getBasket() {

        this.newRequestBoBa();

        this.addRequestWithId("content", "getContent", "_basket");
        this.addRequestWithId("total", "getSumPrice", "_basket");
        this.addRequestWithId("petType", "getPetTypeId", "_pet");

        this.addRequestWithId("name", "getName", "content");
        this.addRequestWithId("id", "getId", "content");
        this.addRequestWithId("price", "getPrice", "content");
        this.addRequestWithId("picture", "getPicture", "content", "{'reference':'petType'}");
        this.addRequestWithId("quantity", "getQuantity", "content");

        return this.sendRequest();

    }

    /**
     * Adds the product with this id, then re-reads the total and item count so the basket badge
     * can be updated.
     */
    public CustomMap addToBasket(int basket) {

        this.newRequestBoBa();

        this.addRequestWithId("add", "addProduct", "_basket", "{'value':'" + basket + "'}");
        this.addRequestWithId("total", "getSumPrice", "_basket");
        this.addRequestWithId("basketCount", "getSumQuantity", "_basket");

        return this.sendRequest();

    }

    public CustomMap removeFromBasket(int basket) {

        this.newRequestBoBa();

        this.addRequestWithId("remove", "removeProduct", "_basket", "{'value':'" + basket + "'}");
        this.addRequestWithId("total", "getSumPrice", "_basket");
        this.addRequestWithId("basketCount", "getSumQuantity", "_basket");

        return this.sendRequest();

    }

    public CustomMap clearBasket() {

        this.newRequestBoBa();

        this.addRequestWithId("clear", "clear", "_basket");
        this.addRequestWithId("total", "getSumPrice", "_basket");
        this.addRequestWithId("basketCount", "getSumQuantity", "_basket");

        return this.sendRequest();

    }

    /**
     * After the purchase it re-reads the bimbo's BO and BA along with the emptied or changed
     * basket figures.
     */
    public CustomMap buyBasket() {

        this.newRequestBoBa();

        this.addRequestWithId("buy", "buyContent", "_basket");
        this.addRequestWithId("basketCount", "getSumQuantity", "_basket");
        this.addRequestWithId("newBo", "getBO", "_mabimbo");
        this.addRequestWithId("newBa", "getBA", "_mabimbo");
        this.addRequestWithId("total", "getSumPrice", "_basket");

        return this.sendRequest();

    }

    /**
     * Builds one group of entries per variation id. The same "product" and "petType" ids are added
     * again on each pass, while the results carry the loop index as a suffix. For example, [31,
     * 45] yields productId0 for 31 and productId1 for 45. An empty list sends only the basket
     * total.
     */
    public CustomMap getVariantByid(final ArrayList<Integer> variations) {

        this.newRequestBoBa();

        int cp = 0;

        for (final Integer item : variations) {

            this.addRequestWithId("petType", "getPetTypeId", "_pet");

            this.addStaticRequestWithId("product", "getProductById", "Product", "{'value':'" + item + "'}" + ",{'reference':'_mabimbo'}");
            this.addRequestWithId("productId" + cp, "getId", "product");
            this.addRequestWithId("productPrice" + cp, "getPrice", "product");
            this.addRequestWithId("productName" + cp, "getName", "product");
            this.addRequestWithId("productPicture" + cp, "getPicture", "product", "{'reference':'petType'}");
            this.addRequestWithId("productAllow" + cp, "isAllowToBuy", "product");
            this.addRequestWithId("productUnlocked" + cp, "isUnlockedWithBonus", "product");
            cp++;

        }

        // The basket total is requested once, after all variations.
        this.addRequestWithId("total", "getSumPrice", "_basket");

        return this.sendRequest();

    }

    /**
     * Reads its arguments from the activity at call time. CALL_GET_VARIATIONS needs selectedIndex
     * to point into productsList, and that product must carry a "variations" integer array.
     */
    @Override
    public CustomMap modelCall(int id) {

        final ShopProductsActivity activity = (ShopProductsActivity) this.activity;

        if (id == CALL_REFRESH_PAGE)
            return refreshPage();
        else if (id == CALL_GET_VARIATIONS)
            return getVariantByid(activity.productsList.get(activity.selectedIndex).getArrayOfInteger("variations"));
        else if (id == CALL_GET_BASKET)
            return getBasket();
        else if (id == CALL_DEL_BASKET)
            return removeFromBasket(activity.productToDelete);
        else if (id == CALL_ADD_BASKET)
            return addToBasket(activity.productToAdd);
        else if (id == CALL_CLEAR_BASKET)
            return clearBasket();
        else if (id == CALL_BUY_BASKET)
            return buyBasket();
        else if (id == CALL_GET_PRODUCTS)
            return getProductsByid(activity.shopId, activity.categoryId, activity.start, activity.limit);
        else if (id == CALL_GET_SHOPLIST)
            return getShopListById(activity.shopId);
        else return super.modelCall(id);
    }

    /**
     * The base class handles the response first; then the same id picks the screen or the shared
     * ShopIndexActivity handler that shows it.
     */
    @Override
    public void uiCall(int id, CustomMap response) {
        super.uiCall(id, response);

        final ShopProductsActivity activity = (ShopProductsActivity) this.activity;

        if (id == CALL_REFRESH_PAGE)
            activity.displayProductsList(response);
        else if (id == CALL_GET_VARIATIONS)
            activity.displayVariations(response);
        else if (id == CALL_GET_BASKET)
            ShopIndexActivity.displayBasket(response, activity);
        else if (id == CALL_DEL_BASKET)
            ShopIndexActivity.actionRemoveFromBasket(response, activity);
        else if (id == CALL_ADD_BASKET)
            ShopIndexActivity.actionAddToBasket(response, activity);
        else if (id == CALL_CLEAR_BASKET)
            ShopIndexActivity.actionClearBasket(response, activity);
        else if (id == CALL_BUY_BASKET)
            ShopIndexActivity.actionBuyBasket(response, activity);
        else if (id == CALL_GET_PRODUCTS)
            activity.displayProducts(response);
        else if (id == CALL_GET_SHOPLIST)
            ShopIndexActivity.displayShopList(response, activity);
    }

}
