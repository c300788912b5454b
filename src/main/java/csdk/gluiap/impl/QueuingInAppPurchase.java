package csdk.gluiap.impl;

import csdk.gluiap.IInAppPurchase;
import csdk.gluiap.IInAppPurchaseListener;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.IAction1;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Returned at once by the factory: buffers every call until the real service is built and handed
 * over with delegateTo, then replays them in order and forwards later calls straight through.
 */
public class QueuingInAppPurchase implements IInAppPurchase {

    /**
     * Guarded by this; calls that arrived before the delegate, or while the replay still runs.
     */
    private final Queue<IAction1<IInAppPurchase>> mQueue = new ArrayDeque<>();
    /**
     * Null until delegateTo runs. After destroy it holds a DummyInAppPurchase, so it never becomes
     * null again.
     */
    private IInAppPurchase mDelegate;

    /**
     * Only the first call takes effect. Each queued call runs outside the lock and stays at the head
     * of the queue while it runs, so calls made meanwhile queue behind it.
     */
    public void delegateTo(IInAppPurchase delegate) {
        // The head is removed only after its action has run. Because of this, call() keeps queuing
        // behind it, and the first pass has nothing to remove.
        boolean first = true;
        synchronized (this) {
            if (mDelegate != null) {
                return;
            }
            mDelegate = delegate;
        }
        // Runs on the thread that called delegateTo. It ends only when the queue is found empty
        // under the lock, so no call can slip between the last replay and direct forwarding.
        while (true) {
            IInAppPurchase target;
            IAction1<IInAppPurchase> action;
            synchronized (this) {
                if (!first) {
                    mQueue.poll();
                }
                first = false;
                if (mQueue.isEmpty()) {
                    return;
                }
                target = mDelegate;
                action = mQueue.peek();
            }
            // An action that calls back into this object on this thread is queued and replayed
            // next, not run nested.
            action.apply(target);
        }
    }

    /**
     * Later calls go to a DummyInAppPurchase, and calls still waiting are dropped.
     */
    @Override
    public void destroy() {
        IInAppPurchase target;
        synchronized (this) {
            target = mDelegate;
            // Set even before delegateTo has run. A later delegateTo then returns at once, and its
            // delegate is neither used nor destroyed.
            mDelegate = new DummyInAppPurchase();
            mQueue.clear();
        }
        // Destroyed outside the lock. Null when destroy comes before delegateTo.
        if (target != null) {
            target.destroy();
        }
    }

    private void call(IAction1<IInAppPurchase> action) {
        IInAppPurchase target;
        synchronized (this) {
            // Queues while anything is still waiting, not only before the delegate exists, so a
            // new call cannot overtake the replay.
            if (mDelegate == null || !mQueue.isEmpty()) {
                mQueue.add(action);
                return;
            }
            target = mDelegate;
        }
        // Runs on the caller's thread, outside the lock.
        action.apply(target);
    }

    @Override
    public void setUserID(String userID) {
        call(iap -> iap.setUserID(userID));
    }

    @Override
    public void setInAppPurchaseListener(IInAppPurchaseListener listener) {
        call(iap -> iap.setInAppPurchaseListener(listener));
    }

    @Override
    public void internal_setAnalyticsData(String analyticsDeviceId, String analyticsApplicationName, String analyticsEnvironment) {
        call(iap -> iap.internal_setAnalyticsData(analyticsDeviceId, analyticsApplicationName, analyticsEnvironment));
    }

    @Override
    public void internal_setRevID(String revID) {
        call(iap -> iap.internal_setRevID(revID));
    }

    @Override
    public void internal_setSessionID(String sessionID) {
        call(iap -> iap.internal_setSessionID(sessionID));
    }

    /**
     * Returns null until the delegate is set, since a value can't be queued.
     */
    @Override
    public String internal_getConsumeRequestBody(String transactionId, String productId) {
        IInAppPurchase target;
        synchronized (this) {
            target = mDelegate;
        }
        return target != null ? target.internal_getConsumeRequestBody(transactionId, productId) : null;
    }

    @Override
    public void queryProducts(List<String> productIds) {
        // Copied, so that later changes to the caller's list do not reach a queued call.
        final List<String> ids = productIds != null ? new ArrayList<>(productIds) : null;
        call(iap -> iap.queryProducts(ids));
    }

    @Override
    public void requestPurchase(String productId) {
        call(iap -> iap.requestPurchase(productId));
    }

    @Override
    public void consumePurchase(String transactionId, double priceInUSD, Map<String, Object> extra) {
        final Map<String, Object> extraCopy = Common.shallowClone(extra);
        call(iap -> iap.consumePurchase(transactionId, priceInUSD, extraCopy));
    }

    @Override
    public void restorePurchases() {
        call(IInAppPurchase::restorePurchases);
    }

    @Override
    public void querySubscriptions() {
        call(IInAppPurchase::querySubscriptions);
    }

    @Override
    public void querySubscriptionAwards() {
        call(IInAppPurchase::querySubscriptionAwards);
    }

    @Override
    public void queryNotifications() {
        call(IInAppPurchase::queryNotifications);
    }

    @Override
    public void consumeNotification(String notificationID) {
        call(iap -> iap.consumeNotification(notificationID));
    }
}
