/*
 * Drives the Christmas event screens under Robolectric and checks both what they show and the JSON
 * that StandIn keeps for each bimbo. The @Before step sets the active events before home is built.
 * Each test then opens the tops category with tops(), taps a product's present icon with present()
 * to get its Christmas popup, and reads views and toasts through text() and toast(). The snowflake
 * figures follow from the assertions: the first top takes 3 of Ana's 12 flakes (12 − 3 = 9 left),
 * and the second shows 200 BO at 4 flakes.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.events.ChristmasActivity;
import lanvavel.mabimbo.android.old.activities.banque.PromoActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;

/** The Christmas event. Ana has 12 snowflakes; a product costs one for each 50 BO. */
@RunWith(RobolectricTestRunner.class)
public class ChristmasTest {

    private HomeActivity home;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        // Replaces the server state's events with these four before home is built, so every test
        // starts from the same set.
        StandIn.state().put("events", new JSONArray().put("advent-calendar").put("santa-claus-list").put("friend-gift").put("santa-claus-offer"));
        // home is kept for the helpers, which build ChristmasActivity intents from it and read the
        // activities it starts.
        home = StandIn.home();
    }

    @Test
    public void homesButtonOpensSantasListFilledInTheShopTrimmedThenOffered() throws Exception {
        ShopProductsActivity shop = tops();
        present(shop, 0).findViewById(R.id.christmas_shop_action_flake).performClick();
        toast("Top rose a été ajouté à ta liste au père Noël.");
        // The popup has to be dismissed and gone before the second product's present icon opens a
        // new one under the same tag; otherwise present() could return the old popup's view.
        close(shop);
        View bleu = present(shop, 1);
        // The 9 left shows that the first top took 3 of the 12 flakes.
        assertEquals("Il te reste 9 flocons.", text(bleu.findViewById(R.id.christmas_shop_desc)));
        bleu.findViewById(R.id.christmas_shop_action_flake).performClick();
        toast("Top bleu a été ajouté à ta liste au père Noël.");

        ViewGroup fabs = home.findViewById(R.id.fab);
        for (int i = 0; i < fabs.getChildCount(); i++) {
            ImageButton b = fabs.getChildAt(i).findViewById(R.id.fab_button_image);
            // Several floating buttons share fab_button_image, so the Christmas one is picked by
            // the resource its drawable came from, not by its position.
            if (b != null && shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.picto_christmas) b.performClick();
        }
        RecyclerView menu = StandIn.popup(home, "ChristmasMenuFragment").findViewById(R.id.fragment_christmas_list);
        StandIn.waitFor(() -> menu.getChildCount() == 4);
        // The regex folds each run of blanks, with any "!" inside it, into one space, so the four
        // tile labels compare as one line.
        assertEquals("Calendrier de l'Avent Liste au père Noël Offrir un cadeau Mes cadeaux", text(menu).replaceAll("\\s+!?\\s*", " ").trim());
        ChristmasActivity list = open(menu, 1);
        RecyclerView rows = list.findViewById(R.id.christmas_list);
        StandIn.waitFor(() -> rows.getChildCount() == 2);
        // Row 1 is the second top: 200 BO at one flake per 50 BO gives 4.
        assertEquals("200 BO (4 flocons)", text(rows.getChildAt(1).findViewById(R.id.christmas_list_price)));
        rows.getChildAt(1).findViewById(R.id.christmas_list_delete).performClick();
        // The wait covers both the row leaving the screen and the server's santaList shrinking to
        // a single entry.
        StandIn.waitFor(() -> rows.getChildCount() == 1 && StandIn.bimbo("Ana").getJSONArray("santaList").length() == 1);

        ChristmasActivity offer = open(menu, 2);
        // The offer charges only what is left on the list, the first top's 3 flakes (12 − 3 = 9),
        // and product 101 becomes her first owned item.
        StandIn.waitFor(() -> StandIn.bimbo("Ana").getInt("snowflakes") == 9);
        assertEquals("Le père Noël a déposé tes cadeaux sous le sapin !", text(offer.findViewById(R.id.christmas_layout_left_text)));
        assertEquals(101, StandIn.bimbo("Ana").getJSONArray("owned").getJSONObject(0).getInt("productId"));
    }

    @Test
    public void aGiftPaidInSnowflakesReachesHerFriendAndADearerOneIsRefused() throws Exception {
        // Makes bimbos 1 and 2 friends, so the gift form's friend spinner offers Bianca.
        StandIn.state().getJSONArray("contacts").put(new JSONObject().put("bimboId", 1).put("contactBimboId", 2).put("type", "friend"));
        ShopProductsActivity shop = tops();
        // The BO action on the present popup opens the gift form instead of adding to Santa's
        // list.
        present(shop, 0).findViewById(R.id.christmas_shop_action_bo).performClick();
        View send = StandIn.popup(shop, "christmasShopPresentFragment");
        assertEquals("Bianca", text(send.findViewById(R.id.christmas_offer_friend_spinner)).trim());
        ((EditText) send.findViewById(R.id.christmas_offer_product_message)).setText("Joyeux Noël !");
        send.findViewById(R.id.christmas_offer_action).performClick();
        toast("Top rose a été offert à Bianca !");
        // The gift took the same 3 flakes as the list: 12 − 3 = 9.
        assertEquals(9, StandIn.bimbo("Ana").getInt("snowflakes"));
        assertEquals(101, StandIn.bimbo("Bianca").getJSONArray("owned").getJSONObject(0).getInt("productId"));

        // With 3 flakes, the second top at 4 (200 BO / 50) is refused, so Bianca still owns only
        // one item.
        StandIn.bimbo("Ana").put("snowflakes", 3);
        present(shop, 1).findViewById(R.id.christmas_shop_action_bo).performClick();
        toast("Tu n'as pas assez de flocons pour offrir Top bleu.");
        assertEquals(1, StandIn.bimbo("Bianca").getJSONArray("owned").length());

        // After logging in as Bianca, the gifts screen (type 2) is built directly; its one row
        // names the gift and who sent it.
        StandIn.home("bianca@example.org", "bianca-pass-1");
        ChristmasActivity gifts = Robolectric.buildActivity(ChristmasActivity.class, new Intent(home, ChristmasActivity.class).putExtra("type", 2)).setup().get();
        RecyclerView rows = gifts.findViewById(R.id.christmas_list);
        StandIn.waitFor(() -> rows.getChildCount() == 1);
        assertEquals("Top rose Ana", text(rows.getChildAt(0)).replaceAll("\\s+", " ").trim());
    }

    @Test
    public void theDaysBoxOpensOnceWithItsGiftThenThePromoIsOffered() throws Exception {
        // The promo ends three days on (3 × 86400 seconds after the current Unix time in seconds)
        // and holds product 104.
        StandIn.bimbo("Ana").put("promo", new JSONObject().put("name", "Tenue de fête").put("price", 2)
                .put("end", System.currentTimeMillis() / 1000 + 3 * 86400).put("productIds", new JSONArray().put(104)));
        String first = calendar(2);
        // Two rows: day 1's box with its gift, then the promo row. Opening the calendar also
        // starts PromoActivity.
        assertEquals("Bonnet de Noël Jour 1 Escarpins dorés Dans l'offre Tenue de fête", first);
        assertEquals(PromoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Rebuilding the calendar gives the same rows, and owned still holds a single 601, so the
        // day's box does not open twice.
        assertEquals(first, calendar(2));
        assertEquals("[{\"buyId\":1,\"productId\":601,\"quantity\":1}]", StandIn.bimbo("Ana").getJSONArray("owned").toString());

        // Moves the clock one day on, so day 2's box adds product 602 as her second owned item.
        StandIn.later(86400);
        assertEquals("Bonnet de Noël Jour 1 Écharpe à flocons Jour 2 Escarpins dorés Dans l'offre Tenue de fête", calendar(3));
        assertEquals(602, StandIn.bimbo("Ana").getJSONArray("owned").getJSONObject(1).getInt("productId"));
    }

    /** The calendar's rows' texts. */
    private String calendar(int rows) throws Exception {
        // The type 1 extra builds the calendar. The wait needs exactly rows children laid out
        // before the texts are read.
        ChristmasActivity calendar = Robolectric.buildActivity(ChristmasActivity.class, new Intent(home, ChristmasActivity.class).putExtra("type", 1)).setup().get();
        RecyclerView list = calendar.findViewById(R.id.christmas_list);
        StandIn.waitFor(() -> list.getChildCount() == rows);
        return text(list).replaceAll("\\s+", " ").trim();
    }

    private ChristmasActivity open(RecyclerView menu, int tile) {
        // The tile's click records a started intent on home, and that intent builds the screen:
        // tile 1 gives Santa's list, tile 2 the offer.
        menu.getChildAt(tile).performClick();
        return Robolectric.buildActivity(ChristmasActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private ShopProductsActivity tops() throws Exception {
        ShopProductsActivity shop = Robolectric.buildActivity(ShopProductsActivity.class, new Intent(home, ShopProductsActivity.class)
                .putExtra("shopId", "s-1").putExtra("category", "18")).setup().get();
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() == 2);
        return shop;
    }

    private static View present(ShopProductsActivity shop, int product) throws Exception {
        ((GridView) shop.findViewById(R.id.shop_gridView)).getChildAt(product).findViewById(R.id.shop_imageViewPresent).performClick();
        // Returns the root view of the popup that the present icon opens under the
        // christmasShopFragment tag.
        return StandIn.popup(shop, "christmasShopFragment");
    }

    private static void close(ShopProductsActivity shop) throws Exception {
        ((DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("christmasShopFragment")).dismiss();
        // Dismissal is not immediate, so this waits until the tag no longer resolves.
        StandIn.waitFor(() -> shop.getSupportFragmentManager().findFragmentByTag("christmasShopFragment") == null);
    }

    private static void toast(String message) throws Exception {
        // Matches the latest toast's text exactly. A toast left from an earlier step passes only
        // if it says the same thing.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && text(ShadowToast.getLatestToast().getView()).trim().equals(message));
    }

    /**
     * Joins the text of every TextView under the view, depth first, each followed by a space. Any
     * other non-group view gives "", and callers normalise the spaces.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        return texts.toString();
    }
}
