package csdk.gluiap;

/**
 * An active subscription of the user, as the subscription server lists it; dates in ms.
 */
public class Subscription {
    public final String productId;
    public final long purchaseDate;
    public final long expiresDate;
    public final boolean isFreeTrial;

    /**
     * Both dates use the same unit, so expiresDate - purchaseDate is the period in ms; 30 days
     * gives 2592000000.
     */
    public Subscription(String productId, long purchaseDate, long expiresDate, boolean isFreeTrial) {
        this.productId = productId;
        this.purchaseDate = purchaseDate;
        this.expiresDate = expiresDate;
        this.isFreeTrial = isFreeTrial;
    }
}
