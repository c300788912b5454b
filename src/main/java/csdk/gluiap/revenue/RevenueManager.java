/*
 * Queues purchase reports in a local database table and publishes each as a revenue event once its
 * product, and optionally its server-side transaction record and USD price, can be resolved. The
 * constructor reads config and creates the tables on the thread pool. report() stores a row and
 * calls doReporting(), which onQueryProducts() also calls. doReporting() walks the pending rows on
 * the pool and routes each through reportWithLocalInfo or reportWithServerInfo, then queryUsdPrice
 * and publishRevenueEvent. A row leaves the pending table only through onCompleteReport; any
 * failed step leaves it for a later pass.
 */
package csdk.gluiap.revenue;

import android.content.Context;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.network.NetworkResponse;
import csdk.gluiap.network.NetworkUtils;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.SqlHelper;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;

public class RevenueManager {

    /**
     * REV holds pending reports; REVREPORTED holds the IDs already completed, and both report
     * paths check it first so a re-queued ID is dropped without being published twice.
     */
    private static final String TABLE_REV = "REV";
    private static final String TABLE_REV_REPORTED = "REVREPORTED";

    /**
     * The values array in report() and the types array in the constructor follow this column
     * order, so all three must change together.
     */
    private static final String COLUMN_TRANSACTION_ID = "t";
    private static final String COLUMN_PRODUCT_ID = "p";
    private static final String COLUMN_USER_ID = "u";
    private static final String COLUMN_EXTRA = "e";
    private static final String COLUMN_USD_PRICE = "uP";
    private static final String COLUMN_IS_SUB = "iS";
    private static final String COLUMN_IS_FREE_TRIAL = "iF";

    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    /**
     * Both handler and implementation are held weakly; once either is collected, publishing
     * returns false and rows stay pending.
     */
    private WeakReference<GluIAPEventHandler> mEventHandler;
    private WeakReference<IInAppPurchaseImpl> mIapImpl;
    private ScheduledExecutorService mThreadPool;
    private boolean mDisableQueryRevenue;
    private boolean mDisableQueryUsdPrice;
    private String mGvsEndpoint;
    private String mGssEndpoint;
    private String mGccEndpoint;
    private String mStore;
    private String mAppID;
    private int mTimeout;
    private SqlHelper mDB;

    public RevenueManager(final Context ctx, final Map<String, Object> config, IInAppPurchaseImpl impl, final String store, ScheduledExecutorService threadPool) {
        mThreadPool = threadPool;
        mIapImpl = new WeakReference<>(impl);
        mAppID = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.applicationId", ctx.getPackageName());
        mDisableQueryRevenue = ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.queryRevenue", false);
        // Defaults to true, so unless config turns conversion on, queryUsdPrice returns the USD
        // price stored with the row.
        mDisableQueryUsdPrice = ConfigUtil.getBoolean(config, "csdk.gluIAP.disabled.currencyConversion", true);
        mGvsEndpoint = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.endpoint");
        mGssEndpoint = ConfigUtil.getString(config, "csdk.gluIAP.iapValidation.subscriptionEndpoint");
        mGccEndpoint = ConfigUtil.getString(config, "csdk.gluIAP.endpoint.currencyConversion", "https://prod.gcc.example");
        // Config is in seconds, capped at 60, then turned into milliseconds: the default 10 gives
        // 10000, and 120 gives 60000.
        mTimeout = (int) Math.min(60, ConfigUtil.getLong(config, "csdk.gluIAP.iapValidation.timeout", 10)) * 1000;
        // Null, empty or "google" all become "googleplay", the value isServerSupport and the
        // request URLs expect.
        mStore = Common.isNullOrEmpty(store) || store.equals("google") ? "googleplay" : store;
        // mDB is assigned inside this task, so it exists only once the task has run on the pool.
        Runnable createDB = new Runnable() {
            @Override
            public void run() {
                mDB = new SqlHelper(ctx);
                String[] columns = new String[] { COLUMN_TRANSACTION_ID, COLUMN_PRODUCT_ID, COLUMN_USER_ID, COLUMN_EXTRA, COLUMN_USD_PRICE, COLUMN_IS_SUB, COLUMN_IS_FREE_TRIAL };
                String[] types = new String[] { "TEXT", "TEXT", "TEXT", "TEXT", "DOUBLE", "BOOLEAN", "BOOLEAN" };
                mDB.createTable(TABLE_REV, columns, types);
                mDB.createTable(TABLE_REV_REPORTED, new String[] { COLUMN_TRANSACTION_ID }, new String[] { "TEXT" });
                if (mLog.isDebugEnabled()) {
                    // In debug builds, logs every row still waiting in REV at startup.
                    List data = mDB.query(TABLE_REV, null);
                    for (int i = 0; i < data.size(); i++) {
                        mLog.d("UNREPORTED", "transactionID", ((Map)data.get(i)).get(COLUMN_TRANSACTION_ID), "isSub", ((Map)data.get(i)).get(COLUMN_IS_SUB));
                    }
                }
            }
        };
        // If the pool rejects the task, the tables are created synchronously on the calling thread
        // so mDB still gets set.
        try {
            mThreadPool.execute(createDB);
        } catch (RejectedExecutionException e) {
            mLog.d("THREAD", "Exception", e.getMessage());
            createDB.run();
        }
    }

    /**
     * Until this is called, publishRevenueEvent returns false and every report stays queued.
     */
    public void setEventHandler(GluIAPEventHandler eventHandler) {
        mEventHandler = new WeakReference<>(eventHandler);
    }

    public void destroy() {

    }

    /**
     * Publishing needs product data from the implementation, so a finished product query retries
     * the pending rows.
     */
    public void onQueryProducts() {
        doReporting();
    }

    /**
     * Returns true only when an event handler received the event. extra gets amt and catalog_amt
     * set to the catalog price, and amt switches to the introductory price when the product has
     * intro cycles and the user is eligible. A free trial sets ft=1, removes amt and sends 0 as
     * the USD value. For example, a 4.99 product with a 0.99 intro price for an eligible user
     * gives amt 0.99 and catalog_amt 4.99.
     */
    private boolean publishRevenueEvent(String productID, double usdPrice, Map<String, Object> extra, boolean isFreeTrial, boolean isUserEligibleForIntroductoryPrice, boolean isTestPurchase, String transactionID) {
        if (Common.isNullOrEmpty(productID)) {
            return false;
        }
        InAppPurchaseProduct product = mIapImpl != null && mIapImpl.get() != null ? mIapImpl.get().getProduct(productID) : null;
        if (product == null) {
            return false;
        }
        extra.put("amt", product.price);
        extra.put("catalog_amt", product.price);
        if (product.subscription != null && product.subscription.introductoryPriceCycles > 0 && isUserEligibleForIntroductoryPrice) {
            extra.put("amt", product.subscription.introductoryPrice);
        }
        if (isFreeTrial) {
            extra.put("ft", 1);
            extra.remove("amt");
            usdPrice = 0;
        }
        if (isTestPurchase) {
            extra.put("testPurchase", 1);
        }
        // Keys the caller already stored win; defaults are filled only when absent, and receipt_id
        // falls back to the transaction ID.
        if (!extra.containsKey("originated_from")) {
            extra.put("originated_from", 1);
        }
        if (!extra.containsKey("receipt_id")) {
            extra.put("receipt_id", transactionID);
        }
        if (mEventHandler != null && mEventHandler.get() != null) {
            // The local currency and catalog price go with the USD value, even when amt holds the
            // intro price.
            mEventHandler.get().trackRevenue(productID, usdPrice, product.currencyCode, product.price, extra);
            mLog.d("PUBLISH", "productID", productID, "v", usdPrice, "currencyCode", product.currencyCode, "price", product.price, "extra", extra);
            return true;
        }
        return false;
    }

    /**
     * Stores the purchase in REV and starts a reporting pass. An empty transaction ID is dropped
     * silently, since it is the key onCompleteReport deletes by.
     */
    public void report(String transactionID, String productID, double usdPrice, Map<String, Object> extra, boolean isSub, boolean isFreeTrial, String userID) {
        mLog.d("ADD", "transactionID", transactionID, "productID", productID, "userID", userID, "usdPrice", usdPrice, "isSub", isSub, "isFreeTrial", isFreeTrial);
        if (Common.isNullOrEmpty(transactionID)) {
            return;
        }
        String extraJson;
        if (extra == null) {
            // A null extra is stored as an empty JSON object, so later parsing always yields a map
            // the publish step can write into.
            extraJson = "{}";
        } else {
            extraJson = JsonUtil.toJson(extra);
        }
        mDB.add(TABLE_REV, new Object[] { transactionID, productID, userID, extraJson, usdPrice, isSub, isFreeTrial });
        doReporting();
    }

    /**
     * Processes pending rows on the pool, one at a time and in order. If the pool rejects the
     * task, this is only logged, and the rows wait for the next report() or onQueryProducts().
     */
    private void doReporting() {
        try {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<Map<String, Object>> data = mDB.queryIfHasNew(TABLE_REV, null);
                    for (int i = 0; data != null && i < data.size(); i++) {
                        // Stops between rows once the pool is shut down; unprocessed rows remain
                        // in REV.
                        if (mThreadPool.isShutdown()) {
                            return;
                        }
                        // When the revenue query is disabled by config, no validation server is
                        // contacted for any row.
                        if (mDisableQueryRevenue) {
                            reportWithLocalInfo(data.get(i));
                        } else {
                            reportWithServerInfo(data.get(i));
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            mLog.d("THREAD", "Exception", e.getMessage());
        }
    }

    /**
     * Deletes the pending row, then records the ID as done so a later copy of it is discarded
     * rather than republished.
     */
    private void onCompleteReport(String transactionID) {
        mDB.delete(TABLE_REV, transactionID);
        mDB.add(TABLE_REV_REPORTED, new Object[] { transactionID });
    }

    /**
     * Publishes from the stored row alone. Any exception, or a null USD price, only gets logged,
     * and the row stays for a retry.
     */
    private void reportWithLocalInfo(Map<String, Object> pendingReport) {
        try {
            String transactionID = ConfigUtil.getString(pendingReport, COLUMN_TRANSACTION_ID);
            String productID = ConfigUtil.getString(pendingReport, COLUMN_PRODUCT_ID);
            Map<String, Object> extra = JsonUtil.parseJsonObject(ConfigUtil.getString(pendingReport, COLUMN_EXTRA));
            double usdPrice = ConfigUtil.getDouble(pendingReport, COLUMN_USD_PRICE);
            // Stored booleans count as true only when the value read back equals Long 1; any other
            // value or type reads as false.
            boolean isFreeTrial = Long.valueOf(1).equals(pendingReport.get(COLUMN_IS_FREE_TRIAL));
            if (mDB.has(TABLE_REV_REPORTED, transactionID)) {
                onCompleteReport(transactionID);
                return;
            }
            // Intro eligibility comes from the caller's saved extra and is true only for a Boolean
            // TRUE under that key.
            boolean isUserEligibleForIntroductoryPrice = Boolean.TRUE.equals(extra.get("isUserEligibleForIntroductoryPrice"));
            mLog.d("REPORT", "transactionID", transactionID, "productID", productID, "isUserEligibleForIntroductoryPrice", isUserEligibleForIntroductoryPrice, "isFreeTrial", isFreeTrial, "usdPrice", usdPrice);
            Double convertedUsdPrice = queryUsdPrice(productID, isUserEligibleForIntroductoryPrice, usdPrice);
            if (convertedUsdPrice != null && publishRevenueEvent(productID, convertedUsdPrice, extra, isFreeTrial, isUserEligibleForIntroductoryPrice, false, transactionID)) {
                onCompleteReport(transactionID);
            }
        } catch (Exception e) {
            mLog.d("REPORT", "Exception", e.getMessage());
        }
    }

    /**
     * Confirms the transaction with the validation service before publishing. It falls back to the
     * local path when isServerSupport rejects the store or endpoints for this row type.
     */
    private void reportWithServerInfo(Map<String, Object> pendingReport) {
        try {
            String transactionID = ConfigUtil.getString(pendingReport, COLUMN_TRANSACTION_ID);
            String userID = ConfigUtil.getString(pendingReport, COLUMN_USER_ID);
            Map<String, Object> extra = JsonUtil.parseJsonObject(ConfigUtil.getString(pendingReport, COLUMN_EXTRA));
            double usdPrice = ConfigUtil.getDouble(pendingReport, COLUMN_USD_PRICE);
            boolean isSub = Long.valueOf(1).equals(pendingReport.get(COLUMN_IS_SUB));
            if (!isServerSupport(isSub)) {
                reportWithLocalInfo(pendingReport);
                return;
            }
            if (mDB.has(TABLE_REV_REPORTED, transactionID)) {
                onCompleteReport(transactionID);
                return;
            }
            mLog.d("REPORT", "transactionID", transactionID, "userID", userID, "isSub", isSub, "usdPrice", usdPrice);
            Map<String, Object> info = queryTransaction(transactionID, isSub, userID);
            // A null result means missing config or a failed request; the row stays for the next
            // pass.
            if (info == null) {
                return;
            }
            String productID = null;
            boolean isTestPurchase = false;
            boolean isFreeTrial = false;
            boolean isUserEligibleForIntroductoryPrice = false;
            if (isSub) {
                // With no renewal object, productID stays null, so publishRevenueEvent returns
                // false and the row stays.
                Map renewal = ConfigUtil.getMap(info, "renewal");
                if (renewal != null) {
                    // A renewal with a non-SUCCESS status or another user's ID completes the row
                    // without publishing, dropping it.
                    if (!isRenewalValid(renewal, userID)) {
                        onCompleteReport(transactionID);
                        return;
                    }
                    isTestPurchase = ConfigUtil.getBoolean(renewal, "isTestPurchase");
                    productID = ConfigUtil.getString(renewal, "productId");
                    isFreeTrial = ConfigUtil.getBoolean(renewal, "isFreeTrial");
                    isUserEligibleForIntroductoryPrice = ConfigUtil.getBoolean(renewal, "isInIntroPeriod");
                }
            } else {
                List iapRecepts;
                // A non-subscription is accepted only with success true and exactly one receipt;
                // anything else leaves productID null.
                if (ConfigUtil.getBoolean(info, "success") && (iapRecepts = ConfigUtil.getList(info, "iapReceipts")) != null && iapRecepts.size() == 1) {
                    Map receipt = (Map)iapRecepts.get(0);
                    isTestPurchase = ConfigUtil.getBoolean(receipt, "isTestPurchase");
                    productID = ConfigUtil.getString(receipt, "productId");
                }
            }
            String errorCode = ConfigUtil.getString(info, "errorCode");
            // A server error keeps the row for retry, except this one exact error code and
            // description pair, which completes the row unpublished.
            if (!Common.isNullOrEmpty(errorCode)) {
                String errorDescription = ConfigUtil.getString(info, "errorDescription");
                mLog.d("REPORT", "transactionID", transactionID, "errorCode", errorCode, "errorDescription", errorDescription);
                if (errorCode.equals("UNKNOWN_ERROR") && errorDescription.equals("Exception while getting renewals for a renewalId - java.lang.NullPointerException")) {
                    onCompleteReport(transactionID);
                }
            } else {
                if (isSub) {
                    mLog.d("REPORT", "transactionID", transactionID, "productID", productID, "isTestPurchase", isTestPurchase, "isInIntroPeriod", isUserEligibleForIntroductoryPrice, "isFreeTrial", isFreeTrial);
                } else {
                    mLog.d("REPORT", "transactionID", transactionID, "productID", productID, "isTestPurchase", isTestPurchase);
                }
                Double convertedUsdPrice = queryUsdPrice(productID, isUserEligibleForIntroductoryPrice, usdPrice);
                if (convertedUsdPrice != null && publishRevenueEvent(productID, convertedUsdPrice, extra, isFreeTrial, isUserEligibleForIntroductoryPrice, isTestPurchase, transactionID)) {
                    onCompleteReport(transactionID);
                }
            }
        } catch (Exception e) {
            mLog.d("REPORT", "Exception", e.getMessage());
        }
    }

    /**
     * Returns the parsed JSON body on HTTP 200 and null on missing config, a transport error, any
     * other status or an exception. Subscriptions need the subscription endpoint, app ID and user
     * ID; purchases need only the receipt endpoint. For example, a purchase with store googleplay
     * and ID abc requests <endpoint>/gvs/v2/receipt/googleplay/ids/abc.
     */
    private Map<String, Object> queryTransaction(String transactionID, boolean isSub, String userID) {
        if (isSub) {
            if (Common.isNullOrEmpty(mGssEndpoint) || Common.isNullOrEmpty(mAppID)) {
                mLog.d("QUERY.TRANSACTION", "Exception", "iapValidation.subscriptionEndpoint and iapValidation.applicationId can't be null.");
                return null;
            }
            if (Common.isNullOrEmpty(userID)) {
                mLog.d("QUERY.TRANSACTION", "Exception", "userID can't be null or empty.");
                return null;
            }
        } else if (Common.isNullOrEmpty(mGvsEndpoint)) {
            mLog.d("QUERY.TRANSACTION", "Exception", "iapValidation.endpoint can't be null.");
            return null;
        }
        String gvsAPIPath = "%s/gvs/v2/receipt/%s/ids/%s";
        String gsDetailAPIPath = "%s/v2/subscription/renewal/game/%s/store/%s/user/%s/renewalId/%s";
        String gvsUrl = String.format(gvsAPIPath, mGvsEndpoint, mStore, transactionID);
        String gsUrl = String.format(gsDetailAPIPath, mGssEndpoint, mAppID, mStore, userID, transactionID);
        try {
            NetworkResponse response = NetworkUtils.sendRequest("GET", new URL(isSub ? gsUrl : gvsUrl), null, null, mTimeout);
            if (response.throwable == null) {
                if (response.code == 200) {
                    return JsonUtil.parseJsonObject(new String(response.body));
                }
                mLog.d("QUERY.TRANSACTION", "statusCode", response.code);
            } else {
                mLog.d("QUERY.TRANSACTION", "Exception", response.throwable.getMessage());
            }
        } catch (Exception e) {
            mLog.d("QUERY.TRANSACTION", "Exception", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the stored price when conversion is disabled. Otherwise it uses the catalog price,
     * or the intro price under the same rule as publishing. A USD price is returned unrounded
     * without a request, and any other currency is sent to the conversion service, whose amount is
     * rounded to cents. Null means an unknown product or a failed lookup, which the callers treat
     * as a reason to retry.
     */
    private Double queryUsdPrice(String productID, boolean isUserEligibleForIntroductoryPrice, double defaultUsdPrice) {
        if (mDisableQueryUsdPrice) {
            return defaultUsdPrice;
        }
        String currencyAPIPath = "%s/gcc/v2/currency?foreignCurrencyCode=%s&foreignCurrencyAmount=%f";
        InAppPurchaseProduct product = mIapImpl != null && mIapImpl.get() != null ? mIapImpl.get().getProduct(productID) : null;
        if (product != null) {
            String locale = product.currencyCode;
            double price = product.price;
            if (product.subscription != null && product.subscription.introductoryPriceCycles > 0 && isUserEligibleForIntroductoryPrice) {
                price = product.subscription.introductoryPrice;
            }
            if ("USD".equals(locale)) {
                mLog.d("QUERY.PRICE", "Locale", locale, "Price", price);
                return price;
            }
            // %f writes six decimals, so 4.99 EUR gives
            // foreignCurrencyCode=EUR&foreignCurrencyAmount=4.990000.
            String url = String.format(currencyAPIPath, mGccEndpoint, locale, price);
            double usdPrice;
            mLog.d("QUERY.PRICE", "Url", url);
            try {
                NetworkResponse response = NetworkUtils.sendRequest("GET", new URL(url), null, null, mTimeout);
                if (response.throwable == null) {
                    if (response.code != 200) {
                        mLog.d("QUERY.PRICE", "statusCode", response.code);
                    } else {
                        Map<String, Object> map = JsonUtil.parseJsonObject(new String(response.body));
                        String errorMessage = ConfigUtil.getString(map, "errorMessage");
                        if (Common.isNullOrEmpty(errorMessage)) {
                            locale = ConfigUtil.getString(map, "localCurrencyCode");
                            usdPrice = ConfigUtil.getDouble(map, "localCurrencyAmount");
                            usdPrice = truncatePrice(usdPrice);
                            mLog.d("QUERY.PRICE", "Locale", locale, "Price", usdPrice);
                            return usdPrice;
                        }
                        mLog.d("QUERY.PRICE", "Error", errorMessage);
                    }
                } else {
                    mLog.d("QUERY.PRICE", "Exception", response.throwable.getMessage());
                }
            } catch (Exception e) {
                mLog.d("QUERY.PRICE", "Exception", e.getMessage());
            }
        } else {
            mLog.d("QUERY.PRICE", "Invalid productId", productID);
        }
        return null;
    }

    /**
     * Subscriptions are server-checked only on googleplay and only with both the subscription
     * endpoint and app ID set. Other purchases are server-checked on googleplay or amazon with the
     * receipt endpoint set.
     */
    private boolean isServerSupport(boolean isSubscription) {
        return isSubscription ?
                (mStore.equals("googleplay") && !Common.isNullOrEmpty(mGssEndpoint) && !Common.isNullOrEmpty(mAppID)) :
                ((mStore.equals("googleplay") || mStore.equals("amazon")) && !Common.isNullOrEmpty(mGvsEndpoint));
    }

    /**
     * Rounds half up to the nearest cent, not down: 3.456 becomes 345.6, then 346, then 3.46.
     */
    private double truncatePrice(double price) {
        return (Math.round(price * 100)) / 100d;
    }

    /**
     * A missing status or userId passes. Only a present value that differs fails: status must be
     * SUCCESS and userId must match the caller's user ID.
     */
    private boolean isRenewalValid(Map<String, Object> renewal, String userID) {
        String renewalStatus = ConfigUtil.getString(renewal, "renewalStatus");
        if (!Common.isNullOrEmpty(renewalStatus) && !renewalStatus.equals("SUCCESS")) {
            return false;
        }
        String renewalUserID = ConfigUtil.getString(renewal, "userId");
        if (!Common.isNullOrEmpty(renewalUserID) && !renewalUserID.equals(userID)) {
            return false;
        }
        return true;
    }
}
