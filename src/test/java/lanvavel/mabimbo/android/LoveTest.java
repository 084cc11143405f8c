/*
 * Drives the love screens under Robolectric and checks both the screens' texts and the JSON that
 * StandIn.state() and StandIn.bimbo return, which the screens' calls change. Before each test,
 * connect and storeAccount run before any screen is built. The helpers chain together.
 * boyfriendButton reports which screen Home would start. act confirms a nightclub action through
 * its popup. boyfriend builds the man's screen and waits until it has loaded. Each test sets up
 * its case by writing to the bimbo's JSON (boyfriendId, level, manActionDay) before or between
 * screens, so the order of steps inside a test matters.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.StandIn.text;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.DressingActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.NightclubActivity;
import lanvavel.mabimbo.android.activities.profiles.BoyfriendActivity;
import lanvavel.mabimbo.android.models.DressingModel;

/**
 * Love life: seducing a man at the nightclub (once a day, within her level, a free one), his screen,
 * the day's actions with him, breaking up.
 */
@RunWith(RobolectricTestRunner.class)
public class LoveTest {

    /**
     * Runs before every test, so each one starts connected with an account stored.
     */
    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
    }

    /** Home's boyfriend button, and the screen it starts. */
    private static Intent boyfriendButton(HomeActivity home) throws Exception {
        StandIn.waitFor(() -> ((RecyclerView) home.findViewById(R.id.home_town)).getAdapter().getItemCount() > 0); // Home loaded: leaving cancels its calls
        home.findViewById(R.id.home_button_boyfriend).performClick();
        // Robolectric records the intent Home launched without starting its screen; callers build
        // the activity from it, and a click that started nothing gives null here.
        return shadowOf(home).getNextStartedActivity();
    }

    /** Taps the nightclub's action button once it reads label, and confirms the popup. */
    private static void act(NightclubActivity club, String label) throws Exception {
        Button action = club.findViewById(R.id.nightclub_action);
        // The label tells the screen's state: Séduire while she is single, Rompre once a man is
        // hers, so waiting on it avoids tapping a button that still shows the old state.
        StandIn.waitFor(() -> action.getText().toString().equals(label));
        StandIn.waitFor(() -> { // a tap while the screen reloads builds no popup: she taps again
            if (club.getSupportFragmentManager().findFragmentByTag("SimpleValidFragment") == null) action.performClick();
            return club.getSupportFragmentManager().findFragmentByTag("SimpleValidFragment") != null;
        });
        // The popup is fetched by the same tag the loop just found, and its valid button confirms
        // the action.
        StandIn.popup(club, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
    }

    /** Opens the boyfriend's screen and waits for his name. */
    private static BoyfriendActivity boyfriend(Intent intent) throws Exception {
        // setup() runs create, start and resume, so the screen's loading begins here; a non-empty
        // name is taken as the sign it finished.
        BoyfriendActivity man = Robolectric.buildActivity(BoyfriendActivity.class, intent).setup().get();
        StandIn.waitFor(() -> text(man.getWindow().getDecorView(), R.id.boyfriend_name).length() > 0);
        return man;
    }

    /** The view at index beside the view id (a row of buttons without ids). */
    private static View button(FragmentActivity activity, int id, int index) {
        // Climbs to the parent of the known view and picks a sibling by position, so the index
        // follows the layout's child order: on the man's screen, 1 opens the dressing and 2 the
        // nightclub's break-up.
        return ((ViewGroup) activity.findViewById(id).getParent()).getChildAt(index);
    }

    private static String toast() {
        // Throws if no toast was shown yet, because getLatestToast is then null, so callers wait
        // for one first.
        return text(ShadowToast.getLatestToast().getView(), R.id.toad_txt).trim();
    }

    /**
     * While she is single, Home's button leads to the nightclub; after seducing, the same button
     * leads to BoyfriendActivity.
     */
    @Test
    public void aSingleBimboSeducesAtTheNightclubThenSeesHimAndDoesAnActionWithHim() throws Exception {
        HomeActivity home = StandIn.home();
        Intent next = boyfriendButton(home);
        assertEquals(NightclubActivity.class.getName(), next.getComponent().getClassName());
        NightclubActivity club = Robolectric.buildActivity(NightclubActivity.class, next).setup().get();
        act(club, "Séduire");
        StandIn.waitFor(() -> ((Button) club.findViewById(R.id.nightclub_action)).getText().toString().equals("Rompre"));
        // The seduced man is stored as id 10 in her JSON, and his screen below shows him as Kevin.
        assertEquals(10, StandIn.bimbo("Ana").getInt("boyfriendId"));

        next = boyfriendButton(home);
        assertEquals(BoyfriendActivity.class.getName(), next.getComponent().getClassName());
        BoyfriendActivity man = boyfriend(next);
        View root = man.getWindow().getDecorView();
        assertEquals("Kevin ", text(root, R.id.boyfriend_name));
        assertEquals("Coiffeur", text(root, R.id.boyfriend_job));
        assertEquals("30 BO / jour", text(root, R.id.boyfriend_bo));
        assertEquals(View.VISIBLE, man.findViewById(R.id.boyfriend_action_picto).getVisibility());

        ((ViewGroup) man.findViewById(R.id.boyfriend_action_layout)).getChildAt(0).performClick();
        View action = StandIn.popup(man, "BoyfriendActionFragment");
        assertEquals("Invite-le au restaurant : -100 BO, +3 BA", text(action, R.id.boyfriend_action_text));
        action.findViewById(R.id.boyfriend_action_button).performClick();
        // The picto hides once the day's action is spent, which marks the call as done before the
        // balances are read.
        StandIn.waitFor(() -> man.findViewById(R.id.boyfriend_action_picto).getVisibility() == View.GONE);
        // The restaurant costs 100 BO and gives 3 BA: 1200 - 100 = 1100 and 40 + 3 = 43.
        assertEquals(1100, StandIn.bimbo("Ana").getInt("bo"));
        assertEquals(43, StandIn.bimbo("Ana").getInt("ba"));

        // the next action costs more than she has: shown without its button
        BoyfriendActivity again = boyfriend(next);
        ((ViewGroup) again.findViewById(R.id.boyfriend_action_layout)).getChildAt(0).performClick();
        // Only the button's visibility is checked; the popup itself still opens.
        assertEquals(View.GONE, StandIn.popup(again, "BoyfriendActionFragment").findViewById(R.id.boyfriend_action_button).getVisibility());

        button(again, R.id.boyfriend_action_layout, 1).performClick();
        Intent dressing = shadowOf(again).getNextStartedActivity();
        assertEquals(DressingActivity.class.getName(), dressing.getComponent().getClassName());
        // The dressing opens in its boyfriend mode, read from the dressingType extra; -1 is
        // returned when the extra is absent, and that fails the match.
        assertEquals(DressingModel.Companion.getDRESSING_BOYFRIEND(), dressing.getIntExtra("dressingType", -1));
    }

    @Test
    public void breakingUpLeavesHerSingleAndSeducingAgainTheSameDayIsRefused() throws Exception {
        // Setting boyfriendId to 11 directly makes Home go straight to the man's screen.
        StandIn.bimbo("Ana").put("boyfriendId", 11);
        HomeActivity home = StandIn.home();
        BoyfriendActivity man = boyfriend(boyfriendButton(home));
        button(man, R.id.boyfriend_action_layout, 2).performClick();
        Intent next = shadowOf(man).getNextStartedActivity();
        NightclubActivity club = Robolectric.buildActivity(NightclubActivity.class, next).setup().get();
        StandIn.popup(club, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        // Waiting on boyfriendId reaching 0 in the JSON, rather than on the popup, makes sure the
        // break-up call has landed.
        StandIn.waitFor(() -> StandIn.bimbo("Ana").getInt("boyfriendId") == 0);
        assertEquals(club.getString(R.string.DISCO_BREAK_SUCCESS), text(StandIn.popup(club, "SimpleFragment"), R.id.fragment_simple_description));
        ((DialogFragment) club.getSupportFragmentManager().findFragmentByTag("SimpleFragment")).dismiss();
        // Waiting for the tag to disappear ensures that the SimpleFragment read after act is the
        // new one.
        StandIn.waitFor(() -> club.getSupportFragmentManager().findFragmentByTag("SimpleFragment") == null);

        act(club, "Séduire");
        // The break-up counts as the day's man, so the new try is refused, she stays single, and
        // Home still leads to the nightclub.
        assertEquals("Tu as déjà vu un homme aujourd'hui, reviens demain.", text(StandIn.popup(club, "SimpleFragment"), R.id.fragment_simple_description));
        assertEquals(0, StandIn.bimbo("Ana").getInt("boyfriendId"));
        assertEquals(NightclubActivity.class.getName(), boyfriendButton(home).getComponent().getClassName());
    }

    @Test
    public void theServerRefusesAManAboveHerLevelOrTakenAndDancingStartsTheTimedDance() throws Exception {
        // put returns the same JSONObject, so ana stays a live handle for the later changes.
        JSONObject ana = StandIn.bimbo("Ana").put("level", 2);
        StandIn.state().getJSONArray("men").remove(2); // Hugo, the one man of level 2
        NightclubActivity club = Robolectric.buildActivity(NightclubActivity.class).setup().get();
        act(club, "Séduire");
        // This refusal comes as a toast, not a popup.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(club.getString(R.string.DISCO_LEVEL_NOT_HIGH), toast());

        // Raising her to level 3 and dropping manActionDay lets the second try reach the next
        // check instead of the once-a-day refusal.
        ana.put("level", 3).remove("manActionDay");
        // With Bianca holding man 10, the try fails with DISCO_SEDUCE_FAIL and Ana's boyfriendId
        // stays 0.
        StandIn.bimbo("Bianca").put("boyfriendId", 10);
        act(club, "Séduire");
        // The wait compares the text because the earlier toast is still the latest until a new one
        // shows.
        StandIn.waitFor(() -> toast().equals(club.getString(R.string.DISCO_SEDUCE_FAIL)));
        assertEquals(0, ana.getInt("boyfriendId"));

        // The first sibling of the action button is the dance; confirming its popup writes a
        // training of type disco into her JSON.
        button(club, R.id.nightclub_action, 0).performClick();
        StandIn.popup(club, "danceFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        StandIn.waitFor(() -> ana.optJSONObject("training") != null);
        assertEquals("disco", ana.getJSONObject("training").getString("type"));
    }
}
