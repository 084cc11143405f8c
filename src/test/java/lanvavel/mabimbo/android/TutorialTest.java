package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import lanvavel.mabimbo.android.activities.*;
import lanvavel.mabimbo.android.helpers.IntentFromKey;
import lanvavel.mabimbo.android.helpers.Tutorial;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.jeux.grattage.GrattageActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;
import lanvavel.mabimbo.android.old.lib.CustomNotification;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.lib.activities.CustomFragmentActivity;

/**
 * The tutorial that guides a new player from Home through the screens that its steps name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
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

    /** Taps the step's copy of this target once it shows; gives the step. */
    static View target(FragmentActivity activity, int id) throws Exception {
        View[] step = new View[1];
        tapFound(() -> copy(step[0] = step(activity), id));
        return step[0];
    }

    /** The step's copy of its target (the last view that it adds, when the target has no id). */
    static View copy(View step, int id) {
        View last = step == null ? null : ((ViewGroup) step).getChildAt(((ViewGroup) step).getChildCount() - 1);
        return step == null ? null : id != View.NO_ID ? step.findViewById(id) : last.getClass() == View.class ? last : null;
    }

    /** Taps this view as a finger does, in the middle of what shows of it, once a touch there reaches it: never while it is
     *  hidden, greyed out or under another view (the tour's overlay, the loading veil), so that a step a player can't pass fails. */
    static void tap(View v) throws Exception {
        tapFound(() -> v);
    }

    /** Taps as {@link #tap} the view that this finds again at each try (a step's overlay may be replaced by its next copy). */
    static void tapFound(Callable<View> find) throws Exception {
        Rect shown = new Rect();
        View[] v = new View[1], got = new View[1];
        try {
            StandIn.waitFor(() -> {
                v[0] = find.call();
                if (v[0] == null || !v[0].isShown() || !v[0].getGlobalVisibleRect(shown)) return false;
                got[0] = touch(v[0], shown, MotionEvent.ACTION_DOWN);
                if (got[0] == v[0] && v[0].isEnabled()) return true;
                touch(v[0], shown, MotionEvent.ACTION_CANCEL);
                return false;
            });
        } catch (AssertionError e) {
            throw new AssertionError("a touch on " + v[0] + " at " + shown + " goes to " + got[0]);
        }
        touch(v[0], shown, MotionEvent.ACTION_UP);
    }

    /** Sends this touch to the view's window, at the middle of this part of it; gives the view that holds the touch. */
    private static View touch(View v, Rect shown, int action) {
        long t = SystemClock.uptimeMillis();
        View got = v.getRootView();
        got.dispatchTouchEvent(MotionEvent.obtain(t, t, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        for (Object target; got instanceof ViewGroup && (target = ReflectionHelpers.getField(got, "mFirstTouchTarget")) != null; )
            got = ReflectionHelpers.getField(target, "child");
        shadowOf(Looper.getMainLooper()).idle();
        return got;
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
        SalonGenericActivity makeup = salon(town, 1);
        ViewGroup strip = makeup.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() > 1);
        tap(((ViewGroup) strip.getChildAt(strip.getChildCount() - 1)).getChildAt(0));
        paid(makeup);
        assertEquals(3, level());
        target(makeup, R.id.service_buttonAddToCart);
        assertEquals(4, level());

        // Level 4: back home to the fashion shop's skirts, the skirt that the step leaves enabled bought.
        ShopProductsActivity shop = shop(home(next(makeup, ObjectiveActivity.class)), true);
        assertEquals(5, level());
        assertEquals(45459, StandIn.bimbo("Bella").getJSONArray("owned").getJSONObject(2).getInt("productId"));
        target(shop, R.id.toolbar_info);
        assertEquals(6, level());

        // Levels 6 to 8: the game room, the scratch card (the only game that the step leaves playable) played at each step.
        town = home(next(shop, ObjectiveActivity.class));
        GameActivity room = GameActivityTest.room(shadowOf(town).getNextStartedActivity());
        room = scratch(play(room, 8, GrattageActivity.class));
        assertEquals(7, level());
        target(room, R.id.tutorial_action);
        room = scratch(play(room, 8, GrattageActivity.class));
        assertEquals(8, level());
        target(room, R.id.content_rl);
        assertEquals(9, level());

        // Level 9: her objectives done, the step's valid button takes her to level 2.
        ObjectiveActivity objectives = next(room, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(10, level());
        StandIn.waitFor(() -> StandIn.bimbo("Bella").getInt("level") == 2);

        // Level 10: the menu's first entry, her dressing.
        menu(objectives, 0);
        DressingActivity dressing = next(objectives, DressingActivity.class);
        target(dressing, R.id.toolbar_menu);
        RecyclerView drawer = dressing.findViewById(R.id.drawer_left);
        slid(dressing, drawer, 1); // her outfits: the first is the target
        target(dressing, View.NO_ID);
        assertEquals(11, level());
        target(dressing, R.id.toolbar_menu);
        slid(dressing, drawer, 0); // her clothes, the step's note closed: the skirts, the one she bought, saved as an outfit
        target(dressing, R.id.popup_tuto_img_close);
        ViewGroup wardrobe = dressing.findViewById(R.id.dressing_wardrobe);
        tap(piece(wardrobe, R.id.adapter_chambre_category_image, 1));
        tap(piece(wardrobe, R.id.adapter_chambre_cloth_image, 1));
        tap(dressing.findViewById(R.id.fab_valid));
        View save = StandIn.popup(dressing, "saveDressFragement");
        ((TextView) save.findViewById(R.id.dressing_save_name)).setText("Tenue");
        tap(save.findViewById(R.id.dressing_save_action));
        target(dressing, R.id.toolbar_level_layout);
        assertEquals(2, StandIn.bimbo("Bella").getJSONArray("dresses").length());
        assertEquals(13, level());

        // Level 13: the nightclub, where she seduces the man of her level.
        NightclubActivity club = next(home(next(dressing, ObjectiveActivity.class)), NightclubActivity.class);
        target(club, R.id.nightclub_action);
        tap(StandIn.popup(club, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button));
        tap(StandIn.popup(club, "SimpleFragment").findViewById(R.id.popup_img_close));
        assertEquals(14, level());
        assertEquals(13, StandIn.bimbo("Bella").getInt("boyfriendId"));

        // Level 14: the nightclub's missions button leads to her objectives.
        target(club, R.id.shop_bt_boutique);
        assertEquals(15, level());
        next(club, ObjectiveActivity.class);
    }

    /** The beauty salon that Home's marked door opened, and its row that the step marks; gives the service's screen. */
    static SalonGenericActivity salon(HomeActivity town, int row) throws Exception {
        SalonActivity salon = next(town, SalonActivity.class);
        tap(GameActivityTest.row(salon.findViewById(R.id.salon_list), row).findViewById(R.id.adapter_salon_layout));
        return next(salon, SalonGenericActivity.class);
    }

    /** The new look chosen on the service's screen is paid, and its success popup closed. */
    static void paid(SalonGenericActivity service) throws Exception {
        tap(service.findViewById(R.id.fab_valid_id));
        tap(service.popup.getButton(0));
        tap(StandIn.popup(service, "SimpleFragment").findViewById(R.id.popup_img_close));
    }

    /** The shop that Home's marked door opened: the category that the step marks, the product that it leaves enabled put in
     *  the basket and the basket bought (the basket's badge marked or not); gives the shop, its success popup closed. */
    static ShopProductsActivity shop(HomeActivity town, boolean badge) throws Exception {
        ShopIndexActivity index = next(town, ShopIndexActivity.class);
        target(index, View.NO_ID);
        ShopProductsActivity shop = next(index, ShopProductsActivity.class);
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() > 0);
        View basket = null; // the first one that the step leaves enabled
        for (int i = grid.getChildCount() - 1; i >= 0; i--)
            if (grid.getChildAt(i).findViewById(R.id.shop_imageViewBasket).isEnabled()) basket = grid.getChildAt(i).findViewById(R.id.shop_imageViewBasket);
        tap(basket);
        StandIn.waitFor(() -> shop.findViewById(R.id.fab_valid_warning).isShown());
        if (badge) target(shop, R.id.fab_valid_warning);
        else tap(shop.findViewById(R.id.fab_valid_id));
        StandIn.waitFor(() -> shop.popup != null && shop.popup.popupWindow != null);
        CustomPopup popup = shop.popup;
        tap(GameActivityTest.viewWithText(popup.popup, shop.getString(R.string.HAIRDRESSER_BUY)));
        StandIn.waitFor(() -> shop.popup != popup);
        tap(shop.popup.popupImageViewClose);
        return shop;
    }

    /** The menu's entry that the step marks, from its toolbar button. */
    static void menu(FragmentActivity screen, int entry) throws Exception {
        target(screen, R.id.toolbar_menu);
        RecyclerView menu = StandIn.popup(screen, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        StandIn.waitFor(() -> menu.getChildCount() > entry);
        tap(menu.getChildAt(entry));
    }

    /** Taps a game of the room; gives the game's screen that it starts, its rules' popup passed. */
    static <T extends CustomFragmentActivity> T play(GameActivity room, int position, Class<T> game) throws Exception {
        tap(GameActivityTest.row(room.findViewById(R.id.game_list), position));
        T screen = next(room, game);
        StandIn.waitFor(() -> screen.popup != null);
        tap(GameActivityTest.viewWithText(screen.popup.popup, screen.getString(R.string.JOUER)));
        return screen;
    }

    /** The view of this id in a row of the wardrobe's list, once it shows. */
    private static View piece(ViewGroup wardrobe, int id, int row) throws Exception {
        StandIn.waitFor(() -> wardrobe.findViewById(id) != null);
        return ((ViewGroup) wardrobe.getChildAt(0)).getChildAt(row).findViewById(id);
    }

    /** The step's drawer slides in (Robolectric draws no frames to settle it), its marked row is tapped, it slides out. */
    private static void slid(Activity activity, ViewGroup drawer, int row) throws Exception {
        DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
        layout.openDrawer(drawer, false);
        tap(drawer.getChildAt(row));
        layout.closeDrawer(drawer, false);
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
        tap(card.popup.getButton(0));
        return GameActivityTest.room(shadowOf(card).getNextStartedActivity());
    }

    @Test
    public void aStepsNotificationGivesWayToTheNextOneAndShowsAgainAfterAnEarlyClear() throws Exception {
        // Level 31: the job agency shows its step's notification, which slides in.
        prefs().edit().putInt("tutoLevel", 31).commit();
        JobActivity agency = Robolectric.buildActivity(JobActivity.class, IntentFromKey.getIntent(StandIn.home(), "job")).setup().get();
        String step = agency.getString(R.string.TUTO_5_1_NOTIF_1), next = agency.getString(R.string.TUTO_5_3_NOTIF_1);
        StandIn.waitFor(() -> CustomNotification.hasNotification() && notified(agency, step));

        // Cleared with its slide-out, and another one shown while it slides: once it is out, the new one stays.
        CustomNotification.clear();
        new CustomNotification(agency, next).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("the new notification shows", notified(agency, next) && CustomNotification.hasNotification());

        // The step's notification cleared before it was laid out: shown again, it appears.
        new CustomNotification(agency, step).show();
        CustomNotification.clear();
        new CustomNotification(agency, step).show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the step's notification shows again", notified(agency, step) && CustomNotification.hasNotification());
    }

    /** Whether the tour's notification with this text shows on the screen. */
    private static boolean notified(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.stream().anyMatch(label -> label.getId() == R.id.notification_label && label.isShown());
    }

    @Test
    public void theTourEndsAtItsLastStepOrWhenSkipped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        prefs().edit().putInt("tutoLevel", 5).commit();
        HomeActivity home = StandIn.home();
        target(home, R.id.tutorial_stop);
        Fragment tuto = home.getSupportFragmentManager().findFragmentByTag("tuto");
        StandIn.waitFor(() -> tuto.getChildFragmentManager().findFragmentByTag("SimpleOkCancelFragment") != null);
        tap(tuto.getChildFragmentManager().findFragmentByTag("SimpleOkCancelFragment").getView().findViewById(R.id.fragment_simple_ok_cancel_button_ok));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Tutorial.hasTuto(app));
        assertNull(step(home));
        next(home, HomeActivity.class);

        // The last step's end button closes the tour; the next screen asks the guest to register.
        prefs().edit().putInt("tutoLevel", 47).commit();
        HomeActivity last = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(last.getString(R.string.TUTO_6_9_TITLE), title(target(last, R.id.tutorial_end)));
        assertEquals(48, level());
        assertNull(step(last));
        StandIn.popup(Robolectric.buildActivity(ObjectiveActivity.class).setup().get(), "RegistrationFragment");
        assertFalse(Tutorial.hasTuto(app));
    }
}
