/*
 * Runs in-app purchases against Google Play. init must come before connect, and connect before any
 * store call: init makes the shared signal and product cache handed to the controller, and connect
 * builds the client that every query, launch and consume uses. Catalog and ownership queries block
 * the calling thread on the shared signal and are synchronized, so only one of them uses it at a
 * time; their errors reach the Listener rather than being thrown. Purchase results come back
 * through onPurchasesUpdated, and consumePurchase records each finished token for hasBeenConsumed.
 */
package csdk.gluiap.googlev3;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.Signal;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play back end, through the Play Billing library. The catalog comes from the
 * LegacySkuBillingApiController, purchases arrive at onPurchasesUpdated, and restore lists what the
 * user owns. Store queries wait for the library's callbacks, so they must not run on the main
 * thread.
 */
public class GoogleIAPImpl2 implements IInAppPurchaseImpl, PurchasesUpdatedListener {

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Held as given, not copied; isConsumable tests membership here on every call.
     */
    private final Set<String> mNonConsumableProducts;
    private final long mPendingPurchaseTimeoutMs;
    /**
     * Keyed by the subscription being bought; its set holds the ids of owned subscriptions that
     * this purchase replaces.
     */
    private final Map<String, Set<String>> mSubscriptionGroups;
    /**
     * Tokens whose consume or acknowledge is finished; a concurrent set, so store callbacks can
     * add while hasBeenConsumed reads without a lock.
     */
    private final Set<String> mConsumedTokens = ConcurrentHashMap.newKeySet();
    /**
     * Tokens of purchases still pending; the delayed report in onPurchasesUpdated fires only if
     * its token is still here.
     */
    private final Set<String> mPendingTokens = ConcurrentHashMap.newKeySet();

    private Activity mActivity;
    private Listener mListener;
    private GluIAPEventHandler mEventHandler;
    /**
     * Handed to the controller; queryStoreItemsImpl reads its error after a catalog query, and
     * getPurchasedItems counts down on it.
     */
    private Signal mSignal;
    /**
     * Passed to the controller at init; getProduct and consumePurchase look products up here.
     */
    private Map<String, InAppPurchaseProduct> mAvailableProducts;
    private BillingApiController mController;
    /**
     * Null until connect runs, and every store call dereferences it.
     */
    private BillingClient mClient;
    /**
     * Only used to name the product when onPurchasesUpdated fails with no purchases to name it;
     * volatile because it is written on the caller's thread and read in the library's callback.
     */
    private volatile String mRequestedProductId;

    /**
     * Any product id not in nonConsumableProducts is consumable. A pending purchase is reported
     * after pendingPurchaseTimeoutMs unless it completes first.
     */
    public GoogleIAPImpl2(Set<String> nonConsumableProducts, long pendingPurchaseTimeoutMs, Map<String, Set<String>> subscriptionGroups) {
        mNonConsumableProducts = nonConsumableProducts;
        mPendingPurchaseTimeoutMs = pendingPurchaseTimeoutMs;
        mSubscriptionGroups = subscriptionGroups;
    }

    @Override
    public void init(Activity activity, Listener listener) {
        mActivity = activity;
        mListener = listener;
        // A fresh signal and cache on each init, so the controller built next shares exactly these
        // two with this object.
        mSignal = new Signal();
        mAvailableProducts = new ConcurrentHashMap<>();
        // Built last, since it captures the signal and map made just above.
        mController = new LegacySkuBillingApiController(mSignal, mAvailableProducts);
    }

    @Override
    public void setEventHandler(GluIAPEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * The user id is not used by this back end.
     */
    @Override
    public void setUserID(String userID) {
    }

    @Override
    public boolean hasBeenConsumed(String transactionId) {
        // Answers from memory only, so tokens consumed in an earlier run of the app are not known
        // here.
        return mConsumedTokens.contains(transactionId);
    }

    @Override
    public void destroy() {
        mSignal.destroy();
        // The client exists only if connect has run.
        if (mClient != null) {
            mClient.endConnection();
        }
    }

    /**
     * Waits until the billing service answers, so work queued after connect finds the client ready.
     */
    @Override
    public synchronized void connect() {
        // enablePendingPurchases lets the store deliver PENDING purchases, which
        // onPurchasesUpdated holds back before reporting.
        mClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        // A local signal, so waiting for setup never touches the shared mSignal used by queries.
        final Signal setup = new Signal();
        try {
            // A count of one: whichever setup callback comes first releases it.
            setup.create(1);
            mClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    mLog.d("ON.BILLING.SETUP.FINISHED", "Result", BillingUtils.getBillingResult(billingResult));
                    // Released on any result, so connect stops waiting even after a failed setup;
                    // onConnected follows only for OK.
                    setup.release(null);
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        mListener.onConnected();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    mLog.d("ON.BILLING.SERVICE.DISCONNECTED");
                    // A disconnect also ends the wait.
                    setup.release(null);
                }
            });
            // Blocks the calling thread until one of the callbacks above releases.
            setup.await();
        } catch (Exception e) {
            // Failures are only logged here; the caller gets no error.
            mLog.d("CONNECT", "Exception", e.getMessage());
        }
    }

    @Override
    public void onGameSetListener() {
    }

    @Override
    public void queryProducts(List<String> productIds) {
        // Null means the error has already reached onQueryProducts, so nothing more is sent.
        List<InAppPurchaseProduct> products = queryStoreItemsImpl(productIds);
        if (products != null) {
            mListener.onQueryProducts(products, null);
        }
    }

    /**
     * A subscription in a subscription group replaces the one the user owns from the same group.
     */
    @Override
    public void requestPurchase(final InAppPurchaseProduct product, boolean isSubscription) {
        // Built first so the update params below can be added to the same builder.
        final BillingFlowParams.Builder builder = mController.createBillingFlowParams(product);
        Set<String> group = mSubscriptionGroups.get(product.productId);
        // Only for a subscription request; a missing or empty group skips the ownership query
        // entirely.
        if (isSubscription && group != null && !group.isEmpty()) {
            // Blocks on a store query for owned subscriptions; a failed query gives no items, so
            // the purchase goes ahead as a new one.
            for (PurchasedItem owned : getPurchasedItems(new String[]{BillingClient.SkuType.SUBS}).items) {
                // The first owned match wins; for example, with a group {gold_monthly,
                // silver_monthly} and silver_monthly owned, this purchase replaces silver_monthly.
                if (group.contains(owned.productId)) {
                    builder.setSubscriptionUpdateParams(mController.createSubscriptionUpdateParams(owned).build());
                    break;
                }
            }
        }
        // Set before the launch so a failed onPurchasesUpdated can name the product.
        mRequestedProductId = product.productId;
        // The flow's result arrives at onPurchasesUpdated; only a flow that can't start answers here.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                BillingResult result = mClient.launchBillingFlow(mActivity, builder.build());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    // A flow that fails to launch is reported with no purchase item.
                    mListener.onRequestPurchase(product.productId, null, Common.createError("StoreError", BillingUtils.getBillingResult(result)));
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A non-OK result, for example USER_CANCELED, or a null list, gives one failure for the
        // last requested product.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            mListener.onRequestPurchase(mRequestedProductId, null, Common.createError("StoreError", BillingUtils.getBillingResult(billingResult)));
            return;
        }
        for (Purchase purchase : purchases) {
            final PurchasedItem item = toPurchasedItem(purchase);
            // A null state means complete, since toPurchasedItem sets a state only for PENDING.
            if (item.state == null) {
                // A pending purchase that completed in time is not reported as pending.
                mPendingTokens.remove(item.transactionId);
                // Reported at once with the item and no error, whether or not it was pending
                // before.
                mListener.onRequestPurchase(item.productId, item, null);
                continue;
            }
            // Remembered so the delayed report below can tell that it is still pending.
            mPendingTokens.add(item.transactionId);
            // For example, with a 5000 ms timeout and a purchase completing after 2 s, the
            // purchase is reported once as complete and this runnable reports nothing.
            Common.runOnUIThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // remove succeeds for only one caller, so one add gives at most one pending
                    // report.
                    if (mPendingTokens.remove(item.transactionId)) {
                        // Reported with state purchasePending, as a callback without error.
                        mListener.onRequestPurchase(item.productId, item, null);
                    }
                }
            }, mPendingPurchaseTimeoutMs);
        }
    }

    @Override
    public boolean isConsumable(String productId) {
        // Unknown ids count as consumable.
        return !mNonConsumableProducts.contains(productId);
    }

    /**
     * Consumables are consumed; non-consumables and subscriptions stay owned and are acknowledged.
     */
    @Override
    public void consumePurchase(String productId, final String transactionId, final Runnable onConsumed) {
        // Null when the product was never queried.
        InAppPurchaseProduct product = mAvailableProducts.get(productId);
        // Subscriptions are never consumed, even if their id is missing from the non-consumable
        // set; an uncached product is judged by that set alone.
        if (isConsumable(productId) && (product == null || !product.isSubscription())) {
            // The transaction id is the purchase token, as toPurchasedItem sets it.
            mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(transactionId).build(),
                    (billingResult, purchaseToken) -> onStoreConsumed(billingResult, transactionId, onConsumed));
        } else {
            mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(transactionId).build(),
                    billingResult -> onStoreConsumed(billingResult, transactionId, onConsumed));
        }
    }

    /**
     * A developer error or an item no longer owned can't succeed later either, so they count as
     * done; other failures leave the consume pending for a retry.
     */
    private void onStoreConsumed(BillingResult billingResult, String transactionId, Runnable onConsumed) {
        int code = billingResult.getResponseCode();
        mLog.d("CONSUME.STORE.RESPONSE", "m", BillingUtils.getBillingResult(billingResult), "transactionId", transactionId);
        // For example, ITEM_NOT_OWNED after an earlier consume already went through still marks
        // the token and runs onConsumed.
        if (code == BillingClient.BillingResponseCode.OK || code == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                || code == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            // Recorded before the callback, so hasBeenConsumed is already true when onConsumed
            // runs.
            mConsumedTokens.add(transactionId);
            onConsumed.run();
        }
    }

    @Override
    public boolean verifyPurchase(String key, String data, String signature) {
        return Security.verifyPurchase(key, data, signature);
    }

    @Override
    public void restorePurchases() {
        // Both SKU types in one query; a store error travels inside the PurchasedItems, and the
        // second argument stays null.
        mListener.onRestorePurchases(getPurchasedItems(new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}), null);
    }

    /**
     * Served from the cache when possible, otherwise from a single-id store query.
     */
    @Override
    public InAppPurchaseProduct getProduct(String productId) {
        // A null id returns null without a store query.
        if (productId == null) {
            return null;
        }
        InAppPurchaseProduct product = mAvailableProducts.get(productId);
        if (product == null) {
            // A blocking query; on a failure onQueryProducts also gets the error, even though the
            // caller asked for one product.
            List<InAppPurchaseProduct> products = queryStoreItemsImpl(Collections.singletonList(productId));
            // An empty result means the store returned nothing for the id.
            product = (products != null && !products.isEmpty()) ? products.get(0) : null;
        }
        return product;
    }

    /**
     * Null means the error has already gone to onQueryProducts.
     */
    private synchronized List<InAppPurchaseProduct> queryStoreItemsImpl(List<String> productIds) {
        List<InAppPurchaseProduct> products = null;
        Exception error;
        try {
            products = mController.queryProductCatalog(mClient, productIds);
            // Store errors are read from the shared signal once the query returns.
            error = mSignal.getError();
        } catch (Throwable e) {
            error = Common.createError("UnknownError", "" + e);
        }
        if (error != null) {
            // The error goes to the listener here, so callers only need to check for null.
            mListener.onQueryProducts(null, error);
            return null;
        }
        for (InAppPurchaseProduct product : products) {
            // Prices are published only while an event handler is set.
            if (mEventHandler != null) {
                mEventHandler.publishProductPrice(product.productId, product.priceString);
            }
        }
        return products;
    }

    /**
     * What the user owns of the given SKU types; a store error goes into the result's error.
     */
    private synchronized PurchasedItems getPurchasedItems(String[] types) {
        final PurchasedItems result = new PurchasedItems();
        // Filled from the store callbacks below.
        result.items = new ArrayList<>();
        try {
            // One count per SKU type, so await returns only after each type's callback.
            mSignal.create(types.length);
            for (String type : types) {
                mClient.queryPurchasesAsync(type, (billingResult, purchases) -> {
                    Exception error = null;
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        for (Purchase purchase : purchases) {
                            result.items.add(toPurchasedItem(purchase));
                        }
                    } else {
                        error = Common.createError("StoreError", BillingUtils.getBillingResult(billingResult));
                    }
                    // Released on every result, null on success, so await never hangs on a failed
                    // type.
                    mSignal.release(error);
                });
            }
            mSignal.await();
            // Set if any type failed; items that the other types added stay in the result.
            result.error = mSignal.getError();
        } catch (Exception e) {
            // A thrown failure is turned into an UnknownError inside the result rather than
            // rethrown.
            result.error = Common.createError("UnknownError", "" + e);
        }
        mLog.d("GET.PURCHASED.ITEMS", "count", result.items.size());
        return result;
    }

    /**
     * Only a pending purchase gets a state; a completed one leaves it empty so that it is
     * validated.
     */
    private PurchasedItem toPurchasedItem(Purchase purchase) {
        PurchasedItem item = new PurchasedItem();
        item.data = purchase.getOriginalJson();
        item.signature = purchase.getSignature();
        // The purchase token serves as the transaction id throughout this class: consume, the
        // pending set and hasBeenConsumed.
        item.transactionId = purchase.getPurchaseToken();
        List<String> productIds = mController.getProductIds(purchase);
        // Only the first id is kept; a purchase with none gets a null productId.
        item.productId = productIds.isEmpty() ? null : productIds.get(0);
        try {
            // A parse failure leaves jsonData unset and is only logged.
            item.jsonData = new JSONObject(item.data);
        } catch (JSONException e) {
            mLog.d("GET.PURCHASED.ITEMS", "JSONException", item.data);
        }
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            item.state = "purchasePending";
        }
        return item;
    }
}
