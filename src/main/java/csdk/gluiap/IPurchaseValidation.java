package csdk.gluiap;

import java.util.concurrent.ExecutorService;

/**
 * Receipt checks by the validation server; a null executor runs the request on the calling thread.
 */
public interface IPurchaseValidation {
    /**
     * Results come only through listener; with a null executor, it may run before this call
     * returns.
     */
    void ValidatePurchase(String purchaseJson, boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor);

    void ConsumePurchase(String purchaseJson, String purchaseToken, boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor);

    void GetSubscriptionAwards(String userId, IPurchaseValidationListener listener, ExecutorService executor);

    void GetSubscriptions(String userId, IPurchaseValidationListener listener, ExecutorService executor);
}
