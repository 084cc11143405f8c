/*
 * Logs in through StandIn and checks the home screen: the town strip's 17 entries, the empty first
 * slot and the shop in the second, and the level in the toolbar. It also checks the city menu
 * popup, and that the shop's action starts ShopIndexActivity for shop "s-1".
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;

/**
 * The home hub after the login: the town strip from the server's list, the bimbo, the toolbar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class HomeActivityTest {

    @Test
    public void homeShowsTheServersTownsAndTheBimboAndATownOpensItsScreen() throws Exception {
        StandIn.connect();
        HomeActivity home = StandIn.home();
        RecyclerView strip = home.findViewById(R.id.home_town);
        ImageView bimbo = home.findViewById(R.id.home_bimbo);
        // Child 1 must be laid out and the bimbo image loaded before the drawables and
        // visibilities below are read.
        StandIn.waitFor(() -> strip.getChildCount() > 1 && strip.getChildAt(1).getWidth() > 0 && bimbo.getDrawable() != null);

        assertEquals(17, strip.getAdapter().getItemCount());
        // Position 0 is an empty slot whose action is hidden; position 1 is the shop.
        View empty = strip.getChildAt(0), shop = strip.getChildAt(1);
        assertNotNull(((ImageView) shop.findViewById(R.id.adapter_home_image)).getDrawable());
        assertEquals(View.GONE, empty.findViewById(R.id.adapter_home_action).getVisibility());
        assertEquals("Niv. 3", ((TextView) home.findViewById(R.id.toolbar_level)).getText().toString());

        home.findViewById(R.id.toolbar_home).performClick();
        // Runs the work queued on the main looper, so the menu fragment is attached before its
        // view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = StandIn.popup(home, "MenuCityFragment").findViewById(R.id.menu_city_list);
        // As in the strip, the menu's first row is hidden and the second is the shop.
        assertEquals(View.GONE, menu.getChildAt(0).getVisibility());
        assertEquals("Boutique", ((TextView) menu.getChildAt(1).findViewById(R.id.menu_list_text)).getText().toString());

        shop.findViewById(R.id.adapter_home_action).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("s-1", next.getStringExtra("shopId"));
    }
}
