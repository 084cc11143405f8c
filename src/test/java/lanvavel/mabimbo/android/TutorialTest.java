package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import lanvavel.mabimbo.android.activities.*;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.jeux.grattage.GrattageActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;
import lanvavel.mabimbo.android.old.lib.CustomPopup;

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

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE);
    }

    /** The tour's overlay now on this screen (a step's fragment replaces the last one). */
    static View step(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tuto = activity.getSupportFragmentManager().findFragmentByTag("tuto");
        return tuto == null || !tuto.isAdded() ? null : tuto.getView();
    }

    /** Waits for the step's copy of this target on the screen and taps it; gives the step. */
    static View target(FragmentActivity activity, int id) throws Exception {
        StandIn.waitFor(() -> copy(activity, id) != null);
        View step = step(activity);
        copy(activity, id).performClick();
        return step;
    }

    /** The step's copy of its target (the last view that it adds, when the target has no id). */
    static View copy(FragmentActivity activity, int id) {
        ViewGroup step = (ViewGroup) step(activity);
        View last = step == null ? null : step.getChildAt(step.getChildCount() - 1);
        return step == null ? null : id != View.NO_ID ? step.findViewById(id) : last.getClass() == View.class ? last : null;
    }

    /** Opens the screen that was started, checking that it is the one that the step names. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Her objectives' step: home, where the town's highlighted door is the next target. */
    static HomeActivity home(ObjectiveActivity objectives) throws Exception {
        target(objectives, R.id.toolbar_home);
        HomeActivity town = next(objectives, HomeActivity.class);
        target(town, R.id.adapter_home_action);
        return town;
    }

    /** Her launcher again (as when she comes back): it logs her in and opens Home. */
    static HomeActivity relaunch(ActivityController<ConnexionActivity> login) throws Exception {
        login.restart().resume();
        StandIn.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        return next(login.get(), HomeActivity.class);
    }

    private static String title(View step) { return ((TextView) step.findViewById(R.id.tutorial_title)).getText().toString(); }

    static int level() { return prefs().getInt("tutoLevel", -1); }

    @Test
    public void aNewPlayerFollowsTheTourFromHomeThroughTheScreensItNames() throws Exception {
        // a new player made from the launcher (StartTest's way); Home opened as the launcher does
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        HomeActivity home = relaunch(login);
        assertEquals(0, level());
        assertEquals(home.getString(R.string.TUTO_0_1_TITLE), title(target(home, R.id.tutorial_action)));
        assertEquals(1, level());
        assertEquals(home.getString(R.string.TUTO_1_1_TITLE), title(target(home, R.id.toolbar_level_layout)));
        assertEquals(2, level());

        // Her objectives point back home, where the beauty salon's door is the next target.
        HomeActivity town = home(next(home, ObjectiveActivity.class));
        assertEquals(2, level());

        // Level 2: the salon's make-up row; a new lipstick paid moves the tour on.
        SalonActivity salon = next(town, SalonActivity.class);
        GameActivityTest.row(salon.findViewById(R.id.salon_list), 1).findViewById(R.id.adapter_salon_layout).performClick();
        SalonGenericActivity makeup = next(salon, SalonGenericActivity.class);
        ViewGroup strip = makeup.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() > 1);
        ((ViewGroup) strip.getChildAt(strip.getChildCount() - 1)).getChildAt(0).performClick();
        makeup.findViewById(R.id.fab_valid_id).performClick();
        makeup.popup.getButton(0).performClick();
        StandIn.popup(makeup, "SimpleFragment").findViewById(R.id.popup_img_close).performClick();
        assertEquals(3, level());
        target(makeup, R.id.service_buttonAddToCart);
        assertEquals(4, level());

        // Level 4: back home to the fashion shop, a top in the basket, the basket paid.
        town = home(next(makeup, ObjectiveActivity.class));
        ShopIndexActivity shops = next(town, ShopIndexActivity.class);
        first(shops).performClick();
        StandIn.waitFor(() -> shadowOf(shops).peekNextStartedActivity() != null);
        ShopProductsActivity shop = next(shops, ShopProductsActivity.class);
        first(shop).findViewById(R.id.shop_imageViewBasket).performClick();
        target(shop, R.id.fab_valid_warning);
        StandIn.waitFor(() -> shop.popup != null && shop.popup.popupWindow != null);
        CustomPopup basket = shop.popup;
        basket.getButton(0).performClick(); // no "clear" button at this step
        StandIn.waitFor(() -> shop.popup != basket);
        assertEquals(5, level());
        shop.popup.popupImageViewClose.performClick();
        target(shop, R.id.toolbar_info);
        assertEquals(6, level());

        // Levels 6 to 8: the game room, a game played at each step.
        town = home(next(shop, ObjectiveActivity.class));
        GameActivity room = GameActivityTest.room(shadowOf(town).getNextStartedActivity());
        room = scratch(GameActivityTest.play(room, 8, GrattageActivity.class));
        assertEquals(7, level());
        StandIn.popup(room, "tuto").findViewById(R.id.tutorial_action).performClick();
        // the scratch card alone may be played at these steps
        room = scratch(GameActivityTest.play(room, 8, GrattageActivity.class));
        assertEquals(8, level());
        target(room, R.id.content_rl);
        assertEquals(9, level());

        // Level 9: her objectives done, the step's valid button takes her to level 2.
        ObjectiveActivity objectives = next(room, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(10, level());
        StandIn.waitFor(() -> StandIn.bimbo("Bella").getInt("level") == 2);

        // Level 10: the menu's first entry, her dressing.
        target(objectives, R.id.toolbar_menu);
        RecyclerView menu = StandIn.popup(objectives, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        StandIn.waitFor(() -> menu.getChildCount() > 0);
        menu.getChildAt(0).performClick();
        DressingActivity dressing = next(objectives, DressingActivity.class);
        target(dressing, R.id.toolbar_menu);
        RecyclerView drawer = dressing.findViewById(R.id.drawer_left);
        slid(dressing, drawer, 1); // her outfits: the first is the target
        target(dressing, View.NO_ID);
        assertEquals(11, level());
        target(dressing, R.id.toolbar_menu);
        slid(dressing, drawer, 0); // her clothes: a category, the top she bought, saved as an outfit
        ViewGroup wardrobe = dressing.findViewById(R.id.dressing_wardrobe);
        tap(wardrobe, R.id.adapter_chambre_category_image, 0);
        tap(wardrobe, R.id.adapter_chambre_cloth_image, 1);
        dressing.findViewById(R.id.fab_valid).performClick();
        View save = StandIn.popup(dressing, "saveDressFragement");
        ((TextView) save.findViewById(R.id.dressing_save_name)).setText("Tenue");
        save.findViewById(R.id.dressing_save_action).performClick();
        target(dressing, R.id.toolbar_level_layout);
        assertEquals(2, StandIn.bimbo("Bella").getJSONArray("dresses").length());
        assertEquals(13, level());

        // Level 13: the nightclub, where she seduces a man of her level (one is added: the stand-in's start at 3).
        JSONArray men = StandIn.state().getJSONArray("men");
        men.put(new JSONObject(men.getJSONObject(0).toString()).put("id", 13).put("level", 2));
        NightclubActivity club = next(home(next(dressing, ObjectiveActivity.class)), NightclubActivity.class);
        target(club, R.id.nightclub_action);
        StandIn.popup(club, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        StandIn.popup(club, "SimpleFragment").findViewById(R.id.popup_img_close).performClick();
        assertEquals(14, level());
        assertEquals(13, StandIn.bimbo("Bella").getInt("boyfriendId"));

        // Level 14: the nightclub's missions button leads to her objectives.
        target(club, R.id.shop_bt_boutique);
        assertEquals(15, level());
        next(club, ObjectiveActivity.class);
    }

    /** Taps this view in a row of the wardrobe's list. */
    private static void tap(ViewGroup wardrobe, int id, int row) throws Exception {
        StandIn.waitFor(() -> wardrobe.findViewById(id) != null);
        ((ViewGroup) wardrobe.getChildAt(0)).getChildAt(row).findViewById(id).performClick();
    }

    /** The step's drawer slides in (Robolectric draws no frames to settle it), a row is tapped, it slides out. */
    private static void slid(Activity activity, ViewGroup drawer, int row) {
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        layout.openDrawer(drawer, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.getChildAt(1 - row).isEnabled());
        drawer.getChildAt(row).performClick();
        layout.closeDrawer(drawer, false);
    }

    /** The first cell of the shop's grid. */
    private static View first(Activity shop) throws Exception {
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() > 0);
        return grid.getChildAt(0);
    }

    /** Scratches the whole card; the game room opens again. */
    private static GameActivity scratch(GrattageActivity card) throws Exception {
        CustomPopup start = card.popup;
        ViewGroup frame = card.findViewById(R.id.grattage_frameLayoutBackground);
        StandIn.waitFor(() -> frame.getChildCount() > 0 && frame.getChildAt(0).getWidth() > 0);
        float x = frame.getChildAt(0).getWidth() * 0.3f;
        for (int i = 0; i < 101; i++)
            frame.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, x, 0));
        StandIn.waitFor(() -> card.popup != start && card.popup.popupWindow != null);
        card.popup.getButton(0).performClick();
        return GameActivityTest.room(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void theTourEndsAtItsLastStepOrWhenSkipped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs().edit().putInt("tutoLevel", 5).commit();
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
        next(home, HomeActivity.class);

        // The last step's end button closes the tour; the next screen asks the guest to register.
        prefs().edit().putInt("tutoLevel", 47).commit();
        HomeActivity last = Robolectric.buildActivity(HomeActivity.class).setup().get();
        StandIn.waitFor(() -> step(last) != null && step(last).findViewById(R.id.tutorial_end).getVisibility() == View.VISIBLE);
        assertEquals(last.getString(R.string.TUTO_6_9_TITLE), title(step(last)));
        step(last).findViewById(R.id.tutorial_end).performClick();
        assertEquals(48, level());
        assertNull(step(last));
        StandIn.popup(Robolectric.buildActivity(ObjectiveActivity.class).setup().get(), "RegistrationFragment");
        assertFalse(Tutorial.hasTuto(app));
    }
}
