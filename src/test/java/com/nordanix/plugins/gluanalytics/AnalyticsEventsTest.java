/*
 * Robolectric tests that direct calls on the analytics client, and the string-based wrappers in
 * UnityAnalyticsUtil, turn into the expected records on the ANALYTICS stream and, for revenue, on
 * the PPS stream too. Each test creates a client and logs through the calls under test. It then
 * pauses and flushes, or waits, before reading the records back. The asserts fix the field
 * mapping: st1 to st3 hold the strings, v the value, l the level, and extra data becomes JSON
 * fields. Empty strings and marker numbers are expected to be left out.
 */
package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.nordanix.plugins.gluanalytics.unity.UnityAnalyticsUtil;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest extends AnalyticsTestBase {

    @Test
    public void customEventsReachTheAnalyticsStream() throws Exception {
        create(config(""));
        // The arguments are expected to map in order to st1 PROG, st2 L1, an empty st3 that is
        // left out, v 5 and extra field k 1. The record's s holds the device id.
        client.logEvent("LEVEL_UP", "PROG", "L1", "", 5L, null, Collections.singletonMap("k", 1L));
        // The wrapper takes numbers as strings: "7" is expected as v 7, an empty level leaves l
        // out, and the last argument is the extra data as JSON.
        UnityAnalyticsUtil.logEvent(client, "BOSS", "PROG", "L2", null, "7", "", "{\"k\":2}");
        // A level of "1.5" is read with getLong as 1.
        UnityAnalyticsUtil.logEvent(client, "LOOT", "PROG", "L3", null, "", "1.5", "");

        pauseAndFlush();
        JSONObject levelUp = record(ANALYTICS, "LEVEL_UP");
        assertEquals("SDK_CUSTOM", levelUp.getString("i"));
        assertEquals("PROG", levelUp.getString("st1"));
        assertEquals("L1", levelUp.getString("st2"));
        assertFalse(levelUp.has("st3"));
        assertEquals(5, levelUp.getLong("v"));
        assertEquals("1", json(levelUp, "k"));
        assertEquals(client.getAnalyticsDeviceIdentifier(), levelUp.getString("s"));
        JSONObject boss = record(ANALYTICS, "BOSS");
        assertEquals(7, boss.getLong("v"));
        assertFalse(boss.has("l"));
        assertEquals("2", json(boss, "k"));
        assertEquals(1, record(ANALYTICS, "LOOT").getLong("l"));
    }

    @Test
    public void withUsageSharingOffOnlyCriticalEventsAreSent() {
        // Only CRASH is listed as critical, so with usage sharing off the test expects CRASH to be
        // sent, LEVEL_UP to be dropped and a USAGE_SHARING_DISABLED record under st1 PRIVACY.
        create(config("\"gluAnalytics\":{\"applicationName\":\"castle\",\"environment\":\"QA\",\"criticalEvents\":[\"CRASH\"]}"));
        UnityAnalyticsUtil.setCustomProperties(client, "{\"usageSharing\":false}");
        client.logEvent("LEVEL_UP", null, null, null, null, null, null);
        client.logEvent("CRASH", null, null, null, null, null, null);

        pauseAndFlush();
        assertEquals("PRIVACY", record(ANALYTICS, "USAGE_SHARING_DISABLED").optString("st1"));
        assertEquals(1, records(ANALYTICS, "CRASH").size());
        assertTrue(records(ANALYTICS, "LEVEL_UP").isEmpty());
        assertFalse(UnityAnalyticsUtil.getCustomProperties(client).usageSharing);
    }

    @Test
    public void typedEventsAndPurchaseRevenue() throws Exception {
        create(config(""));
        // 1.99 USD is expected as 199 cents in both IAP_SUCCESS and the mtu revenue record. The
        // numbers 50 and 120 land in hc and tig, and the JSON extra is copied onto the revenue
        // record.
        UnityAnalyticsUtil.logInAppPurchaseInUsd(client, 1.99, "gems_100", "m1", "", "", 50, 1000, 120, "{\"amt\":\"1.99\"}");
        // Long.MIN_VALUE in the hc position and -1 in the tig position are expected to leave both
        // fields out.
        client.logInAppPurchaseInCents(299, "gems_200", null, null, null, Long.MIN_VALUE, Long.MIN_VALUE, -1, null);
        UnityAnalyticsUtil.logTutorialStepCompleted(client, "intro", 7, "", 30, "");
        UnityAnalyticsUtil.logMissionStarted(client, "m1", "boss", "gold", 1, 2, 3, "");
        UnityAnalyticsUtil.logMissionFailed(client, "timeout", "m1", "boss", "gold", 1, 2, 3, "");
        UnityAnalyticsUtil.logMissionCompleted(client, "m2", "boss", "gold", 1, 2, 3, "");
        UnityAnalyticsUtil.logCurrencySink(client, 10, "sc", "sword", "weapon", "", "", "", 1, 2, 3, "");
        UnityAnalyticsUtil.logCurrencySource(client, 5, "gold", "chest", "loot", "", "", "", 1, 2, 3, "");
        UnityAnalyticsUtil.logAdvertisementOpportunity(client, "shop", "coins", 20, true, "");

        pauseAndFlush();
        JSONObject purchase = records(ANALYTICS, "IAP_SUCCESS").get(0);
        assertEquals(199, purchase.getLong("v"));
        assertEquals("gems_100", json(purchase, "iap_pack"));
        assertEquals("m1", json(purchase, "mid"));
        assertEquals("50", json(purchase, "hc"));
        assertEquals("120", json(purchase, "tig"));
        JSONObject revenue = records(ANALYTICS, "mtu").get(0);
        assertEquals(199, revenue.getLong("v"));
        assertEquals("1.99", json(revenue, "amt"));
        // The PPS copy is not part of the flush, so the test waits for it; it carries the app name
        // as game_id.
        await(() -> record(PPS, "mtu") != null);
        assertEquals("castle", json(records(PPS, "mtu").get(0), "game_id"));

        JSONObject cents = records(ANALYTICS, "IAP_SUCCESS").get(1);
        assertEquals(299, cents.getLong("v"));
        assertNull(json(cents, "hc"));
        assertNull(json(cents, "tig"));

        JSONObject tutorial = record(ANALYTICS, "TUTORIAL_STEP_COMPLETED");
        assertEquals("intro", tutorial.getString("n"));
        assertEquals(7, tutorial.getLong("l"));
        // Step 7 and the name intro are expected to form tid 007_intro, with the step padded to
        // three digits.
        assertEquals("007_intro", json(tutorial, "tid"));
        assertEquals("gold", json(record(ANALYTICS, "MISSION_STARTED"), "tier"));
        // The reason, which is the first argument of logMissionFailed, is expected in st3.
        assertEquals("timeout", record(ANALYTICS, "MISSION_FAILED").getString("st3"));
        assertEquals("m2", json(record(ANALYTICS, "MISSION_COMPLETED"), "mid"));
        // Currency sc is expected to give SC_SINK without a cur field, while gold gives TC_SOURCE
        // with cur gold.
        JSONObject sink = record(ANALYTICS, "SC_SINK");
        assertEquals(10, sink.getLong("v"));
        assertEquals("sword", json(sink, "item"));
        assertNull(json(sink, "cur"));
        assertEquals("gold", json(record(ANALYTICS, "TC_SOURCE"), "cur"));
        JSONObject ad = record(ANALYTICS, "AD_OPPORTUNITY");
        assertEquals("shop", ad.getString("n"));
        assertEquals("coins", json(ad, "reward_item"));
        // true as the missed flag is expected as the string "1".
        assertEquals("1", json(ad, "missed"));
    }

    @Test
    public void freeTrialPurchaseReportsNoRevenue() {
        create(config(""));
        // The ft flag in the extra is expected to strip v from the mtu record on both streams.
        UnityAnalyticsUtil.logInAppPurchaseInUsd(client, 4.99, "pass", "", "", "", 0, 0, 0, "{\"ft\":1}");
        pauseAndFlush();
        assertFalse(records(ANALYTICS, "mtu").get(0).has("v"));
        await(() -> !records(PPS, "mtu").isEmpty());
        assertFalse(records(PPS, "mtu").get(0).has("v"));
    }

    @Test
    public void performanceSampling() throws Exception {
        create(config(""));
        UnityAnalyticsUtil.perfSampleStart(client, "LOAD", 1, "{\"lvl\":\"1\"}");
        UnityAnalyticsUtil.perfSampleStart(client, "LOAD", 4, "");
        // An action is expected to succeed once: 0 gives true and then false, 1 gives true, and
        // SAVE, a name never started, gives false.
        assertTrue(UnityAnalyticsUtil.perfSampleAction(client, "LOAD", 0));
        assertFalse(UnityAnalyticsUtil.perfSampleAction(client, "LOAD", 0));
        assertTrue(UnityAnalyticsUtil.perfSampleAction(client, "LOAD", 1));
        assertFalse(UnityAnalyticsUtil.perfSampleAction(client, "SAVE", 0));
        // The app's own sample also measures memory, which this host cannot give; paused, it
        // reports no values.
        assertTrue(UnityAnalyticsUtil.perfSampleAction(client, "APP_PERFORMANCE", 0));
        assertEquals(-1, UnityAnalyticsUtil.perfGetValues(client).time, 0);
        // Two starts and two ends of LOAD are expected to produce one perf record, with st2 from
        // the first start's 1, lvl 2 from the end call in place of the start's 1, and a
        // non-negative time_ms.
        UnityAnalyticsUtil.perfSampleEnd(client, "LOAD", "{\"lvl\":\"2\"}");
        UnityAnalyticsUtil.perfSampleEnd(client, "LOAD", "");

        await(() -> record(ANALYTICS, "LOAD") != null);
        JSONObject load = record(ANALYTICS, "LOAD");
        assertEquals("perf", load.getString("event_type"));
        assertEquals("1", load.getString("st2"));
        assertEquals("2", json(load, "lvl"));
        assertTrue(Double.parseDouble(json(load, "time_ms")) >= 0);
        assertEquals(1, records(ANALYTICS, "LOAD").size());
    }
}
