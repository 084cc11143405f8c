/*
 * Drives the library and sport screens under Robolectric and reads the stored training, IQ and ad
 * rewards back through StandIn.bimbo and StandIn.state. The first test starts a reading from the
 * library's popups and shortens it with the speed-up button. It then moves time on with
 * StandIn.later and checks the end popup on a newly built library. The second test stores a
 * running reading directly and checks that sport is refused until the reading's duration has
 * passed.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static lanvavel.mabimbo.android.StandIn.text;

import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.LibraryActivity;
import lanvavel.mabimbo.android.activities.SportActivity;
import lanvavel.mabimbo.android.models.TrainingModel;

/**
 * Timed training: reading at the library keeps the bimbo busy for a time that a rewarded ad shortens, and
 * raises her IQ at its end; another activity is refused while one runs.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
    }

    @Test
    public void readingKeepsTheBimboBusyAndAnAdShortensItAndHerIqRisesAtTheEnd() throws Exception {
        StandIn.home();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // The library shows its IQ only once its data has arrived, so the test waits for 12.5
        // before tapping; the end of the test expects 12.5 + 2 = 14.5.
        StandIn.waitFor(() -> text(library.getWindow().getDecorView(), R.id.library_iq).equals("QI : 12.5"));

        library.findViewById(R.id.library_read_button).performClick();
        StandIn.popup(library, "readFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        View timer = StandIn.popup(library, "TrainingFragment");
        assertEquals("Tu lis à la bibliothèque.", text(timer, R.id.fragment_training_description));
        assertEquals("qi", StandIn.bimbo("Ana").getJSONObject("training").getString("type"));
        // The countdown text is read once, and the test then waits for it to change, which shows
        // that the timer runs rather than only being drawn.
        String shown = text(timer, R.id.fragment_training_time);
        StandIn.waitFor(() -> !text(timer, R.id.fragment_training_time).equals(shown));
        StandIn.waitFor(() -> library.findViewById(R.id.library_speed_up_button).getVisibility() == View.VISIBLE);

        library.findViewById(R.id.library_speed_up_button).performClick();
        StandIn.popup(library, "SimpleValidFragment").findViewById(R.id.fragment_simple_valid_button).performClick();
        StandIn.waitFor(() -> text(library.getWindow().getDecorView(), R.id.library_time_out).startsWith("4"));
        // The single speed-up tap leaves exactly one entry in the shared state's adRewards.
        assertEquals(1, StandIn.state().getJSONArray("adRewards").length());

        // After StandIn.later(2700) the shortened reading is over; a new LibraryActivity is built
        // because the end popup appears on the screen opened afterwards.
        StandIn.later(2700);
        LibraryActivity back = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        View end = StandIn.popup(back, "SimpleValidFragment");
        assertEquals("Lecture finie : +2 QI.", text(end, R.id.fragment_simple_valid_description));
        StandIn.waitFor(() -> text(back.getWindow().getDecorView(), R.id.library_iq).equals("QI : 14.5"));
        assertEquals(14.5, StandIn.bimbo("Ana").getDouble("iq"), 0);
        // Ending the reading both adds its IQ and clears training.
        assertNull(StandIn.bimbo("Ana").optJSONObject("training"));
    }

    @Test
    public void sportIsRefusedWhileTheBimboReadsAndStartsOnceTheReadingIsOver() throws Exception {
        // Its start is the current time in seconds and its duration is 3600, so the reading is
        // still running for every sport attempt made before StandIn.later(3600).
        JSONObject reading = new JSONObject().put("type", "qi").put("code", 3).put("endCode", 9).put("duration", 3600)
                .put("start", System.currentTimeMillis() / 1000).put("stat", "iq").put("valueChange", new JSONObject().put("moreIQ", 2));
        StandIn.bimbo("Ana").put("training", reading);

        SportActivity sport = Robolectric.buildActivity(SportActivity.class).setup().get();
        View timer = StandIn.popup(sport, "TrainingFragment");
        assertEquals("Tu lis à la bibliothèque.", text(timer, R.id.fragment_training_description));
        StandIn.waitFor(() -> text(sport.getWindow().getDecorView(), R.id.sport_weight).equals("Poids : 58.0 kg"));

        sport.findViewById(R.id.sport_action).performClick();
        // While the reading runs, the sport button opens no sportFragment.
        assertNull(sport.getSupportFragmentManager().findFragmentByTag("sportFragment"));

        // the health screen's sport and the pet's activities register at once: the server refuses
        new TrainingModel(sport).register(TrainingModel.Companion.getTYPE_SPORT());
        View refused = StandIn.popup(sport, "SimpleFragment");
        assertEquals("Ta séance de sport a échoué.", text(refused, R.id.fragment_simple_description));
        // JSONObject does not override equals, so this checks that the very same reading object is
        // still stored after the refused request; the weight also stays at 58.
        assertEquals(reading, StandIn.bimbo("Ana").getJSONObject("training"));
        assertEquals(58, StandIn.bimbo("Ana").getInt("weight"));

        // once the reading is over, sport starts (the reading's IQ counted first)
        StandIn.later(3600);
        new TrainingModel(sport).register(TrainingModel.Companion.getTYPE_SPORT());
        // This is a reference comparison: the wait ends once the stored training has been replaced
        // by another object.
        StandIn.waitFor(() -> StandIn.bimbo("Ana").optJSONObject("training") != reading);
        assertEquals("sport", StandIn.bimbo("Ana").getJSONObject("training").getString("type"));
        // 14.5 is the starting 12.5 plus the reading's moreIQ of 2.
        assertEquals(14.5, StandIn.bimbo("Ana").getDouble("iq"), 0);
    }
}
