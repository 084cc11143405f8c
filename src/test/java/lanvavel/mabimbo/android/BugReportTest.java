/*
 * Robolectric tests for the bug report screen and for the crash dialog. A TicketServer, kept in a
 * static field and created once per JVM, receives the reports. Its ticket list is cleared before
 * each test, and its settings are copied into system properties. The report tests type a message,
 * send it and read the popup that answers, then inspect the tickets received. The crash test sends
 * an exception to the default handler, accepts the dialog, and checks the mail intent that the
 * dialog starts.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Field;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import lanvavel.mabimbo.android.activities.BugReportActivity;
import lanvavel.mabimbo.android.activities.HomeActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;
import lanvavel.mabimbo.android.old.lib.Global;
import server.TicketServer;

/**
 * The bug report (a ticket posted to the ticket service's stand-in) and the crash dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class BugReportTest {

    /**
     * Kept static so that one server serves every test in the JVM. Its ticket list is what the
     * assertions read.
     */
    private static TicketServer tickets;
    private static final String LONG = "Quand j'ouvre la boutique puis que je reviens en ville, ma bimbo disparaît de l'écran et je dois relancer le jeu.";

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        if (tickets == null) {
            tickets = new TicketServer();
        }
        tickets.tickets.clear();
        // The server's settings become system properties before the TLS setup below, so that setup
        // uses them.
        tickets.settings().forEach(System::setProperty);
        // OkHttp keeps the TLS factory of its first call in this JVM, made from the trust settings of
        // then: give it one made from the JVM's trust settings as they are now.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        Field factory = OkHttpClient.class.getDeclaredField("defaultSslSocketFactory");
        factory.setAccessible(true);
        factory.set(null, tls.getSocketFactory());
    }

    @Test
    public void aReportLongerThan100CharactersIsSentWithTheUsersIdAndAShortOneIsRefused() throws Exception {
        HomeActivity home = StandIn.home();
        RecyclerView drawer = home.findViewById(R.id.drawer_left);
        // Taps the drawer row labelled Paramètres, which opens the options popup.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            if ("Paramètres".equals(((TextView) drawer.getChildAt(i).findViewById(R.id.adapter_menu_name)).getText().toString())) {
                drawer.getChildAt(i).performClick();
            }
        }
        ViewGroup options = (ViewGroup) StandIn.popup(home, "OptionBackFragment").findViewById(R.id.option_disconnect).getParent();
        // The second child next to the disconnect option opens the report screen.
        options.getChildAt(1).performClick();
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // A short message is refused and no ticket is posted. The popup is dismissed so that the
        // next send reads a new one.
        assertEquals("Le message n'a pas été envoyé.", send(report, "Ça plante."));
        ((DialogFragment) report.getSupportFragmentManager().findFragmentByTag("SimpleFragment")).dismiss();
        report.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Message envoyé.", send(report, LONG));
        JSONObject ticket = tickets.tickets.get(0);
        // Only the long message reached the server.
        assertEquals(1, tickets.tickets.size());
        assertEquals("1", ticket.getString("userId"));
        assertEquals("Bug Ma Bimbo - Android", ticket.getString("subject"));
        // The message starts with debug details, and the user's text follows a blank line.
        assertTrue(ticket.getString("message").startsWith("Debug-infos:"));
        assertTrue(ticket.getString("message").endsWith("\n\n" + LONG));
    }

    @Test
    public void pastTheLimitOfTicketsTheScreenSaysTooMany() throws Exception {
        StandIn.storeAccount();
        // Fills the list up to LIMIT tickets for user "1", so the next report is over the limit.
        for (int i = 0; i < TicketServer.LIMIT; i++) {
            tickets.tickets.add(new JSONObject().put("userId", "1"));
        }
        BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class).setup().get();
        assertEquals("Tu as envoyé trop de messages. Réessaie plus tard.", send(report, LONG));
        // The refused report added no ticket.
        assertEquals(TicketServer.LIMIT, tickets.tickets.size());
    }

    @Test
    public void aGuestIsOfferedTheRegistrationFirst() throws Exception {
        StandIn.storeAccount();
        // The guest flag is reset in finally because the Bimbo instance outlives this test.
        Bimbo.Companion.getInstance().setGuest(true);
        try {
            BugReportActivity report = Robolectric.buildActivity(BugReportActivity.class).setup().get();
            // Opening the report screen as a guest shows the registration popup.
            StandIn.popup(report, "RegistrationFragment");
        } finally {
            Bimbo.Companion.getInstance().setGuest(false);
        }
    }

    @Test
    public void aCrashShowsTheDialogWhoseReportMailsTheTraceAndTheLastRequest() throws Exception {
        HomeActivity home = StandIn.home();
        // Passes an exception to the default handler directly, as a crash on this thread would.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("plantage de test"));
        // The dialog lives on the handler's own looper thread: wait without running the main looper.
        for (int i = 0; i < 400 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
            // Polls for at most 400 × 50 ms, which is 20 seconds.
            Thread.sleep(50);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("L'application a rencontré une erreur. Veux-tu envoyer un rapport ?", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StandIn.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The started intent carries the mail intent in EXTRA_INTENT, and that mail intent is
        // checked here.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject holds the app's version and language in brackets, then the exception.
        assertEquals("[2.2.6][" + Global.LANGUAGE + "] java.lang.IllegalStateException: plantage de test", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(text.contains("\nRequest : {\"protocol\":\"lanvavel\""));
        // The trace starts at this test class because the exception was created here.
        assertTrue(text.contains("java.lang.IllegalStateException: plantage de test\n\tat " + getClass().getName()));
        StandIn.waitFor(() -> !dialog.isShowing()); // dismissed on its looper while this test's display still stands
    }

    /** Types the text, taps send and gives the text of the popup that answers. */
    private static String send(BugReportActivity report, String text) throws Exception {
        ((EditText) report.findViewById(R.id.bug_message)).setText(text);
        // The answer popup appears only after the reply, and StandIn.popup returns it once it is
        // shown.
        report.findViewById(R.id.bug_action).performClick();
        View popup = StandIn.popup(report, "SimpleFragment");
        return ((TextView) popup.findViewById(R.id.fragment_simple_description)).getText().toString();
    }
}
