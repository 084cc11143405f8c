/*
 * Checks both HTTPHeader classes against a local key server. serveKey makes a fresh 2048-bit RSA
 * pair, serves the public half as PEM from an HttpServer on a free loopback port, points
 * http.proxyPort at it and clears both pubKey fields. Each test builds its own header with fresh()
 * and gets the envelope. It then opens the credentials with the private key and recomputes the
 * signing with hmac(). restore stops the server, clears the keys again and reconnects.
 */
package lanvavel.mabimbo.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lanvavel.mabimbo.android.helpers.network.HTTPCrypto;
import lanvavel.mabimbo.android.old.lib.Global;

/**
 * Both request stacks fetch a 64-char-line PEM key from /pub_key, send credentials that its private
 * key opens and sign with Base64 HMAC-SHA256.
 */
@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    /**
     * The private half of this pair decrypts the credentials in assertCredentials.
     */
    private KeyPair keys;
    private HttpServer keyServer;

    @Before
    public void serveKey() throws Exception {
        StandIn.connect();
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        keys = g.generateKeyPair();
        // The MIME encoder breaks the Base64 key into 64-character lines joined by '\n', between
        // the standard PEM header and footer lines.
        byte[] pem = ("-----BEGIN PUBLIC KEY-----\n" + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(keys.getPublic().getEncoded())
                + "\n-----END PUBLIC KEY-----\n").getBytes("UTF-8");
        // Port 0 lets the system pick a free port, bound to loopback only.
        keyServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path answers with the PEM. Passing its length sends the body with a fixed
        // Content-Length.
        keyServer.createContext("/", x -> {
            x.sendResponseHeaders(200, pem.length);
            x.getResponseBody().write(pem);
            x.close();
        });
        keyServer.start();
        // Read after start(), so getAddress gives the port the system picked.
        System.setProperty("http.proxyPort", String.valueOf(keyServer.getAddress().getPort()));
        // Both fields are cleared, so each header works with this test's key rather than one left
        // from an earlier test.
        HTTPCrypto.pubKey = null;
        Global.pubKey = null;
    }

    @After
    public void restore() throws Exception {
        keyServer.stop(0);
        HTTPCrypto.pubKey = null;
        Global.pubKey = null;
        // StandIn.connect runs again because serveKey changed http.proxyPort after its own call.
        StandIn.connect();
    }

    @Test
    public void theNewStackSendsCredentialsTheKeyOpensAndAnHmacSigning() throws Exception {
        lanvavel.mabimbo.android.helpers.network.HTTPHeader header = fresh(lanvavel.mabimbo.android.helpers.network.HTTPHeader.class);
        header.setUser(StandIn.EMAIL);
        header.setPassword(StandIn.PASSWORD);
        header.setToken("tok");
        JSONArray content = new JSONArray("[{\"call\":\"Bimbo.get\",\"params\":[1]}]");
        header.setContent(content);

        JSONObject envelope = header.JSONParse(content);

        assertCredentials(envelope);
        // Expected signing: HMAC-SHA256 over the content's JSON text followed by the token, keyed
        // by the header's fingerprint, in Base64.
        assertEquals(hmac(content + "tok", header.generateFingerprint()), envelope.getString("signing"));
    }

    @Test
    public void theOldStackSendsCredentialsTheKeyOpensAndAnHmacSigning() throws Exception {
        lanvavel.mabimbo.android.old.lib.http.HTTPHeader header = fresh(lanvavel.mabimbo.android.old.lib.http.HTTPHeader.class);
        header.setUser(StandIn.EMAIL);
        header.setPassword(StandIn.PASSWORD);
        header.setToken("tok");
        String content = "[{\"call\":\"Bimbo.get\",\"params\":[1]}]";
        // The old stack takes the content as a string, and its JSONParse returns a string that is
        // parsed here.
        header.setContent(content);

        JSONObject envelope = new JSONObject(header.JSONParse());

        assertCredentials(envelope);
        assertEquals(hmac(content + "tok", header.generateFingerprint()), envelope.getString("signing"));
    }

    /** A header of its own, so the app's shared one keeps its session. */
    private static <T> T fresh(Class<T> type) throws Exception {
        // The (String, Context) constructor is looked up by reflection and made accessible, then
        // called with "1" and the application.
        java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor(String.class, Context.class);
        c.setAccessible(true);
        return c.newInstance("1", RuntimeEnvironment.getApplication());
    }

    private void assertCredentials(JSONObject envelope) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // Whitespace is stripped because the plain Base64 decoder rejects line breaks.
        byte[] sealed = Base64.getDecoder().decode(envelope.getString("credentials").replaceAll("\\s", ""));
        JSONObject credentials = new JSONObject(new String(cipher.doFinal(sealed), "UTF-8"));
        // The decrypted payload is JSON: type "classic" and params holding the email and then the
        // password.
        assertEquals("classic", credentials.getString("type"));
        assertEquals(StandIn.EMAIL, credentials.getJSONArray("params").getString(0));
        assertEquals(StandIn.PASSWORD, credentials.getJSONArray("params").getString(1));
    }

    private static String hmac(String text, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        // The result is standard Base64 with padding, the same form as the envelope's signing.
        return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
    }
}
