/*
 * Tests the parade screen. Each test builds ParadeActivity, waits for its vote view, taps a star
 * and reads back the votes array from StandIn.state(), whose last entry is the newest vote. stars
 * turns the three star buttons' drawables into resource names, so their states compare as one
 * string. note waits until the array grows. podium opens the podium screen from the drawer and
 * joins its three names with spaces, so an empty step shows as an extra space. fab finds a
 * floating button by the resource id of its picture.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import lanvavel.mabimbo.android.activities.ParadeActivity;
import lanvavel.mabimbo.android.activities.ParadePodiumActivity;

/**
 * The parade (menu Défilé, or Home's button on a Halloween trip): a note for each bimbo or her favourite
 * home, once each, and the podium of the notes received.
 */
@RunWith(RobolectricTestRunner.class)
public class ParadeTest {

    /**
     * Live array: votes the screen stores show up here, and tests also add to it directly.
     */
    private JSONArray votes;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        votes = StandIn.state().getJSONArray("votes");
    }

    /** Opens the parade from Home's menu (its entry starts the screen without extras). */
    private static ParadeActivity parade() throws Exception {
        // StandIn.home() only serves as the intent's context; the parade is then built from that
        // intent without Home starting it.
        return parade(new Intent(StandIn.home(), ParadeActivity.class));
    }

    private static ParadeActivity parade(Intent intent) throws Exception {
        ParadeActivity parade = Robolectric.buildActivity(ParadeActivity.class, intent).setup().get();
        // The vote view turning visible marks the parade as loaded.
        StandIn.waitFor(() -> parade.findViewById(R.id.parade_vote).getVisibility() == View.VISIBLE);
        return parade;
    }

    /** The stars' pictures, as resource ids. */
    private static String stars(Activity a) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.parade_star_0, R.id.parade_star_1, R.id.parade_star_2})
            s.append(a.getResources().getResourceEntryName(shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId())).append(' ');
        return s.toString().trim();
    }

    /** Gives the current bimbo the note of the star and waits for the stand-in to hold it. */
    private void note(ParadeActivity parade, int star) throws Exception {
        // The length is read before the click, so the wait only succeeds once the new vote is
        // stored.
        int count = votes.length();
        parade.findViewById(star).performClick();
        StandIn.waitFor(() -> votes.length() > count);
    }

    /** Opens the podium from the parade's menu and gives the names on its three steps. */
    private static String podium(ParadeActivity parade) throws Exception {
        RecyclerView drawer = parade.findViewById(R.id.drawer_left);
        for (int i = 0; i < drawer.getChildCount(); i++)
            if ("Podium".equals(((TextView) drawer.getChildAt(i).findViewById(R.id.adapter_menu_name)).getText().toString())) drawer.getChildAt(i).performClick();
        ParadePodiumActivity podium = Robolectric.buildActivity(ParadePodiumActivity.class, shadowOf(parade).getNextStartedActivity()).setup().get();
        TextView first = podium.findViewById(R.id.defile_podium_name_1);
        StandIn.waitFor(() -> first.length() > 0);
        // Names are joined by single spaces, so a trailing double space means steps 2 and 3 are
        // empty.
        return first.getText() + " " + ((TextView) podium.findViewById(R.id.defile_podium_name_2)).getText() + " " + ((TextView) podium.findViewById(R.id.defile_podium_name_3)).getText();
    }

    @Test
    public void aNoteForBiancaIsCountedTheNextBimboShowsWithHerNoteAndThePodiumPutsBiancaFirst() throws Exception {
        ParadeActivity parade = parade();
        assertEquals("star_0 star_1 star_2", stars(parade)); // Bianca, not noted yet
        note(parade, R.id.parade_star_2);
        // The third star is stored as note 3, with type 1, from voter 1 to bimbo 2; the string
        // compare also fixes the order of the keys.
        assertEquals("{\"election\":\"Election\",\"voterId\":1,\"bimboId\":2,\"type\":1,\"note\":3,\"final\":false}", votes.get(votes.length() - 1).toString());
        // Chloé, to whom Ana gave 1 already: her star alone, locked
        StandIn.waitFor(() -> stars(parade).equals("star_disable_0 star_1 star_disable_2"));
        // The locked star is disabled as well as greyed.
        assertEquals(false, parade.findViewById(R.id.parade_star_0).isEnabled());
        assertEquals("Bianca Chloé Dora", podium(parade));
    }

    @Test
    public void aSecondNoteForBiancaAndANoteBelowTheLevelAreRefused() throws Exception {
        ParadeActivity parade = parade();
        // A note already given by 1 to bimbo 2 with type 1 makes the tap a repeat.
        votes.put(new JSONObject().put("election", "Election").put("voterId", 1).put("bimboId", 2).put("type", 1).put("note", 0));
        parade.findViewById(R.id.parade_star_1).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(parade.getString(R.string.PROFIL_VOTE_ALREADY_DO), toast());
        // Reset so that the next wait does not see this toast.
        ShadowToast.reset();

        // Lowering her level to 1 makes the next note refused.
        StandIn.bimbo("Ana").put("level", 1);
        parade.findViewById(R.id.parade_previous).performClick(); // Dora, not noted
        parade.findViewById(R.id.parade_star_1).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(parade.getString(R.string.PROFIL_VOTE_LESS_LEVEL), toast());
        // Neither tap stored a vote: the array holds 6 entries, the inserted one included.
        assertEquals(6, votes.length());
        assertEquals("star_0 star_1 star_2", stars(parade));
    }

    @Test
    public void theHomesContestNotesHerFavouriteRoomAndItsPodiumRanksTheHomes() throws Exception {
        ParadeActivity parade = parade();
        ImageView room = parade.findViewById(R.id.parade_bimbo); // the parade's bimbo, emptied, then her room's picture
        StandIn.waitFor(() -> room.getDrawable() != null);
        // The deco picto switches to the homes contest; the wait below needs the parade picto back
        // and a picture reloaded.
        fab(parade, R.drawable.picto_parade_deco).performClick();
        StandIn.waitFor(() -> fab(parade, R.drawable.picto_parade_parade) != null && room.getDrawable() != null);
        note(parade, R.id.parade_star_1); // Bianca's favourite home, her beach room
        // In the homes contest the vote has type 4, and the second star is stored as note 1.
        assertEquals("{\"election\":\"Election\",\"voterId\":1,\"bimboId\":2,\"type\":4,\"note\":1,\"final\":false}", votes.get(votes.length() - 1).toString());
        assertEquals("Chloé Bianca ", podium(parade));
    }

    @Test
    public void onAHalloweenTripHomesParadeButtonOpensTheHalloweenParadeAndPodium() throws Exception {
        // With Ana on a trip to destination 2, Home shows a parade button that leads to the
        // Halloween election.
        StandIn.bimbo("Ana").put("trip", new JSONObject().put("destId", 2).put("level", 1));
        HomeActivity home = StandIn.home();
        // fab gives null until the button appears, so the wait polls for it.
        StandIn.waitFor(() -> fab(home, R.drawable.picto_parade) != null);
        fab(home, R.drawable.picto_parade).performClick();
        ParadeActivity parade = parade(shadowOf(home).getNextStartedActivity());
        note(parade, R.id.parade_star_2);
        assertEquals("ElectionHalloween", votes.getJSONObject(votes.length() - 1).getString("election"));
        assertEquals("Bianca  ", podium(parade));
    }

    /** The screen's floating button that shows this picture, or null. */
    private static ImageButton fab(Activity a, int picture) {
        ViewGroup fabs = a.findViewById(R.id.fab);
        for (int i = 0; i < fabs.getChildCount(); i++) {
            ImageButton b = fabs.getChildAt(i).findViewById(R.id.fab_button_image);
            // Matches on the drawable's source resource id; children with no image view or no
            // drawable are skipped.
            if (b != null && b.getDrawable() != null && shadowOf(b.getDrawable()).getCreatedFromResId() == picture) return b;
        }
        return null;
    }

    private static String toast() {
        // Throws if no toast was shown, because getLatestToast is then null; callers wait for one
        // first.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toad_txt)).getText().toString().trim();
    }
}
