package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.TutorialTest.copy;
import static lanvavel.mabimbo.android.TutorialTest.home;
import static lanvavel.mabimbo.android.TutorialTest.level;
import static lanvavel.mabimbo.android.TutorialTest.next;
import static lanvavel.mabimbo.android.TutorialTest.prefs;
import static lanvavel.mabimbo.android.TutorialTest.relaunch;
import static lanvavel.mabimbo.android.TutorialTest.step;
import static lanvavel.mabimbo.android.TutorialTest.target;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import lanvavel.mabimbo.android.activities.*;
import lanvavel.mabimbo.android.activities.profiles.HealthActivity;
import lanvavel.mabimbo.android.activities.profiles.HousingActivity;
import lanvavel.mabimbo.android.activities.profiles.MyProfileActivity;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.defi.DefiActivity;
import lanvavel.mabimbo.android.old.activities.jeux.kemo.JeuxKemoActivity;
import lanvavel.mabimbo.android.old.activities.jeux.rts.RTSActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.lib.CustomPopup;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;

/**
 * The tutorial's later steps (from level 15): each step's target opens the screen that it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class TutorialLaterTest {

    @Before
    public void setUp() throws Exception {
        StandIn.connect();
    }

    @Test
    public void fromLevel15TheTourLeadsThroughHerProfileAndHealth() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", 15).commit();
        // hungry and dirty, with a salad and a soap (a new player's stand-in state has none);
        // her level's missions done as the tour's first steps do them (a top bought, a game played today)
        StandIn.bimbo("Bella").put("hunger", 50).put("hygiene", 40).put("owned", new JSONArray()
                .put(new JSONObject().put("buyId", 1).put("productId", 501).put("quantity", 1))
                .put(new JSONObject().put("buyId", 2).put("productId", 502).put("quantity", 1))
                .put(new JSONObject().put("buyId", 3).put("productId", 101).put("quantity", 1)))
                .put("gamePlays", new JSONObject().put("8", new JSONObject().put("day", System.currentTimeMillis() / 86400000).put("plays", 1)));
        HomeActivity home = relaunch(login);

        // Level 15: her bimbo, then her health, where she eats.
        target(home, R.id.home_button_bimbo);
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        target(profile, View.NO_ID);
        HealthActivity health = next(profile, HealthActivity.class);
        View eat = target(health, R.id.health_button);
        use(health);
        StandIn.waitFor(() -> level() == 16);
        assertEquals(80, StandIn.bimbo("Bella").getInt("hunger"));

        // Level 16: she washes; the step then leads to her objectives.
        // (the washing row lies below the landscape screen's fold: she scrolls to it)
        ((RecyclerView) health.findViewById(R.id.profile_health_list)).scrollToPosition(3);
        StandIn.waitFor(() -> step(health) != eat);
        target(health, R.id.health_button);
        use(health);
        StandIn.waitFor(() -> level() == 17);
        assertEquals(70, StandIn.bimbo("Bella").getInt("hygiene"));
        target(health, R.id.profile_health_tuto);
        ObjectiveActivity objectives = next(health, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(18, level());
        StandIn.waitFor(() -> StandIn.bimbo("Bella").getInt("level") == 2);

        // Level 18: back home to the beauty salon's hairdresser, a new cut paid.
        HomeActivity town = home(objectives);
        SalonActivity salon = next(town, SalonActivity.class);
        GameActivityTest.row(salon.findViewById(R.id.salon_list), 0).findViewById(R.id.adapter_salon_layout).performClick();
        SalonGenericActivity hair = next(salon, SalonGenericActivity.class);
        ViewGroup strip = hair.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() > 1);
        ((ViewGroup) strip.getChildAt(strip.getChildCount() - 1)).getChildAt(0).performClick();
        hair.findViewById(R.id.fab_valid_id).performClick();
        hair.popup.getButton(0).performClick();
        StandIn.popup(hair, "SimpleFragment").findViewById(R.id.popup_img_close).performClick();
        assertEquals(19, level());
        target(hair, R.id.service_buttonAddToCart);
        assertEquals(20, level());

        // Level 20: her objectives point home again, to the fashion shop.
        ObjectiveActivity again = next(hair, ObjectiveActivity.class);
        HomeActivity shops = home(again);
        ShopIndexActivity index = next(shops, ShopIndexActivity.class);
        GridView rows = index.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).performClick();
        StandIn.waitFor(() -> shadowOf(index).peekNextStartedActivity() != null);
        ShopProductsActivity shop = next(index, ShopProductsActivity.class);
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.shop_imageViewBasket).performClick();
        StandIn.waitFor(() -> shop.findViewById(R.id.fab_valid_warning).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.fab_valid_id).performClick();
        StandIn.waitFor(() -> shop.popup != null && shop.popup.popupWindow != null);
        CustomPopup basket = shop.popup;
        basket.getButton(1).performClick(); // [0] empties the basket at this step
        StandIn.waitFor(() -> shop.popup != basket);
        assertEquals(21, level());
        shop.popup.popupImageViewClose.performClick();
        target(shop, R.id.toolbar_info);
        assertEquals(22, level());
        next(shop, ObjectiveActivity.class);
    }

    @Test
    public void fromLevel22TheTourLeadsOnThroughTheTown() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", 22).commit();
        StandIn.bimbo("Bella").put("level", 2).put("housingId", 1).put("bo", 1010); // her level-2 missions done
        HomeActivity home = relaunch(login);

        // Level 22: the game room's bag game; level 23: on to her objectives, level 24: level 3.
        target(home, R.id.adapter_home_action);
        GameActivity room = GameActivityTest.room(shadowOf(home).getNextStartedActivity());
        RTSActivity bag = GameActivityTest.play(room, 6, RTSActivity.class); // her bag's pairs all found
        GridView grid = bag.findViewById(R.id.rts_gridview);
        StandIn.waitFor(() -> grid.getChildCount() == 16);
        for (int a = 0; a < 16; a++)
            for (int b = a + 1; b < 16; b++)
                if (bag.idGrid.get(a).equals(bag.idGrid.get(b))) {
                    grid.getChildAt(a).performClick();
                    grid.getChildAt(b).performClick();
                }
        StandIn.waitFor(() -> bag.popup != null && bag.popup.popupWindow != null && bag.popup.getButton(0) != null);
        bag.popup.getButton(0).performClick();
        assertEquals(23, level());
        room = GameActivityTest.room(shadowOf(bag).getNextStartedActivity());
        target(room, R.id.content_rl);
        assertEquals(24, level());
        ObjectiveActivity objectives = next(room, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(25, level());
        StandIn.waitFor(() -> StandIn.bimbo("Bella").getInt("level") == 3);

        // Level 25: the menu's parade, where her third note moves the tour on to her objectives.
        target(objectives, R.id.toolbar_menu);
        RecyclerView menu = StandIn.popup(objectives, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        StandIn.waitFor(() -> menu.getChildCount() > 4);
        menu.getChildAt(4).performClick();
        ParadeActivity parade = next(objectives, ParadeActivity.class);
        JSONArray votes = StandIn.state().getJSONArray("votes");
        for (int n = votes.length() + 1, end = n + 3; n < end; n++) {
            StandIn.waitFor(() -> parade.findViewById(R.id.parade_vote).getVisibility() == View.VISIBLE);
            parade.findViewById(R.id.parade_star_2).performClick();
            int count = n;
            StandIn.waitFor(() -> votes.length() == count);
            long t = System.currentTimeMillis() + 500; // her note's answer read: the parade shows the next bimbo
            StandIn.waitFor(() -> System.currentTimeMillis() > t);
        }
        assertEquals(26, level());
        target(parade, R.id.main_menu_1);
        ObjectiveActivity again = next(parade, ObjectiveActivity.class);

        // Level 26: home to the beauty salon's tanning row, another skin tone paid.
        HomeActivity town = home(again);
        SalonActivity salon = next(town, SalonActivity.class);
        GameActivityTest.row(salon.findViewById(R.id.salon_list), 3).findViewById(R.id.adapter_salon_layout).performClick();
        SalonGenericActivity tan = next(salon, SalonGenericActivity.class);
        GridView types = tan.findViewById(R.id.service_listViewColor); // another skin type, its second skin
        StandIn.waitFor(() -> types.getChildCount() == 4);
        types.getChildAt(Arrays.asList(tan.skinType).indexOf("bd")).findViewById(R.id.logement_brush_imageViewHair).performClick();
        ViewGroup strip = tan.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() == 2);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(1).performClick();
        tan.findViewById(R.id.fab_valid_id).performClick();
        tan.popup.getButton(0).performClick();
        StandIn.popup(tan, "SimpleFragment").findViewById(R.id.popup_img_close).performClick();
        assertEquals(27, level());
        target(tan, R.id.service_buttonAddToCart);
        assertEquals(28, level());
        next(tan, ObjectiveActivity.class);
    }

    @Test
    public void fromLevel28TheTourLeadsThroughTheSupermarketAndTheJobAgency() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", 28).commit();
        // her level-4 missions done: a boyfriend, an outfit (a new player's), three challenges
        JSONObject bella = StandIn.bimbo("Bella").put("level", 4).put("housingId", 1).put("bo", 1500).put("boyfriendId", 10);
        for (int i = 0; i < 3; i++)
            StandIn.state().getJSONArray("challenges").put(new JSONObject().put("id", 90 + i).put("bimboId", bella.getInt("id")).put("opponentBimboId", 1).put("stake", 0));
        HomeActivity home = relaunch(login);

        // Level 28: the supermarket's food, where the smoothie alone may go in the basket, the basket paid.
        target(home, R.id.adapter_home_action);
        ShopIndexActivity index = next(home, ShopIndexActivity.class);
        target(index, View.NO_ID);
        ShopProductsActivity shop = next(index, ShopProductsActivity.class);
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() > 1);
        assertFalse(grid.getChildAt(0).isEnabled());
        grid.getChildAt(1).findViewById(R.id.shop_imageViewBasket).performClick();
        target(shop, R.id.fab_valid_warning);
        StandIn.waitFor(() -> shop.popup != null && shop.popup.popupWindow != null);
        CustomPopup basket = shop.popup;
        basket.getButton(1).performClick(); // [0] empties the basket
        StandIn.waitFor(() -> shop.popup != basket);
        assertEquals(29, level());
        assertEquals(392, bella.getJSONArray("owned").getJSONObject(0).getInt("productId"));
        shop.popup.popupImageViewClose.performClick();
        target(shop, R.id.toolbar_info);
        assertEquals(30, level());

        // Level 30: her objectives' valid button takes her to level 5.
        ObjectiveActivity objectives = next(shop, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(31, level());
        StandIn.waitFor(() -> bella.getInt("level") == 5);

        // Level 31: home to the job agency, where a fast course makes her a saleswoman; level 32: on to her objectives.
        JobActivity agency = next(home(objectives), JobActivity.class);
        GameActivityTest.row(agency.findViewById(R.id.job_list), 0).findViewById(R.id.job_action).performClick();
        StandIn.popup(agency, "JobFormationFragment").findViewById(R.id.job_popup_fast_action).performClick();
        StandIn.popup(agency, "JobFormationValidFragment").findViewById(R.id.job_popup_valid_action).performClick();
        StandIn.waitFor(() -> StandIn.text(StandIn.popup(agency, "JobFormationValidFragment"), R.id.job_popup_valid_msg).startsWith("Formation finie"));
        StandIn.popup(agency, "JobFormationValidFragment").findViewById(R.id.job_popup_valid_action).performClick();
        StandIn.waitFor(() -> level() == 32);
        assertEquals(1, bella.getInt("jobId"));
        assertEquals(1500 - 30 + 800 - 600, bella.getInt("bo"));
        StandIn.popup(agency, "JobFormationValidFragment").findViewById(R.id.popup_img_close).performClick();
        target(agency, R.id.nav_objectives);
        assertEquals(33, level());
        next(agency, ObjectiveActivity.class);
    }

    @Test
    public void fromLevel33TheTourLeadsThroughTheLibraryAndTheGameRoom() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", 33).commit();
        // level 5 and its notes at the parade given (the tour's level 25); her IQ 2 short of the level's 20
        JSONObject bella = StandIn.bimbo("Bella").put("level", 5).put("housingId", 1).put("bo", 1500).put("iq", 18);
        for (int i = 3; i < 5; i++)
            StandIn.state().getJSONArray("votes").put(new JSONObject().put("election", "Election").put("voterId", bella.getInt("id")).put("bimboId", i).put("type", 1).put("note", 2));
        HomeActivity home = relaunch(login);

        // Level 33: the library, where she starts reading a book.
        target(home, R.id.adapter_home_action);
        LibraryActivity library = next(home, LibraryActivity.class);
        library.findViewById(R.id.library_read_button).performClick();
        StandIn.popup(library, "readFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        StandIn.waitFor(() -> level() == 34);
        assertEquals("qi", bella.getJSONObject("training").getString("type"));

        // Level 34: her reading's hour over, back home its end popup's step points at her objectives.
        StandIn.later(3600);
        library.findViewById(R.id.fab_back).performClick();
        HomeActivity town = next(library, HomeActivity.class);
        StandIn.waitFor(() -> copy(town, R.id.adapter_home_action) != null); // the town loaded, the library's door marked again
        StandIn.popup(town, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        assertEquals(20, bella.getInt("iq"));
        assertEquals(35, level());
        target(town, R.id.monitor_icon);
        assertEquals(36, level());

        // Level 36: home to the game room, where the typewriter alone may be played.
        GameActivity room = GameActivityTest.room(shadowOf(home(next(town, ObjectiveActivity.class))).getNextStartedActivity());
        JeuxKemoActivity kemo = GameActivityTest.play(room, 7, JeuxKemoActivity.class);
        StandIn.waitFor(() -> ReflectionHelpers.getField(kemo, "editText") != null);
        EditText keys = ReflectionHelpers.getField(kemo, "editText");
        for (int i = kemo.userWord.length(); i < 9; i++) keys.append("PAILLETTE".substring(i, i + 1)); // its first word, its first letter given
        String won = kemo.getString(R.string.GAMES_MODEL_WIN, "+50 BO\n+1 BA");
        StandIn.waitFor(() -> kemo.popup != null && GameActivityTest.text(kemo.popup.popup, won) != null);
        kemo.popup.getButton(0).performClick();
        assertEquals(37, level());
        assertEquals(1500 - 10 + 50, bella.getInt("bo"));

        // Level 37: on to her objectives, whose valid button takes her to level 6.
        room = GameActivityTest.room(shadowOf(kemo).getNextStartedActivity());
        target(room, R.id.content_rl);
        assertEquals(38, level());
        ObjectiveActivity objectives = next(room, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(39, level());
        StandIn.waitFor(() -> bella.getInt("level") == 6);
    }

    @Test
    public void fromLevel39TheTourLeadsThroughTheEstateAgentAndAChallenge() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", 39).commit();
        StandIn.bimbo("Bella").put("level", 5).put("bo", 2000); // level 5 reached at step 38; no home yet
        HomeActivity home = relaunch(login);

        // Level 39: the estate agent's door, where she can only rent (the buy button is hidden).
        target(home, R.id.adapter_home_action);
        ImmoActivity agent = next(home, ImmoActivity.class);
        RecyclerView homes = agent.findViewById(R.id.immo_list);
        StandIn.waitFor(() -> homes.getChildCount() > 0);
        homes.getChildAt(0).performClick();
        View offer = StandIn.popup(agent, "immoFragment");
        assertEquals(View.GONE, offer.findViewById(R.id.fragment_simple_ok_cancel_button_cancel).getVisibility());
        offer.findViewById(R.id.fragment_simple_ok_cancel_button_ok).performClick();
        StandIn.popup(agent, "SimpleFragment").findViewById(R.id.popup_img_close).performClick();
        assertEquals(40, level());
        JSONObject bella = StandIn.bimbo("Bella");
        assertEquals(1, bella.getInt("housingId"));
        assertEquals(1970, bella.getInt("bo"));

        // Level 40: the agent's screen leads on to her objectives; level 41: the menu's challenges.
        target(agent, R.id.immo_end_button);
        assertEquals(41, level());
        ObjectiveActivity objectives = next(agent, ObjectiveActivity.class);
        target(objectives, R.id.toolbar_menu);
        RecyclerView menu = StandIn.popup(objectives, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        StandIn.waitFor(() -> menu.getChildCount() > 2);
        menu.getChildAt(2).performClick();
        DefiActivity defis = next(objectives, DefiActivity.class);
        RecyclerView rivals = defis.findViewById(R.id.defi_listViewDefi);
        StandIn.waitFor(() -> rivals.getChildCount() > 0);
        rivals.getChildAt(0).findViewById(R.id.defi_editTextBid).performClick();
        ArrayList<View> found = new ArrayList<>(); // at this step the stake's wheel holds 0 alone
        StandIn.popup(defis, "SimpleFragment").findViewsWithText(found, defis.getString(R.string.DEFI_POPUP_BTN, 0), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        StandIn.waitFor(() -> level() == 42);
        JSONArray challenges = StandIn.state().getJSONArray("challenges");
        JSONObject sent = challenges.getJSONObject(challenges.length() - 1);
        assertEquals(bella.getInt("id"), sent.getInt("bimboId"));
        assertEquals(0, sent.getInt("stake"));

        // Level 42: on to her objectives, whose level-43 step points home.
        target(defis, R.id.activity_objective);
        assertEquals(43, level());
        ObjectiveActivity end = next(defis, ObjectiveActivity.class);
        StandIn.waitFor(() -> copy(end, R.id.toolbar_home) != null);
    }

    @Test
    public void fromLevel43TheTourLeadsThroughTheDecoShopAndHerHome() throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", 43).commit();
        JSONObject bella = StandIn.bimbo("Bella").put("level", 6).put("housingId", 1).put("bo", 1500); // level 6 reached at step 38, a studio rented at 39
        HomeActivity home = relaunch(login);

        // Level 43: the deco shop's door, its category of her level, a lamp in the basket, paid.
        target(home, R.id.adapter_home_action);
        ShopIndexActivity index = next(home, ShopIndexActivity.class);
        target(index, View.NO_ID);
        ShopProductsActivity shop = next(index, ShopProductsActivity.class);
        GridView grid = shop.findViewById(R.id.shop_gridView);
        StandIn.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).findViewById(R.id.shop_imageViewBasket).performClick();
        StandIn.waitFor(() -> shop.findViewById(R.id.fab_valid_warning).getVisibility() == View.VISIBLE);
        shop.findViewById(R.id.fab_valid_id).performClick();
        StandIn.waitFor(() -> shop.popup != null && shop.popup.popupWindow != null);
        CustomPopup basket = shop.popup;
        basket.getButton(1).performClick(); // [0] empties the basket
        StandIn.waitFor(() -> shop.popup != basket);
        assertEquals(44, level());
        assertEquals(1300, bella.getInt("bo"));
        assertEquals(402, bella.getJSONArray("owned").getJSONObject(bella.getJSONArray("owned").length() - 1).getInt("productId"));

        // Level 44: the menu's home, its second room's decoration, where the lamp is placed and saved.
        shop.popup.popupImageViewClose.performClick();
        target(shop, R.id.toolbar_menu);
        RecyclerView menu = StandIn.popup(shop, "MenuPopupFragment").findViewById(R.id.menu_popup_list);
        StandIn.waitFor(() -> menu.getChildCount() > 1);
        menu.getChildAt(1).performClick();
        HousingActivity housing = next(shop, HousingActivity.class);
        target(housing, R.id.housing_action_deco);
        DecoActivity deco = next(housing, DecoActivity.class);
        target(deco, View.NO_ID); // the objects' category
        target(deco, View.NO_ID); // the lamp
        StandIn.waitFor(() -> deco.getSelectedObject() != null);
        deco.findViewById(R.id.deco_buttonSave).performClick();
        StandIn.waitFor(() -> bella.optJSONArray("placed") != null);
        JSONArray placed = bella.getJSONArray("placed"); // the lamp, and her own figure beside it
        JSONObject lamp = placed.getJSONObject(0).getInt("productId") == 402 ? placed.getJSONObject(0) : placed.getJSONObject(1);
        assertEquals(402, lamp.getInt("productId"));
        assertEquals((int) deco.sceneryId, lamp.getInt("sceneryId"));
        StandIn.waitFor(() -> level() == 45);

        // Level 45: the return button, back to her rooms (46), whose missions button leads to her objectives: level 7.
        target(deco, R.id.deco_buttonReturn);
        assertEquals(46, level());
        HousingActivity rooms = next(deco, HousingActivity.class);
        target(rooms, R.id.action_profil_house);
        ObjectiveActivity objectives = next(rooms, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(47, level());
        StandIn.waitFor(() -> bella.getInt("level") == 7);

        // Level 47: the tour's last step; its end button closes it, and the next screen asks her to register.
        StandIn.waitFor(() -> step(objectives) != null && step(objectives).findViewById(R.id.tutorial_end).getVisibility() == View.VISIBLE);
        step(objectives).findViewById(R.id.tutorial_end).performClick();
        assertEquals(48, level());
        StandIn.popup(Robolectric.buildActivity(HomeActivity.class).setup().get(), "RegistrationFragment");
        assertEquals(-1, level());
    }

    /** Taps the first product of the product popup. */
    private static void use(FragmentActivity screen) throws Exception {
        RecyclerView products = StandIn.popup(screen, "ProductUseFragment").findViewById(R.id.product_use_list);
        StandIn.waitFor(() -> products.getChildCount() > 0);
        products.getChildAt(0).performClick();
    }
}
