/*
 * Checks, in landscape, that HomeActivity and ShopIndexActivity each show only their own floating
 * buttons and side menu from the shared chrome. isShown needs the view and all its parents to be
 * visible, so a button that is inflated but hidden fails assertTrue and passes assertFalse.
 * assertNull checks that a side menu is absent from the screen's views altogether. The second
 * screen is built straight from an intent, with home as its context.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.shop.ShopIndexActivity;

/**
 * The chrome that both stacks inflate from activity_main: each screen shows only its own stack's
 * floating buttons and side menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ChromeTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
    }

    @Test
    public void eachStackShowsOnlyItsOwnFloatingButtonsAndSideMenu() throws Exception {
        HomeActivity home = StandIn.home();
        assertTrue(home.findViewById(R.id.fab_menu).isShown());
        assertFalse(home.findViewById(R.id.btn_group_left_top).isShown());
        assertNotNull(home.findViewById(R.id.drawer_left));
        assertNull(home.findViewById(R.id.slide));

        // The shop index is opened on shop s-1.
        Intent intent = new Intent(home, ShopIndexActivity.class).putExtra("shopId", "s-1");
        Activity shop = Robolectric.buildActivity(ShopIndexActivity.class, intent).setup().get();
        assertTrue(shop.findViewById(R.id.fab_menu_id).isShown());
        assertFalse(shop.findViewById(R.id.fab).isShown());
        assertNotNull(shop.findViewById(R.id.slide));
        assertNull(shop.findViewById(R.id.drawer_left));
    }
}
