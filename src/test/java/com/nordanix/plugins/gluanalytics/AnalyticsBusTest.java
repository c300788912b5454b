/*
 * Robolectric tests of the analytics client when it is driven by messages instead of direct calls.
 * The messages arrive on the #csdk.gluAnalytics channel and its pinpoint sub-channel, on #sdk and
 * #eb.lifecycle, and as local broadcasts. Each test creates the client from a config holding the
 * fragment given, then publishes or broadcasts. It then checks the answers on the event channel,
 * the client's getters, and the records on the ANALYTICS and PPS streams. The helpers create,
 * config, publish, event, record, json, await and pauseAndFlush come from AnalyticsTestBase.
 */
package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsBusTest extends AnalyticsTestBase {
    /**
     * Channel that takes commands for the analytics client; the next line names the channel its
     * answers come back on.
     */
    private static final String SDK = "#csdk.gluAnalytics";
    private static final String EVT = "#csdk.gluAnalytics.evt";
    /**
     * Firebase section for the tests that check whether a queued Firebase event is held back or
     * sent.
     */
    private static final String FIREBASE = "\"firebase\":{\"skipInit\":false,\"googleAppID\":\"1:100:android:castle\",\"APIKey\":\"key\"}";

    /**
     * Builds a map from alternating keys and values; for example, data("id", "u2") gives {id=u2}.
     * The count of arguments must be even, or pairs[i + 1] is out of range.
     */
    private static Map<String, Object> data(Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    @Test
    public void sdkChannelActions() throws Exception {
        create(config("\"disabled\":{\"configUpdate\":true}"));
        // Waits until a session id exists before the ids are asked for over the bus.
        await(() -> !client.getSessionIdentifier().isEmpty());
        // Kept so the last assert can check that replacing the revenue id logs the old one as
        // ORPHAN_REVID.
        String firstRevId = client.getRevenueIdentifier();
        publish(SDK, "getAnalyticsDeviceID", null);
        assertEquals(client.getAnalyticsDeviceIdentifier(), event(EVT, "analyticsDeviceID").get("id"));
        publish(SDK, "getSessionID", null);
        assertEquals(client.getSessionIdentifier(), event(EVT, "sessionID").get("id"));
        publish(SDK, "getConfig", null);
        assertEquals(data("appName", "castle", "env", "QA"), event(EVT, "config"));

        // The user id is sent on the general #sdk channel, yet its change is expected to be
        // answered on the analytics event channel.
        publish("#sdk", "setUserID", data("id", "u2"));
        await(() -> event(EVT, "userIDChanged") != null && "u2".equals(event(EVT, "userIDChanged").get("userID")));
        publish(SDK, "setRevID", data("revID", "R_2", "initialPlatform", "android"));
        await(() -> "R_2".equals(client.getRevenueIdentifier()));
        publish(SDK, "getRevenueID", null);
        assertEquals("R_2", event(EVT, "revenueID").get("id"));

        publish(SDK, "logEvent", data("n", "BUS_EVENT", "st1", "A", "v", 3, "data", data("x", "y")));
        publish(SDK, "logInAppPurchaseInUSD", data("price", 0.99, "sku", "gems", "hc", 5));
        publish(SDK, "logMissionFinished", data("missionID", "m1", "failure", "lost"));
        // An underAge of "true" is expected to turn internalTargetedAds off at once, before any
        // flush.
        publish(SDK, "setUserConsentAttributes", data("underAge", "true"));
        assertFalse((Boolean) client.getCustomProperties().get("internalTargetedAds"));

        // A lifecycle pause is expected to end the session, and waiting for SESSION_STOP lets the
        // earlier events be written before they are read.
        publish("#eb.lifecycle", "pause", null);
        await(() -> record(ANALYTICS, "SESSION_STOP") != null);
        JSONObject logged = record(ANALYTICS, "BUS_EVENT");
        // Events logged over the bus carry SDK_STANDARD, where direct custom calls carry
        // SDK_CUSTOM in AnalyticsEventsTest.
        assertEquals("SDK_STANDARD", logged.getString("i"));
        assertEquals(3, logged.getLong("v"));
        assertEquals("y", json(logged, "x"));
        assertEquals("u2", logged.getString("uid"));
        // A price of 0.99 dollars is expected as 99 cents.
        assertEquals(99, record(ANALYTICS, "IAP_SUCCESS").getLong("v"));
        assertEquals("lost", record(ANALYTICS, "MISSION_FAILED").getString("st3"));
        assertEquals(firstRevId, json(record(ANALYTICS, "ORPHAN_REVID"), "revid"));
    }

    @Test
    public void configArrivingOverTheBusIsUsed() {
        create(config("\"disabled\":{\"firebase\":false}," + FIREBASE));
        // The client is expected to ask for a config on the bus and to send its own, which holds
        // the app name.
        Map<String, Object> requested = event(EVT, "configRequested");
        assertTrue(((String) requested.get("jsonConfig")).contains("castle"));
        client.internal_logFirebaseEvent("queued_event", null);
        // Firebase starts enabled, and this message turns it off, so the event queued before it is
        // expected never to reach Firebase, even after four seconds.
        publish(SDK, "reconfigure", data("jsonConfig", config("\"disabled\":{\"firebase\":true}"), "source", "remote"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(firebase("queued_event").isEmpty());
    }

    @Test
    public void configGetterFallsBackToTheAppConfigAfterItsTimeout() {
        // With a two-second config timeout and no reply on the bus, the queued event is expected
        // to be held for the first second and sent once the app config is used at two seconds.
        create(config(FIREBASE + ",\"configUpdate\":{\"timeoutInSec\":2}"));
        client.internal_logFirebaseEvent("queued_event", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(firebase("queued_event").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, firebase("queued_event").size());
    }

    /**
     * Firebase events are read from the FirebaseAnalytics log tag, where each entry starts with
     * logEvent and the event name.
     */
    private static List<String> firebase(String name) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("logEvent " + name)).collect(Collectors.toList());
    }

    @Test
    public void pinpointChannel() throws Exception {
        create(config(""));
        publish("#csdk.gluAnalytics.pinpoint", "setPushToken", data("val", "tok-1", "userID", "u3"));
        publish("#csdk.gluAnalytics.pinpoint", "logEvent", data("event", "opened", "extra", data("a", "b")));
        await(() -> record(PPS, "devicetoken") != null && record(PPS, "mkt_event") != null);

        JSONObject token = record(PPS, "devicetoken");
        assertEquals("mkt", token.getString("event_type"));
        // The push token is expected as a mkt record named devicetoken, with value tok-1, user u3
        // and su upsert.
        assertEquals("tok-1", token.getString("v"));
        assertEquals("u3", token.getString("uid"));
        assertEquals("upsert", token.getString("su"));
        JSONObject opened = record(PPS, "mkt_event");
        assertEquals("opened", opened.getString("v"));
        assertEquals("b", json(opened, "a"));
    }

    @Test
    public void localBroadcasts() throws Exception {
        create(config(""));
        Bundle extra = new Bundle();
        extra.putString("k", "v");
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(app);
        // The v of 5.7 is read with getLong, which gives 5. Further down, the price-usd of 2.5 is
        // expected as an mtu record of 250 cents.
        broadcasts.sendBroadcast(new Intent("com.nordanix.intent.action.LOG_EVENT")
                .putExtra("n", "BROADCAST").putExtra("v", 5.7).putExtra("data", extra));
        broadcasts.sendBroadcast(new Intent("com.nordanix.intent.action.TRACK_REVENUE").putExtra("price-usd", 2.5));
        // Local broadcasts are delivered through the main looper, so it is idled before the flush.
        shadowOf(Looper.getMainLooper()).idle();

        pauseAndFlush();
        JSONObject logged = record(ANALYTICS, "BROADCAST");
        assertEquals(5, logged.getLong("v"));
        assertEquals("v", json(logged, "k"));
        assertEquals(250, record(ANALYTICS, "mtu").getLong("v"));
    }
}
