/*
 * Bridges the purchase interface to a store that is driven through the listener's generic
 * run(name, command, key/value...) calls, with results coming back through the public on*Callback
 * methods. The connect request is sent from onGameSetListener, and onConnectCallback sets the
 * connected flag that every later request checks first. Query and purchase results go straight to
 * the listener. Consume and restore block the calling thread on the shared Signal until their
 * callback releases it. Product data from a query is cached in two maps: one serves getProduct,
 * and the raw attributes serve isConsumable.
 */
package csdk.gluiap.udp;

import android.app.Activity;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.eventbus.GluIAPEventHandler;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.ConfigUtil;
import csdk.gluiap.util.JsonUtil;
import csdk.gluiap.util.Signal;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class UdpIAPImpl implements IInAppPurchaseImpl {
    @SuppressWarnings("unused")
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Holds the most recently initialised instance; destroy clears it, so getInstance returns null
     * afterwards.
     */
    private static UdpIAPImpl mInstance;
    private Signal mSignal;
    private String mName;
    private IInAppPurchaseImpl.Listener mListener;
    private Map<String, InAppPurchaseProduct> mAvailableProducts;
    private Map<String, Map<String, Object>> mUdpProducts; //used to get consumable property, ProductId->(ProductAttributes->value)
    /**
     * Non-null only while getPurchasedItems is waiting, so that onRestorePurchasesCallback has a
     * result object to append to.
     */
    private PurchasedItems mRestoredItems;
    /**
     * Starts false in init and is set only by onConnectCallback; until then every store request
     * fails or returns early.
     */
    private boolean mConnected;
    private GluIAPEventHandler mEventHandler;
    /**
     * Store value taken from the connect reply and copied into each purchase's JSON under the key
     * "Store".
     */
    private String mChannel;

    /**
     * Set by requestPurchase and read once by onRequestPurchaseCallback, so only one purchase can
     * be outstanding; a second request overwrites the first id.
     */
    private String mPendingPurchaseProductId;

    @Override
    public void init(Activity activity, Listener listener) {
        mInstance = this;
        mSignal = new Signal();
        mName = "udp";
        mListener = listener;
        mAvailableProducts = new ConcurrentHashMap<>();
        mUdpProducts = new HashMap<>();
        mConnected = false;
    }

    @Override
    public void destroy() {
        mSignal.destroy();
        mInstance = null;
    }

    @Override
    public void setUserID(String user_id) {
    }

    @Override
    public void setEventHandler(GluIAPEventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * Does nothing; the connect command is issued by onGameSetListener instead.
     */
    @Override
    public void connect() {}

    @Override
    public void onGameSetListener() {
        mLog.d("CONNECT", "name", mName);
        // The reply arrives in onConnectCallback.
        mListener.run(mName, "connect");
    }

    @Override
    public void queryProducts(List<String> gameProductIds) {
        if (!mConnected) {
            mListener.onQueryProducts(null, Common.createError("UnknownError", "Service is not connected yet"));
            return;
        }
        // The result is delivered asynchronously through onQueryProductsCallback.
        mListener.run(mName, "queryProducts", "productIds", gameProductIds);
    }

    @Override
    public void requestPurchase(InAppPurchaseProduct product, boolean forTesting) {
        if (!mConnected) {
            mListener.onRequestPurchase(product.productId, null, Common.createError("UnknownError", "Service is not connected yet"));
            return;
        }
        // Kept so that a failed reply, which carries no product data, can still be reported
        // against this product id.
        mPendingPurchaseProductId = product.productId;
        mListener.run(mName, "requestPurchase", "productId", product.productId);
    }

    @Override
    public boolean verifyPurchase(String purchaseData, String signature, String key) {
        // Returns true for any input; none of the arguments are read.
        return true;
    }

    @Override
    public synchronized void consumePurchase(String productId, String orderId, Runnable callback) {
        // Products not marked consumable, including ones never returned by a query, complete at
        // once without a store request.
        if (!isConsumable(productId)) {
            callback.run();
            return;
        }

        // Returns without running the callback.
        if (!mConnected) {
            mLog.d("CONSUME.PURCHASE", "Exception", "Service is not connected yet");
            return;
        }

        try {
            // The method is synchronized because mSignal is shared with restore; await returns
            // after onConsumePurchaseCallback calls release.
            mSignal.create(1);
            mListener.run(mName, "consumePurchase", "productId", productId, "transactionId", orderId);

            //wait for callback
            mSignal.await();

            //proceed if no error
            if (mSignal.getError() == null) {
                // A store failure reaches this point as a non-null signal error, and in that case
                // the callback is skipped.
                callback.run();
            }
        } catch (Exception e) {
            mLog.d("CONSUME.PURCHASE", "Exception", e.getMessage());
        }
    }

    @Override
    public boolean hasBeenConsumed(String order_id) {
        // Always reports false, whatever the order id.
        return false;
    }

    @Override
    public void restorePurchases() {
        if (!mConnected) {
            Exception error = Common.createError("UnknownError", "Service is not connected yet");
            mListener.onRestorePurchases(null, error);
            return;
        }

        String[] itemTypes = { Common.ITEM_TYPE_INAPP, Common.ITEM_TYPE_SUBS };
        // Blocks until the restore round trip finishes, then reports the items together with any
        // error stored on them.
        PurchasedItems purchasedItems = getPurchasedItems(itemTypes);
        mListener.onRestorePurchases(purchasedItems, null);
    }

    @Override
    public InAppPurchaseProduct getProduct(String productId) {
        if (productId == null) {
            return null;
        }
        return mAvailableProducts.get(productId);
    }

    /**
     * Sends a restore request and waits on mSignal for each in-app entry in itemTypes, collecting
     * the results through mRestoredItems. Returns null when not connected.
     */
    private synchronized PurchasedItems getPurchasedItems(String[] itemTypes) {
        PurchasedItems purchasedItems = null;
        if (!mConnected) {
            return null;
        }

        try {
            purchasedItems = new PurchasedItems();
            purchasedItems.items = new ArrayList<>();
            // Published so that onRestorePurchasesCallback can fill this same object; the finally
            // block clears it again.
            mRestoredItems = purchasedItems;

            for (int i = 0; i < itemTypes.length; i++) {
                // Only the in-app type sends a request, so the {inapp, subs} pair from
                // restorePurchases makes exactly one round trip.
                if (!Common.ITEM_TYPE_INAPP.equals(itemTypes[i])) {
                    continue;
                }
                mSignal.create(1);
                mListener.run(mName, "restorePurchases");
                mSignal.await();
            }

        } catch (Throwable e) {
            mLog.d("GET.PURCHASED.ITEMS", "Exception", e.getMessage());
            if (mRestoredItems.error == null) {
                mRestoredItems.error = Common.createError("UnknownError", "" + e);
            }
        } finally {
            mRestoredItems = null;
        }

        mLog.d("GET.PURCHASED.ITEMS", "count", purchasedItems.items.size());
        return purchasedItems;
    }

    @Override
    public boolean isConsumable(String productId) {
        // Reads the "Consumable" attribute from the raw product map stored by
        // onQueryProductsCallback. Only a Boolean true counts; the string "true" or a missing
        // attribute gives false.
        if (mUdpProducts.containsKey(productId)) {
            Object consumable = mUdpProducts.get(productId).get("Consumable");
            return Boolean.TRUE.equals(consumable);
        }
        return false;
    }

    public static UdpIAPImpl getInstance() {
        return mInstance;
    }

    //-------------------------------------------------------------
    public void onConnectCallback(boolean success, String code, String json) {
        mLog.d("ON.CONNECT", "success",success ,"message", code, "user", json);
        mChannel = null;
        try {
            if (success) {
                // String concatenation turns a missing "Store" entry into the text "null" instead
                // of a null reference.
                mChannel = "" + JsonUtil.parseJsonObject(json).get("Store");
            }
        } catch (Exception e) {
            mLog.d("GET.CONNECT", "Exception", e.getMessage());
        }

        // Assigned after the parsing step, so a reply that reports success but cannot be parsed
        // still marks the service as connected.
        mConnected = success;
    }

    @SuppressWarnings("unchecked")
    public void onQueryProductsCallback(boolean success, String code, String json) {
        mLog.d("ON.QUERY.PRODUCTS", "success",success ,"message", code, "products", json);

        List<InAppPurchaseProduct> products = new ArrayList<InAppPurchaseProduct>();
        Exception error = null;
        try {
            if (!success) {
                error = Common.createError("StoreError", code);
            } else {
                Map<String, Object> udpHashMap = JsonUtil.parseJsonObject(json);
                // A reply without "Products" yields an empty list, which is reported with a null
                // error.
                List<Object> udpProducts = ConfigUtil.getList(udpHashMap, "Products", Collections.emptyList());
                for (Object obj : udpProducts) {
                    Map<String, Object> prod = (Map<String, Object>)obj;
                    InAppPurchaseProduct gameProduct = new InAppPurchaseProduct(
                            (String)prod.get("ProductId"),
                            (String)prod.get("Title"),
                            (String)prod.get("Description"),
                            convertProductType(prod),
                            getProductPrice(prod),
                            (String)prod.get("Price"),
                            (String)prod.get("Currency"),
                            null);
                    products.add(gameProduct);
                    // The raw attribute map is kept for isConsumable, keyed by the same product id
                    // as the parsed product.
                    mUdpProducts.put(gameProduct.productId, prod);
                    mAvailableProducts.put(gameProduct.productId, gameProduct);
                    if (mEventHandler != null) {
                        mEventHandler.publishProductPrice(gameProduct.productId, gameProduct.priceString);
                    }
                }
            }
        } catch (Exception e) {
            mLog.d("GET.QUERY.PRODUCTS", "Exception", e.getMessage());
            error = Common.createError("UnknownError", e.getMessage());
        }

        // If an exception occurs partway through, the products parsed before it are passed along
        // together with the error.
        mListener.onQueryProducts(products, error);
    }

    public void onRequestPurchaseCallback(boolean success, String code, String json) {
        mLog.d("ON.REQUEST.PURCHASE", "success",success ,"message", code, "purchase", json);

        String productId = mPendingPurchaseProductId;
        // Cleared before parsing, so the pending id is consumed even when the reply fails.
        mPendingPurchaseProductId = null;
        PurchasedItem item = null;
        Exception error = null;

        try {
            if (!success) {
                error = Common.createError("StoreError", code);
            } else {
                // Add the store received on connect to the purchase object.
                Map<String, Object> purchase = JsonUtil.parseJsonObject(json);
                // The parsed map is changed in place before it is converted to JSON, so "Store"
                // appears in both jsonData and data.
                purchase.put("Store", mChannel);
                item = new PurchasedItem();
                item.productId = (String) purchase.get("ProductId");
                item.transactionId = (String) purchase.get("GameOrderId");
                item.jsonData = new JSONObject(purchase);
                item.data = item.jsonData.toString();
                // On success, the product id from the store reply replaces the pending id.
                productId = item.productId;
            }
        } catch (Exception e) {
            mLog.d("GET.REQUEST.PURCHASE", "Exception", e.getMessage());
            error = Common.createError("UnknownError", e.getMessage());
        }
        mListener.onRequestPurchase(productId, item, error);
    }

    public void onRestorePurchasesCallback(boolean success, String code, String json) {
        mLog.d("ON.RESTORE.PURCHASES", "success",success ,"message", code, "purchases", json);

        try {
            if (success) {
               Map<String, Object> udpHashMap = JsonUtil.parseJsonObject(json);
               List<Object> purchases = ConfigUtil.getList(udpHashMap, "Purchases", Collections.emptyList());
                for (Object purchaseObj : purchases) {
                    //Add the store received on connect to the purchase object.
                    Map<String, Object> purchase = (Map<String, Object>)purchaseObj;
                    purchase.put("Store", mChannel);
                    PurchasedItem item = new PurchasedItem();
                    item.productId = (String) purchase.get("ProductId");
                    item.transactionId = (String) purchase.get("GameOrderId");
                    item.jsonData =  new JSONObject(purchase);
                    item.data = item.jsonData.toString();
                    // Appends to the object that the waiting getPurchasedItems will return.
                    mRestoredItems.items.add(item);
                }
            } else {
                mRestoredItems.error = Common.createError("StoreError", code);
            }
        } catch (Exception e) {
            mLog.d("ON.RESTORE.PURCHASES", "Exception", e.getMessage());
            mRestoredItems.error = Common.createError("UnknownError", e.getMessage());
        }

        // Always releases with a null error; restore failures travel in mRestoredItems.error
        // instead of on the signal.
        mSignal.release(null);
    }

    public void onConsumePurchaseCallback(boolean success, String code, String json) {
        mLog.d("ON.CONSUME.PURCHASE", "success",success ,"message", code, "transactionId", json);
        Exception error = null;
        if (!success) {
            error = Common.createError("StoreError", code);
        }
        // Wakes the consumePurchase waiting on mSignal; a non-null error stops its callback from
        // running.
        mSignal.release(error);
    }
    //-------------------------------------------------------------

    private String convertProductType(Map<String, Object> hashMap) {
        Object itemType = hashMap.get("ItemType");
        // Only "inapp" is recognised; any other or missing ItemType gives a null type.
        if (Common.ITEM_TYPE_INAPP.equals(itemType)) {
            return Common.ITEM_TYPE_INAPP;
        } else {
            return null;
        }
    }

    /**
     * Converts the price given in micros to a whole currency amount.
     */
    private Double getProductPrice(Map<String, Object> prod) {
        Double productPrice;
        try {
            // For example, 1990000 micros times 0.000001 gives about 1.99. A missing value fails
            // on unboxing and a non-Long value fails the cast; either way the result is null.
            Long price = (Long) prod.get("PriceAmountMicros");
            productPrice = price * 0.000001;
        } catch (Throwable e) {
            productPrice = null;
            mLog.d("GET.PRODUCT.PRICE", prod, e.getMessage());
        }
        return productPrice;
    }
}
