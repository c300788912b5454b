/*
 * Fans every IMarketing call out to a map of named provider handlers and, as their
 * IMarketingListener, funnels their callbacks into the single listener the app registers. init
 * must run before the link and lifecycle paths. It records the activity, subscribes to the
 * broadcast manager, inits the handlers that implement IMarketingInternal, and hooks lifecycle
 * callbacks. Incoming dynamic links are logged as events, routed by host to callback actions or
 * rewritten and opened, and drive a one-time choice between publishing install and launch, tracked
 * in marketing preferences. onDestroy unsubscribes, destroys and clears every handler, and drops
 * the activity.
 */
package csdk.glumarketing.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import csdk.glumarketing.DynamicLinkEvent;
import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.eventbus.IMarketingInternalCallback;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.GluActivityLifecycleCallbacks;
import csdk.glumarketing.util.IAction2;
import csdk.glumarketing.util.broadcastmanager.IBroadcastManger;
import csdk.glumarketing.util.broadcastmanager.ISubscriber;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class MarketingHandler implements IMarketing, IMarketingListener {

	/**
	 * Never null: a cleared listener is replaced by the null-object listener, so forwarding needs
	 * no check.
	 */
	private final AtomicReference<IMarketingListener> mListener = new AtomicReference<IMarketingListener>(NullMarketingListener.INSTANCE);

	private Activity mActivity;
	private GluActivityLifecycleCallbacks mGluActivityLifecycleCallbacks;
	/**
	 * Keyed by provider name; the "braze" entry is read by getContentCardUnviewedCount. Iteration
	 * order is unspecified, so fan-out calls reach the handlers in no guaranteed order.
	 */
	private final ConcurrentHashMap<String, IMarketing> mHandlers = new ConcurrentHashMap<>();

	private final IBroadcastManger mBroadcastManager;
	/**
	 * A random key for each instance, so onDestroy unsubscribes only this handler's subscription.
	 */
	private final UUID mSubscriberKey;
	private ISubscriber mSubscriber;
	private IMarketingInternalCallback mCallback;

	private Uri mAppLaunchUrl;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences mMarketingPreferences;
	/**
	 * Preference key marking that a dynamic-link event has already been processed once, after
	 * which deep links publish launch rather than install.
	 */
	private static final String KEY_APP_INSTALL_EVENT_IS_HANDLED = "appInstallEventIsHandled";
	/**
	 * Both flags start false and can only be set true; nothing here turns them back off.
	 */
	private boolean disablePublishInstallFromLink;
	private boolean disablePublishLaunchFromLink;

	public MarketingHandler(final Map<String, IMarketing> handlers, final IBroadcastManger broadcastManager,
							final SharedPreferences sharedPreferences, final SharedPreferences marketingPreferences) {
		// Copies the entries, so later changes to the caller's map have no effect;
		// ConcurrentHashMap throws on any null key or value.
		mHandlers.putAll(handlers);

		mBroadcastManager = broadcastManager;
		mSharedPreferences = sharedPreferences;
		mMarketingPreferences = marketingPreferences;
		mSubscriberKey = UUID.randomUUID();

		disablePublishInstallFromLink = false;
		disablePublishLaunchFromLink = false;
	}

	public void init(final Activity activity, final IMarketingInternalCallback marketingCallback) {
		mActivity = activity;
		Intent intent = activity.getIntent();
		// A launch URL is recorded only for ACTION_VIEW intents with data.
		mAppLaunchUrl = (intent != null && Intent.ACTION_VIEW.equals(intent.getAction()))
				? intent.getData()
				: null;

		// Subscribe to event bus of handlers
		mSubscriber = MarketingSubscriber.subscribe(activity, mBroadcastManager, mSubscriberKey, this, mSharedPreferences);
		// Handlers that do not implement IMarketingInternal receive no init call.
		for (final IMarketing handler : mHandlers.values()) {
			if (handler instanceof IMarketingInternal) {
				((IMarketingInternal) handler).init(marketingCallback);
			}
		}
		// marketingCallback must be non-null, because onInit is called on it unconditionally.
		mCallback = marketingCallback;
		mCallback.onInit("4.0.5-076d239");

		// Application pause and resume are always forwarded; activity pause and resume are
		// forwarded only for the activity given to init, so other activities in the app do not
		// trigger them.
		mGluActivityLifecycleCallbacks = new GluActivityLifecycleCallbacks(activity, new IAction2<String, Activity>() {
			@Override
			public void apply(final String action, final Activity activity) {
				if ("onApplicationResumed".equals(action)) {
					onApplicationResume();
				} else if ("onApplicationPaused".equals(action)) {
					onApplicationPause();
				} else if ("onActivityResumed".equals(action)) {
					if (mActivity != null && mActivity.equals(activity)) {
						onActivityResume();
					}
				} else if ("onActivityPaused".equals(action)) {
					if (mActivity != null && mActivity.equals(activity)) {
						onActivityPause();
					}
				}
			}
		});
	}

	public void disablePublishInstallFromLink() {
		disablePublishInstallFromLink = true;
	}

	public void disablePublishLaunchFromLink() {
		disablePublishLaunchFromLink = true;
	}

	/**
	 * Requires a prior init, since the lifecycle callbacks are destroyed unconditionally.
	 * Afterwards the handler map is empty, so every fan-out method does nothing.
	 */
	@Override
	public void onDestroy() {
		mBroadcastManager.unsubscribe(mSubscriberKey);
		for (final IMarketing handler : mHandlers.values()) {
			handler.onDestroy();
		}
		mHandlers.clear();

		if(mCallback != null){
			mCallback.onDestroy();
		}
		mGluActivityLifecycleCallbacks.destroy();
		mGluActivityLifecycleCallbacks = null;
		mActivity = null;
	}

	@Override
	public void onNotificationClicked(final Map<String, Object> extras) {
		// Null extras become a new map, so the app listener always receives a non-null map.
		mListener.get().onNotificationClicked(extras != null ? extras : Common.createMap());
	}

	@Override
	public void onDynamicLinkEvent(final DynamicLinkEvent event) {
		if (event.launchLink != null) {
			Map eventData = new HashMap<String, Object>();
			Object[] queryNames = event.launchLink.getQueryParameterNames().toArray();
			for (int i = 0; i < queryNames.length; i++) {
				String name = (String) queryNames[i];
				// Empty parameter names are skipped, so a link such as "?=x" adds no bare "query."
				// key.
				if (!name.isEmpty()) {
					eventData.put("query." + name, event.launchLink.getQueryParameter(name));
				}
			}
			eventData.put("fullUrl", event.launchLink.toString());
			eventData.put("scheme", event.launchLink.getScheme());
			eventData.put("host", event.launchLink.getHost());
			eventData.put("path", event.launchLink.getPath());
			logEvent("click_dynamic_link", eventData);

			// Hosts are compared case-insensitively. The three special hosts open nothing and fall
			// through to the deep-link handling below.
			if (event.launchLink.getHost().equalsIgnoreCase("purchaseIAP")) {
				if (mCallback != null) {
					mCallback.onPurchaseIAP(event.launchLink.getQueryParameter("product"));
				}
			} else if (event.launchLink.getHost().equalsIgnoreCase("showConsent")) {
				if (mCallback != null) {
					mCallback.onShowConsent(event.launchLink.getQueryParameter("placement"));
				}
			} else if (event.launchLink.getHost().equalsIgnoreCase("showOfferwall")) {
				if (mCallback != null) {
					mCallback.onShowOfferwall("rewarded.interstitial");
				}
			} else if (mCallback != null) {
				// For any other host the callback may return a rewritten Uri. A non-null result is
				// opened as a VIEW intent and returns early, so the install flag is not set and
				// the app listener is not told.
				Uri processedLaunchLink = mCallback.onLinkOpen(event.launchLink);
				if (processedLaunchLink != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, processedLaunchLink);
					mActivity.startActivity(intent);
					return;
				}
			}
		}

		if (event.deepLink != null){
			// Install is published only while the flag is unset. With install publishing disabled,
			// a deep link publishes launch instead, unless launch publishing is disabled too.
			if (!disablePublishInstallFromLink && !mMarketingPreferences.getBoolean(KEY_APP_INSTALL_EVENT_IS_HANDLED, false)) {
				Log.d("GluMarketing", "Publish install event");
				mCallback.onPublishInstall(event);
			} else if(!disablePublishLaunchFromLink) {
				Log.d("GluMarketing", "Publish launch event");
				mCallback.onPublishLaunch(event);
			}
		}
		// The flag is set for every event that reaches here, even one without a deep link. So a
		// first launch-only link makes a later deep link publish launch, not install.
		mMarketingPreferences.edit().putBoolean(KEY_APP_INSTALL_EVENT_IS_HANDLED, true).apply();

		// Events carrying only an error are not forwarded to the app, but they have still set the
		// install flag.
		if (event.launchLink != null || event.deepLink != null) {
			mListener.get().onDynamicLinkEvent(event);
		}
	}

	@Override
	public void onInAppMessageShow(final Map<String, Object> extras) {
		mListener.get().onInAppMessageShow(extras != null ? extras : Common.createMap());
	}

	@Override
	public void onApplicationPause() {
		for (final IMarketing handler : mHandlers.values()) {
			handler.onApplicationPause();
		}
	}

	@Override
	public void onApplicationResume() {
		for (final IMarketing handler : mHandlers.values()) {
			handler.onApplicationResume();
		}
	}

	@Override
	public void onActivityPause() {
		for (final IMarketing handler : mHandlers.values()) {
			handler.onActivityPause();
		}
	}

	@Override
	public void onActivityResume() {
		for (final IMarketing handler : mHandlers.values()) {
			handler.onActivityResume();
		}
	}

	@Override
	public void flushData() {
		for (final IMarketing handler : mHandlers.values()) {
			handler.flushData();
		}
	}

	@Override
	public void logEvent(final String eventName, final Map<String, Object> eventData) {
		// The same eventData map goes to every handler; onDynamicLinkEvent also uses this path to
		// log clicks.
		for (final IMarketing handler : mHandlers.values()) {
			handler.logEvent(eventName, eventData);
		}
	}

	@Override
	public void logInAppPurchaseInUsd(final String productName, final Double priceInUsd, final Map<String, Object> eventData) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.logInAppPurchaseInUsd(productName, priceInUsd, eventData);
		}
	}

	@Override
	public void setAlias(final String key, final String alias){
		for (final IMarketing handler : mHandlers.values()) {
			handler.setAlias(key, alias);
		}
	}

	@Override
	public void setEmail(final String email){
		for (final IMarketing handler : mHandlers.values()) {
			handler.setEmail(email);
		}
		// Unlike the other setters, email is also passed to the internal callback.
		if(mCallback != null){
			mCallback.onSetEmail(email);
		}
	}

	@Override
	public void setUserSocialData(final Map<String, Object> data, final String network) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserSocialData(data,network);
		}
	}

	@Override
	public void setSubscriptionStatus(final String name, final String status) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setSubscriptionStatus(name,status);
		}
	}

	@Override
	public void setUserAttribute(final String attr, final String value) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserAttribute(attr, value);
		}
	}

	@Override
	public void setUserAttribute(final String attr, final Long value) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserAttribute(attr, value);
		}
	}

	@Override
	public void setUserAttribute(final String attr, final Double value) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserAttribute(attr, value);
		}
	}

	@Override
	public void setUserAttribute(final String attr, final Boolean value) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserAttribute(attr, value);
		}
	}

	@Override
	public void setUserAttribute(final String attr, final String[] value) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserAttribute(attr, value);
		}
	}

	@Override
	public void setUserID(final String userID) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setUserID(userID);
		}
	}

	@Override
	public void setDeviceID(final String deviceID) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.setDeviceID(deviceID);
		}
	}

	@Override
	public void showContentCards(final String placementId) {
		for (final IMarketing handler : mHandlers.values()) {
			handler.showContentCards(placementId);
		}
	}

	@Override
	public void requestContentCardsRefresh() {
		for (final IMarketing handler : mHandlers.values()) {
			handler.requestContentCardsRefresh();
		}
	}

	@Override
	public long getContentCardUnviewedCount() {
		// Only the "braze" handler is consulted; without it the count is zero.
		if (mHandlers.containsKey("braze")) {
			return mHandlers.get("braze").getContentCardUnviewedCount();
		}
		return 0;
	}

	@Override
	public ICrossPromoLogic crossPromoLogic(final String placementName) {
		// Cross-promo logic comes from the callback, not from the handlers, and is null before
		// init.
		return mCallback != null ? mCallback.crossPromoLogic(placementName) : null;
	}

	@Override
	public void setMarketingListener(final IMarketingListener listener) {
		mListener.set(listener != null ? listener : NullMarketingListener.INSTANCE);
		for (final IMarketing handler : mHandlers.values()) {
			// Handlers get this object as their listener, so their events pass through this class
			// before reaching the app. For DynamicLinkImpl, a non-null listener also triggers an
			// immediate query of the current intent, and null installs its null listener.
			handler.setMarketingListener(listener != null ? this : null);
		}
	}
}
