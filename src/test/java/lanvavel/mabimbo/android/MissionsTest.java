/*
 * Tests the missions screen reached from Home's toolbar. @Before writes clothes and a game play of
 * today into Ana's JSON, so that every level-3 counter is full. Each test then opens
 * ObjectiveActivity through missions and checks the counters, the validation button and the JSON
 * after a level-up or a refusal. ana is the live JSON, so a change made after the list shows still
 * reaches the check the screen makes on validation.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.StandIn.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;

/**
 * Missions (the toolbar's objective): the missions of the bimbo's level, counted from her state, and the level-up.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionsTest {

    /**
     * Live handle on Ana's JSON; writes to it change what the screens' later calls find.
     */
    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        // Next, owned gets products 101 and 103, and gamePlays key 8 gets 1 play on day
        // currentTimeMillis / 86400000, the whole days since the epoch in UTC.
        ana = StandIn.bimbo("Ana");
        // two clothes bought and a game played today: with her 40 BA, every mission of level 3 is done
        ana.put("owned", new JSONArray("[{\"productId\": 101, \"quantity\": 1}, {\"productId\": 103, \"quantity\": 1}]"))
                .put("gamePlays", new JSONObject().put("8", new JSONObject().put("day", System.currentTimeMillis() / 86400000).put("plays", 1)));
    }

    /** Opens the missions from Home's toolbar and waits for the list. */
    private static ObjectiveActivity missions(HomeActivity home) throws Exception {
        home.findViewById(R.id.toolbar_objective).performClick();
        ObjectiveActivity activity = Robolectric.buildActivity(ObjectiveActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = activity.findViewById(R.id.objective_list);
        // Waits only for at least one row.
        StandIn.waitFor(() -> list.getChildCount() > 0);
        return activity;
    }

    @Test
    public void withEveryMissionDoneTheBimboGoesUpALevelWithHerGains() throws Exception {
        ObjectiveActivity activity = missions(StandIn.home());
        RecyclerView list = activity.findViewById(R.id.objective_list);
        // Level 3 has three missions; rows 0 and 2 are full at 2/2 and 5/5.
        assertEquals(3, list.getChildCount());
        assertEquals("Achète 2 vêtements à la boutique.", text(list.getChildAt(0), R.id.objective_desc));
        assertEquals("2/2", text(list.getChildAt(0), R.id.objective_counter));
        assertEquals("5/5", text(list.getChildAt(2), R.id.objective_counter));
        assertEquals("Toutes les missions sont réussies !", text(activity.getWindow().getDecorView(), R.id.objective_info));
        View valid = activity.findViewById(R.id.fab_valid);
        assertTrue(valid.isEnabled());

        valid.performClick();
        View popup = StandIn.popup(activity, "SimpleFragment");
        assertEquals("Bravo ! Tu passes au niveau 4 et tu gagnes 500 BO et 5 BA.", text(popup, R.id.fragment_simple_description));
        assertEquals(4, ana.getInt("level"));
        // Level 4 grants 500 BO and 5 BA: 1200 + 500 = 1700 and 40 + 5 = 45.
        assertEquals(1700, ana.getInt("bo"));
        assertEquals(45, ana.getInt("ba"));
        // the list reloads with level 4's missions, the toolbar follows
        TextView info = activity.findViewById(R.id.objective_info);
        // The list and toolbar reload after the popup, so the new text is awaited before level 4's
        // counters are read; the first stands at 1/3, and the button turns disabled.
        StandIn.waitFor(() -> info.getText().toString().equals("Encore 3 mission(s) pour passer au niveau 5."));
        assertEquals("Niv. 4", text(activity.getWindow().getDecorView(), R.id.toolbar_level));
        assertEquals("1/3", text(list.getChildAt(0), R.id.objective_counter));
        assertFalse(valid.isEnabled());
    }

    @Test
    public void aMissionUndoneSinceTheListShowedIsRefusedAndTheLevelStays() throws Exception {
        ObjectiveActivity activity = missions(StandIn.home());
        // Emptying owned after the list showed makes the validation's own check fail.
        ana.put("owned", new JSONArray()); // her clothes gone meanwhile
        activity.findViewById(R.id.fab_valid).performClick();
        View popup = StandIn.popup(activity, "SimpleFragment");
        assertEquals("Cette mission n'est pas encore réussie.", text(popup, R.id.fragment_simple_description));
        assertEquals(3, ana.getInt("level"));
        assertEquals(1200, ana.getInt("bo"));
    }

    @Test
    public void duringATripTheTripsMissionsAndGainsShowAndTheMenuTogglesToHerOwn() throws Exception {
        // Bianca is put on a trip to destination 1 at trip level 1, and Home is opened with her
        // login.
        StandIn.bimbo("Bianca").put("trip", new JSONObject().put("destId", 1).put("level", 1));
        ObjectiveActivity activity = missions(StandIn.home("bianca@example.org", "bianca-pass-1"));
        RecyclerView list = activity.findViewById(R.id.objective_list);
        TextView info = activity.findViewById(R.id.objective_info);
        assertEquals("Joue à un jeu pendant ton voyage.", text(list.getChildAt(0), R.id.objective_desc));
        assertEquals("Encore 1 mission(s) de voyage avant le niveau 2.", info.getText().toString());

        // The gain entry opens a popup giving 300 BO and 4 BA, with one image.
        StandIn.drawer(activity, R.string.OBJECTIFS_TITLE_GAIN);
        View win = StandIn.popup(activity, "ObjectiveWinFragment");
        assertEquals("En passant ce niveau, tu gagnes 300 BO et 4 BA.", text(win, R.id.objective_win_desc));
        assertEquals(1, ((RecyclerView) win.findViewById(R.id.objective_win_img_list)).getAdapter().getItemCount());

        // Toggling back to her own missions reloads the list with two rows; row 1 is undone at
        // 0/1, so the button stays disabled.
        StandIn.drawer(activity, R.string.OBJECTIFS_TITLE_NORMAL);
        StandIn.waitFor(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.objective_desc).equals("Achète un vêtement à la boutique."));
        assertEquals("0/1", text(list.getChildAt(1), R.id.objective_counter));
        assertFalse(activity.findViewById(R.id.fab_valid).isEnabled());
    }
}
