package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.old.activities.connexion.BimboChooseActivity;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;

/**
 * The rest of the start: forgotten password, a guest finalizing her account, disconnecting.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void connect() throws Exception {
        // No login happens here, since each test starts from a different point: a new guest, a
        // logged-in player, or the bare login screen.
        StandIn.connect();
    }

    /** Makes a new player from the launcher with this pseudo; gives the launcher, stopped, once her account is made. */
    /** The stand-in's account of the bimbo with this pseudo. */
    static JSONObject accountOf(String pseudo) throws Exception {
        JSONArray accounts = StandIn.state().getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.getJSONObject(i).getInt("userId") == StandIn.bimbo(pseudo).getInt("userId")) {
                return accounts.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Makes a guest from the launcher: new player, a bimbo chosen, a pseudo typed, then play.
     */
    static ActivityController<ConnexionActivity> newPlayer(String pseudo) throws Exception {
        ActivityController<ConnexionActivity> login = Robolectric.buildActivity(ConnexionActivity.class).setup();
        login.get().findViewById(R.id.connexion_new_player).performClick();
        // The login screen is stopped as when another screen covers it; the caller restarts it
        // later, which runs its resume path.
        login.pause().stop();
        BimboChooseActivity choose = Robolectric.buildActivity(BimboChooseActivity.class,
                shadowOf(login.get()).getNextStartedActivity()).setup().get();
        ViewGroup layers = choose.findViewById(R.id.bimboChoose_bimboLayer);
        // The choice screen's bimbo layers arrive from the server; validating before they exist
        // would have nothing to choose.
        StandIn.waitFor(() -> layers.getChildCount() > 0);
        choose.findViewById(R.id.fab_valid_id).performClick();
        ArrayList<View> found = new ArrayList<>();
        // The popup's play button is found by its label text.
        choose.popup.popup.findViewsWithText(found, choose.getString(R.string.JOUER), View.FIND_VIEWS_WITH_TEXT);
        ((EditText) ((ViewGroup) found.get(0).getParent()).getChildAt(1)).setText(pseudo);
        found.get(0).performClick();
        // The choice screen finishes once the account is made, which is what the wait uses as its
        // signal.
        StandIn.waitFor(choose::isFinishing);
        return login;
    }

    /** Drawer -> Parameters -> Disconnect -> OK, as a player does. */
    private static void disconnect(HomeActivity home) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        RecyclerView drawer = home.findViewById(R.id.drawer_left);
        StandIn.waitFor(() -> {
            // findViewsWithText appends to found on each try; only its becoming non-empty matters.
            drawer.findViewsWithText(found, home.getString(R.string.MENU_PARAMS), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
        // Each popup in the chain is awaited by its fragment tag before its button is tapped.
        StandIn.popup(home, "OptionBackFragment").findViewById(R.id.option_disconnect).performClick();
        StandIn.popup(home, "SimpleOkCancelFragment").findViewById(R.id.fragment_simple_ok_cancel_button_ok).performClick();
    }

    /** A guest's "disconnect" offers the registration form: fills it and gives the message shown after. */
    private static String finalize(HomeActivity home, String email, String password) throws Exception {
        disconnect(home);
        View form = StandIn.popup(home, "RegistrationFragment");
        ((EditText) form.findViewById(R.id.registration_email)).setText(email);
        ((EditText) form.findViewById(R.id.registration_password)).setText(password);
        form.findViewById(R.id.registration_button).performClick();
        // The message's TextView is taken before the popup is dismissed, so its text can still be
        // read after.
        TextView shown = StandIn.popup(home, "SimpleFragment").findViewById(R.id.fragment_simple_description);
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("SimpleFragment")).dismiss();
        // Running the pending transactions removes the dismissed fragment at once, so a second
        // call finds the next "SimpleFragment" and not this one.
        home.getSupportFragmentManager().executePendingTransactions();
        return shown.getText().toString();
    }

    @Test
    public void aGuestFinalizesHerAccountWithAFreeEmailThenLogsInWithIt() throws Exception {
        ActivityController<ConnexionActivity> login = newPlayer("Bella");
        // Restarting the stopped login screen makes it log in with the new guest's account and
        // start Home.
        login.restart().resume();
        StandIn.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup().get();

        // The first attempt uses an email already taken and gets the server's refusal; the second,
        // with a free email, succeeds.
        assertEquals("Cette adresse e-mail est déjà utilisée.", finalize(home, StandIn.EMAIL, "bella-pass"));
        assertEquals(home.getString(R.string.FINALIZE_REGISTER_OK), finalize(home, "bella@example.org", "bella-pass"));
        JSONObject account = accountOf("Bella");
        assertEquals("bella@example.org", account.getString("email"));
        assertFalse(account.getBoolean("guest"));

        // A new login screen logs in by itself with the now-registered account and shows its
        // email.
        ConnexionActivity again = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        StandIn.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("bella@example.org", ((EditText) again.findViewById(R.id.connexion_email)).getText().toString());
    }

    @Test
    public void disconnectingUnregistersTheDeviceAndTheLoginScreenNoLongerLogsIn() throws Exception {
        HomeActivity home = StandIn.home();
        // The device registration id the app stored at login is the key the server's devices
        // object uses for it.
        String device = home.getSharedPreferences("ConnexionActivity", Context.MODE_PRIVATE).getString("registration_id", "");
        JSONObject devices = StandIn.state().getJSONArray("accounts").getJSONObject(0).getJSONObject("devices");
        assertTrue(devices.has(device));

        disconnect(home);
        // The server drops the device asynchronously, so the check waits for it.
        StandIn.waitFor(() -> !devices.has(device));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ConnexionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());

        ConnexionActivity login = Robolectric.buildActivity(ConnexionActivity.class, next).setup().get();
        // Runs the looper for one second so that an automatic login, if any, would have time to
        // start.
        long end = System.currentTimeMillis() + 1000;
        StandIn.waitFor(() -> System.currentTimeMillis() > end);
        // An empty email field, no error shown and no started screen show that nothing was kept to
        // log in with.
        assertEquals("", ((EditText) login.findViewById(R.id.connexion_email)).getText().toString());
        assertEquals("", ((TextView) login.findViewById(R.id.connexion_error)).getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aForgottenPasswordIsSentForAKnownEmailOnly() throws Exception {
        ConnexionActivity login = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        EditText email = login.findViewById(R.id.connexion_email);
        email.setText("nobody@example.org");
        login.findViewById(R.id.connexion_forgot_password).performClick();
        // An unknown email gets a toast with the server's refusal.
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toad_txt);
        assertEquals(" Aucun compte n'utilise cet e-mail.", toast.getText().toString());

        email.setText(StandIn.EMAIL);
        login.findViewById(R.id.connexion_forgot_password).performClick();
        // The second toast is recognised by a different TextView object, since the wait can't rely
        // on its text alone.
        StandIn.waitFor(() -> ShadowToast.getLatestToast().getView().findViewById(R.id.toad_txt) != toast);
        assertEquals(" Un nouveau mot de passe a été envoyé à ana@example.org.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toad_txt)).getText().toString());
        // Neither request leaves the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
