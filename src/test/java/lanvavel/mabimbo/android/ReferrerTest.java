/*
 * Checks that a new player's account records the install referrer. It is "0" when no referrer
 * broadcast has arrived. It is the broadcast's referrer string after an INSTALL_REFERRER intent
 * has been delivered. Accounts are created and read through StartTest's helpers.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The install referrer that the store broadcasts is kept with the account of the new player.
 */
@RunWith(RobolectricTestRunner.class)
public class ReferrerTest {

    @Test
    public void aNewPlayerIsStoredWithTheStoresReferrerElseWithZero() throws Exception {
        StandIn.connect();
        StartTest.newPlayer("Bella");
        assertEquals("0", StartTest.accountOf("Bella").getString("referrer"));

        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=magazine&utm_medium=banner"));
        // Idling the main looper delivers the broadcast before Carla is created.
        shadowOf(Looper.getMainLooper()).idle();
        StartTest.newPlayer("Carla");
        assertEquals("utm_source=magazine&utm_medium=banner",
                StartTest.accountOf("Carla").getString("referrer"));
    }
}
