/*
 * Checks the home screen's popups, event buttons, menus, drawer, badges and Back against server
 * state prepared through StandIn. Named popup accounts log in from the launcher through home(name)
 * with events of their own, while the default account's tests change StandIn.state() before
 * StandIn.home(). shown() waits until an added fragment holds a visible TextView containing a text
 * and returns it. tap() clicks such a view and drains the main looper. next() takes the next
 * started activity and asserts its class.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import lanvavel.mabimbo.android.activities.*;
import lanvavel.mabimbo.android.activities.profiles.HousingActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.helpers.History;
import lanvavel.mabimbo.android.old.activities.defi.DefiActivity;
import lanvavel.mabimbo.android.old.activities.encheres.EncheresActivity;
import lanvavel.mabimbo.android.old.activities.forum.index.ForumIndexActivity;
import lanvavel.mabimbo.android.old.activities.messagerie.MessagerieActivity;
import lanvavel.mabimbo.android.old.activities.ville.voyage.VoyageActivity;

/**
 * The home hub: the popups that the server's state triggers (each popup account of the stand-in
 * holds some), the event buttons, the menus, the drawer, the badges and Back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeHubTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
    }

    @Test
    public void aBusyDayShowsTheNewsTheWonAuctionsTheFreeTripTheBudgetAndTheCounts() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three unread messages to bimbo 8 with ids 90 to 92, which grid cell 6 then counts.
            StandIn.state().getJSONArray("messages").put(new JSONObject().put("id", 90 + i).put("fromBimboId", 2).put("toBimboId", 8)
                    .put("content", "Coucou !").put("time", 1700000000).put("read", false));
        }
        HomeActivity home = home("gina");
        // Each shown only waits for its text in any added popup, so these calls don't fix the
        // order in which the popups appear.
        shown(home, "Tu as gagné 2 enchère(s)");
        shown(home, "Ton premier voyage est offert !");
        View news = shown(home, "Un nouveau film est à l'affiche");
        // After these popups, Gina's seenEvents on the server holds only "first-travel-free".
        StandIn.waitFor(() -> StandIn.bimbo("Gina").optJSONArray("seenEvents") != null);
        assertEquals("[\"first-travel-free\"]", StandIn.bimbo("Gina").getJSONArray("seenEvents").toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fab_menu_warning).getVisibility());

        RecyclerView grid = grid(home);
        // Cell 2, which opens DefiActivity, reads 1, and cell 6 reads the 3 messages added above.
        assertEquals("1", ((TextView) grid.getChildAt(2).findViewById(R.id.menu_popup_count)).getText().toString());
        assertEquals("3", ((TextView) grid.getChildAt(6).findViewById(R.id.menu_popup_count)).getText().toString());
        grid.getChildAt(2).performClick();
        // DefiActivity is opened on its accepted-challenges page, passed as a string extra.
        assertEquals(String.valueOf(DefiActivity.PAGE_DEFI_ACCEPTED), next(home, DefiActivity.class).getStringExtra("page"));

        tap(home, "Voir mes enchères");
        next(home, EncheresActivity.class);
        tap(home, "Aller à l'agence");
        next(home, VoyageActivity.class);
        // Closing the news popup leaves the budget popup to tap; the fab's first button then
        // offers the news again, and its "Y aller" starts CinemaActivity with isNews true.
        close(news);
        tap(home, "Voir mon budget");
        next(home, BudgetActivity.class);
        ((ViewGroup) home.findViewById(R.id.fab)).getChildAt(0).findViewById(R.id.fab_button_image).performClick();
        tap(home, "Y aller");
        assertTrue(next(home, CinemaActivity.class).getBooleanExtra("isNews", false));
    }

    @Test
    public void theGridTheDrawerTheCityMenuAndTheAvatarButtonsOpenTheirScreens() throws Exception {
        HomeActivity home = StandIn.home();
        shown(home, "Budget du jour");
        RecyclerView grid = grid(home);
        // Entries 0 to 8 pair with the first nine grid cells, 9 to 12 with the first four drawer
        // entries, and 13 to 15 with the three avatar buttons. FAQActivity appears twice, for its
        // grid cell and for "Aide".
        Class<?>[] screens = {DressingActivity.class, HousingActivity.class, DefiActivity.class, RankingActivity.class,
                ParadeActivity.class, ParadePodiumActivity.class, MessagerieActivity.class, FAQActivity.class, ObjectiveActivity.class,
                ForumIndexActivity.class, AccountActivity.class, BudgetActivity.class, FAQActivity.class,
                NightclubActivity.class, PetShopActivity.class, MyProfileActivity.class};
        for (int i = 0; i < 9; i++) {
            grid.getChildAt(i).performClick();
            next(home, screens[i]);
        }
        // The tenth cell opens the bank popup instead of a screen.
        grid.getChildAt(9).performClick();
        StandIn.popup(home, "BankFragment");

        RecyclerView drawer = home.findViewById(R.id.drawer_left);
        String[] entries = {"Forum", "Mon compte", "Budget", "Aide", "Paramètres"};
        for (int i = 0; i < entries.length; i++) {
            String entry = entries[i];
            // The drawer is opened again, without animation, for each entry.
            home.mDrawerLayout.openDrawer(drawer, false);
            // Drawer position 3 is skipped: the first three entries scroll to 0 to 2, "Aide" to 4
            // and "Paramètres" to 5.
            drawer.scrollToPosition(i < 3 ? i : i + 1);
            StandIn.waitFor(() -> find(drawer, entry) != null);
            ((View) find(drawer, entry).getParent()).performClick();
            // The first four entries start screens[9] to screens[12]; "Paramètres" (i = 4) opens
            // OptionBackFragment instead, checked after the loop.
            if (i < 4) next(home, screens[9 + i]);
        }
        StandIn.popup(home, "OptionBackFragment");

        int[] buttons = {R.id.home_button_boyfriend, R.id.home_button_pet, R.id.home_button_bimbo};
        for (int i = 0; i < 3; i++) {
            home.findViewById(buttons[i]).performClick();
            next(home, screens[13 + i]);
        }
        home.findViewById(R.id.toolbar_home).performClick();
        ((View) shown(home, "Salon de beauté").getParent()).performClick();
        // The "Salon de beauté" row of the city menu is tapped through the parent of its label.
        next(home, SalonActivity.class);
    }

    @Test
    public void withAJobAndARentTheDaysBudgetPopupTotalsHerSalaryLessHerCosts() throws Exception {
        // The first job and the first home of the server's lists are given to Ana before home
        // opens.
        JSONObject job = StandIn.state().getJSONArray("jobs").getJSONObject(0), studio = StandIn.state().getJSONArray("homes").getJSONObject(0);
        StandIn.bimbo("Ana").put("jobId", job.getInt("id")).put("housingId", studio.getInt("id"));
        View popup = shown(StandIn.home(), "Salaire (" + job.getString("name") + ") : +" + job.getInt("salary") + " BO").getRootView();
        // The expected daily figure is salary less rent, plus the home's ba: a salary of 300 and a
        // rent of 100 would read "+200 BO / +" then the ba and " BA".
        assertEquals("+" + (job.getInt("salary") - studio.getInt("rent")) + " BO / +" + studio.getInt("ba") + " BA",
                StandIn.text(popup, R.id.budget_daily_data));
    }

    @Test
    public void aBanIsContestedOnceWithATextAndThenClosesTheGame() throws Exception {
        HomeActivity home = home("delphine");
        shown(home, "Ton compte est banni");
        // While the ban popup is up, the fab menu is disabled.
        assertFalse(home.findViewById(R.id.fab_menu).isEnabled());
        tap(home, "Voir la raison");
        shown(home, "Insultes répétées sur le forum.");
        // This first "Envoyer" comes before any contest text is typed and is refused. The second,
        // after "Pas moi." is typed, is stored on Delphine's ban.
        tap(home, "Envoyer");
        close(shown(home, "Le message n'a pas été envoyé."));
        ((TextView) shown(home, "Quitter").getRootView().findViewById(R.id.ban_contestable_contest)).setText("Pas moi.");
        tap(home, "Envoyer");
        close(shown(home, "Message envoyé."));
        assertEquals("Pas moi.", StandIn.bimbo("Delphine").getJSONObject("ban").getString("contest"));
        tap(home, "Voir la raison");
        // Once contested, "Voir la raison" shows the ban as under review, and its OK finishes
        // HomeActivity.
        tap(home, "en cours d'examen");
        tap(home, "OK");
        assertTrue(home.isFinishing());
    }

    @Test
    public void theVacationEndsOnItsButton() throws Exception {
        HomeActivity home = home("emma");
        tap(home, "Rentrer");
        shown(home, "Tu es rentrée de vacances.");
        // Ending the vacation removes "vacances" from account 5's events and enables the fab menu
        // again.
        assertFalse(events(5).has("vacances"));
        assertTrue(home.findViewById(R.id.fab_menu).isEnabled());
    }

    @Test
    public void theBirthdayAndTheTripEndAreClearedFromTheAccount() throws Exception {
        HomeActivity home = home("fanny");
        tap(home, "Continuer");
        close(shown(home, "Joyeux anniversaire !"));
        // The birthday gift shows in the toolbar as 4,100 BO.
        assertEquals("4,100 BO", StandIn.text(home.getWindow().getDecorView(), R.id.toolbar_bo));
        shown(home, "Ton voyage est fini");
        tap(home, "OK");
        // Account 6's events are emptied and trip on Fanny's record is set to null.
        StandIn.waitFor(() -> events(6).length() == 0);
        assertTrue(StandIn.bimbo("Fanny").isNull("trip"));
    }

    @Test
    public void aRunningEventAddsItsButtonsAndShowsItsOffer() throws Exception {
        StandIn.state().put("events", new JSONArray().put("steampunk-travel"));
        HomeActivity home = StandIn.home();
        shown(home, "Un voyage steampunk t'attend");
        ((ViewGroup) home.findViewById(R.id.fab)).getChildAt(1).findViewById(R.id.fab_button_image).performClick();
        // With one running event, the fab's second button starts ParadeActivity with defileDestId
        // 5.
        assertEquals(5, next(home, ParadeActivity.class).getIntExtra("defileDestId", 0));
        tap(home, "Aller à l'agence");
        next(home, VoyageActivity.class);
    }

    @Test
    public void backReplaysTheHistoryAndOnHomeOffersToLeave() throws Exception {
        // History is a singleton, so it is cleared and given a single RankingActivity intent; Back
        // on home then starts that screen.
        History.getInstance().clear();
        History.getInstance().add(new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class));
        HomeActivity home = StandIn.home();
        shown(home, "Budget du jour");
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        next(home, RankingActivity.class);

        HomeActivity again = StandIn.home();
        // The second home waits until History holds an intent again before Back, and that Back
        // offers to leave through OptionBackFragment.
        StandIn.waitFor(() -> History.getInstance().getIntent() != null);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        StandIn.popup(again, "OptionBackFragment");
    }

    /** Logs in from the launcher with a popup account of the stand-in (password: name-pass-1). */
    private static HomeActivity home(String name) throws Exception {
        // Each popup account's email is the name at example.org and its password is the name
        // followed by "-pass-1".
        return StandIn.home(name + "@example.org", name + "-pass-1");
    }

    private static JSONObject events(int account) throws Exception {
        // The "events" object of the given index in the state's accounts array.
        return StandIn.state().getJSONArray("accounts").getJSONObject(account).getJSONObject("events");
    }

    private static RecyclerView grid(HomeActivity home) throws Exception {
        home.findViewById(R.id.fab_menu).performClick();
        RecyclerView grid = StandIn.popup(home, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        // The menu popup holds 10 cells, and callers index all of them, so all must exist first.
        StandIn.waitFor(() -> grid.getChildCount() == 10);
        return grid;
    }

    /** Waits for a popup that shows this text, and gives the view that shows it. */
    private static View shown(HomeActivity home, String text) throws Exception {
        // A one-element array lets the lambda hand back the view it found; the assignment inside
        // the condition keeps the first match.
        View[] found = {null};
        StandIn.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Only fragments that are added and have a view are searched, in the manager's
                // order.
                if (f.isAdded() && f.getView() != null && (found[0] = find(f.getView(), text)) != null) return true;
            }
            return false;
        });
        return found[0];
    }

    private static View find(View v, String text) {
        // A view that isn't VISIBLE is skipped with its whole subtree, so text in hidden rows
        // never matches.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is by contains, so a part such as "en cours d'examen" finds a longer label;
        // the first match in depth-first order wins.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View in = find(((ViewGroup) v).getChildAt(i), text);
            if (in != null) return in;
        }
        return null;
    }

    private static void tap(HomeActivity home, String label) throws Exception {
        shown(home, label).performClick();
        // Draining the main looper after the click lets posted work run before the next lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void close(View inPopup) {
        // The close button is searched from the popup's root view, so any view inside the popup
        // can be passed.
        inPopup.getRootView().findViewById(R.id.popup_img_close).performClick();
    }

    private static Intent next(Activity activity, Class<?> screen) {
        // If nothing was started, next is null and the test fails at getComponent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
