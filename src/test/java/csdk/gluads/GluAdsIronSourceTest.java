/*
 * Tests the ads plugin when its interstitial and rewarded components use ironSource, through an
 * AdsHarness that creates it, applies privacy and records per-placement statuses and granted
 * rewards. One test also reads the messages logged under the IronSourceAdQuality tag to follow
 * ad-quality start-up, user id and revenue calls in order.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The ads plugin on the ironSource path, with ironSource's ad quality, as GluAdsFactory builds it. */
@RunWith(RobolectricTestRunner.class)
public class GluAdsIronSourceTest {
    /**
     * levelEnd is capped at one show, and only gems_rv has a reward. Config updates are disabled,
     * so the plugin starts from this text without waiting for a remote config.
     */
    static final String CONFIG = """
            {"components": {"interstitial": "ironSource", "rewardedInterstitial": "ironSource"},
             "ironSource": {"appKey": "IS_KEY", "rewards": {"gems_rv": {"reward": "gems", "amount": 5}}},
             "frequency": {"interstitial": {"levelEnd": {"cap": 1}}},
             "disabled": {"configUpdate": true}}
            """;

    private final AdsHarness h = new AdsHarness();

    @After
    public void tearDown() {
        h.destroy();
    }

    /**
     * ShadowLog keeps every message for the whole test, so each call returns all
     * IronSourceAdQuality lines so far, in order.
     */
    private static List<String> adQualityLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSourceAdQuality")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void interstitialLoadsShowsAndIsCappedByTheConfiguredFrequency() {
        IAdvertising ads = h.create(CONFIG, null);
        ads.setCustomProperties(AdsHarness.privacy());
        AdsHarness.settle();
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();
        assertTrue(ads.isLoaded("interstitial", "levelEnd", null));
        ads.show("interstitial", "levelEnd", null);
        AdsHarness.settle();
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();

        // One show uses up the cap of 1, so the second load is refused with "FrequencyCap limit.".
        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished", "loadFinished:FrequencyCap limit."),
                h.statuses("levelEnd"));
    }

    @Test
    public void rewardedVideoRewardsItsPlacementAndAnUnknownOneHasNoReward() {
        IAdvertising ads = h.create(CONFIG, null);
        ads.setCustomProperties(AdsHarness.privacy());
        ads.setUserIdentifier("p1", null);
        AdsHarness.settle();
        ads.load("rewardedInterstitial", "gems_rv", null);
        ads.show("rewardedInterstitial", "gems_rv", null);
        AdsHarness.settle();
        // bonus was never loaded and has no reward entry, so its show stops at showStarted with
        // "No reward".
        ads.show("rewardedInterstitial", "bonus", null);
        AdsHarness.settle();

        assertEquals(Arrays.asList("loadFinished", "showStarted", "showFinished"), h.statuses("gems_rv"));
        assertEquals("gems", h.rewards.get(0).item);
        assertEquals(5, h.rewards.get(0).amount);
        assertEquals(Arrays.asList("showStarted:No reward"), h.statuses("bonus"));
    }

    @Test
    public void adQualityStartsAfterPrivacyAndGetsTheUserIdAndRevenue() {
        IAdvertising ads = h.create(CONFIG, null);
        // This snapshot is taken before privacy is set and must be empty, because ad quality only
        // starts after the privacy status arrives.
        List<String> beforePrivacy = adQualityLog();
        ads.setCustomProperties(AdsHarness.privacy());
        ads.internal_setGemsData("{\"playerId\":\"p7\"}", null);
        AdsHarness.settle();
        ads.load("interstitial", "levelEnd", null);
        AdsHarness.settle();
        ads.show("interstitial", "levelEnd", null);
        AdsHarness.settle();

        assertEquals(0, beforePrivacy.size());
        // The order is: initialisation with the app key, then the user id taken from the gems
        // data's playerId, then the revenue of the shown levelEnd interstitial.
        assertEquals(Arrays.asList("initialize appKey=IS_KEY testMode=false logLevel=null", "changeUserId p7",
                "sendCustomMediationRevenue SELF_MEDIATED INTERSTITIAL placement=levelEnd revenue=0.0"), adQualityLog());
    }
}
