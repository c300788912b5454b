/*
 * Immutable record of one award: product, store, game and user ids, renewal and expiry times as
 * long values, the renewal status, a consumed count and a free-trial flag, all set once in the
 * constructor.
 */
package csdk.gluiap;

/**
 * A subscription renewal that the game may grant once; awardId is what consumePurchase takes.
 */
public class SubscriptionAward {
    public final String awardId;
    public final long renewalTime;
    public final long expiresTime;
    public final String productId;
    public final String store;
    public final String gameId;
    public final String userId;
    public final String renewalStatus;
    /**
     * consumedCount is a long, and the constructor accepts any value, negative ones included.
     */
    public final long consumedCount;
    public final boolean isFreeTrial;

    public SubscriptionAward(String awardId, long renewalTime, long expiresTime, String productId, String store,
                             String gameId, String userId, String renewalStatus, long consumedCount, boolean isFreeTrial) {
        this.awardId = awardId;
        this.renewalTime = renewalTime;
        this.expiresTime = expiresTime;
        this.productId = productId;
        this.store = store;
        this.gameId = gameId;
        this.userId = userId;
        this.renewalStatus = renewalStatus;
        this.consumedCount = consumedCount;
        this.isFreeTrial = isFreeTrial;
    }
}
