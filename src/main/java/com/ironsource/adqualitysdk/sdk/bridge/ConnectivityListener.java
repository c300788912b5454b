/*
 * On each network change, clears everything queued on the EventManager's handler and posts one
 * RetryTask, so a burst of changes collapses into a single pending retry.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class ConnectivityListener implements NetworkMonitor.StateListener {
    final EventManager eventManager;
    private boolean retryOnFailure;

    ConnectivityListener(EventManager eventManager, boolean retryOnFailure) {
        this.eventManager = eventManager;
        this.retryOnFailure = retryOnFailure;
    }

    @Override
    public final void onNetworkChanged(int networkState) {
        EventManager.getHandler(eventManager).removeCallbacksAndMessages(null);
        // The retry runs at once unless the network is unavailable and retryOnFailure is false; in
        // that case it waits the manager's retry delay.
        EventManager.getHandler(eventManager).postDelayed(new RetryTask(this), !EventManager.isNetworkAvailable(eventManager, networkState) && !retryOnFailure ? EventManager.getRetryDelay(eventManager) : 0L);
    }
}
