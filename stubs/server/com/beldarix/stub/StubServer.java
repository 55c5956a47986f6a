package com.beldarix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the servers the app talks to: the league service (https://api.league-service.example/,
 * its push-notification endpoints and the player-guide downloads), the consent SDK's hosts and the
 * proximity SDK's host. Those servers can't be had here, so this one small server answers the same
 * paths on 127.0.0.1 (the app sends every request here when the system property beldarix.api is set).
 *
 * Its data comes from seed.json beside this file; what the app posts (joins, lineups, market moves,
 * trades, preferences, profile, crest) is kept in memory, so the next read shows it. It computes
 * nothing the app computes itself. Sign-in with Google/Facebook/Apple, billing and ads are not
 * rebuilt: those calls answer as unavailable.
 *
 * Start: main(port) for the start command, or start(port)/stop() from a test (port 0 = a free port).
 * For tests: openSession(uid) gives out a session, proximityTraces()/proximityAdvRequests() show what
 * the proximity SDK sent.
 */
public class StubServer {

    private static HttpServer server;
    private static JSONObject db;
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Map<String, String> otts = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    /** Starts the server on 127.0.0.1 (0 = a free port) with a fresh copy of the seed; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) stop();
        try {
            db = resolveTimes(new JSONObject(readSeed()));
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        sessions.clear();
        otts.clear();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new Handler());
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The proximity traces the SDK uploaded (for tests). */
    public static synchronized JSONArray proximityTraces() throws JSONException {
        return db.getJSONObject("proximity").getJSONArray("tracesReceived");
    }

    /** The advert requests the proximity SDK sent (for tests); none is ever answered with an advert. */
    public static synchronized JSONArray proximityAdvRequests() throws JSONException {
        return db.getJSONObject("proximity").getJSONArray("advReceived");
    }

    /** The base URL to put in beldarix.api. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String readSeed() throws IOException {
        String path = System.getProperty("beldarix.seed");
        File f = path != null ? new File(path) : new File("stubs/server/seed.json");
        if (!f.exists()) f = new File(new File(System.getProperty("user.dir")).getParentFile(), "main/stubs/server/seed.json");
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    /** Seed times are written "@now" or "@now+SECONDS"/"@now-SECONDS" and become epoch seconds here. */
    private static JSONObject resolveTimes(JSONObject o) throws JSONException {
        long now = System.currentTimeMillis() / 1000;
        Iterator<String> it = o.keys();
        List<String> keys = new ArrayList<>();
        while (it.hasNext()) keys.add(it.next());
        for (String k : keys) o.put(k, resolve(o.get(k), now));
        return o;
    }

    private static Object resolve(Object v, long now) throws JSONException {
        if (v instanceof JSONObject) return resolveTimes((JSONObject) v);
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) a.put(i, resolve(a.get(i), now));
            return a;
        }
        if (v instanceof String && ((String) v).startsWith("@now")) {
            String s = ((String) v).substring(4);
            return now + (s.isEmpty() ? 0 : Long.parseLong(s.replace("+", "")));
        }
        return v;
    }

    /* ---------------- HTTP plumbing ---------------- */

    static class Request {
        String name;
        Map<String, String> q = new HashMap<>();
        JSONObject body = new JSONObject();
        String rawBody = "";
        Map<String, String> headers = new HashMap<>();
        Integer uid;

        String p(String k) {
            String v = q.get(k);
            if (v == null) v = body.optString(k, null);
            return v;
        }

        long l(String k) {
            String v = p(k);
            try {
                return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            int code = 200;
            String out;
            String type = "application/json; charset=utf-8";
            byte[] bytes = null;
            try {
                Request r = new Request();
                String path = ex.getRequestURI().getRawPath();
                r.name = path.substring(path.lastIndexOf('/') + 1);
                parseQuery(ex.getRequestURI().getRawQuery(), r.q);
                for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet())
                    if (h.getKey() != null && !h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
                r.rawBody = readAll(ex.getRequestBody());
                String t = r.rawBody.trim();
                if (t.startsWith("{")) r.body = new JSONObject(t);
                else if (!t.isEmpty()) {
                    Map<String, String> form = new HashMap<>();
                    parseQuery(t, form);
                    for (Map.Entry<String, String> e : form.entrySet()) r.body.put(e.getKey(), e.getValue());
                }
                Object res;
                synchronized (StubServer.class) {
                    res = route(r, path);
                }
                if (res instanceof Status) {
                    code = ((Status) res).code;
                    res = ((Status) res).body;
                }
                if (res instanceof byte[]) {
                    bytes = (byte[]) res;
                    type = "image/png";
                    out = null;
                } else if (res instanceof Unavailable) {
                    // a refusal the caller reads as JSON: an OAuth error with no tokens
                    out = new JSONObject().put("error", "unavailable").put("error_description", ((Unavailable) res).what + " non disponibile qui").toString();
                } else if (res == null) {
                    code = 404;
                    out = new JSONObject().put("error", "not found").toString();
                } else {
                    // seed images are written "@img:<name>" and served by this server under /img/
                    out = res.toString().replace("@img:", baseUrl() + "/img/");
                }
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                out = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
            }
            if (bytes == null) bytes = out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    static class Status {
        final int code;
        final Object body;

        Status(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    static class Unavailable {
        final String what;

        Unavailable(String what) {
            this.what = what;
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) bo.write(b, 0, n);
        return new String(bo.toByteArray(), StandardCharsets.UTF_8);
    }

    /* ---------------- envelope ---------------- */

    static JSONObject env(int status, String msg, JSONObject data) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("status", status);
        o.put("msg", msg == null ? "" : msg);
        o.put("data", data == null ? JSONObject.NULL : data);
        o.put("ts", System.currentTimeMillis() / 1000);
        return o;
    }

    static JSONObject ok(JSONObject data) throws JSONException {
        return env(1, "", data);
    }

    static JSONObject ok(String msg, JSONObject data) throws JSONException {
        return env(1, msg, data);
    }

    static JSONObject err(String msg) throws JSONException {
        return env(0, msg, null);
    }

    static JSONObject expired() throws JSONException {
        return env(2, "Sessione scaduta: effettua di nuovo l'accesso", null);
    }

    /* ---------------- routing ---------------- */

    /** Every image the seed names is this plain grey square (no art is served). */
    private static final byte[] PLACEHOLDER_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFElEQVR4nGOYRyJgGNUwqmH4agAA/YvaEKp03T8AAAAASUVORK5CYII=");

    /** Names that need no session. */
    private static final String[] OPEN = {"get_leghe.php", "get_voti_anno_calciatore.php", "login.php", "register.php",
            "check_username_mail.php", "check_app_version.php", "gaf_num_schede_updates.php", "gaf_aggiorna_tutto.php",
            "gaf_quotazioni.php", "gaf_voti_beldarix.php", "get_live.php", "get_main_status.php",
            "get_probabili_formazioni.php", "get_news.php", "get_news_item.php", "stemma.php"};

    static Object route(Request r, String path) throws Exception {
        String n = r.name;

        if (path.startsWith("/img/")) return PLACEHOLDER_PNG;
        // hosts not rebuilt: sign-in token exchanges, billing, ads
        if (path.endsWith("/auth/token") || n.equals("token")) return new Unavailable("Accesso");
        // consent SDK
        if (n.equals("vendorlistversion")) return db.getJSONObject("cmp").getJSONObject("vendorListVersion");
        if (n.equals("version.json")) return db.getJSONObject("cmp").getJSONObject("cmpVersion");
        // proximity SDK
        Object prox = Proximity.route(r, path, db);
        if (prox != null) return prox;

        if (n.startsWith("pushnotifications_")) return Push.route(r, db);

        boolean open = false;
        for (String s : OPEN) open |= s.equals(n);
        if (!open) {
            Integer uid = sessions.get(r.q.get("sessid"));
            if (uid == null || !String.valueOf(uid).equals(r.q.get("uid"))) return expired();
            r.uid = uid;
        }
        Object u = Users.route(r, db);
        if (u != null) return u;
        Object g = Guide.route(r, db);
        if (g != null) return g;
        return League.route(r, db);
    }

    /* ---------------- sessions ---------------- */

    /** Gives out a new session for the user (login and registration). */
    public static synchronized String openSession(int uid) {
        String sessid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessid, uid);
        return sessid;
    }

    static void closeSession(String sessid) {
        sessions.remove(sessid);
    }

    static String newOtt(int uid) {
        String ott = UUID.randomUUID().toString().replace("-", "");
        otts.put(ott, String.valueOf(uid));
        return ott;
    }

    /* ---------------- helpers over the seed ---------------- */

    static JSONObject find(JSONArray a, String key, long value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optLong(key, Long.MIN_VALUE) == value) return o;
        }
        return null;
    }

    static int indexOf(JSONArray a, String key, long value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optLong(key, Long.MIN_VALUE) == value) return i;
        }
        return -1;
    }

    static JSONArray filter(JSONArray a, String key, long value) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optLong(key, Long.MIN_VALUE) == value) out.put(o);
        }
        return out;
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return o == null ? null : new JSONObject(o.toString());
    }

    static byte[] decodeDataUri(String uri) {
        int i = uri.indexOf("base64,");
        return Base64.getMimeDecoder().decode(i >= 0 ? uri.substring(i + 7) : uri);
    }
}
