/*
 * Walks a player through the travel agency under Robolectric in landscape, driving real activities
 * and reading the results back from Ana's JSON. Small helpers chain the path: towns waits for
 * Home's town strip, and toAgency taps the agency's row and returns the intent it starts. agency
 * builds a VoyageActivity from that intent, and book goes from the agency's page through the
 * destination list and the room popup to the confirmation. The tests then assert BO, BA and the
 * trip object at each step, from booking and packing to flying and coming back, and for each
 * refusal.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.GameActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.jeux.rtv.JeuxRTVActivity;
import lanvavel.mabimbo.android.old.activities.jeux.rtv.JeuxRTVTile;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.BackgroundGC;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;

/**
 * The travel agency (town "travel-agency"): a trip booked and paid, the suitcase packed, Home in the trip's town and
 * back home; the refusals (sick, already away, too little money); each town of a trip's Home opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TravelTest {

    /**
     * Fetched in connect right after StandIn.connect; the tests seed it before opening screens and
     * assert on it afterwards.
     */
    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        ana = StandIn.bimbo("Ana");
    }

    /** The view under v that shows this text (the trips' games use it too). */
    static View viewWithText(View v, String text) {
        // contentEquals compares the characters of the CharSequence, so styled text still matches;
        // a matching view is returned before any of its children are searched.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        // The search is depth-first in child order: the first child whose subtree holds the text
        // gives the result, which is found by searching that child a second time. With no match
        // the method returns null, which the callers' waitFor conditions read as "not shown yet".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (viewWithText(((ViewGroup) v).getChildAt(i), text) != null) return viewWithText(((ViewGroup) v).getChildAt(i), text);
        return null;
    }

    /** Home's town strip, once its towns are there. */
    private static RecyclerView towns(HomeActivity home, int count) throws Exception {
        RecyclerView strip = home.findViewById(R.id.home_town);
        // The adapter fills its rows asynchronously; count states which strip is expected, 17 rows
        // at home and 3 during a trip in these tests.
        StandIn.waitFor(() -> strip.getAdapter().getItemCount() == count);
        return strip;
    }

    /** The agency's screen that this intent opens. */
    private static VoyageActivity agency(Intent intent) {
        return Robolectric.buildActivity(VoyageActivity.class, intent).setup().get();
    }

    /** Taps the agency in Home's town strip; gives the intent that it starts. */
    private static Intent toAgency(HomeActivity home) throws Exception {
        RecyclerView strip = towns(home, 17);
        // Position 10 of the 17 rows is the agency; RecyclerView binds holders only for laid-out
        // rows, so the row is scrolled into view and its holder awaited before the tap.
        strip.scrollToPosition(10);
        StandIn.waitFor(() -> strip.findViewHolderForAdapterPosition(10) != null);
        strip.findViewHolderForAdapterPosition(10).itemView.findViewById(R.id.adapter_home_action).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap's intent can be read
        // only once.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps a trip's town of Home's strip, once it is shown; gives the intent that it starts. */
    private static Intent tap(HomeActivity home, RecyclerView strip, int position) throws Exception {
        TutorialTest.tap(GameActivityTest.row(strip, position).findViewById(R.id.adapter_home_action));
        return shadowOf(home).getNextStartedActivity();
    }

    /** At the agency, picks the destination of the list and the room by its name; gives the confirmation's popup. */
    private static View book(VoyageActivity agency, int destination, String room) throws Exception {
        ViewGroup page = agency.findViewById(R.id.agence_content);
        // The page is used only once its three children exist; the first view of its second child
        // starts the booking, which a SimpleValidFragment then confirms.
        StandIn.waitFor(() -> page.getChildCount() == 3);
        ((ViewGroup) page.getChildAt(1)).getChildAt(0).performClick();
        StandIn.popup(agency, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        ListView list = agency.listView;
        // Seven destinations are expected; performItemClick passes destination as both position
        // and id, so index 0 is the first row, which the first test later finds stored as destId
        // 1.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
        list.performItemClick(null, destination, destination);
        View rooms = agency.popup.popup;
        // Comparing with the popup captured before the click keeps the previous popup from
        // satisfying the wait.
        StandIn.waitFor(() -> agency.popup.popup != rooms && viewWithText(agency.popup.popup, room) != null);
        ((View) viewWithText(agency.popup.popup, room).getParent().getParent()).performClick();
        return agency.popup.popup;
    }

    @Test
    public void aBookedTripIsPaidPackedAndFlownToThenHomeComesBack() throws Exception {
        VoyageActivity agency = agency(toAgency(StandIn.home()));
        View confirm = book(agency, 0, "Chambre Lodge");
        // The Lodge costs 900 BO and gives 6 BA; the 300 BO and 46 BA asserted below mean Ana had
        // 1200 BO and 40 BA before booking.
        assertTrue(viewWithText(confirm, "Réserver Lodge pour 900 BO ? Gain : 6 BA.") != null);
        agency.popup.getButton(0).performClick();
        StandIn.waitFor(() -> viewWithText(agency.findViewById(R.id.activityPage), "Je fais ma valise") != null);
        assertEquals(300, ana.getInt("bo"));
        assertEquals(46, ana.getInt("ba"));
        assertEquals(1, ana.getJSONObject("trip").getInt("destId"));

        viewWithText(agency.findViewById(R.id.activityPage), "Je fais ma valise").performClick();
        JeuxRTVActivity suitcase = Robolectric.buildActivity(JeuxRTVActivity.class, shadowOf(agency).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> suitcase.popup != null && suitcase.tiles.size() == 49);
        for (int found = 0; found < 4; found++) { // each intruder out, once the board is still
            // Each removal waits for an enabled board with no running animation; the inner loop
            // removes the first tile whose intruder id is non-zero, four times in all.
            StandIn.waitFor(() -> suitcase.gameBoard.isEnabled()
                    && suitcase.tiles.stream().allMatch(t -> t.getAnimation() == null || t.getAnimation().hasEnded()));
            for (JeuxRTVTile tile : suitcase.tiles)
                if (tile.getIntruId() != 0) {
                    suitcase.removeTileIntruder(tile);
                    break;
                }
        }
        StandIn.waitFor(() -> shadowOf(suitcase).peekNextStartedActivity() != null);
        // 330 is the 300 BO left after paying, plus 30 from the suitcase game.
        assertEquals(330, ana.getInt("bo"));

        VoyageActivity leaving = Robolectric.buildActivity(VoyageActivity.class, shadowOf(suitcase).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> shadowOf(leaving).peekNextStartedActivity() != null);
        // The leaving screen is built from the suitcase's intent; by the time it starts Home, the
        // trip no longer carries packing.
        assertFalse(ana.getJSONObject("trip").has("packing"));
        HomeActivity away = Robolectric.buildActivity(HomeActivity.class, shadowOf(leaving).getNextStartedActivity()).setup().get();
        towns(away, 3); // the trip's towns

        // fab_valid asks to end the trip; after the confirmation and the SimpleFragment that
        // follows, the trip is null and Home's strip is back to 17 towns.
        away.findViewById(R.id.fab_valid).performClick();
        StandIn.popup(away, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        StandIn.popup(away, "SimpleFragment");
        assertTrue(ana.isNull("trip"));
        towns(away, 17);
    }

    @Test
    public void theFirstTripOfferedAtHomeIsFreeAndTheTripEndsInItsTime() throws Exception {
        // The events object is kept in a variable so that removal of the flag can be checked after
        // the booking.
        JSONObject events = StandIn.state().getJSONArray("accounts").getJSONObject(0).getJSONObject("events").put("event-first-travel-free", true);
        HomeActivity home = StandIn.home();
        // Home offers the free trip in a popup, and its valid button starts the agency whose
        // intent is used next.
        StandIn.popup(home, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        VoyageActivity agency = agency(shadowOf(home).getNextStartedActivity());
        assertTrue(viewWithText(book(agency, 2, "Chambre Auberge"), "Réserver Auberge pour 0 BO ? Gain : 3 BA.") != null);
        agency.popup.getButton(0).performClick();
        // The Auberge at 0 BO leaves Ana at 1200 BO, and the booking consumes the event flag.
        StandIn.waitFor(() -> viewWithText(agency.findViewById(R.id.activityPage), "Le porteur fait ma valise") != null);
        assertEquals(1200, ana.getInt("bo"));
        assertFalse(events.has("event-first-travel-free"));

        // With the porter no suitcase game runs; the tap leads straight to HomeActivity.
        viewWithText(agency.findViewById(R.id.activityPage), "Le porteur fait ma valise").performClick();
        StandIn.waitFor(() -> shadowOf(agency).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(agency).getNextStartedActivity().getComponent().getClassName());
        // 7 * 86400 is seven days in seconds (604800); after that span Home shows the end of the
        // trip.
        StandIn.later(7 * 86400);
        HomeActivity back = StandIn.home();
        View end = StandIn.popup(back, "SimpleValidFragment");
        assertTrue(viewWithText(end, back.getString(R.string.EVENT_TRIP_END)) != null);
        assertTrue(ana.isNull("trip"));
        end.findViewById(R.id.fragment_simple_valid_button).performClick();
        towns(back, 17);
    }

    @Test
    public void aSickBimboOneAwayOrOneShortOfMoneyIsRefused() throws Exception {
        ana.put("sick", true);
        // The same intent opens all three agency screens, and each screen reads Ana's state as it
        // was changed just before.
        Intent toAgency = toAgency(StandIn.home());
        VoyageActivity agency = agency(toAgency);
        StandIn.waitFor(() -> agency.popup != null && viewWithText(agency.popup.popup, "Ta bimbo est malade.") != null);

        // With 100 BO the Tente can still be chosen, but paying for it fails with a toast, and
        // both BO and trip stay unchanged.
        ana.put("sick", false).put("bo", 100);
        VoyageActivity poor = agency(toAgency);
        book(poor, 0, "Chambre Tente");
        poor.popup.getButton(0).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Tu n'as pas assez de BO pour ce voyage.", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toad_txt)).getText().toString().trim());
        assertEquals(100, ana.getInt("bo"));
        assertTrue(ana.isNull("trip"));

        // A stored trip is enough for the agency to refuse a new booking.
        ana.put("trip", new JSONObject().put("destId", 5).put("level", 1));
        VoyageActivity away = agency(toAgency);
        StandIn.waitFor(() -> away.popup != null && viewWithText(away.popup.popup, "Ta bimbo est déjà en voyage.") != null);
    }

    @Test
    public void onHerIbizaTripEachTownOfHomeOpensItsScreen() throws Exception {
        // destId 7 is the Ibiza trip; positions 1 and 2 of its three-town strip open the villa and
        // the beach game room.
        ana.put("trip", new JSONObject().put("destId", 7).put("level", 1).put("room", 1));
        HomeActivity home = StandIn.home();
        RecyclerView strip = towns(home, 3);
        DecoActivity villa = Robolectric.buildActivity(DecoActivity.class, tap(home, strip, 1)).setup().get(); // "Ma villa"
        // The scenery checks wait until the view holds more than four components.
        StandIn.waitFor(() -> villa.getMiniGameView().getComponents().size() > 4);
        assertEquals(9, (int) villa.sceneryId); // the beach villa of the stand-in's sceneries
        // The background bitmap's first pixel is expected to equal the image path's hashCode with
        // its alpha byte forced to 0xff.
        assertEquals(0xff000000 | "/img/scenery-beach.png".hashCode(), ((BackgroundGC) villa.getMiniGameView().getComponents().get(0)).getBitmap().getPixel(0, 0));
        GameActivity room = Robolectric.buildActivity(GameActivity.class, tap(home, strip, 2)).setup().get(); // "Jeux de plage"
        StandIn.waitFor(() -> viewWithText(room.findViewById(R.id.game_list), "Beach-volley") != null);
    }
}
