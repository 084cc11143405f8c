/*
 * Runs the cinema screen from its loaded price through the paid movie. A tap next to the price
 * leads to the "movie finished" popup. The price is then checked against the bimbo's balance on
 * both the server and the client.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.CinemaActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;

/**
 * The cinema: a tap plays the rewarded ad, and once it completes the movie is paid on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CinemaActivityTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
    }

    @Test
    public void aCompletedAdShowsTheMovieAndPaysItsPrice() throws Exception {
        CinemaActivity activity = Robolectric.buildActivity(CinemaActivity.class).setup().get();
        TextView price = activity.findViewById(R.id.cinema_price);
        // The price text is empty until loading finishes, so its first non-empty text marks the
        // screen as ready.
        StandIn.waitFor(() -> price.getText().length() > 0);
        assertEquals("Prix : 50 BO", price.getText().toString());
        // The baseline comes from the server state, so the assertions measure only this test's
        // change.
        int bo = StandIn.bimbo("Ana").getInt("bo"); // (the client's own figure may still be a last test's)

        ((ViewGroup) price.getParent()).getChildAt(1).performClick();
        // The tap lands on the price's parent's second child. The popup counts as open only once
        // its fragment has a view, because getView stays null until then.
        FragmentManager fragments = activity.getSupportFragmentManager();
        StandIn.waitFor(() -> fragments.findFragmentByTag("SimpleValidFragment") != null
                && fragments.findFragmentByTag("SimpleValidFragment").getView() != null);

        TextView text = fragments.findFragmentByTag("SimpleValidFragment").getView().findViewById(R.id.fragment_simple_valid_description);
        assertEquals(activity.getString(R.string.MOVIE_POPUP_FINISHED), text.getText().toString());
        // Both the server's record and the client's Bimbo singleton must show the 50 BO price
        // taken off the baseline.
        assertEquals(bo - 50, StandIn.bimbo("Ana").getInt("bo"));
        assertEquals(bo - 50, Bimbo.Companion.getInstance().getBo());
    }
}
