package csdk.gluiap.impl;

import csdk.gluiap.IPurchaseValidation;
import csdk.gluiap.IPurchaseValidationListener;
import csdk.gluiap.util.Common;

import java.util.concurrent.ExecutorService;

/**
 * Used when validation is disabled in config. It validates nothing: every call answers at once with
 * an error, so no purchase is granted without the validation server.
 */
public class DummyPurchaseValidation implements IPurchaseValidation {

    /**
     * A null listener gets no answer at all. Otherwise the error arrives synchronously on the
     * caller's thread, and the executor is never used.
     */
    private static void fail(IPurchaseValidationListener listener) {
        if (listener != null) {
            listener.onResponse(Common.createError("RequestError", "validation is disabled"), null);
        }
    }

    /**
     * Answers before returning, so a caller must be ready for the callback inside this call.
     */
    @Override
    public void ValidatePurchase(String purchaseJson, boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor) {
        fail(listener);
    }

    @Override
    public void ConsumePurchase(String purchaseJson, String purchaseToken, boolean isSubscription, IPurchaseValidationListener listener, ExecutorService executor) {
        fail(listener);
    }

    @Override
    public void GetSubscriptionAwards(String userId, IPurchaseValidationListener listener, ExecutorService executor) {
        fail(listener);
    }

    @Override
    public void GetSubscriptions(String userId, IPurchaseValidationListener listener, ExecutorService executor) {
        fail(listener);
    }
}
