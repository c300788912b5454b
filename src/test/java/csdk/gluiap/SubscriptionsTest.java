/*
 * Tests the server-backed queries that need a user id (subscriptions, subscription awards and
 * notifications) and how the user id and analytics values reach the plugin. createForUser passes
 * the id in the runtime map with setUIDFromRTConf set to false under disabled. The bus test
 * instead sends the id and analytics data as bus events after initialization. ValidationServer is
 * seeded per user, and each query is checked through the Events lists, the plugin database and the
 * server's pending count.
 */
package csdk.gluiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StoreStandIn;

import csdk.gluiap.eventbus.GluEventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest extends IapTestBase {

    /**
     * The user id comes from the runtime config when the config allows it.
     */
    private IInAppPurchase createForUser(String userId) throws Exception {
        JSONObject config = config();
        // Sets setUIDFromRTConf to false under disabled, so the runtime userIdentifier is used as
        // the user id.
        gluIAP(config).getJSONObject("disabled").put("setUIDFromRTConf", false);
        return create(config, Collections.singletonMap("userIdentifier", userId));
    }

    @Test
    public void subscriptionsAwardsAndNotificationsComeFromTheServer() throws Exception {
        StoreStandIn.offer(VIP);
        // ValidationServer holds one subscription, one renewal and one notification for u1.
        server.addSubscription("u1", "{\"transactionId\":\"t1\",\"productId\":\"vip_month\",\"purchaseDate\":1,\"expiresDate\":2}");
        server.addRenewal("u1", "{\"renewalId\":\"r1\",\"productId\":\"vip_month\",\"consumedCount\":0}");
        server.addNotification("u1", "{\"passthrough\":\"p1\",\"gift\":\"gems\"}");
        createForUser("u1").querySubscriptions();

        QuerySubscriptionsEvent subscriptions = await(() -> events.subscriptions.isEmpty() ? null : events.subscriptions.get(0));
        assertEquals("vip_month", subscriptions.subscriptions.get(0).productId);
        // expiresDate 2 is read straight from the seeded record.
        assertEquals(2, subscriptions.subscriptions.get(0).expiresDate);

        iap.querySubscriptionAwards();
        SubscriptionAward award = await(() -> events.awards.isEmpty() ? null : events.awards.get(0)).awards.get(0);
        assertEquals("r1", award.awardId);
        // Consuming award r1 at 4.99 records it in consumedgvs and emits trackRevenue for its
        // product.
        iap.consumePurchase("r1", 4.99, null);
        await(() -> rows("consumedgvs").contains("r1") ? true : null);
        assertEquals("vip_month", awaitBus("trackRevenue").data.get("productId"));
        iap.querySubscriptionAwards();
        // The second awards query waits for a second event and finds nothing, since r1 is
        // consumed.
        assertTrue(await(() -> events.awards.size() < 2 ? null : events.awards.get(1)).awards.isEmpty());

        iap.queryNotifications();
        Notification notification = await(() -> events.notifications.isEmpty() ? null : events.notifications.get(0)).notifications.get(0);
        assertEquals("gems", notification.payload.get("gift"));
        // Consuming by passthrough brings the server's pending count for u1 to zero.
        iap.consumeNotification(notification.passthrough);
        await(() -> server.pendingNotifications("u1") == 0 ? true : null);
        iap.queryNotifications();
        assertTrue(await(() -> events.notifications.size() < 2 ? null : events.notifications.get(1)).notifications.isEmpty());
    }

    @Test
    public void withoutAUserIdServerQueriesFail() throws Exception {
        // With no runtime map and no user id from the bus, all three queries fail; notifications
        // report it with a different message.
        create(config(), null).querySubscriptions();
        iap.querySubscriptionAwards();
        iap.queryNotifications();
        assertEquals("RequestError: GSS User ID is null",
                await(() -> events.subscriptions.isEmpty() ? null : events.subscriptions.get(0)).error.getMessage());
        assertEquals("RequestError: GSS User ID is null",
                await(() -> events.awards.isEmpty() ? null : events.awards.get(0)).error.getMessage());
        assertEquals("RequestError: userID can't be null or empty.",
                await(() -> events.notifications.isEmpty() ? null : events.notifications.get(0)).error.getMessage());
    }

    @Test
    public void userIdAnalyticsDataAndPurchasesComeFromTheBus() throws Exception {
        StoreStandIn.offer(GEMS);
        String json = purchaseJson("gems_100", "token-b");
        StoreStandIn.own(json, sign(json));
        server.setReceiptsValid(true);
        create(config(), null);
        awaitBus("initialized");

        // setUserID goes on #sdk, while the other values go on #csdk.gluIAP.
        publish("#sdk", "setUserID", "id", "u2");
        Map<String, Object> analytics = new HashMap<>();
        analytics.put("analyticsDeviceId", "device-9");
        analytics.put("analyticsApplicationName", "Castle");
        analytics.put("analyticsEnvironment", "test");
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event("#csdk.gluIAP", "setAnalyticsData", "@test", analytics));
        publish("#csdk.gluIAP", "revenueID", "id", "rev-9");
        publish("#csdk.gluIAP", "sessionID", "id", "session-9");
        // purchaseIAP on the bus starts the purchase without a call to requestPurchase.
        publish("#csdk.gluIAP", "purchaseIAP", "product", "gems_100");

        // The body shows where each bus value lands: userId, analyticsDeviceId, revId and
        // sessionId under identifier, and the application name as analyticsData.analyticsGameId.
        JSONObject body = new JSONObject(awaitPurchase("purchaseSuccessful").validationRequestBody);
        JSONObject identifier = body.getJSONObject("identifier");
        assertEquals("u2", identifier.getString("userId"));
        assertEquals("device-9", identifier.getString("analyticsDeviceId"));
        assertEquals("rev-9", identifier.getString("revId"));
        assertEquals("session-9", identifier.getString("sessionId"));
        assertEquals("Castle", body.getJSONObject("analyticsData").getString("analyticsGameId"));
        // With the user id set from the bus, this subscriptions query, which fails without one,
        // returns no error.
        iap.querySubscriptions();
        assertNull(await(() -> events.subscriptions.isEmpty() ? null : events.subscriptions.get(0)).error);
    }

    private static void publish(String channel, String action, String key, String value) {
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN,
                new GluEventBus.Event(channel, action, "@test", Collections.singletonMap(key, (Object) value)));
    }
}
