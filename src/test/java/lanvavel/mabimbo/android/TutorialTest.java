package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.ObjectiveActivity;
import lanvavel.mabimbo.android.activities.SalonActivity;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;

/**
 * The tutorial that guides a new player from Home through the screens that its steps name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TutorialTest {

    @Before
    public void setUp() throws Exception {
        StandIn.connect();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
    }

    /** Makes a new player from the launcher (StartTest's way) and opens Home as the launcher does. */
    private static HomeActivity newPlayer() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        login.restart().resume();
        StandIn.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();
    }

    /** The tutorial's overlay now on this screen (a step's fragment replaces the last one). */
    private static View step(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tuto = activity.getSupportFragmentManager().findFragmentByTag("tuto");
        return tuto == null || !tuto.isAdded() ? null : tuto.getView();
    }

    @Test
    public void aNewPlayerIsWelcomedOnHomeAndTheStepLeadsToHerObjectives() throws Exception {
        HomeActivity home = newPlayer();
        assertEquals(0, prefs(home).getInt("tutoLevel", -1));
        View tuto = StandIn.popup(home, "tuto");
        assertEquals(home.getString(R.string.TUTO_0_1_TITLE), ((TextView) tuto.findViewById(R.id.tutorial_title)).getText().toString());
        tuto.findViewById(R.id.tutorial_action).performClick();
        assertEquals(1, prefs(home).getInt("tutoLevel", -1));

        StandIn.waitFor(() -> step(home) != null && step(home).findViewById(R.id.toolbar_level_layout) != null);
        View step = step(home);
        assertEquals(home.getString(R.string.TUTO_1_1_TITLE), ((TextView) step.findViewById(R.id.tutorial_title)).getText().toString());
        step.findViewById(R.id.toolbar_level_layout).performClick();
        assertEquals(2, prefs(home).getInt("tutoLevel", -1));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ObjectiveActivity.class.getName(), next.getComponent().getClassName());

        // Her objectives point back home, where the beauty salon's door is the next target.
        ObjectiveActivity objectives = Robolectric.buildActivity(ObjectiveActivity.class, next).setup().get();
        StandIn.waitFor(() -> step(objectives) != null && step(objectives).findViewById(R.id.toolbar_home) != null);
        step(objectives).findViewById(R.id.toolbar_home).performClick();
        next = shadowOf(objectives).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity town = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        StandIn.waitFor(() -> step(town) != null && step(town).findViewById(R.id.adapter_home_action) != null);
        step(town).findViewById(R.id.adapter_home_action).performClick();
        assertEquals(SalonActivity.class.getName(), shadowOf(town).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, prefs(home).getInt("tutoLevel", -1));
    }

    @Test
    public void theTourEndsAtItsLastStepOrWhenSkipped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs(app).edit().putInt("tutoLevel", 5).commit();
        HomeActivity home = StandIn.home();
        StandIn.waitFor(() -> step(home) != null && step(home).findViewById(R.id.tutorial_stop).getVisibility() == View.VISIBLE);
        Fragment tuto = home.getSupportFragmentManager().findFragmentByTag("tuto");
        step(home).findViewById(R.id.tutorial_stop).performClick();
        StandIn.waitFor(() -> tuto.getChildFragmentManager().findFragmentByTag("SimpleOkCancelFragment") != null);
        tuto.getChildFragmentManager().findFragmentByTag("SimpleOkCancelFragment").getView()
                .findViewById(R.id.fragment_simple_ok_cancel_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Tutorial.hasTuto(app));
        assertNull(step(home));
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The last step's end button closes the tour; the next screen asks the guest to register.
        prefs(app).edit().putInt("tutoLevel", 47).commit();
        HomeActivity last = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.waitFor(() -> step(last) != null && step(last).findViewById(R.id.tutorial_end).getVisibility() == View.VISIBLE);
        assertEquals(last.getString(R.string.TUTO_6_9_TITLE), ((TextView) step(last).findViewById(R.id.tutorial_title)).getText().toString());
        step(last).findViewById(R.id.tutorial_end).performClick();
        assertEquals(48, prefs(app).getInt("tutoLevel", -1));
        assertNull(step(last));
        ObjectiveActivity after = Robolectric.buildActivity(ObjectiveActivity.class).setup().get();
        StandIn.popup(after, "RegistrationFragment");
        assertFalse(Tutorial.hasTuto(app));
    }
}
