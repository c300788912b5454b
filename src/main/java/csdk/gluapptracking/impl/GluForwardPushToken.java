/*
 * Tracking implementation whose only effect is forwarding push tokens: init stores the internal
 * callback and setPushToken publishes each token through it, so init must come first. Every event,
 * revenue and lifecycle method leaves state alone; destroy does not clear the callback.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;

import java.util.Map;

public class GluForwardPushToken extends DummyAppTracking {

    private IAppTrackingInternalCallback mCallback;

    @Override
    public void init(IAppTrackingInternalCallback callback) {
        mCallback = callback;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void internal_SetRevID(String id) {

    }

    @Override
    public void logEvent(String eventID) {
    }

    @Override
    public void logEvent(String eventID, Map<String, Object> eventParams) {

    }

    @Override
    public void setPushToken(String token) {
        mCallback.publishPushToken(token);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void trackRevenueInUsd(String productId, double price, Map<String, Object> eventPayload) {

    }
}
