// Stand-in for the support ticket service, which can't be had: BugReportActivity
// POSTs its form to https://www.tickets.example/api/addTicket.php. The client reaches it through the
// JVM's proxy settings (https.proxyHost/https.proxyPort): this server accepts the CONNECT tunnel and
// ends TLS with a certificate for that host that keytool makes at start, in a keystore that the
// client's JVM trusts (javax.net.ssl.trustStore). It keeps the tickets and answers {"result": true},
// or {"result": false, "error": 5} when the user has sent LIMIT tickets already.
package server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public final class TicketServer {

    /** The service's host, as the client's address names it. */
    static final String HOST = "www.tickets.example";
    /** Tickets that one user may send. */
    public static final int LIMIT = 3;
    private static final String PASSWORD = "tickets";

    /** The tickets received: userId, siteId, subject, message. */
    public final List<JSONObject> tickets = new ArrayList<>();
    private final String keystore;
    private final SSLSocketFactory tls;
    private final ServerSocket socket;

    public TicketServer() throws Exception {
        Path dir = Files.createTempDirectory("tickets");
        dir.toFile().deleteOnExit();
        dir.resolve("tickets.p12").toFile().deleteOnExit();
        keystore = dir.resolve("tickets.p12").toString();
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "tickets", "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12",
                "-keystore", keystore, "-storepass", PASSWORD).redirectErrorStream(true).start();
        String log = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool: " + log);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        // Trust managers of its own: the JVM's default ones, once made, stay, and are to be made from settings().
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        tls = context.getSocketFactory();
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    new Thread(() -> tunnel(s)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "ticket-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** The JVM settings that point a client at this server and make it trust its certificate. */
    public Map<String, String> settings() {
        Map<String, String> s = new LinkedHashMap<>();
        s.put("https.proxyHost", "localhost");
        s.put("https.proxyPort", String.valueOf(socket.getLocalPort()));
        s.put("javax.net.ssl.trustStore", keystore);
        s.put("javax.net.ssl.trustStorePassword", PASSWORD);
        s.put("javax.net.ssl.trustStoreType", "PKCS12");
        return s;
    }

    public static void main(String[] args) throws Exception {
        StringBuilder line = new StringBuilder();
        new TicketServer().settings().forEach((k, v) -> line.append(" -D").append(k).append('=').append(v));
        System.out.println("SETTINGS" + line);
        System.out.flush();
        Thread.currentThread().join();
    }

    private void tunnel(Socket plain) {
        try (Socket s = plain) {
            InputStream in = s.getInputStream();
            String connect = head(in);
            if (!connect.startsWith("CONNECT " + HOST + ":443 ")) {
                s.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            try (SSLSocket t = (SSLSocket) tls.createSocket(s, HOST, 443, true)) {
                t.setUseClientMode(false);
                String head = head(t.getInputStream());
                int length = 0;
                for (String h : head.split("\r\n"))
                    if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                String body = new String(t.getInputStream().readNBytes(length), StandardCharsets.UTF_8);
                String answer = head.startsWith("POST /api/addTicket.php ") ? add(form(body)).toString() : null;
                byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
                OutputStream out = t.getOutputStream();
                out.write(((answer == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                        + "\r\nContent-Type: application/json; charset=UTF-8\r\nContent-Length: " + bytes.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(bytes);
                out.flush();
            }
        } catch (Exception e) {
            System.err.println("tickets: " + e);
        }
    }

    /** Keeps the ticket, unless its user has sent LIMIT already. */
    private synchronized JSONObject add(Map<String, String> f) throws Exception {
        int sent = 0;
        for (JSONObject t : tickets) if (t.optString("userId").equals(f.get("userId"))) sent++;
        if (sent >= LIMIT) return new JSONObject().put("result", false).put("error", 5);
        tickets.add(new JSONObject().put("userId", f.get("userId")).put("siteId", f.get("siteId"))
                .put("subject", f.get("subject")).put("message", f.get("message")));
        return new JSONObject().put("result", true);
    }

    /** The form's fields; a field sent twice keeps its last value. */
    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> f = new HashMap<>();
        for (String p : body.split("&")) {
            int eq = p.indexOf('=');
            if (eq > 0) f.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
        }
        return f;
    }

    /** The request line and headers, up to the blank line. */
    private static String head(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int last = 0;
        for (int c; last != 0x0d0a0d0a && (c = in.read()) >= 0; last = last << 8 | c) b.write(c);
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
