/*
 * Plays challenges between bimbos through DefiActivity, its side-menu tabs and DefiStageActivity.
 * It checks toasts, list rows and the BO balances and counters in the server state. fromMenu
 * reaches DefiActivity from home's menu, stake() turns the popup's wheel and confirms, and tab()
 * switches tabs by label. Stakes are ten BO per wheel item, so item 10 is 100 BO.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.old.activities.defi.DefiActivity;
import lanvavel.mabimbo.android.old.activities.defi.DefiStageActivity;

/** Challenges between bimbos (DefiActivity, DefiStageActivity): sent, accepted, played, refused, withdrawn. */
@RunWith(RobolectricTestRunner.class)
public class DefiActivityTest {

    /**
     * One entry per media source the app prepares. JUnit builds a new instance for each test, so
     * the list starts empty every time.
     */
    private final List<Object> sounds = new ArrayList<>();

    /**
     * After StandIn.connect, the provider records each source. ArrayList.add returns true, so
     * every source gets 50 ms of media with no preparation delay.
     */
    @Before
    public void connect() throws Exception {
        StandIn.connect();
        // the host plays the assets' sounds as a device would
        ShadowMediaPlayer.setMediaInfoProvider(source -> sounds.add(source) ? new ShadowMediaPlayer.MediaInfo(50, 0) : null);
    }

    /** Ana again: the client keeps its sessions and the stored credentials for the tests that follow. */
    @Test
    public void biancaAcceptsAnasChallengeAndTheOneWithMorePointsTakesTheStake() throws Exception {
        DefiActivity ana = fromMenu(StandIn.home());
        RecyclerView list = ana.findViewById(R.id.defi_listViewDefi);
        // Seven rows: every other bimbo.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7); // the other bimbos
        assertEquals("Bianca", text(list.getChildAt(0), R.id.defi_textViewPseudo));
        assertEquals("1", text(ana.findViewById(R.id.defi_win), 0));

        list.getChildAt(0).findViewById(R.id.defi_editTextBid).performClick();
        // Wheel item 10: 100 BO against Bianca.
        stake(StandIn.popup(ana, "SimpleFragment"), 10);
        // Bianca's row leaves the list once she is challenged: 7 → 6.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null && list.getAdapter().getItemCount() == 6);
        assertEquals(" Tu as défié Bianca pour 100 BO !", text(ShadowToast.getLatestToast().getView(), R.id.toad_txt));
        assertEquals(1100, StandIn.bimbo("Ana").getInt("bo")); // the stake is held

        DefiActivity bianca = fromMenu(StandIn.home("bianca@example.org", "bianca-pass-1"));
        RecyclerView received = bianca.findViewById(R.id.defi_listViewDefi);
        // Bianca sees Ana's challenge under "En attente".
        tab(bianca, "En attente");
        StandIn.waitFor(() -> received.getChildCount() == 1 && text(received.getChildAt(0), R.id.defi_textViewPseudo).equals("Ana"));
        received.getChildAt(0).performClick();
        // Clicking the row sets the activity's popup field; the wait is needed before its buttons
        // exist.
        StandIn.waitFor(() -> bianca.popup != null);
        bianca.popup.getButton(0).performClick(); // Accepter
        StandIn.waitFor(() -> bianca.findViewById(R.id.defi_empty).isShown());
        assertEquals(1300, StandIn.bimbo("Ana").getInt("bo")); // 74 points against 26: both stakes
        // Bianca's held 100 BO went to Ana, leaving Bianca at 400.
        assertEquals(400, StandIn.bimbo("Bianca").getInt("bo"));
        assertEquals(1, StandIn.bimbo("Ana").getInt("newChallenges")); // her result waits for her

        tab(bianca, "Terminés");
        // The finished challenge reads "Non vu" until it is opened.
        StandIn.waitFor(() -> received.getChildCount() == 1 && text(received.getChildAt(0), R.id.defi_textViewOther).equals("Non vu"));
        received.getChildAt(0).performClick();
        // The row's click records a DefiStageActivity intent, and the stage is built from it.
        DefiStageActivity stage = Robolectric.buildActivity(DefiStageActivity.class, shadowOf(bianca).getNextStartedActivity()).setup().get();
        StandIn.waitFor(() -> stage.findViewById(R.id.defi_relativeResultat).isShown());
        assertEquals("Tu as perdu 100 BO", text(stage.findViewById(R.id.defi_textViewResultat), 0));
        assertEquals(2, sounds.size()); // the crowd, then the boos
        // Opening the result marks challenge 2 as viewed by bimbo 2, Bianca.
        assertEquals(2, StandIn.state().getJSONArray("challenges").getJSONObject(2).getJSONArray("viewedBy").getInt(0));
    }

    @Test
    public void aStakeAboveHerBOOrABimboAlreadyChallengedIsRefusedAndAWithdrawnChallengeGivesTheStakeBack() throws Exception {
        DefiActivity ana = fromMenu(StandIn.home());
        RecyclerView list = ana.findViewById(R.id.defi_listViewDefi);
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 7); // the other bimbos
        // Set after the list loaded, so the screen still offers stakes while the server has only
        // 150.
        StandIn.bimbo("Ana").put("bo", 150); // spent meanwhile
        list.getChildAt(0).findViewById(R.id.defi_box).performClick(); // Bianca
        list.getChildAt(1).findViewById(R.id.defi_box).performClick(); // Chloé
        // With Bianca's and Chloé's rows ticked, the group floating button opens one stake popup.
        // The answers come back as a list, one message per ticked bimbo.
        ana.findViewById(R.id.btn_group_left_top).findViewById(R.id.fab_button_image).performClick();
        stake(StandIn.popup(ana, "SimpleFragment"), 10);
        RecyclerView said = StandIn.popup(ana, "SimpleListFragment").findViewById(R.id.simple_list_view);
        StandIn.waitFor(() -> said.getChildCount() == 2);
        assertEquals("Tu as défié Bianca pour 100 BO !", text(said.getChildAt(0), R.id.simple_list_message));
        // 150 − 100 = 50 left after Bianca, too little for a second 100 BO stake.
        assertEquals("Tu n'as que 50 BO : tu ne peux pas miser 100 BO.", text(said.getChildAt(1), R.id.simple_list_message));
        // Bianca's row is gone, so Chloé moves up to row 0.
        assertEquals("Chloé", text(list.getChildAt(0), R.id.defi_textViewPseudo));
        assertEquals(1, StandIn.bimbo("Bianca").getInt("newChallenges"));

        // from Bianca's profile, while she hasn't answered
        Intent intent = new Intent().putExtra("bimboId", 2);
        // visible() attaches the activity's window, so its drawer rows can be laid out and found.
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, intent).setup().visible().get();
        StandIn.waitFor(() -> text(profile.findViewById(R.id.my_profile_pseudo), 0).equals("Bianca "));
        RecyclerView drawer = profile.findViewById(R.id.drawer_left);
        // Only rows that are laid out are children, so the drawer scrolls to its last entry before
        // entry() looks for "Défier".
        drawer.scrollToPosition(drawer.getAdapter().getItemCount() - 1);
        StandIn.waitFor(() -> entry(drawer, "Défier") != null);
        entry(drawer, "Défier").performClick();
        // Item 0 moves the wheel not at all. The refusal leaves Ana's 50 BO untouched.
        stake(StandIn.popup(profile, "SimpleFragment"), 0);
        StandIn.waitFor(() -> text(StandIn.popup(profile, "SimpleFragment"), R.id.fragment_simple_description)
                .equals("Tu as déjà un défi en cours avec Bianca."));
        assertEquals(50, StandIn.bimbo("Ana").getInt("bo"));

        tab(ana, "En attente");
        // Ana's own pending challenge is labelled "En attente".
        StandIn.waitFor(() -> list.getChildCount() == 1 && text(list.getChildAt(0), R.id.defi_textViewOther).equals("En attente"));
        list.getChildAt(0).performClick();
        StandIn.waitFor(() -> ana.popup != null);
        ana.popup.getButton(0).performClick(); // Supprimer
        StandIn.waitFor(() -> ana.findViewById(R.id.defi_empty).isShown());
        // Withdrawing returns the 100 BO (50 + 100 = 150), and Bianca's new-challenge count falls
        // back to 0.
        assertEquals(150, StandIn.bimbo("Ana").getInt("bo"));
        assertEquals(0, StandIn.bimbo("Bianca").getInt("newChallenges"));
    }

    private static DefiActivity fromMenu(HomeActivity home) throws Exception {
        // The third row of home's menu opens the challenges. The wait makes sure at least three
        // rows are laid out.
        home.findViewById(R.id.fab_menu).performClick();
        RecyclerView menu = StandIn.popup(home, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        StandIn.waitFor(() -> menu.getChildCount() > 2);
        menu.getChildAt(2).performClick();
        return Robolectric.buildActivity(DefiActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Turns the stake's wheel up to this item (ten BO each), then stakes. */
    private static void stake(View popup, int item) {
        WheelView wheel = find(popup, WheelView.class);
        // The drag starts at y = 10000. Each ACTION_MOVE goes one pixel up, and the loop stops as
        // soon as the wheel's current item reaches the target.
        float y = 10000;
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
        while (wheel.getCurrentItem() < item) wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, --y, 0));
        // The up event ends the drag where the last move left it.
        wheel.onTouchEvent(MotionEvent.obtain(0, 100000, MotionEvent.ACTION_UP, 0, y, 0));
        // Confirms with the first Button found in the popup.
        find(popup, Button.class).performClick();
    }

    /**
     * Depth-first search. It returns v itself when it has the type, otherwise the first match
     * among its children in order, or null when there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount() && !type.isInstance(v); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return type.isInstance(v) ? type.cast(v) : null;
    }

    /** The side menu's tab. */
    private static void tab(DefiActivity screen, String name) {
        // slide is this stack's side menu, as ChromeTest checks for the shop screens.
        entry(screen.findViewById(R.id.slide), name).performClick();
    }

    /**
     * Searches only the rows that are laid out. It returns null when no row's adapter_menu_name
     * equals the name.
     */
    private static View entry(RecyclerView menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++)
            if (text(menu.getChildAt(i), R.id.adapter_menu_name).equals(name)) return menu.getChildAt(i);
        return null;
    }

    private static String text(View v, int id) {
        // An id of 0 means v is itself the TextView.
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }
}
