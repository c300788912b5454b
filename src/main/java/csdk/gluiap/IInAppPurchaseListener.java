package csdk.gluiap;

/**
 * Each query kind has its own callback, while purchases in every state share onPurchaseEvent.
 */
public interface IInAppPurchaseListener {
    void onPurchaseEvent(PurchaseEvent event);

    void onQueryEvent(QueryEvent event);

    void onQuerySubscriptionsEvent(QuerySubscriptionsEvent event);

    void onQuerySubscriptionAwardsEvent(QuerySubscriptionAwardsEvent event);

    void onQueryNotificationsEvent(QueryNotificationsEvent event);

    /**
     * A request to the game's side of a store (the UDP store is driven from there).
     */
    void run(String command, String argument, Object... args);
}
