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
        startPurchases(activity);
    }

    /**
     * In-app purchases: the store stand-in offers two products and the validation stand-in runs on a
     * free port; the plugin queries both and asks to buy one, which the store leaves unpaid.
     */
    private static void startPurchases(android.app.Activity activity) {
        try {
            standin.validation.ValidationServer server = standin.validation.ValidationServer.start();
            org.json.JSONObject config = new org.json.JSONObject(new String(
                    Start.class.getResourceAsStream("/gluiap-config.json").readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            config.getJSONObject("csdk").getJSONObject("gluIAP").getJSONObject("iapValidation")
                    .put("endpoint", server.url()).put("subscriptionEndpoint", server.url());
            com.android.billingclient.api.StoreStandIn.offer("{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
                    + "\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}");
            com.android.billingclient.api.StoreStandIn.offer("{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP\","
                    + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}");
            java.util.Set<String> seen = java.util.concurrent.ConcurrentHashMap.newKeySet();
            csdk.gluiap.IInAppPurchase iap = new csdk.gluiap.GluIAPFactory()
                    .createInAppPurchase(() -> activity, config.toString(), new java.util.HashMap<>());
            iap.setInAppPurchaseListener(new csdk.gluiap.impl.NullInAppPurchaseListener() {
                @Override
                public void onQueryEvent(csdk.gluiap.QueryEvent event) {
                    System.out.println("gluIAP query: " + event.products + (event.error != null ? " " + event.error.getMessage() : ""));
                }

                @Override
                public void onPurchaseEvent(csdk.gluiap.PurchaseEvent event) {
                    System.out.println("gluIAP purchase: " + event.productId + " " + event.transactionState
                            + (event.error != null ? " (" + event.error.getMessage() + ")" : ""));
                    seen.add(event.transactionState);
                }
            });
            iap.queryProducts(java.util.Arrays.asList("gems_100", "vip_month"));
            iap.requestPurchase("gems_100");
            for (int i = 0; i < 1000 && !(seen.contains("purchaseFailed") && seen.contains("purchaseRestored")); i++) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            iap.destroy();
            server.stop();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
