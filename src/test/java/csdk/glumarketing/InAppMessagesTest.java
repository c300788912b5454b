/*
 * Covers how in-app messages are shown. The Braze display gate lets plain messages and complete
 * cross-promo messages through and discards cross-promo messages whose Firebase link JSON lacks a
 * link. A native listener receives callbacks until it is destroyed. A marketing-service flow lists
 * campaigns from a local HTTPS server, caches their content in the files dir and presents a
 * campaign when a matching event is logged, up to the campaign's session cap.
 */
package csdk.glumarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.braze.models.inappmessage.IInAppMessage;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.util.StringStore;
import servers.LocalHttps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InAppMessagesTest extends MarketingTestBase {
    /**
     * A complete Firebase link with apn, ibi and link; the incomplete case below keeps only apn.
     */
    private static final String CROSS_PROMO_LINK = "{\"apn\":\"com.other.game\",\"ibi\":\"ios1\",\"link\":\"https://test.example/iam\"}";

    /**
     * These extras mark a Braze message as cross promo. crosspromov2data names the placement
     * iam_p, which crossPromoLogic can then look up.
     */
    private static Map<String, String> crossPromoExtras(String firebaseLinkJson) {
        Map<String, String> extras = new HashMap<>();
        extras.put("crosspromov2data", "iam_p");
        extras.put("cid_key", "cid9");
        extras.put("prefix", "link.test.example");
        extras.put("targetAppID", "com.other.game");
        extras.put("campaign_name", "Promo");
        extras.put("firebaseLinkJSON", firebaseLinkJson);
        return extras;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, then asserts the condition once more, so
     * a timeout fails instead of passing silently.
     */
    private static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void brazeGateShowsPlainAndCompleteCrossPromoMessagesAndDiscardsIncompleteOnes() {
        List<GluEventBus.Event> events = listen("#csdk.gluCentralServices.evt");
        IMarketing marketing = createFromUnity(config(BRAZE_ONLY));
        BrazeInAppMessageManager manager = BrazeInAppMessageManager.getInstance();
        manager.addInAppMessage(GluMarketingFactoryTest.message("Plain", null));
        // A message with null extras is sent to Unity with only its message field.
        assertTrue(printed(), printed().contains("GO.AndroidMarketingOnInAppMessageShow {\"message\":\"Plain\"}"));

        IInAppMessage promo = GluMarketingFactoryTest.message("Promo", crossPromoExtras(CROSS_PROMO_LINK));
        manager.addInAppMessage(promo);
        // The complete cross-promo message is displayed and logged as shown with cid9, source
        // BRAZE and type IAM.
        assertSame(promo, manager.getDisplayedInAppMessage());
        assertEquals("logCrossPromoShown", events.get(0).action);
        Map<?, ?> shown = (Map<?, ?>) events.get(0).data.get("data");
        assertEquals("cid9 BRAZE IAM", shown.get("cid_key") + " " + shown.get("source") + " " + shown.get("type"));
        // The placement named in the extras now has logic, and its link parameter is the link from
        // firebaseLinkJSON with the host app's appID added.
        assertTrue(android.net.Uri.parse(marketing.crossPromoLogic("iam_p").dynamicLink(null)).getQueryParameter("link")
                .startsWith("https://test.example/iam?appID=com.nordanix.disneygame"));

        IInAppMessage incomplete = GluMarketingFactoryTest.message("Broken", crossPromoExtras("{\"apn\":\"com.other.game\"}"));
        manager.addInAppMessage(incomplete);
        // A Firebase link without link is discarded: the message is not displayed and never
        // reaches Unity.
        assertNotSame(incomplete, manager.getDisplayedInAppMessage());
        assertTrue(!printed().contains("Broken"));
    }

    @Test
    public void nativeListenerGetsCallbacksUntilItIsDestroyed() {
        // The native library must be loaded before NativeMarketingListener delivers callbacks.
        System.loadLibrary("gamenative");
        IMarketing marketing = create(config(BRAZE_ONLY));
        NativeMarketingListener listener = new NativeMarketingListener(42);
        marketing.setMarketingListener(listener);
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("offer", "double_gems");
        BrazeInAppMessageManager.getInstance().addInAppMessage(GluMarketingFactoryTest.message("Hello", extras));
        // The test has no assertions: it passes if callbacks, a double destroy and a callback
        // after destroy all run without an exception.
        listener.onDynamicLinkEvent(new DynamicLinkEvent(android.net.Uri.parse("com.nordanix.disneygame://showOfferwall"), null, null));
        listener.destroy();
        listener.destroy();
        listener.onInAppMessageShow(null);
    }

    @Test
    public void pinpointShowsTheListedMessageOnItsEventUntilItsSessionCap() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        HttpsServer server = LocalHttps.createServer();
        // The base URL serves both as the environment and in contentUrl, so the content download
        // hits this same server.
        String base = "https://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/v1/messages/iam/list", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Returns one campaign c1 with sessionCap 1 on event level_up. It matches only when
            // attribute mode includes hard and metric lvl is at least 3.
            respond(exchange, "{\"campaigns\":[{\"campaignId\":\"c1\",\"sessionCap\":1,\"treatmentId\":\"t1\",\"priority\":1,"
                    + "\"type\":\"CUSTOM\",\"eventName\":\"level_up\",\"contentUrl\":\"" + base + "/iam/c1.html\","
                    + "\"attributes\":{\"mode\":{\"attributeType\":\"INCLUSIVE\",\"values\":[\"hard\"]}},"
                    + "\"metrics\":{\"lvl\":{\"comparisonOperator\":\"GREATER_THAN_OR_EQUAL\",\"value\":3}}}]}");
        });
        server.createContext("/iam/c1.html", exchange -> respond(exchange, "<html>Sale</html>"));
        server.start();
        try {
            // The list request reads these IDs; they are cleared in finally so other tests start
            // without them.
            StringStore.set(StringStore.Key.USER_ID, "player1");
            StringStore.set(StringStore.Key.ANALYTICS_ID, "device1");
            List<GluEventBus.Event> events = listen("#csdk.gluMarketing.pinpoint.evt");
            IMarketing marketing = create(config("\"braze\":{\"apiKey\":\"k\"},\"disabled\":{\"configUpdate\":true},"
                    + "\"marketingService\":{\"applicationId\":\"game1\",\"environment\":\"" + base + "\"}"));
            File content = new File(RuntimeEnvironment.getApplication().getFilesDir(), "c1.html");
            // The list and the download run in the background, so waiting for the cached file
            // ensures the list request was made.
            await(content::exists);
            // The request body combines applicationId, the analytics ID as deviceId and the user
            // ID as playerId.
            assertEquals("{\"gameId\":\"game1\",\"deviceId\":\"device1\",\"playerId\":\"player1\"}", requests.get(0));

            Map<String, Object> extra = new HashMap<>();
            extra.put("mode", "easy");
            extra.put("lvl", 5L);
            // mode easy fails the INCLUSIVE attribute filter. The second call, with mode hard and
            // lvl 5 (at least 3), matches and yields exactly one presentMarketingIAM.
            marketing.logEvent("level_up", extra);
            extra.put("mode", "hard");
            marketing.logEvent("level_up", extra);
            await(() -> !events.isEmpty());
            Map<String, Object> present = events.get(0).data;
            assertEquals("presentMarketingIAM c1 t1 level_up", events.get(0).action + " " + present.get("campaign") + " "
                    + present.get("treatment") + " " + present.get("eventName"));
            // html points to the cached copy as a file URL, not to the server URL.
            assertEquals("file://" + content.getAbsolutePath(), present.get("html"));
            assertEquals("<html>Sale</html>", new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8));

            Map<String, Object> shown = new HashMap<>();
            shown.put("type", "shown");
            shown.put("campaign", "c1");
            shown.put("treatment", "t1");
            // Reporting the campaign as shown uses up its cap of 1, so the next matching event
            // neither presents it again nor fetches the list again.
            publish("#csdk.gluMarketing", "IAMAction", shown);
            int listed = requests.size();
            marketing.logEvent("level_up", extra);
            assertEquals(listed, requests.size());
            assertEquals(1, events.size());
        } finally {
            StringStore.set(StringStore.Key.USER_ID, null);
            StringStore.set(StringStore.Key.ANALYTICS_ID, null);
            server.stop(0);
        }
    }

    /**
     * Sends status 200 with the exact body length, then closes the exchange.
     */
    private static void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
