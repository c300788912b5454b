/*
 * Immutable record of one purchase outcome for IInAppPurchaseListener.onPurchaseEvent; every field
 * is final and set from the constructor arguments in order.
 */
package csdk.gluiap;

import java.util.Map;

/**
 * transactionState is one of purchasePending, purchaseSuccessful, purchaseFailed, purchaseRestored
 * and purchaseRestoreFailed.
 */
public class PurchaseEvent {
    public final String productId;
    public final String transactionState;
    public final String transactionId;
    public final String receipt;
    public final String validationRequestBody;
    /**
     * The constructor does not check these against transactionState, and any of the reference
     * fields may be passed as null.
     */
    public final Throwable error;
    public final Map<String, Object> extra;

    public PurchaseEvent(String productId, String transactionState, String transactionId, String receipt,
                         String validationRequestBody, Throwable error, Map<String, Object> extra) {
        this.productId = productId;
        this.transactionState = transactionState;
        this.transactionId = transactionId;
        this.receipt = receipt;
        this.validationRequestBody = validationRequestBody;
        this.error = error;
        this.extra = extra;
    }
}
