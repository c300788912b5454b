/*
 * Exercises cross-promotion placements under Robolectric. Each test appends one placement, p1, to
 * a base config, creates the plugin through the test base, and then checks bus events, started
 * activities or the returned logic objects. Recorders from listen are set up before create, so
 * events published during start-up are captured too. The tests cover impression and click logging,
 * blocking when the target app is installed, the request and response protocol on the cross-promo
 * channel, the disabled eventBus section and the URL router activity.
 */
package csdk.glumarketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.unity.UnityMarshallingUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrossPromoTest extends MarketingTestBase {
    private static final String PLACEMENTS = ",\"crossPromoPlacementMapping\":{\"p1\":{\"prefix\":\"link.test.example\","
            + "\"path\":\"/go\",\"firebaseLink\":{\"link\":\"https://test.example/play\",\"apn\":\"com.other.game\"},"
            + "\"targetSchemeAndroid\":\"com.other.game\",\"cid_key\":\"cid1\",\"campaign_name\":\"Other\",\"type\":\"XP\"}}";

    /**
     * Returns a mutable one-entry map, so callers can add further keys with put, as the update,
     * iam and impression maps do.
     */
    private static Map<String, Object> data(String key, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        return data;
    }

    @Test
    public void placementLogsOneImpressionPerCoolDownAndClicksThroughItsLink() {
        List<GluEventBus.Event> events = listen("#csdk.gluCentralServices.evt");
        IMarketing marketing = create(config(BRAZE_ONLY + PLACEMENTS));
        ICrossPromoLogic logic = marketing.crossPromoLogic("p1");
        // Two impressions in a row yield a single logCrossPromoShown event, which is why only two
        // events in total are expected below: one shown and one clicked.
        UnityMarshallingUtil.logImpression(logic);
        UnityMarshallingUtil.logImpression(logic);
        // The custom data is a JSON string; its "menu" value reappears inside customDataCrossPromo
        // of the nested link.
        UnityMarshallingUtil.handleClick(logic, "{\"from\":\"menu\"}");

        assertEquals(2, events.size());
        assertEquals("logCrossPromoShown", events.get(0).action);
        assertEquals("p1", events.get(0).data.get("placementName"));
        assertEquals("cid1", ((Map<?, ?>) events.get(0).data.get("data")).get("cid_key"));
        assertEquals("logCrossPromoClicked", events.get(1).action);
        // The click starts an activity from the host activity held by controller, and the data of
        // that intent is the built dynamic link.
        Uri opened = shadowOf(controller.get()).getNextStartedActivity().getData();
        // The query is stripped so that only scheme, prefix host and path taken from PLACEMENTS
        // are compared.
        assertEquals("https://link.test.example/go", opened.buildUpon().clearQuery().build().toString());
        assertEquals("com.other.game", opened.getQueryParameter("apn"));
        // The link parameter is itself a URI: the placement's link with the host app's appID and
        // the custom data added.
        Uri link = Uri.parse(opened.getQueryParameter("link"));
        assertEquals("com.nordanix.disneygame", link.getQueryParameter("appID"));
        assertTrue(link.getQueryParameter("customDataCrossPromo").contains("menu"));
        // Building the link with the same custom data must give exactly the URI that the click
        // opened.
        assertEquals(opened.toString(), UnityMarshallingUtil.dynamicLink(logic, "{\"from\":\"menu\"}"));
        // For a placement absent from the config, the Unity wrapper returns an empty string.
        assertEquals("", UnityMarshallingUtil.dynamicLink(marketing.crossPromoLogic("p9"), null));
    }

    @Test
    public void installedTargetBlocksThePlacement() {
        // Registers the placement's target package before create, so the install check made at
        // start-up finds it.
        PackageInfo target = new PackageInfo();
        target.packageName = "com.other.game";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(target);
        List<GluEventBus.Event> events = listen("#csdk.gluMarketing.crossPromo.evt");
        IMarketing marketing = create(config(BRAZE_ONLY + PLACEMENTS));

        // An installed target makes crossPromoLogic return null, and the last event on the
        // cross-promo channel reports the block.
        assertNull(marketing.crossPromoLogic("p1"));
        assertEquals("logCrossPromoBlocked", events.get(events.size() - 1).action);
    }

    @Test
    public void hostAnswersTheBus() {
        // Three channels feed one list, so the indices below rely on events from all of them
        // arriving in publish order.
        List<GluEventBus.Event> events = listen("#csdk.gluMarketing.crossPromo.evt", "#csdk.gluCentralServices.profileService",
                "#csdk.gluCentralServices.evt");
        IMarketing marketing = create(config(BRAZE_ONLY + PLACEMENTS));
        // Drops start-up events so that index 0 answers the first publish below.
        events.clear();
        // p1 is configured and its target is not installed, giving "ready notInstalled"; p9 is
        // unknown, giving "blocked noCampaignInfo".
        publish("#csdk.gluMarketing.crossPromo", "requestCrossPromoTargetAppCheck", data("campaignName", "p1"));
        publish("#csdk.gluMarketing.crossPromo", "requestCrossPromoTargetAppCheck", data("campaignName", "p9"));
        publish("#csdk.gluMarketing.crossPromo", "requestTargetSchemeVerification", data("placementName", "p1"));
        // While an advertisement is shown, even the configured p1 yields no logic. Dismissing it
        // produces crossPromoDisabled and then crossPromoReady as described entries 3 and 4.
        publish("#csdk.gluMarketing.crossPromo", "advertisementShown", null);
        assertNull(marketing.crossPromoLogic("p1"));
        publish("#csdk.gluMarketing.crossPromo", "advertisementDismissed", null);
        Map<String, Object> update = data("crossPromo", true);
        // A link update adds placement p2 with only a prefix; the plugin answers with
        // shareCrossPromoInfo, and p2 then has logic.
        update.put("crossPromoDynamicLink", data("p2", data("prefix", "link.test.example")));
        publish("#csdk.gluMarketing.crossPromo", "updateCrossPromoLinkInfo", update);
        Map<String, Object> iam = data("cid_key", "cid3");
        iam.put("firebaseLinkJSON", "{\"link\":\"https://test.example/iam\"}");
        Map<String, Object> impression = data("placementName", "p3");
        impression.put("data", iam);
        // p3 is not in the config, yet the impression is logged from the supplied data: the shown
        // event carries cid3 with source PENGUIN and type IAM.
        publish("#csdk.gluMarketing.crossPromo", "logCrosspromoImpressionWithData", impression);

        List<String> described = described(events);
        assertTrue(described.get(0), described.get(0).startsWith("responseCrossPromoTargetAppCheck"));
        assertEquals("ready notInstalled", events.get(0).data.get("status") + " " + events.get(0).data.get("reason"));
        assertEquals("blocked noCampaignInfo", events.get(1).data.get("status") + " " + events.get(1).data.get("reason"));
        assertEquals("crossPromoTargetSchemeVerified {placementName=p1, targetSchemeVerified=true}", described.get(2));
        assertEquals("crossPromoDisabled null", described.get(3));
        assertEquals("crossPromoReady null", described.get(4));
        assertEquals("shareCrossPromoInfo", events.get(5).action);
        assertNotNull(marketing.crossPromoLogic("p2"));
        assertEquals("logCrossPromoShown", events.get(6).action);
        Map<?, ?> shown = (Map<?, ?>) events.get(6).data.get("data");
        assertEquals("cid3 PENGUIN IAM", shown.get("cid_key") + " " + shown.get("source") + " " + shown.get("type"));

        // The instance is taken out of the base's list and destroyed here, so the test can check
        // that a destroyed plugin no longer answers the bus.
        marketings.remove(marketing);
        marketing.onDestroy();
        events.clear();
        publish("#csdk.gluMarketing.crossPromo", "requestCrossPromoTargetAppCheck", data("campaignName", "p1"));
        assertEquals(Collections.emptyList(), events);
    }

    @Test
    public void sectionSwitchKeepsTheWholePluginOffTheBus() {
        List<GluEventBus.Event> events = listen("#csdk.gluMarketing.crossPromo.evt", "#sdk.evt");
        // The disabled block switches off eventBus as well as configUpdate and pinpoint, so the
        // plugin should neither answer cross-promo requests nor post anything to #sdk.evt.
        create(config("\"braze\":{\"apiKey\":\"k\"},\"disabled\":{\"configUpdate\":true,\"pinpoint\":true,\"eventBus\":true}"
                + PLACEMENTS));
        publish("#csdk.gluMarketing.crossPromo", "requestCrossPromoTargetAppCheck", data("campaignName", "p1"));

        // Even the start-up announcement on #sdk.evt is absent, so the recorded list stays empty.
        assertEquals(Collections.emptyList(), described(events));
    }

    @Test
    public void routerOpensTheCampaignLinkOfAnAllowedUrl() {
        List<GluEventBus.Event> events = listen("#csdk.gluCentralServices.evt");
        create(config(BRAZE_ONLY + PLACEMENTS
                + ",\"urlRouter\":{\"allowList\":[\"com.nordanix.disneygame.crosspromo://p1\"]}"));
        GluMarketingUrlRouter router = Robolectric.buildActivity(GluMarketingUrlRouter.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.nordanix.disneygame.crosspromo://p1"))).setup().get();
        GluMarketingUrlRouter ignored = Robolectric.buildActivity(GluMarketingUrlRouter.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("com.nordanix.disneygame.crosspromo://p2"))).setup().get();

        Intent opened = shadowOf(router).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The router opens p1's dynamic link, built from the placement's prefix and path.
        assertTrue(opened.getDataString().startsWith("https://link.test.example/go?link="));
        assertEquals("logCrossPromoClicked", events.get(0).action);
        // Both router activities finish, but only the one for the allowed URL starts another
        // activity.
        assertTrue(router.isFinishing() && ignored.isFinishing());
        assertNull(shadowOf(ignored).getNextStartedActivity());
    }
}
