/*
 * Listener handed to the manager's helper while it is not connected; when the helper calls
 * onLoaded, it unregisters itself and resubmits the stored listener and source through
 * ReportManager.runTaskOf.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class LoadCallback implements Callback {
    private Listener listener;

    private LoadTask outer;

    private ReportManager.DecodeState2 task;

    LoadCallback(LoadTask loadTask, Listener listener, ReportManager.DecodeState2 source) {
        this.outer = loadTask;
        this.listener = listener;
        this.task = source;
    }

    @Override
    public final void onLoaded() {
        // Removing itself before resubmitting means this callback stays registered until the
        // helper reports a load.
        ReportManager.helperOf(this.outer.reportManager).removeListener(this);
        ReportManager.runTaskOf(this.outer.reportManager, this.listener, this.task);
    }
}
