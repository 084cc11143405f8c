package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.TutorialTest.*;

import android.os.SystemClock;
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
import lanvavel.mabimbo.android.old.activities.shop.products.ShopProductsActivity;
import lanvavel.mabimbo.android.old.activities.ville.salon.estheticienne.SalonGenericActivity;

/**
 * The tutorial's later steps (from level 15): each step's target opens the screen that it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class TutorialLaterTest {

    @Before
    public void setUp() throws Exception {
        StandIn.connect();
    }

    /** A new player at this step of the tour, as the steps before it leave her (her level, what she bought, saved, won, rented,
     *  with about the BO and BA that they leave); gives her Home, opened by the launcher. */
    private static HomeActivity tour(int step, int bo, int ba) throws Exception {
        ActivityController<ConnexionActivity> login = StartTest.newPlayer("Bella");
        prefs().edit().putInt("tutoLevel", step).commit();
        JSONObject b = StandIn.bimbo("Bella").put("bo", bo).put("ba", ba).put("boyfriendId", 13); // the nightclub (13)
        JSONArray owned = b.getJSONArray("owned").put(own(3, 45459)), votes = StandIn.state().getJSONArray("votes");
        for (int up : new int[]{9, 17, 24, 30, 38}) if (step > up) b.put("level", b.getInt("level") + 1); // her objectives' steps
        b.getJSONArray("dresses").put(new JSONObject().put("bimboTenueid", 2).put("name", "Tenue").put("character", "bimbo").put("layers", new JSONObject().put("skirt", 45459))); // the dressing (12)
        if (step > 20) { // her health (15, 16), the salad and the soap used; the shirt (20)
            b.put("hunger", 80).put("hygiene", 70);
            owned.getJSONObject(0).put("quantity", 0);
            owned.getJSONObject(1).put("quantity", 0);
            owned.put(own(4, 105));
        }
        for (int i = 3; step > 25 && i < 6; i++) // the parade (25)
            votes.put(new JSONObject().put("election", "Election").put("voterId", b.getInt("id")).put("bimboId", i).put("type", 1).put("note", 2));
        if (step > 28) owned.put(own(5, 392)); // the supermarket (28)
        if (step > 31) b.put("jobId", 1); // the job agency (31)
        if (step > 34) b.put("iq", 2); // the library (33, 34)
        if (step > 39) b.put("housingId", 1); // the estate agent (39)
        if (step > 41) StandIn.state().getJSONArray("challenges") // a challenge (41)
                .put(new JSONObject().put("id", 90).put("bimboId", b.getInt("id")).put("opponentBimboId", 1).put("stake", 0));
        return relaunch(login);
    }

    private static JSONObject own(int buyId, int productId) throws Exception {
        return new JSONObject().put("buyId", buyId).put("productId", productId).put("quantity", 1);
    }

    @Test
    public void fromLevel15TheTourLeadsThroughHerProfileAndHealth() throws Exception {
        HomeActivity home = tour(15, 590, 3);

        // Level 15: her bimbo, then her health, where she eats the salad that she had from the start.
        target(home, R.id.home_button_bimbo);
        MyProfileActivity profile = next(home, MyProfileActivity.class);
        target(profile, View.NO_ID);
        HealthActivity health = next(profile, HealthActivity.class);
        View eat = target(health, R.id.health_button);
        use(health);
        StandIn.waitFor(() -> level() == 16);
        assertEquals(80, StandIn.bimbo("Bella").getInt("hunger"));

        // Level 16: she washes with her soap; the step then leads to her objectives, whose valid button takes her to level 3.
        // (the washing row lies below the landscape screen's fold: she scrolls to it)
        ((RecyclerView) health.findViewById(R.id.profile_health_list)).scrollToPosition(3);
        StandIn.waitFor(() -> step(health) != eat);
        target(health, R.id.health_button);
        long washed = SystemClock.uptimeMillis();
        use(health);
        StandIn.waitFor(() -> level() == 17);
        assertEquals(70, StandIn.bimbo("Bella").getInt("hygiene"));
        target(health, R.id.profile_health_tuto);
        assertTrue("the loading veil lifted only at its timeout", SystemClock.uptimeMillis() - washed < 30000);
        ObjectiveActivity objectives = next(health, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(18, level());
        StandIn.waitFor(() -> StandIn.bimbo("Bella").getInt("level") == 3);

        // Level 18: back home to the beauty salon's hairdresser, a new cut paid.
        SalonGenericActivity hair = salon(home(objectives), 0);
        ViewGroup strip = hair.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() > 1);
        tap(((ViewGroup) strip.getChildAt(strip.getChildCount() - 1)).getChildAt(0));
        paid(hair);
        assertEquals(19, level());
        target(hair, R.id.service_buttonAddToCart);
        assertEquals(20, level());

        // Level 20: her objectives point home again, to the fashion shop's shirts; one bought.
        ShopProductsActivity shop = shop(home(next(hair, ObjectiveActivity.class)), false);
        assertEquals(21, level());
        assertEquals(105, StandIn.bimbo("Bella").getJSONArray("owned").getJSONObject(3).getInt("productId"));
        target(shop, R.id.toolbar_info);
        assertEquals(22, level());
        next(shop, ObjectiveActivity.class);
    }

    @Test
    public void fromLevel22TheTourLeadsOnThroughTheTown() throws Exception {
        HomeActivity home = tour(22, 540, 9);

        // Level 22: the game room's bag game; level 23: on to her objectives, level 24: level 4.
        target(home, R.id.adapter_home_action);
        GameActivity room = GameActivityTest.room(shadowOf(home).getNextStartedActivity());
        RTSActivity bag = play(room, 6, RTSActivity.class); // her bag's pairs all found
        GridView grid = bag.findViewById(R.id.rts_gridview);
        StandIn.waitFor(() -> grid.getChildCount() == 16);
        for (int a = 0; a < 16; a++)
            for (int b = a + 1; b < 16; b++)
                if (bag.idGrid.get(a).equals(bag.idGrid.get(b))) {
                    tap(grid.getChildAt(a));
                    tap(grid.getChildAt(b));
                }
        StandIn.waitFor(() -> bag.popup != null && bag.popup.popupWindow != null && bag.popup.getButton(0) != null);
        tap(bag.popup.getButton(0));
        assertEquals(23, level());
        room = GameActivityTest.room(shadowOf(bag).getNextStartedActivity());
        target(room, R.id.content_rl);
        assertEquals(24, level());
        ObjectiveActivity objectives = next(room, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(25, level());
        StandIn.waitFor(() -> StandIn.bimbo("Bella").getInt("level") == 4);

        // Level 25: the menu's parade, where her third note moves the tour on to her objectives.
        menu(objectives, 4);
        ParadeActivity parade = next(objectives, ParadeActivity.class);
        JSONArray votes = StandIn.state().getJSONArray("votes");
        for (int n = votes.length() + 1, end = n + 3; n < end; n++) {
            tap(parade.findViewById(R.id.parade_star_2));
            int count = n;
            StandIn.waitFor(() -> votes.length() == count);
            long t = System.currentTimeMillis() + 500; // her note's answer read: the parade shows the next bimbo
            StandIn.waitFor(() -> System.currentTimeMillis() > t);
        }
        assertEquals(26, level());
        target(parade, R.id.main_menu_1);
        ObjectiveActivity again = next(parade, ObjectiveActivity.class);

        // Level 26: home to the beauty salon's tanning row, another skin tone paid.
        SalonGenericActivity tan = salon(home(again), 3);
        GridView types = tan.findViewById(R.id.service_listViewColor); // another skin type, its second skin
        StandIn.waitFor(() -> types.getChildCount() == 4);
        tap(types.getChildAt(Arrays.asList(tan.skinType).indexOf("bd")).findViewById(R.id.logement_brush_imageViewHair));
        ViewGroup strip = tan.findViewById(R.id.service_linearHair);
        StandIn.waitFor(() -> strip.getChildCount() == 2);
        tap(((ViewGroup) strip.getChildAt(1)).getChildAt(1));
        paid(tan);
        assertEquals(27, level());
        target(tan, R.id.service_buttonAddToCart);
        assertEquals(28, level());
        next(tan, ObjectiveActivity.class);
    }

    @Test
    public void fromLevel28TheTourLeadsThroughTheSupermarketAndTheJobAgency() throws Exception {
        HomeActivity home = tour(28, 790, 20);

        // Level 28: the supermarket's food, where the smoothie alone may go in the basket, the basket paid.
        target(home, R.id.adapter_home_action);
        ShopProductsActivity shop = shop(home, true);
        assertEquals(29, level());
        JSONObject bella = StandIn.bimbo("Bella");
        assertEquals(392, bella.getJSONArray("owned").getJSONObject(4).getInt("productId"));
        target(shop, R.id.toolbar_info);
        assertEquals(30, level());

        // Level 30: her objectives' valid button takes her to level 5.
        ObjectiveActivity objectives = next(shop, ObjectiveActivity.class);
        target(objectives, R.id.validButton);
        assertEquals(31, level());
        StandIn.waitFor(() -> bella.getInt("level") == 5);
        int bo = bella.getInt("bo");

        // Level 31: home to the job agency, where a fast course makes her a saleswoman; level 32: on to her objectives.
        JobActivity agency = next(home(objectives), JobActivity.class);
        tap(GameActivityTest.row(agency.findViewById(R.id.job_list), 0).findViewById(R.id.job_action));
        tap(StandIn.popup(agency, "JobFormationFragment").findViewById(R.id.job_popup_fast_action));
        tap(StandIn.popup(agency, "JobFormationValidFragment").findViewById(R.id.job_popup_valid_action));
        StandIn.waitFor(() -> StandIn.text(StandIn.popup(agency, "JobFormationValidFragment"), R.id.job_popup_valid_msg).startsWith("Formation finie"));
        tap(StandIn.popup(agency, "JobFormationValidFragment").findViewById(R.id.job_popup_valid_action));
        StandIn.waitFor(() -> level() == 32);
        assertEquals(1, bella.getInt("jobId"));
        assertEquals(bo - 600, bella.getInt("bo"));
        tap(StandIn.popup(agency, "JobFormationValidFragment").findViewById(R.id.popup_img_close));
        target(agency, R.id.nav_objectives);
        assertEquals(33, level());
        next(agency, ObjectiveActivity.class);
    }

    @Test
    public void fromLevel33TheTourLeadsThroughTheLibraryAndTheGameRoom() throws Exception {
        HomeActivity home = tour(33, 960, 33);
        JSONObject bella = StandIn.bimbo("Bella");

        // Level 33: the library, where she starts reading a book.
        target(home, R.id.adapter_home_action);
        LibraryActivity library = next(home, LibraryActivity.class);
        tap(library.findViewById(R.id.library_read_button));
        tap(StandIn.popup(library, "readFragment").findViewById(R.id.fragment_simple_valid_button));
        StandIn.waitFor(() -> level() == 34);
        assertEquals("qi", bella.getJSONObject("training").getString("type"));

        // Level 34: her reading's hour over, back home its end popup's step points at her objectives.
        StandIn.later(3600);
        tap(library.findViewById(R.id.fab_back));
        HomeActivity town = next(library, HomeActivity.class);
        StandIn.waitFor(() -> copy(step(town), R.id.adapter_home_action) != null); // the town loaded, the library's door marked again
        tap(StandIn.popup(town, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button));
        assertEquals(2, bella.getInt("iq"));
        assertEquals(35, level());
        target(town, R.id.monitor_icon);
        assertEquals(36, level());

        // Level 36: home to the game room, where the typewriter alone may be played.
        int bo = bella.getInt("bo");
        GameActivity room = GameActivityTest.room(shadowOf(home(next(town, ObjectiveActivity.class))).getNextStartedActivity());
        JeuxKemoActivity kemo = play(room, 7, JeuxKemoActivity.class);
        StandIn.waitFor(() -> ReflectionHelpers.getField(kemo, "editText") != null);
        EditText keys = ReflectionHelpers.getField(kemo, "editText");
        for (int i = kemo.userWord.length(); i < 9; i++) keys.append("PAILLETTE".substring(i, i + 1)); // its first word, its first letter given
        String won = kemo.getString(R.string.GAMES_MODEL_WIN, "+50 BO\n+1 BA");
        StandIn.waitFor(() -> kemo.popup != null && GameActivityTest.viewWithText(kemo.popup.popup, won) != null);
        tap(kemo.popup.getButton(0));
        assertEquals(37, level());
        assertEquals(bo - 10 + 50, bella.getInt("bo"));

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
        HomeActivity home = tour(39, 2000, 39);
        JSONObject bella = StandIn.bimbo("Bella");

        // Level 39: the estate agent's door, its first home the one marked, where she can only rent (the buy button is hidden).
        target(home, R.id.adapter_home_action);
        ImmoActivity agent = next(home, ImmoActivity.class);
        RecyclerView homes = agent.findViewById(R.id.immo_list);
        StandIn.waitFor(() -> homes.getChildCount() > 0);
        tap(homes.getChildAt(0).findViewById(R.id.adapter_immo_layout));
        View offer = StandIn.popup(agent, "immoFragment");
        assertEquals(View.GONE, offer.findViewById(R.id.fragment_simple_ok_cancel_button_cancel).getVisibility());
        tap(offer.findViewById(R.id.fragment_simple_ok_cancel_button_ok));
        tap(StandIn.popup(agent, "SimpleFragment").findViewById(R.id.popup_img_close));
        assertEquals(40, level());
        assertEquals(1, bella.getInt("housingId"));
        assertEquals(2000 - 30, bella.getInt("bo"));

        // Level 40: the agent's screen leads on to her objectives; level 41: the menu's challenges.
        target(agent, R.id.immo_end_button);
        assertEquals(41, level());
        ObjectiveActivity objectives = next(agent, ObjectiveActivity.class);
        menu(objectives, 2);
        DefiActivity defis = next(objectives, DefiActivity.class);
        RecyclerView rivals = defis.findViewById(R.id.defi_listViewDefi);
        StandIn.waitFor(() -> rivals.getChildCount() > 0);
        tap(rivals.getChildAt(0).findViewById(R.id.defi_editTextBid));
        ArrayList<View> found = new ArrayList<>(); // at this step the stake's wheel holds 0 alone
        StandIn.popup(defis, "SimpleFragment").findViewsWithText(found, defis.getString(R.string.DEFI_POPUP_BTN, 0), View.FIND_VIEWS_WITH_TEXT);
        tap(found.get(0));
        StandIn.waitFor(() -> level() == 42);
        JSONArray challenges = StandIn.state().getJSONArray("challenges");
        JSONObject sent = challenges.getJSONObject(challenges.length() - 1);
        assertEquals(bella.getInt("id"), sent.getInt("bimboId"));
        assertEquals(0, sent.getInt("stake"));

        // Level 42: on to her objectives, whose level-43 step points home.
        target(defis, R.id.activity_objective);
        assertEquals(43, level());
        ObjectiveActivity end = next(defis, ObjectiveActivity.class);
        StandIn.waitFor(() -> copy(step(end), R.id.toolbar_home) != null);
    }

    @Test
    public void fromLevel43TheTourLeadsThroughTheDecoShopAndHerHome() throws Exception {
        HomeActivity home = tour(43, 1970, 39);
        JSONObject bella = StandIn.bimbo("Bella");

        // Level 43: the deco shop's door, its category of her level, a lamp in the basket, paid.
        target(home, R.id.adapter_home_action);
        ShopProductsActivity shop = shop(home, false);
        assertEquals(44, level());
        assertEquals(1970 - 200, bella.getInt("bo"));
        assertEquals(402, bella.getJSONArray("owned").getJSONObject(bella.getJSONArray("owned").length() - 1).getInt("productId"));

        // Level 44: the menu's home, its second room's decoration, where the lamp is placed and saved.
        menu(shop, 1);
        HousingActivity housing = next(shop, HousingActivity.class);
        target(housing, R.id.housing_action_deco);
        DecoActivity deco = next(housing, DecoActivity.class);
        target(deco, View.NO_ID); // the objects' category
        target(deco, View.NO_ID); // the lamp
        StandIn.waitFor(() -> deco.getSelectedObject() != null);
        tap(deco.findViewById(R.id.deco_buttonSave));
        StandIn.waitFor(() -> bella.optJSONArray("placed") != null);
        JSONArray placed = bella.getJSONArray("placed"); // the lamp, beside her own figure and her boyfriend's
        JSONObject lamp = null;
        for (int i = 0; i < placed.length(); i++) if (placed.getJSONObject(i).getInt("productId") == 402) lamp = placed.getJSONObject(i);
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
        target(objectives, R.id.tutorial_end);
        assertEquals(48, level());
        StandIn.popup(Robolectric.buildActivity(HomeActivity.class).setup().get(), "RegistrationFragment");
        assertEquals(-1, level());
    }

    /** Taps the first product of the product popup. */
    private static void use(FragmentActivity screen) throws Exception {
        RecyclerView products = StandIn.popup(screen, "ProductUseFragment").findViewById(R.id.product_use_list);
        StandIn.waitFor(() -> products.getChildCount() > 0);
        tap(products.getChildAt(0));
    }
}
