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
        marketing();
    }

    /**
     * Marketing, created from Unity with the sample config: logs an event and a purchase; then a
     * Braze push arrives and is opened, and Braze shows an in-app message.
     */
    private void marketing() {
        try {
            String config = new String(Start.class.getResourceAsStream("/marketing-config.json").readAllBytes(), "UTF-8");
            java.util.concurrent.CountDownLatch initialized = new java.util.concurrent.CountDownLatch(1);
            csdk.glumarketing.eventbus.GluEventBus bus = csdk.glumarketing.eventbus.GluEventBus.SHARED;
            Object token = bus.subscribe(csdk.glumarketing.eventbus.GluEventBus.GLOBAL_TOKEN, "@start.marketing",
                    java.util.Arrays.asList("#sdk.evt", "#csdk.gluIAP", "#csdk.gluCentralServices.evt"), (b, t, id, evt) -> {
                        System.out.println("bus: " + evt.channel + " " + evt.action + " " + evt.data);
                        if ("initialized".equals(evt.action) && "GluMarketing".equals(evt.data.get("name"))) {
                            initialized.countDown();
                        }
                    });
            csdk.glumarketing.IMarketing marketing = new csdk.glumarketing.unity.UnityGluMarketingFactory()
                    .createMarketing("MarketingGO", config, "");
            csdk.glumarketing.unity.UnityMarshallingUtil.logEvent(marketing, "level_up", "{\"level\":3}");
            csdk.glumarketing.unity.UnityMarshallingUtil.logInAppPurchaseInUsd(marketing, "gems_100", 0.99, "{\"store\":\"google\"}");
            // No config arrives over the bus, so the sample config is used when the wait ends.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            initialized.await(30, java.util.concurrent.TimeUnit.SECONDS);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

            android.os.Bundle push = new android.os.Bundle();
            push.putString("_ab", "true");
            push.putString("t", "Daily reward");
            push.putString("a", "Your gems are waiting");
            push.putString("extra", "{\"reward\":\"gems\"}");
            csdk.glumarketing.GluMKTFirebaseMessagingService.handleMessage(RuntimeEnvironment.getApplication(),
                    new com.google.firebase.messaging.RemoteMessage(push));
            java.util.List<android.app.Notification> notifications = org.robolectric.Shadows.shadowOf(RuntimeEnvironment
                    .getApplication().getSystemService(android.app.NotificationManager.class)).getAllNotifications();
            System.out.println("marketing: notification " + notifications.get(0).extras.getString("android.title"));
            notifications.get(0).contentIntent.send();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

            com.braze.ui.inappmessage.BrazeInAppMessageManager.getInstance().addInAppMessage(
                    new com.braze.models.inappmessage.IInAppMessage() {
                        public String getMessage() { return "Double gems today"; }
                        public Map<String, String> getExtras() { return java.util.Collections.singletonMap("offer", "double_gems"); }
                    });
            System.out.println("marketing: cross-promo link " + csdk.glumarketing.unity.UnityMarshallingUtil.dynamicLink(
                    marketing.crossPromoLogic("main_menu"), "{\"from\":\"menu\"}"));
            marketing.onDestroy();
            bus.unsubscribe(token);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
