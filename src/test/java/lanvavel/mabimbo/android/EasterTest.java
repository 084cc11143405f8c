/*
 * Robolectric tests of the Easter event, run against the game state that StandIn.connect()
 * prepares. The @Before step adds "easter" to that state's events list. Each test then drives
 * HomeActivity or MyProfileActivity, polls with StandIn.waitFor until the screen catches up, and
 * checks both the views and Ana's JSON record. The helper profile opens the profile screen from
 * Home's bimbo button, egg finds the egg by its exact width, and eggButton picks Home's floating
 * button by its drawable.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;

/**
 * The Easter egg hunt: the rules when Home opens, an egg hidden on a screen once a day that a tap puts
 * into the basket, and the basket exchanged for presents while the exchange is open.
 */
@RunWith(RobolectricTestRunner.class)
public class EasterTest {

    @Before
    public void connect() throws Exception {
        // connect() must run before state() is edited, so the event name lands in the state these
        // tests then use.
        StandIn.connect();
        StandIn.state().getJSONArray("events").put("easter");
    }

    @Test
    public void anEggFoundOnAScreenGoesIntoTheBasketAndHidesThereUntilTheNextDay() throws Exception {
        HomeActivity home = StandIn.home();
        // Home shows the rules popup without a tap; its text is checked only by its last two
        // lines, and assertTrue gets the whole text as its message so a failure prints it.
        String rules = ((TextView) StandIn.popup(home, "EasterRulesFragment").findViewById(R.id.popup_easter_rules)).getText().toString();
        assertTrue(rules, rules.endsWith("3 œufs : Jupe plissée\n6 œufs : Escarpins dorés"));

        MyProfileActivity profile = profile(home);
        // The egg may be added after the screen is set up, so the test polls until egg() finds it
        // rather than asserting at once.
        StandIn.waitFor(() -> egg(profile) != null);
        egg(profile).performClick();
        // StandIn.popup is called here only to wait for the find popup; its view is not used.
        StandIn.popup(profile, "EasterEggFindFragment");
        assertNull(egg(profile));
        JSONObject hunt = StandIn.bimbo("Ana").getJSONObject("easter");
        assertEquals(1, hunt.getInt("basket"));
        // The found list is compared as its JSON text, so it must hold exactly that one entry.
        assertEquals("[6]", hunt.getJSONArray("found").toString());

        MyProfileActivity again = profile(home);
        // Nothing appears when the egg is rightly hidden, so the test waits a fixed 3000 ms of
        // wall-clock time before asserting its absence.
        long end = System.currentTimeMillis() + 3000;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(egg(again));

        // 86400 is 24 × 3600 seconds; the test expects a profile opened after this to show an egg
        // again.
        StandIn.later(86400);
        MyProfileActivity tomorrow = profile(home);
        StandIn.waitFor(() -> egg(tomorrow) != null);
    }

    @Test
    public void theBasketBuysPresentsOnlyOnceItHoldsEnoughEggs() throws Exception {
        // "easter-offer" is added next to "easter", and the basket is set to 2 before Home opens,
        // so the offer is first seen with too few eggs.
        StandIn.state().getJSONArray("events").put("easter-offer");
        JSONObject ana = StandIn.bimbo("Ana").put("easter", new JSONObject().put("basket", 2));
        HomeActivity home = StandIn.home();
        // The offer counts as seen once its name is in seenEvents; the extra 2000 ms gives a
        // present popup time to appear if Home were to show one.
        StandIn.waitFor(() -> ana.has("seenEvents") && ana.getJSONArray("seenEvents").toString().contains("easter-offer"));
        long end = System.currentTimeMillis() + 2000;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("EasterPresentFragment"));
        assertEquals(2, ana.getJSONObject("easter").getInt("basket"));
        assertEquals(0, ana.getJSONArray("owned").length());

        // Raising the basket straight in the JSON to 6, the last threshold in the rules text, lets
        // the exchange run without finding six eggs.
        ana.getJSONObject("easter").put("basket", 6);
        eggButton(home).performClick();
        View present = StandIn.popup(home, "EasterPresentFragment");
        // Six eggs reach both thresholds of the rules (3 and 6), hence 2 presents; adapter item 1
        // is the second, the 6-egg one.
        assertEquals("Tes 6 œufs t'ont valu 2 cadeaux !", ((TextView) present.findViewById(R.id.popup_easter_present_txt)).getText().toString());
        ListView names = present.findViewById(R.id.popup_easter_present_products_name);
        assertEquals("Escarpins dorés", names.getAdapter().getItem(1));
        // The exchange empties the basket to 0 and adds one owned entry per present, here 2.
        assertEquals(0, ana.getJSONObject("easter").getInt("basket"));
        assertEquals(2, ana.getJSONArray("owned").length());
    }

    private static MyProfileActivity profile(HomeActivity home) {
        home.findViewById(R.id.home_button_bimbo).performClick();
        // Robolectric only records the intent that the tap starts, so the screen is built from
        // getNextStartedActivity; each call gives a new profile screen.
        return Robolectric.buildActivity(MyProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().visible().get();
    }

    /** The egg that EventEasterNew adds to the screen's root: an image a twentieth of the screen wide. */
    private static ImageView egg(MyProfileActivity screen) {
        ViewGroup root = screen.findViewById(R.id.activity_main);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            // Only an ImageView with RelativeLayout params and a width of widthPixels × 5 / 100
            // counts; the integer division gives 54 for a 1080 px screen.
            if (v instanceof ImageView && v.getLayoutParams() instanceof RelativeLayout.LayoutParams
                    && v.getLayoutParams().width == screen.getResources().getDisplayMetrics().widthPixels * 5 / 100) return (ImageView) v;
        }
        // null when no child of the root matches, which is what the tests assert for a hidden egg.
        return null;
    }

    /** Home's egg button that was added last (the exchange's). */
    private static ImageButton eggButton(HomeActivity home) {
        ViewGroup fabs = home.findViewById(R.id.fab);
        for (int i = 0; i < fabs.getChildCount(); i++) {
            // Each floating button's image is looked up inside its child; children without one are
            // skipped through the null check.
            ImageButton b = fabs.getChildAt(i).findViewById(R.id.fab_button_image);
            // The drawable is matched by the resource it was created from, and the first such
            // button in child order is returned.
            if (b != null && shadowOf(b.getDrawable()).getCreatedFromResId() == R.drawable.picto_egg) return b;
        }
        return null;
    }
}
