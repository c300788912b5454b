import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.StoreStandIn;
import com.braze.models.inappmessage.IInAppMessage;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.google.firebase.messaging.RemoteMessage;
import com.nordanix.disneygame.GameNative;
import com.nordanix.disneygame.ProjectCastleActivity;
import com.nordanix.plugins.gluanalytics.Analytics;
import com.nordanix.plugins.gluanalytics.AnalyticsFactory;
import com.nordanix.plugins.gluanalytics.unity.UnityAnalyticsUtil;

import csdk.gluads.GluAdsNativeBridge;
import csdk.gluads.IAdvertising;
import csdk.gluads.UnityGluAdsFactory;
import csdk.gluapptracking.DeepLinkActivity;
import csdk.gluapptracking.GluAppTrackingFactory;
import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.NativeAppTrackingListener;
import csdk.gluapptracking.eventbus.GluEventBus;
import csdk.glucentralservices.devicetiers.DeviceUtil;
import csdk.glucentralservices.eventbus.IServerEventBus;
import csdk.glucentralservices.eventbus.ServerEventBus;
import csdk.glucentralservices.network.LocalHttpsServer;
import csdk.glucentralservices.util.AndroidPlatform;
import csdk.glucustomersupport.IGluCustomerSupport;
import csdk.glucustomersupport.NativeBridge;
import csdk.glucustomersupport.push.GluCSFirebaseMessagingService;
import csdk.glucustomersupport.unity.UnityCustomerSupportFactory;
import csdk.glucustomersupport.unity.UnityMarshallingUtil;
import csdk.glucustomersupport.util.JsonWebToken;
import csdk.gluiap.GluIAPFactory;
import csdk.gluiap.IInAppPurchase;
import csdk.gluiap.PurchaseEvent;
import csdk.gluiap.QueryEvent;
import csdk.gluiap.impl.NullInAppPurchaseListener;
import csdk.glumarketing.GluMKTFirebaseMessagingService;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.unity.UnityGluMarketingFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.function.Function;

import servers.AnalyticsServers;
import servers.KinesisService;
import servers.ValidationServer;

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
    public void start() throws Exception {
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
        centralServices(activity);
        customerSupport();
        startAppTracking(activity);
        startPurchases(activity);
        ads();
        marketing();
        analytics(activity);
    }

    /**
     * Central services: AndroidPlatform driven the way the game's native side drives it. The C
     * stand-in of that side (libgamenative) prints each callback it receives.
     */
    private void centralServices(Activity activity) throws Exception {
        GameNative.load();
        AndroidPlatform platform = new AndroidPlatform(activity);
        // This host has no GPU driver (EGL's natives are absent under Robolectric): the GPU probe is
        // recorded as done without an answer.
        Field probed = DeviceUtil.class.getDeclaredField("sGlesDataEvaluated");
        probed.setAccessible(true);
        probed.set(null, true);
        ByteBuffer md5 = ByteBuffer.allocate(16);
        platform.md5(ByteBuffer.wrap("abc".getBytes(StandardCharsets.UTF_8)), md5);
        System.out.println("central: app " + platform.getApplicationID() + " " + platform.getApplicationVersion()
                + ", screen " + platform.getScreenSize() + ", language " + platform.getLanguage()
                + ", device tier " + platform.getDeviceTier() + ", md5(abc) " + new BigInteger(1, md5.array()).toString(16)
                + ", uuid " + platform.generateUUID());
        platform.writeProperties("castle", new String[] {"level", "3"});
        System.out.println("central: properties " + String.join(",", platform.readProperties("castle", new String[] {"level", "gold"}))
                + ", new install " + platform.isNewInstall() + ", consentform.html " + platform.readAssetAsString("consentform.html").length() + " chars");
        platform.setToStringStore("*init", "glucentralservices");
        platform.setToStringStore("LocationISOCode", "RU");
        System.out.print("central: string store LocationISOCode " + platform.getFromStringStore("LocationISOCode"));
        platform.setToStringStore("*destroy", "glucentralservices");
        System.out.println(", after the last plugin goes " + platform.getFromStringStore("LocationISOCode"));

        platform.registerApplicationEvent();
        platform.scheduleEvent(20, 1);
        GameNative.awaitLine("AndroidPlatform.onTimerEvent");
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        GameNative.awaitLine("AndroidPlatform.onApplicationEvent pause");

        try (LocalHttpsServer server = new LocalHttpsServer()) {
            server.respond("/hello", 200, "hello ");
            platform.sendHTTPRequest(server.url("/hello"), "POST", new String[] {"Content-Type", "text/plain"}, "castle", 5000, 2);
            GameNative.awaitLine("AndroidPlatform.onHTTPResponse");
            server.respond("/level.bin", 200, "level data");
            platform.downloadFile(server.url("/level.bin"), platform.privateFilePath() + "/levels/level.bin", 5000, 3, false);
            GameNative.awaitLine("AndroidPlatform.onDownloadResponse");
        }

        // The consent page and the web view run no script on this host: the start taps their links.
        platform.showConsent(4, 5, activity, "{\"app_name\":\"Castle\"}");
        WebView consent = awaitWebView();
        shadowOf(consent).getWebViewClient().shouldOverrideUrlLoading(consent, "consent://consent/?action=event&status=accepted");
        shadowOf(consent).getWebViewClient().shouldOverrideUrlLoading(consent, "consent://consent/?action=dismiss&status=accepted");
        GameNative.awaitLine("AndroidPlatform.deleteConsentCallbacks");

        platform.requestCMPConsentInfo(6, activity);
        GameNative.awaitLine("AndroidPlatform.onRequestCMPConsentInfoComplete");
        platform.showCMPConsentForm(7, activity, false, false);
        GameNative.awaitLine("AndroidPlatform.onShowCMPConsentFormComplete");

        platform.showWebView(8, activity, "file:///android_asset/consentform.html", "{\"scheme\":\"gluact:\"}");
        WebView page = awaitWebView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "gluact:close");
        GameNative.awaitLine("AndroidPlatform.onShowWebViewComplete");
        platform.destroy();
    }

    private static WebView awaitWebView() {
        Dialog dialog;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
        } while (dialog == null || !dialog.isShowing());
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Customer support: the scripts create it through the Unity factory, log the player in, and
     * ask for the unread count before and after a support reply (a push) and the support screen;
     * then the game's native side creates one through its bridge.
     */
    private static void customerSupport() {
        String config;
        try (InputStream in = Start.class.getResourceAsStream("/customersupport.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        IGluCustomerSupport support = new UnityCustomerSupportFactory()
                .createCustomerSupport("CustomerSupport", config, "{\"language\":\"en\"}");
        // Nothing on the bus answers the config request: the plugin takes its own at the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        UnityMarshallingUtil.login(support, "{\"GCC_LOGIN_INFO_USERID\":\"player-1\",\"GCC_LOGIN_INFO_NAME\":\"Ann\"}");
        UnityMarshallingUtil.setMetadata(support, "{\"ltv\":75}", "[\"VIP\"]", "{\"level\":\"number:12\"}");
        Bundle push = new Bundle();
        push.putString("origin", "helpshift");
        push.putString("alert", "An agent replied");
        Robolectric.buildService(GluCSFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(push));
        UnityMarshallingUtil.queryNotificationCount(support);
        shadowOf(Looper.getMainLooper()).idle();
        UnityMarshallingUtil.showDefault(support, "");
        UnityMarshallingUtil.queryNotificationCount(support);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            System.out.println("support token: " + JsonWebToken.Create("player-1", "ann@example.com", "sample-secret"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        support.destroy();

        System.loadLibrary("gamenative");
        NativeBridge bridge = new NativeBridge(7);
        IGluCustomerSupport fromNative = bridge.createCustomerSupport(config, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        fromNative.queryNotificationCount();
        shadowOf(Looper.getMainLooper()).idle();
        fromNative.destroy();
        bridge.destroy();
    }

    /**
     * Attribution: a VIEW link goes through DeepLinkActivity as the system would deliver it; the
     * plugin is made from the sample config with the native side's listener, called before and after
     * set-up, and fed the bus events that the other plugins send. Prints what the plugin publishes and
     * what reaches the Singular stand-in.
     */
    private static void startAppTracking(Activity activity) {
        System.loadLibrary("gamenative");
        if (Intent.ACTION_VIEW.equals(activity.getIntent().getAction())) {
            Robolectric.buildActivity(DeepLinkActivity.class, new Intent(activity.getIntent()).setClass(activity, DeepLinkActivity.class)).setup();
            System.out.println("DeepLinkActivity started: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().toUri(0));
        }
        List<String> published = new CopyOnWriteArrayList<>();
        GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, "@start", Arrays.asList("#sdk.evt", "#csdk.gluAppTracking.evt"), (bus, token, id, evt) -> {
            published.add(evt.action);
            System.out.println("bus: " + evt.channel + " " + evt.action + " " + evt.data);
        });
        Consumer<String> awaitPublished = action -> {
            for (int i = 0; i < 1000 && !published.contains(action); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                LockSupport.parkNanos(10_000_000);
            }
            shadowOf(Looper.getMainLooper()).idle();
        };
        StoreStandIn.offer("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"price\":\"4,99 €\",\"price_amount_micros\":4990000,\"price_currency_code\":\"EUR\"}");
        String config = new Scanner(Start.class.getResourceAsStream("/gluapptracking.json"), "UTF-8").useDelimiter("\\A").next();
        IGluAppTracking tracking = new GluAppTrackingFactory(activity).createAppTracking(config, Collections.singletonMap("userIdentifier", "player-1"));
        NativeAppTrackingListener listener = new NativeAppTrackingListener(1);
        tracking.setAppTrackingListener(listener);
        tracking.logEvent("level_up", Collections.singletonMap("level", 3));
        tracking.setPushToken("fcm-token-1");
        tracking.setGlobalProperty("segment", "whale", true);
        tracking.trackRevenueInUsd("gems_100", 5.4, new HashMap<>(Collections.singletonMap("amt", 100)));
        tracking.trackRevenue("gems_100", "{\"purchaseToken\":\"token-1\",\"packageName\":\"com.nordanix.disneygame\",\"productId\":\"gems_100\"}", null);
        // No config update answers: after its timeout the plugin is made from the local config.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Set-up runs on its own thread and then replays the calls queued before it, the listener first.
        for (int i = 0; i < 1000 && !published.contains("logFirebaseEvent"); i++) {
            LockSupport.parkNanos(10_000_000);
        }
        Object token = GluEventBus.GLOBAL_TOKEN;
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("gdprApplies", true);
        privacy.put("hasConsent", true);
        privacy.put("eaTargetedMarketing", true);
        Map<String, Object> adRevenue = new HashMap<>();
        adRevenue.put("ad_platform", "AppLovin");
        adRevenue.put("ad_currency", "USD");
        adRevenue.put("ad_revenue", 0.02);
        adRevenue.put("withAdType", "rewarded");
        GluEventBus.SHARED.publish(token, new GluEventBus.Event("#csdk.gluAppTracking", "setUserID", "@start", Collections.singletonMap("id", "player-2")));
        GluEventBus.SHARED.publish(token, new GluEventBus.Event("#csdk.gluAppTracking", "updateGDPRConsentStatus", "@start", privacy));
        GluEventBus.SHARED.publish(token, new GluEventBus.Event("#csdk.gluAppTracking", "singularAdRevenueReport", "@start", Collections.singletonMap("extra", adRevenue)));
        GluEventBus.SHARED.publish(token, new GluEventBus.Event("#lifecycle.evt", "resume", "@start", null));
        awaitPublished.accept("validateInAppPurchase");
        GluEventBus.SHARED.publish(token, new GluEventBus.Event("#csdk.gluAppTracking", "destroy", "@start", null));
        listener.destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Singular")) {
            System.out.println("Singular: " + item.msg);
        }
    }

    /**
     * In-app purchases: the store stand-in offers two products and the validation stand-in runs on a
     * free port; the plugin queries both and asks to buy one, which the store leaves unpaid.
     */
    private static void startPurchases(Activity activity) {
        try {
            ValidationServer server = ValidationServer.start();
            JSONObject config = new JSONObject(new String(
                    Start.class.getResourceAsStream("/gluiap-config.json").readAllBytes(), StandardCharsets.UTF_8));
            config.getJSONObject("csdk").getJSONObject("gluIAP").getJSONObject("iapValidation")
                    .put("endpoint", server.url()).put("subscriptionEndpoint", server.url());
            StoreStandIn.offer("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
                    + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
            StoreStandIn.offer("{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP\","
                    + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}");
            Set<String> seen = ConcurrentHashMap.newKeySet();
            IInAppPurchase iap = new GluIAPFactory()
                    .createInAppPurchase(() -> activity, config.toString(), new HashMap<>());
            iap.setInAppPurchaseListener(new NullInAppPurchaseListener() {
                @Override
                public void onQueryEvent(QueryEvent event) {
                    System.out.println("gluIAP query: " + event.products + (event.error != null ? " " + event.error.getMessage() : ""));
                }

                @Override
                public void onPurchaseEvent(PurchaseEvent event) {
                    System.out.println("gluIAP purchase: " + event.productId + " " + event.transactionState
                            + (event.error != null ? " (" + event.error.getMessage() + ")" : ""));
                    seen.add(event.transactionState);
                }
            });
            iap.queryProducts(Arrays.asList("gems_100", "vip_month"));
            iap.requestPurchase("gems_100");
            for (int i = 0; i < 1000 && !(seen.contains("purchaseFailed") && seen.contains("purchaseRestored")); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            iap.destroy();
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        Function<String, String> resource = name -> new Scanner(
                Start.class.getResourceAsStream(name), "UTF-8").useDelimiter("\\A").next();
        String privacy = "{\"gdprApplies\":true,\"hasConsent\":true,\"ccpaApplies\":false,\"ccpaOptOut\":false,\"underAgeUser\":false}";

        IAdvertising ads = new UnityGluAdsFactory()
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
        IServerEventBus bus = ServerEventBus.getShared();
        Map<String, Object> request = new HashMap<>();
        request.put("channel", "#csdk.gluAds");
        request.put("action", "rewardedInterstitialShowWhenReady");
        request.put("data", Collections.singletonMap("placement", "coins_rv"));
        bus.publish(bus.globalToken(), request);
        settle.run();
        ads.destroy();
        ads.destroy();
        settle.run();

        GluAdsNativeBridge bridge = new GluAdsNativeBridge(7L, "7.3.0-37391b5");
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
        ads.show("nativeAd", "billboard_1", new HashMap<>());
        ads.discard("nativeAd", "billboard_1", null);
        ads.onPause();
        ads.onResume();
        ads.destroy();
        bridge.destroy();
        settle.run();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSourceAdQuality")) {
            System.out.println("ads: ad quality " + item.msg);
        }
    }

    /**
     * Marketing, created from Unity with the sample config: logs an event and a purchase; then a
     * Braze push arrives and is opened, and Braze shows an in-app message.
     */
    private void marketing() {
        try {
            String config = new String(Start.class.getResourceAsStream("/marketing-config.json").readAllBytes(), "UTF-8");
            CountDownLatch initialized = new CountDownLatch(1);
            csdk.glumarketing.eventbus.GluEventBus bus = csdk.glumarketing.eventbus.GluEventBus.SHARED;
            Object token = bus.subscribe(csdk.glumarketing.eventbus.GluEventBus.GLOBAL_TOKEN, "@start.marketing",
                    Arrays.asList("#sdk.evt", "#csdk.gluIAP", "#csdk.gluCentralServices.evt"), (b, t, id, evt) -> {
                        System.out.println("bus: " + evt.channel + " " + evt.action + " " + evt.data);
                        if ("initialized".equals(evt.action) && "GluMarketing".equals(evt.data.get("name"))) {
                            initialized.countDown();
                        }
                    });
            IMarketing marketing = new UnityGluMarketingFactory()
                    .createMarketing("MarketingGO", config, "");
            csdk.glumarketing.unity.UnityMarshallingUtil.logEvent(marketing, "level_up", "{\"level\":3}");
            csdk.glumarketing.unity.UnityMarshallingUtil.logInAppPurchaseInUsd(marketing, "gems_100", 0.99, "{\"store\":\"google\"}");
            // No config arrives over the bus, so the sample config is used when the wait ends.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            initialized.await(30, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();

            Bundle push = new Bundle();
            push.putString("_ab", "true");
            push.putString("t", "Daily reward");
            push.putString("a", "Your gems are waiting");
            push.putString("extra", "{\"reward\":\"gems\"}");
            GluMKTFirebaseMessagingService.handleMessage(RuntimeEnvironment.getApplication(),
                    new RemoteMessage(push));
            List<Notification> notifications = shadowOf(RuntimeEnvironment
                    .getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
            System.out.println("marketing: notification " + notifications.get(0).extras.getString("android.title"));
            notifications.get(0).contentIntent.send();
            shadowOf(Looper.getMainLooper()).idle();

            BrazeInAppMessageManager.getInstance().addInAppMessage(
                    new IInAppMessage() {
                        public String getMessage() { return "Double gems today"; }
                        public Map<String, String> getExtras() { return Collections.singletonMap("offer", "double_gems"); }
                    });
            System.out.println("marketing: cross-promo link " + csdk.glumarketing.unity.UnityMarshallingUtil.dynamicLink(
                    marketing.crossPromoLogic("main_menu"), "{\"from\":\"menu\"}"));
            marketing.onDestroy();
            bus.unsubscribe(token);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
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
