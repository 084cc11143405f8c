// Stand-in for the game's server (the real one can't be had): /pub_key, /api.php and images, state from data.json.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameServer {

    public static final String DATA = "stubs/server/data.json";
    private static KeyPair keys;
    /** Seconds that the server's clock is ahead of the machine's (tests move time on with it). */
    public static volatile long skew;

    /** The game's state; tests read and arrange it. */
    public JSONObject data;
    private final String dataPath;
    private final Map<String, Session> sessions = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    /** One key per process: the client caches the public key for the life of its process. */
    private static synchronized KeyPair keys() throws Exception {
        if (keys == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            keys = g.generateKeyPair();
        }
        return keys;
    }

    public GameServer(String dataPath) throws Exception {
        this.dataPath = dataPath;
        data = load();
        keys();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    private JSONObject load() throws Exception {
        return new JSONObject(new JSONTokener(new String(Files.readAllBytes(Paths.get(dataPath)), "UTF-8")));
    }

    /** Back to the state of the data file and the machine's clock; open sessions stay, on their reloaded accounts. */
    public synchronized void reset() throws Exception {
        data = load();
        skew = 0;
        for (Session s : sessions.values()) {
            s.account = s.account == null ? null : find("accounts", "userId", s.account.optInt("userId"));
            s.basket = new JSONObject();
        }
    }

    /** The server's clock, in unix seconds. */
    static long now() {
        return System.currentTimeMillis() / 1000 + skew;
    }

    public static GameServer start() throws Exception {
        return new GameServer(DATA);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        GameServer s = new GameServer(args.length > 0 ? args[0] : DATA);
        System.out.println("PORT " + s.port());
        System.out.flush();
    }

    private void serve(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath();
            if ("POST".equals(x.getRequestMethod())) {
                if (path.endsWith("/api.php")) {
                    String req = null;
                    for (String f : new String(read(x.getRequestBody()), "UTF-8").split("&"))
                        if (f.startsWith("request=")) req = URLDecoder.decode(f.substring(8), "UTF-8");
                    String answer;
                    try {
                        answer = api(new JSONObject(req)).toString();
                    } catch (Exception e) {
                        System.err.println("server: bad request: " + e);
                        reply(x, 400, "text/plain", "bad request".getBytes("UTF-8"));
                        return;
                    }
                    reply(x, 200, "application/json; charset=UTF-8", answer.getBytes("UTF-8"));
                } else reply(x, 404, "text/plain", new byte[0]);
            } else if (path.endsWith("/pub_key")) {
                String pem = "-----BEGIN PUBLIC KEY-----\n"
                        + Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(keys().getPublic().getEncoded())
                        + "\n-----END PUBLIC KEY-----\n";
                reply(x, 200, "text/plain", pem.getBytes("UTF-8"));
            } else {
                BufferedImage im = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB); // the job popups crop 92 x 75
                for (int i = 0; i < 96 * 96; i++) im.setRGB(i % 96, i / 96, path.hashCode() & 0xffffff);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(im, "png", png);
                reply(x, 200, "image/png", png.toByteArray());
            }
        } catch (Exception e) {
            System.err.println("server: " + e);
            reply(x, 500, "text/plain", new byte[0]);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }

    private static void reply(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }

    // ---- sessions and the envelope ----

    static final class Session {
        final String sid = UUID.randomUUID().toString(), token = UUID.randomUUID().toString();
        JSONObject account;
        JSONObject basket = new JSONObject();

        Session(JSONObject account) {
            this.account = account;
        }
    }

    private static JSONObject failure(String name, String value) throws Exception {
        return new JSONObject().put("content", new JSONArray())
                .put("error", new JSONArray().put(new JSONObject().put("name", name).put("value", value)));
    }

    synchronized JSONObject api(JSONObject env) throws Exception {
        Session s;
        String sid = env.optString("sid", null);
        if (env.has("credentials") && sid == null) {
            JSONObject cred;
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.DECRYPT_MODE, keys().getPrivate());
                String b64 = env.getString("credentials").replace("\\n", "").replaceAll("\\s", "");
                cred = new JSONObject(new String(c.doFinal(Base64.getDecoder().decode(b64)), "UTF-8"));
            } catch (Exception e) {
                return failure("Session", "Session unitialized");
            }
            JSONArray p = cred.getJSONArray("params");
            JSONObject acc = null;
            for (JSONObject a : each(data.getJSONArray("accounts")))
                if ("facebook".equals(cred.optString("type")) ? p.optString(0).equals(a.opt("uid"))
                        : p.optString(0).equalsIgnoreCase(a.optString("email")) && p.optString(1).equals(a.optString("password")) && !a.optBoolean("closed"))
                    acc = a;
            if (acc == null) return failure("Authentication error", "E-mail ou mot de passe incorrect.");
            s = new Session(acc);
            sessions.put(s.sid, s);
        } else if ("0".equals(sid)) {
            s = new Session(null);
            sessions.put(s.sid, s);
        } else if ((s = sessions.get(sid)) == null) {
            return failure("Session", "Session unitialized");
        }
        Req r = new Req(this, s);
        JSONArray out = new JSONArray();
        JSONArray calls = env.optJSONArray("content");
        for (int i = 0; calls != null && i < calls.length(); i++) r.run(calls.getJSONObject(i), out);
        return new JSONObject().put("content", out).put("error", new JSONArray()).put("sid", s.sid).put("token", s.token);
    }

    // ---- state helpers ----

    static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) l.add(a.optJSONObject(i));
        return l;
    }

    JSONObject find(String list, String key, Object value) {
        for (JSONObject o : each(data.optJSONArray(list)))
            if (String.valueOf(value).equalsIgnoreCase(o.optString(key, null))) return o;
        return null;
    }

    int nextId(String list, String key) {
        int max = 0;
        for (JSONObject o : each(data.optJSONArray(list))) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    // ---- resolving the calls of one request ----

    /** A server object that later calls address by reference; wire is what the client gets for it. */
    static final class Obj {
        final String cls;
        final JSONObject d;
        final Object wire;

        Obj(String cls, JSONObject d) {
            this(cls, d, d);
        }

        Obj(String cls, JSONObject d, Object wire) {
            this.cls = cls;
            this.d = d == null ? new JSONObject() : d;
            this.wire = d == null ? Boolean.FALSE : wire;
        }
    }

    /** An out-parameter: the handler sets v, the server answers it under id after the call. */
    static final class Out {
        final String id;
        Object v;

        Out(String id) {
            this.id = id;
        }
    }

    interface Call {
        Object run(Req r, Obj self, List<Object> a) throws Exception;
    }

    static final class Req {
        final GameServer g;
        final Session s;
        final Map<String, Object> results = new HashMap<>();
        String error, password;

        Req(GameServer g, Session s) {
            this.g = g;
            this.s = s;
        }

        JSONObject bimbo() {
            return s.account == null ? null : g.find("bimbos", "userId", s.account.optInt("userId"));
        }

        String img(String name) {
            return g.data.optString("img") + name + ".png";
        }

        Object resolve(String ref) {
            if (results.containsKey(ref)) return results.get(ref);
            JSONObject b = bimbo();
            switch (ref) {
                case "_mabimbo":
                case "_bimbo":
                case "_punuser":
                    return new Obj(ref.equals("_punuser") ? "PunUser" : "Bimbo", b);
                case "_bimboVoyage":
                    return new Obj("BimboVoyage", b == null ? null : b.optJSONObject("trip"));
                case "_pet":
                    return new Obj("Pet", b == null ? null : b.optJSONObject("pet"));
                case "_basket":
                    return new Obj("Basket", s.basket);
            }
            System.err.println("server: unknown reference " + ref);
            return null;
        }

        void run(JSONObject c, JSONArray out) throws Exception {
            String id = c.getString("id");
            JSONObject m = c.optJSONObject("method");
            boolean make = m == null;
            if (make) m = c.getJSONObject("class");
            List<Out> outs = new ArrayList<>();
            List<Object> args = new ArrayList<>();
            JSONArray ep = m.optJSONArray("eparams"), p = m.optJSONArray("params");
            for (int i = 0; ep != null && i < ep.length(); i++) {
                JSONObject e = ep.getJSONObject(i);
                if (e.has("id")) {
                    Out o = new Out(e.getString("id"));
                    outs.add(o);
                    args.add(o);
                } else args.add(e.has("reference") ? resolve(e.getString("reference")) : plain(e.opt("value")));
            }
            for (int i = 0; ep == null && p != null && i < p.length(); i++) args.add(plain(p.opt(i)));
            String name = m.getString("name");
            Object v;
            if (make) v = call(name, "new", null, args);
            else if (m.has("classname")) v = call(m.getString("classname"), name, null, args);
            else if (m.has("reference")) v = on(m.getString("reference"), resolve(m.getString("reference")), name, args);
            else v = call("global", name, null, args);
            results.put(id, v);
            out.put(new JSONObject().put("id", id).put("value", wire(v)));
            for (Out o : outs) {
                results.put(o.id, o.v);
                out.put(new JSONObject().put("id", o.id).put("value", wire(o.v)));
            }
        }

        /** A call on a list result applies to each item. */
        private Object on(String ref, Object target, String name, List<Object> args) throws Exception {
            if (target instanceof List) {
                List<Object> l = new ArrayList<>();
                for (Object t : (List<?>) target) l.add(on(ref, t, name, args));
                return l;
            }
            if (target instanceof Obj) return call(((Obj) target).cls, name, (Obj) target, args);
            System.err.println("server: unhandled call on @" + ref + ": " + name);
            return false;
        }

        Object call(String cls, String name, Obj self, List<Object> args) {
            Call h = Calls.MAP.get((cls + "." + name).toLowerCase());
            if (h == null) {
                System.err.println("server: unhandled " + cls + "." + name);
                return name.equals("new") ? new Obj(cls, null) : new Obj(cls + "." + name, null);
            }
            try {
                return h.run(this, self, args);
            } catch (Exception e) {
                System.err.println("server: " + cls + "." + name + " failed: " + e);
                return false;
            }
        }

        private static Object plain(Object v) {
            return v == JSONObject.NULL ? null : v;
        }

        static Object wire(Object v) {
            if (v == null) return JSONObject.NULL;
            if (v instanceof Obj) return ((Obj) v).wire;
            if (v instanceof List) {
                JSONArray a = new JSONArray();
                for (Object o : (List<?>) v) a.put(wire(o));
                return a;
            }
            return v;
        }
    }
}
