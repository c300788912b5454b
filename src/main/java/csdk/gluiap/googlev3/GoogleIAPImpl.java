/*
 * Handles in-app purchases through the Google Play billing AIDL service. init must run first,
 * because it sets the context, package name, listener and product cache that the other methods
 * use. connect binds the service; onServiceConnected stores the binder, checks billing support for
 * the inapp and subs types and calls onConnected, and a disconnect clears the binder and binds
 * again. Until the binder is set, getService returns null and operations return early or return
 * empty results. Product queries call getSkuDetails in batches and fill mAvailableProducts. A
 * purchase launches a buy intent from a helper activity, then verifies and parses the result for
 * the Listener; restore reads getPurchases page by page.
 */
package csdk.gluiap.googlev3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.vending.billing.IInAppBillingService;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.OnActivityResultHelperActivity;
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

public class GoogleIAPImpl implements IInAppPurchaseImpl, ServiceConnection {
    /**
     * Passed to startIntentSenderForResult and checked again in onActivityResult, which ignores
     * results that carry any other code.
     */
    public static final int REQUEST_CODE_PURCHASE = 1001;

    /**
     * Each getSkuDetails call gets at most this many ids; queryProducts splits longer lists into
     * batches.
     */
    private static final int MAX_SKUS_PER_GET_SKU_DETAILS = 20;

    private static final int GOOGLE_IAB_API_VERSION = 3;
    /**
     * Used only for getBuyIntentToReplaceSkus, when a purchase replaces an existing product; the
     * other service calls use version 3.
     */
    private static final int GOOGLE_IAB_SUBSCRIPTION_UPGRADE_API_VERSION = 5;

    private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());
    private final String mPublicKey;
    /**
     * Ids listed here are non-consumable, and every other id, unknown ones included, counts as
     * consumable (see isConsumable).
     */
    private final Set<String> mNonConsumableProducts;

    private IInAppBillingService mService;
    private Activity mActivity;
    private GluIAPEventHandler mEventHandler;
    private Context mApplicationContext;
    private String mPackageName;
    private Listener mListener;
    /**
     * Filled by queryStoreItemsImpl and checked first by getProduct; it is created in init, so it
     * is null before init runs.
     */
    private Map<String, InAppPurchaseProduct> mAvailableProducts;

    public GoogleIAPImpl(String publicKey, Set<String> nonConsumableProducts) {
        mPublicKey = publicKey;
        mNonConsumableProducts = nonConsumableProducts;
    }

    //
    // IInAppPurchaseImpl
    //

    @Override
    public void init(Activity activity, Listener listener) {
        mActivity = activity;
        mApplicationContext = mActivity.getApplicationContext();
        mPackageName = mActivity.getPackageName();
        mListener = listener;
        // Each init creates a new, empty cache, so products cached before the call are dropped.
        mAvailableProducts = new ConcurrentHashMap<>();
    }

    @Override
    public void destroy() {
        // Unbinds the connection made by connect; mService keeps its last value.
        mApplicationContext.unbindService(this);
    }

    @Override
    public void onGameSetListener() {}

    @Override
    public void setEventHandler(GluIAPEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    @Override
    public void connect() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // Binding is asynchronous: the binder arrives in onServiceConnected, and getService
        // returns null until then.
        mApplicationContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void queryProducts(List<String> productIDs) {
        List<InAppPurchaseProduct> products = new ArrayList<>();
        boolean error = false;
        int idx = 0;
        int count = productIDs.size();
        while (idx < count) {
            // Example: 45 ids give the batches 0 to 20, 20 to 40 and 40 to 45, because the end of
            // each sublist is capped at count.
            List<InAppPurchaseProduct> p = queryStoreItemsImpl(productIDs.subList(idx, Math.min(idx + MAX_SKUS_PER_GET_SKU_DETAILS, count)));
            if (p == null) {
                error = true;
                // A null batch means queryStoreItemsImpl already reported the error, so nothing
                // more is sent here and products from earlier batches are dropped.
                break;
            }
            products.addAll(p);
            idx += MAX_SKUS_PER_GET_SKU_DETAILS;
        }

        if (!error) {
            // The listener gets every collected product in one call; the list is empty for an
            // empty id list or when the service is not bound.
            mListener.onQueryProducts(products, null);
        }
    }

    @Override
    public void requestPurchase(InAppPurchaseProduct product, boolean personalizedOffersCheckboxShown, String oldProductID) {
        requestPurchaseImpl(product, personalizedOffersCheckboxShown, oldProductID);
    }

    @Override
    public boolean consumePurchase(String productID, String transactionID) {
        // A non-consumable product is never sent to the store and counts as a successful consume.
        boolean success = true;
        try {
            if (isConsumable(productID)) {
                success = doConsumeWithStore(transactionID);
            }
        } catch (Exception e) {
            mLog.e("CONSUME.STORE.FAILED", "transactionId", transactionID);
            success = false;
        }
        return success;
    }

    @Override
    public void restorePurchases() {
        restorePurchasesImpl();
    }

    @Override
    public InAppPurchaseProduct getProduct(String productID) {
        // The cache is checked first. On a miss, a query for the single id runs, which fills the
        // cache and reports any failure through onQueryProducts.
        InAppPurchaseProduct p = mAvailableProducts.get(productID);
        if (p == null) {
            List<InAppPurchaseProduct> products = queryStoreItemsImpl(Collections.singletonList(productID));
            if (products != null && !products.isEmpty()) {
                p = products.get(0);
            }
        }
        return p;
    }

    @Override
    public boolean verifyPurchase(String key, String data, String signature) {
        return Security.verifyPurchase(key, data, signature);
    }

    @Override
    public boolean isConsumable(String productID) {
        return !mNonConsumableProducts.contains(productID);
    }

    @Override
    public PurchasedItems getPurchasedItems(String[] types) {
        IInAppBillingService service = getService();
        // Returns null, not an empty result, when the service is not bound.
        if (service == null) return null;

        PurchasedItems result = new PurchasedItems();
        result.items = new ArrayList<>();
        try {
            for (String type : types) {
                String continuationToken = null;
                // Each type is read page by page: the continuation token from one reply goes into
                // the next getPurchases call until the token comes back null or empty.
                do {
                    Bundle bundle = service.getPurchases(GOOGLE_IAB_API_VERSION, mPackageName, type, continuationToken);
                    continuationToken = bundle.getString("INAPP_CONTINUATION_TOKEN");
                    long responseCode = IABUtils.getResponseCodeFromBundle(bundle);
                    boolean error = false;
                    if (responseCode != 0 ||
                        !bundle.containsKey("INAPP_PURCHASE_ITEM_LIST") ||
                        !bundle.containsKey("INAPP_PURCHASE_DATA_LIST") ||
                        !bundle.containsKey("INAPP_DATA_SIGNATURE_LIST"))
                    {
                        error = true;
                    }

                    // A bad reply on any page ends the whole call, returning the items gathered so
                    // far together with the error.
                    if (error) {
                        result.error = Common.createError("StoreError", IABUtils.getResponseDesc(responseCode));
                        return result;
                    }

                    List<String> dataList = Common.getList(bundle, "INAPP_PURCHASE_DATA_LIST", Collections.emptyList());
                    List<String> signatureList = Common.getList(bundle, "INAPP_DATA_SIGNATURE_LIST", Collections.emptyList());
                    for (int i = 0; i<dataList.size(); ++i) {
                        PurchasedItem item = new PurchasedItem();
                        item.data = dataList.get(i);
                        // Each signature is read at the same index as its data entry, so the
                        // signature list must be at least as long as the data list.
                        item.signature = signatureList.get(i);

                        try {
                            item.jsonData = new JSONObject(item.data);
                            item.productId = item.jsonData.optString("productId");
                            // The purchase token serves as the transaction id and is null when the
                            // field is absent.
                            item.transactionId = item.jsonData.optString("purchaseToken", null);
                        } catch (JSONException e) {
                            // Unparsable data is still added, with jsonData, productId and
                            // transactionId left unset.
                            mLog.d("GET.PURCHASED.ITEMS", "JSONException", item.data);
                        }

                        result.items.add(item);
                    }
                } while(!TextUtils.isEmpty(continuationToken));
            }
        } catch (RemoteException e) {
            result.error = e;
        }

        mLog.d("GET.PURCHASED.ITEMS", "count", result.items.size());
        return result;
    }

    //
    // Private
    //

    private List<InAppPurchaseProduct> queryStoreItemsImpl(@NonNull List<String> productIDs) {
        IInAppBillingService service = getService();
        if (service == null) {
            // Without a service the result is an empty list, not null, so callers see no products
            // and no error is reported.
            return new ArrayList<>();
        }

        Bundle bundle = new Bundle();
        // The same id list is sent once for inapp and once for subs, and the replies from both are
        // merged into one list.
        bundle.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productIDs));

        try {
            long responseCode;
            List<InAppPurchaseProduct> products = new ArrayList<>();
            String[] types = new String[]{"inapp", "subs"};
            for (String type : types) {
                Bundle reply = service.getSkuDetails(GOOGLE_IAB_API_VERSION, mPackageName, type, bundle);
                responseCode = IABUtils.getResponseCodeFromBundle(reply);
                // item unavailable for this type
                if (responseCode == 3) {
                    continue;
                }

                // Any other non-zero code, or a reply without DETAILS_LIST, aborts the whole
                // query: the error goes to onQueryProducts here, and null tells the caller it has
                // already been reported.
                if (responseCode != 0 ||
                    !reply.containsKey("DETAILS_LIST"))
                {
                    Exception error = Common.createError("StoreError", IABUtils.getResponseDesc(responseCode));
                    mListener.onQueryProducts(null, error);
                    return null;
                }

                List<String> infoList = Common.getList(reply, "DETAILS_LIST", Collections.emptyList());
                for (String info : infoList) {
                    InAppPurchaseProduct product = inAppProductFromJson(info);
                    products.add(product);
                    // Each product is cached by id, and its price string is published when an
                    // event handler has been set.
                    mAvailableProducts.put(product.productId, product);
                    if (mEventHandler != null) {
                        mEventHandler.publishProductPrice(product.productId, product.priceString);
                    }
                }
            }

            return products;
        } catch (Throwable e) {
            Exception error = Common.createError("UnknownError", "" + e);
            mListener.onQueryProducts(null, error);
            return null;
        }
    }

    private void requestPurchaseImpl(InAppPurchaseProduct product, boolean personalizedOffersCheckboxShown, String oldProductID) {
        IInAppBillingService service = getService();
        // Without a service the purchase request returns without calling the listener.
        if (service == null) return;
        try {
            String productID = product.productId;
            Bundle buyIntentBundle = getPurchaseIntent(service, product, personalizedOffersCheckboxShown, oldProductID);
            if (buyIntentBundle == null) return;

            long responseCode = IABUtils.getResponseCodeFromBundle(buyIntentBundle);
            if (responseCode != 0) {
                Exception error  = Common.createError("StoreError", IABUtils.getResponseDesc(responseCode));
                mListener.onRequestPurchase(productID, null, error);
            } else {
                // BUY_INTENT holds the PendingIntent whose sender is later started for a result
                // from the helper activity.
                final PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                OnActivityResultHelperActivity.ActivityForResultStarter starter = new OnActivityResultHelperActivity.ActivityForResultStarter() {
                    @Override
                    public void start(Activity activity) {
                        try {
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
                        } catch (IntentSender.SendIntentException e) {
                            throw Common.propagate(e);
                        }
                    }
                };

                // The id depends only on this instance, so every purchase from the same
                // GoogleIAPImpl registers under the same id.
                String requestID = "GoogleIAP-" + this.hashCode();

                // The starter and callback are registered under the id, and the helper activity is
                // started with that id in its "id" extra. The callback hands the result to
                // onActivityResult along with the product id captured here.
                OnActivityResultHelperActivity.register(requestID, starter, new OnActivityResultHelperActivity.Callback() {
                    @Override
                    public void onActivityResult(int req, int res, Intent intent) {
                        GoogleIAPImpl.this.onActivityResult(req, res, intent, productID);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Exception error = Common.createError("StoreError", e.getMessage());
                        mListener.onRequestPurchase(productID, null, error);
                    }
                });

                Intent intent = new Intent(mApplicationContext, OnActivityResultHelperActivity.class);
                intent.putExtra("id", requestID);
                mActivity.startActivity(intent);
            }

        } catch (Throwable e) {
            Exception error = Common.createError("UnknownError", "" + e);
            // Any Throwable while getting or launching the buy intent reaches the listener as
            // UnknownError for this product.
            mListener.onRequestPurchase(product.productId, null, error);
        }
    }

    private boolean doConsumeWithStore(String purchaseToken) {
        IInAppBillingService service = getService();
        if (service == null) return false;
        try {
            int response = service.consumePurchase(GOOGLE_IAB_API_VERSION, mPackageName, purchaseToken);
            mLog.d("CONSUME.STORE.RESPONSE", "m", IABUtils.getResponseDesc(response), "transactionId", purchaseToken);
            // Codes 0, 5 and 8 all reach return true, the last two after an error log; every other
            // code returns false.
            switch (response) {
            case 0:
                mLog.d("CONSUME.STORE.SUCCESS", "transactionId", purchaseToken);
                break;
            case 5:
                mLog.e("CONSUME.STORE.FAILED", "m", "Developer error", "transactionId", purchaseToken);
                break;
            case 8:
                mLog.e("CONSUME.STORE.FAILED", "m", "Invalid transaction ID", "transactionId", purchaseToken);
                break;
            default:
                return false;
            }

            return true;
        } catch (RemoteException e) {
            // no retry
            String message = String.format("Unable to consume %s. Remote exception %s", purchaseToken, e.getMessage());
            mLog.e("CONSUME.STORE.FAILED", "m", message, "transactionId", purchaseToken);
            return false;
        }
    }

    private void restorePurchasesImpl() {
        IInAppBillingService service = getService();
        if (service == null) return;
        String[] types = {"inapp", "subs"};
        PurchasedItems items = getPurchasedItems(types);
        // items is null if the service went away after the check, and a store error travels in
        // items.error, because the second argument is always null here.
        mListener.onRestorePurchases(items, null);
    }

    private InAppPurchaseProduct inAppProductFromJson(String details) throws JSONException {
        JSONObject json = new JSONObject(details);
        Double priceAmount = null;
        if (!json.isNull("price_amount_micros")) {
            // Micros become currency units, so 1990000 micros gives 1.99; the amount stays null
            // when the field is missing or JSON null.
            priceAmount = (double)json.getLong("price_amount_micros") * 0.000001;
        }

        String type = json.optString("type");
        InAppPurchaseProduct.Subscription subscription = null;
        // Subscription details are built only for the subs type, and other products get null.
        if ("subs".equals(type)) {
            Double introductoryPriceAmount = null;
            if (!json.isNull("introductoryPriceAmountMicros")) {
                introductoryPriceAmount = (double)json.getLong("introductoryPriceAmountMicros") * 0.000001;
            }

            subscription = new InAppPurchaseProduct.Subscription(
                    json.optString("subscriptionPeriod"),
                    json.optString("freeTrialPeriod"),
                    introductoryPriceAmount,
                    json.optString("introductoryPrice"),
                    json.optString("introductoryPricePeriod"),
                    json.optInt("introductoryPriceCycles"));
        }

        return new InAppPurchaseProduct(
                json.optString("productId"),
                json.optString("title"),
                json.optString("description"),
                type,
                priceAmount,
                json.optString("price"),
                json.optString("price_currency_code"),
                subscription);
    }

    private Bundle getPurchaseIntent(IInAppBillingService service, InAppPurchaseProduct product, boolean personalizedOffersCheckboxShown, String oldProductId) throws Exception {
        String productID = product.productId;
        String type = product.type;
        JSONObject extraData = new JSONObject();

        if (!personalizedOffersCheckboxShown) {
            // managedContent is true for non-consumables; when the personalized-offers checkbox
            // was shown, extraData stays an empty object.
            extraData.put("managedContent", !isConsumable(productID));
        }

        Bundle buyIntentBundle;
        // A non-null old id asks to replace that product through API version 5; otherwise a plain
        // buy intent is requested with version 3.
        if (oldProductId != null) {
            mLog.d("GET.PURCHASE.INTENT", "getBuyIntentToReplaceSkus", oldProductId + " -> " + productID);
            buyIntentBundle = service.getBuyIntentToReplaceSkus(
                GOOGLE_IAB_SUBSCRIPTION_UPGRADE_API_VERSION, mPackageName,
                Collections.singletonList(oldProductId),
                productID, type, extraData.toString());
        } else {
            mLog.d("GET.PURCHASE.INTENT", "getBuyIntent", productID);
            buyIntentBundle = service.getBuyIntent(3, mPackageName, productID, type, extraData.toString());
        }

        if (buyIntentBundle == null) {
            throw new Exception("failed to get buy intent");
        }
        return buyIntentBundle;
    }

    private void onActivityResult(int requestCode, int resultCode, Intent intent, String productID) {
        // Results carrying other request codes return without calling the listener.
        if (requestCode != REQUEST_CODE_PURCHASE) {
            return;
        }
        if (intent == null) {
            Exception error = Common.createError("StoreError", "Activity result is null");
            mListener.onRequestPurchase(productID, null, error);
            return;
        }

        int response = IABUtils.getResponseCodeFromIntent(intent);
        String data = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

        // Success needs RESULT_OK, response 0, and both data and signature. The signature is
        // checked against mPublicKey before the data is parsed.
        if (resultCode == Activity.RESULT_OK && response == 0 && data != null && signature != null) {
            try {
                boolean validSignature = verifyPurchase(mPublicKey, data, signature);
                if (!validSignature) {
                    Exception error = Common.createError("StoreError", "Invalid receipt");
                    mListener.onRequestPurchase(productID, null, error);
                    return;
                }

                JSONObject jsonData = new JSONObject(data);
                String transactionID = jsonData.optString("purchaseToken", null);

                // getProduct may run a store query here when the product is not cached.
                InAppPurchaseProduct product = getProduct(productID);
                if (product == null) {
                    Exception error = Common.createError("StoreError", productID + " is not available");
                    mListener.onRequestPurchase(productID, null, error);
                    return;
                }

                PurchasedItem item = new PurchasedItem();
                item.data = data;
                item.signature = signature;
                item.jsonData = jsonData;
                item.productId = productID;
                item.transactionId = transactionID;

                mListener.onRequestPurchase(productID, item, null);
            } catch (JSONException e) {
                Exception error = Common.createError("ResponseError", e.getMessage());
                mListener.onRequestPurchase(productID, null, error);
            }
        } else if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
            String message = IABUtils.getResponseDesc(response);
            mLog.d("PURCHASE.ERROR", "m", "Response: " + message);
            Exception error = Common.createError("StoreError", message);
            mListener.onRequestPurchase(productID, null, error);
        } else {
            String message = IABUtils.getResponseDesc(response);
            mLog.d("PURCHASE.FAILED", "m", "ResultCode: " + resultCode + " Response: " + message);
            Exception error = Common.createError("StoreError", message);
            mListener.onRequestPurchase(productID, null, error);
        }
    }

    private IInAppBillingService getService() {
        return mService;
    }

    private void setService(IInAppBillingService service) {
        mService = service;
    }

    //
    // ServiceConnection
    //

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mLog.d("SERVICE.DISCONNECTED", "name", name);
        setService(null);
        // Binding again at once restores the service later, and calls made before it reconnects
        // find no service.
        connect();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mLog.d("SERVICE.CONNECTED", "name", name, "service", service);
        IInAppBillingService myService = IInAppBillingService.Stub.asInterface(service);
        // The binder is stored before the support checks, so it stays usable even if they throw.
        setService(myService);
        try {
            String[] types = {"inapp", "subs"};
            for (String type : types) {
                int response = myService.isBillingSupported(GOOGLE_IAB_API_VERSION, mPackageName, type);
                if (response != 0) {
                    // An unsupported type is only logged, and onConnected is still called.
                    mLog.w("BILLING.NOT.SUPPORTED", type + " status", IABUtils.getResponseDesc(response));
                }
            }

            mListener.onConnected();
        } catch (Exception e) {
            // An exception from the checks skips onConnected and is only logged.
            mLog.d("SERVICE.CONNECTED", "Exception", Log.getStackTraceString(e));
        }
    }
}
