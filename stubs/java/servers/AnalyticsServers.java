// Stand-in for the analytics session, geo and cache servers: one HTTPS server on 127.0.0.1 at a
// free port, started by a test or the start. The session service keeps one session a game and
// device until 30 minutes pass without a request; the geo service answers with the caller's
// address, and with "ZZ" (unknown region) as its country, having no address-to-country table; the
// cache service keeps what is posted to it.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class AnalyticsServers {
    private static final long SESSION_TIMEOUT_MS = 30L * 60 * 1000;

    private final HttpsServer mServer;
    private final Map<String, String> mSessions = new HashMap<>();
    private final Map<String, Long> mSessionTimes = new HashMap<>();
    private final List<String> mCachePuts = new ArrayList<>();

    /** The servers' address: the session service is at url/session, geo at url/geo, cache at url/cache. */
    public final String url;

    public static AnalyticsServers start() throws IOException {
        return new AnalyticsServers(LocalHttps.createServer());
    }

    private AnalyticsServers(HttpsServer server) {
        mServer = server;
        url = "https://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/session/v1/sessions/games/", this::session);
        server.createContext("/geo", this::geo);
        server.createContext("/cache", this::cache);
        server.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The bodies posted to the cache service, oldest first. */
    public synchronized List<String> cachePuts() {
        return new ArrayList<>(mCachePuts);
    }

    /** GET .../games/{game}/devices/{device} */
    private synchronized void session(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (!"GET".equals(exchange.getRequestMethod()) || path.length != 8 || !"devices".equals(path[6])) {
            reply(exchange, 404, "{\"status\":{\"code\":4040,\"errorMessage\":\"no such resource\"}}");
            return;
        }
        String key = path[5] + "/" + path[7];
        long now = System.currentTimeMillis();
        Long last = mSessionTimes.get(key);
        if (last == null || now - last > SESSION_TIMEOUT_MS) {
            mSessions.put(key, UUID.randomUUID().toString());
        }
        mSessionTimes.put(key, now);
        reply(exchange, 200, "{\"status\":{\"code\":2000},\"data\":{\"sessionId\":\"" + mSessions.get(key) + "\"}}");
    }

    private void geo(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        reply(exchange, 200, "{\"ipaddress\":\"" + address + "\",\"isocode\":\"ZZ\"}");
    }

    private void cache(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply(exchange, 405, "{\"status\":\"method not allowed\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            mCachePuts.add(body);
        }
        reply(exchange, 200, "{\"status\":\"ok\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
