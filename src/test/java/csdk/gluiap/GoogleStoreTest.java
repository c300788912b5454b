/*
 * Tests the Google billing path end to end. StoreStandIn is given product details and owned
 * purchases signed with the shared test key, and ValidationServer is told whether receipts pass.
 * The plugin is then driven through IInAppPurchase, and results are read from the recorded
 * listener events, the bus and the plugin's database tables. The cases cover a query with its
 * price events and the restore that follows, successful and failed purchases, a pending payment,
 * consume with revenue reporting, and a restore that meets a bad signature.
 */
package csdk.gluiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.StoreStandIn;

import csdk.gluiap.eventbus.GluEventBus;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest extends IapTestBase {

    /**
     * Signs the purchase JSON with the key whose public half config() hands to the plugin, so the
     * signature check on this owned purchase passes.
     */
    private void ownGems(String token) throws Exception {
        String json = purchaseJson("gems_100", token);
        StoreStandIn.own(json, sign(json));
    }

    @Test
    public void queryGivesProductsPricesOnTheBusAndThenARestore() throws Exception {
        StoreStandIn.offer(GEMS);
        StoreStandIn.offer(VIP);
        // unknown is never offered, so the result lists only the two offered ids, in the order
        // requested.
        create(config(), null).queryProducts(Arrays.asList("gems_100", "vip_month", "unknown"));

        QueryEvent query = await(() -> events.queries.isEmpty() ? null : events.queries.get(0));
        assertNull(query.error);
        assertEquals(Arrays.asList("gems_100", "vip_month"), query.products.stream().map(p -> p.productId).collect(Collectors.toList()));
        // 0.99 matches GEMS, which is priced $0.99 with 990000 micros.
        assertEquals(0.99, query.products.get(0).price, 1e-9);
        // VIP has type subs, which marks it as a subscription.
        assertTrue(query.products.get(1).isSubscription());
        GluEventBus.Event price = awaitBus("productPrice");
        assertEquals("gems_100", price.data.get("productId"));
        assertEquals("$0.99", price.data.get("priceString"));
        // The store owns nothing, so the restore that follows a good query finds nothing.
        assertNull(awaitPurchase("purchaseRestored").productId);
    }

    @Test
    public void ownedPurchaseThatTheServerValidatesSucceeds() throws Exception {
        StoreStandIn.offer(GEMS);
        ownGems("token-1");
        server.setReceiptsValid(true);
        create(config(), null).requestPurchase("gems_100");

        PurchaseEvent success = awaitPurchase("purchaseSuccessful");
        assertEquals("gems_100", success.productId);
        assertEquals("token-1", success.transactionId);
        assertEquals(purchaseJson("gems_100", "token-1"), success.receipt);
        // isGVSConsumed is still false because nothing has been consumed yet.
        assertEquals("false", success.extra.get("isGVSConsumed"));
        // The first recorded event is purchasePending, so the plugin reports pending before the
        // validated success.
        assertEquals("purchasePending", events.purchases.get(0).transactionState);
    }

    @Test
    public void purchaseFailsUnpaidOrRejectedByTheServer() throws Exception {
        StoreStandIn.offer(GEMS);
        // Nothing is owned yet, so StoreStandIn answers the purchase as user-cancelled.
        create(config(), null).requestPurchase("gems_100");
        assertEquals("StoreError: BILLING_RESPONSE_RESULT_USER_CANCELED", awaitPurchase("purchaseFailed").error.getMessage());

        events.purchases.clear();
        // Gems are now owned, but setReceiptsValid was never called, so the server rejects the
        // receipt.
        ownGems("token-2");
        iap.requestPurchase("gems_100");
        assertEquals("ResponseError: Receipt validated failed", awaitPurchase("purchaseFailed").error.getMessage());
        assertTrue(events.purchases.stream().noneMatch(e -> "purchaseSuccessful".equals(e.transactionState)));
    }

    @Test
    public void pendingPaymentIsReportedPendingAndNotValidated() throws Exception {
        StoreStandIn.offer(GEMS);
        // Swapping purchaseState 0 for 4 makes the purchase pending, as this test expects; signing
        // after the swap keeps the signature valid.
        String json = purchaseJson("gems_100", "token-p").replace("\"purchaseState\":0", "\"purchaseState\":4");
        StoreStandIn.own(json, sign(json));
        server.setReceiptsValid(true);
        create(config(), null).requestPurchase("gems_100");

        PurchaseEvent pending = await(() -> events.purchases.stream().filter(e -> "token-p".equals(e.transactionId)).findFirst().orElse(null));
        assertEquals("purchasePending", pending.transactionState);
        // A null validation request body shows the server was never asked about this purchase.
        assertNull(pending.validationRequestBody);
        assertTrue(events.purchases.stream().noneMatch(e -> "purchaseSuccessful".equals(e.transactionState)));
    }

    @Test
    public void consumeUsesUpThePurchaseAndReportsRevenue() throws Exception {
        StoreStandIn.offer(GEMS);
        ownGems("token-3");
        server.setReceiptsValid(true);
        create(config(), null).requestPurchase("gems_100");
        awaitPurchase("purchaseSuccessful");

        Map<String, Object> extra = new HashMap<>();
        extra.put("source", "shop");
        // The transaction id, USD price and extras passed here reappear in the trackRevenue event,
        // with receipt_id added to the extras.
        iap.consumePurchase("token-3", 0.99, extra);

        GluEventBus.Event revenue = awaitBus("trackRevenue");
        assertEquals("gems_100", revenue.data.get("productId"));
        assertEquals(0.99, ((Number) revenue.data.get("priceInUSD")).doubleValue(), 1e-9);
        Map<?, ?> revenueExtra = (Map<?, ?>) revenue.data.get("extra");
        assertEquals("shop", revenueExtra.get("source"));
        assertEquals("token-3", revenueExtra.get("receipt_id"));
        // Consuming moves the token into consumedgvs and leaves unconsumed empty; REVREPORTED
        // holds the token once revenue has been reported.
        await(() -> rows("consumedgvs").contains("token-3") && rows("unconsumed").isEmpty() ? true : null);
        await(() -> rows("REVREPORTED").contains("token-3") ? true : null);

        // Consumed in the store, it is no longer owned: a second purchase is unpaid.
        events.purchases.clear();
        iap.requestPurchase("gems_100");
        awaitPurchase("purchaseFailed");
    }

    @Test
    public void restoreValidatesOwnedPurchasesAndRefusesABadSignature() throws Exception {
        StoreStandIn.offer(GEMS);
        StoreStandIn.offer(VIP);
        ownGems("token-4");
        String vip = purchaseJson("vip_month", "token-5");
        // The VIP signature is made over different JSON, so its check fails and its restore is
        // refused.
        StoreStandIn.own(vip, sign(purchaseJson("vip_month", "token-other")));
        server.setReceiptsValid(true);
        // A successful query starts the restore, which validates token-4 and refuses vip_month.
        create(config(), null).queryProducts(Arrays.asList("gems_100", "vip_month"));

        PurchaseEvent restored = awaitPurchase("purchaseRestored");
        assertEquals("token-4", restored.transactionId);
        PurchaseEvent refused = awaitPurchase("purchaseRestoreFailed");
        assertEquals("vip_month", refused.productId);
        assertEquals("StoreError: Invalid receipt", refused.error.getMessage());
    }
}
