/*
 * Buffers each generated event in the manager and dispatches it with the session's next sequence
 * number and a new ResponseHandler wrapping this listener. The batch array, the pending records
 * and the response callback are kept on this object for that handler to use once the reply
 * arrives.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class EventCallbackListener implements EventDispatcher.EventListener {
    final EventManager eventManager;
    final JSONArray eventArray;
    final List pendingList;
    final ResponseCallback responseHandler;

    EventCallbackListener(EventManager eventManager, JSONArray eventArray, List pendingList, ResponseCallback responseHandler) {
        this.eventManager = eventManager;
        this.eventArray = eventArray;
        this.pendingList = pendingList;
        this.responseHandler = responseHandler;
    }

    @Override
    public void onEventGenerated(JSONObject event) {
        EventManager.getEventBuffer(eventManager).add(event);
        EventManager.getDispatcher(eventManager).dispatch(EventManager.getSessionManager(eventManager).nextSequence(EventManager.getSessionId(eventManager)), event, new ResponseHandler(this));
    }
}
