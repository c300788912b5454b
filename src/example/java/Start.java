import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.nordanix.disneygame.ProjectCastleActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.TreeMap;

/**
 * The program's start: boots Robolectric (the Android host here) and launches the game's activity
 * with an intent given the way `am start` gives one (-a ACTION, -d URI, --ei NAME NUMBER), then
 * prints what the activity stored for the game in the player prefs.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        System.setProperty("start.args", String.join("\u0001", args));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        String joined = System.getProperty("start.args", "");
        String[] args = joined.isEmpty() ? new String[0] : joined.split("\u0001");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i + 1 < args.length; i++) {
            switch (args[i]) {
                case "-a": intent.setAction(args[++i]); intent.removeCategory(Intent.CATEGORY_LAUNCHER); break;
                case "-d": intent.setData(Uri.parse(args[++i])); break;
                case "--ei": intent.putExtra(args[++i], Integer.parseInt(args[++i])); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        intent.setClass(RuntimeEnvironment.getApplication(), ProjectCastleActivity.class);
        System.out.println("start: " + intent.toUri(0));
        ProjectCastleActivity activity = Robolectric.buildActivity(ProjectCastleActivity.class, intent).setup().get();

        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences(packageName + ".v2.playerprefs", 0);
        for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
            System.out.println("player prefs: " + entry.getKey() + " = " + entry.getValue());
        }

        // The plugins, created and called the way the game's scripts do.
        ads();
    }

    /**
     * The ads plugin: from Unity on the MAX path (interstitial, frequency cap, suppression rule,
     * rewarded ad, offer wall, a request from the event bus), then from the game's native side on
     * the ironSource path with Anzu's native ads. The main looper runs in between, as the app's
     * would; the config getter's 5 seconds pass, as no remote config answers here.
     */
    private static void ads() {
        System.loadLibrary("gamenative"); // the game's native side, loaded by the engine
        Runnable settle = () -> {
            for (int i = 0; i < 40; i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        java.util.function.Function<String, String> resource = name -> new java.util.Scanner(
                Start.class.getResourceAsStream(name), "UTF-8").useDelimiter("\\A").next();
        String privacy = "{\"gdprApplies\":true,\"hasConsent\":true,\"ccpaApplies\":false,\"ccpaOptOut\":false,\"underAgeUser\":false}";

        csdk.gluads.IAdvertising ads = new csdk.gluads.UnityGluAdsFactory()
                .createAdvertising("GluAdsReceiver", resource.apply("/ads.json"), "{\"userIdentifier\":\"p1\"}");
        csdk.gluads.UnityMarshallingUtil.setCustomProperties(ads, privacy);
        settle.run();
        for (String placement : new String[] {"levelEnd", "levelEnd", "pause"}) {
            csdk.gluads.UnityMarshallingUtil.load(ads, "interstitial", placement, "");
            settle.run();
            System.out.println("ads: interstitial " + placement + " isLoaded = "
                    + csdk.gluads.UnityMarshallingUtil.isLoaded(ads, "interstitial", placement, ""));
            csdk.gluads.UnityMarshallingUtil.show(ads, "interstitial", placement, "");
            settle.run();
        }
        System.out.println("ads: reward of coins_rv = " + csdk.gluads.UnityMarshallingUtil.getReward(ads, "rewardedInterstitial", "coins_rv"));
        csdk.gluads.UnityMarshallingUtil.load(ads, "rewardedInterstitial", "coins_rv", "");
        settle.run();
        csdk.gluads.UnityMarshallingUtil.show(ads, "rewardedInterstitial", "coins_rv", "");
        settle.run();
        csdk.gluads.UnityMarshallingUtil.show(ads, "offerWall", "shop", "");
        settle.run();
        csdk.glucentralservices.eventbus.IServerEventBus bus = csdk.glucentralservices.eventbus.ServerEventBus.getShared();
        Map<String, Object> request = new java.util.HashMap<>();
        request.put("channel", "#csdk.gluAds");
        request.put("action", "rewardedInterstitialShowWhenReady");
        request.put("data", java.util.Collections.singletonMap("placement", "coins_rv"));
        bus.publish(bus.globalToken(), request);
        settle.run();
        ads.destroy();
        ads.destroy();
        settle.run();

        csdk.gluads.GluAdsNativeBridge bridge = new csdk.gluads.GluAdsNativeBridge(7L, "7.3.0-37391b5");
        ads = bridge.createGluAds(resource.apply("/ads-native.json"), null);
        bridge.setAdvertisingListener();
        csdk.gluads.UnityMarshallingUtil.setCustomProperties(ads, privacy);
        ads.setUserIdentifier("{\"playerId\":\"p1\"}", null);
        settle.run();
        ads.load("interstitial", "levelEnd", null);
        settle.run();
        ads.show("interstitial", "levelEnd", null);
        settle.run();
        ads.load("rewardedInterstitial", "gems_rv", null);
        ads.show("rewardedInterstitial", "gems_rv", null);
        settle.run();
        ads.load("nativeAd", "billboard_1", null);
        ads.show("nativeAd", "billboard_1", new java.util.HashMap<>());
        ads.discard("nativeAd", "billboard_1", null);
        ads.onPause();
        ads.onResume();
        ads.destroy();
        bridge.destroy();
        settle.run();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("IronSourceAdQuality")) {
            System.out.println("ads: ad quality " + item.msg);
        }
    }
}
