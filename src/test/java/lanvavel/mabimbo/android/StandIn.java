package lanvavel.mabimbo.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.lib.Global;
import server.GameServer;

/**
 * Points the client at the stand-in game server (one per test JVM), on the dev-stable target.
 */
public final class StandIn {

    public static final String EMAIL = "ana@example.org";
    public static final String PASSWORD = "ana-pass-1";

    private static GameServer server;

    private StandIn() {
    }

    public static synchronized void connect() throws Exception {
        if (server == null) {
            server = GameServer.start();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Global.setTarget(Global.URL_DEV_GAETAN_STABLE);
        Site.setTargetUrl(Global.getSiteUrl());
        Global.initUrl();
    }

    /**
     * Stores the account where the app keeps the player's credentials, so the new stack logs in by itself.
     */
    public static void storeAccount() {
        RuntimeEnvironment.getApplication().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit()
                .putString("email", EMAIL).putString("password", PASSWORD).commit();
    }

    /**
     * Runs the main looper, moving its clock (Picasso delivers after a delay), until the condition
     * holds (the client answers on background threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
