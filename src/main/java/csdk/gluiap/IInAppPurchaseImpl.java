/*
 * Contract for one store back end driven by the purchase layer. init hands it the Activity and a
 * Listener, and then connect, queries, purchases, consumption and restores are requested through
 * it. Results come back through the Listener, with each purchase described as a PurchasedItem.
 */
package csdk.gluiap;

import android.app.Activity;

import csdk.gluiap.eventbus.GluIAPEventHandler;

import java.util.List;

import org.json.JSONObject;

/**
 * A store back end (Google Play, Amazon, UDP).
 */
public interface IInAppPurchaseImpl {

    /**
     * Back-end callbacks: each result method carries its payload and an Exception for the error,
     * and run forwards a tag, a method and its arguments.
     */
    interface Listener {
        void onConnected();

        void onQueryProducts(List<InAppPurchaseProduct> products, Exception error);

        void onRestorePurchases(PurchasedItems items, Exception error);

        void onRequestPurchase(String productId, PurchasedItem item, Exception error);

        void run(String tag, String method, Object... args);
    }

    /**
     * One purchase as the store returned it: raw data with its signature, the ids, and the parsed
     * jsonData.
     */
    class PurchasedItem {
        public String data;
        public String signature;
        public String productId;
        public String transactionId;
        public String userId;
        /**
         * A state the store reported itself (such as purchasePending); it is passed on without
         * validation, so a completed purchase leaves it empty.
         */
        public String state;
        public JSONObject jsonData;
    }

    class PurchasedItems {
        public List<PurchasedItem> items;
        public Exception error;
    }

    void init(Activity activity, Listener listener);

    void setEventHandler(GluIAPEventHandler eventHandler);

    void setUserID(String userID);

    boolean hasBeenConsumed(String transactionId);

    void destroy();

    void connect();

    void onGameSetListener();

    void queryProducts(List<String> productIds);

    void requestPurchase(InAppPurchaseProduct product, boolean isSubscription);

    boolean isConsumable(String productId);

    void consumePurchase(String productId, String transactionId, Runnable onConsumed);

    boolean verifyPurchase(String key, String data, String signature);

    void restorePurchases();

    InAppPurchaseProduct getProduct(String productId);
}
