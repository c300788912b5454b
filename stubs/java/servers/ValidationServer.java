// Stand-in for the game's receipt validation server (GVS, its subscription service and its
// notifications), not rebuilt here: a small HTTP server on 127.0.0.1 that answers the URLs the
// purchases plugin calls and echoes each request's nonce header. Receipts are not valid unless a
// test sets them valid; subscriptions, renewals and notifications are only those a run adds.
package servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidationServer {
    private static final Pattern VALIDATE = Pattern.compile("/gvs/v2/receipt/validate/[^/]+/[^/]+|/v2/subscription/validate/game/[^/]+/store/[^/]+");
    private static final Pattern CONSUME = Pattern.compile("/gvs/v2/receipt/consume/[^/]+/[^/]+");
    private static final Pattern RECEIPT = Pattern.compile("/gvs/v2/receipt/[^/]+/ids/([^/]+)");
    private static final Pattern RENEWAL_CONSUME = Pattern.compile("/v2/subscription/consume/game/[^/]+/store/[^/]+/ids/([^/]+)");
    private static final Pattern AWARDS = Pattern.compile("/v2/subscription/award/game/[^/]+/store/[^/]+/user/([^/]+)");
    private static final Pattern SUBSCRIPTIONS = Pattern.compile("/v2/subscription/game/[^/]+/store/[^/]+/user/([^/]+)");
    private static final Pattern RENEWAL = Pattern.compile("/v2/subscription/renewal/game/[^/]+/store/[^/]+/user/([^/]+)/renewalId/([^/]+)");
    private static final Pattern NOTIFICATIONS = Pattern.compile("/v2/notifications/[^/]+/[^/]+/([^/]+)");
    private static final Pattern NOTIFICATIONS_CONSUME = Pattern.compile("/v2/notifications/consume/[^/]+/[^/]+/([^/]+)");

    private final HttpServer mServer;
    private volatile boolean mReceiptsValid;
    /**
     * Guarded by this: validated receipts (transaction id to product id) and the ones consumed, and
     * each user's subscriptions, renewals and notifications.
     */
    private final Map<String, String> mReceipts = new HashMap<>();
    private final Set<String> mConsumed = new HashSet<>();
    private final Map<String, List<JSONObject>> mSubscriptions = new HashMap<>();
    private final Map<String, List<JSONObject>> mRenewals = new HashMap<>();
    private final Map<String, List<JSONObject>> mNotifications = new HashMap<>();

    private ValidationServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * Starts a server on a free port.
     */
    public static ValidationServer start() throws IOException {
        return new ValidationServer();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public void setReceiptsValid(boolean valid) {
        mReceiptsValid = valid;
    }

    public synchronized void addSubscription(String userId, String subscriptionJson) throws JSONException {
        add(mSubscriptions, userId, subscriptionJson);
    }

    /**
     * A renewal (renewalId, productId, ...) that the user's awards list until it is consumed.
     */
    public synchronized void addRenewal(String userId, String renewalJson) throws JSONException {
        add(mRenewals, userId, renewalJson);
    }

    public synchronized void addNotification(String userId, String payloadJson) throws JSONException {
        add(mNotifications, userId, payloadJson);
    }

    /**
     * How many of the user's notifications are not consumed yet.
     */
    public synchronized int pendingNotifications(String userId) {
        return list(mNotifications, userId).size();
    }

    private static void add(Map<String, List<JSONObject>> map, String userId, String json) throws JSONException {
        JSONObject entry = new JSONObject(json);
        if (!map.containsKey(userId)) {
            map.put(userId, new ArrayList<>());
        }
        map.get(userId).add(entry);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            JSONObject request = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
            synchronized (this) {
                reply = answer(path, request);
            }
            if (reply.has("errorCode")) {
                code = 400;
            } else if (reply.length() == 0) {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
            reply = new JSONObject();
        }
        if (exchange.getRequestHeaders().containsKey("nonce")) {
            exchange.getResponseHeaders().set("nonce", exchange.getRequestHeaders().getFirst("nonce"));
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /**
     * An empty reply is "not found"; one with an errorCode is a bad request.
     */
    private JSONObject answer(String path, JSONObject request) throws JSONException {
        Matcher m;
        if (VALIDATE.matcher(path).matches()) {
            String productId = find(request, "productId", "sku", "ProductId");
            // Unlike a real validation server, this one never checks the receipt's contents or
            // signature; only setReceiptsValid decides.
            if (mReceiptsValid) {
                mReceipts.put(find(request, "purchaseToken", "receiptId", "GameOrderId"), productId);
            }
            return new JSONObject().put("receiptValid", mReceiptsValid).put("isConsumed", false).put("productId", productId);
        } else if (CONSUME.matcher(path).matches()) {
            String id = find(request, "purchaseToken", "receiptId", "GameOrderId");
            if (!mReceipts.containsKey(id)) {
                return new JSONObject().put("errorCode", "RECEIPT_NOT_FOUND");
            } else if (!mConsumed.add(id)) {
                return new JSONObject().put("errorCode", "RECEIPT_ALREADY_CONSUMED");
            }
            return new JSONObject().put("productId", mReceipts.get(id)).put("consumedDate", String.valueOf(System.currentTimeMillis()));
        } else if ((m = RECEIPT.matcher(path)).matches()) {
            String productId = mReceipts.get(m.group(1));
            if (productId == null) {
                return new JSONObject().put("success", false).put("errorCode", "RECEIPT_NOT_FOUND");
            }
            JSONObject receipt = new JSONObject().put("productId", productId).put("isTestPurchase", true);
            return new JSONObject().put("success", true).put("iapReceipts", new JSONArray().put(receipt));
        } else if ((m = RENEWAL_CONSUME.matcher(path)).matches()) {
            JSONObject renewal = findRenewal(null, m.group(1));
            if (renewal == null) {
                return new JSONObject().put("errorCode", "RENEWAL_NOT_FOUND");
            }
            JSONObject result = new JSONObject().put("renewalId", m.group(1)).put("productId", renewal.optString("productId"));
            if (renewal.optLong("consumedCount") > 0) {
                result.put("success", false).put("errorCode", "RENEWAL_ALREADY_CONSUMED");
            } else {
                renewal.put("consumedCount", 1).put("lastConsumedDate", System.currentTimeMillis());
                result.put("success", true).put("consumedCount", 1).put("consumedDate", System.currentTimeMillis());
            }
            return new JSONObject().put("consumeResponseList", new JSONArray().put(result));
        } else if ((m = AWARDS.matcher(path)).matches()) {
            return new JSONObject().put("renewals", new JSONArray(list(mRenewals, m.group(1))));
        } else if ((m = SUBSCRIPTIONS.matcher(path)).matches()) {
            return new JSONObject().put("subscriptions", new JSONArray(list(mSubscriptions, m.group(1))));
        } else if ((m = RENEWAL.matcher(path)).matches()) {
            JSONObject renewal = findRenewal(m.group(1), m.group(2));
            return renewal == null ? new JSONObject() : new JSONObject().put("renewal", new JSONObject(renewal.toString())
                    .put("userId", m.group(1)).put("renewalStatus", "SUCCESS").put("isTestPurchase", true));
        } else if ((m = NOTIFICATIONS_CONSUME.matcher(path)).matches()) {
            JSONArray passthroughs = request.optJSONArray("passthroughs");
            JSONArray consumed = new JSONArray();
            for (int i = 0; passthroughs != null && i < passthroughs.length(); i++) {
                Iterator<JSONObject> it = list(mNotifications, m.group(1)).iterator();
                while (it.hasNext()) {
                    if (it.next().optString("passthrough").equals(passthroughs.optString(i))) {
                        it.remove();
                        consumed.put(new JSONObject().put("passthrough", passthroughs.optString(i)).put("consumed", true));
                    }
                }
            }
            return new JSONObject().put("gameServerPayloads", consumed);
        } else if ((m = NOTIFICATIONS.matcher(path)).matches()) {
            return new JSONObject().put("gameServerPayloads", new JSONArray(list(mNotifications, m.group(1))));
        }
        return new JSONObject();
    }

    private List<JSONObject> list(Map<String, List<JSONObject>> map, String userId) {
        if (!map.containsKey(userId)) {
            map.put(userId, new ArrayList<>());
        }
        return map.get(userId);
    }

    /**
     * A renewal of the given user (of any user when userId is null) by its renewalId.
     */
    private JSONObject findRenewal(String userId, String renewalId) {
        for (Map.Entry<String, List<JSONObject>> entry : mRenewals.entrySet()) {
            for (JSONObject renewal : entry.getValue()) {
                if ((userId == null || userId.equals(entry.getKey())) && renewalId.equals(renewal.optString("renewalId"))) {
                    return renewal;
                }
            }
        }
        return null;
    }

    /**
     * The first of the keys found in the body, or in its receipt or receiptJson part.
     */
    private static String find(JSONObject body, String... keys) {
        for (JSONObject part : new JSONObject[]{body, body.optJSONObject("receipt"), body.optJSONObject("receiptJson")}) {
            for (String key : keys) {
                if (part != null && part.has(key)) {
                    return part.optString(key);
                }
            }
        }
        return null;
    }
}
