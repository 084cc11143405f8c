/*
 * Logs in through ConnexionActivity twice. First a wrong password, which must leave an error on
 * screen and start nothing. Then the right password, which must start HomeActivity and leave the
 * client's Bimbo as Ana at level 3.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;

/**
 * The start: the launcher logs in against the stand-in game server and opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnexionActivityTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheScreenThenTheRightOneOpensHome() throws Exception {
        ConnexionActivity activity = Robolectric.buildActivity(ConnexionActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.connexion_error);
        ((EditText) activity.findViewById(R.id.connexion_email)).setText(StandIn.EMAIL);
        ((EditText) activity.findViewById(R.id.connexion_password)).setText("wrong");

        activity.findViewById(R.id.connexion_login).performClick();
        // The error text appearing is the sign that the refused login has been handled.
        StandIn.waitFor(() -> error.getText().length() > 0);

        // peekNextStartedActivity leaves any recorded intent in place. Null means no screen was
        // started, and the login screen stays open.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.connexion_password)).setText(StandIn.PASSWORD);
        activity.findViewById(R.id.connexion_login).performClick();
        // Waits for the second login to start a screen; getNextStartedActivity then consumes that
        // intent.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // After the successful login, the client's Bimbo singleton holds Ana's name and level.
        assertEquals("Ana", Bimbo.Companion.getInstance().getName());
        assertEquals(3, Bimbo.Companion.getInstance().getLevel());
    }
}
