/*
 * Adapts the SKU-based Play Billing calls to the BillingApiController contract.
 * queryProductCatalog asks the store for the given ids twice, once as one-time products and once
 * as subscriptions. It caches each returned SkuDetails in mAvailableSkus, and puts each converted
 * InAppPurchaseProduct into the product map passed to the constructor. createBillingFlowParams
 * later reads mAvailableSkus, so it finds details only for ids that an earlier catalog query
 * returned.
 */
package csdk.gluiap.googlev3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;
import csdk.gluiap.util.Common;
import csdk.gluiap.util.Signal;
import csdk.gluiap.util.log.YLogger;
import csdk.gluiap.util.log.YLoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LegacySkuBillingApiController implements BillingApiController {

    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    /**
     * Tracks the pending asynchronous queries: it is created with one slot per query, each
     * listener releases it once with an error or null, and queryProductCatalog awaits it before
     * returning.
     */
    private final Signal mSignal;
    /**
     * Shared with the caller; this class adds or overwrites entries by product id and never
     * removes them.
     */
    private final Map<String, InAppPurchaseProduct> mAvailableProducts;
    /**
     * Keyed by SKU id, because createBillingFlowParams needs the SkuDetails object itself rather
     * than the converted product.
     */
    private final Map<String, SkuDetails> mAvailableSkus;

    public LegacySkuBillingApiController(Signal signal, Map<String, InAppPurchaseProduct> availableProducts) {
        mSignal = signal;
        mAvailableProducts = availableProducts;
        mAvailableSkus = new ConcurrentHashMap<>();
    }

    @Override
    public List<InAppPurchaseProduct> queryProductCatalog(BillingClient client, List<String> productIds) throws Exception {
        final List<InAppPurchaseProduct> ret = new ArrayList<>();
        // The same id list is sent once per type, so each id is matched whichever type it has.
        final String[] skuTypes = {BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS};
        // Sized to match the two listeners created below, one release per query.
        mSignal.create(skuTypes.length);
        for (int i = 0; i < skuTypes.length; i++) {
            final String skuType = skuTypes[i];
            client.querySkuDetailsAsync(
                    SkuDetailsParams.newBuilder()
                            .setSkusList(productIds)
                            .setType(skuType)
                            .build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                            final int responseCode = billingResult.getResponseCode();
                            if (responseCode == BillingClient.BillingResponseCode.OK) {
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    final String productId = skuDetails.getSku();
                                    mAvailableSkus.put(productId, skuDetails);
                                    mLog.d("QUERY.PRODUCT.CATALOG", "skuDetails", skuDetails);
                                    final InAppPurchaseProduct.Subscription subscription;
                                    if (BillingClient.SkuType.SUBS.equals(skuDetails.getType())) {
                                        subscription =
                                                new InAppPurchaseProduct.Subscription(skuDetails.getSubscriptionPeriod(),
                                                        skuDetails.getFreeTrialPeriod(),
                                                        skuDetails.getIntroductoryPriceAmountMicros() != 0 ? skuDetails.getIntroductoryPriceAmountMicros() * 0.000001 : null,
                                                        skuDetails.getIntroductoryPrice(),
                                                        skuDetails.getIntroductoryPricePeriod(),
                                                        skuDetails.getIntroductoryPriceCycles());
                                    } else {
                                        subscription = null;
                                    }
                                    final InAppPurchaseProduct product =
                                            new InAppPurchaseProduct(
                                                    productId,
                                                    skuDetails.getTitle(),
                                                    skuDetails.getDescription(),
                                                    skuDetails.getType(),
                                                    getProductPrice(skuDetails),
                                                    skuDetails.getPrice(),
                                                    skuDetails.getPriceCurrencyCode(),
                                                    subscription);
                                    mLog.d("QUERY.PRODUCT.CATALOG", "product", product);
                                    mAvailableProducts.put(productId, product);
                                    ret.add(product);
                                }
                            }
                            Exception error = null;
                            // BILLING_UNAVAILABLE is not reported as an error: that type
                            // contributes no products and the release carries null.
                            if ((responseCode != BillingClient.BillingResponseCode.OK) && (responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE)) {
                                error = Common.createError("StoreError", BillingUtils.getBillingResult(billingResult));
                            }
                            // Reached on both the success and the failure path, so each query
                            // releases exactly once.
                            mSignal.release(error);
                        }
                    });
        }
        mSignal.await();
        return ret;
    }

    @Override
    public BillingFlowParams.Builder createBillingFlowParams(InAppPurchaseProduct product) {
        // This is null when no earlier queryProductCatalog call returned the id; the builder
        // receives it unchanged.
        final SkuDetails skuDetails = mAvailableSkus.get(product.productId);
        return BillingFlowParams.newBuilder().setSkuDetails(skuDetails);
    }

    @Override
    public BillingFlowParams.SubscriptionUpdateParams.Builder createSubscriptionUpdateParams(IInAppPurchaseImpl.PurchasedItem oldPurchase) {
        // The old purchase's transactionId serves as the purchase token being replaced.
        return BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldSkuPurchaseToken(oldPurchase.transactionId);
    }

    @Override
    public List<String> getProductIds(Purchase purchase) {
        return purchase.getSkus();
    }

    /**
     * Converts the original price from micros, so 4990000 gives 4.99. Any Throwable is logged with
     * the SKU and its display price and yields null, so one bad SKU does not fail the whole
     * catalog query.
     */
    private Double getProductPrice(SkuDetails skuDetails) {
        Double productPrice = null;
        try {
            productPrice = skuDetails.getOriginalPriceAmountMicros() * 0.000001;
        } catch (Throwable e) {
            mLog.d("GET.PRODUCT.PRICE", skuDetails.getSku() + ": " + skuDetails.getPrice(), e.getMessage());
        }
        return productPrice;
    }
}
