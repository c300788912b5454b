/*
 * Shared fixture for the purchase tests. Before each test it resets both StoreStandIn classes and
 * the plugin's process-wide database helper, starts ValidationServer, builds an activity and
 * subscribes to the bus. After each test it destroys any plugin left over, unsubscribes and stops
 * the server. Subclasses build a config with config(), adjust it through gluIAP(), and call
 * create() to get a plugin whose listener is the Events recorder. They then poll with await() and
 * its wrappers, which run the main looper between checks, while signing helpers share one RSA key
 * pair whose public half config() gives to the plugin.
 */
package csdk.gluiap;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.android.billingclient.api.StoreStandIn;

import csdk.gluiap.eventbus.GluEventBus;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import servers.ValidationServer;

/**
 * What the purchases tests share: the stand-in stores and validation server, the game's activity and
 * listener, and a way to wait for events while the main looper runs.
 */
public abstract class IapTestBase {
    /**
     * Product details JSON for StoreStandIn.offer; GEMS is a one-time inapp product at $0.99.
     */
    static final String GEMS = "{\"productId\":\"gems_100\",\"type\":\"inapp\",\"title\":\"100 Gems\","
            + "\"description\":\"A pouch of gems\",\"price\":\"$0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"USD\"}";
    /**
     * VIP is a subs product with a one-month period.
     */
    static final String VIP = "{\"productId\":\"vip_month\",\"type\":\"subs\",\"title\":\"VIP\",\"description\":\"Monthly VIP\","
            + "\"price\":\"$4.99\",\"price_amount_micros\":4990000,\"price_currency_code\":\"USD\",\"subscriptionPeriod\":\"P1M\"}";
    /**
     * Made once by keys() and kept for the process, so every config and signature in a run uses
     * the same pair.
     */
    private static KeyPair sKeys;

    ValidationServer server;
    Activity activity;
    /**
     * The plugin made by create(); tearDown destroys it if it is still set.
     */
    IInAppPurchase iap;
    /**
     * The listener given to each plugin; a subclass may replace it before calling create().
     */
    Events events = new Events();
    /**
     * A copy-on-write list, so the bus callback can add to it while await reads it.
     */
    final List<GluEventBus.Event> busEvents = new CopyOnWriteArrayList<>();
    /**
     * Returned by subscribe and needed by tearDown to unsubscribe.
     */
    private Object mBusToken;

    @Before
    public void setUpStores() throws Exception {
        StoreStandIn.reset();
        com.amazon.device.iap.StoreStandIn.reset();
        // The plugin keeps one database helper for the process; each test's app gets its own.
        Field helper = Class.forName("csdk.gluiap.util.SqlHelper$DatabaseHelper").getDeclaredField("mInstance");
        helper.setAccessible(true);
        // Setting the static field to null makes the plugin build a new helper for this test's
        // context.
        helper.set(null, null);
        server = ValidationServer.start();
        // Robolectric builds and fully starts an activity that serves as the plugin's context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every event on these two channels is recorded for awaitBus.
        mBusToken = GluEventBus.SHARED.subscribe(GluEventBus.GLOBAL_TOKEN, "@test.iap",
                Arrays.asList("#csdk.gluIAP.evt", "#sdk.evt"), (bus, token, id, evt) -> busEvents.add(evt));
    }

    @After
    public void tearDown() {
        // A test that destroys its own plugin sets iap to null so this step is skipped.
        if (iap != null) {
            iap.destroy();
        }
        GluEventBus.SHARED.unsubscribe(mBusToken);
        server.stop();
    }

    /**
     * The Google store with the stand-in server for both endpoints, and no config update over the bus.
     */
    JSONObject config() throws Exception {
        String url = server.url();
        // Both validation endpoints point at the local server, config updates are off, and the
        // public key is the Base64 of the X.509-encoded key, so signatures from sign() verify.
        return new JSONObject("{\"csdk\":{\"gluIAP\":{\"disabled\":{\"configUpdate\":true},"
                + "\"iapValidation\":{\"endpoint\":\"" + url + "\",\"subscriptionEndpoint\":\"" + url + "\",\"applicationId\":\"com.example.game\"},"
                + "\"google\":{\"publicKey\":\"" + Base64.getEncoder().encodeToString(keys().getPublic().getEncoded()) + "\"}}}}");
    }

    static JSONObject gluIAP(JSONObject config) throws Exception {
        return config.getJSONObject("csdk").getJSONObject("gluIAP");
    }

    IInAppPurchase create(JSONObject config, Map<String, Object> runtime) {
        // The supplier always returns the fixture's activity; runtime may be null.
        iap = new GluIAPFactory().createInAppPurchase(() -> activity, config.toString(), runtime);
        iap.setInAppPurchaseListener(events);
        return iap;
    }

    /**
     * Runs the main looper until find gives a value.
     */
    static <T> T await(Supplier<T> find) throws InterruptedException {
        // Up to 1000 rounds with a 10 ms sleep each give roughly ten seconds, plus looper time,
        // before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling the main looper runs whatever the plugin has posted to it, so callbacks
            // delivered on the main thread happen between checks.
            shadowOf(Looper.getMainLooper()).idle();
            T found = find.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(10);
        }
        fail("timed out");
        // fail throws AssertionError, so this return only completes the method.
        return null;
    }

    PurchaseEvent awaitPurchase(String state) throws InterruptedException {
        // Returns the first event in the given state, which is why tests clear purchases when a
        // later event in the same state must be found.
        return await(() -> events.purchases.stream().filter(e -> state.equals(e.transactionState)).findFirst().orElse(null));
    }

    GluEventBus.Event awaitBus(String action) throws InterruptedException {
        return await(() -> busEvents.stream().filter(e -> action.equals(e.action)).findFirst().orElse(null));
    }

    static synchronized KeyPair keys() throws Exception {
        if (sKeys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            sKeys = generator.generateKeyPair();
        }
        return sKeys;
    }

    static String purchaseJson(String productId, String token) {
        // Only productId and the token vary, and the token also forms the orderId; purchaseState 0
        // is the value the pending test replaces.
        return "{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.example.game\",\"productId\":\"" + productId
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
    }

    static String sign(String data) throws Exception {
        // Signs with SHA1withRSA over the platform-default bytes; StoreStandIn.own must be given
        // the same string for the signature to match.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys().getPrivate());
        signature.update(data.getBytes());
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    /**
     * The first column of each row of an InAppPurchase.db table.
     */
    List<String> rows(String table) {
        List<String> ids = new ArrayList<>();
        // Opens the plugin's database file directly; flag 0 opens it read-write.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("InAppPurchase.db").getPath(), null, 0);
        // getString(0) takes the first column, whatever its name.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table, null)) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            // The plugin has not made the table yet.
        } finally {
            db.close();
        }
        return ids;
    }

    /**
     * Records each listener callback in its own list, in arrival order; run stores command,
     * argument and args as one array, which the UDP test reads back.
     */
    static class Events implements IInAppPurchaseListener {
        final List<PurchaseEvent> purchases = new CopyOnWriteArrayList<>();
        final List<QueryEvent> queries = new CopyOnWriteArrayList<>();
        final List<QuerySubscriptionsEvent> subscriptions = new CopyOnWriteArrayList<>();
        final List<QuerySubscriptionAwardsEvent> awards = new CopyOnWriteArrayList<>();
        final List<QueryNotificationsEvent> notifications = new CopyOnWriteArrayList<>();
        final List<Object[]> runs = new CopyOnWriteArrayList<>();

        @Override
        public void onPurchaseEvent(PurchaseEvent event) {
            purchases.add(event);
        }

        @Override
        public void onQueryEvent(QueryEvent event) {
            queries.add(event);
        }

        @Override
        public void onQuerySubscriptionsEvent(QuerySubscriptionsEvent event) {
            subscriptions.add(event);
        }

        @Override
        public void onQuerySubscriptionAwardsEvent(QuerySubscriptionAwardsEvent event) {
            awards.add(event);
        }

        @Override
        public void onQueryNotificationsEvent(QueryNotificationsEvent event) {
            notifications.add(event);
        }

        @Override
        public void run(String command, String argument, Object... args) {
            runs.add(new Object[]{command, argument, args});
        }
    }
}
