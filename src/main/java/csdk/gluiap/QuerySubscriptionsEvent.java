package csdk.gluiap;

import java.util.List;

/**
 * A null list means the query failed (see error); an empty list means there is nothing.
 */
public class QuerySubscriptionsEvent {
    public final List<Subscription> subscriptions;
    public final Throwable error;

    /**
     * Both are stored as given; nothing here requires exactly one of subscriptions and error.
     */
    public QuerySubscriptionsEvent(List<Subscription> subscriptions, Throwable error) {
        this.subscriptions = subscriptions;
        this.error = error;
    }
}
