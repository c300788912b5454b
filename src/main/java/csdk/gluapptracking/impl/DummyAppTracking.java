/*
 * Does nothing for each IGluAppTracking and IGluAppTrackingInternal call: every method ignores its
 * arguments and returns. Because it also implements the internal interface, it can sit in
 * AppTrackingImpl's handler map and pass the cast in init. It lets callers hold a tracker that
 * records nothing and needs no setup or teardown.
 */
package csdk.gluapptracking.impl;

import csdk.gluapptracking.IAppTrackingListener;
import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.PrivacyStatus;
import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;

import java.util.Map;

public class DummyAppTracking implements IGluAppTracking, IGluAppTrackingInternal {

	/**
	 * The callback is not kept, so it is never invoked from here.
	 */
	@Override
	public void init(IAppTrackingInternalCallback callback) {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void trackRevenue(String currency, double price, Map<String, Object> eventPayload) {

	}

	@Override
	public void trackRevenue(String productId, String receipt, Map<String, Object> eventPayload) {

	}

	@Override
	public void logEvent(String eventName) {

	}

	@Override
	public void logEvent(String eventName, Map<String, Object> eventPayload) {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onActivityPause() {

	}

	@Override
	public void onActivityResume() {

	}

	@Override
	public void setPushToken(String pushNotificationsToken) {

	}

	@Override
	public void setGlobalProperty(String key, String value, boolean overrideExisting) {

	}

	@Override
	public void setCustomProperties(Map<String, Object> properties) {

	}

	@Override
	public void setAppTrackingListener(IAppTrackingListener listener) {

	}

	@Override
	public void trackRevenueInUsd(String productId, double price, Map<String, Object> eventPayload) {

	}

    @Override
    public void internal_trackRevenue(String productId, String currency, double price, double priceUSD, Map<String, Object> eventPayload) {

    }

    /**
     * Privacy updates are dropped, so no state changes and nothing is forwarded.
     */
    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus privacyStatus) {

    }

    @Override
    public void internal_logAdRevenueInUSD(double revenueUSD) {

    }

	@Override
	public void internal_SetUserID(String userID) {

	}

	@Override
	public void internal_SetRevID(String revID) {

	}
}
