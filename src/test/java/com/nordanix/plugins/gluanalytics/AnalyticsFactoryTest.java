/*
 * Tests that AnalyticsFactory builds a working analytics client, rejects broken configs and
 * honours the kill switch, using the test servers started by AnalyticsTestBase. The first test
 * creates a client and checks the bus events published at start, the start records sent to the
 * analytics stream, and the session and geo values, which arrive later and so are awaited. The
 * second test feeds configs with one mistake each and compares each IllegalArgumentException
 * message. The third builds a disabled client, drives it through the Unity helpers and lifecycle
 * calls, and checks that neither stream receives anything.
 */
package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordanix.plugins.gluanalytics.unity.UnityAnalyticsUtil;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsFactoryTest extends AnalyticsTestBase {

    @Test
    public void createdClientStartsItsSession() {
        // create returns only after SESSION_START has reached the stream, so the start-time events
        // and records checked below are already there.
        create(config(""));
        Map<String, Object> initialized = event("#sdk.evt", "initialized");
        assertEquals("GluAnalytics", initialized.get("name"));
        String deviceId = client.getAnalyticsDeviceIdentifier();
        assertEquals(deviceId, event("#csdk.gluAnalytics.evt", "analyticsDeviceID").get("id"));
        assertEquals("googleAdvertisingID", event("#csdk.gluAnalytics.evt", "analyticsDeviceID").get("source"));
        assertNotNull(event("#csdk.gluAnalytics.evt", "appSetId").get("id"));
        // The revenue id is built from the device id, so with device id "D" it must begin with
        // "D_".
        assertTrue(client.getRevenueIdentifier().startsWith(deviceId + "_"));

        // Exactly one "apa" record may be sent per start; a second one would fail this count.
        assertEquals(1, records(ANALYTICS).stream().filter(r -> "apa".equals(r.optString("event_type"))).count());
        JSONObject start = record(ANALYTICS, "APP_START");
        assertEquals("castle", start.optString("game_name"));
        assertEquals("QA", start.optString("env"));
        assertEquals(deviceId, start.optString("s"));

        // The session id and the geo location come back from the /session and /geo endpoints
        // asynchronously, so both are polled for before being compared.
        await(() -> !client.getSessionIdentifier().isEmpty() && client.getGeoLocation() != null);
        assertEquals(client.getSessionIdentifier(), event("#csdk.gluAnalytics.evt", "sessionID").get("id"));
        assertEquals("127.0.0.1", client.getGeoLocation().ipAddress);
    }

    @Test
    public void configMistakesAreRejected() {
        AnalyticsFactory factory = new AnalyticsFactory(app);
        Map<String, Object> runtime = Collections.emptyMap();
        // Each case changes one thing in an otherwise valid config, so only the check named by the
        // expected message can trip.
        assertRejected(() -> factory.createAnalytics(null, runtime), "jsonConfig can't be null.");
        assertRejected(() -> factory.createAnalytics(config("").replace("\"applicationName\":\"castle\",", ""), runtime),
                "GluAnalytics applicationName can't be empty.");
        assertRejected(() -> factory.createAnalytics(config("").replace("\"QA\"", "\"qa\""), runtime),
                "unsupported environment: qa");
        assertRejected(() -> factory.createAnalytics(config("").replace("us-east-1:pool", ""), runtime),
                "Some AWS properties are missing");
        // Gives the gluID recorder the folder name "glukinesis", which the analytics recorder also
        // uses, so the two would share a directory.
        assertRejected(() -> factory.createAnalytics(config("\"gluID\":{\"kinesisDirectory\":\"glukinesis\"}"), runtime),
                "Kinesis directories must be different");
        // "nowhere" has no scheme or host, so the geo endpoint can no longer be parsed as a URL.
        assertRejected(() -> factory.createAnalytics(config("").replace(servers.url + "/geo", "nowhere"), runtime),
                "Failed to parse geo url");
    }

    /**
     * Fails with "accepted" when creation succeeds; any exception other than
     * IllegalArgumentException escapes and fails the test as well.
     */
    private static void assertRejected(Runnable create, String message) {
        try {
            create.run();
            fail("accepted");
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void killSwitchGivesClientThatRecordsNothing() {
        // This config has no csdk.gluAnalytics section at all, yet no exception is expected, so
        // the kill switch must be honoured before the other settings are validated.
        Analytics disabled = new AnalyticsFactory(app).createAnalytics(
                "{\"csdk\":{\"disabled\":{\"gluAnalytics\":true}}}", Collections.emptyMap());
        UnityAnalyticsUtil.logEvent(disabled, "LEVEL_UP", "PROG", "L1", null, "5", "", "");
        UnityAnalyticsUtil.logInAppPurchaseInUsd(disabled, 1.99, "gems", "", "", "", 0, 0, 0, "");
        UnityAnalyticsUtil.perfSampleStart(disabled, "LOAD", 1, "");
        // A disabled client still answers queries, with a zero sample time and no usageSharing
        // value.
        assertEquals(0.0, UnityAnalyticsUtil.perfGetValues(disabled).time, 0);
        assertEquals(null, UnityAnalyticsUtil.getCustomProperties(disabled).usageSharing);
        disabled.onPause();
        // The client field stays null in this test, so stopAll does not destroy it a second time
        // or wait for a "destroyed" event.
        disabled.destroy();

        assertEquals("", disabled.getAnalyticsDeviceIdentifier());
        assertTrue(records(ANALYTICS).isEmpty());
        assertTrue(records(PPS).isEmpty());
    }
}
