/*
 * Robolectric tests of the auction house, opened through IntentFromKey with the key "auction".
 * @Before connects, stores an account and puts Ana at level 5. The tests read list rows through
 * text(), which flattens a view's visible texts into one "|"-joined string. They move from the
 * list to EncheresDetailsActivity through the intent the arrow starts. Results are checked in
 * toasts, popups, the auctions array of the state and Ana's JSON record, polling with
 * StandIn.waitFor wherever the screens fill later.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.helpers.IntentFromKey;
import lanvavel.mabimbo.android.old.activities.encheres.EncheresActivity;
import lanvavel.mabimbo.android.old.activities.encheres.EncheresDetailsActivity;

/** The auction house (town "auction"): the lots of the moment, a bid on a lot, a won lot paid, and refusals. */
@RunWith(RobolectricTestRunner.class)
public class EncheresActivityTest {

    /**
     * Ana's JSON record from StandIn.bimbo; the tests read it and also write into it between
     * screens, such as her level and her wonAuctions.
     */
    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ana = StandIn.bimbo("Ana").put("level", 5); // the house opens at level 5
    }

    @Test
    public void sheBidsOnALotAndOnceItsTimeIsPastPaysItAndOwnsTheProduct() throws Exception {
        EncheresActivity house = open();
        ListView list = house.findViewById(R.id.encheres_listView);
        // Rows fill after setup, so the test waits for row 1 before checking both rows.
        StandIn.waitFor(() -> text(list, 1).startsWith("Jupe plissée"));
        // Each row reads name|time left|current bid|bid count|arrow; \d\d accepts any seconds
        // value, since the clock runs while the test does.
        assertTrue(text(list, 0).matches("Escarpins dorés\\|01:59:\\d\\d\\|0 BO\\|0 enchères\\|>\\|")); // ends in two hours
        assertTrue(text(list, 1).matches("Jupe plissée\\|23:59:\\d\\d\\|350 BO\\|1 enchères\\|>\\|"));

        EncheresDetailsActivity lot = details(house, list, 0);
        TextView price = lot.findViewById(R.id.encheresDetails_textViewPrice);
        StandIn.waitFor(() -> price.getText().toString().equals("Enchère actuelle : 0 BO"));
        // 950 is typed into the details field and sent with the bid button; the price line is
        // polled until it shows the new bid.
        bid(lot, "950");
        StandIn.waitFor(() -> price.getText().toString().equals("Enchère actuelle : 950 BO"));
        assertEquals("Tu es la meilleure enchère !", toast());
        // The first bid of auction 0 records bimboId 1 as its bidder.
        assertEquals(1, StandIn.state().getJSONArray("auctions").getJSONObject(0).getJSONArray("bids").getJSONObject(0).getInt("bimboId"));
        assertEquals(1200, ana.getInt("bo")); // a bid holds nothing
        // The "Mes enchères" tab lists only her lot: row 0 holds her 950 BO bid and row 1 must be
        // empty, which text() also gives for a missing row.
        tab(house, "Mes enchères");
        StandIn.waitFor(() -> text(list, 0).contains("|950 BO|1 enchères|") && text(list, 1).isEmpty());
        tab(house, "En attente");
        // The "En attente" tab shows the same lot with a start time ("Début : ") in place of a
        // countdown.
        StandIn.waitFor(() -> text(list, 0).startsWith("Escarpins dorés|Début : "));

        // 2 × 3600 seconds is the two hours the lot had left, so reopening the house then finds it
        // won.
        StandIn.later(2 * 3600);
        EncheresActivity won = open();
        ListView wins = won.findViewById(R.id.encheres_listView);
        StandIn.waitFor(() -> text(wins, 0).startsWith("Escarpins dorés"));
        assertEquals("Enchères gagnées", ((TextView) won.findViewById(R.id.encheres_title)).getText().toString());
        // A won lot's row shows only its name and the winning bid.
        assertEquals("Escarpins dorés|950 BO|", text(wins, 0));
        won.findViewById(R.id.fab_valid_id).performClick();
        StandIn.waitFor(() -> "Objet payé, il est à toi !".equals(toast()));
        // Paying takes the bid from her balance: 1200 − 950 = 250 BO. The product 104 is then
        // owned and the won entry is marked paid.
        assertEquals(250, ana.getInt("bo"));
        assertEquals(104, ana.getJSONArray("owned").getJSONObject(0).getInt("productId"));
        assertTrue(ana.getJSONArray("wonAuctions").getJSONObject(0).getBoolean("paid"));
    }

    @Test
    public void belowLevel5ItIsClosedAndABidNotAboveTheLastOrAboveHerBOOrAWonLotDearerThanHerBOIsRefused() throws Exception {
        ana.put("level", 3);
        // At level 3 the house answers with an alert dialog, so the activity returned by open() is
        // not used.
        open();
        StandIn.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog closed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Il faut le niveau 5 pour les enchères.", shadowOf(closed).getMessage().toString());

        ana.put("level", 5);
        EncheresActivity house = open();
        ListView list = house.findViewById(R.id.encheres_listView);
        StandIn.waitFor(() -> text(list, 1).startsWith("Jupe plissée"));
        EncheresDetailsActivity lot = details(house, list, 1);
        TextView price = lot.findViewById(R.id.encheresDetails_textViewPrice);
        StandIn.waitFor(() -> price.getText().toString().equals("Enchère actuelle : 350 BO"));
        // A bid equal to the current 350 is refused; the toast asks for one more, 351.
        bid(lot, "350");
        StandIn.waitFor(() -> "Tu dois miser au moins 351 BO.".equals(toast()));
        // 1300 is above her 1200 BO, so the bank popup appears; the bid count stays 1, the bid the
        // lot already had.
        bid(lot, "1300");
        StandIn.waitFor(() -> lot.popup != null && text(lot.popup.popup, -1).contains("Achète des BO à la banque."));
        assertEquals(1, StandIn.state().getJSONArray("auctions").getJSONObject(1).getJSONArray("bids").length());

        // A won lot of 2500 BO is put straight into her record with the keys nom, bo and
        // produitId, so paying it tests the balance check.
        ana.getJSONArray("wonAuctions").put(new JSONObject().put("nom", "Sac doré").put("bo", 2500).put("produitId", 31));
        EncheresActivity won = open();
        StandIn.waitFor(() -> text(won.findViewById(R.id.encheres_listView), 0).startsWith("Sac doré|2"));
        won.findViewById(R.id.fab_valid_id).performClick();
        StandIn.waitFor(() -> won.popup != null && text(won.popup.popup, -1).contains("Achète des BO à la banque."));
        // The refused payment leaves her 1200 BO and owns nothing.
        assertEquals(1200, ana.getInt("bo"));
        assertEquals(0, ana.getJSONArray("owned").length());
    }

    private static EncheresActivity open() {
        // Each call builds a new EncheresActivity from the same key; unlike the other screens
        // here, visible() is not called.
        return Robolectric.buildActivity(EncheresActivity.class, IntentFromKey.getIntent(RuntimeEnvironment.getApplication(), "auction")).setup().get();
    }

    private static EncheresDetailsActivity details(EncheresActivity house, ListView list, int row) {
        // The arrow in the row starts the details screen; Robolectric records the intent, and the
        // screen is built from it.
        list.getChildAt(row).findViewById(R.id.encheres_imageViewArrow).performClick();
        return Robolectric.buildActivity(EncheresDetailsActivity.class, shadowOf(house).getNextStartedActivity()).setup().get();
    }

    private static void tab(EncheresActivity house, String name) {
        RecyclerView menu = house.findViewById(R.id.slide);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (text(menu.getChildAt(i), -1).startsWith(name + "|")) menu.getChildAt(i).performClick();
    }

    private static void bid(EncheresDetailsActivity lot, String bo) {
        // Resetting first makes toast() give null until this bid's own toast appears, so an older
        // toast cannot satisfy a wait.
        ShadowToast.reset();
        ((EditText) lot.findViewById(R.id.encheresDetails_editTextAuction)).setText(bo);
        lot.findViewById(R.id.encheresDetails_buttonAuction).performClick();
    }

    private static String toast() {
        // The "|" separators are removed and the text trimmed, leaving the toast's message alone.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView(), -1).replace("|", "").trim();
    }

    /** The texts that a view (or a list's row) shows, joined with "|". */
    private static String text(View v, int row) {
        // With row ≥ 0 the view is a list and only that child is read; a row past the end gives
        // "", so callers can assert that a row is empty.
        if (row >= 0) return ((ViewGroup) v).getChildCount() > row ? text(((ViewGroup) v).getChildAt(row), -1) : "";
        // Invisible and gone views add nothing, nor does anything inside them.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A non-empty TextView (EditText included) adds its text plus "|"; e.g. "Jupe plissée"
        // then "350 BO" gives "Jupe plissée|350 BO|".
        if (v instanceof TextView) return ((TextView) v).length() == 0 ? "" : ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        // Other views add their children's texts in child order; a view that is neither a TextView
        // nor a ViewGroup gives "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i), -1));
        return s.toString();
    }
}
