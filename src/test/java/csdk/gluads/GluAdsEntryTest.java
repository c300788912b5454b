/*
 * Tests the two entry points that create the ads plugin: the Unity factory and the native bridge.
 * The Unity test sets UnityPlayer.currentActivity, checks that an unreadable runtime config is
 * refused, and then reads the plugin's messages to the game object from captured standard output.
 * The native test loads the game's native library, checks that a bridge of an unsupported version
 * is refused, then loads and shows a native ad through an accepted bridge. Both tests hand the
 * plugin to AdsHarness, whose tearDown destroys it.
 */
package csdk.gluads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The ads plugin created the two ways the game creates it: from Unity and from its native side. */
@RunWith(RobolectricTestRunner.class)
public class GluAdsEntryTest {
    private final AdsHarness h = new AdsHarness();

    @After
    public void tearDown() {
        h.destroy();
    }

    @Test
    public void unityCreatesThePluginAndItsEventsReachTheGameObject() {
        UnityPlayer.currentActivity = h.activity;
        // Reuses GluAdsMaxTest's gluAds config, wrapped under csdk.gluAds.
        String config = "{\"csdk\":{\"gluAds\":" + GluAdsMaxTest.CONFIG + "}}";
        try {
            // "{not json" is the runtime config and must make creation throw.
            new UnityGluAdsFactory().createAdvertising("Receiver", config, "{not json");
            fail();
        } catch (RuntimeException expected) {
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The expected "UnitySendMessage Receiver.…" text is read from System.out, so output is
        // captured here and restored in the finally block.
        System.setOut(new PrintStream(printed, true));
        try {
            h.ads = new UnityGluAdsFactory().createAdvertising("Receiver", config, "");
            UnityMarshallingUtil.load(h.ads, "banner", "top", "");
            AdsHarness.waitFor(() -> printed.toString().contains("UnitySendMessage"));
        } finally {
            System.setOut(out);
        }
        // A banner load is expected to fail with UnsupportedOperationException, and the placement
        // event must reach the Receiver object as JSON with the error's class and message.
        assertTrue(printed.toString(), printed.toString().contains("UnitySendMessage Receiver.AndroidAdvertisingOnPlacementEvent "
                + "{\"advertisementType\":\"banner\",\"placement\":\"top\",\"status\":\"loadFinished\",\"error\":"
                + "{\"cls\":\"UnsupportedOperationException\",\"m\":\"Unknown advertisementType: banner.\"}"));
    }

    @Test
    public void nativeSideCreatesThePluginOfItsVersionAndAnswersNativeAds() {
        System.loadLibrary("gamenative");
        UnityPlayer.currentActivity = h.activity;
        try {
            // A bridge of version "7.2.0" must be refused, while "7.3.0-37391b5" below is
            // accepted.
            new GluAdsNativeBridge(9L, "7.2.0");
            fail();
        } catch (RuntimeException expected) {
        }
        GluAdsNativeBridge bridge = new GluAdsNativeBridge(9L, "7.3.0-37391b5");
        // Sets nativeAd to anzu with its app key and turns config updates off.
        h.ads = bridge.createGluAds("""
                {"csdk": {"gluAds": {"components": {"nativeAd": "anzu"}, "anzu": {"appKey": "ANZU"},
                 "disabled": {"configUpdate": true}}}}
                """, null);
        h.ads.setAdvertisingListener(h);
        AdsHarness.waitFor(() -> AdsHarness.ready(h.ads));
        h.ads.load("nativeAd", "billboard", null);
        h.ads.show("nativeAd", "billboard", null);
        bridge.destroy();

        // Loading and showing the billboard gives exactly these two statuses, and the first event
        // names anzu as its mediation network.
        assertEquals(Arrays.asList("loadFinished", "showStarted"), h.statuses("billboard"));
        assertEquals("anzu", h.events.get(0).extra.get("mediationNetwork"));
        assertEquals(0, GluAdsNativeBridge.getNativeData());
    }
}
