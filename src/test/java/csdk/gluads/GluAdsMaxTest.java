/*
 * Tests the ads plugin when interstitial and rewarded ads use MAX and the offer wall uses Tapjoy,
 * covering loading, showing, rewards, frequency caps, suppression rules and lifecycle calls. Most
 * tests go through started, which creates the plugin through the harness and applies a full
 * privacy status first. Results are read from the harness's per-placement status strings, where a
 * suffix after ":" carries the failure reason.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ads plugin on the MAX path (with Tapjoy's offer wall), as GluAdsFactory builds it. */
@RunWith(RobolectricTestRunner.class)
public class GluAdsMaxTest {
    /**
     * GluAdsEventBusTest edits this text with replace, so the snippets it removes must stay
     * exactly as written here. levelEnd and pause have interstitial units, "*" maps every rewarded
     * and offer-wall placement, and isPayer true suppresses interstitials.
     */
    static final String CONFIG = """
            {"components": {"interstitial": "max", "rewardedInterstitial": "max", "offerWall": "tapjoy"},
             "appLovin": {"sdkKey": "KEY"},
             "max": {"interstitialPlacementMapping": {"levelEnd": "INTER", "pause": "INTER_PAUSE"},
                     "rewardedInterstitialPlacementMapping": {"*": "RV"},
                     "rewards": {"coins_rv": {"reward": "coins", "amount": 50}}},
             "tapjoy": {"sdkKey": "TJ", "offerWallPlacementMapping": {"*": "Offerwall"}},
             "frequency": {"interstitial": {"levelEnd": {"cap": 1}}},
             "suppressionRules": {"interstitial": {"suppressWhen": {"isPayer": true}}},
             "disabled": {"configUpdate": true, "rewardedInterstitialCrossPromoBlocked": true}}
            """;

    private final AdsHarness h = new AdsHarness();

    @After
    public void tearDown() {
        h.destroy();
    }

    /**
     * Settling after the privacy properties lets the SDK start before any test loads.
     */
    private IAdvertising started() {
        IAdvertising ads = h.create(CONFIG, null);
        ads.setCustomProperties(AdsHarness.privacy());
        AdsHarness.settle();
        return ads;
    }

    @Test
    public void interstitialLoadsAndShowsAndAnUnmappedPlacementFails() {
        IAdvertising ads = started();
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();
        assertTrue(ads.isLoaded("interstitial", "levelEnd", null));
        ads.show("interstitial", "levelEnd", null);
        // shop has no interstitial mapping, so its load fails straight away with "No mapping for
        // shop.".
        ads.load("interstitial", "shop", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished"), h.statuses("levelEnd"));
        assertEquals(Arrays.asList("loadFinished:No mapping for shop."), h.statuses("shop"));
    }

    @Test
    public void sdkStartsOnlyOnceThePrivacyStatusIsComplete() {
        IAdvertising ads = h.create(CONFIG, null);
        // Without underAgeUser the privacy status is incomplete, so the SDK stays unstarted and
        // the first load reports "SDK is initializing.". Only after the full status does the
        // second load finish.
        Map<String, Object> partial = AdsHarness.privacy();
        partial.remove("underAgeUser");
        ads.setCustomProperties(partial);
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();
        ads.setCustomProperties(AdsHarness.privacy());
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished:SDK is initializing.", "loadFinished"), h.statuses("levelEnd"));
    }

    @Test
    public void rewardedAdRewardsTheConfiguredItemOnceThereIsAUserId() {
        IAdvertising ads = started();
        // Without a user id, the rewarded load is refused at loadStarted with "UserId is empty."
        // rather than at loadFinished.
        ads.load("rewardedInterstitial", "coins_rv", null);
        AdsHarness.settle();
        ads.setUserIdentifier("p1", null);
        ads.load("rewardedInterstitial", "coins_rv", null);
        AdsHarness.settle();
        ads.show("rewardedInterstitial", "coins_rv", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadStarted:UserId is empty.", "loadFinished", "showStarted", "showFinished"),
                h.statuses("coins_rv"));
        assertEquals(1, h.rewards.size());
        assertEquals("coins", h.rewards.get(0).item);
        assertEquals(50, h.rewards.get(0).amount);
        assertEquals("max", h.rewards.get(0).mediationNetwork);
        assertEquals(50, ads.getReward("rewardedInterstitial", "coins_rv").amount);
        // getReward returns null for an ad type that has no rewards.
        assertEquals(null, ads.getReward("banner", "coins_rv"));
    }

    @Test
    public void offerWallShowsThroughTapjoyForAUser() {
        IAdvertising ads = started();
        // The offer wall needs a user id too, but a missing one is reported at showStarted because
        // no load is involved.
        ads.show("offerWall", "shop", null);
        AdsHarness.settle();
        ads.setUserIdentifier("p1", null);
        ads.show("offerWall", "shop", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("showStarted:UserId is empty.", "showStarted", "showFinished"), h.statuses("shop"));
    }

    @Test
    public void frequencyCapAndSuppressionRulesRefuse() {
        IAdvertising ads = started();
        ads.load("interstitial", "levelEnd", null);
        ads.load("interstitial", "pause", null);
        AdsHarness.settle();
        ads.show("interstitial", "levelEnd", null);
        AdsHarness.settle();
        ads.load("interstitial", "levelEnd", null);
        // isPayer true matches the interstitial suppression rule, so pause, though loaded, is
        // refused with "Show suppressed". The levelEnd load just before it is refused by the cap
        // of 1.
        ads.setCustomProperties(Collections.singletonMap("isPayer", true));
        ads.show("interstitial", "pause", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished", "loadFinished:FrequencyCap limit."),
                h.statuses("levelEnd"));
        assertEquals(Arrays.asList("loadFinished", "showStarted:Show suppressed"), h.statuses("pause"));
    }

    @Test
    public void impressionClickDiscardLifecycleAndDestroy() {
        IAdvertising ads = started();
        h.listen("#sdk.evt");
        ads.onAdvertisementImpression("interstitial", "levelEnd", null);
        ads.onAdvertisementClick("interstitial", "levelEnd", null);
        ads.discard("interstitial", "levelEnd", null);
        ads.onPause();
        ads.onResume();
        // banner is not a supported ad type for impressions and throws
        // UnsupportedOperationException, while a null ad type throws IllegalArgumentException.
        try {
            ads.onAdvertisementImpression("banner", "top", null);
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        try {
            ads.discard(null, "top", null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Calling destroy twice still yields a single "destroyed" event, and afterwards nothing
        // reports as loaded.
        ads.destroy();
        ads.destroy();
        AdsHarness.settle();

        assertEquals(Collections.singletonList("destroyed"), h.busActions("#sdk.evt"));
        assertFalse(ads.isLoaded("interstitial", "levelEnd", null));
    }
}
