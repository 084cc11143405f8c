/*
 * Builds batched server requests for a shop screen and passes each result back to that screen.
 * Each request method opens a new batch with newRequestBoBa or newRequest, queues named calls and
 * sends them with sendRequest; later calls name an earlier call's id, such as "shop" or "content",
 * as their target. modelCall picks the request from a call-type constant and reads its arguments
 * from fields of the owning ShopIndexActivity. uiCall gets the same constant with the result map
 * and hands it to the matching method on that activity, so both casts require the model to be
 * built with a ShopIndexActivity.
 */
package lanvavel.mabimbo.android.old.activities.shop;

import lanvavel.mabimbo.android.helpers.image.Image;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.Model;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

import java.util.ArrayList;

public class ShopIndexModel extends Model {

    /**
     * These values pair each request in modelCall with its handler in uiCall, so each one must
     * stay distinct from the others.
     */
    public static final int CALL_REFRESH_PAGE = 1;
    public static final int CALL_GET_BASKET = 6;
    public static final int CALL_ADD_BASKET = 7;
    public static final int CALL_DEL_BASKET = 8;
    public static final int CALL_CLEAR_BASKET = 9;
    public static final int CALL_BUY_BASKET = 10;
    public static final int CALL_HAVE_PRODUCTS = 11;
    public static final int CALL_GET_SHOPLIST = 12;
    public static final int CALL_GET_VITRINE = 13;
    public static final int CALL_ADD_BASKET_VITRINE = 14;

    /**
     * The stored activity is later cast to ShopIndexActivity in refreshPage, haveProduct,
     * modelCall and uiCall.
     */
    public ShopIndexModel(CustomFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public CustomMap refreshPage() {
        // Reloads the shop whose id the activity currently holds.
        ShopIndexActivity sia = (ShopIndexActivity) activity;

        return getShopByid(sia.shopId);
    }

    public CustomMap getShopByid(String id) {
        // The "shop" call comes first because the category, name, id, gender and view-flag calls
        // below all name it as their target.
        newRequestBoBa();

        addStaticRequestWithId("shop", "getShopWithParams", "Shop", "{'value':'" + id + "'},{'reference':'_mabimbo'}");

        addRequestWithId("bonusWait", "showWaitingBonus", "shop", "{'reference':'_mabimbo'},{'id':'bonusNfo','value':null}");

        addRequestWithId("categories", "getCategoryList", "shop");
        addRequestWithId("name", "getName", "shop");
        addRequestWithId("id", "getId", "shop");

        addRequestWithId("bimboLevel", "getLevel", "_mabimbo");
        // tripLevel is requested only when bimbo.isTrip() is true, so the result has that entry
        // only in that case.
        if(bimbo.isTrip()){
            addRequestWithId("tripLevel", "getLevel", "_bimboVoyage");
        }

        addRequestWithId("gender", "getStringCharacter", "shop");

        // This call references the "gender" result, so it must stay after the getStringCharacter
        // call.
        addStaticRequestWithId("tags", "getTagListForCharacter", "Dressing", "{'reference':'gender'},{'value':false}");

        addRequestWithId("haveLevelView", "haveLevelView", "shop");
        addRequestWithId("haveUnlockedView", "haveUnlockedView", "shop");
        addRequestWithId("haveUsableProduct", "haveUsableProduct", "shop");

        addRequestWithId("basketCount", "getSumQuantity", "_basket");

        addStaticRequestWithId("haveSales", "haveSales", "Sales", "{'value':null,'id':'percentSales'}");

        return sendRequest();
    }

    /**
     * Returns the window page for a shop. A tpi of 0 sends an empty list. Example: id "s-15", page
     * 2, tpi 3 sends the values '15', [3] and '2'.
     */
    public CustomMap getVitrine(String id, int page, int tpi) {
        newRequestBoBa();
        String tpiString = "";
        if(tpi != 0) {
            tpiString = Integer.toString(tpi);
        }

        // Picture quality is set at the start of the batch, before the dresses are fetched.
        addStaticRequestWithId("quality", "setPictureQuality", "Mobile", "{'value':'" + Image.getQuality() + "'}");

        addRequestWithId("bimboLevel", "getLevel", "_mabimbo");

        // Every "s-" in the id is removed, not only a leading one.
        addStaticRequestWithId("vitrine","getDresses","ShopWindow","{'value':'" + id.replace("s-", "") + "'},{'value':[" + tpiString + "]},{'value':'" + page + "'}");

        return sendRequest();
    }

    /**
     * Replaces the basket contents with the given products, each added with quantity 1. The basket
     * count is queued right after the clear and before the adds. An empty list only clears the
     * basket and counts it.
     */
    public CustomMap addBasketVitrine(ArrayList<Integer> products) {
        newRequestBoBa();

        addRequestWithId("clear", "clear", "_basket");
        addRequestWithId("basketCount", "getSumQuantity", "_basket");

        for (Integer product : products) {
            addRequestWithId("add", "addProduct", "_basket", "{'value':'" + product + "'},{'value':1}");
        }

        return sendRequest();
    }

    public CustomMap getShopListById(String id) {
        newRequestBoBa();

        // Example: "s-12_c-4" becomes "s-12" and then ["s","12"], so "12" is sent. The part before
        // "_" must contain a "-", or tab[1] throws.
        String[] tab = id.split("_")[0].split("-");
        addStaticRequestWithId("shopList", "getShopList", "Shop", "{'reference':'_mabimbo'},{'value':'" + tab[1] + "'}");

        addRequestWithId("animalType", "getTagId", "_pet");

        return sendRequest();
    }

    /**
     * The content call comes first because the name, id, price, picture and quantity calls all
     * target "content".
     */
    public CustomMap getBasket(){
        newRequestBoBa();

        addRequestWithId("content", "getContent", "_basket");
        addRequestWithId("total", "getSumPrice", "_basket");

        addRequestWithId("petType", "getPetTypeId", "_pet");
        addRequestWithId("name", "getName", "content");
        addRequestWithId("id", "getId", "content");
        addRequestWithId("price", "getPrice", "content");
        // This call references "petType", so the getPetTypeId call must come before it.
        addRequestWithId("picture", "getPicture", "content", "{'reference':'petType'}");
        addRequestWithId("quantity", "getQuantity", "content");

        return sendRequest();
    }

    public CustomMap haveProduct() {
        // This batch is opened with newRequest, unlike the others, which use newRequestBoBa.
        newRequest();

        ShopIndexActivity sia = (ShopIndexActivity) activity;

        // The id is built from the shop and the selected category. Example: shopId "s-12" and
        // category id "4" give "s-12_c-4". indexPosition must be a valid index into categoryList.
        String id = sia.shopId + "_c-" + sia.categoryList.get(sia.indexPosition).getString("id");
        addStaticRequestWithId("shop", "getShopWithParams", "Shop", "{'value':'" + id + "'},{'reference':'_mabimbo'}");

        addRequestWithId("products", "getProductList", "shop", "{'value':'0'},{'value':'1'}");

        return sendRequest();
    }

    /**
     * Each basket change re-reads getSumQuantity in the same batch, so the result carries the new
     * count.
     */
    public CustomMap addToBasket(int productToAdd){

        newRequestBoBa();

        addRequestWithId("add", "addProduct", "_basket", "{'value':'" + productToAdd + "'}");
        addRequestWithId("basketCount", "getSumQuantity", "_basket");
        return sendRequest();
    }

    public CustomMap removeFromBasket(int productToDelete){

        newRequestBoBa();

        addRequestWithId("remove", "removeProduct", "_basket", "{'value':'" + productToDelete + "'}");
        addRequestWithId("basketCount", "getSumQuantity", "_basket");
        return sendRequest();
    }

    public CustomMap clearBasket() {

        newRequestBoBa();

        addRequestWithId("clear", "clear", "_basket");
        addRequestWithId("basketCount", "getSumQuantity", "_basket");
        return sendRequest();
    }

    public CustomMap buyBasket(){

        newRequestBoBa();

        addRequestWithId("buy", "buyContent", "_basket");
        addRequestWithId("basketCount", "getSumQuantity", "_basket");

        // After the purchase the same batch also reads the BO and BA values back.
        addRequestWithId("newBo", "getBO", "_mabimbo");
        addRequestWithId("newBa", "getBA", "_mabimbo");

        return sendRequest();
    }

    @Override
    public CustomMap modelCall(int callType){

        ShopIndexActivity sia = (ShopIndexActivity) activity;

        if(callType==CALL_REFRESH_PAGE){
            return refreshPage();
        }
        if(callType==CALL_GET_SHOPLIST){
            return getShopListById(sia.shopId);
        }
        if(callType==CALL_GET_BASKET){
            return getBasket();
        }
        if(callType==CALL_DEL_BASKET){
            return removeFromBasket(sia.productToDelete);
        }
        if(callType==CALL_ADD_BASKET){
            return addToBasket(sia.productToAdd);
        }

        if(callType==CALL_CLEAR_BASKET){
            return clearBasket();
        }
        if(callType==CALL_BUY_BASKET){
            return buyBasket();
        }
        if(callType==CALL_HAVE_PRODUCTS){
            return haveProduct();
        }
        if(callType==CALL_GET_VITRINE){
            return getVitrine(sia.shopId, sia.pageVitrine, sia.tpi);
        }
        if(callType==CALL_ADD_BASKET_VITRINE){
            return addBasketVitrine(sia.vitrineProducts);
        }
        return super.modelCall(callType);

    }

    @Override
    public void uiCall(int callType, CustomMap returnMap){

        // The parent handler runs before the shop-specific dispatch for every call type.
        super.uiCall(callType, returnMap);

        ShopIndexActivity sia = (ShopIndexActivity) activity;

        if(callType==CALL_REFRESH_PAGE){
            sia.displayCategoryList(returnMap);
        }
        if(callType==CALL_GET_SHOPLIST){
            ShopIndexActivity.displayShopList(returnMap, sia);
        }
        if(callType==CALL_GET_BASKET){
            ShopIndexActivity.displayBasket(returnMap, sia);
        }
        if(callType==CALL_DEL_BASKET){
            ShopIndexActivity.actionRemoveFromBasket(returnMap, sia);
        }
        if(callType==CALL_ADD_BASKET){
            ShopIndexActivity.actionAddToBasket(returnMap, sia);
        }
        if(callType==CALL_CLEAR_BASKET){
            ShopIndexActivity.actionClearBasket(returnMap, sia);
        }
        if(callType==CALL_BUY_BASKET){
            ShopIndexActivity.actionBuyBasket(returnMap, sia);
        }
        if(callType == CALL_HAVE_PRODUCTS){
            sia.actionHaveProduct(returnMap);
        }
        if(callType == CALL_GET_VITRINE){
            sia.displayVitrine(returnMap);
        }
        if(callType == CALL_ADD_BASKET_VITRINE){
            // Unlike the other handlers, this one is not passed the result map.
            sia.actionAddVitrineBasket();
        }

    }

}
