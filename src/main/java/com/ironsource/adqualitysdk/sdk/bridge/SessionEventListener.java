/*
 * Buffers each generated event in the manager and sends it through sendEventWithCallback with a
 * DelayedTask, which flushes the manager's pending events when run.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import org.json.JSONObject;

class SessionEventListener implements EventDispatcher.EventListener {
    final EventManager eventManager;

    SessionEventListener(EventManager eventManager) {
        this.eventManager = eventManager;
    }

    @Override
    public void onEventGenerated(JSONObject event) {
        EventManager.getEventBuffer(eventManager).add(event);
        EventManager.sendEventWithCallback(eventManager, event, new DelayedTask(this));
    }
}
