/*
 * Stands in for the purchase service. Each request reports its failure synchronously to whichever
 * listener is set, and calls that have no result event do nothing. The only state is the listener,
 * held in an atomic reference so that setting it and destroy can run on other threads alongside
 * requests.
 */
package csdk.gluiap.impl;

import csdk.gluiap.IInAppPurchase;
import csdk.gluiap.IInAppPurchaseListener;
import csdk.gluiap.PurchaseEvent;
import csdk.gluiap.QueryEvent;
import csdk.gluiap.QueryNotificationsEvent;
import csdk.gluiap.QuerySubscriptionAwardsEvent;
import csdk.gluiap.QuerySubscriptionsEvent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Used when purchases are disabled in config, and after destroy: every request fails at once with a
 * "Dummy." error, so nothing is ever bought or restored.
 */
public class DummyInAppPurchase implements IInAppPurchase {

    /**
     * Never null: it starts as the null listener and falls back to it, so no request needs a null
     * check.
     */
    private final AtomicReference<IInAppPurchaseListener> mListener =
            new AtomicReference<>(NullInAppPurchaseListener.INSTANCE);

    /**
     * A new exception on each call, so each event gets its own.
     */
    private static Exception error() {
        return new UnsupportedOperationException("Dummy.");
    }

    @Override
    public void setUserID(String userID) {
    }

    @Override
    public void destroy() {
        // Drops the game's listener, so later failures go nowhere.
        mListener.set(NullInAppPurchaseListener.INSTANCE);
    }

    @Override
    public void setInAppPurchaseListener(IInAppPurchaseListener listener) {
        mListener.set(listener != null ? listener : NullInAppPurchaseListener.INSTANCE);
    }

    @Override
    public void internal_setAnalyticsData(String analyticsDeviceId, String analyticsApplicationName, String analyticsEnvironment) {
    }

    @Override
    public void internal_setRevID(String revID) {
    }

    @Override
    public void internal_setSessionID(String sessionID) {
    }

    @Override
    public String internal_getConsumeRequestBody(String transactionId, String productId) {
        // No body, since nothing is ever consumed here.
        return null;
    }

    @Override
    public void queryProducts(List<String> productIds) {
        mListener.get().onQueryEvent(new QueryEvent(null, error()));
    }

    @Override
    public void requestPurchase(String productId) {
        // Reported as purchaseFailed with the requested id; the other event fields stay null.
        mListener.get().onPurchaseEvent(new PurchaseEvent(productId, "purchaseFailed", null, null, null, error(), null));
    }

    /**
     * No event is sent and nothing is consumed.
     */
    @Override
    public void consumePurchase(String transactionId, double priceInUSD, Map<String, Object> extra) {
    }

    @Override
    public void restorePurchases() {
        // A failed restore names no product.
        mListener.get().onPurchaseEvent(new PurchaseEvent(null, "purchaseRestoreFailed", null, null, null, error(), null));
    }

    @Override
    public void querySubscriptions() {
        mListener.get().onQuerySubscriptionsEvent(new QuerySubscriptionsEvent(null, error()));
    }

    @Override
    public void querySubscriptionAwards() {
        mListener.get().onQuerySubscriptionAwardsEvent(new QuerySubscriptionAwardsEvent(null, error()));
    }

    @Override
    public void queryNotifications() {
        mListener.get().onQueryNotificationsEvent(new QueryNotificationsEvent(null, error()));
    }

    @Override
    public void consumeNotification(String notificationID) {
    }
}
