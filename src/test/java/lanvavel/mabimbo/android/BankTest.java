/*
 * Robolectric tests for the promo pack and the bank: what they show, and that a purchase which
 * ends unpaid leaves the account unchanged. Before each test, StandIn connects and stores an
 * account, and settle runs after each one. promo() places a promo on the bimbo in StandIn's state
 * and returns it. Home opens that promo, the old shop stack opens the bank, and the unpaid popup
 * or toast is checked along with the bimbo's bo and owned products. A promo with a price of 0 is
 * treated as a gift.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static lanvavel.mabimbo.android.StandIn.text;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.banque.PromoActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;

/**
 * The bank and the promo pack: the store lists them with its prices, and a purchase ends unpaid, so
 * nothing is given; a free promo (a gift) is claimed at once.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
    }

    @After // the drawn test's sandbox is its own: its requests end with it
    public void settle() throws Exception {
        StandIn.settle();
    }

    /** Ana's promo: two clothes worth 25000 BO, sold as the store's first promo product, for the next 30 hours. */
    private static JSONObject promo(int price) throws Exception {
        // Ends 30 hours from now, so the countdown reads one day plus hh:mm:ss, as asserted below.
        JSONObject promo = new JSONObject().put("name", "Tenue de gala").put("value", 25000).put("price", price)
                .put("end", System.currentTimeMillis() / 1000 + 30 * 3600)
                .put("productIds", new JSONArray().put(101).put(103)).put("productNames", new JSONArray().put("Top rose").put("Jupe plissée"));
        StandIn.bimbo("Ana").put("promo", promo);
        return promo;
    }

    /** Waits for the failed payment's popup, in either stack. */
    private static void unpaid(FragmentActivity activity) throws Exception {
        assertEquals(activity.getString(R.string.BANQUE_VALID_FAIL), text(StandIn.popup(activity, "SimpleFragment"), R.id.fragment_simple_description));
    }

    @Test
    public void homesPromoButtonOpensThePackAndBuyingItEndsUnpaid() throws Exception {
        JSONObject promo = promo(1);
        HomeActivity home = StandIn.home();
        // the promo opens by itself on the first load; closed, Home's promo button opens it again
        StandIn.popup(home, "promoFragment").findViewById(R.id.popup_img_close).performClick();
        // Home's promo button is checked only once the popup's fragment is gone.
        StandIn.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("promoFragment") == null);
        assertTrue(home.getMPromoButton().isShown());
        home.getMPromoButton().performClick();

        View pack = StandIn.popup(home, "promoFragment");
        // With price 1, the action button shows 1.99 once loaded. The countdown must also be
        // running.
        StandIn.waitFor(() -> text(pack, R.id.promo_chrono).matches("1j \\d\\d:\\d\\d:\\d\\d") && text(pack, R.id.promo_action).equals("1.99"));
        assertEquals("Tenue de gala", text(pack, R.id.promo_title));
        RecyclerView products = pack.findViewById(R.id.promo_product_list);
        assertEquals(2, products.getChildCount());
        assertEquals("Jupe plissée", ((TextView) products.getChildAt(1)).getText().toString());

        pack.findViewById(R.id.promo_action).performClick();
        unpaid(home);
        JSONObject ana = StandIn.bimbo("Ana");
        // An unpaid purchase changes nothing: bo stays 1200, nothing is owned, and the promo is
        // still stored.
        assertEquals(1200, ana.getInt("bo"));
        assertEquals(0, ana.getJSONArray("owned").length());
        // JSONObject does not override equals, so this checks that the very object stored by
        // promo() is still there.
        assertEquals(promo, ana.get("promo"));
    }

    @Test
    public void aFreePromoIsAGiftClaimedAtOnce() throws Exception {
        promo(0);
        HomeActivity home = StandIn.home();
        // With price 0, the pack shows its gift view instead of a price.
        assertTrue(StandIn.popup(home, "promoFragment").findViewById(R.id.promo_gift).isShown());
        JSONObject ana = StandIn.bimbo("Ana");
        // Claiming the gift removes the promo from the bimbo. Its second product, 103, is then the
        // second owned entry.
        StandIn.waitFor(() -> !ana.has("promo"));
        assertEquals(103, ana.getJSONArray("owned").getJSONObject(1).getInt("productId"));
        assertFalse(home.getMPromoButton().isShown());
    }

    /** On a phone held sideways, drawn natively so that texts take their real size. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fromTheOldStackTheBankAndThePromoScreenEndUnpaid() throws Exception {
        promo(2);
        HomeActivity home = StandIn.home();
        // The shop screen needs a shopId extra.
        Intent intent = new Intent(home, ShopIndexActivity.class).putExtra("shopId", "s-1");
        ShopIndexActivity shop = Robolectric.buildActivity(ShopIndexActivity.class, intent).setup().get();
        shop.findViewById(R.id.toolbar_more).performClick();
        View bank = StandIn.popup(shop, "BankFragment");
        RecyclerView packs = bank.findViewById(R.id.bank_list);
        // Waits for all five packs and for the last pack's price to be filled in.
        StandIn.waitFor(() -> packs.getChildCount() == 5 && text(packs.getChildAt(4), R.id.bank_price).length() > 0);
        assertEquals("4.99", text(packs.getChildAt(4), R.id.bank_price));
        // each pack's price shows whole within the popup (a title over three lines had squeezed it out)
        Rect popup = new Rect(), price = new Rect();
        bank.findViewById(R.id.popup_container).getGlobalVisibleRect(popup);
        for (int i = 0; i < 5; i++) {
            TextView shown = packs.getChildAt(i).findViewById(R.id.bank_price);
            // Each price must be shown, lie inside the popup's visible area, and have a visible
            // height no smaller than its laid-out text.
            assertTrue(shown.isShown() && shown.getGlobalVisibleRect(price) && popup.contains(price) && price.height() >= shown.getLayout().getHeight());
        }
        packs.getChildAt(4).performClick();
        unpaid(shop);
        assertEquals(1200, StandIn.bimbo("Ana").getInt("bo"));

        // The promo screen of the old stack, reached from the shop, with price 2 shown as 2.99.
        PromoActivity screen = Robolectric.buildActivity(PromoActivity.class, new Intent(shop, PromoActivity.class)).setup().get();
        View page = screen.getWindow().getDecorView();
        StandIn.waitFor(() -> text(page, R.id.promoActivity_buy).equals("2.99"));
        // The promo's product names are listed one per line.
        assertEquals("Top rose\nJupe plissée", text(page, R.id.promoActivity_products));
        screen.findViewById(R.id.promoActivity_buy).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // Here the failure comes as a toast, not a popup. Its text is in toad_txt.
        assertEquals(screen.getString(R.string.BANQUE_VALID_FAIL), text(ShadowToast.getLatestToast().getView(), R.id.toad_txt));
        // Still nothing owned after the unpaid purchase.
        assertNull(StandIn.bimbo("Ana").optJSONArray("owned").optJSONObject(0));
    }
}
