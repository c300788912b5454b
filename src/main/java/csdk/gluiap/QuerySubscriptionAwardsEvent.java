package csdk.gluiap;

import java.util.List;

/**
 * A null list means the query failed (see error); an empty list means there is nothing.
 */
public class QuerySubscriptionAwardsEvent {
    public final List<SubscriptionAward> awards;
    public final Throwable error;

    /**
     * Both are stored as given; nothing here requires exactly one of awards and error.
     */
    public QuerySubscriptionAwardsEvent(List<SubscriptionAward> awards, Throwable error) {
        this.awards = awards;
        this.error = error;
    }
}
