/*
 * Drives the bank screen from CinemaActivity's toolbar and checks that buying the first pack ends
 * in the failure popup. Before each test, StandIn.connect and then StandIn.storeAccount run in
 * that order. During the test, the JVM-wide default ProxySelector is wrapped so that each URI a
 * connection asks a proxy for is recorded. At the end the test checks that the bimbo's BO is
 * unchanged and that no recorded URI had the game site's host.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lanvavel.mabimbo.android.activities.CinemaActivity;
import lanvavel.mabimbo.android.models.Entities.Bimbo;

/**
 * The bank, opened from a screen's toolbar: the store lists the packs with prices, but a purchase
 * ends unpaid, so the bank is never notified and the bimbo gets no BO.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    @Before
    public void connect() throws Exception {
        StandIn.connect();
        StandIn.storeAccount();
    }

    @Test
    public void aPurchaseEndsUnpaidWithoutNotifyingTheBankOrCreditingBO() throws Exception {
        // A thread-safe list, because connections may record URIs from other threads while the
        // test later iterates it.
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector net = ProxySelector.getDefault();
        // Both methods delegate to the previous selector, so connections are routed as before;
        // only select also records the URI.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { asked.add(uri); return net.select(uri); }
            @Override public void connectFailed(URI uri, SocketAddress sa, IOException e) { net.connectFailed(uri, sa, e); }
        });
        try {
            CinemaActivity activity = Robolectric.buildActivity(CinemaActivity.class).setup().get();
            FragmentManager fragments = activity.getSupportFragmentManager();
            // A filled cinema price shows the screen has loaded its data, so BO is read only after
            // that and the later comparison starts from the loaded value.
            StandIn.waitFor(() -> ((TextView) activity.findViewById(R.id.cinema_price)).length() > 0);
            int bo = Bimbo.Companion.getInstance().getBo();

            activity.findViewById(R.id.toolbar_more).performClick();
            // Both conditions are needed: the fragment can be added before its view exists or
            // before its list has bound a row, and getChildAt(0) below needs a laid-out row.
            StandIn.waitFor(() -> fragments.findFragmentByTag("BankFragment") != null
                    && ((RecyclerView) fragments.findFragmentByTag("BankFragment").getView().findViewById(R.id.bank_list)).getChildCount() > 0);
            RecyclerView packs = fragments.findFragmentByTag("BankFragment").getView().findViewById(R.id.bank_list);
            assertEquals(View.VISIBLE, packs.getVisibility());
            assertEquals("0.99", ((TextView) packs.getChildAt(0).findViewById(R.id.bank_price)).getText().toString());

            packs.getChildAt(0).performClick();
            StandIn.waitFor(() -> fragments.findFragmentByTag("SimpleFragment") != null
                    && fragments.findFragmentByTag("SimpleFragment").getView() != null);

            Fragment failed = fragments.findFragmentByTag("SimpleFragment");
            TextView text = failed.getView().findViewById(R.id.fragment_simple_description);
            assertEquals(activity.getString(R.string.BANQUE_VALID_FAIL), text.getText().toString());
            assertEquals(bo, Bimbo.Companion.getInstance().getBo());
            String bank = "www." + activity.getString(R.string.SITE_BASE_URL);
            for (URI uri : asked) {
                // The URI is the assertion message, so a failure names the request.
                assertFalse(uri.toString(), bank.equals(uri.getHost()));
            }
        } finally {
            // Restoring in finally keeps the recording selector out of later tests even when an
            // assertion throws.
            ProxySelector.setDefault(net);
        }
    }
}
