/*
 * Connects the app's marketing interface to the Braze SDK. init must run first: it installs the
 * deeplink handler, configures the SDK, registers this object as the in-app message listener,
 * opens a session, broadcasts that setup is done, and fetches the advertising ID on a background
 * thread. The user setters drop empty input, need a current Braze user, and for a few keys skip
 * unchanged values by comparing against copies cached in the given SharedPreferences. setUserID
 * clears that cache when one user is replaced by another. Pause and resume close and reopen the
 * SDK session and move the in-app message manager on or off the activity.
 */
package csdk.glumarketing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appboy.enums.Gender;
import com.appboy.enums.Month;
import com.appboy.enums.NotificationSubscriptionType;
import com.appboy.models.outgoing.FacebookUser;
import com.appboy.models.outgoing.TwitterUser;
import com.appboy.ui.activities.AppboyContentCardsActivity;
import com.braze.Braze;
import com.braze.BrazeUser;
import com.braze.IBrazeDeeplinkHandler;
import com.braze.configuration.BrazeConfig;
import com.braze.models.inappmessage.IInAppMessage;
import com.braze.models.outgoing.BrazeProperties;
import com.braze.support.BrazeLogger;
import com.braze.ui.BrazeDeeplinkHandler;
import com.braze.ui.actions.NewsfeedAction;
import com.braze.ui.actions.UriAction;
import com.braze.ui.inappmessage.BrazeInAppMessageManager;
import com.braze.ui.inappmessage.InAppMessageOperation;
import com.braze.ui.inappmessage.listeners.DefaultInAppMessageManagerListener;
import com.safedk.android.utils.Logger;

import csdk.glumarketing.ICrossPromoLogic;
import csdk.glumarketing.IMarketing;
import csdk.glumarketing.IMarketingListener;
import csdk.glumarketing.eventbus.IMarketingInternalCallback;
import csdk.glumarketing.util.Common;
import csdk.glumarketing.util.ConfigUtil;
import csdk.glumarketing.util.SharedPreferencesUtil;
import csdk.glumarketing.util.log.YLogger;
import csdk.glumarketing.util.log.YLoggerFactory;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

/**
 * Works both as the marketing backend and as the SDK's in-app message manager listener, so
 * beforeInAppMessageDisplayed sees every in-app message before it is shown.
 */
@SuppressWarnings("deprecation")
public class BrazeImpl extends DefaultInAppMessageManagerListener implements IMarketing, IMarketingInternal {
	/**
	 * Structured debug and error logger; its calls pass a few category strings followed by
	 * name/value pairs.
	 */
	private final YLogger mLog = YLoggerFactory.getLogger(this.getClass());

	/**
	 * Preference key for the SHA-2 hash of the last email sent, so setEmail can skip repeats
	 * without storing the address itself.
	 */
	private static final String HASH_KEY = "##HASH##";
	/**
	 * Used by init when no endpoint was given, whether it is null or empty.
	 */
	private static final String DEFAULT_BRAZE_ENDPOINT = "sdk.iad-03.braze.com";

	/**
	 * The activity that sessions, the in-app message manager and the content cards screen are tied
	 * to.
	 */
	private final Activity mActivity;
	/**
	 * The application context taken from mActivity; it is what the SDK singleton is fetched with.
	 */
	private final Context mContext;
	private final String mApiKey;
	private final String mApiEndpoint;
	private final String mFcmSenderID;
	private final boolean mIsDebug;
	/**
	 * Holds the values cached for skipping repeats (email hash, language, consent flags and
	 * others); setUserID may clear it.
	 */
	private final SharedPreferences mSharedPreferences;
	/**
	 * Starts as a do-nothing listener, so beforeInAppMessageDisplayed can call it before any
	 * listener is set.
	 */
	private IMarketingListener mListener;
	/**
	 * Stays null until init stores it; setUserID calls it without a null check.
	 */
	private IMarketingInternalCallback mMarketingCallback;

	/**
	 * Only stores the settings. Nothing reaches the SDK until init is called.
	 */
	public BrazeImpl(final Activity activity, final String apiKey, final String apiEndpoint, final String fcmSenderID, final SharedPreferences sharedPreferences, final boolean isDebug) {
		mActivity = activity;
		mContext = mActivity.getApplicationContext();
		mApiKey = apiKey;
		mApiEndpoint = apiEndpoint;
		mFcmSenderID = fcmSenderID;
		mSharedPreferences = sharedPreferences;
		mIsDebug = isDebug;
		mListener = NullMarketingListener.INSTANCE;
		mMarketingCallback = null;
	}

	/**
	 * Ends the SDK session, then detaches the in-app message manager from the activity on the UI
	 * thread, which it posts to because the manager works with the activity's views.
	 */
	@Override
	public void onApplicationPause() {
		getBrazeSdk().closeSession(mActivity);

		Common.runOnUIThread(new Runnable() {
			public void run() {
				BrazeInAppMessageManager.getInstance().unregisterInAppMessageManager(mActivity);
			}
		});
	}

	/**
	 * Mirrors onApplicationPause: opens a session and attaches the in-app message manager so
	 * queued messages can be shown on this activity.
	 */
	@Override
	public void onApplicationResume() {
		getBrazeSdk().openSession(mActivity);

		Common.runOnUIThread(new Runnable() {
			public void run() {
				BrazeInAppMessageManager.getInstance().registerInAppMessageManager(mActivity);
			}
		});
	}

	/**
	 * Teardown is the same as a pause: the session is closed and the in-app manager is
	 * unregistered.
	 */
	@Override
	public void onDestroy() {
		onApplicationPause();
	}

	/**
	 * Fetches the SDK singleton each time instead of keeping a reference. The application context
	 * is used so that it does not hold the activity.
	 */
	private Braze getBrazeSdk() {
		return Braze.getInstance(mContext);
	}

	/**
	 * May return null, which is why each user setter checks it before use.
	 */
	private BrazeUser getBrazeUser() {
		return getBrazeSdk().getCurrentUser();
	}

	/**
	 * Copies only String, Long, Double, Boolean and Date values; other types are skipped silently.
	 * For example, an Integer 5 is dropped while a Long 5L is kept. A null map gives empty
	 * properties rather than null.
	 */
	private BrazeProperties getBrazeEventExtras(final Map<String, Object> extra) {
		final BrazeProperties brazeProperties = new BrazeProperties();
		if (extra != null) {
			for(Map.Entry<String, Object> entry : extra.entrySet()) {
				final String key = entry.getKey();
				final Object obj = entry.getValue();
				if (obj instanceof String) {
					brazeProperties.addProperty(key, (String)(obj));
				}
				else if (obj instanceof Long) {
					brazeProperties.addProperty(key, (Long)(obj));
				}
				else if (obj instanceof Double) {
					brazeProperties.addProperty(key, (Double)(obj));
				}
				else if (obj instanceof Boolean) {
					brazeProperties.addProperty(key, (Boolean)(obj));
				}
				else if (obj instanceof Date) {
					brazeProperties.addProperty(key, (Date)(obj));
				}
			}
		}

		return brazeProperties;
	}

	/**
	 * Sets up the SDK in a fixed order. The deeplink handler and config are set before
	 * Braze.configure, the in-app manager is subscribed and given this listener after configure,
	 * and a session is opened at the end so that messages can show at once.
	 */
	@Override
	public void init(final IMarketingInternalCallback callback) {
		mMarketingCallback = callback;

		// set deeplink handler for notifications and in app messages
		BrazeDeeplinkHandler.setBrazeDeeplinkHandler(new BrazeDeeplinkHandler() {
			@Override
			public void gotoNewsFeed(Context context, NewsfeedAction newsfeedAction) {
				newsfeedAction.execute(context);
			}
			@Override
			public void gotoUri(Context context, UriAction uriAction) {
				uriAction.execute(context);
			}
			@Override
			public int getIntentFlags(IBrazeDeeplinkHandler.IntentFlagPurpose purpose) {
				return new BrazeDeeplinkHandler().getIntentFlags(purpose);
			}
		});

		BrazeConfig.Builder builder = new BrazeConfig.Builder();
		builder.setApiKey(mApiKey);
		// override the desired SDK endpoint
		builder.setCustomEndpoint(TextUtils.isEmpty(mApiEndpoint) ? DEFAULT_BRAZE_ENDPOINT : mApiEndpoint);
		// if we have FCM Sender ID then we can get messaging
		if (!TextUtils.isEmpty(mFcmSenderID)) {
			builder.setIsFirebaseCloudMessagingRegistrationEnabled(true);
			builder.setFirebaseCloudMessagingSenderIdKey(mFcmSenderID);
			builder.setHandlePushDeepLinksAutomatically(true);
		}
		BrazeConfig brazeConfig = builder.build();

		// enable logging for debug only
		if (mIsDebug) {
			// Verbose SDK logging is enabled only in debug builds, and it is set before configure.
			BrazeLogger.setLogLevel(Log.VERBOSE);
		}

		Braze.configure(mContext, brazeConfig);

		BrazeInAppMessageManager.getInstance().ensureSubscribedToInAppMessageEvents(mContext);
		BrazeInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(this);

		// Reuses the resume path to open the first session and register the in-app manager for the
		// current activity.
		onApplicationResume();

		mLog.d(
			"BRAZE", "USER_ID",
			null,
			"id", getBrazeUser() != null ? getBrazeUser().getUserId() : "");

		// init done, broadcast it
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(
			new Intent("com.nordanix.intent.action.BRAZE_INIT"));

		// fetch Google Ad Id on a background thread
		new Thread() {
			@Override
			public void run() {
				// set Google Advertising ID asynchronously
				BrazeUtil.AdvertisingIdInfo info = BrazeUtil.getAdvertisingIdInfo(mContext);
				if (info != null) {
					getBrazeSdk().setGoogleAdvertisingId(info.advertisingId, info.adTrackingLimited);
				}
			}
		}.start();
	}

	/**
	 * Activity-level pause and resume do nothing here. Sessions follow the application-level
	 * callbacks instead.
	 */
	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityResume() {
	}

	/**
	 * Sends queued events and attributes to the server now instead of waiting for the SDK's own
	 * schedule.
	 */
	@Override
	public void flushData() {
		// sync with Braze servers
		getBrazeSdk().requestImmediateDataFlush();
	}

	/**
	 * The call is logged first, so an empty event name still appears in the debug log before it is
	 * dropped.
	 */
	@Override
	public void logEvent(final String eventName, final Map<String, Object> extra) {
		mLog.d(
			"BRAZE", "CUSTOM", "EVENT",
			"eventName", eventName,
			"extra", extra);

		if (TextUtils.isEmpty(eventName)) {
			return;
		}

		getBrazeSdk().logCustomEvent(eventName, getBrazeEventExtras(extra));
	}

	/**
	 * Purchases are always recorded in USD. BigDecimal.valueOf goes through Double.toString, so a
	 * price of 0.99 stays 0.99 rather than its exact binary expansion. A null price or an empty
	 * product ID is ignored.
	 */
	@Override
	public void logInAppPurchaseInUsd(String productId, Double price, Map<String, Object> extra) {
		mLog.d(
			"BRAZE", "PURCHASE", "EVENT",
			"productId", productId,
			"price", price,
			"extra", extra);

		if (TextUtils.isEmpty(productId) || price == null) {
			return;
		}

		getBrazeSdk().logPurchase(productId, "USD", BigDecimal.valueOf(price), getBrazeEventExtras(extra));

		// flush it right away because it is important
		getBrazeSdk().requestImmediateDataFlush();
	}

	/**
	 * addAlias takes the alias first, so value becomes the alias and name becomes its label.
	 */
	@Override
	public void setAlias(final String name, final String value) {
		mLog.d(
			"BRAZE", "SET", "ALIAS",
			"name", name,
			"value", value);

		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		getBrazeUser().addAlias(value, name);
	}

	@Override
	public void setEmail(String email) {
		mLog.d(
			"BRAZE", "SET", "EMAIL",
			"email", email);

		if (TextUtils.isEmpty(email)) {
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		// do not update if value hasn't changed
		final String hash = Common.sha2(email);
		if (SharedPreferencesUtil.canSetValue(mSharedPreferences, HASH_KEY, hash)) {
			SharedPreferencesUtil.cacheValue(mSharedPreferences, HASH_KEY, hash);
			getBrazeUser().setEmail(email);
		}
	}

	/**
	 * Ignores the given device ID and changes nothing.
	 */
	@Override
	public void setDeviceID(String deviceID) {
		return;
	}

	@Override
	public void setUserSocialData(Map<String, Object> socialData, String network) {
		mLog.d(
			"BRAZE", "SET", "SOCIAL.DATA",
			"network", network,
			"data", socialData);

		if (TextUtils.isEmpty(network)) {
			mLog.e("BRAZE", "SET", "SOCIAL.DATA", "e", "social network is null or empty.");
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		if (network.equalsIgnoreCase("facebook")) {
			// can not use getLong for Facebook user ID because the data type is String, not Long
			String strUserId = ConfigUtil.getString(socialData, "id");
			String firstName = ConfigUtil.getString(socialData, "first_name");
			String lastName = ConfigUtil.getString(socialData, "last_name");
			String email = ConfigUtil.getString(socialData, "email");
			String gender = ConfigUtil.getString(socialData, "gender");
			Gender genderType = convertGenderToBrazeType(gender);
			String dateOfBirth = ConfigUtil.getString(socialData, "birthday");
			FacebookUser fbUser = new FacebookUser(strUserId, firstName, lastName, email, null, null, genderType, null, null, dateOfBirth);
			getBrazeUser().setFacebookData(fbUser);
		}
		else if (network.equalsIgnoreCase("twitter")) {
			Integer twitter_id = ConfigUtil.getInteger(socialData, "id");
			String screen_name = ConfigUtil.getString(socialData, "screen_name");
			String real_name = ConfigUtil.getString(socialData, "name");
			String description = ConfigUtil.getString(socialData, "description");
			Integer followers_count = ConfigUtil.getInteger(socialData, "followers_count");
			Integer friends_count = ConfigUtil.getInteger(socialData, "friends_count");
			Integer statuses_count = ConfigUtil.getInteger(socialData, "statuses_count");
			String profile_image = ConfigUtil.getString(socialData, "profile_image_url");
			TwitterUser twitterUser = new TwitterUser(twitter_id,
				screen_name, real_name, description, followers_count, friends_count, statuses_count, profile_image);
			getBrazeUser().setTwitterData(twitterUser);
		} else {
			mLog.e("BRAZE", "SET", "SOCIAL.DATA", "e", "Unsupported social network.");
		}
	}

	/**
	 * Maps "male" or "female" in any letter case, and anything else including null to UNKNOWN. For
	 * example, "Female" gives FEMALE and "other" gives UNKNOWN.
	 */
	private Gender convertGenderToBrazeType(String fbGenderType) {
		Gender gender = Gender.UNKNOWN;
		if (!TextUtils.isEmpty(fbGenderType)) {
			if (fbGenderType.equalsIgnoreCase("male")) {
				gender = Gender.MALE;
			}
			else if (fbGenderType.equalsIgnoreCase("female")) {
				gender = Gender.FEMALE;
			}
		}
		return gender;
	}

	/**
	 * Matching is case-sensitive: "optedIn" gives OPTED_IN but "OptedIn" gives null. Both
	 * "optedOut" and "unsubscribed" give UNSUBSCRIBED. A null result means the status is not
	 * supported.
	 */
	private static NotificationSubscriptionType convertSubscriptionStatusToBrazeType(String status) {
		if (TextUtils.isEmpty(status)) {
			return null;
		}
		else if (TextUtils.equals(status, "optedIn")) {
			return NotificationSubscriptionType.OPTED_IN;
		}
		else if (TextUtils.equals(status, "subscribed")) {
			return NotificationSubscriptionType.SUBSCRIBED;
		}
		else if (TextUtils.equals(status, "optedOut") || TextUtils.equals(status, "unsubscribed")) {
			return NotificationSubscriptionType.UNSUBSCRIBED;
		}
		return null;
	}

	/**
	 * Only the channels "email" and "pushNotification" are acted on, and each update is flushed at
	 * once. Any other channel falls through both checks without a log.
	 */
	@Override
	public void setSubscriptionStatus(String messageChannel, String status) {
		mLog.d(
			"BRAZE", "UPDATE", "SUBSCRIPTION",
			"channel", messageChannel,
			"status", status);

		final NotificationSubscriptionType type = convertSubscriptionStatusToBrazeType(status);
		if (type == null) {
			mLog.e(
				"BRAZE", "UPDATE", "SUBSCRIPTION",
				"v", "failed",
				"m", "unsupported status message");
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		if (TextUtils.equals(messageChannel, "email")) {
			getBrazeUser().setEmailNotificationSubscriptionType(type);
			// sync with Braze servers
			flushData();
		}

		if (TextUtils.equals(messageChannel, "pushNotification")) {
			getBrazeUser().setPushNotificationSubscriptionType(type);
			// sync with Braze servers
			flushData();
		}
	}

	/**
	 * Sends the array as given. Unlike the other overloads, it does not check for an empty key or
	 * null values.
	 */
	@Override
	public void setUserAttribute(String key, String[] values) {
		mLog.d(
			"BRAZE", "SET", "ATTRIBUTE",
			"key", key,
			"value", values);

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		getBrazeUser().setCustomAttributeArray(key, values);
	}

	@Override
	public void setUserAttribute(String key, String value) {
		mLog.d(
			"BRAZE", "SET", "ATTRIBUTE",
			"key", key,
			"value", value);

		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		final String cacheKey;
		if (TextUtils.equals(key, "GluAnalyticsID") || TextUtils.equals(key, "RevID")) {
			// The cache entry is the key with "2" appended: "RevID" is cached as "RevID2".
			cacheKey = key+"2";
			// do not update if value hasn't changed
			if (SharedPreferencesUtil.canSetValue(mSharedPreferences, cacheKey, value)) {
				SharedPreferencesUtil.cacheValue(mSharedPreferences, cacheKey, value);
				getBrazeUser().setCustomUserAttribute(key, value);
			}
		}
		else if (TextUtils.equals(key, "language")) {
			setLanguage(value);
		}
		else if (TextUtils.equals(key, "dateOfBirth")) {
			setBirthDate(value);
		}
		else {
			getBrazeUser().setCustomUserAttribute(key, value);
		}
	}

	@Override
	public void setUserAttribute(String key, Long value){
		mLog.d(
			"BRAZE", "SET", "ATTRIBUTE",
			"key", key,
			"value", value);

		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		// Handle some date like field defined by the fact that we compare a long but we need to store it as a String
		final String strValue = String.valueOf(value);
		if (TextUtils.equals(key, "month_of_birth")) {
			if (SharedPreferencesUtil.canSetValue(mSharedPreferences, key, strValue)) {
				SharedPreferencesUtil.cacheValue(mSharedPreferences, key, strValue);
				getBrazeUser().setCustomUserAttribute(key, value.longValue());
			}
		}
		else {
			getBrazeUser().setCustomUserAttribute(key, value.longValue());
		}
	}

	@Override
	public void setUserAttribute(String key, Double value){
		mLog.d(
			"BRAZE", "SET", "ATTRIBUTE",
			"key", key,
			"value", value);

		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		getBrazeUser().setCustomUserAttribute(key, value.doubleValue());
	}

	@Override
	public void setUserAttribute(String key, Boolean value){
		mLog.d(
			"BRAZE", "SET", "ATTRIBUTE",
			"key", key,
			"value", value);

		if (TextUtils.isEmpty(key) || value == null) {
			return;
		}

		if (getBrazeUser() == null) {
			mLog.e("BRAZE", "USER",null, "e", "Braze user is not created.");
			return;
		}

		if (TextUtils.equals(key, "hasConsent") || TextUtils.equals(key, "ccpaOptOut") ||
				TextUtils.equals(key, "underAgeUser") || TextUtils.equals(key, "teen") || TextUtils.equals(key, "internalTargetedAds")) {
			// do not update if value hasn't changed
			String strValue = String.valueOf(value);
			if (SharedPreferencesUtil.canSetValue(mSharedPreferences, key, strValue)) {
				SharedPreferencesUtil.cacheValue(mSharedPreferences, key, strValue);
				doSetBooleanUserAttribute(key, value);
			}

		}
		else {
			doSetBooleanUserAttribute(key, value);
		}
	}

	/**
	 * The callers have already made sure value is not null, so unboxing it here cannot throw.
	 */
	private void doSetBooleanUserAttribute(String key, Boolean value) {
		getBrazeUser().setCustomUserAttribute(key, value.booleanValue());
	}

	/**
	 * The language is cached only after the SDK call, and nothing happens when there is no current
	 * user.
	 */
	private void setLanguage(String languageCode) {
		if (SharedPreferencesUtil.canSetValue(mSharedPreferences, "language", languageCode) && getBrazeUser() != null) {
			getBrazeUser().setLanguage(languageCode);
			SharedPreferencesUtil.cacheValue(mSharedPreferences, "language", languageCode);
		}
	}

	/**
	 * Expects day/month/year, so "25/12/1990" gives year 1990 and day 25. Calendar.MONTH is
	 * zero-based, so December is read as 11 before it goes to Month.getMonth. Parse errors are
	 * only logged at debug level. The default lenient parsing rolls "31/02/2000" over to 2 March
	 * 2000.
	 */
	private void setBirthDate(String dob) {
		if (getBrazeUser() != null) {
			final String BIRTH_DATE_FORMAT = "dd/MM/yyyy";
			SimpleDateFormat inputFormat = new SimpleDateFormat(BIRTH_DATE_FORMAT);

			Date dateOfBirth;
			try {
				dateOfBirth = inputFormat.parse(dob);
				Calendar cal = new GregorianCalendar();
				cal.setTime(dateOfBirth);
				int dobYear = cal.get(Calendar.YEAR);
				Month dobMonth = Month.getMonth(cal.get(Calendar.MONTH));
				int dobDay = cal.get(Calendar.DAY_OF_MONTH);

				getBrazeUser().setDateOfBirth(dobYear, dobMonth, dobDay);

			} catch(Exception e) {
				mLog.d(
					"BRAZE", "SET", "BirthDate",
					"error", e);
			}
		}
	}

	@Override
	public void setUserID(final String userID) {
		mLog.d(
			"BRAZE", "SET", "USER_ID",
			"id", userID);

		if (getBrazeUser() != null && TextUtils.equals(getBrazeUser().getUserId(), userID)) {
			// user is already set
			return;
		}

		String oldUserId = getBrazeUser() != null ? getBrazeUser().getUserId() : null;
		// before we set new userId then we need to sync the data with braze
		getBrazeSdk().requestImmediateDataFlush();
		// sets the user id
		getBrazeSdk().changeUser(userID);

		// switching from a previous user: clear the cached values but keep the consent
		if (!TextUtils.isEmpty(oldUserId)) {
			String hasConsent = SharedPreferencesUtil.getCachedValue(mSharedPreferences, "hasConsent");
			SharedPreferencesUtil.clearCache(mSharedPreferences);
			if (!TextUtils.isEmpty(hasConsent)) {
				// The cache was just cleared, so this consent value counts as changed. It is sent
				// to the new user and cached again. For example, a cached "true" becomes
				// Boolean.TRUE.
				setUserAttribute("hasConsent", Boolean.valueOf(hasConsent));
			}
		}

		mMarketingCallback.onSetMarketingUserID(userID);
	}

	/**
	 * A null intent is ignored; otherwise the activity is started from the given one.
	 */
	private void startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) return;
		activity.startActivity(intent);
	}

	@Override
	public void showContentCards(String placementName) {
		Common.runOnUIThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(mActivity, AppboyContentCardsActivity.class);
				startActivity(mActivity, intent);
			}
		});
	}

	@Override
	public void requestContentCardsRefresh() {
		getBrazeSdk().requestContentCardsRefresh(false);
	}

	/**
	 * Returns the SDK's count of content cards the user has not viewed yet.
	 */
	@Override
	public long getContentCardUnviewedCount() {
		return getBrazeSdk().getContentCardUnviewedCount();
	}

	@Override
	public ICrossPromoLogic crossPromoLogic(String crossPromoPlacement) {
		return null;
	}

	/**
	 * Replaces the default listener, and the stored value is used as given.
	 */
	@Override
	public void setMarketingListener(final IMarketingListener listener) {
		mListener = listener;
	}

	// interception of in-app messages
	@Override
	public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
		final Map<String, String> extras = inAppMessage.getExtras();
		// don't show the message if we're not supposed to show it right now
		if (extras != null) {
			final String crossPromoV2Placement = ConfigUtil.getString(extras, "crosspromov2data", null);
			if (crossPromoV2Placement != null && mMarketingCallback != null) {
				if (mMarketingCallback.allCrossPromoV2KeysPresent(crossPromoV2Placement, extras)) {
					mMarketingCallback.handleIAM(crossPromoV2Placement, extras, "BRAZE");
					final ICrossPromoLogic crossPromoLogic = mMarketingCallback.crossPromoLogic(crossPromoV2Placement);
					if (crossPromoLogic != null) {
						// log a single impression
						crossPromoLogic.logImpression();
					}
				}
				// log the error and suppress the message
				else {
					mLog.d(
						"BRAZE", "beforeInAppMessageDisplayed: discard",
						null,
						"crossPromoV2Placement", crossPromoV2Placement);
					return InAppMessageOperation.DISCARD;
				}
			}
		}

		// callback to listener with extras
		Map<String, Object> extraParams = Common.createMap();
		extraParams.put("message", inAppMessage.getMessage());
		if (extras != null) {
			extraParams.put("extra", extras);
		}
		mListener.onInAppMessageShow(extraParams);

		return super.beforeInAppMessageDisplayed(inAppMessage);
	}

}
