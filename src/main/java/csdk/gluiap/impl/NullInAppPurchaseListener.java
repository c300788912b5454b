/*
 * Implements the listener with empty bodies, so callers can always hold a listener instead of
 * checking for null.
 */
package csdk.gluiap.impl;

import csdk.gluiap.IInAppPurchaseListener;
import csdk.gluiap.PurchaseEvent;
import csdk.gluiap.QueryEvent;
import csdk.gluiap.QueryNotificationsEvent;
import csdk.gluiap.QuerySubscriptionAwardsEvent;
import csdk.gluiap.QuerySubscriptionsEvent;

/**
 * Listener that ignores every callback, used while the game has set none.
 */
public class NullInAppPurchaseListener implements IInAppPurchaseListener {
    /**
     * One shared instance is enough, since it has no state.
     */
    public static final IInAppPurchaseListener INSTANCE = new NullInAppPurchaseListener();

    @Override
    public void onPurchaseEvent(PurchaseEvent event) {
    }

    @Override
    public void onQueryEvent(QueryEvent event) {
    }

    @Override
    public void onQuerySubscriptionsEvent(QuerySubscriptionsEvent event) {
    }

    @Override
    public void onQuerySubscriptionAwardsEvent(QuerySubscriptionAwardsEvent event) {
    }

    @Override
    public void onQueryNotificationsEvent(QueryNotificationsEvent event) {
    }

    /**
     * Commands are ignored as well.
     */
    @Override
    public void run(String command, String argument, Object... args) {
    }
}
