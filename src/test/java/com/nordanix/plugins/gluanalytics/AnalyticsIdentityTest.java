/*
 * Tests the identity and privacy features of the analytics client against the test servers. The
 * tests change targeted-ads settings, user and revenue ids, Glu identities, cross-promo links and
 * player profile values through the client's public and internal_ methods. They then read the
 * results back from the analytics, PPS and gluID streams, the shared preferences, the cache server
 * and the bus. Records reach the streams only after a flush, so each test pauses through
 * pauseAndFlush or polls with await before asserting.
 */
package com.nordanix.plugins.gluanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nordanix.plugins.gluanalytics.unity.UnityAnalyticsUtil;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsIdentityTest extends AnalyticsTestBase {
    /**
     * The stream that receives gluID records in the QA environment.
     */
    private static final String GLU_ID = "revtech_gluid_update_qa";

    @Test
    public void privacyProperties() throws Exception {
        create(config(""));
        // Turning internalTargetedAds off through custom properties must publish no bus event;
        // setEATargetedMarketing below does publish one for each change.
        UnityAnalyticsUtil.setCustomProperties(client, "{\"internalTargetedAds\":false}");
        assertNull(event("#csdk.gluAnalytics.evt", "internalTargetedAdsOff"));
        client.setEATargetedMarketing(true);
        assertTrue(UnityAnalyticsUtil.getCustomProperties(client).internalTargetedAds);
        assertTrue(event("#csdk.gluAnalytics.evt", "internalTargetedAdsOn") != null);
        client.setEATargetedMarketing(false);
        assertTrue(event("#csdk.gluAnalytics.evt", "internalTargetedAdsOff") != null);
        // Aging up turns internal targeted ads back on after they were switched off.
        client.userAgedUp();
        assertTrue(UnityAnalyticsUtil.getCustomProperties(client).internalTargetedAds);
        // After the short-circuit, a later request to enable targeted marketing has no effect.
        client.shortcircuitEATargetedMarketingOff();
        client.setEATargetedMarketing(true);
        assertFalse(UnityAnalyticsUtil.getCustomProperties(client).internalTargetedAds);
        // usageSharing must be a boolean; the string "yes" has to be refused with
        // IllegalArgumentException.
        try {
            UnityAnalyticsUtil.setCustomProperties(client, "{\"usageSharing\":\"yes\"}");
            fail("accepted");
        } catch (IllegalArgumentException expected) {
        }

        pauseAndFlush();
        // The privacy records reach the analytics stream only when the pause flushes them, which
        // is why the counts are taken afterward.
        assertEquals(2, records(ANALYTICS, "INTERNAL_TARGETED_ADS_DISABLED").size());
        assertEquals("PRIVACY", record(ANALYTICS, "INTERNAL_TARGETED_ADS_ENABLED").getString("st1"));
        // The four PPS records arrive asynchronously; the first one is the device-scoped value
        // false set by the custom-properties call at the start of this test.
        await(() -> records(PPS, "internalTargetedAds").size() == 4);
        JSONObject device = records(PPS, "internalTargetedAds").get(0);
        assertEquals("DPS", device.getString("st1"));
        assertEquals("false", device.getString("v"));
        assertEquals(client.getAnalyticsDeviceIdentifier(), device.getString("s"));
    }

    @Test
    public void identity() throws Exception {
        // Sets gluID and cacheService to not disabled, so the gluID records and the cache puts
        // checked below are sent.
        create(config("\"disabled\":{\"gluID\":false,\"cacheService\":false}"));
        await(() -> !client.getSessionIdentifier().isEmpty());
        String firstRevId = client.getRevenueIdentifier();
        client.setUserIdentifier("u1");
        await(() -> event("#csdk.gluAnalytics.evt", "userIDChanged") != null
                && "u1".equals(event("#csdk.gluAnalytics.evt", "userIDChanged").get("userID")));
        // An empty rev id is passed before R_1; the assertions below expect only R_1 to be kept
        // and the rev id from before it to be reported as orphaned.
        client.internal_setRevID("", "android", true);
        client.internal_setRevID("R_1", "android", true);
        client.internal_addGluIdentity("fb", "123");
        client.internal_crossPromoLink("com.other.game", "u9");
        // Two gluID records are expected: ATTACH_GLUID from addGluIdentity and CROSS_PROMO_GLUID
        // from crossPromoLink.
        await(() -> records(GLU_ID).size() == 2);

        assertEquals("R_1", client.getRevenueIdentifier());
        assertEquals("R_1", app.getSharedPreferences("glu-analytics", 0).getString("revid", null));
        JSONObject attach = records(GLU_ID, "ATTACH_GLUID").get(0);
        assertEquals("123", json(attach, "fb"));
        assertEquals("u1", attach.getString("uid"));
        // opt_out is "0", and uid carries the user id that was set above.
        assertEquals("0", json(attach, "opt_out"));
        JSONObject link = records(GLU_ID, "CROSS_PROMO_GLUID").get(0);
        assertEquals("com.other.game", json(link, "srcBundleID"));
        assertEquals(app.getPackageName(), json(link, "dstBundleID"));
        assertEquals("u1", json(link, "dstUserID"));

        // A cache put may be sent before either id changes, so this waits for one that holds both
        // the new user id and R_1.
        await(() -> servers.cachePuts().stream().anyMatch(put -> put.contains("\"uid\":\"u1\"")
                && put.contains("\"rev_id\":\"R_1\"")));

        pauseAndFlush();
        assertEquals(firstRevId, json(record(ANALYTICS, "ORPHAN_REVID"), "revid"));
        await(() -> record(PPS, "AndroidPlayer") != null);
        assertEquals("u1", record(PPS, "AndroidPlayer").getString("uid"));
    }

    @Test
    public void profileUpdates() throws Exception {
        create(config(""));
        // A player-scoped value (second argument false) for user u1 with an empty request id; it
        // should produce a PPS record with the user id and a recordAnalyticsRequest bus event.
        client.internal_updatePSValue("u1", false, "coins", null, "int", "5", "upsert", "");
        // A device-scoped value (true) with no user and cache key "k"; it yields a DPS record.
        client.internal_updatePSValue(null, true, "tier", "k", "string", "gold", "upsert", "req-9");
        await(() -> record(PPS, "coins") != null && record(PPS, "tier") != null);

        JSONObject player = record(PPS, "coins");
        assertEquals("PPS", player.getString("st1"));
        assertEquals("5", player.getString("v"));
        assertEquals("int", player.getString("l"));
        assertEquals("upsert", player.getString("su"));
        assertEquals("u1", player.getString("uid"));
        Map<String, Object> request = event("#csdk.gluAnalytics.evt", "recordAnalyticsRequest");
        assertEquals("coins", request.get("fieldName"));
        // The generated request id in the record must equal the one announced on the bus.
        assertEquals(player.getString("req_id"), request.get("requestId"));

        JSONObject device = record(PPS, "tier");
        assertEquals("DPS", device.getString("st1"));
        assertEquals("k", device.getString("c"));
        // Although "req-9" is passed in, the device record's req_id must be 32 uppercase hex
        // digits, and no recordAnalyticsRequest event may be published for "tier".
        assertTrue(device.getString("req_id").matches("[0-9A-F]{32}"));
        assertTrue(busEvents.stream().noneMatch(e -> "recordAnalyticsRequest".equals(e.get("action"))
                && "tier".equals(((Map<?, ?>) e.get("data")).get("fieldName"))));
    }
}
