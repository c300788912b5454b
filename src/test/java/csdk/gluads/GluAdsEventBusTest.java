/*
 * Tests how the ads plugin reacts to messages on the shared event bus, with an AdsHarness that
 * publishes to channels, listens on others and records both bus events and per-placement statuses.
 * Each test builds the plugin, sends actions on "#csdk.gluAds", lets queued work run with settle,
 * and then compares the recorded status lists and bus events. Two tests build the plugin from a
 * config that still asks for remote config, so the plugin must first announce configRequested
 * before anything is loaded. The @After hook destroys the harness after each test.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ads plugin's handlers on the event bus: its config getter, its actions, the cross-promo check. */
@RunWith(RobolectricTestRunner.class)
public class GluAdsEventBusTest {
    /**
     * Removing this exact text from the MAX config's disabled block turns config updates back on,
     * so the plugin waits for a config from the bus. If the text in GluAdsMaxTest.CONFIG changes,
     * the replace silently matches nothing.
     */
    private static final String APP_CONFIG = GluAdsMaxTest.CONFIG.replace("\"configUpdate\": true, ", "");

    private final AdsHarness h = new AdsHarness();

    @After
    public void tearDown() {
        h.destroy();
    }

    /**
     * Listening has to start before the factory call, or the configRequested event published while
     * the plugin is being built would be missed. The assertion also checks that this is the only
     * event seen so far.
     */
    private IAdvertising createWaitingForConfig() {
        h.listen("#csdk.gluAds.evt");
        h.ads = new GluAdsFactory().createAdvertising(() -> h.activity, "{\"csdk\":{\"gluAds\":" + APP_CONFIG + "}}", null);
        h.ads.setAdvertisingListener(h);
        assertEquals(Collections.singletonList("configRequested"), h.busActions("#csdk.gluAds.evt"));
        return h.ads;
    }

    /**
     * Settling after the privacy properties matters because a load made before the SDK has started
     * finishes with "SDK is initializing.", as the MAX test shows. Both placements are then loaded
     * so that each test can check which of them has a mapping.
     */
    private void loadBoth(IAdvertising ads) {
        AdsHarness.waitFor(() -> AdsHarness.ready(ads));
        ads.setCustomProperties(AdsHarness.privacy());
        AdsHarness.settle();
        ads.load("interstitial", "levelEnd", null);
        ads.load("interstitial", "bonus", null);
        AdsHarness.settle();
    }

    @Test
    public void configGetterTakesTheRemoteConfig() {
        IAdvertising ads = createWaitingForConfig();
        Map<String, Object> data = new HashMap<>();
        // The remote config renames the levelEnd mapping key to bonus. After the reconfigure, only
        // bonus has an ad unit and levelEnd reports "No mapping for levelEnd.".
        data.put("jsonConfig", "{\"csdk\":{\"gluAds\":" + APP_CONFIG.replace("levelEnd", "bonus") + "}}");
        data.put("source", "remote");
        h.publish("#csdk.gluAds", "reconfigure", data);
        loadBoth(ads);

        assertEquals(Arrays.asList("loadFinished"), h.statuses("bonus"));
        assertEquals(Arrays.asList("loadFinished:No mapping for levelEnd."), h.statuses("levelEnd"));
    }

    @Test
    public void configGetterFallsBackToTheAppConfigAfterItsTimeout() {
        IAdvertising ads = createWaitingForConfig();
        // No reconfigure message is sent, so moving the main looper five seconds ahead lets the
        // config request time out. The plugin then falls back to the app config, where levelEnd is
        // mapped and bonus is not, which reverses the previous test's result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        loadBoth(ads);

        assertEquals(Arrays.asList("loadFinished"), h.statuses("levelEnd"));
        assertEquals(Arrays.asList("loadFinished:No mapping for bonus."), h.statuses("bonus"));
    }

    @Test
    public void consentUserIdRewardListAndShowWhenReadyComeFromTheBus() {
        IAdvertising ads = h.create(GluAdsMaxTest.CONFIG, null);
        Map<String, Object> consent = new HashMap<>(AdsHarness.privacy());
        // Consent arriving over the bus does the job setCustomProperties does in the other tests.
        // Without it the rewarded ad below could not start.
        h.publish("#csdk.gluAds", "updateGDPRConsentStatus", consent);
        // The id field holds a JSON string with playerId and sessionId. A user id must be present
        // before a rewarded load can finish, as the MAX test's "UserId is empty." case shows.
        h.publish("#csdk.gluAds", "setUserID", Collections.singletonMap("id", "{\"playerId\":\"p1\",\"sessionId\":\"s1\"}"));
        Map<String, Object> reward = new HashMap<>();
        reward.put("reward", "gems");
        reward.put("amount", 7);
        // The MAX config only lists coins_rv, so the reward of 7 gems for gems_rv can only come
        // from this message. Both getReward and the granted reward are checked against it.
        h.publish("#csdk.gluAds", "updateRewardList", Collections.singletonMap("gems_rv", reward));
        // This one message both loads and shows, which gives the three statuses asserted for
        // gems_rv.
        h.publish("#csdk.gluAds", "rewardedInterstitialShowWhenReady", Collections.singletonMap("placement", "gems_rv"));
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished"), h.statuses("gems_rv"));
        assertEquals(7, ads.getReward("rewardedInterstitial", "gems_rv").amount);
        assertEquals("gems", h.rewards.get(0).item);
        assertEquals(7, h.rewards.get(0).amount);
    }

    @Test
    public void updatedFrequencyAndNewSessionComeFromTheBus() {
        IAdvertising ads = h.create(GluAdsMaxTest.CONFIG, null);
        h.listen("#csdk.gluAds.evt");
        ads.setCustomProperties(AdsHarness.privacy());
        AdsHarness.settle();
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();
        ads.show("interstitial", "levelEnd", null);
        AdsHarness.settle();
        // The update sets cap 1 with timestamp 2 for levelEnd. The load that follows still
        // finishes plainly, whereas the same cap taken from config alone refuses a second load
        // with "FrequencyCap limit.".
        Map<String, Object> cap = new HashMap<>();
        cap.put("cap", 1);
        cap.put("timestamp", 2);
        h.publish("#csdk.gluAds", "updateFrequency", Collections.singletonMap("frequency",
                Collections.singletonMap("interstitial", Collections.singletonMap("levelEnd", cap))));
        ads.load("interstitial", "levelEnd", null);
        h.publish("#csdk.gluAds", "sessionID", Collections.singletonMap("id", "s9"));
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished", "loadFinished"), h.statuses("levelEnd"));
        // The session id "s9" must lead to exactly one rulesConfigRequested event carrying it in
        // its data.
        int requests = 0;
        for (Map<String, Object> evt : h.busEvents) {
            if ("rulesConfigRequested".equals(evt.get("action")) && "s9".equals(((Map<?, ?>) evt.get("data")).get("sessionID"))) {
                requests++;
            }
        }
        assertEquals(1, requests);
        assertEquals("max", h.busEvents.stream().filter(evt -> "advertisementLoaded".equals(evt.get("action")))
                .map(evt -> ((Map<?, ?>) evt.get("data")).get("network")).findFirst().orElse(null));
    }

    @Test
    public void crossPromoLoadWaitsForTheTargetAppCheck() {
        // Dropping rewardedInterstitialCrossPromoBlocked from disabled turns the cross-promo check
        // on for this test.
        IAdvertising ads = h.create(GluAdsMaxTest.CONFIG.replace(", \"rewardedInterstitialCrossPromoBlocked\": true", ""), null);
        ads.setCustomProperties(AdsHarness.privacy());
        AdsHarness.settle();
        h.listen("#csdk.gluCentralServices", "#csdk.gluAds.evt");
        Map<String, Object> crossPromo = new HashMap<>();
        crossPromo.put("crossPromo", true);
        crossPromo.put("crossPromoPlacementMapping", Collections.singletonMap("interstitial",
                Collections.singletonMap("levelEnd", "XPROMO")));
        crossPromo.put("impressionMapping", Collections.singletonMap("XPROMO",
                Collections.singletonMap("campaign_name", "other.game")));
        h.publish("#csdk.gluAds", "updateCrossPromo", crossPromo);
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();
        // No status yet: the load is held back until the target-app check is answered. The first
        // event heard is the check request, and it names the campaign from impressionMapping.
        assertEquals(Collections.emptyList(), h.statuses("levelEnd"));
        Map<String, Object> request = h.busEvents.get(0);
        assertEquals("requestCrossPromoTargetAppCheck", request.get("action"));
        assertEquals("other.game", ((Map<?, ?>) request.get("data")).get("campaignName"));

        Map<String, Object> answer = new HashMap<>();
        answer.put("placementName", "levelEnd");
        answer.put("status", "blocked");
        // The answer goes back on the channel given as the request's sender. Even with status
        // "blocked", the load then finishes and the show uses the INTER ad unit rather than
        // XPROMO.
        h.publish((String) request.get("sender"), "responseCrossPromoTargetAppCheck", answer);
        AdsHarness.settle();
        ads.show("interstitial", "levelEnd", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished"), h.statuses("levelEnd"));
        Map<String, Object> shown = null;
        // The loop keeps the last advertisementShown event. The assertion message prints every bus
        // event if none was found.
        for (Map<String, Object> evt : h.busEvents) {
            if ("advertisementShown".equals(evt.get("action"))) {
                shown = evt;
            }
        }
        assertTrue(String.valueOf(h.busEvents), shown != null);
        assertEquals("INTER", ((Map<?, ?>) ((Map<?, ?>) shown.get("data")).get("extra")).get("adUnit"));
    }
}
