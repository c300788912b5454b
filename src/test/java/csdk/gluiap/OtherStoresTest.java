/*
 * Tests the plugin against stores other than Google, and the helper activity that carries activity
 * results. configFor sets the gluIAP store key on the shared config. The UDP test answers the
 * plugin's run requests through UdpIAPImpl callbacks from inside a custom Events, and the Amazon
 * test uses the Amazon StoreStandIn. The helper test registers a start action and a callback under
 * an id, launches OnActivityResultHelperActivity with that id, then feeds it a result.
 */
package csdk.gluiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.StoreStandIn;
import com.amazon.device.iap.model.ProductType;

import csdk.gluiap.udp.UdpIAPImpl;
import csdk.gluiap.util.OnActivityResultHelperActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtherStoresTest extends IapTestBase {

    private JSONObject configFor(String store) throws Exception {
        JSONObject config = config();
        gluIAP(config).put("store", store);
        return config;
    }

    /**
     * The game's side of the UDP store answers each run request through UdpIAPImpl's callbacks.
     */
    @Test
    public void udpStoreIsDrivenThroughTheGamesCallbacks() throws Exception {
        server.setReceiptsValid(true);
        // Replaced before create() so the plugin gets this listener; super.run still records each
        // call in runs.
        events = new Events() {
            @Override
            public void run(String tag, String method, Object... args) {
                super.run(tag, method, args);
                // Each answer is given synchronously, inside run, through the instance getInstance
                // returns.
                UdpIAPImpl udp = UdpIAPImpl.getInstance();
                switch (method) {
                    case "connect":
                        // The Store value given here reappears in the validation request's
                        // receipt.
                        udp.onConnectCallback(true, "", "{\"Store\":\"TestStore\"}");
                        break;
                    case "queryProducts":
                        udp.onQueryProductsCallback(true, "", "{\"Products\":[{\"ProductId\":\"gems_100\",\"ItemType\":\"inapp\","
                                + "\"Price\":\"$0.99\",\"Currency\":\"USD\",\"PriceAmountMicros\":990000}]}");
                        break;
                    case "restorePurchases":
                        udp.onRestorePurchasesCallback(true, "", "{\"Purchases\":[]}");
                        break;
                    case "requestPurchase":
                        // GameOrderId becomes the purchase's transactionId.
                        udp.onRequestPurchaseCallback(true, "", "{\"ProductId\":\"gems_100\",\"GameOrderId\":\"order-1\"}");
                        break;
                }
            }
        };
        create(configFor("udp"), null).queryProducts(Collections.singletonList("gems_100"));

        QueryEvent query = await(() -> events.queries.isEmpty() ? null : events.queries.get(0));
        assertEquals(0.99, query.products.get(0).price, 1e-9);
        iap.requestPurchase("gems_100");
        PurchaseEvent success = awaitPurchase("purchaseSuccessful");
        assertEquals("order-1", success.transactionId);
        assertEquals("TestStore", new JSONObject(success.validationRequestBody).getJSONObject("receipt").getString("Store"));
        // Index 1 of a runs entry is the method argument, so connect is the first request the
        // plugin makes.
        assertEquals("connect", events.runs.get(0)[1]);

        // The product has no Consumable key: it is not consumable, so the store has nothing to consume.
        iap.consumePurchase("order-1", 0.99, null);
        // The same table check as the Google consume test: the id is in consumedgvs and unconsumed
        // is empty.
        await(() -> rows("consumedgvs").contains("order-1") && rows("unconsumed").isEmpty() ? true : null);
    }

    @Test
    public void amazonStoreConnectsQueriesAndSellsOnlyWhatTheUserOwns() throws Exception {
        // The product is only offered, not owned, so the first purchase fails with FAILED.
        StoreStandIn.offer("gems_100", ProductType.CONSUMABLE, "100 Gems", "A pouch of gems", "$0.99");
        create(configFor("amazon"), null).queryProducts(Collections.singletonList("gems_100"));

        QueryEvent query = await(() -> events.queries.isEmpty() ? null : events.queries.get(0));
        assertEquals(0.99, query.products.get(0).price, 1e-9);
        assertEquals("USD", query.products.get(0).currencyCode);
        iap.requestPurchase("gems_100");
        PurchaseEvent failed = awaitPurchase("purchaseFailed");
        assertEquals("gems_100", failed.productId);
        assertEquals("StoreError: FAILED", failed.error.getMessage());

        // Owning receipt-1 and making the server accept receipts lets the second request succeed
        // with that receipt as transactionId.
        StoreStandIn.own("receipt-1", "gems_100", ProductType.CONSUMABLE);
        server.setReceiptsValid(true);
        iap.requestPurchase("gems_100");
        assertEquals("receipt-1", awaitPurchase("purchaseSuccessful").transactionId);
    }

    @Test
    public void helperActivityStartsTheRegisteredRequestAndHandsBackItsResult() throws Exception {
        List<Object[]> results = new ArrayList<>();
        // Registered under request-1: the lambda starts an activity for result with request code
        // 1001, and the callback collects what comes back.
        OnActivityResultHelperActivity.register("request-1",
                a -> a.startActivityForResult(new Intent("com.example.BUY"), 1001),
                new OnActivityResultHelperActivity.Callback() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        results.add(new Object[]{requestCode, resultCode, data});
                    }

                    @Override
                    public void onError(Throwable t) {
                        results.add(new Object[]{t});
                    }
                });
        // The id extra selects which registration the helper runs.
        Intent start = new Intent(activity, OnActivityResultHelperActivity.class).putExtra("id", "request-1");
        Activity helper = Robolectric.buildActivity(OnActivityResultHelperActivity.class, start).setup().get();

        Intent started = shadowOf(helper).getNextStartedActivityForResult().intent;
        assertEquals("com.example.BUY", started.getAction());
        Intent data = new Intent().putExtra("done", true);
        // The result reaches the callback once, and the helper then finishes.
        shadowOf(helper).receiveResult(started, Activity.RESULT_OK, data);
        assertEquals(1, results.size());
        assertEquals(1001, results.get(0)[0]);
        assertEquals(Activity.RESULT_OK, results.get(0)[1]);
        assertTrue(helper.isFinishing());

        // A second start with the same id finds nothing to start.
        Activity again = Robolectric.buildActivity(OnActivityResultHelperActivity.class, start).setup().get();
        // Finishing at once shows the registration was used up by the first start.
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }
}
