/*
 * Keeps a few lifetime counters in the supplied SharedPreferences: the install time, total
 * foreground seconds, run counts overall and per app version code, and lifetime revenue in cents.
 * init has to run first, because it records the install, bumps the run counts and starts the first
 * session. After that, onResume and onPause bracket each session through the shared mStartTime
 * field. The other interface methods do nothing or return null, false or an empty PerfMeasure.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.nordanix.plugins.gluanalytics.util.Common;
import com.nordanix.plugins.gluanalytics.util.Conversion;
import com.nordanix.plugins.gluanalytics.util.YLogger;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Simple SharedPreferences-based analytics
 */
public class SharedPreferencesAnalytics implements IAnalytics {

	// key for provider
	private static final String PROP_TOTAL_SESSION_DURATION = "total-session-duration";
	private static final String PROP_RUN_COUNT = "run-count";
	private static final String PROP_RUN_COUNT_VERSION_X = "run-count-";
	private static final String PROP_LIFETIME_VALUE_CENTS = "lifetime-value-cents";
	private static final String PROP_INSTALL_TIMESTAMP = "install-timestamp";

	private final YLogger mLog = YLogger.create(getClass());
	private final SharedPreferences mPreferences;
	/**
	 * Read once at construction; it becomes the suffix of the per-version run-count key.
	 */
	private final long mVersionCode;
	/**
	 * Session start in epoch seconds, set by onResume and read by onPause.
	 */
	private long mStartTime;

	public SharedPreferencesAnalytics(final Context ctx, final SharedPreferences prefs) {
		mPreferences = prefs;
		mVersionCode = Common.packageVersionCode(ctx);
	}

	/**
	 * The callbacks are not used. The steps run in order: install, then run counts, then session
	 * start, so that onResume is last to set mStartTime.
	 */
	@Override
	public void init(IAnalyticsCallback callbacks) {

		// track install time
		trackInstall();

		// run counts
		incrementRunCounts(mVersionCode);

		// start session
		onResume();
	}

	@Override
	public void onResume() {
		mStartTime = timestamp();
	}

	@Override
	public void onPause() {
		// Clamps to zero if the clock moved backwards. For example, a resume at 1000 and a pause
		// at 1090 add 90 seconds to the stored total.
		incrementSessionDuration(Math.max(0, timestamp() - mStartTime));
	}

	@Override
	public void shortcircuitEATargetedMarketingOff() { }

	@Override
	public void logEvent(String action,
						 String category,
						 String label,
						 String app,
						 Long appVersion,
						 Long value,
						 Map<String, ?> custom) {

	}

	@Override
	public void userAgedUp() {}

	@Override
	public void setUserIdentifier(String userIdentifier) {}

	@Override
	public void setCustomProperties(Map<String, Object> custom) { }

	@Override
	public Map<String, Object> getCustomProperties() { return null; }

	@Override
	public GeoLocation getGeoLocation() { return null; }

	@Override
	public void internal_logEvent(String eventId,
							String contextData,
							 String eventType,
							 String actionName,
							 Long genericLong,
							 Long genericTimestamp,
							 Map<String, ?> custom) {

	}

	@Override
	public void internal_logEvent_adImpression(String session_id, String video_id, String ad_id, String ad_category, BigDecimal ecpm_value, Long session_factor, Map<String, ?> params) {

	}

	@Override
	public void internal_perfEvent(String type, String sceneName, String eventId, String eventType, String durationMillis, Map<String, Object> custom) {

	}

	@Override
	public PerfMeasure perfGetValues() {
		// A new PerfMeasure is made on each call; nothing is sampled.
		return new PerfMeasure();
	}

	@Override
	public void perfSampleStart(String placement, int type, Map<String, ?> custom) {
	}

	@Override
	public boolean perfSampleAction(String placement, int action) {
		// Returns false for every placement and action, since no sampling is ever started.
		return false;
	}

	@Override
	public void perfSampleEnd(String placement, Map<String, ?> custom) {
	}

	@Override
	public void internal_setRevID(String revID, String revPlat, boolean isPreregRevID) { }

	@Override
	public void internal_trackRevenueInUsd(double transactionRevUsd, String productId, String transactionID, String revID, Map<String, ?> custom) {
		// The USD amount is converted to cents by Conversion.usdToCents and added to the stored
		// running total. The product and transaction arguments are ignored.
		final long revenueCents = Conversion.usdToCents(transactionRevUsd);
		final long lifetimeValueCents = mPreferences.getLong(PROP_LIFETIME_VALUE_CENTS, 0);
		// apply() updates the in-memory preferences at once and writes them to disk in the
		// background.
		mPreferences.edit().putLong(PROP_LIFETIME_VALUE_CENTS, lifetimeValueCents + revenueCents).apply();
	}

	@Override
	public void internal_updatePSValue(String requestingUserId, boolean setValue, String persistenceSystem, String hashMapType, String fullHashMapKey, String propValType, String propValue, String hashMapMapping) { }

	@Override
	public void internal_pinpointAttribute(String propType, String propValue, String endpointUserId, Map<String, Object> customValues) {

	}

	@Override
	public void setEATargetedMarketing(boolean isOn) {

	}

	@Override
	public void internal_addGluIdentity(String idType, String idValue) {
	}

	@Override
	public void internal_crossPromoLink(String linkingGameId, String linkingUserId) {
	}

	@Override
	public void internal_logCpuEvent(Map<String, ?> properties) {
	}

	@Override
	public void destroy() { }

	private static long timestamp() {
		// Integer division truncates, so 1234999 ms becomes 1234 s.
		return System.currentTimeMillis() / 1000L; // seconds
	}

	private void trackInstall() {
		final long timestamp = mPreferences.getLong(PROP_INSTALL_TIMESTAMP, 0);
		// Zero means no install time has been stored yet. Only the first init writes one; later
		// runs keep it.
		if (timestamp == 0) {
			final long now = timestamp();
			mLog.i("LIFECYCLE.INSTALL.TIMESTAMP", "v", now);
			mPreferences.edit().putLong(PROP_INSTALL_TIMESTAMP, now).apply();
		}
	}

	private void incrementSessionDuration(final long duration) {
		final long total = mPreferences.getLong(PROP_TOTAL_SESSION_DURATION, 0);
		mPreferences.edit().putLong(PROP_TOTAL_SESSION_DURATION, total + duration).apply();
	}

	private void incrementRunCounts(final long versionCode) {
		final int runCount = mPreferences.getInt(PROP_RUN_COUNT, 0);
		// The per-version key is the prefix plus the version code, so version code 42 uses
		// "run-count-42".
		final int runCountX = mPreferences.getInt(PROP_RUN_COUNT_VERSION_X + versionCode, 0);
		// Both counters go in one editor, so they are committed together.
		mPreferences.edit()
				.putInt(PROP_RUN_COUNT, runCount + 1)
				.putInt(PROP_RUN_COUNT_VERSION_X + versionCode, runCountX + 1)
				.apply();
	}
}
