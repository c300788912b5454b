/*
 * Tests that build the purchase plugin through the native bridge and through the factory, and
 * check how config settings decide whether it runs. The bridge test loads the native library, sets
 * UnityPlayer.currentActivity and removes the gluIAP disabled block. It then answers the plugin's
 * configRequested bus event with a reconfigure event, and expects initialized and, after destroy,
 * destroyed. The other tests edit the config from IapTestBase to drop the validation endpoint or
 * to disable purchases or validation, then check the error that results.
 */
package csdk.gluiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StoreStandIn;
import com.unity3d.player.UnityPlayer;

import csdk.gluiap.eventbus.GluEventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GluIAPFactoryTest extends IapTestBase {

    @Test
    public void nativeBridgeCreatesWithConfigFromTheBusAndDestroys() throws Exception {
        System.loadLibrary("gamenative");
        UnityPlayer.currentActivity = activity;
        JSONObject config = config();
        // Dropping the whole disabled object turns config updates back on, since config() switches
        // them off there; that is why the build below asks the bus for config.
        gluIAP(config).remove("disabled");
        GluIAPNativeBridge bridge = new GluIAPNativeBridge(7L);
        iap = bridge.createGluIAP(config.toString(), new HashMap<>());

        // The build waits for the config that the bus answers with.
        awaitBus("configRequested");
        Map<String, Object> reply = new HashMap<>();
        reply.put("jsonConfig", config.toString());
        reply.put("source", "server");
        // The reply hands back the same config JSON marked with source server, sent on
        // #csdk.gluIAP with action reconfigure under the global token.
        GluEventBus.SHARED.publish(GluEventBus.GLOBAL_TOKEN, new GluEventBus.Event("#csdk.gluIAP", "reconfigure", "@test", reply));

        assertEquals("GluIAP", awaitBus("initialized").data.get("name"));
        iap.destroy();
        bridge.destroy();
        // Clearing iap keeps tearDown from destroying the plugin a second time.
        iap = null;
        assertEquals("GluIAP", awaitBus("destroyed").data.get("name"));
    }

    @Test
    public void missingValidationEndpointIsRejected() throws Exception {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The endpoint check is expected to throw outside the test thread, so this handler records
        // the error; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        try {
            JSONObject config = config();
            gluIAP(config).getJSONObject("iapValidation").remove("endpoint");
            create(config, null);
            // await polls thrown::get, so this waits until some thread's uncaught error has been
            // recorded.
            assertEquals("GVS application ID and base URL can't be null or empty.", await(thrown::get).getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void disablingPurchasesOrValidationNeverGrantsAPurchase() throws Exception {
        StoreStandIn.offer(GEMS);
        String json = purchaseJson("gems_100", "token-d");
        StoreStandIn.own(json, sign(json));
        server.setReceiptsValid(true);

        JSONObject config = config();
        // Disabling gluIAP at csdk level yields a plugin whose purchases fail with Dummy., even
        // though the product is owned and the server accepts receipts.
        config.getJSONObject("csdk").put("disabled", new JSONObject().put("gluIAP", true));
        create(config, null).requestPurchase("gems_100");
        assertEquals("Dummy.", awaitPurchase("purchaseFailed").error.getMessage());
        iap.destroy();

        // Clearing the recorded events lets awaitPurchase find the second plugin's failure rather
        // than the first one's.
        events.purchases.clear();
        config = config();
        // This time only validation is disabled, and the product is queried before it is bought.
        gluIAP(config).getJSONObject("disabled").put("iapValidation", true);
        create(config, null).queryProducts(Collections.singletonList("gems_100"));
        iap.requestPurchase("gems_100");
        assertEquals("RequestError: validation is disabled", awaitPurchase("purchaseFailed").error.getMessage());
        assertTrue(events.purchases.stream().noneMatch(e -> "purchaseSuccessful".equals(e.transactionState)));
    }
}
