package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.profiles.HousingActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.DecoActivity;
import lanvavel.mabimbo.android.old.activities.profil.logementVoyage.deco.ObjetsGC;
import lanvavel.mabimbo.android.old.lib.interfaces.GameComponent;

/**
 * Her home (menu Logement): her rooms, an object placed and saved in one of them, a note for another bimbo's home.
 */
@RunWith(RobolectricTestRunner.class)
public class HousingTest {

    private JSONObject ana;

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        ana = StandIn.bimbo("Ana");
        ana.getJSONArray("owned").put(new JSONObject().put("buyId", 1).put("productId", 602).put("quantity", 1));
    }

    private static HousingActivity housing(Intent intent) throws Exception {
        HousingActivity housing = Robolectric.buildActivity(HousingActivity.class, intent).setup().visible().get();
        RecyclerView rooms = housing.findViewById(R.id.housing_list);
        StandIn.waitFor(() -> rooms.getChildCount() > 0);
        return housing;
    }

    private static DecoActivity deco(Intent intent) throws Exception {
        DecoActivity deco = Robolectric.buildActivity(DecoActivity.class, intent).setup().visible().get();
        GridView grid = deco.findViewById(R.id.deco_gridView);
        StandIn.waitFor(() -> grid.getChildCount() > 0 && deco.getMiniGameView().getComponents().size() > 4);
        return deco;
    }

    private static void touch(DecoActivity deco, int action, float x, float y) {
        deco.getMiniGameView().onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    @Test
    public void sheListsHerRoomsPlacesAnObjectAndFindsItWhereSheLeftIt() throws Exception {
        HomeActivity home = StandIn.home();
        home.findViewById(R.id.fab_menu).performClick();
        ((RecyclerView) StandIn.popup(home, "MenuPopupFragment").findViewById(R.id.menu_popup_list)).getChildAt(1).performClick();
        HousingActivity housing = housing(shadowOf(home).getNextStartedActivity());
        RecyclerView rooms = housing.findViewById(R.id.housing_list);
        assertEquals(7, rooms.getAdapter().getItemCount());
        assertEquals("Salon", ((TextView) rooms.getChildAt(0).findViewById(R.id.housing_title)).getText().toString());

        rooms.getChildAt(0).findViewById(R.id.housing_deco).performClick();
        Intent again = shadowOf(housing).getNextStartedActivity();
        DecoActivity deco = deco(again);
        GridView grid = deco.findViewById(R.id.deco_gridView);
        grid.getChildAt(0).performClick(); // the objects' category
        StandIn.waitFor(() -> grid.getChildCount() == 1 && grid.getChildAt(0).findViewById(R.id.deco_texteViewNb) != null);
        assertEquals("x1", ((TextView) grid.getChildAt(0).findViewById(R.id.deco_texteViewNb)).getText().toString());
        grid.getChildAt(0).performClick();
        StandIn.waitFor(() -> deco.getSelectedObject() != null);
        ObjetsGC piano = deco.getSelectedObject();
        float x = piano.mRect.left + 5, y = piano.mRect.top + 5, startX = piano.rootX;
        touch(deco, MotionEvent.ACTION_DOWN, x, y);
        touch(deco, MotionEvent.ACTION_MOVE, x + 40, y + 20);
        touch(deco, MotionEvent.ACTION_UP, x + 40, y + 20);
        assertEquals(startX + 40 / deco.globalRatio, piano.rootX, 0.01);

        deco.findViewById(R.id.deco_buttonSave).performClick();
        deco.popup.getButton(0).performClick();
        StandIn.waitFor(() -> ana.optJSONArray("placed") != null);
        JSONObject saved = null;
        for (int i = 0; i < ana.getJSONArray("placed").length(); i++)
            if (ana.getJSONArray("placed").getJSONObject(i).getInt("productId") == 602) saved = ana.getJSONArray("placed").getJSONObject(i);
        assertEquals(1, saved.getInt("sceneryId"));
        assertEquals((int) piano.rootX, saved.getInt("x"));
        assertEquals((int) piano.rootY, saved.getInt("y"));

        DecoActivity next = deco(again);
        ObjetsGC back = null;
        for (GameComponent c : next.getMiniGameView().getComponents())
            if (c instanceof ObjetsGC && ((ObjetsGC) c).getId().equals(saved.getString("key"))) back = (ObjetsGC) c;
        assertEquals(saved.getInt("x"), back.rootX, 0);
        assertEquals(saved.getInt("y"), back.rootY, 0);
    }
}
