/*
 * A Robolectric test that runs signup from the login screen to home. It taps "new player" on the
 * login screen, builds a bimbo on the next screen, and tries a pseudo that is already taken and
 * then a free one. After that, the login screen is resumed and the test checks that it goes on to
 * home with the new bimbo's name. The login controller is paused and stopped while the bimbo
 * screen runs, then restarted, as happens when returning to it.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.activities.connexion.BimboChooseActivity;
import lanvavel.mabimbo.android.old.activities.connexion.ConnexionActivity;

/**
 * A new player builds her bimbo, picks a free pseudo, and the new account logs in to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BimboChooseActivityTest {

    @Test
    public void aTakenPseudoIsRefusedThenAFreeOneCreatesTheAccountAndOpensHome() throws Exception {
        StandIn.connect();
        ActivityController<ConnexionActivity> login = Robolectric.buildActivity(ConnexionActivity.class).setup();
        login.get().findViewById(R.id.connexion_new_player).performClick();
        // Pausing and stopping the login screen lets it be restarted later, as happens on
        // returning from the next screen.
        login.pause().stop();
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(BimboChooseActivity.class.getName(), next.getComponent().getClassName());

        BimboChooseActivity choose = Robolectric.buildActivity(BimboChooseActivity.class, next).setup().get();
        ViewGroup layers = choose.findViewById(R.id.bimboChoose_bimboLayer);
        // The bimbo's layers must be loaded before the menu and choice views are tapped.
        StandIn.waitFor(() -> layers.getChildCount() > 0);
        choose.findViewById(R.id.inscription_img_menu7).performClick();
        View top = choose.findViewById(R.id.bimboChoose_choose2);
        top.performClick();
        // The chosen item is marked selected.
        assertTrue(top.isSelected());

        choose.findViewById(R.id.fab_valid_id).performClick();
        ArrayList<View> found = new ArrayList<>();
        // Finds the play button in the pseudo popup by its label.
        choose.popup.popup.findViewsWithText(found, choose.getString(R.string.JOUER), View.FIND_VIEWS_WITH_TEXT);
        View play = found.get(0);
        // Relies on the form's order: the error text comes first and the pseudo field second.
        ViewGroup form = (ViewGroup) play.getParent();
        TextView error = (TextView) form.getChildAt(0);
        EditText pseudo = (EditText) form.getChildAt(1);

        pseudo.setText("Bianca");
        play.performClick();
        // The field's text changes once the refusal has come back. Only then is the error checked.
        StandIn.waitFor(() -> !pseudo.getText().toString().equals("Bianca"));
        assertEquals(choose.getString(R.string.INSCRIPTION_EXIST_PSEUDO, "Bianca"), error.getText().toString());

        // A free pseudo that contains an apostrophe creates the account and closes this screen.
        pseudo.setText("Bella d'Or"); // an apostrophe, as a name may have
        play.performClick();
        StandIn.waitFor(choose::isFinishing);

        // Resuming the login screen with the new account logs in and starts home.
        login.restart().resume();
        StandIn.waitFor(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Bella d'Or", Bimbo.Companion.getInstance().getName());
    }
}
