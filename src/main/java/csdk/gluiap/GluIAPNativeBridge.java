/*
 * Connects an in-app purchase implementation to native code identified by a long handle. The
 * constructor keeps the handle and a weak reference to the activity the native side returns for
 * it. createGluIAP builds a purchase instance through GluIAPFactory, gives it an activity provider
 * backed by the native side, and registers this bridge as its listener. Each event callback
 * forwards to a static native method while holding the bridge's monitor, and only when the handle
 * is non-zero. destroy zeroes the handle under the same monitor, so events that arrive after
 * destroy returns are dropped, and the provider falls back to the last activity it saw.
 */
package csdk.gluiap;

import android.app.Activity;

import csdk.gluiap.util.Common;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.Callable;

public class GluIAPNativeBridge implements IInAppPurchaseListener {
    /**
     * Native handle; zero means destroyed, and every native call is skipped.
     */
    private long mNativeData;
    /**
     * Weak, so the bridge does not keep a finished activity alive; get can return null once it is
     * collected.
     */
    private WeakReference<Activity> mLastActivity;

    public GluIAPNativeBridge(long unityActivity) {
        mLastActivity = new WeakReference<>(getCurrentActivity(unityActivity));
        mNativeData = unityActivity;
    }

    /**
     * The handle is read and zeroed under the lock, so native destroy runs at most once; a second
     * call sees 0 and does nothing. Because destroy holds the lock, it cannot overlap an event
     * being forwarded.
     */
    public void destroy() {
        synchronized (this) {
            long data = mNativeData;
            mNativeData = 0;
            if (data != 0) {
                destroy(data);
            }
        }
    }

    public IInAppPurchase createGluIAP(String defCurrencyCode, Map<String, Object> parameters) {
        // Called later by the purchase instance whenever it needs an activity, not at creation
        // time.
        Callable<Activity> contextProvider = new Callable<Activity>() {
            @Override
            public Activity call() throws Exception {
                synchronized (GluIAPNativeBridge.this) {
                    // After destroy, returns the cached activity, which may be null if it has been
                    // collected.
                    if(mNativeData == 0) {
                        return mLastActivity.get();
                    }
                    Activity activity = getCurrentActivity(mNativeData);
                    // Refreshes the cache so the fallback after destroy is the most recent
                    // activity.
                    mLastActivity = new WeakReference<>(activity);
                    return activity;
                }
            }
        };
        IInAppPurchase instance = new GluIAPFactory()
                .createInAppPurchase(contextProvider,
                                     Common.emptyToNull(defCurrencyCode),
                                     parameters);
        // Routes the instance's events back through this bridge's callbacks below.
        instance.setInAppPurchaseListener(this);
        return instance;
    }

    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
        synchronized (this) {
            long data = mNativeData;
            if (data != 0) {
                // Flattens the event into separate arguments; the error is passed only as its
                // message, or null when there is none.
                onPurchaseEvent(data,
                                event.productId,
                                event.transactionState,
                                event.transactionId,
                                event.receipt,
                                event.validationRequestBody,
                                event.error != null ? event.error.getMessage() : null,
                                event.extra);
            }
        }
    }

    @Override
    public void onQueryEvent(QueryEvent queryEvent) {
        synchronized (this) {
            long data = mNativeData;
            if (data != 0) {
                // Passes the whole QueryEvent object to native code rather than flattened arrays.
                onQueryEvent2(data, queryEvent);
            }
        }
    }

    @Override
    public void onQuerySubscriptionsEvent(QuerySubscriptionsEvent querySubscriptionsEvent) {
        synchronized (this) {
            long data = mNativeData;
            if (data != 0) {
                onQuerySubscriptionsEvent(data, querySubscriptionsEvent);
            }
        }
    }

    @Override
    public void onQuerySubscriptionAwardsEvent(QuerySubscriptionAwardsEvent querySubscriptionAwardsEvent) {
        synchronized (this) {
            long data = mNativeData;
            if (data != 0) {
                onQuerySubscriptionAwardsEvent(data, querySubscriptionAwardsEvent);
            }
        }
    }

    @Override
    public void onQueryNotificationsEvent(QueryNotificationsEvent queryNotificationsEvent) {
        synchronized (this) {
            long data = mNativeData;
            if (data != 0) {
                onQueryNotificationsEvent(data, queryNotificationsEvent);
            }
        }
    }

    private static native void destroy(long unityActivity);

    private static native Activity getCurrentActivity(long unityActivity);

    private static native void onQueryEvent(long unityData,
                                            int success,
                                            String[] productsData,
                                            String[] currenciesCodesData,
                                            String[] currenciesSymbolsData,
                                            String[] localePricesData,
                                            String[] pricesValuesData,
                                            float[] pricesMicrosData,
                                            String error);

    private static native void onQueryEvent2(long unityData, QueryEvent queryEvent);

    private static native void onQuerySubscriptionsEvent(long unityData,
                                                         QuerySubscriptionsEvent querySubscriptionsEvent);

    private static native void onQuerySubscriptionAwardsEvent(long unityData,
                                                              QuerySubscriptionAwardsEvent querySubscriptionAwardsEvent);

    private static native void onQueryNotificationsEvent(long unityData,
                                                         QueryNotificationsEvent querySubscriptionNotificationsEvent);

    private static native void onPurchaseEvent(long unityActivity,
                                               String productId,
                                               String transactionState,
                                               String transactionId,
                                               String receipt,
                                               String validationRequestBody,
                                               String error,
                                               Map<String, Object> extra);

    /**
     * Ignores every command and argument.
     */
    @Override
    public void run(String command, String argument, Object... args) {}
}
