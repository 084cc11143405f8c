/*
 * Simulates a GCM push as the system delivers it. A RECEIVE broadcast goes to the app's package,
 * and the main looper is idled so the receiver runs. The service intent the receiver started is
 * then taken and passed to GcmIntentService.handleIntent. The tests read what the service posted
 * through the shadow NotificationManager, keyed by notification id.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.lib.GcmIntentService;

/**
 * A push message, delivered to the receiver as the system does, becomes a status-bar notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the system notification manager, which exposes posted notifications by id and
     * their count.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /** Sends a GCM intent to the receiver, then runs the service that it starts, as the system would. */
    private void push(Intent extras) {
        // Category and package are both set to the app's own, so the broadcast reaches the app's
        // receiver.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Fails early if the receiver started any service other than GcmIntentService.
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    private static String text(Notification n) {
        // The message text is read from the big-text extra; the title is checked separately.
        return n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void aMessageIsNotifiedUnderItsUidAndItsTapOpensTheLogin() throws Exception {
        // The uid "42" becomes notification id 42.
        push(new Intent().putExtra("message", "Ta tenue a gagné le défi !").putExtra("uid", "42"));

        Notification n = notifications.getNotification(42);
        assertEquals(app.getString(R.string.GAME_NAME), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ta tenue a gagné le défi !", text(n));
        // Sending the content intent and idling the looper is expected to start ConnexionActivity.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConnexionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMessageWithoutUidAndASendErrorUseId0() throws Exception {
        push(new Intent().putExtra("message", "Nouvelle collection en boutique"));
        assertEquals("Nouvelle collection en boutique", text(notifications.getNotification(0)));

        // A send_error push has no uid, so id 0 is used again: the count stays 1 and the text
        // under id 0 becomes "0".
        push(new Intent().putExtra("message_type", "send_error"));
        assertEquals(1, notifications.size());
        assertEquals("0", text(notifications.getNotification(0)));
    }
}
