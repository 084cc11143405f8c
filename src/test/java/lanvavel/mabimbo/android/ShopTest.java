package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanvavel.mabimbo.android.helpers.IntentFromKey;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.CustomMap;
import lanvavel.mabimbo.android.old.lib.CustomPopup;

/**
 * The shops: a category of the town's shop, its products put in the basket, the basket bought with her BO.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /** Ana logs in from the launcher: Home, whose town opens the shops. */
    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.home();
    }

    /**
     * Goes from the shop index to the tops category, fills the basket with both tops and pays,
     * then checks the success popup, the toolbar balance, the hidden basket badge and the server's
     * owned list.
     */
    @Test
    public void twoProductsInTheBasketAreBoughtWithHerBo() throws Exception {
        // The shop is opened through IntentFromKey with the key "shop-1", not by naming
        // ShopProductsActivity, so the index screen gets the intent a key resolves to.
        ShopIndexActivity index = Robolectric.buildActivity(ShopIndexActivity.class,
                IntentFromKey.getIntent(RuntimeEnvironment.getApplication(), "shop-1")).setup().get();
        GridView categories = index.findViewById(R.id.shop_gridView);
        // The grid is filled only after the server answers, so the test waits until all four
        // category cells are laid out.
        StandIn.waitFor(() -> categories.getChildCount() == 4);
        // Scans the adapter for the category whose id is "18"; the scan has no bound, so it relies
        // on that category being among the four.
        int tops = 0;
        while (!"18".equals(((CustomMap) categories.getAdapter().getItem(tops)).getString("id"))) tops++;
        // With all four cells laid out, a child's index equals its adapter position, so the cell
        // at tops is the category found above.
        categories.getChildAt(tops).performClick();
        // Under Robolectric the tap only records the intent it starts; the test then builds the
        // products screen from that intent itself.
        StandIn.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        ShopProductsActivity shop = Robolectric.buildActivity(ShopProductsActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
        GridView products = fill(shop);
        assertEquals("Boutique Mode - Hauts", text(shop.findViewById(R.id.shop_title)));

        // Opens the basket popup, which lists both tops by name with a price line.
        CustomPopup basket = basket(shop);
        assertTrue(text(basket.popup).contains("Top rose"));
        assertTrue(text(basket.popup).contains("350 BO"));
        // Button 1 pays; a new popup replaces the basket, so the wait checks that the popup object
        // changed as well as its text.
        basket.getButton(1).performClick();
        StandIn.waitFor(() -> shop.popup != basket && text(shop.popup.popup).contains("dressing"));

        assertTrue(text(shop.popup.popup).contains("Top bleu est dans ton dressing !"));
        // The toolbar and the server agree on 850, so the client shows the balance the server kept
        // after charging.
        assertEquals("850 BO", text(shop.findViewById(R.id.toolbar_bo)));
        assertEquals(View.GONE, shop.findViewById(R.id.fab_valid_warning).getVisibility());
        assertEquals(850, StandIn.bimbo("Ana").getInt("bo"));
        JSONArray owned = StandIn.bimbo("Ana").getJSONArray("owned");
        // Owned products keep the order they were added to the basket: 101 first, then 102.
        assertEquals(101, owned.getJSONObject(0).getInt("productId"));
        assertEquals(102, owned.getJSONObject(1).getInt("productId"));
    }

    /**
     * Shows a refused purchase that leaves everything as it was, then a purchase that succeeds
     * once the dearer top is removed, and a product the player can't add at all.
     */
    @Test
    public void aBasketDearerThanHerBoIsRefusedAndAProductAboveHerLevelCantBeAdded() throws Exception {
        // Opens category "18" directly, as other screens do, without the index.
        ShopProductsActivity shop = Robolectric.buildActivity(ShopProductsActivity.class, products("18")).setup().get();
        fill(shop);
        // The balance is lowered only after the basket is filled, so the refusal comes at payment.
        StandIn.bimbo("Ana").put("bo", 300);
        CustomPopup basket = basket(shop);
        basket.getButton(1).performClick();
        StandIn.waitFor(() -> shop.popup != basket && text(shop.popup.popup).contains(shop.getString(R.string.EVENT_RANIMATE_BUY_BO)));
        // Refused: nothing charged, nothing owned, and the badge still counts both items.
        assertEquals(300, StandIn.bimbo("Ana").getInt("bo"));
        assertEquals(0, StandIn.bimbo("Ana").getJSONArray("owned").length());
        assertEquals("2", text(shop.findViewById(R.id.fab_valid_warning)));

        // out of the basket, the dearer top: the rest she can pay
        shop.popup.closePopup();
        // Reopening the basket gives a new CustomPopup, so its list rows are read from again and
        // not from the closed one.
        CustomPopup again = basket(shop);
        // Row 1 of the basket list is the second item added, the top the player can't afford.
        find(again.popup, RecyclerView.class).getChildAt(1).findViewById(R.id.adapter_shop_basket_delete).performClick();
        StandIn.waitFor(() -> shop.popup != again && text(shop.popup.popup).contains("Top rose"));
        assertFalse(text(shop.popup.popup).contains("Top bleu"));
        shop.popup.getButton(1).performClick();
        // 300 minus the remaining top's 150 leaves 150, which the server shows once the payment is
        // done.
        StandIn.waitFor(() -> StandIn.bimbo("Ana").getInt("bo") == 150);

        ShopProductsActivity shoes = Robolectric.buildActivity(ShopProductsActivity.class, products("21")).setup().get();
        GridView grid = shoes.findViewById(R.id.shop_gridView);
        // Category "21" holds a single product, priced 900 BO.
        StandIn.waitFor(() -> grid.getChildCount() == 1);
        assertEquals("900 BO", text(grid.getChildAt(0).findViewById(R.id.shop_textViewBo)));
        // The product's basket icon has no click listener, so it can't be added to the basket.
        assertFalse(grid.getChildAt(0).findViewById(R.id.shop_imageViewBasket).hasOnClickListeners());
    }

    /**
     * Empties the minimum price in the search form and checks that the search still runs and
     * refills the grid.
     */
    @Test
    public void aSearchWithAnEmptiedMinPriceRuns() throws Exception {
        ShopProductsActivity shop = Robolectric.buildActivity(ShopProductsActivity.class, products("18")).setup().get();
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        RecyclerView menu = shop.findViewById(R.id.slide);
        // The side menu entry is found by its label text, since its position in the menu isn't
        // fixed here.
        for (int i = 0; i < menu.getChildCount(); i++)
            if (text(menu.getChildAt(i)).contains(shop.getString(R.string.BEAUTE_TAB_BAR_SEARCH))) menu.getChildAt(i).performClick();
        View search = StandIn.popup(shop, "SearchProductFragment");
        ((EditText) search.findViewById(R.id.search_price_min)).setText("");
        search.findViewById(R.id.search_valid).performClick();
        // The search fragment is removed once validated; the grid is then refilled by the new
        // answer, led by a 150 BO product.
        StandIn.waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag("SearchProductFragment") == null);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("150 BO", text(grid.getChildAt(0).findViewById(R.id.shop_textViewBo)));
    }

    /** A category of the fashion shop, as the dressing and the health screens open one. */
    private static Intent products(String category) {
        // Both extras are read by ShopProductsActivity: shop "s-1" and the category id to list.
        return new Intent(RuntimeEnvironment.getApplication(), ShopProductsActivity.class).putExtra("shopId", "s-1").putExtra("category", category);
    }

    /** Waits for the two tops and puts both in the basket. */
    private static GridView fill(ShopProductsActivity shop) throws Exception {
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        // Each tap waits until the badge shows the new count (1, then 2), so the second add
        // doesn't start before the first is answered.
        for (int i = 0; i < 2; i++) {
            String count = String.valueOf(i + 1);
            grid.getChildAt(i).findViewById(R.id.shop_imageViewBasket).performClick();
            StandIn.waitFor(() -> count.equals(text(shop.findViewById(R.id.fab_valid_warning))));
        }
        return grid;
    }

    private static CustomPopup basket(ShopProductsActivity shop) throws Exception {
        // The current popup is kept so the wait can tell the basket popup from whatever was shown
        // before.
        CustomPopup before = shop.popup;
        shop.findViewById(R.id.fab_valid_id).performClick();
        // A new popup object, its window created, and its list inflated: all three must hold
        // before the basket's rows can be read.
        StandIn.waitFor(() -> shop.popup != before && shop.popup.popupWindow != null && find(shop.popup.popup, RecyclerView.class) != null);
        return shop.popup;
    }

    /**
     * Depth-first search that returns the view itself when it matches, otherwise the first match
     * among its descendants, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts that a view shows, one after the other. */
    private static String text(View view) {
        // A TextView gives its own text; a group gives its children's texts, each followed by a
        // space; any other view gives an empty string. Example: a row with "Top rose" and "150 BO"
        // gives "Top rose 150 BO ".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        return texts.toString();
    }
}
