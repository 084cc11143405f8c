/*
 * Drives the beauty salon. SalonActivity is opened from the "beauty" key and one of its four
 * service rows is picked. In SalonGenericActivity the test chooses thumbnails, colours or skin
 * types and buys from the basket popup. Opening a service also saves the row's texts in the static
 * field row. The buy helper accepts both answers the app gives: a new CustomPopup or a
 * SimpleFragment. Results are checked in Ana's JSON: bo, ba and the picture paths under layers.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.SalonActivity;
import lanvavel.mabimbo.android.helpers.IntentFromKey;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;
import lanvavel.mabimbo.android.old.lib.CustomPopup;

/**
 * The beauty salon: its services, and the make-up, tattoo, haircut and skin that the bimbo pays for; its refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class SalonTest {

    /**
     * Ana's account JSON, seeded and read back by the tests.
     */
    private JSONObject ana;
    /** The texts of the list's row of the opened service. */
    private static String row;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ana = StandIn.bimbo("Ana");
    }

    /** Opens the salon from the town's key and the service of this row. */
    private static SalonGenericActivity open(int row) throws Exception {
        SalonActivity salon = Robolectric.buildActivity(SalonActivity.class, IntentFromKey.getIntent(RuntimeEnvironment.getApplication(), "beauty")).setup().get();
        RecyclerView list = salon.findViewById(R.id.salon_list);
        // The salon list is expected to hold four services.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Only laid-out positions have a view holder, so the row is scrolled into view first and
        // the wait covers the layout pass.
        list.scrollToPosition(row);
        StandIn.waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        // The row's texts are joined with spaces, so a check can look for " 40 BO 1 BA ".
        SalonTest.row = text(item);
        item.findViewById(R.id.adapter_salon_layout).performClick();
        SalonGenericActivity service = Robolectric.buildActivity(SalonGenericActivity.class, shadowOf(salon).getNextStartedActivity()).setup().get();
        ViewGroup strip = service.findViewById(R.id.service_linearHair);
        // The thumbnail strip fills asynchronously; its first child shows the service has loaded.
        StandIn.waitFor(() -> strip.getChildCount() > 0);
        return service;
    }

    /** Taps the thumbnail of this id (its third child is tagged with it) in the open category's strip. */
    private static void tap(SalonGenericActivity service, String id) throws Exception {
        ViewGroup strip = service.findViewById(R.id.service_linearHair);
        // A thumbnail may not exist right after a category opens, so the lookup is retried.
        StandIn.waitFor(() -> thumbnail(strip, id) != null);
        thumbnail(strip, id).getChildAt(0).performClick();
    }

    /**
     * Finds the strip child whose third child's tag equals the id; children that are not
     * ViewGroups are skipped, and null means none matched.
     */
    private static ViewGroup thumbnail(ViewGroup strip, String id) {
        for (int i = 0; i < strip.getChildCount(); i++)
            if (strip.getChildAt(i) instanceof ViewGroup && id.equals(((ViewGroup) strip.getChildAt(i)).getChildAt(2).getTag()))
                return (ViewGroup) strip.getChildAt(i);
        return null;
    }

    /** Opens a category from the menu and waits for its thumbnails. */
    private static void category(SalonGenericActivity service, int menu, int thumbnails) throws Exception {
        service.findViewById(menu).performClick();
        ViewGroup strip = service.findViewById(R.id.service_linearHair);
        // An exact count shows the strip holds the new category rather than the previous one.
        StandIn.waitFor(() -> strip.getChildCount() == thumbnails);
    }

    /** Opens the basket, checks its total, buys; gives the answering popup's text. */
    private static String buy(SalonGenericActivity service, String total) throws Exception {
        service.findViewById(R.id.fab_valid_id).performClick();
        // The basket popup is kept so that a replacement popup can be told apart from it
        // afterwards.
        CustomPopup basket = service.popup;
        assertTrue(text(basket.popup).contains(total));
        basket.getButton(0).performClick();
        // Either answer ends the wait: a new CustomPopup on the screen, or a SimpleFragment.
        StandIn.waitFor(() -> service.popup != basket || service.getSupportFragmentManager().findFragmentByTag("SimpleFragment") != null);
        if (service.popup != basket) return text(service.popup.popup);
        return text(StandIn.popup(service, "SimpleFragment"));
    }

    /**
     * Flattens a view tree into its TextViews' texts, each followed by a space; other leaves add
     * nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(text(((ViewGroup) view).getChildAt(i))).append(' ');
        return texts.toString();
    }

    private String layer(String key) throws Exception {
        // String.valueOf turns a boolean picture into text, so an empty layer compares as "false".
        return String.valueOf(ana.getJSONObject("layers").getJSONObject(key).get("picture"));
    }

    @Test
    public void aMakeupIsChosenAndPaidItsLayersChange() throws Exception {
        // Row 1 is the beautician, listed at 40 BO and 1 BA.
        SalonGenericActivity makeup = open(1);
        assertTrue(row, row.contains(" Esthéticienne ") && row.contains(" 40 BO 1 BA "));
        tap(makeup, "2");
        category(makeup, R.id.service_imageViewMenu2, 2);
        // Lip 2 and mascara 1 make 2 × 40 = 80 BO: 1200 − 80 = 1120 BO, and BA goes from 40 to 41.
        tap(makeup, "1");
        assertTrue(buy(makeup, "80 BO").contains("Achat réussi ! +1 BA."));
        assertEquals(1120, ana.getInt("bo"));
        assertEquals(41, ana.getInt("ba"));
        assertEquals("/img/makeup/lip/2.png", layer("lip"));
        assertEquals("/img/makeup/mascara/1.png", layer("mascara"));
    }

    @Test
    public void aHaircutInAnotherColourAndAFringeArePaid() throws Exception {
        SalonGenericActivity hairdresser = open(0);
        tap(hairdresser, "4");
        GridView colours = hairdresser.findViewById(R.id.service_listViewColor);
        StandIn.waitFor(() -> colours.getChildCount() == 3);
        // The second colour of the grid is chosen before the fringe category opens.
        colours.getChildAt(1).findViewById(R.id.logement_brush_imageViewHair).performClick();
        category(hairdresser, R.id.service_imageViewMenu2, 2);
        tap(hairdresser, "1");
        // The haircut and fringe cost 200 BO together: 1200 − 200 = 1000.
        assertTrue(buy(hairdresser, "200 BO").contains("Achat réussi ! +3 BA."));
        assertEquals(1000, ana.getInt("bo"));
        // hair 4 is drawn under the body: the layer behind her takes it
        assertEquals("/img/hair/4/normal/36.png", layer("hairB"));
        // With hair 4 behind her, the front hair layer is left empty, read as "false".
        assertEquals("false", layer("hairF"));
        assertEquals("/img/fringe/1/normal/35.png", layer("fringe"));
    }

    @Test
    public void aTattooOnABareSlotAndANewSkinArePaid() throws Exception {
        SalonGenericActivity tattoo = open(2);
        tap(tattoo, "2");
        // The tattoo costs 200 BO; with the 300 BO skin below, 1200 − 200 − 300 = 700.
        assertTrue(buy(tattoo, "200 BO").contains("Achat réussi ! +4 BA."));
        assertEquals("/img/tattoo/2/bras.png", layer("tattoo1"));

        // the skin types are the grid of the skin salon; "bd" has two skins
        SalonGenericActivity tint = open(3);
        GridView types = tint.findViewById(R.id.service_listViewColor);
        StandIn.waitFor(() -> types.getChildCount() == 4);
        // The grid position is the index of "bd" in the activity's skinType array, so the test
        // does not rely on the grid's order.
        types.getChildAt(Arrays.asList(tint.skinType).indexOf("bd")).findViewById(R.id.logement_brush_imageViewHair).performClick();
        ViewGroup strip = tint.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() == 2);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(1).performClick();
        assertTrue(buy(tint, "300 BO").contains("Achat réussi ! +5 BA."));
        assertEquals(700, ana.getInt("bo"));
        assertEquals("/img/skin/bd/2.png", layer("body"));
    }

    @Test
    public void aServiceDearerThanHerBoIsRefusedAndASickBimboIsNotServed() throws Exception {
        // 30 BO is below the 40 BO of a makeup, so the purchase is refused with
        // EVENT_RANIMATE_BUY_BO, and BO and lip stay as they were.
        ana.put("bo", 30);
        SalonGenericActivity makeup = open(1);
        tap(makeup, "3");
        assertTrue(buy(makeup, "40 BO").contains(makeup.getString(R.string.EVENT_RANIMATE_BUY_BO)));
        assertEquals(30, ana.getInt("bo"));
        assertEquals(1, ana.getJSONObject("makeup").getInt("lip"));

        // With enough BO but sick set, the service is refused by a toast instead of a popup.
        ana.put("bo", 1200).put("sick", true);
        // The refusal popup is closed before the basket is opened again.
        makeup.popup.closePopup();
        makeup.findViewById(R.id.fab_valid_id).performClick();
        makeup.popup.getButton(0).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Ce soin n'est pas disponible.", text(ShadowToast.getLatestToast().getView()).trim());
        assertEquals(1200, ana.getInt("bo"));
        assertEquals(1, ana.getJSONObject("makeup").getInt("lip"));
    }
}
