/*
 * Tests the job agency with the ana record from StandIn. open() connects, opens Home and reopens
 * JobActivity through the "job" key, as Home's town does. Helpers train, click and message run the
 * course popups and wait for their text, and toast reads the latest toast. StandIn.later advances
 * time between reopenings, so a course's remaining time and end can be checked. The asserts follow
 * the record's bo, ba, jobId and trainingCourse fields from a starting balance of 1200 BO.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static lanvavel.mabimbo.android.StandIn.text;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.activities.JobActivity;
import lanvavel.mabimbo.android.helpers.IntentFromKey;

/**
 * The job agency (town "job"): the stand-in's jobs, a training course run to its end or cancelled, quitting, refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the three jobs on one screen
public class JobActivityTest {

    /**
     * The tag of the popup that shows a course's state and takes its confirm, accept or cancel
     * action.
     */
    private static final String VALID = "JobFormationValidFragment";

    private HomeActivity home;
    private JobActivity activity;
    private RecyclerView list;
    private JSONObject ana;

    @Before
    public void open() throws Exception {
        StandIn.connect();
        home = StandIn.home();
        ana = StandIn.bimbo("Ana");
        reopen();
    }

    /** Opens the agency as Home's town "job" does. */
    private void reopen() throws Exception {
        // A new activity each time, so that after StandIn.later the popup reads the course's new
        // state.
        activity = Robolectric.buildActivity(JobActivity.class, IntentFromKey.getIntent(home, "job")).setup().get();
        list = activity.findViewById(R.id.job_list);
        StandIn.waitFor(() -> list.getChildCount() == 3);
    }

    /** Clicks a view of the popup shown under this tag. */
    private void click(String tag, int id) throws Exception {
        StandIn.popup(activity, tag).findViewById(id).performClick();
    }

    /** Taps a job's button, then the choice of a normal or fast course, then its confirmation. */
    private void train(int row, int choice) throws Exception {
        list.getChildAt(row).findViewById(R.id.job_action).performClick();
        // choice is the view id of the normal or fast course button.
        click("JobFormationFragment", choice);
        click(VALID, R.id.job_popup_valid_action);
    }

    /** Waits for the job popup's message to read this. */
    private void message(String text) throws Exception {
        // The wait is needed because the message is replaced as the course state is reloaded.
        StandIn.waitFor(() -> text(StandIn.popup(activity, VALID), R.id.job_popup_valid_msg).equals(text));
    }

    private String toast() throws Exception {
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The toast uses its own layout, so the text is read from its view and trimmed.
        return text(ShadowToast.getLatestToast().getView(), R.id.toad_txt).trim();
    }

    @Test
    public void theBimboTrainsForAJobIsEmployedAtTheEndOfTheCourseThenQuits() throws Exception {
        View row = list.getChildAt(1);
        assertEquals("Coiffeuse", text(row, R.id.job_name));
        assertEquals("QI requis : 10", text(row, R.id.job_iq));
        assertEquals("90 BO", text(row, R.id.job_salary));
        train(1, R.id.job_popup_normal_action);
        message("Formation en cours. Temps restant : 180");
        // The normal course for this job costs 500: 1200 − 500 = 700.
        assertEquals(700, ana.getInt("bo"));

        // The remaining time drops by one for each 60 passed to StandIn.later: 180 − 179 = 1, and
        // 60 more end the course.
        StandIn.later(179 * 60);
        reopen();
        message("Formation en cours. Temps restant : 1");
        StandIn.later(60);
        reopen();
        message("Formation finie ! Tu peux devenir Coiffeuse.");
        click(VALID, R.id.job_popup_valid_action);
        message(activity.getString(R.string.ANPE_INFO_NEW_JOB));
        assertEquals(2, ana.getInt("jobId"));
        // Once hired, the held job moves to the first row and its button reads "Démissionner".
        StandIn.waitFor(() -> text(list.getChildAt(0), R.id.job_action).equals("Démissionner"));
        assertEquals("Coiffeuse", text(list.getChildAt(0), R.id.job_name));

        list.getChildAt(0).findViewById(R.id.job_action).performClick();
        // Quitting is shown by a toast, not a popup, and clears jobId.
        assertEquals("Tu as démissionné : tu n'es plus Coiffeuse.", toast());
        assertEquals(0, ana.getInt("jobId"));
    }

    @Test
    public void aCancelledCourseIsPaidBackAndAFastOneEndsAtOnceWithItsBonus() throws Exception {
        train(0, R.id.job_popup_normal_action);
        message("Formation en cours. Temps restant : 60");
        // This normal course costs 200: 1200 − 200 = 1000.
        assertEquals(1000, ana.getInt("bo"));
        // The valid action on a running course asks to cancel, and the next popup confirms it.
        click(VALID, R.id.job_popup_valid_action);
        click("SimpleValidFragment", R.id.fragment_simple_valid_button);
        assertEquals("Formation annulée. 200 BO remboursés.", toast());
        // The full 200 comes back, returning the balance to 1200.
        assertEquals(1200, ana.getInt("bo"));

        // The row's button is hidden for a while after the cancel, so the next course waits for it
        // to show again.
        StandIn.waitFor(() -> list.getChildAt(0).findViewById(R.id.job_action).getVisibility() == View.VISIBLE);
        train(0, R.id.job_popup_fast_action);
        message("Formation finie ! Tu peux devenir Vendeuse.");
        click(VALID, R.id.job_popup_valid_action);
        // The three message lines, new job, fast course and bonus, are joined with newlines.
        message(activity.getString(R.string.ANPE_INFO_NEW_JOB) + "\n" + activity.getString(R.string.ANPE_INFO_NEW_JOB_FAST)
                + "\n" + activity.getString(R.string.ANPE_INFO_NEW_JOB_BONUS));
        assertEquals(1, ana.getInt("jobId"));
        // The fast course cost 600 (1200 − 600) and ended at once. The bonus shows up as 45 ba.
        assertEquals(600, ana.getInt("bo"));
        assertEquals(45, ana.getInt("ba"));
    }

    @Test
    public void aJobAboveHerIQOrDearerThanHerBOIsRefused() throws Exception {
        train(2, R.id.job_popup_normal_action);
        // The IQ check refuses before any payment and reports it with a toast.
        assertEquals(activity.getString(R.string.ANPE_START_FORMATION_FAIL_IQ), toast());

        // Setting the balance below the 200 course price of row 0 makes the BO check refuse it.
        ana.put("bo", 100);
        train(0, R.id.job_popup_normal_action);
        assertEquals(activity.getString(R.string.ERROR_NO_BO), text(StandIn.popup(activity, "SimpleValidFragment"),
                R.id.fragment_simple_valid_description));
        assertEquals(100, ana.getInt("bo"));
        // The refused course left both the balance and trainingCourse untouched.
        assertTrue(ana.isNull("trainingCourse"));
    }
}
