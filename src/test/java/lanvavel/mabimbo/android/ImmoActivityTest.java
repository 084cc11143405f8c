/*
 * Tests the estate agent screen with the ana record from StandIn. open() connects, stores the
 * account, builds ImmoActivity and waits for its three rows. tap, close and action wrap a row
 * click, reading and closing a popup, and waiting for the list to reload. Each test checks the
 * record's bo and housing fields after each step, starting from a balance of 1200 BO.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static lanvavel.mabimbo.android.StandIn.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lanvavel.mabimbo.android.activities.ImmoActivity;

/**
 * The estate agent (town "estate-agent"): the stand-in's homes, rented and left, bought and sold, and refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp") // the three homes on one screen
public class ImmoActivityTest {

    /**
     * Rebuilt in open() before each test. list is the screen's home list and ana the record its
     * actions change.
     */
    private ImmoActivity activity;
    private RecyclerView list;
    private JSONObject ana;

    @Before
    public void open() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ana = StandIn.bimbo("Ana");
        activity = Robolectric.buildActivity(ImmoActivity.class).setup().get();
        list = activity.findViewById(R.id.immo_list);
        // The rows arrive after setup, and the tests index them 0 to 2, so setup waits for all
        // three.
        StandIn.waitFor(() -> list.getChildCount() == 3);
    }

    /** Taps a home, then a button of the popup that opens (rent-or-buy, leave or sell). */
    private void tap(int row, String popup, int button) throws Exception {
        list.getChildAt(row).performClick();
        // The button id decides the action. In the rent-or-buy popup ok rents and cancel buys, as
        // the tests use them.
        StandIn.popup(activity, popup).findViewById(button).performClick();
    }

    /** The text of the popup shown under this tag, which is then closed (a result's close reloads the list). */
    private String close(String tag) throws Exception {
        View popup = StandIn.popup(activity, tag);
        String text = text(popup, R.id.fragment_simple_description);
        popup.findViewById(R.id.popup_img_close).performClick();
        // Waiting until the fragment is gone makes sure the list reload triggered by the close has
        // started before the next step.
        StandIn.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) == null);
        return text;
    }

    /** Waits for the home's row to show its action button (leave or sell) with this label. */
    private View action(int row, String label) throws Exception {
        // The row is only usable once all three rows are back after a reload and its action button
        // is visible with the expected label.
        StandIn.waitFor(() -> list.getChildCount() == 3 && text(list.getChildAt(row), R.id.adapter_immo_action).equals(label)
                && list.getChildAt(row).findViewById(R.id.adapter_immo_action).getVisibility() == View.VISIBLE);
        return list.getChildAt(row);
    }

    @Test
    public void theBimboRentsAHomeThenLeavesIt() throws Exception {
        View studio = list.getChildAt(0);
        assertEquals("Studio", text(studio, R.id.adapter_immo_title));
        assertEquals(" 30 BO / jour", text(studio, R.id.adapter_immo_price_loc));
        assertEquals(" 900 BO", text(studio, R.id.adapter_immo_price_buy));

        tap(0, "immoFragment", R.id.fragment_simple_ok_cancel_button_ok);
        assertEquals("Tu loues maintenant ton Studio pour 30 BO par jour.", close("SimpleFragment"));
        // Renting takes one day's rent at once: 1200 − 30 = 1170.
        assertEquals(1170, ana.getInt("bo"));
        assertEquals(1, ana.getInt("housingId"));
        assertFalse(ana.getBoolean("housingOwned"));
        studio = action(0, "Quitter");
        // While renting, the buy price label is hidden.
        assertEquals(View.GONE, studio.findViewById(R.id.adapter_immo_price_buy_text).getVisibility());

        // Clicking another home while already housed gives the already-housed message, not the
        // rent-or-buy popup.
        list.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.IMMO_ALREADY_APPART), close("SimpleFragment"));

        tap(0, "SimpleValidFragment", R.id.fragment_simple_valid_button);
        assertEquals("Tu as quitté ton Studio.", close("SimpleFragment"));
        assertEquals(0, ana.getInt("housingId"));
        // Leaving a rented home refunds nothing, so the balance stays at 1170.
        assertEquals(1170, ana.getInt("bo"));
    }

    @Test
    public void theBimboBuysAHomeAndSellsItAtItsSellingPrice() throws Exception {
        tap(0, "immoFragment", R.id.fragment_simple_ok_cancel_button_cancel);
        assertEquals("Félicitations, tu as acheté ton Studio pour 900 BO !", close("SimpleFragment"));
        // Buying takes the whole price: 1200 − 900 = 300.
        assertEquals(300, ana.getInt("bo"));
        assertTrue(ana.getBoolean("housingOwned"));
        // The selling price, 700, is lower than the 900 paid.
        assertEquals(" 700 BO", text(action(0, "Vendre"), R.id.adapter_immo_price_sell));

        tap(0, "SimpleValidFragment", R.id.fragment_simple_valid_button);
        assertEquals("Tu as vendu ton Studio pour 700 BO.", close("SimpleFragment"));
        // Selling adds the selling price: 300 + 700 = 1000, and the home is given up.
        assertEquals(1000, ana.getInt("bo"));
        assertEquals(0, ana.getInt("housingId"));
    }

    @Test
    public void aHomeDearerThanHerBOOrAboveHerLevelIsRefused() throws Exception {
        tap(1, "immoFragment", R.id.fragment_simple_ok_cancel_button_cancel);
        // A refused purchase leaves an error popup open, and this one is not closed.
        assertEquals(activity.getString(R.string.ERROR_NO_BO), text(StandIn.popup(activity, "SimpleValidFragment"),
                R.id.fragment_simple_valid_description));

        tap(2, "immoFragment", R.id.fragment_simple_ok_cancel_button_ok);
        assertEquals("Il faut être niveau 10 pour ce logement.", close("SimpleFragment"));
        // Neither refusal touched the record: the balance is still 1200 and no home is held.
        assertEquals(1200, ana.getInt("bo"));
        assertEquals(0, ana.getInt("housingId"));
    }
}
