/*
 * Opens RankingActivity after connect and storeAccount and waits for its four rows. It then
 * switches tabs through the drawer (Top, Mes amis, Ma place) and checks the order of names and
 * ranks. Between taps the tests change the bimbos' and contacts' JSON, and tapping a tab again
 * reloads the list from them. An empty result shows a toast whose text is the resource string
 * preceded by a space.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.StandIn.text;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.RankingActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;

/**
 * The ranking (menu Classement): the bimbos by their BA, her own place, her friends; a row opens a profile.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    private RankingActivity ranking;
    private RecyclerView list;

    @Before
    public void open() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
        ranking = Robolectric.buildActivity(RankingActivity.class).setup().visible().get();
        list = ranking.findViewById(R.id.ranking_list);
        // Four bimbos are ranked at the start.
        StandIn.waitFor(() -> list.getChildCount() == 4);
    }

    @Test
    public void theTopListsTheBimbosByTheirBaWithAnaAtHerPlaceAndARowOpensThatProfile() throws Exception {
        // Sorted by BA from highest: Chloé first, Ana second.
        assertEquals("Chloé Ana Dora Bianca", names());
        assertEquals("2", text(list.getChildAt(1), R.id.ranking_rank));
        assertEquals("↘", text(list.getChildAt(1), R.id.ranking_progressive)); // first yesterday

        // Raising Dora's BA to 150 moves her to first once Top reloads, pushing the others down
        // one place.
        StandIn.bimbo("Dora").put("ba", 150);
        tap("Top");
        StandIn.waitFor(() -> names().equals("Dora Chloé Ana Bianca"));

        // The fourth row, Bianca, opens MyProfileActivity with bimboId 2.
        list.getChildAt(3).performClick();
        Intent profile = shadowOf(ranking).getNextStartedActivity();
        assertEquals(MyProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2, profile.getIntExtra("bimboId", 0));
    }

    @Test
    public void theFriendsTabListsOnlyHerFriendsAndABimboWithoutBaIsNotRanked() throws Exception {
        tap("Mes amis");
        said(ranking.getString(R.string.CLASSEMENT_INFO_NOFRIEND));
        // Adds a friend with id 4 and a blacklisted contact with id 2; only the friend, Dora, is
        // listed, keeping her overall rank 3.
        StandIn.state().getJSONArray("contacts").put(new JSONObject().put("bimboId", 1).put("contactBimboId", 4).put("type", "friend"))
                .put(new JSONObject().put("bimboId", 1).put("contactBimboId", 2).put("type", "blacklist"));
        tap("Mes amis");
        StandIn.waitFor(() -> names().equals("Dora"));
        assertEquals("3", text(list.getChildAt(0), R.id.ranking_rank));

        // A BA of 0 gives no rank: Ma place shows CLASSEMENT_INFO_NORANKING and an empty list.
        StandIn.bimbo("Ana").put("ba", 0);
        tap("Ma place");
        said(ranking.getString(R.string.CLASSEMENT_INFO_NORANKING));
        assertEquals(0, list.getChildCount());
    }

    private String names() {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) names.append(i > 0 ? " " : "").append(text(list.getChildAt(i), R.id.ranking_name));
        return names.toString();
    }

    private static void said(String message) throws Exception {
        // The reset after a match stops a later call from matching the same toast.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && (" " + message).equals(text(ShadowToast.getLatestToast().getView(), R.id.toad_txt)));
        ShadowToast.reset();
    }

    private void tap(String entry) {
        RecyclerView drawer = ranking.findViewById(R.id.drawer_left);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if (entry.equals(text(drawer.getChildAt(i), R.id.adapter_menu_name))) drawer.getChildAt(i).performClick();
        }
    }
}
