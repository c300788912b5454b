// Stand-in for the Amazon Appstore IAP PurchasingService (the Appstore is not rebuilt here): it
// answers from StoreStandIn through the registered listener, later on the main thread as the SDK
// does.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    /**
     * Fixed at true here, whereas the Amazon SDK sets it from whether the app actually runs in
     * sandbox mode.
     */
    public static final boolean IS_SANDBOX_MODE = true;

    private static volatile PurchasingListener sListener;

    public static void registerListener(Context context, PurchasingListener listener) {
        sListener = listener;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static RequestId getUserData() {
        final RequestId id = new RequestId();
        post(() -> sListener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL,
                new UserData("standin-user", "US"))));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        final RequestId id = new RequestId();
        final Map<String, Product> products = StoreStandIn.offered(skus);
        final Set<String> unavailable = new HashSet<>(skus);
        unavailable.removeAll(products.keySet());
        post(() -> sListener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                unavailable, products)));
        return id;
    }

    /**
     * Unpaid (FAILED) unless the user owns a receipt of that SKU, which only a test's own call adds.
     */
    public static RequestId purchase(String sku) {
        final RequestId id = new RequestId();
        final Receipt receipt = StoreStandIn.ownedOf(sku);
        post(() -> sListener.onPurchaseResponse(new PurchaseResponse(id, receipt != null
                ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED, receipt)));
        return id;
    }

    /**
     * The reset flag is ignored and all owned receipts come back with hasMore false, whereas the
     * Amazon SDK with reset false returns only purchases since the last call.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId id = new RequestId();
        post(() -> sListener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, StoreStandIn.owned(), false)));
        return id;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        if (fulfillmentResult == FulfillmentResult.FULFILLED) {
            StoreStandIn.fulfil(receiptId);
        }
    }
}
