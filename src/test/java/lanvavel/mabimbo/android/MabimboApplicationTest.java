/*
 * Checks that the application Robolectric builds from the manifest is a MabimboApplication, and
 * that its static getContext returns that very application context, compared by reference.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MabimboApplicationTest {

    @Test
    public void theManifestsApplicationKeepsItsContext() {
        MabimboApplication application = (MabimboApplication) RuntimeEnvironment.getApplication();
        assertSame(application.getApplicationContext(), MabimboApplication.getContext());
    }
}
