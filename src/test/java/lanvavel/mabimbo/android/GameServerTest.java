/*
 * Logs in to the server that StandIn runs and reads the bimbo back through both request stacks.
 * The old-stack tests fill ConnexionActivity's email and password and read ConnexionModel's
 * CustomMap result at once. The new-stack tests store the account first, let BimboModel load
 * through the Request singleton and wait until Host.loaded is set. StandIn.connect runs before
 * every test.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanvavel.mabimbo.android.helpers.JSONMap;
import lanvavel.mabimbo.android.helpers.network.Request;
import lanvavel.mabimbo.android.models.ApplicationModel;
import lanvavel.mabimbo.android.models.BimboModel;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionModel;
import lanvavel.mabimbo.android.old.lib.CustomMap;

/**
 * Both request stacks of the client log in to the stand-in game server and read the bimbo back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
    }

    @Test
    public void theOldStackLogsInAndReadsTheBimbo() {
        ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).get();
        activity.email = StandIn.EMAIL;
        activity.password = StandIn.PASSWORD;
        ConnexionModel model = new ConnexionModel(activity);

        // modelCall hands back its CustomMap directly, so the assertions follow without any wait.
        CustomMap result = model.modelCall(model.CALL_CONNEXION);

        assertEquals(Integer.valueOf(1), result.getInteger("bimboId"));
        assertEquals("Ana", result.getString("bimboName"));
        assertEquals(Integer.valueOf(3), result.getInteger("bimboLevel"));
    }

    @Test
    public void theOldStackGetsTheErrorOfAWrongPassword() {
        ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).get();
        activity.email = StandIn.EMAIL;
        activity.password = "wrong";
        ConnexionModel model = new ConnexionModel(activity);

        CustomMap result = model.modelCall(model.CALL_CONNEXION);

        // A refused login comes back as a map under "error" whose "array" holds entries carrying a
        // "value" text. The test checks only that the first entry has a text, not its wording.
        CustomMap error = (CustomMap) result.getMap("error").getArray("array").get(0);
        assertNotNull(error.getString("value"));
    }

    @Test
    public void theNewStackLogsInWithTheStoredAccountAndReadsTheBimbo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.storeAccount();
        Host host = new Host(context);
        BimboModel model = new BimboModel(host);
        model.setOnBimboModelListener(host);

        model.getBimbo();
        // The bimbo arrives through onBimboLoad, not as getBimbo's return value, so the test waits
        // for loaded rather than reading it straight after the call.
        StandIn.waitFor(() -> host.loaded != null);

        assertEquals(1, host.loaded.getInt("bimboId", 0));
        assertEquals("Ana", host.loaded.getString("bimboName"));
    }

    @Test
    public void theNewStackLogsInAgainWhenTheServerNoLongerKnowsItsSession() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StandIn.storeAccount();
        // Writes "expired" into the private sid and token fields of the Request singleton by
        // reflection, so the first call carries a session the server doesn't know. Reading "Ana"
        // afterwards shows the model logged in again with the account stored just before.
        for (String field : new String[] {"sid", "token"}) {
            Field f = Request.class.getDeclaredField(field);
            f.setAccessible(true);
            f.set(Request.getInstance(), "expired");
        }
        Host host = new Host(context);
        BimboModel model = new BimboModel(host);
        model.setOnBimboModelListener(host);

        model.getBimbo();
        StandIn.waitFor(() -> host.loaded != null);

        assertEquals("Ana", host.loaded.getString("bimboName"));
    }

    /** The screen side of a new-stack model. */
    static class Host extends ContextWrapper implements ApplicationModel.OnApplicationModel, BimboModel.OnBimboModelListener {
        /**
         * Set by onBimboLoad and null until then, which is what the waits in the new-stack tests
         * check.
         */
        JSONMap loaded;

        Host(Context base) {
            super(base);
        }

        @Override public void onBimboLoad(JSONMap response) { loaded = response; }
        @Override public void onLoad() { }
        @Override public void onLoadFinish() { }
        /**
         * Each error callback throws AssertionError with what it received, so an error answer
         * surfaces as that error instead of leaving loaded null.
         */
        @Override public void onJSONError(JSONMap jsonMap) { throw new AssertionError(jsonMap.toString()); }
        @Override public void onConnexionError(ApplicationModel model, int requestId) { throw new AssertionError("connexion error"); }
        @Override public void onConnexionErrorCode(ApplicationModel model, int code, int requestId) { throw new AssertionError("HTTP " + code); }
    }
}
