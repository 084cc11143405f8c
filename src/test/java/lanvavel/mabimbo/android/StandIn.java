package lanvavel.mabimbo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import lanvavel.mabimbo.android.activities.ApplicationActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.helpers.network.Request;
import lanvavel.mabimbo.android.models.Entities.Site;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.lib.Global;
import lanvavel.mabimbo.android.old.lib.event.Event;
import lanvavel.mabimbo.android.old.lib.event.EventEaster;
import lanvavel.mabimbo.android.old.lib.event.EventEasterNew;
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

    /**
     * Points the client at the stand-in, whose state starts again from its data file. The new stack's
     * request header, which keeps the application that made it (and the account stored there), is
     * made again on this test's.
     */
    public static synchronized void connect() throws Exception {
        settle();
        if (server == null) {
            server = GameServer.start();
        } else {
            server.reset();
        }
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Global.setTarget(Global.URL_DEV_GAETAN_STABLE);
        Site.setTargetUrl(Global.getSiteUrl());
        Global.initUrl();
        Request.getInstance(RuntimeEnvironment.getApplication(), true);
        for (Class<?> singleton : new Class<?>[]{Event.class, EventEaster.class, EventEasterNew.class}) { // as in a new process
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        Event.hasEventChristmas = false;
        ApplicationActivity.Companion.getSState().clear(); // lists' scroll positions kept by screen
        Picasso images = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        if (images != null) { // its pictures still on their way would reach the last test's screens
            ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
            ReflectionHelpers.<HandlerThread>getField(ReflectionHelpers.getField(images, "dispatcher"), "dispatcherThread").quit();
        }
        Event.wasSeenEventChristmas = false;
    }

    /**
     * Waits until this sandbox's requests (old stack and new) have ended and been answered. A test run in a sandbox of
     * its own (another graphics mode) calls it at its end, as the next test's connect, in another sandbox, can't.
     */
    public static void settle() throws Exception {
        FutureTask<Object> drained = new FutureTask<>(() -> null); // the last test's old-stack requests (one queue per process) end first
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(30, TimeUnit.SECONDS);
        Request last = ReflectionHelpers.getStaticField(Request.class, "_instance");
        if (last != null) { // and its new-stack calls, answered before this test's header is made (an answer read the last test's account)
            waitFor(() -> last.getClient().getDispatcher().getRunningCallCount() + last.getClient().getDispatcher().getQueuedCallCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
    /** The stand-in's state, to arrange a test and to check what a test changed. */
    public static JSONObject state() {
        return server.data;
    }

    /** A bimbo of the stand-in's state, by name. */
    public static JSONObject bimbo(String name) {
        JSONArray bimbos = server.data.optJSONArray("bimbos");
        for (int i = 0; i < bimbos.length(); i++) {
            if (name.equals(bimbos.optJSONObject(i).optString("name"))) {
                return bimbos.optJSONObject(i);
            }
        }
        return null;
    }

    /** Moves the stand-in's clock on (timed activities, auctions, days). */
    public static void later(long seconds) {
        GameServer.skew += seconds;
    }

    /**
     * Stores the account where the app keeps the player's credentials, so the new stack logs in by itself.
     */
    public static void storeAccount() {
        RuntimeEnvironment.getApplication().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit()
                .putString("email", EMAIL).putString("password", PASSWORD).commit();
    }

    /**
     * Logs in from the launcher with the stand-in's account, as a player does, and opens the screen
     * that the log-in starts (Home).
     */
    public static HomeActivity home() throws Exception {
        return home(EMAIL, PASSWORD);
    }

    /**
     * Logs in from the launcher as this player and opens the screen that the log-in starts (Home). The
     * stored account is wiped first, as a disconnection does, so that the launcher doesn't log in by itself.
     */
    public static HomeActivity home(String email, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("bimboMobile", Context.MODE_PRIVATE).edit()
                .remove("email").remove("password").commit();
        ConnexionActivity login = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.connexion_email)).setText(email);
        ((EditText) login.findViewById(R.id.connexion_password)).setText(password);
        login.findViewById(R.id.connexion_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Waits for the popup (a fragment) shown under this tag to have its view, and gives the view. */
    public static View popup(FragmentActivity activity, String tag) throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        waitFor(() -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null);
        return fragments.findFragmentByTag(tag).getView();
    }

    /** Taps the new stack's drawer entry with this label, and gives the intent that it starts, if any. */
    public static Intent drawer(Activity activity, int label) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        waitFor(() -> {
            activity.findViewById(R.id.drawer_left).findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of the TextView under this id in the view. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper, moving its clock (Picasso delivers after a delay), until the condition
     * holds (the client answers on background threads).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
