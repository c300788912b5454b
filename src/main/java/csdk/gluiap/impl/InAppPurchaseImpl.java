/*
 * Runs in-app purchasing for one activity. The constructor picks a store backend from the store
 * string and builds the consume, revenue and notification managers, which share one background
 * scheduled executor. Public requests are queued on a single-thread executor that init creates, so
 * init must run before any request. Backend results come back through the Listener callbacks.
 * Receipts are turned into request bodies and checked through IPurchaseValidation, and each
 * outcome reaches the game's listener as a PurchaseEvent; successful purchases are cached by
 * transaction id so consumePurchase can finish them later.
 */
package csdk.gluiap.impl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import csdk.gluiap.IInAppPurchase;
import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.IInAppPurchaseImpl.PurchasedItem;
import csdk.gluiap.IInAppPurchaseImpl.PurchasedItems;
import csdk.gluiap.IInAppPurchaseListener;
import csdk.gluiap.IPurchaseValidation;
import csdk.gluiap.IPurchaseValidationListener;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.PurchaseEvent;
import csdk.gluiap.QueryEvent;
import csdk.gluiap.QueryNotificationsEvent;
import csdk.gluiap.QuerySubscriptionAwardsEvent;
import csdk.gluiap.QuerySubscriptionsEvent;
import csdk.gluiap.Subscription;
import csdk.gluiap.SubscriptionAward;
import csdk.gluiap.amazon.AmazonIAPImpl;
import csdk.gluiap.consume.ConsumeManager;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.googlev3.GoogleIAPImpl2;
import csdk.gluiap.gvs.request.AmazonGVSRequestBody;
import csdk.gluiap.gvs.request.GoogleGVSRequestBody;
import csdk.gluiap.gvs.request.UdpGVSRequestBody;
import csdk.gluiap.gvs.response.GVSResponse;
import csdk.gluiap.gvs.response.GVSSubscriptionAwardsResponse;
import csdk.gluiap.gvs.response.GVSSubscriptionsResponse;
import csdk.gluiap.gvs.response.GVSValidateResponse;
import csdk.gluiap.kvstore.StringStore;
import csdk.gluiap.kvstore.StringStore.Key;
import csdk.gluiap.notification.NotificationManager;
import csdk.gluiap.revenue.RevenueManager;
import csdk.gluiap.udp.UdpIAPImpl;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The class is both the API the game calls and the Listener that the backend created in the
 * constructor reports to, so most flows start in a public method and finish in one of the on*
 * callbacks below.
 */
public class InAppPurchaseImpl
    implements IInAppPurchase, IInAppPurchaseImpl.Listener
{
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());

    /**
     * Read at call time by request bodies, subscription queries and revenue reports. setUserID
     * replaces it, so a request queued before a change may use either id.
     */
    private final AtomicReference<String> mUserIdentifier;
    /**
     * These five values are only fallbacks: getValue returns them when StringStore holds nothing
     * for the matching key. The internal_ setters can replace them at runtime.
     */
    private String mAnalyticsDeviceId;
    private String mRevID;
    private String mSessionID;
    private String mAnalyticsApplicationName;
    private String mAnalyticsEnvironment;
    /**
     * Built from the subscriptionGroups config list and passed only to the Google backend.
     */
    private final Map<String, Set<String>> mSubscriptionGroups;
    private final Activity mActivity;
    private final Context mApplicationContext;
    /**
     * True unless config sets the disabled.trackRevenue flag. It gates every reportRevenue call in
     * consumePurchase.
     */
    private boolean mRevenueTrackingEnabled;

    /**
     * Chosen once in the constructor: "amazon" and "udp" get their own backends, and any other
     * store value, null included, gets the Google one.
     */
    private IInAppPurchaseImpl mImpl;

    /**
     * Never holds null, because null listeners are swapped for NullInAppPurchaseListener.
     * Callbacks can therefore call mListener.get() without a check.
     */
    private final AtomicReference<IInAppPurchaseListener> mListener;
    /**
     * Keyed by transaction id. Holds only the first successful or restored event for each
     * non-subscription purchase, and is read by consumePurchase and
     * internal_getConsumeRequestBody.
     */
    private Map<String, PurchaseEvent> mPurchasedProducts;
    /**
     * Keyed by transaction id. Each successful or restored subscription event overwrites the
     * previous one for that id.
     */
    private Map<String, PurchaseEvent> mPurchasedSubscriptions;
    /**
     * Keyed by award id and filled by querySubscriptionAwardsImpl. setUserID empties it when the
     * user changes, so one user's awards cannot be consumed under another id.
     */
    private Map<String, SubscriptionAward> mSubscriptionAwards;

    private final IPurchaseValidation mIAPValidation;
    /**
     * Read from config and used only for the signature check in handleRestoreResponse.
     */
    private final String mPublicKey;
    
    /**
     * Whitelist for publishLogEvent. It holds the config's debug.tracking names plus the two
     * purchase event names added at the end of the constructor.
     */
    private Set<String> mTrackingEventNames;

    private GluIAPEventHandler mEventHandler;
    
    private String mStore;

    private ConsumeManager mConsumer;
    private RevenueManager mRevenueManager;
    private NotificationManager mNotificationManager;

    /**
     * Created in init. Its single thread runs queued requests in submission order. It is also
     * handed to every validation call along with that call's listener.
     */
    private ExecutorService mExecutor;
    /**
     * Shared by the three managers for their periodic and background work. destroy shuts it down.
     */
    private ScheduledExecutorService mBackgroundExecutor;

    /**
     * The config map is read for the public key, subscription groups, revenue flag, non-consumable
     * ids, pending timeout and tracking names. The callable is invoked twice, once for the
     * activity and once for its application context.
     */
    public InAppPurchaseImpl(Callable<Activity> activityCallable, String userID, String analyticsDeviceId, String revID, String sessionID, String analyticsApplicationName, String analyticsEnvironment, IPurchaseValidation iapValidation, String store, Map<String, Object> config)
    {
        mPublicKey = ConfigUtil.getString(config, "csdk.gluIAP.google.publicKey");
        mUserIdentifier = new AtomicReference<>(userID);
        mAnalyticsDeviceId = analyticsDeviceId;
        mRevID = revID;
        mSessionID = sessionID;
        mAnalyticsApplicationName = analyticsApplicationName;
        mAnalyticsEnvironment = analyticsEnvironment;
        mSubscriptionGroups = Common.buildMapOfSubscriptionGroups(ConfigUtil.getList(config, "csdk.gluIAP.subscriptionGroups"));
        mIAPValidation = iapValidation;
        mRevenueTrackingEnabled = !ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.trackRevenue", false);

        mActivity = Common.call(activityCallable);
        mApplicationContext = Common.call(activityCallable).getApplicationContext();

        mListener = new AtomicReference<>((IInAppPurchaseListener)NullInAppPurchaseListener.INSTANCE);
        mPurchasedProducts = new ConcurrentHashMap<>();
        mPurchasedSubscriptions = new ConcurrentHashMap<>();
        mSubscriptionAwards = new ConcurrentHashMap<>();

        // Config entries are read as product id strings through an unchecked cast. The Google
        // backend receives them as a set, so duplicates collapse.
        List<Object> nonConsumables = ConfigUtil.getList(config, "csdk.gluIAP.nonConsumableProducts", Collections.emptyList());
        List<String> nonConsumableProducts = new ArrayList<>();
        for (String id : (List<String>)(List)nonConsumables) {
            nonConsumableProducts.add(id);
        }

        mStore = store;
        if ("amazon".equals(mStore)) {
            mImpl = new AmazonIAPImpl();
        } else if ("udp".equals(mStore)) {
            mImpl = new UdpIAPImpl();
        } else {
            // The config value is in seconds and is converted to milliseconds with the fraction
            // truncated. For example, 2.5 gives 2500 ms, and a missing value gives 0.
            long pendingPurchaseTimeout = (long)(ConfigUtil.getDouble(config, "csdk.gluIAP.google.pendingPurchaseTimeout", 0.0d) * 1000);
            mImpl = new GoogleIAPImpl2(new HashSet<>(nonConsumableProducts), pendingPurchaseTimeout, mSubscriptionGroups);
        }
        // The backend gets the initial user id here; later changes go through setUserID.
        mImpl.setUserID(userID);

        // single thread to execute background work that will be periodically scheduled
        mBackgroundExecutor = Executors.newSingleThreadScheduledExecutor();

        // All three managers share mBackgroundExecutor, so their scheduled tasks run one at a time
        // on that single thread.
        mConsumer = new ConsumeManager(mApplicationContext, config, mImpl, mIAPValidation, mStore, mBackgroundExecutor);
        mRevenueManager = new RevenueManager(mApplicationContext, config, mImpl, mStore, mBackgroundExecutor);
        mNotificationManager = new NotificationManager(mApplicationContext, config, mStore, mBackgroundExecutor);

        mTrackingEventNames = new HashSet<>();
        List<Object> trackingEvents = ConfigUtil.getList(config, "csdk.gluIAP.debug.tracking", Collections.emptyList());
        for (Object trackingEvent : trackingEvents) {
            if (trackingEvent instanceof String) {
                mTrackingEventNames.add((String)trackingEvent);
            }
        }
        // These two names are added after the config list is read, so they are tracked whatever
        // the config says.
        mTrackingEventNames.add("REQUEST_PURCHASE");
        mTrackingEventNames.add("PURCHASE_EVENT");
    }

    /**
     * Must be called once before any public request, because executeOnThread dereferences
     * mExecutor. The backend is initialised on the caller's thread, while connect is queued and
     * runs on the executor thread.
     */
    public void init()
    {
        mExecutor = Executors.newSingleThreadExecutor();

        mImpl.init(mActivity, this);

        executeOnThread(new Runnable() {
            public void run()
            {
                mImpl.connect();
            }
        }, null);
    }

    /**
     * The handler must not be null. onInit fires right away, and the same handler then goes to the
     * backend and the revenue manager. publishLogEvent also uses it, so tracked events need it set
     * first.
     */
    public void setEventHandler(GluIAPEventHandler eventHandler)
    {
        mEventHandler = eventHandler;
        mEventHandler.onInit();
        mImpl.setEventHandler(mEventHandler);
        mRevenueManager.setEventHandler(mEventHandler);
    }

    @Override
    public void setUserID(String userID)
    {
        // A null or empty id is logged and ignored, and the current user id and awards stay as
        // they are.
        if (TextUtils.isEmpty(userID)) {
            mLog.d("SET.USERID error:", "v", "null or empty");
            return;
        }

        // Cached awards are dropped only when the id actually changes. Setting the same id again
        // keeps them.
        synchronized (this) {
            if (!userID.equals(mUserIdentifier.get())) {
                if (mSubscriptionAwards != null) {
                    mSubscriptionAwards.clear();
                }
            }
        }

        // Stored after the clear, so an award query that finishes later fills the cache under the
        // new id.
        mUserIdentifier.set(userID);
        mImpl.setUserID(userID);
        mLog.d("SET.USERID", "v", userID);
    }

    /**
     * The managers and the event handler are stopped first, then both executors. shutdown lets
     * queued tasks finish, but any later request is rejected and reports through its onRejected
     * path. The backend and StringStore are torn down last.
     */
    @Override
    public void destroy()
    {
        mNotificationManager.destroy();
        mRevenueManager.destroy();
        mConsumer.destroy();
        
        if (mEventHandler != null) {
            mEventHandler.onDestroy();
        }
        
        mExecutor.shutdown();

        mBackgroundExecutor.shutdown();

        mImpl.destroy();

        StringStore.destroy();
    }

    /**
     * The executor's queue has no limit, so rejection happens only after shutdown. In that case
     * onRejected, when one is given, runs on the caller's thread instead of the executor.
     */
    private void executeOnThread(Runnable command, Runnable onRejected)
    {
        try {
            mExecutor.execute(command);
        } catch (RejectedExecutionException e) {
            if (onRejected != null) {
                onRejected.run();
            }
        }
    }

    /**
     * A value held in StringStore always wins. Otherwise the field matching the key is used, and
     * any other key falls back to null. For example, REV_ID with nothing stored returns mRevID.
     */
    private String getValue(Key key) {
        return StringStore.getOrDefault(key, (
            (key == Key.ANALYTICS_ID) ? mAnalyticsDeviceId : (
            (key == Key.ANALYTICS_APP_NAME) ? mAnalyticsApplicationName : (
            (key == Key.ANALYTICS_ENV) ? mAnalyticsEnvironment : (
            (key == Key.REV_ID) ? mRevID : (
            (key == Key.SESSION_ID) ? mSessionID : (
            (String)null))))))
        );
    }

    /**
     * Set an IInAppPurchaseListener object to receive callback events of this object.
     *
     * @param listener An IInAppPurchaseListener object.
     */
    @Override
    public void setInAppPurchaseListener(IInAppPurchaseListener listener)
    {
        // The backend is told after the new listener is in place, so anything it sends in response
        // reaches that listener.
        mListener.set((listener != null) ? listener : (IInAppPurchaseListener)NullInAppPurchaseListener.INSTANCE);
        mImpl.onGameSetListener();
    }

    /**
     * internal debug function. set analyticsDeviceId, analyticsApplicationName, and analyticsEnvironment
     * while running the app
     */
    @Override
    public void internal_setAnalyticsData(final String analyticsDeviceId, final String analyticsApplicationName, final String analyticsEnvironment)
    {
        // These fields change only the fallbacks. A value already held in StringStore for the same
        // key still takes precedence in getValue.
        mAnalyticsDeviceId = analyticsDeviceId;
        mAnalyticsApplicationName = analyticsApplicationName;
        mAnalyticsEnvironment = analyticsEnvironment;
    }

    /**
     * internal debug function. set rev_id while running the app
     */
    @Override
    public void internal_setRevID(final String revID)
    {
        mRevID = revID;
    }

    /**
     * internal debug function. set session_id while running the app
     */
    @Override
    public void internal_setSessionID(final String sessionID)
    {
        mSessionID = sessionID;
    }

    /**
     * Get the request body used to consume a transaction with GVS.
     *
     * @param transactionId This parameter will be used to find a cached purchase event
     *        holding the validation request body.
     * @param productId This parameter will be used to create a new request body in case
     *        of not finding any cached purchase event.
     * @return The consume request body, or null if the product is not available.
     */
    @Override
    public String internal_getConsumeRequestBody(String transactionId, String productId)
    {
        // Lookup order is the product cache, then the subscription cache, then a fresh body built
        // from the backend's product details. The result is null only when none of them has the
        // product.
        PurchaseEvent event = mPurchasedProducts.get(transactionId);
        PurchaseEvent sub = mPurchasedSubscriptions.get(transactionId);
        if (event != null) {
            return event.validationRequestBody;
        } else if (sub != null) {
            return sub.validationRequestBody;
        } else {
            InAppPurchaseProduct product = mImpl.getProduct(productId);
            if (product == null) {
                mLog.d("CONSUME.SUB.ERROR", "m", productId + " is not available");
                return null;
            }
            // The Google body builder is used here whatever mStore is set to.
            return GoogleGVSRequestBody.buildConsumeBody(mLog, product,
                    mUserIdentifier.get(),
                    getValue(Key.ANALYTICS_APP_NAME), getValue(Key.ANALYTICS_ENV),
                    getValue(Key.ANALYTICS_ID), getValue(Key.REV_ID), getValue(Key.SESSION_ID));
        }
    }

    /**
     * Query product details for a list of product ids.
     *
     * @param productIds A list of product identifiers.
     */
    @Override
    public void queryProducts(final List<String> productIds)
    {
        // productIds can't be null here, however, it may be an empty list
        Common.require(productIds != null, "productIds can't be null.");

        // The list is copied on the caller's thread, so later changes by the caller don't affect
        // the queued query.
        final List<String> ids = new ArrayList<>(productIds);

        // On success the backend answers through onQueryProducts, which leads to onQueryEvent and,
        // when no error is present, an automatic restorePurchases.
        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("QUERY.PRODUCTS", "v", ids);
                Map<String, Object> params = new HashMap<String, Object>() {{
                    put("product_ids", ids);
                }};
                publishLogEvent("QUERY_PRODUCTS", params);
                try {
                    mImpl.queryProducts(ids);
                } catch (Throwable e) {
                    // An exception thrown by the backend becomes a QueryEvent carrying the error.
                    // That error also stops onQueryEvent from starting a restore.
                    Exception error = Common.createError("UnknownError", "" + e);
                    onQueryEvent(new QueryEvent(null, error));
                }
            }
        }, new Runnable() {
            public void run()
            {
                // Reached only after destroy has shut the executor down.
                Exception error = Common.createError("RequestError", "RejectedExecutionException");
                onQueryEvent(new QueryEvent(null, error));
            }
        });
    }

    /**
     * Purchase a product.
     *
     * @param productId A product identifier.
     */
    @Override
    public void requestPurchase(final String productId)
    {
        // Checked on the caller's thread before queueing, so a bad id throws to the caller instead
        // of producing an event.
        Common.require(!TextUtils.isEmpty(productId), "productId can't be null or empty.");

        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("REQUEST.PURCHASE", "v", productId);
                // The pending event goes out before the product lookup, so the listener sees
                // purchasePending before any failure or success for this request.
                purchasePendingEvent(productId);

                // Product details come from an earlier queryProducts. A product that was never
                // queried fails here as not available.
                final InAppPurchaseProduct product = mImpl.getProduct(productId);
                if (product == null) {
                    Exception error = Common.createError("StoreError", productId + " is not available");
                    purchaseFailedEvent(productId, error);
                    return;
                }

                Map<String, Object> params = new HashMap<String, Object>() {{
                    put("iap_pack", productId);
                    put("localized_price_string", product.priceString);
                }};

                // Locale is added to the log data only when StringStore holds a non-empty value.
                String locale = StringStore.get(Key.LOCALE);
                if (!Common.isNullOrEmpty(locale)) {
                    params.put("locale", locale);
                }

                publishLogEvent("REQUEST_PURCHASE", params);

                try {
                    // consume transactions before purchase
                    mConsumer.consumeAllPendingTransactions();

                    // launch purchase flow
                    mImpl.requestPurchase(product, product.isSubscription());
                } catch (Throwable e) {
                    // create error object and pass it to the event object
                    Exception error = Common.createError("UnknownError", "" + e);
                    purchaseFailedEvent(productId, error);
                }
            }
        }, new Runnable() {
            public void run()
            {
                Exception error = Common.createError("RequestError", "RejectedExecutionException");
                purchaseFailedEvent(productId, error);
            }
        });
    }

    /**
     * on success of the purchase, use the transaction data from onPurchaseEvent to consume purchase and allow further purchases of the same item
     *
     * @param transactionId the transactionId inside a purchase event from onPurchaseEvent when onPurchaseEvent receives a purchaseSuccessful state
     * @param priceInUSD price in USD of transacted item
     * @param extra a map of custom metric parameters:values that you want to track
     */
    @Override
    public void consumePurchase(String transactionId, double priceInUSD, Map<String, Object> extra) {
        // Everything runs on the executor, including the transactionId check, so an invalid id
        // fails on that thread and not at the caller. Three cases are handled: a cached product
        // purchase, a cached subscription, and a subscription award or unknown id.
        Runnable runner = new Runnable() {

            public void run()
            {
                Common.require(!TextUtils.isEmpty(transactionId), "transactionId can't be null or empty.");
                mLog.d("CONSUME.PURCHASE", "transactionId", transactionId, "priceInUSD", priceInUSD);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("price_in_usd", priceInUSD);
                params.put("extra", extra);

                PurchaseEvent pevent = mPurchasedProducts.get(transactionId);
                PurchaseEvent psub = mPurchasedSubscriptions.get(transactionId);

                if (pevent != null) {
                    // Revenue is reported once per transaction: only while the backend hasn't
                    // consumed it, the consumer holds no store record for it, tracking is enabled
                    // and a handler is set.
                    if (!mImpl.hasBeenConsumed(transactionId)
                            && !mConsumer.doesStoreTransactionExist(transactionId)
                            && mRevenueTrackingEnabled && mEventHandler != null) {
                        reportRevenue(transactionId, pevent.productId, priceInUSD, extra, false, false);
                    }

                    // A product purchase is consumed with both the store and GVS, and GVS receives
                    // the body cached when the purchase was validated.
                    mConsumer.consumeWithStore(transactionId, pevent.productId);
                    mConsumer.consumeWithGVS(transactionId, pevent.productId, pevent.validationRequestBody);

                    params.put("iap_pack", pevent.productId);
                    params.put("transaction_id", transactionId);
                } else if (psub != null) {
                    // A subscription is consumed only with the store. It reports no revenue and,
                    // with iap_pack unset, publishes no log event.
                    mConsumer.consumeWithStore(transactionId, psub.productId);
                } else {
                    // Awards are known only after querySubscriptionAwards has cached them.
                    SubscriptionAward award;
                    synchronized (this) {
                        award = mSubscriptionAwards.get(transactionId);
                    }
                    if (award != null) {
                        // Revenue is reported for an award only if GVS shows it as never consumed
                        // and the consumer holds no GVS record for it.
                        if (award.consumedCount == 0
                                && !mConsumer.doesGVSTransactionExist(transactionId)
                                && mRevenueTrackingEnabled && mEventHandler != null) {
                            reportRevenue(transactionId, award.productId, priceInUSD, extra, true, award.isFreeTrial);
                        }

                        // An award id is normally absent from both purchase caches, so this
                        // usually builds a fresh consume body from the award's product details.
                        String requestBody = internal_getConsumeRequestBody(transactionId, award.productId);
                        mConsumer.consumeWithGVS(transactionId, award.productId, requestBody);

                        params.put("iap_pack", award.productId);
                        params.put("award_id", transactionId);
                    } else if (mRevenueTrackingEnabled) {
                        // An id found nowhere still reports revenue, with a null product and the
                        // award flag set. Nothing is consumed and no log event follows.
                        reportRevenue(transactionId, null, priceInUSD, extra, true, false);
                    }
                }

                // Only the product and award cases set iap_pack, so only they publish
                // CONSUME_PURCHASE.
                if (params.get("iap_pack") != null) {
                    publishLogEvent("CONSUME_PURCHASE", params);
                }
            }
        };
        executeOnThread(runner, null);
    }

    /**
     * Send a restore response to a listener.
     *
     */
    @Override
    public void restorePurchases()
    {
        // Results come back through onRestorePurchases and handleRestoreResponse as one
        // PurchaseEvent per item.
        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("RESTORE.PURCHASES");
                publishLogEvent("RESTORE_PURCHASES", null);

                try {
                    // consume transactions before restore
                    mConsumer.consumeAllPendingTransactions();
                    mImpl.restorePurchases();
                } catch (Throwable e) {
                    // create error object and pass it to the event object
                    Exception error = Common.createError("UnknownError", "" + e);
                    // Routed through onRestorePurchases with null items, which turns the error
                    // into a purchaseRestoreFailed event.
                    onRestorePurchases(null, error);
                }
            }
        }, new Runnable() {
            public void run()
            {
                Exception error = Common.createError("RequestError", "RejectedExecutionException");
                // Reached only after destroy has shut the executor down.
                restoreFailedEvent(error);
            }
        });
    }

    /**
     * Query subscriptions for the specified user ID at runtime.
     *
     */
    @Override
    public void querySubscriptions()
    {
        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("QUERY.SUBSCRIPTIONS");
                querySubscriptionsImpl();
            }
        }, new Runnable() {
            public void run()
            {
                Exception error = Common.createError("RequestError", "RejectedExecutionException");
                // A rejected request is reported straight to the listener with a null list and the
                // error, and no log event is published.
                mListener.get().onQuerySubscriptionsEvent(new QuerySubscriptionsEvent(null, error));
            }
        });
    }

    /**
     * Query subscription awards for the specified user ID at runtime.
     *
     */
    @Override
    public void querySubscriptionAwards()
    {
        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("QUERY.SUBSCRIPTION.AWARDS");
                querySubscriptionAwardsImpl();
            }
        }, new Runnable() {
            public void run()
            {
                Exception error = Common.createError("RequestError", "RejectedExecutionException");
                mListener.get().onQuerySubscriptionAwardsEvent(new QuerySubscriptionAwardsEvent(null, error));
            }
        });
    }

    /**
     * Query notifications for the specified user ID at runtime.
     *
     */
    @Override
    public void queryNotifications()
    {
        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("QUERY.NOTIFICATIONS");
                queryNotificationsImpl();
            }
        }, new Runnable() {
            public void run()
            {
                Exception error = Common.createError("RequestError", "RejectedExecutionException");
                mListener.get().onQueryNotificationsEvent(new QueryNotificationsEvent(null, error));
            }
        });
    }

    /**
     * @param notificationID the notificationID inside a query notification event from onQueryNotificationsEvent to consume its respective notification
     */
    @Override
    public void consumeNotification(final String notificationID)
    {
        executeOnThread(new Runnable() {
            public void run()
            {
                mLog.d("CONSUME.NOTIFICATION", "notificationID", notificationID);
                // Fire-and-forget: no callback reports whether consumption succeeded, and after
                // destroy the request is dropped.
                consumeNotificationImpl(notificationID);
            }
        }, null);
    }

    /**
     * This method is called by onRequestPurchase or onRestorePurchases. Once a purchase or restoring
     * purchase event is initiated, this method will check if the transactionState is purchaseSuccessful
     * or purchaseRestored.If purchaseSuccessful or purchaseRestored, a purchase can be consumed and
     * further purchases of the same item will be allowed, with this purchase event's transactionId.
     *
     * @param purchaseEvent A purchase event object.
     */
    private void onPurchaseEvent(PurchaseEvent purchaseEvent)
    {
        // Every purchase outcome passes through here: it is logged, cached when successful or
        // restored, and then handed to the listener.
        publishLogEvent("PURCHASE_EVENT", purchaseEvent);

        // Caching needs a successful or restored state, a non-empty product id and a product the
        // backend knows. Other events go straight to the listener.
        if ((purchaseEvent.transactionState.equals("purchaseSuccessful") || purchaseEvent.transactionState.equals("purchaseRestored"))
         && !TextUtils.isEmpty(purchaseEvent.productId)) {
            // add the purchase info(both restored purchase and purchase successful) in a memory cache
            InAppPurchaseProduct product = mImpl.getProduct(purchaseEvent.productId);
            if (product != null) {
                if (product.isSubscription()) {
                    mPurchasedSubscriptions.put(purchaseEvent.transactionId, purchaseEvent);
                }
                else {
                    // only record the first purchase
                    if (mPurchasedProducts.containsKey(purchaseEvent.transactionId)) {
                        // A repeated success for a cached transaction id returns before the
                        // listener call. For example, a restore that returns a purchase already
                        // reported this session produces no second event.
                        return;
                    }
                    mPurchasedProducts.put(purchaseEvent.transactionId, purchaseEvent);
                }
            }
        }

        mListener.get().onPurchaseEvent(purchaseEvent);
    }

    /**
     * Handle the result after querying products. This method will call the listener's
     * onQueryEvent method eventually.
     *
     * @param queryEvent A query event object.
     */
    private void onQueryEvent(QueryEvent queryEvent)
    {
        // The listener hears the result first. A successful query then queues a restore, so cached
        // purchases get filled after every successful product query.
        publishLogEvent("QUERY_EVENT", queryEvent);
        mListener.get().onQueryEvent(queryEvent);

        if (queryEvent.error == null) {
            restorePurchases();
        }
    }

    /**
     * Handle the response from a restore and proceed to validate with GVS.
     *
     * @param items An response object containing receipts of restored purchases.
     */
    private void handleRestoreResponse(final IInAppPurchaseImpl.PurchasedItems items)
    {
        // A response-level error yields a single failure event, and none of the items are
        // processed.
        if (items.error != null) {
            restoreFailedEvent(items.error);
            return;
        }
        // An empty result still produces one purchaseRestored event with every field null, so the
        // listener learns that the restore finished.
        if (items.items.size() == 0) {
            restoreSuccessfulEvent();
            return;
        }

        // Items are handled one by one. A failure reports for that item and the loop moves on, so
        // one bad receipt doesn't block the rest.
        for (int i = 0; i < items.items.size(); i++) {
            IInAppPurchaseImpl.PurchasedItem item = items.items.get(i);
            final String purchaseData = item.data;
            final String signature = item.signature;

            try {
                final String productId = item.productId, transactionId = item.transactionId;
                // the store already reported a state for this item
                if (!Common.isNullOrEmpty(item.state)) {
                    onPurchaseEvent(new PurchaseEvent(productId, item.state, transactionId, purchaseData, null, null, null));
                    continue;
                }

                InAppPurchaseProduct product = mImpl.getProduct(productId);
                if (product == null) {
                    Exception ex = Common.createError("StoreError", productId + " is not available");
                    restoreFailedEvent(ex);
                    continue;
                }
                if (item.jsonData == null) {
                    Exception ex = Common.createError("StoreError", productId + "'s receipt is not valid JSON format");
                    restoreFailedEvent(ex);
                    continue;
                }


                final boolean isSubscription = product.isSubscription();
                // The body is built before the signature check so that a failure event can still
                // carry it.
                final String gvsRequestBody = getGvsRequestBody(item, productId, product);

                // Signature verification happens only on this restore path; onRequestPurchase goes
                // straight to GVS.
                if (!mImpl.verifyPurchase(mPublicKey, purchaseData, signature)) {
                    Exception ex = Common.createError("StoreError", "Invalid receipt");
                    restoreFailedEvent(productId, transactionId, purchaseData, gvsRequestBody, ex);
                    continue;
                }

                // validate purchased item with GVS
                mIAPValidation.ValidatePurchase(gvsRequestBody, isSubscription, new IPurchaseValidationListener() {
                    @Override
                    public void onResponse(Throwable err, GVSResponse response)
                    {
                        if (err == null) {
                            // A consumable product that the consumer already holds a store record
                            // for is dropped silently. For example, a consumable restored after a
                            // local consume gives no event, while a non-consumable is always
                            // reported.
                            if (!mConsumer.doesStoreTransactionExist(transactionId) || !mImpl.isConsumable(productId)) {
                                // restorePurchase should not be calling purchasePending
                                restoreSuccessfulEvent(productId, transactionId, purchaseData, gvsRequestBody, getExtra(response));
                            }
                        } else {
                            mLog.e("VALIDATION.FAILED", "m", err.getMessage());
                            restoreFailedEvent(productId, transactionId, purchaseData, gvsRequestBody, err);

                            // we've already reported the error, so even if the consumption fails, we don't do anything
                            mConsumer.consumeWithStore(transactionId, productId);
                        }
                    }
                }, mExecutor);
            }
            catch (Throwable e) {
                // An unexpected exception yields a failure event with no item details, and the
                // remaining items are still processed.
                restoreFailedEvent(Common.createError("UnknownError", "" + e));
            }
        }
    }

    /**
     * Query subscriptions for the specified user ID at runtime.
     *
     */
    private void querySubscriptionsImpl()
    {
        // The user id is read at request time, so a later setUserID doesn't change a query already
        // in flight.
        mIAPValidation.GetSubscriptions(mUserIdentifier.get(), new IPurchaseValidationListener() {
            @Override
            public void onResponse(Throwable err, GVSResponse response)
            {
                // The list stays null when an error occurs or the response has the wrong type, and
                // the latter becomes a ResponseError. A valid response with no subscriptions gives
                // an empty list, and null entries are skipped.
                List<Subscription> subscriptions = null;
                if (err == null) {
                    GVSSubscriptionsResponse resp = GVSSubscriptionsResponse.cast(response);
                    if (resp == null) {
                        err = Common.createError("ResponseError", "null");
                    } else {
                        subscriptions = new ArrayList<>();
                        if (resp.subscriptions != null) {
                            for (int i = 0; i < resp.subscriptions.length; ++i) {
                                if (resp.subscriptions[i] != null) {
                                    Subscription subscription = new Subscription(
                                            resp.subscriptions[i].productId,
                                            resp.subscriptions[i].purchaseDate,
                                            resp.subscriptions[i].expiresDate,
                                            resp.subscriptions[i].isFreeTrial);
                                    subscriptions.add(subscription);
                                }
                            }
                        }
                    }
                }

                mListener.get().onQuerySubscriptionsEvent(new QuerySubscriptionsEvent(subscriptions, err));
            }
        }, mExecutor);
    }

    /**
     * Query subscription awards for the specified user ID at runtime.
     *
     */
    private void querySubscriptionAwardsImpl()
    {
        // Awards for which the consumer already holds a GVS record are left out of both the event
        // and the cache.
        mIAPValidation.GetSubscriptionAwards(mUserIdentifier.get(), new IPurchaseValidationListener() {
            @Override
            public void onResponse(Throwable err, GVSResponse response)
            {
                List<SubscriptionAward> subAwards = null;
                if (err == null) {
                    GVSSubscriptionAwardsResponse resp = GVSSubscriptionAwardsResponse.cast(response);
                    if (resp == null) {
                        err = Common.createError("ResponseError", "null");
                    } else {
                        synchronized (this) {
                            subAwards = new ArrayList<>();
                            if (resp.awards != null) {
                                for (int i = 0; i < resp.awards.length; ++i) {
                                    // only add those subscription rewards not yet consumed
                                    if (resp.awards[i] != null && !mConsumer.doesGVSTransactionExist(resp.awards[i].renewalId)) {
                                        SubscriptionAward award = new SubscriptionAward(resp.awards[i].renewalId,
                                                resp.awards[i].renewalTime,
                                                resp.awards[i].expiresTime,
                                                resp.awards[i].productId,
                                                resp.awards[i].store,
                                                resp.awards[i].gameId,
                                                resp.awards[i].userId,
                                                resp.awards[i].renewalStatus,
                                                resp.awards[i].consumedCount,
                                                resp.awards[i].isFreeTrial);
                                        subAwards.add(award);
                                        // Entries are added to the cache, never replaced
                                        // wholesale, so awards from earlier queries stay until
                                        // setUserID clears them.
                                        mSubscriptionAwards.put(award.awardId, award);
                                    }
                                }
                            }
                        }
                    }
                }

                mListener.get().onQuerySubscriptionAwardsEvent(new QuerySubscriptionAwardsEvent(subAwards, err));
            }
        }, mExecutor);
    }

    /**
     * Query notifications for the specified user ID at runtime.
     *
     */
    private void queryNotificationsImpl()
    {
        // Runs synchronously on the executor thread, and the manager's result is passed to the
        // listener as it is.
        QueryNotificationsEvent event = mNotificationManager.get(mUserIdentifier.get());
        mListener.get().onQueryNotificationsEvent(event);
    }

    private void consumeNotificationImpl(final String notificationID)
    {
        mNotificationManager.consume(mUserIdentifier.get(), notificationID);
    }

    private void purchasePendingEvent(String productId)
    {
        // Pending events carry only the product id. publishLogEvent skips them, but the listener
        // receives them.
        onPurchaseEvent(new PurchaseEvent(productId, "purchasePending", null, null, null, null, null));
    }

    private void purchaseSuccessfulEvent(String productId, String transactionId, String receipt, String validationRequestBody, Map<String, Object> extras)
    {
        onPurchaseEvent(new PurchaseEvent(productId, "purchaseSuccessful", transactionId, receipt, validationRequestBody, null, extras));
    }

    private void purchaseFailedEvent(String productId, Throwable err)
    {
        onPurchaseEvent(new PurchaseEvent(productId, "purchaseFailed", null, null, null, err, null));
    }

    private void restoreSuccessfulEvent(String productId, String transactionId, String receipt, String validationRequestBody, Map<String, Object> extras)
    {
        onPurchaseEvent(new PurchaseEvent(productId, "purchaseRestored", transactionId, receipt, validationRequestBody, null, extras));
    }

    /**
     * Used when a restore returns no items: a purchaseRestored event with a null product id, which
     * publishLogEvent skips.
     */
    private void restoreSuccessfulEvent()
    {
        restoreSuccessfulEvent(null, null, null, null, null);
    }

    private void restoreFailedEvent(String productId, String transactionId, String receipt, String validationRequestBody, Throwable err)
    {
        onPurchaseEvent(new PurchaseEvent(productId, "purchaseRestoreFailed", transactionId, receipt, validationRequestBody, err, null));
    }

    private void restoreFailedEvent(Throwable err)
    {
        restoreFailedEvent(null, null, null, null, err);
    }

    @Override
    public void onConnected()
    {
        // Queued on the executor so that consumption after a connect runs in order with the other
        // requests. Exceptions are logged and never passed on.
        executeOnThread(new Runnable() {
            public void run()
            {
                try {
                    // consume all pending transactions
                    mConsumer.consumeAllPendingTransactions();
                } catch (Exception ex) {
                    mLog.d("ON.CONNECTED", "Exception", Log.getStackTraceString(ex));
                }
            }
        }, null);
    }

    @Override
    public void onQueryProducts(List<InAppPurchaseProduct> products, Exception error)
    {
        // The revenue manager is notified before the query result goes to the listener and before
        // the automatic restore is queued.
        mRevenueManager.onQueryProducts();
        
        onQueryEvent(new QueryEvent(products, error));
    }

    @Override
    public void onRestorePurchases(PurchasedItems items, Exception error)
    {
        // Null items mean the backend failed, and the supplied error becomes a
        // purchaseRestoreFailed event.
        if (items != null) {
            handleRestoreResponse(items);
        } else {
            restoreFailedEvent(error);
        }
    }

    @Override
    public void onRequestPurchase(String productId, final PurchasedItem item, Exception error)
    {
        // An error takes priority. Without one, item must be non-null because its fields are read
        // below.
        if (error != null) {
            purchaseFailedEvent(productId, error);
            return;
        }
        // When the store supplied a state, the event is passed on without a product lookup or
        // validation.
        if (!Common.isNullOrEmpty(item.state)) {
            // the store already reported a state for this item
            onPurchaseEvent(new PurchaseEvent(productId, item.state, item.transactionId, item.data, null, null, null));
            return;
        }

        final InAppPurchaseProduct product = mImpl.getProduct(productId);
        if (product == null) {
            Exception err = Common.createError("StoreError", productId + " is not available");
            purchaseFailedEvent(productId, err);
            return;
        }

        final boolean isSubscription = product.isSubscription();
        final String gvsRequestBody = getGvsRequestBody(item, productId, product);

        // validate purchased item with GVS
        mIAPValidation.ValidatePurchase(gvsRequestBody, isSubscription, new IPurchaseValidationListener() {
            @Override
            public void onResponse(Throwable err, GVSResponse response)
            {
                if (err == null) {
                    final String validationRequestBody = gvsRequestBody;
                    purchaseSuccessfulEvent(productId, item.transactionId, item.data, validationRequestBody, getExtra(response));
                } else {
                    mLog.d("VALIDATION.FAILED", "m", err.getMessage());
                    purchaseFailedEvent(productId, err);
                }
            }
        }, mExecutor);
    }

    @Override
    public void run(String tag, String method, Object ... args)
    {
        // Backend calls are forwarded to the game listener unchanged.
        mListener.get().run(tag, method, args);
    }

    /**
     * Each store has its own body format, chosen by the same mStore test used in the constructor.
     * Only the Google body also receives the product id and whether the product is consumable.
     */
    private String getGvsRequestBody(PurchasedItem item, String productId, InAppPurchaseProduct product)
    {
        if ("amazon".equals(mStore)) {
            return AmazonGVSRequestBody.buildValidateBody(item.jsonData, mLog,
                item.userId, product,
                mUserIdentifier.get(),
                getValue(Key.ANALYTICS_APP_NAME), getValue(Key.ANALYTICS_ENV),
                getValue(Key.ANALYTICS_ID), getValue(Key.REV_ID), getValue(Key.SESSION_ID));
        } else if ("udp".equals(mStore)) {
            return UdpGVSRequestBody.buildValidateBody(item.jsonData, mLog,
                product,
                mUserIdentifier.get(),
                getValue(Key.ANALYTICS_APP_NAME), getValue(Key.ANALYTICS_ENV),
                getValue(Key.ANALYTICS_ID), getValue(Key.REV_ID), getValue(Key.SESSION_ID));
        } else {
            return GoogleGVSRequestBody.buildValidateBody(item.jsonData, mLog,
                    productId, product, mImpl.isConsumable(productId),
                    mUserIdentifier.get(),
                    getValue(Key.ANALYTICS_APP_NAME), getValue(Key.ANALYTICS_ENV),
                    getValue(Key.ANALYTICS_ID), getValue(Key.REV_ID), getValue(Key.SESSION_ID));
        }
    }

    /**
     * Returns null when the response is not a validate response. Otherwise the map holds
     * isGVSConsumed as the string "true" or "false".
     */
    private Map<String, Object> getExtra(GVSResponse response)
    {
        Map<String, Object> extra = null;
        GVSValidateResponse resp = GVSValidateResponse.cast(response);
        if (resp != null) {
            extra = new HashMap<>();
            extra.put("isGVSConsumed", resp.isConsumed ? "true" : "false");
        }
        return extra;
    }

    /**
     * Sends the event with its data to the event handler if the event is on the tracking list.
     *
     * @param eventName name of the event
     * @param extra a map, QueryEvent or PurchaseEvent describing the event
     */
    private void publishLogEvent(String eventName, Object extra)
    {
        // Events that are not on the whitelist are dropped before any work is done.
        if (!mTrackingEventNames.contains(eventName)) {
            // don't send info of events that aren't in a whitelist
            return;
        }

        mLog.d("PUBLISH.LOG.EVENT", "m", eventName);

        Map<String, Object> data = null;
        // A map is passed through unchanged, and null gives null data.
        if (extra == null || extra instanceof Map) {
            data = (Map<String, Object>)extra;
        } else if (extra instanceof QueryEvent) {
            QueryEvent evt = (QueryEvent)extra;
            data = new HashMap<>();
            if (evt.error != null) {
                data.put("error", evt.error.getMessage());
            } else {
                List<String> pids = new ArrayList<>();
                // A query event without an error is expected to have a non-null product list here.
                for (InAppPurchaseProduct product : evt.products) {
                    pids.add(product.productId);
                }
                data.put("product_ids", pids);
            }
        } else if (extra instanceof PurchaseEvent) {
            PurchaseEvent evt = (PurchaseEvent)extra;

            // Pending events built by purchasePendingEvent are not published.
            if (evt.transactionState == "purchasePending") {
                return;
            }

            // The empty-restore event from restoreSuccessfulEvent() has no product id and is
            // skipped.
            if (evt.transactionState == "purchaseRestored") {
                if (Common.isNullOrEmpty(evt.productId)) {
                    // ignore RestorePurchase successful without productId
                    return;
                }
            }

            data = new HashMap<String, Object>();
            data.put("iap_pack", evt.productId);
            data.put("transaction_state", evt.transactionState);
            data.put("transaction_id", evt.transactionId);
            if (evt.error != null) {
                data.put("error", evt.error.getMessage());
            }
        } else {
            // Any other type of extra publishes nothing.
            return;
        }

        // Needs setEventHandler to have been called, since the handler is used without a null
        // check.
        mEventHandler.publishLogEvent(eventName, data);
    }

    /**
     * The current user id is added when the report is made, so a consumption queued before
     * setUserID is reported under the id current when the task runs.
     */
    private void reportRevenue(String transactionId, String productId, double costInUSD, Map<String, Object> extras, boolean awardConsumed, boolean isFreeTrial)
    {
        mRevenueManager.report(transactionId, productId, costInUSD, extras, awardConsumed, isFreeTrial, mUserIdentifier.get());
    }
}
