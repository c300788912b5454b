package com.nordanix.plugins.gluanalytics;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Common interface for Analytics Provider Implementations.
 */
public interface IAnalytics {

	/**
	 * Performance types are bit flags so several can be combined in the type argument of
	 * perfSampleStart; each value must stay a distinct power of two.
	 */
	static final int PerfTypeTime = 0x01;
	static final int PerfTypeMemory = 0x02;
	static final int PerfTypeFPS = 0x04;

	/**
	 * Union of every flag, 0x07; any new flag must also be OR-ed in here for this to stay
	 * complete.
	 */
	static final int PerfTypeAll = PerfTypeTime | PerfTypeMemory | PerfTypeFPS;

	/**
	 * Should pause further sampling of placement {@link String}.
	 */
	static final int PerfActionPause = 0;

	/**
	 * Sampling of placement {@link String} should be resumed.
	 *
	 * @see #PerfActionPause
	 */
	static final int PerfActionResume = 1;

	/**
	 * Should drop sampling at this point for whatever reason.
	 */
	static final int PerfActionDrop = 2;

	/**
	 * Initialize analytics implementation with the provided {@link IAnalyticsCallback} to be used to
	 * fetch String/Double properties.
	 * {@link IAnalytics} implementation may fetch properties (if needed) later using this same callback instance.
	 *
	 * @param callbacks callbacks for retrieving processed string/double values.
	 */
	void init(IAnalyticsCallback callbacks);

	/**
	 * Counterpart to init; implementations release whatever init acquired.
	 */
	void destroy();

	void onResume();

	void onPause();

	void logEvent(String action,
			String category,
			String label,
			String app,
			Long appVersion,
			Long value,
			Map<String, ?> custom);

	/**
	 * Inform analytics that user has aged up, so that any relevant data can be re-fetched and so on.
	 */
	void userAgedUp();

	void setUserIdentifier(String userIdentifier);

	void setCustomProperties(Map<String, Object> custom);

	Map<String, Object> getCustomProperties();

	GeoLocation getGeoLocation();

	PerfMeasure perfGetValues();

	/**
	 * Signals introduction of new performance performance placement.
	 *
	 * @param placement name of placement to gather performance data for.
	 * @param custom    any custom properties one may want set.
	 * @see #perfSampleEnd(String, Map)
	 */
	void perfSampleStart(String placement, int type, Map<String, ?> custom);

	/**
	 * Allow custom performance sampling interleaving.
	 *
	 * @param placement name of placement to gather performance data for.
	 * @see {@link #perfSampleStart(String, int, Map)}
	 */
	boolean perfSampleAction(String placement, int action);

	/**
	 * Complete sampling for a performance placement.
	 *
	 * @param placement name of placement to gather performance data for.
	 * @param custom    any custom key-value properties one may want set.
	 * @see {@link #perfSampleStart(String, int, Map)}
	 */
	void perfSampleEnd(String placement, Map<String, ?> custom);

	/**
	 * Passes on the app's opt-in state for targeted marketing.
	 */
	void setEATargetedMarketing(boolean enabled);

	/**
	 * Forces targeted marketing off regardless of the value last passed to setEATargetedMarketing.
	 */
	void shortcircuitEATargetedMarketingOff();

	/**
	 * Calls with the internal_ prefix carry already-processed values from inside the plugin rather
	 * than raw app input.
	 */
	void internal_setRevID(String revID, String revPlat, boolean isPreregRevID);

	/**
	 * Revenue is expected already converted to US dollars.
	 */
	void internal_trackRevenueInUsd(double transactionRevUsd, String productId, String transactionID, String revID, Map<String, ?> custom);

	void internal_updatePSValue(String propType, boolean logPSHashMapKey, String name, String associatedValue, String fullPropName, String propValueType, String propOperation, String newPropValue);

	void internal_pinpointAttribute(String attribute, String value, String endpointId, Map<String, Object> custom);

	/**
	 * Long arguments are boxed, so callers may pass null when a value does not apply.
	 */
	void internal_logEvent(String mainTag, String subTag, String eventId, String contextData, Long genericLong, Long genericTimestamp, Map<String,?> custom);

	/**
	 * Revenue is a BigDecimal so fractional ad amounts reach the implementation without
	 * floating-point rounding.
	 */
	void internal_logEvent_adImpression(String mainTag, String subTag, String eventId, String contextData, BigDecimal revenue, Long genericLong, Map<String,?> custom);

	void internal_addGluIdentity(String identityId, String identityValue);

	void internal_crossPromoLink(String linkingGameId, String linkingUserId);

	void internal_logCpuEvent(Map<String, ?> data);

	void internal_perfEvent(String type, String sceneName, String eventId, String eventType, String durationMillis, Map<String, Object> custom);
}
