/*
 * Drives the housing screens through Robolectric and checks both what they show and what they
 * write into the JSON records that StandIn hands out. Before each test, connect opens a StandIn
 * session and adds product 702 to the ana record's owned list. Tests then read that record, or
 * StandIn.state(), after a screen acts, to check what it saved. The helpers housing and deco build
 * an activity and block in StandIn.waitFor until its list or scene has filled, so the asserts that
 * follow read loaded views. The helper touch feeds motion events straight into the DecoActivity
 * scene view. The tests cover arranging and saving a room, voting on another bimbo's home, the
 * hairdresser object, a trip's room opened from Home, and leaving the decoration screen before and
 * after the session is back.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static lanvavel.mabimbo.android.GameActivityTest.row;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.profiles.HousingActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.ProfilLogementBrushActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.BackgroundGC;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.ObjetsGC;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

/**
 * Her home (menu Logement): her rooms, an object placed and saved in one of them, a note for another bimbo's home;
 * on a trip, the trip's scenery from Home's town.
 */
@RunWith(RobolectricTestRunner.class)
public class HousingTest {

    /**
     * The JSON record the tests edit before opening a screen and read afterwards to see what the
     * screen stored.
     */
    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        ana = StandIn.bimbo("Ana");
        // One owned unit of product 702, which the decoration grid later shows as "x1" and which
        // the first test places and saves.
        ana.getJSONArray("owned").put(new JSONObject().put("buyId", 1).put("productId", 702).put("quantity", 1));
    }

    private static HousingActivity housing(Intent intent) throws Exception {
        HousingActivity housing = Robolectric.buildActivity(HousingActivity.class, intent).setup().visible().get();
        // The room rows appear only after the activity is shown, so callers wait for the first
        // child before reading the list.
        StandIn.waitFor(() -> ((RecyclerView) housing.findViewById(R.id.housing_list)).getChildCount() > 0);
        return housing;
    }

    /**
     * With no bimboId extra the screen shows the connected bimbo's own home;
     * aNoteForAnotherBimbosFavouriteHomeIsCountedOnce adds bimboId 2 to open another's.
     */
    private static Intent mine() {
        return new Intent(RuntimeEnvironment.getApplication(), HousingActivity.class);
    }

    private static DecoActivity deco(Intent intent) throws Exception {
        return deco(Robolectric.buildActivity(DecoActivity.class, intent));
    }

    private static DecoActivity deco(ActivityController<DecoActivity> screen) throws Exception {
        DecoActivity deco = screen.setup().visible().get();
        GridView grid = deco.findViewById(R.id.deco_gridView);
        // The wait needs both a filled category grid and more than four components in the game
        // view, which the tests take as the sign that the scene is in place before they read it.
        StandIn.waitFor(() -> grid.getChildCount() > 0 && deco.getMiniGameView().getComponents().size() > 4);
        return deco;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Down time and event time are the same instant and meta state is 0. The event goes straight
     * to the game view's onTouchEvent rather than through the window.
     */
    private static void touch(DecoActivity deco, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        deco.getMiniGameView().onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void sheListsHerRoomsPlacesAnObjectAndFindsItWhereSheLeftIt() throws Exception {
        HomeActivity home = StandIn.home();
        home.findViewById(R.id.fab_menu).performClick();
        ((RecyclerView) StandIn.popup(home, "MenuPopupFragment").findViewById(R.id.menu_popup_list)).getChildAt(1).performClick();
        HousingActivity housing = housing(shadowOf(home).getNextStartedActivity());
        RecyclerView rooms = housing.findViewById(R.id.housing_list);
        assertEquals(7, rooms.getAdapter().getItemCount());
        assertEquals("Salon", text(rooms.getChildAt(0), R.id.housing_title));

        // The deco button of the first room starts DecoActivity. The same intent is kept in again
        // so the room can be reopened later to check the save.
        rooms.getChildAt(0).findViewById(R.id.housing_deco).performClick();
        Intent again = shadowOf(housing).getNextStartedActivity();
        DecoActivity deco = deco(again);
        GridView grid = deco.findViewById(R.id.deco_gridView);
        grid.getChildAt(0).performClick(); // the objects' category
        StandIn.waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.deco_texteViewNb) != null);
        assertEquals("x1", text(grid.getChildAt(0), R.id.deco_texteViewNb));
        grid.getChildAt(0).performClick();
        StandIn.waitFor(() -> deco.getSelectedObject() != null);
        ObjetsGC piano = deco.getSelectedObject();
        // Touching 5 px inside the object's top-left corner makes the down event land on it.
        // startX is the scene position before the drag.
        float x = piano.mRect.left + 5, y = piano.mRect.top + 5, startX = piano.rootX;
        touch(deco, MotionEvent.ACTION_DOWN, x, y);
        touch(deco, MotionEvent.ACTION_MOVE, x + 40, y + 20);
        touch(deco, MotionEvent.ACTION_UP, x + 40, y + 20);
        // A 40 px screen drag moves rootX by 40 divided by globalRatio. For example, with a ratio
        // of 2 the object moves 20 scene units.
        assertEquals(startX + 40 / deco.globalRatio, piano.rootX, 0.01);

        deco.findViewById(R.id.deco_buttonSave).performClick();
        // The first button of the save popup confirms, and the placed array then appears on the
        // record once the save has gone through.
        deco.popup.getButton(0).performClick();
        StandIn.waitFor(() -> ana.optJSONArray("placed") != null);
        JSONArray placed = ana.getJSONArray("placed");
        JSONObject saved = null;
        // If several entries carry product 702 the last one wins. If none does, saved stays null
        // and the next line fails with a NullPointerException.
        for (int i = 0; i < placed.length(); i++) if (placed.getJSONObject(i).getInt("productId") == 702) saved = placed.getJSONObject(i);
        assertEquals(1, saved.getInt("sceneryId"));
        // Saved coordinates are whole numbers, so the float positions are cast and compared as
        // truncated ints.
        assertEquals((int) piano.rootX, saved.getInt("x"));
        assertEquals((int) piano.rootY, saved.getInt("y"));

        // Reopening with the same intent rebuilds the scene from the saved placement. The object
        // is found by the key stored in the record, and its position must equal the saved ints
        // exactly.
        DecoActivity next = deco(again);
        ObjetsGC back = null;
        for (GameComponent c : next.getMiniGameView().getComponents())
            if (c instanceof ObjetsGC && ((ObjetsGC) c).getId().equals(saved.getString("key"))) back = (ObjetsGC) c;
        assertEquals(saved.getInt("x"), back.rootX, 0);
        assertEquals(saved.getInt("y"), back.rootY, 0);
    }

    @Test
    public void aNoteForAnotherBimbosFavouriteHomeIsCountedOnce() throws Exception {
        StandIn.home();
        Intent intent = mine().putExtra("bimboId", 2);
        HousingActivity bianca = housing(intent);
        RecyclerView rooms = bianca.findViewById(R.id.housing_list);
        // The votes array is read once, and it is the same object the screen appends to, so its
        // length can be compared before and after each click.
        JSONArray votes = StandIn.state().getJSONArray("votes");
        int before = votes.length();
        StandIn.waitFor(() -> row(rooms, 6).findViewById(R.id.housing_star_2).hasOnClickListeners()); // her notes read
        row(rooms, 6).findViewById(R.id.housing_star_2).performClick(); // the chalet: not the home that she presents
        // A star on a room that is not the one she presents opens a wrong-type message, and the
        // next assert checks that no vote was added.
        assertEquals(bianca.getString(R.string.PROFIL_VOTE_WRONG_TYPE), text(StandIn.popup(bianca, "SimpleFragment"), R.id.fragment_simple_description));
        assertEquals(before, votes.length());

        View villa = row(rooms, 5);
        assertEquals("Villa de plage", text(villa, R.id.housing_title));
        assertEquals(View.VISIBLE, villa.findViewById(R.id.housing_stars).getVisibility());
        villa.findViewById(R.id.housing_star_2).performClick();
        StandIn.waitFor(() -> votes.length() == before + 1);
        JSONObject vote = votes.getJSONObject(before);
        // Star index 2 gives note 3, so the new entry reads voter 1, bimbo 2, type 4, note 3.
        assertEquals("1 2 4 3", vote.getInt("voterId") + " " + vote.getInt("bimboId") + " " + vote.getInt("type") + " " + vote.getInt("note"));
        // After voting, the star loses its click listener, which is what keeps a second click from
        // counting.
        StandIn.waitFor(() -> !row(rooms, 5).findViewById(R.id.housing_star_2).hasOnClickListeners());

        RecyclerView again = housing(intent).findViewById(R.id.housing_list); // her note, read back
        // A fresh screen shows the stored note through the star images, and the vote count stays
        // at before + 1, so opening the screen adds no vote.
        StandIn.waitFor(() -> R.drawable.vote_stars_off_0 == shadowOf(((ImageButton) row(again, 5).findViewById(R.id.housing_star_0)).getDrawable()).getCreatedFromResId());
        assertEquals(before + 1, votes.length());
    }

    @Test
    public void theHairdresserPlacedInHerSalonGivesHerTheHaircutSheChooses() throws Exception {
        ana.getJSONArray("owned").put(new JSONObject().put("buyId", 2).put("productId", 701).put("quantity", 1));
        // Product 701 is already placed in scenery 1 under key "701-1", so the salon's action
        // lists it as the only object.
        ana.put("placed", new JSONArray().put(new JSONObject().put("sceneryId", 1).put("key", "701-1").put("productId", 701)));
        StandIn.home();
        HousingActivity housing = housing(mine());
        row(housing.findViewById(R.id.housing_list), 0).findViewById(R.id.housing_action).performClick();
        RecyclerView objects = StandIn.popup(housing, "HousingProductFragment").findViewById(R.id.housing_product_list);
        StandIn.waitFor(() -> objects.getChildCount() == 1);
        objects.getChildAt(0).findViewById(R.id.housing_product_item).performClick();
        StandIn.waitFor(() -> shadowOf(housing).peekNextStartedActivity() != null);

        // The screen that the object's click started is built from the intent HousingActivity
        // queued.
        ProfilLogementBrushActivity brush = Robolectric.buildActivity(ProfilLogementBrushActivity.class, shadowOf(housing).getNextStartedActivity()).setup().visible().get();
        GridView hairs = brush.findViewById(R.id.profilLogement_listViewHairs);
        StandIn.waitFor(() -> hairs.getChildCount() == 3);
        hairs.getChildAt(1).findViewById(R.id.logement_brush_imageViewHair).performClick();
        brush.findViewById(R.id.fab_valid_id).performClick();
        // The hair colour is read from the record and expected to be unchanged, so only hairId
        // decides the picture: the second of three hairs gives 5, and the path reads
        // "/img/hair/5/normal/" plus the colour id and ".png".
        int color = ana.getJSONObject("haircut").getInt("hairColorId");
        StandIn.waitFor(() -> ana.getJSONObject("haircut").getInt("hairId") == 5);
        assertEquals("/img/hair/5/normal/" + color + ".png", ana.getJSONObject("layers").getJSONObject("hairF").get("picture"));
    }

    @Test
    public void onHerKenyaTripHomesLodgeOpensTheTripsScenery() throws Exception {
        // The trip entry in the record is what makes Home's town list hold three places and put
        // the lodge at position 1.
        ana.put("trip", new JSONObject().put("destId", 1).put("level", 1).put("room", 2));
        HomeActivity home = StandIn.home();
        RecyclerView towns = home.findViewById(R.id.home_town);
        StandIn.waitFor(() -> towns.getAdapter().getItemCount() == 3 && towns.findViewHolderForAdapterPosition(1) != null);
        towns.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.adapter_home_action).performClick(); // "Mon lodge"
        DecoActivity deco = deco(shadowOf(home).getNextStartedActivity());
        assertEquals(11, (int) deco.sceneryId);
        BackgroundGC shown = (BackgroundGC) deco.getMiniGameView().getComponents().get(0);
        // The top-left pixel must equal the picture path's hashCode with the alpha byte forced to
        // 0xff, which ties the background bitmap to that exact path.
        assertEquals(0xff000000 | "/img/scenery-chambre-hotel-kenya.png".hashCode(), shown.getBitmap().getPixel(0, 0));
    }

    @Test
    public void sheLeavesHerSalonsDecorationBeforeHerSessionIsBackThenAfterPlacingObjectsOfTwoCategories() throws Exception {
        // Product 704 is added to the catalogue in category 11 and to the owned list, so the
        // salon's objects fall into two categories of one item each.
        StandIn.state().getJSONArray("products").put(new JSONObject().put("id", 704).put("name", "Vase").put("category", 11).put("type", "deco"));
        ana.getJSONArray("owned").put(new JSONObject().put("buyId", 2).put("productId", 704).put("quantity", 1));
        Bimbo.Companion.getInstance().clear(); // as in a new process: the screen comes back before her session
        // Only the stored account is put back, so the activity starts with no bimbo loaded.
        StandIn.storeAccount();
        Intent salon = new Intent(RuntimeEnvironment.getApplication(), DecoActivity.class).putExtra("sceneryId", 1);
        // create, start and resume without visible, so the back key arrives while the screen is
        // still waiting for the session.
        ActivityController<DecoActivity> early = Robolectric.buildActivity(DecoActivity.class, salon).create().start().resume();
        early.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); // she leaves at once, her session asked for
        assertTrue(early.get().isFinishing());
        early.pause().stop().destroy();
        // No game view was ever made, and destroying the activity in that state must not fail.
        assertNull(early.get().getMiniGameView()); // left without a game view ever made

        StandIn.home(); // she logs in again
        ActivityController<DecoActivity> later = Robolectric.buildActivity(DecoActivity.class, salon);
        DecoActivity deco = deco(later);
        GridView grid = deco.findViewById(R.id.deco_gridView);
        for (int category = 0; category < 2; category++) { // an object of each category: a scroll state kept for each
            deco.findViewById(R.id.deco_buttonTab1).performClick();
            // The first tab shows the two categories. The wait for a grid of two with no count
            // text makes sure the category list, and not an object list, is on screen before the
            // click.
            StandIn.waitFor(() -> grid.getChildCount() == 2 && grid.getChildAt(0).findViewById(R.id.deco_texteViewNb) == null);
            grid.getChildAt(category).performClick();
            StandIn.waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.deco_texteViewNb) != null);
            ObjetsGC before = deco.getSelectedObject();
            grid.getChildAt(0).performClick();
            // Each round must select a new object, so both categories end up with a placed object.
            StandIn.waitFor(() -> deco.getSelectedObject() != before);
        }
        deco.findViewById(R.id.deco_buttonReturn).performClick();
        // Leaving with unplaced changes asks for confirmation, and ok closes the screen without
        // saving.
        StandIn.popup(deco, "SimpleOkCancelFragment").findViewById(R.id.fragment_simple_ok_cancel_button_ok).performClick(); // unsaved
        assertTrue(deco.isFinishing());
        later.pause().stop().destroy(); // drops both scroll states
    }
}
