package csdk.gluads;

/**
 * Callbacks from the advertising backends to the app.
 */
public interface IAdvertisingListener {
    /**
     * NullAdvertisingListener ignores all of these callbacks.
     */
    void onCustomActionReceived(CustomAction action);
    void onPlacementEvent(PlacementEvent event);
    void onRewardReceived(Reward reward);
}
