/*
 * Fans each IGluAppTracking call out to a map of named handlers, and sends privacy updates to a
 * separate list of callbacks. init must run before destroy. It initializes each handler, keeps the
 * callback and registers lifecycle callbacks that turn app and activity events into the pause and
 * resume calls. setCustomProperties also builds a PrivacyStatus when all seven privacy keys are
 * present. destroy tears down the handlers, notifies the callback and drops the lifecycle
 * registration.
 */
package csdk.gluapptracking.impl;

import android.app.Activity;
import android.text.TextUtils;

import csdk.gluapptracking.IAppTrackingListener;
import csdk.gluapptracking.IGluAppTracking;
import csdk.gluapptracking.PrivacyStatus;
import csdk.gluapptracking.eventbus.IAppTrackingInternalCallback;
import csdk.gluapptracking.util.Common;
import csdk.gluapptracking.util.ConfigUtil;
import csdk.glucentralservices.util.ActivityLifecycleCallbacks;
import csdk.gluapptracking.util.IAction1;
import csdk.glucentralservices.util.IAction2;

import java.util.List;
import java.util.Map;

public class AppTrackingImpl implements IGluAppTracking {
    /**
     * Own copy filled by putAll, so later changes to the caller's map do not reach it; destroy
     * empties it, after which every forwarding call reaches no handler.
     */
    private final Map<String, IGluAppTracking> mHandlers = Common.createMap();
    /**
     * Kept by reference, not copied; null entries are skipped when updates are sent.
     */
    private final List<IAction1<PrivacyStatus>> mPrivacyStatusUpdateHandlers;
    private final boolean mDisableCustomPrivacyFlags;

    private IAppTrackingInternalCallback mCallback;
    private Activity mActivity;
    private ActivityLifecycleCallbacks mActivityLifeCycleCallbacks;

    public AppTrackingImpl(
            Activity activity,
            final Map<String, IGluAppTracking> handlers,
            final List<IAction1<PrivacyStatus>> privacyStatusUpdateHandlers,
            boolean disableCustomPrivacyFlags) {
        mHandlers.putAll(handlers);
        mPrivacyStatusUpdateHandlers = privacyStatusUpdateHandlers;
        mActivity = activity;
        mDisableCustomPrivacyFlags = disableCustomPrivacyFlags;
    }

    public void init(final IAppTrackingInternalCallback callback) {
        // The cast requires every handler to also implement IGluAppTrackingInternal, or init
        // throws ClassCastException.
        for (IGluAppTracking handler : mHandlers.values()) {
            ((IGluAppTrackingInternal) handler).init(callback);
        }

        // Stored after the handlers are initialized; destroy notifies it only if it was set.
        mCallback = callback;
        mActivityLifeCycleCallbacks = new ActivityLifecycleCallbacks(
                mActivity,
                new IAction2<String, Activity>() {
                    @Override
                    public void apply(String event, Activity activity) {
                        // Application-level events go to onResume or onPause whatever the
                        // activity; activity-level events are filtered below.
                        if ("onApplicationResumed".equals(event)) {
                            AppTrackingImpl.this.onResume();
                        } else if ("onApplicationPaused".equals(event)) {
                            AppTrackingImpl.this.onPause();
                        } else if ("onActivityResumed".equals(event)) {
                            // Only the activity given to the constructor counts; events from other
                            // activities, or any after destroy nulls mActivity, are ignored.
                            if (mActivity != null && mActivity.equals(activity)) {
                                AppTrackingImpl.this.onActivityResume();
                            }
                        } else if ("onActivityPaused".equals(event)) {
                            if (mActivity != null && mActivity.equals(activity)) {
                                AppTrackingImpl.this.onActivityPause();
                            }
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.destroy();
        }
        // Cleared after each handler is destroyed, so calls made after destroy do nothing.
        mHandlers.clear();

        if (mCallback != null) mCallback.onDestroy();

        // Dereferenced without a null check, so destroy relies on init having run first.
        mActivityLifeCycleCallbacks.destroy();
        mActivityLifeCycleCallbacks = null;
        mActivity = null;
    }

    @Override
    public void trackRevenue(String currency, double price, Map<String, Object> eventPayload) {
        // Like the other forwarding methods, the same arguments go to each handler in the map's
        // iteration order; an exception from one handler ends the loop, and later handlers miss
        // the call.
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.trackRevenue(currency, price, eventPayload);
        }
    }

	@Override
	public void trackRevenueInUsd(String productId, double price, Map<String, Object> eventPayload) {
		for (IGluAppTracking handler : mHandlers.values()) {
			handler.trackRevenueInUsd(productId, price, eventPayload);
		}
	}

	@Override
	public void trackRevenue(String productId, String receipt, Map<String, Object> eventPayload) {
		for (IGluAppTracking handler : mHandlers.values()) {
			handler.trackRevenue(productId, receipt, eventPayload);
		}
	}

    @Override
    public void internal_trackRevenue(String productId, String currency, double price, double priceUSD, Map<String, Object> eventPayload) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.internal_trackRevenue(productId, currency, price, priceUSD, eventPayload);
        }
    }

    @Override
    public void logEvent(String eventName) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.logEvent(eventName);
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, Object> eventPayload) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.logEvent(eventName, eventPayload);
        }
    }

    @Override
    public void onPause() {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.onResume();
        }
    }

    @Override
    public void onActivityPause() {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.onActivityPause();
        }
    }

    @Override
    public void onActivityResume() {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.onActivityResume();
        }
    }

    @Override
    public void setPushToken(String pushNotificationsToken) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.setPushToken(pushNotificationsToken);
        }
    }

    @Override
    public void setGlobalProperty(String key, String value, boolean overrideExisting) {
        // A null or empty key is dropped before any handler sees it.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        for (IGluAppTracking handler : mHandlers.values()) {
            handler.setGlobalProperty(key, value, overrideExisting);
        }
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.setCustomProperties(properties);
        }
        // Handlers already received the full map above; this step only derives privacy flags from
        // it.
        if (!mDisableCustomPrivacyFlags) {
            String[] key = {"gdprApplies", "hasConsent", "ccpaApplies", "ccpaOptOut", "underAgeUser", "teen", "eaTargetedMarketing"};
            boolean allKeyExists = true;
            for (String s : key) {
                // Any missing key cancels the update; example: a map with six of the keys but no
                // "teen" produces no PrivacyStatus.
                if (!properties.containsKey(s)) {
                    allKeyExists = false;
                    break;
                }
            }
            if (allKeyExists) {
                Boolean gdprApplies = ConfigUtil.getBoolean(properties, "gdprApplies", false);
                Boolean hasConsent = ConfigUtil.getBoolean(properties, "hasConsent", false);
                Boolean ccpaApplies = ConfigUtil.getBoolean(properties, "ccpaApplies", false);
                Boolean ccpaOptOut = ConfigUtil.getBoolean(properties, "ccpaOptOut", false);
                Boolean underAgeUser = ConfigUtil.getBoolean(properties, "underAgeUser", false);
                Boolean teen = ConfigUtil.getBoolean(properties, "teen", false);
                Boolean eaTargetedMarketing = ConfigUtil.getBoolean(properties, "eaTargetedMarketing", false);
                // Goes through internal_updatePrivacyStatus, so the result reaches the privacy
                // callbacks, not the tracking handlers.
                internal_updatePrivacyStatus(new PrivacyStatus(gdprApplies, hasConsent, ccpaApplies, ccpaOptOut, underAgeUser, teen, eaTargetedMarketing));
            }
        }
    }

	@Override
	public void internal_SetRevID(String revID) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.internal_SetRevID(revID);
        }
    }

    @Override
    public void setAppTrackingListener(IAppTrackingListener listener) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.setAppTrackingListener(listener);
        }
    }

    @Override
    public void internal_updatePrivacyStatus(final PrivacyStatus privacyStatus) {
        // Unlike the other methods, this does not touch mHandlers; only the privacy callback list
        // is notified.
        for (IAction1<PrivacyStatus> handler : mPrivacyStatusUpdateHandlers) {
            if (handler != null)
                handler.apply(privacyStatus);
        }
    }

    @Override
    public void internal_logAdRevenueInUSD(double revenueUSD) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.internal_logAdRevenueInUSD(revenueUSD);
        }
    }

    @Override
    public void internal_SetUserID(String userID) {
        for (IGluAppTracking handler : mHandlers.values()) {
            handler.internal_SetUserID(userID);
        }
    }
}
