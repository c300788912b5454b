package csdk.gluiap.googlev3;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import csdk.gluiap.IInAppPurchaseImpl;
import csdk.gluiap.InAppPurchaseProduct;

import java.util.List;

/**
 * The parts of Play Billing that differ between billing API versions: the catalog query and the
 * purchase flow's parameters.
 */
public interface BillingApiController {
    List<InAppPurchaseProduct> queryProductCatalog(BillingClient client, List<String> productIds) throws Exception;

    BillingFlowParams.Builder createBillingFlowParams(InAppPurchaseProduct product);

    /**
     * Builds the parameters that let a new subscription replace oldPurchase.
     */
    BillingFlowParams.SubscriptionUpdateParams.Builder createSubscriptionUpdateParams(IInAppPurchaseImpl.PurchasedItem oldPurchase);

    /**
     * A purchase can name several product ids; GoogleIAPImpl2 uses only the first.
     */
    List<String> getProductIds(Purchase purchase);
}
