/*
 * Runs EventManager.flushPending on the manager of the SessionEventListener that created it; that
 * listener passes it as the callback of a sent event.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

final class DelayedTask extends BaseTask {
    private SessionEventListener owner;

    DelayedTask(SessionEventListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        EventManager.flushPending(owner.eventManager);
    }
}
