import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.nordanix.disneygame.ProjectCastleActivity;
import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.AnalyticsFactory;
import com.nordanix.plugins.gluanalytics.unity.UnityAnalyticsUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import servers.AnalyticsServers;
import servers.KinesisService;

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
        analytics(activity);
    }

    /**
     * Analytics: the client made from src/example/resources/analytics.json, with its servers at
     * local stand-ins; a custom event and a purchase, then a pause, after which the records that
     * reached the Kinesis stand-in are printed.
     */
    private void analytics(Activity activity) {
        try {
            // Frames come when the clock moves, as on a device: the performance sampler asks for
            // a frame after each frame.
            ShadowChoreographer.setPaused(true);
            System.setProperty("kinesis.dir", Files.createTempDirectory("kinesis").toString());
            AnalyticsServers servers = AnalyticsServers.start();
            String config = new String(getClass().getResourceAsStream("/analytics.json").readAllBytes(),
                    StandardCharsets.UTF_8).replace("{servers}", servers.url);
            Map<String, Object> runtimeConfig = new HashMap<>();
            runtimeConfig.put("applicationVersion", "1.0");
            Analytics client = new AnalyticsFactory(activity).createAnalytics(config, runtimeConfig);

            UnityAnalyticsUtil.logEvent(client, "LEVEL_UP", "PROG", "L1", null, "5", "", "{\"k\":1}");
            UnityAnalyticsUtil.logInAppPurchaseInUsd(client, 1.99, "gems_100", "", "", "", 50, 1000, 120, "{\"ft\":0}");
            client.onPause();
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                    && !KinesisService.records("glu_mobile_kinesis_qa").toString().contains("SESSION_STOP"); ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            for (String stream : new String[] { "glu_mobile_kinesis_qa", "revtech_pps_update_qa" }) {
                for (String record : KinesisService.records(stream)) {
                    System.out.println("kinesis " + stream + ": " + record);
                }
            }
            client.destroy();
            servers.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
