/*
 * Tests the app-tracking plugin built by GluAppTrackingFactory inside a Robolectric game activity,
 * watching it through two outputs: events it publishes on the shared GluEventBus, collected in
 * published, and messages logged under the Singular tag. Set-up builds the activity, subscribes to
 * "#sdk.evt" and "#csdk.gluAppTracking.evt" and resets StoreStandIn, and tear-down unsubscribes
 * and destroys whatever plugin a test left in tracking. Most tests go through create, which waits
 * for a "ready" event to reach Singular so later calls meet a started SDK. Others call factory
 * directly to watch the config request, reconfigure or receipt paths. Work that runs on other
 * threads is awaited by polling with short parks.
 */
package csdk.gluapptracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.android.billingclient.api.StoreStandIn;
import com.nordanix.disneygame.ProjectCastleActivity;
import com.singular.sdk.Singular;

import csdk.gluapptracking.eventbus.GluEventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GluAppTrackingFactoryTest {
    /**
     * SINGULAR contains a single "}", so config can splice extra singular settings in front of it.
     */
    private static final String SINGULAR = "\"singular\":{\"apiKey\":\"local\",\"apiSecret\":\"s\",\"notificationService\":\"fcm\"}";
    /**
     * RECEIPT takes a token suffix and a product id; for example, arguments 1 and "gems_100" give
     * purchaseToken "tok-1" for product gems_100.
     */
    private static final String RECEIPT = "{\"purchaseToken\":\"tok-%s\",\"packageName\":\"com.nordanix.disneygame\",\"productId\":\"%s\"}";

    /**
     * A copy-on-write list lets bus handlers add events from any thread while the test iterates
     * over it.
     */
    private final List<GluEventBus.Event> published = new CopyOnWriteArrayList<>();
    private ActivityController<ProjectCastleActivity> controller;
    private Object busToken;
    private IGluAppTracking tracking;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(ProjectCastleActivity.class).setup();
        // The returned token is kept only so tearDown can unsubscribe this handler.
        busToken = GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, "@test", Arrays.asList("#sdk.evt", "#csdk.gluAppTracking.evt"),
                (bus, token, id, evt) -> published.add(evt));
        StoreStandIn.reset();
    }

    @After
    public void tearDown() {
        GluEventBus.SHARED.unsubscribe(busToken);
        // tracking is null when a test already destroyed the plugin itself, as the bus destroy
        // test does.
        if (tracking != null) tracking.destroy();
    }

    private IGluAppTracking factory(String gluAppTracking) {
        // The fragment is wrapped under csdk.gluAppTracking, and an empty map is passed as the
        // second argument.
        return new GluAppTrackingFactory(controller.get()).createAppTracking("{\"csdk\":{\"gluAppTracking\":{" + gluAppTracking + "}}}", new HashMap<>());
    }

    /** Settings without a config update, with more singular and disabled settings. */
    private static String config(String singular, String disabled) {
        // For example, config(",\"sendRevID\":true", ",\"sendUserID\":true") puts sendRevID inside
        // the singular object and gives disabled {"configUpdate":true,"sendUserID":true}.
        return SINGULAR.replace("}", singular + "}") + ",\"disabled\":{\"configUpdate\":true" + disabled + "}";
    }

    /** Creates the plugin and waits until the calls made before set-up are replayed. */
    private IGluAppTracking create(String gluAppTracking, IAppTrackingListener listener) {
        // The plugin is stored in the field so tearDown can destroy it.
        tracking = factory(gluAppTracking);
        tracking.setAppTrackingListener(listener);
        // "ready" is also forwarded to Firebase, which is why it leads the Firebase event list in
        // the exclusion test.
        tracking.logEvent("ready");
        await(() -> singular().contains("event name=ready"), false);
        return tracking;
    }

    private static List<String> singular() {
        return ShadowLog.getLogsForTag("Singular").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static long count(List<String> lines, String line) {
        return lines.stream().filter(line::equals).count();
    }

    /**
     * The data maps are returned in the order the events arrived.
     */
    private List<Map<String, Object>> published(String action) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (GluEventBus.Event evt : published) {
            if (action.equals(evt.action)) data.add(evt.data);
        }
        return data;
    }

    private static void publish(String channel, String action, Map<String, Object> data) {
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event(channel, action, "@test", data));
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        // Arguments are taken as key and value pairs. An odd count runs past the end of the array,
        // and a key that is not a String fails its cast.
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Waits for work on other threads; idleMain also runs what they post to the main looper. */
    private static void await(BooleanSupplier done, boolean idleMain) {
        // The loop allows at most 1000 rounds of 10 ms, so about ten seconds, before the assertion
        // fails. The final idle runs main-looper work even when the condition already held on the
        // first check.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            if (idleMain) shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callsBeforeSetUpAreReplayedOnceTheConfigRequestTimesOut() {
        // The config request times out after 2 seconds. One second of looper time is not enough to
        // start Singular, and the second second replays the queued level_up.
        tracking = factory(SINGULAR + ",\"configUpdate\":{\"timeoutInSec\":2}");
        tracking.logEvent("level_up");
        assertEquals(1, published("configRequested").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The init line would end with "customUserId=" because no user id has been set yet.
        assertFalse(singular().contains("init apiKey=local customUserId="));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> singular().contains("event name=level_up"), false);
        assertEquals("GluAppTracking", published("initialized").get(0).get("name"));
    }

    @Test
    public void reconfigureUsesTheConfigItCarriesOrElseTheLocalOne() {
        tracking = factory(SINGULAR);
        // A reconfigure that carries jsonConfig starts Singular with the remote apiKey. The second
        // plugin gets an empty jsonConfig and falls back to the local key.
        publish("#csdk.gluAppTracking", "reconfigure", map("jsonConfig", "{\"csdk\":{\"gluAppTracking\":{\"singular\":{\"apiKey\":\"remote\",\"apiSecret\":\"s\",\"notificationService\":\"fcm\"}}}}", "source", "server"));
        await(() -> singular().contains("init apiKey=remote customUserId="), false);
        // The first plugin is destroyed before the second is built from the same local settings.
        tracking.destroy();

        tracking = factory(SINGULAR);
        publish("#csdk.gluAppTracking", "reconfigure", map("jsonConfig", ""));
        await(() -> singular().contains("init apiKey=local customUserId="), false);
    }

    @Test
    public void masterSwitchGivesTheDummy() {
        // The factory reports its config through java.util.logging. With the csdk-level disabled
        // switch it is expected to log enabled false, and then neither reach Singular nor publish
        // initialized.
        List<String> config = new CopyOnWriteArrayList<>();
        Logger logger = Logger.getLogger(GluAppTrackingFactory.class.getName());
        Handler handler = new Handler() {
            @Override public void publish(LogRecord record) { config.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        logger.addHandler(handler);
        try {
            new GluAppTrackingFactory(controller.get()).createAppTracking("{\"csdk\":{\"disabled\":{\"gluAppTracking\":true},\"gluAppTracking\":{" + config("", "") + "}}}", new HashMap<>())
                    .logEvent("level_up");
            await(() -> config.contains("#evt[\"CONFIG\",\"SDK\",\"gluAppTracking\",{\"enabled\":false}]"), false);
        } finally {
            logger.removeHandler(handler);
        }
        assertEquals(Collections.emptyList(), singular());
        assertEquals(0, published("initialized").size());
    }

    @Test
    public void eventsReachSingularAndFirebaseUnlessExcluded() {
        // Singular excludes tutorial_step and Firebase excludes level_up. spend_virtual_currency,
        // which is in neither list, is still expected at Firebase but not at Singular.
        create(config(",\"eventExclusionList\":[\"tutorial_step\"]", "") + ",\"firebase\":{\"eventExclusionList\":[\"level_up\"]}", null);
        tracking.logEvent("level_up", map("level", 3));
        tracking.logEvent("spend_virtual_currency");
        tracking.logEvent("tutorial_step");
        // Events can also come over the bus, with the event name in the name field.
        publish("#csdk.gluAppTracking", "logEvent", map("name", "tutorial_done"));

        List<String> sent = singular();
        assertTrue(sent.contains("event name=level_up args={\"level\":3}"));
        assertFalse(sent.contains("event name=spend_virtual_currency"));
        assertFalse(sent.contains("event name=tutorial_step"));
        assertTrue(sent.contains("event name=tutorial_done"));
        List<Object> firebase = published("logFirebaseEvent").stream().map(data -> data.get("eventName")).collect(Collectors.toList());
        assertEquals(Arrays.asList("ready", "spend_virtual_currency", "tutorial_step", "tutorial_done"), firebase);
    }

    @Test
    public void revenueGoesToSingularInUsdOrLocalCurrency() {
        create(config("", ""), null);
        // Both reports use the same attributes: the SKU as iap_pack and every data key prefixed
        // with p_, so amt becomes p_amt=100.
        tracking.trackRevenueInUsd("gems_100", 5.4, map("amt", 100));
        publish("#csdk.gluAppTracking", "trackRevenue", map("sku", "gems_100", "localizedCurrencyCode", "EUR", "localizedPrice", 4.99, "price", 5.4, "data", map("amt", 100)));

        List<String> sent = singular();
        assertEquals(1, count(sent, "revenue currency=USD amount=5.4 attributes={iap_pack=gems_100, p_amt=100}"));
        assertEquals(1, count(sent, "revenue currency=EUR amount=4.99 attributes={iap_pack=gems_100, p_amt=100}"));
        List<Map<String, Object>> firebase = published("logFirebaseEvent");
        // Index 0 is the "ready" event from create. Both revenue reports give the same Firebase
        // payload, with the int 100 expected back as a Long.
        assertEquals(map("eventName", "trackRevenue", "price", 5.4, "sku", "gems_100", "amt", 100L), firebase.get(1));
        assertEquals(firebase.get(1), firebase.get(2));
    }

    @Test
    public void receiptIsPricedByTheStoreAndSentForValidationUntilAnsweredValid() {
        StoreStandIn.offer("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"4,99 €\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}");
        StoreStandIn.offer("{\"productId\":\"coins\",\"type\":\"inapp\",\"price\":\"$1.99\",\"price_amount_micros\":1990000,\"price_currency_code\":\"USD\"}");
        tracking = factory(config("", ",\"trackIapRevenue\":false"));
        tracking.trackRevenue("gems_100", String.format(RECEIPT, 1, "gems_100"), map("level", 3));
        // idleMain is true so that anything the store lookup posts to the main looper can run
        // while waiting.
        await(() -> published("validateInAppPurchase").size() == 1, true);

        Map<String, Object> request = published("validateInAppPurchase").get(0);
        // The price comes from the offer's micros: 4990000 divided by one million gives 4.99 EUR.
        // extra is the caller's map serialized as JSON.
        assertEquals(4.99, (Double) request.get("localizedPrice"), 1e-9);
        assertEquals("EUR", request.get("localizedCurrencyCode"));
        assertEquals("tok-1", request.get("purchaseToken"));
        assertEquals("com.nordanix.disneygame", request.get("packageName"));
        assertEquals("https://iap-validation.example/gvs/v2/receipt/store-receipt/googleplay", request.get("baseUrl"));
        assertEquals("{\"level\":3}", request.get("extra"));

        // Not valid: kept and sent again on resume; a duplicate counts as valid and is dropped.
        Object nonce = request.get("nonce");
        publish("#csdk.gluAppTracking", "inAppPurchaseValidated", map("nonce", nonce, "receiptValid", false));
        // A resume on the lifecycle channel resends the kept receipt, with the same nonce as
        // before.
        publish("#lifecycle.evt", "resume", null);
        await(() -> published("validateInAppPurchase").size() == 2, true);
        assertEquals(nonce, published("validateInAppPurchase").get(1).get("nonce"));
        // After the duplicate answer, the next resume resends nothing, so the third request is the
        // new coins receipt.
        publish("#csdk.gluAppTracking", "inAppPurchaseValidated", map("nonce", nonce, "receiptValid", false, "errorCode", "DUPLICATE_RECEIPT"));
        publish("#lifecycle.evt", "resume", null);
        tracking.trackRevenue("coins", String.format(RECEIPT, 2, "coins"), null);
        await(() -> published("validateInAppPurchase").size() == 3, true);
        assertEquals("coins", published("validateInAppPurchase").get(2).get("productId"));
    }

    @Test
    public void linkThroughDeepLinkActivityReachesTheListenerWhenTheGameResumes() {
        StoreStandIn.offer("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"4,99 €\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}");
        List<DeepLinkEvent> links = new CopyOnWriteArrayList<>();
        create(config("", ",\"trackIapRevenue\":false"), links::add);

        // The game activity is paused while DeepLinkActivity handles the link. That activity must
        // start the game activity with the same URI, and the listener only hears of the link once
        // the game resumes with that intent.
        controller.pause();
        Uri link = Uri.parse("https://castle.sng.link/a1?_dl=projectcastle%3A%2F%2Fshop&_p=gift");
        Robolectric.buildActivity(DeepLinkActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProjectCastleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(link, started.getData());
        controller.newIntent(started).resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, links.size());
        // The percent-decoded _dl value becomes deepLink and _p becomes passThrough. A link opened
        // while the game is running is not deferred.
        assertEquals("projectcastle://shop", links.get(0).deepLink);
        assertEquals("gift", links.get(0).passThrough);
        assertFalse(links.get(0).isDeferred);
        // The re-initialisation for the link keeps the receipt reporter's callback.
        tracking.trackRevenue("gems_100", String.format(RECEIPT, 1, "gems_100"), null);
        await(() -> published("validateInAppPurchase").size() == 1, true);
    }

    @Test
    public void pushTokenUserIdAndGlobalPropertyReachSingular() {
        create(config("", ""), null);
        tracking.setPushToken("fcm-1");
        // The repeated id must produce only one setCustomUserId, and it must be followed directly
        // by a session_attribution event.
        publish("#csdk.gluAppTracking", "setUserID", map("id", "player-2"));
        publish("#csdk.gluAppTracking", "setUserID", map("id", "player-2"));
        // Resuming with a VIEW intent starts Singular again, and this time the init line carries
        // player-2.
        controller.pause().get().setIntent(new Intent(Intent.ACTION_VIEW));
        controller.resume();
        // A property with an empty key is dropped, so only one globalProperties line appears and
        // it is the last Singular message.
        tracking.setGlobalProperty("", "dropped", true);
        tracking.setGlobalProperty("segment", "whale", true);

        List<String> sent = singular();
        assertTrue(sent.contains("setDeviceToken fcm=fcm-1"));
        assertEquals(1, count(sent, "setCustomUserId customUserId=player-2"));
        assertEquals("event name=session_attribution", sent.get(sent.indexOf("setCustomUserId customUserId=player-2") + 1));
        assertTrue(sent.contains("init apiKey=local customUserId=player-2"));
        assertEquals(1, sent.stream().filter(line -> line.startsWith("globalProperties")).count());
        assertTrue(sent.get(sent.size() - 1).contains("segment=whale"));
    }

    @Test
    public void revenueIdIsSentOnlyWhileUserIdsAreNot() {
        // sendUserID is disabled while sendRevID is on, so the user id never reaches
        // setCustomUserId. The repeated rev id is sent only once.
        create(config(",\"sendRevID\":true", ",\"sendUserID\":true"), null);
        publish("#csdk.gluAppTracking", "setUserID", map("id", "player-2"));
        publish("#csdk.gluAppTracking", "setRevID", map("revID", "rev-1"));
        publish("#csdk.gluAppTracking", "setRevID", map("revID", "rev-1"));

        List<String> sent = singular();
        assertFalse(sent.contains("setCustomUserId customUserId=player-2"));
        assertEquals(1, count(sent, "setCustomUserId customUserId=rev-1"));
    }

    @Test
    public void privacyStatusStopsOrLimitsTracking() {
        create(config("", ""), null);
        // An empty consent map stops all tracking. GDPR applying without consent resumes tracking
        // but with limited data sharing. A full status with no CCPA opt-out lifts the limit, and a
        // teen with no ccpaOptOut key still keeps tracking on.
        publish("#csdk.gluAppTracking", "updateGDPRConsentStatus", map());
        assertTrue(Singular.isAllTrackingStopped());

        publish("#csdk.gluAppTracking", "updateGDPRConsentStatus", map("gdprApplies", true, "hasConsent", false, "eaTargetedMarketing", true));
        assertFalse(Singular.isAllTrackingStopped());
        assertTrue(Singular.getLimitDataSharing());

        Map<String, Object> properties = map("gdprApplies", false, "hasConsent", false, "ccpaApplies", true, "ccpaOptOut", false,
                "underAgeUser", false, "teen", false, "eaTargetedMarketing", true);
        tracking.setCustomProperties(properties);
        assertFalse(Singular.getLimitDataSharing());

        properties.put("teen", true);
        properties.remove("ccpaOptOut");
        tracking.setCustomProperties(properties);
        assertFalse(Singular.isAllTrackingStopped());
    }

    @Test
    public void adRevenueFromTheBusReachesSingularUnlessIncomplete() {
        create(config("", ",\"trackAdRevenue\":false,\"trackIapRevenue\":false"), null);
        Map<String, Object> extra = map("ad_platform", "AppLovin", "ad_currency", "USD", "ad_revenue", 0.02, "withAdUnitId", "unit-1");
        // Only the complete report is sent, with withAdUnitId renamed to ad_unit_id. The report
        // without a currency and the one with zero revenue are dropped.
        publish("#csdk.gluAppTracking", "singularAdRevenueReport", map("extra", extra));
        publish("#csdk.gluAppTracking", "singularAdRevenueReport", map("extra", map("ad_platform", "AppLovin", "ad_revenue", 0.02)));
        publish("#csdk.gluAppTracking", "singularAdRevenueReport", map("extra", map("ad_platform", "AppLovin", "ad_currency", "USD", "ad_revenue", 0.0)));
        // The USD amount is sent as a named revenue event instead of an ad-revenue report.
        publish("#csdk.gluAppTracking", "logAdRevenueInUSD", map("rev", 0.5));

        List<String> sent = singular();
        assertEquals(Arrays.asList("adRevenue data={\"ad_platform\":\"AppLovin\",\"ad_currency\":\"USD\",\"ad_revenue\":0.02,\"ad_unit_id\":\"unit-1\"}"),
                sent.stream().filter(line -> line.startsWith("adRevenue")).collect(Collectors.toList()));
        assertTrue(sent.contains("revenue name=glu_ad_revenue currency=USD amount=0.5"));
    }

    @Test
    public void destroyFromTheBusPublishesDestroyedAndStopsHandling() {
        create(config("", ""), null);
        publish("#csdk.gluAppTracking", "getAppTrackingDeviceID", null);
        // Destroying through the bus publishes destroyed with the plugin name. tracking is cleared
        // so tearDown does not destroy it again, and the later logEvent is no longer handled.
        publish("#csdk.gluAppTracking", "destroy", null);
        tracking = null;
        publish("#csdk.gluAppTracking", "logEvent", map("name", "after"));

        assertEquals(map("name", "GluAppTracking"), published("destroyed").get(0));
        assertFalse(singular().contains("event name=after"));
    }
}
