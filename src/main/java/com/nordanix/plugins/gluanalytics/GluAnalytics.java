/*
 * Records analytics events by turning each public call into a JSON event and a Handler message,
 * then finishing and storing the event on the looper thread. Public methods open a JSONStringer
 * with beginJsonEvent on the calling thread and post it. handleMessage completes it in
 * unsync_endJsonEvent with the device ID, revID, user ID and session ID current at that moment,
 * then saves it to one of three record streams. init and onResume run a two-stage session start:
 * an app set ID request first, then MESSAGE_START_SESSION_REAL, which on a cold start resolves and
 * persists checksummed device and revenue IDs. Heartbeats and session-ID requests then repeat on
 * timers, with network work on a two-thread executor whose results come back as messages. Several
 * paths call mCallback, so they expect init to have run.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazonaws.util.IOUtils;
import com.nordanix.plugins.gluanalytics.eventbus.GluEventBus;
import com.nordanix.plugins.gluanalytics.kvstore.StringStore;
import com.nordanix.plugins.gluanalytics.network.GluTLS12SocketFactory;
import com.nordanix.plugins.gluanalytics.network.NetworkReachability;
import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.Common;
import com.nordanix.plugins.gluanalytics.util.ConfigUtil;
import com.nordanix.plugins.gluanalytics.util.Conversion;
import com.nordanix.plugins.gluanalytics.util.Crypto;
import com.nordanix.plugins.gluanalytics.util.GoogleAdvertisingIDUtil;
import com.nordanix.plugins.gluanalytics.util.YLogger;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.ShortBufferException;
import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asynchronous implementation of the analytics interface.
 * <p>
 * This implementation will perform almost every function asynchronously on the thread of the
 * looper it is given.
 */
public class GluAnalytics extends Handler implements IAnalytics, IAnalyticsParametersGetter {

    /**
     * These two keys name both the SharedPreferences booleans and the entries in the map used by
     * setCustomProperties and getCustomProperties, so the persisted value and the property share
     * one key.
     */
    public static final String KEY_INTERNAL_TARGETED_ADS = "internalTargetedAds";
    public static final String KEY_USAGE_SHARING = "usageSharing";

    // Asynchronous messages.
    private static final int MESSAGE_START_SESSION = 10;
    /**
     * Second stage of a session start, posted only by the app set ID completion listener, so the
     * session is handled after that request has finished either way.
     */
    private static final int MESSAGE_START_SESSION_REAL = 200;
    private static final int MESSAGE_STOP_SESSION = 20;
    private static final int MESSAGE_LOG_EVT_EVENT = 30;
    private static final int MESSAGE_LOG_MTU_EVENT = 40;
    private static final int MESSAGE_HEARTBEAT = 60;
    private static final int MESSAGE_PPS_UPDATE_VALUE = 80;
    private static final int MESSAGE_GLUID_ADD_IDENTITY = 90;
    private static final int MESSAGE_SET_REVID = 100;
    private static final int MESSAGE_SET_USER_ID = 130;
    private static final int MESSAGE_LOG_CPU_EVENT = 140;
    private static final int MESSAGE_SESSION_ID = 160;
    private static final int MESSAGE_SET_SESSION_ID = 170;
    private static final int MESSAGE_PERFORMANCE_EVENT = 180;
    private static final int MESSAGE_DESTROY = 110;
    private static final int MESSAGE_LOG_MTU_EVENT_TO_PENGUIN = 50;
    private static final int MESSAGE_LOG_EVT_EVENT_WITH_GCS_USER = 190;
    private static final int MESSAGE_LOG_EVT_PINPOINT = 210;
    /**
     * Passed in msg.arg1 with MESSAGE_START_SESSION and then with MESSAGE_START_SESSION_REAL; only
     * ARG1_APP_START runs identity resolution and the app start events, while a resume only logs
     * SESSION_START and restarts the timers.
     */
    private static final int ARG1_APP_START = 10;
    private static final int ARG1_APP_RESUME = 20;

    // Shared preferences keys.
    private static final String PWD_CRYPTO_CHECKSUM = "appinstalled";
    /**
     * The stored device ID is paired with an HMAC-SHA256 checksum under the next key, keyed by
     * PWD_CRYPTO_CHECKSUM, which holds the same text as SPKEY_APP_INSTALLED.
     */
    private static final String SPKEY_DEVICE_ID = "analyticsDeviceIdentifier";
    private static final String SPKEY_DEVICE_ID_CHECKSUM = "analyticsDeviceIdentifierCheck";
    /**
     * The revID is stored with its synced flag and a checksum over both plus the Android ID, so
     * changing any one of them invalidates the stored value when it is read.
     */
    private static final String SPKEY_REVID = "revid";
    private static final String SPKEY_REVID_SYNCED = "revidSynced";
    private static final String SPKEY_REVID_CHECKSUM = "revidChecksum";
    /**
     * Set to true once the one-time "apa" event has been logged in unsync_doAppStart.
     */
    private static final String SPKEY_APP_INSTALLED = "appinstalled";
    /**
     * Incremented once for each distinct session ID the server hands out while in the foreground,
     * and compared with mSessionLimitOrphanEvent before an ORPHAN_REVID event is sent.
     */
    private static final String SPKEY_SESSION_COUNT = "sessionCount";
    private static final String SPKEY_LAST_LAUNCH_TIMESTAMP = "lastLaunchTimestamp";

    /**
     * Holds the last session ID seen, so a repeated ID from a periodic refresh does not increase
     * the session count.
     */
    private static final String SPKEY_SESSION_ID = "sessionID";

    // Event sources.
    private static final String LOG_EVENT_SOURCE_CLIENT = "SDK_CUSTOM";
    /**
     * Written into the "i" field: caller events from logEvent get the first, events built inside
     * this class get this one.
     */
    private static final String LOG_EVENT_SOURCE_SDK = "SDK_STANDARD";

    // Runtime constants.
    private static final long HEARTBEAT_PERIOD_MS = 1000L * 30L;

    /**
     * Session IDs are requested again every 60 seconds, twice the 30-second heartbeat period.
     */
    private static final long SESSION_ID_PERIOD_MS = 1000L * 60L;
    private final Context mApplicationContext;
    private final URL mGeoLookUpUrl;
    /**
     * The IDs sit in atomic references because the public getters and the executor threads read
     * them while the looper thread writes them.
     */
    private final AtomicReference<String> mDeviceId;
    /**
     * Never null: it starts as an empty, unsynced RevIDInfo, so MESSAGE_SET_REVID can read old.id
     * without a null check.
     */
    private final AtomicReference<RevIDInfo> mRevID;
    private final AtomicReference<String> mSessionID;
    /**
     * Maps an event type to a flat key, value, key, value array that beginJsonEvent appends to
     * every event of that type.
     */
    private final Map<String, String[]> mExtraFields;
    /**
     * Device fields built once from the runtime config and copied into each "cpu" event at app
     * start.
     */
    private final Map<String, Object> mPartialCpuData;
    private final SharedPreferences mSharedPrefs;
    private final IRecordStream mAnalyticsRecordStream;
    private final String mAnalyticsStreamName;
    private final String mAppName;
    private final String mEnvironment;
    private final boolean mRevIDEnabled;
    /**
     * Set on pause and cleared on session start; while set, every evt event is flushed as soon as
     * it is saved, since no heartbeat is left to flush it.
     */
    private final AtomicBoolean mSessionStopCalled;
    /**
     * Runs the geo lookup and the session-ID requests off the looper; two threads let both run at
     * once.
     */
    private ExecutorService mExecutor;
    private final IRecordStream mPPSRecordStream;
    private final String mPPSStreamName;
    private final String mPPSAppName;
    private final IRecordStream mGluIDRecordStream;
    private final String mGluIDStreamName;
    private final String mSessionIDBaseAddress;
    private final String mUnityVersion;
    private final boolean mTomographyEnabled;
    private final boolean mSendPenguinMTU;
    private final boolean mOneWayHashUID;
    private final boolean mSendGeoEvent;
    /**
     * Null until a geo lookup succeeds.
     */
    private final AtomicReference<GeoLocation> mGeoLocation;

    private final Map<String, Object> mRuntimeConfig;

    // Filled in when the app set ID request completes.
    private String mAppSetId;

    // State.
    private Boolean mAdTrackingLimited;
    private String mAndroidId;
    private IAnalyticsCallback mCallback;
    private NetworkReachability mNetworkReachability;
    private final YLogger mLog = YLogger.create(getClass());
    private String mGoogleAdvertisingId;
    private boolean mAppForeground;
    /**
     * Upper bound, inclusive, on the stored session count for sending an ORPHAN_REVID event.
     */
    private long mSessionLimitOrphanEvent;
    private IPerformance mPerformance;
    private GluAnalyticsPinpoint mPinpointImpl;
    private CacheService mCacheService;
    /**
     * Event names listed here are still logged through logEvent when usage sharing is off.
     */
    private List<Object> mCriticalEventList;

    /**
     * True only when the limit_ad_tracking secure setting exists on the device; it selects which
     * opt-out flag is used.
     */
    private boolean mIsAmazonDevice;
    private boolean mAmazonLimitAdTracking;
    private String mAmazonAdvertisingId;
    private boolean mUsageSharing;
    private boolean mInternalTargetedAds;
    /**
     * One-way switch: once set, changes to internal targeted ads are ignored and
     * getCustomProperties reports them as off; nothing in this class clears it.
     */
    private boolean mShortcircuitEATargetedMarketing;
    /**
     * Written on the looper by MESSAGE_SET_USER_ID but read from calling threads too, for example
     * by internal_logEvent and the geo request.
     */
    private String mUserId;

    /**
     * Construct.
     *
     * @param context             a context; its application context is kept.
     * @param looper              the looper to handle messages on.
     * @param appName             the application name.
     * @param environment         the environment name.
     * @param buildTag            the build tag.
     * @param geoLookUp           the geo look up url.
     * @param sessionIDBaseAddress              the session ID service base address.
     * @param sharedPrefs         shared preferences for the application.
     * @param analyticsRecordStream             the raw event stream.
     * @param analyticsStreamName               the raw event stream name.
     * @param sessionLimitOrphanEvent           the number of sessions to stop sending orphan revID
     *                                          events past.
     */
    public GluAnalytics(Context context, Looper looper, String appName,
            String environment, String buildTag, Map<String, Object> runtimeConfig,
            URL geoLookUp, String sessionIDBaseAddress,
            SharedPreferences sharedPrefs,
            IRecordStream analyticsRecordStream, String analyticsStreamName,
            IRecordStream ppsRecordStream, String ppsStreamName,
            String ppsApplicationName, String ppsMarketplace, String ppsEnvironment,
            IRecordStream gluIDRecordStream, String gluIDStreamName,
            IPerformance performance, long sessionLimitOrphanEvent, boolean revIDEnabled,
            boolean useUserIDFromRuntimeConfig, boolean tomographyEnabled, boolean sendPenguinMTU,
            List<Object> criticalEvents, CacheService cacheService, boolean oneWayHashUID,
            boolean sendGeoEvent) {
        // Binds the handler to the given looper, so every message posted below is handled on that
        // looper's thread.
        super(looper);
        mApplicationContext = context.getApplicationContext();
        mGeoLookUpUrl = geoLookUp;
        mDeviceId = new AtomicReference<String>();
        mRevID = new AtomicReference<RevIDInfo>(new RevIDInfo(null, false));
        mSessionID = new AtomicReference<String>();
        // Built once here; the extra fields cannot change for the life of this object.
        mExtraFields = buildExtraFields(
            appName, environment, buildTag, ppsMarketplace, ppsEnvironment, runtimeConfig);
        mPartialCpuData = buildPartialCpuData(runtimeConfig);
        mSharedPrefs = sharedPrefs;
        mAnalyticsRecordStream = analyticsRecordStream;
        mAnalyticsStreamName = analyticsStreamName;
        mAppName = appName;
        mEnvironment = environment;
        mRevIDEnabled = revIDEnabled;
        // The user ID is seeded from the "userIdentifier" config entry only when the flag asks for
        // it; otherwise it stays null until setUserIdentifier.
        mUserId = useUserIDFromRuntimeConfig ?
            ConfigUtil.getString(runtimeConfig, "userIdentifier") : null;
        mSessionStopCalled = new AtomicBoolean(false);
        mExecutor = Executors.newFixedThreadPool(2);
        mPPSRecordStream = ppsRecordStream;
        mPPSStreamName = ppsStreamName;
        mPPSAppName = ppsApplicationName;
        mGluIDRecordStream = gluIDRecordStream;
        mGluIDStreamName = gluIDStreamName;
        mSessionIDBaseAddress = sessionIDBaseAddress;
        mSessionLimitOrphanEvent = sessionLimitOrphanEvent;
        // Kept for unsync_logDefaultSegmentationValues, which reads the app version and device
        // fields from it at app start and on each user change.
        mRuntimeConfig = CollectionUtil.shallowClone(runtimeConfig);
        mUnityVersion = ConfigUtil.getString(runtimeConfig, "unityVer", null);
        mNetworkReachability = new NetworkReachability(mApplicationContext);
        mGeoLocation = new AtomicReference<>(null);
        mPerformance = performance;
        if (mPerformance != null) {
            // Gives the performance module a back reference so it can send its events through this
            // object.
            mPerformance.internal_SetAnalytics(this);
        }
        mCacheService = cacheService;
        mTomographyEnabled = tomographyEnabled;
        mSendPenguinMTU = sendPenguinMTU;
        mOneWayHashUID = oneWayHashUID;
        mSendGeoEvent = sendGeoEvent;
        mCriticalEventList = criticalEvents;

        // Both privacy flags default to true when they have never been stored.
        mUsageSharing = sharedPrefs.getBoolean(KEY_USAGE_SHARING, true);
        mInternalTargetedAds = sharedPrefs.getBoolean(KEY_INTERNAL_TARGETED_ADS, true);
        mShortcircuitEATargetedMarketing = false;

        // Pre-loads any stored device ID without checking its checksum, so
        // getAnalyticsDeviceIdentifier has a value before app start; app start verifies it again
        // and may replace it.
        final String s = sharedPrefs.getString(SPKEY_DEVICE_ID, null);
        if (!isEmptyDeviceId(s)) {
            mDeviceId.set(s);
        }
    }

    public void enablePinpoint(GluEventBus eventBus) {
        // The pinpoint helper is created only when this is called and is released in destroy.
        mPinpointImpl = new GluAnalyticsPinpoint(eventBus, this);
    }

    @Override
    public void init(final IAnalyticsCallback callback) {
        // Only records the callback and queues the start; the message goes to the front so the
        // session starts before any event already queued is handled.
        mLog.i("GLUANALYTICS.INIT");
        mCallback = callback;
        sendMessageAtFrontOfQueue(obtainMessage(MESSAGE_START_SESSION, ARG1_APP_START, 0));
    }

    @Override
    public void destroy() {
        mLog.i("GLUANALYTICS.DESTROY");
        sendMessage(obtainMessage(MESSAGE_DESTROY));
        if (mPerformance != null) {
            mPerformance.destroy();
        }
        if (mCacheService != null) {
            mCacheService.destroy();
            mCacheService = null;
        }
        if (mPinpointImpl != null) {
            mPinpointImpl.destroy();
            mPinpointImpl = null;
        }
    }

    @Override
    public void onResume() {
        mLog.i("LIFECYCLE.RESUME");
        sendMessage(obtainMessage(MESSAGE_START_SESSION, ARG1_APP_RESUME, 0));
        if (mPerformance != null) {
            mPerformance.onResume();
        }
    }

    @Override
    public void onPause() {
        mLog.i("LIFECYCLE.PAUSE");
        sendEmptyMessage(MESSAGE_STOP_SESSION);
        if (mPerformance != null) {
            mPerformance.onPause();
        }
    }

    @Override
    public void perfSampleStart(String placement, int type, Map<String, ?> params) {
        if (mPerformance != null) {
            mPerformance.perfSampleStart(placement, type, params);
        }
    }

    @Override
    public void perfSampleEnd(String placement, Map<String, ?> params) {
        if (mPerformance != null) {
            mPerformance.perfSampleEnd(placement, params);
        }
    }

    @Override
    public PerfMeasure perfGetValues() {
        // Without a performance module an empty PerfMeasure is returned rather than null.
        return (mPerformance != null) ? mPerformance.perfGetValues() : new PerfMeasure();
    }

    @Override
    public boolean perfSampleAction(String placement, int action) {
        // Without a performance module no action is taken and false is returned.
        return (mPerformance != null) ? mPerformance.perfSampleAction(placement, action) : false;
    }

    @Override
    public void logEvent(String n, String st1, String st2, String st3, Long v, Long l, Map<String, ?> params) {
        if (!mUsageSharing && !(mCriticalEventList != null? mCriticalEventList.contains(n) : false))
            return;

        sendMessage(obtainMessage(
            MESSAGE_LOG_EVT_EVENT,
            beginJsonEvent("evt", n, st1, st2, st3, v, l, params,
                LOG_EVENT_SOURCE_CLIENT)));
    }

    @Override
    public void internal_logCpuEvent(final Map<String, ?> params) {
        sendMessage(obtainMessage(MESSAGE_LOG_CPU_EVENT, params));
    }

    @Override
    public void internal_logEvent_adImpression(String n, String st1, String st2, String st3, BigDecimal v, Long l, Map<String, ?> params) {
        sendMessage(obtainMessage(
                MESSAGE_LOG_EVT_EVENT,
                beginJsonEvent("evt", n, st1, st2, st3, v, l, params,
                        LOG_EVENT_SOURCE_SDK)));
    }

    @Override
    public void internal_logEvent(String n, String st1, String st2, String st3, Long v, Long l, Map<String, ?> params) {
        JSONStringer json = beginJsonEvent("evt", n, st1, st2, st3, v, l, params, LOG_EVENT_SOURCE_SDK);

        if (mUserId == null || TextUtils.isEmpty(mUserId)) {
            String appUserID = ConfigUtil.getString(params, "gluCentralServicesUserID");
            if (appUserID != null && !TextUtils.isEmpty(appUserID)) {
                sendMessage(obtainMessage(
                        MESSAGE_LOG_EVT_EVENT_WITH_GCS_USER,
                        new LogEventWithGCSUser(json, appUserID)));
                return;
            }
        }

        sendMessage(obtainMessage(MESSAGE_LOG_EVT_EVENT, json));
    }

    @Override
    public GeoLocation getGeoLocation() {
        return mGeoLocation.get();
    }

    /**
     * Joins the six strings with no separator, where a null prints as "null", then takes the MD5
     * of the platform-default bytes and writes each digest byte as two upper-case hex digits, so
     * the result is always 32 characters; a byte of -1 is written as "FF".
     */
    private String buildMarketingHash(final String app, final String userID, final String value, final String type, final String key, final String assoc) {
        String s = String.format("%s%s%s%s%s%s", app, userID, value, type, key, assoc);

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());

            byte bytes[] = md.digest();

            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < bytes.length; ++i) {
                buffer.append(String.format("%02X", bytes[i]));
            }

            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            throw Common.propagate(e);
        }
    }

    @Override
    public void internal_updatePSValue(final String userID, final boolean isDeviceValue, final String name, final String mapKey, final String type, final String value, final String updateType, final String requestID) {
        // Update PPS.
        final String ppsLayer = isDeviceValue ? "DPS" : "PPS";

        try {
            final JSONStringer json = beginJsonEvent("p_eng", name, ppsLayer, "UPDATE", mPPSAppName, value, type, null, LOG_EVENT_SOURCE_SDK);
            final String updateRequestID = TextUtils.isEmpty(requestID) ? createReqIdAndForwardToGCS(ppsLayer, userID, name, mapKey, type, value, updateType) : createReqId(ppsLayer, userID, name, type, value);

            CollectionUtil.putIfNotEmpty(json, "su", updateType);
            CollectionUtil.putIfNotEmpty(json, "c", mapKey);
            CollectionUtil.putIfNotEmpty(json, "req_id", updateRequestID);

            sendMessage(obtainMessage(MESSAGE_PPS_UPDATE_VALUE, new PSValueUpdate(json, userID, isDeviceValue)));
        } catch (JSONException e) {
            throw Common.propagate(e);
        }
    }

    @Override
    public void internal_pinpointAttribute(String type, String value, String userID, Map<String, Object> jsonMap) {

        try {
            if (TextUtils.isEmpty(userID))
                userID = mUserId;

            JSONStringer json = beginJsonEvent(type.equals("event") ? "mkt_event" : "mkt", type, "MKT", "UPDATE", mPPSAppName, value, "string", jsonMap, LOG_EVENT_SOURCE_SDK);
            // The req_id hashes the app name, user ID, type, "string", value and device ID, in
            // that order, so the same attribute for the same user and device always yields the
            // same ID.
            final String updateRequestID = buildMarketingHash(getAnalyticsApplicationName(), userID, type, "string", value, getAnalyticsDeviceIdentifier());

            CollectionUtil.putIfNotEmpty(json, "su", "upsert");
            CollectionUtil.putIfNotEmpty(json, "req_id", updateRequestID);

            // Sent as a user-level update; the handler does not fall back to mUserId again, so the
            // user ID chosen here is final.
            sendMessage(obtainMessage(MESSAGE_LOG_EVT_PINPOINT, new PSValueUpdate(json, userID, false)));
        }
        catch (JSONException e) {
            throw Common.propagate(e);
        }
    }

    @Override
    public void shortcircuitEATargetedMarketingOff() {
        // After this, setCustomProperties ignores KEY_INTERNAL_TARGETED_ADS for the rest of this
        // object's life.
        mShortcircuitEATargetedMarketing = true;
    }

    @Override
    public void userAgedUp() {
        final Map<String, Object> customProperties = new HashMap<String, Object>();

        customProperties.put(KEY_INTERNAL_TARGETED_ADS, true);

        setCustomProperties(customProperties);
    }

    @Override
    public void setEATargetedMarketing(boolean isOn) {
        final Map<String, Object> customProperties = new HashMap<String, Object>();

        customProperties.put(KEY_INTERNAL_TARGETED_ADS, isOn);

        setCustomProperties(customProperties);
    }

	@Override
	public void internal_crossPromoLink(String srcBundleID, String srcUserID) {
		// Treated as an account link: the source bundle and user are paired with this package and
		// the current user ID.
		internal_commonGluIDEvent(srcBundleID, srcUserID, true);
	}

	@Override
	public void internal_addGluIdentity(String idType, String id) {
		// Treated as a plain identity: the type becomes the key and the ID its value in the
		// event's data.
		internal_commonGluIDEvent(idType, id, false);
	}

	/**
	 * Runs on the calling thread and reads fields that the looper writes at app start, so calls
	 * made before the first start see null advertising and Android IDs. A source entry is added
	 * only when both the type and value are non-empty; the advertising IDs and opt_out are always
	 * considered.
	 */
	public void internal_commonGluIDEvent(String srcIDType, String srcIDValue, Boolean isAccountLink) {
        final Map<String, String> extra = new HashMap<String, String>();

        if (!TextUtils.isEmpty(srcIDType) && !TextUtils.isEmpty(srcIDValue))
        {
            if (isAccountLink) {
                CollectionUtil.putIfNotEmpty(extra, "srcBundleID", srcIDType);
                CollectionUtil.putIfNotEmpty(extra, "srcUserID", srcIDValue);

                CollectionUtil.putIfNotEmpty(extra, "dstBundleID", mApplicationContext.getPackageName());
                CollectionUtil.putIfNotEmpty(extra, "dstUserID", mUserId);
            }
            else {
                extra.put(srcIDType, srcIDValue);
            }
        }

        CollectionUtil.putIfNotEmpty(extra, "idfa", mGoogleAdvertisingId);
        CollectionUtil.putIfNotEmpty(extra, "androidId", mAndroidId);

        Boolean didUserOptOut = false;

        // Opt-out is the device's own tracking limit OR'd with the inverse of internal targeted
        // ads; for example tracking not limited but targeted ads off gives true, written as "1".
        // An unknown tracking limit counts as not limited.
        if (mIsAmazonDevice) {
            didUserOptOut = mAmazonLimitAdTracking || !mInternalTargetedAds;
        }
        else {
            if (mAdTrackingLimited != null) {
                didUserOptOut = mAdTrackingLimited || !mInternalTargetedAds;
            } else {
                didUserOptOut = !mInternalTargetedAds;
            }
        }

        // opt_out is always present, since "1" and "0" are never empty.
        CollectionUtil.
                putIfNotEmpty(extra, "opt_out", didUserOptOut ? "1" : "0");

        // The last argument false leaves out the "i" field, so the source string passed here is
        // not written.
        JSONStringer json = beginJsonEvent("glu_id", null, "SDK", isAccountLink ? "CROSS_PROMO_GLUID" : "ATTACH_GLUID", mPPSAppName, null, null, extra, "SDK_STANDARD", false);

        try {
            // A fresh random UUID is the request ID, so identical calls still produce distinct
            // records.
            CollectionUtil.putIfNotEmpty(json, "req_id", UUID.randomUUID().toString());
        }
        catch (JSONException e) {
            throw Common.propagate(e);
        }

        // The looper writes this with mUserId as it stands when the message is handled, then
        // flushes the stream.
        sendMessage(obtainMessage(MESSAGE_GLUID_ADD_IDENTITY, new GluIDAddIdentity(json)));
	}

    /**
     * PPS hashes include the user ID and a blank device ID, while any other layer uses the device
     * ID and a blank user ID; for example layer "DPS" with key "deviceModel" hashes app name, "",
     * "deviceModel", type, value and the device ID.
     */
    private String createReqId(String layer, String userID, final String key, final String type, final String value) {
        final String reqUserID = layer.equals("PPS") ? userID : "";
        final String reqDeviceID = !layer.equals("PPS") ? getAnalyticsDeviceIdentifier() : "";

        return buildMarketingHash(
                getAnalyticsApplicationName(),
                reqUserID,
                key,
                type,
                value,
                reqDeviceID);
    }

    /**
     * Reports the request to mCallback before returning the ID, so this needs init to have set the
     * callback.
     */
    private String createReqIdAndForwardToGCS(String layer, String userID, final String key, final String mapKey, final String type, final String value, final String updateType) {
        final String reqID = createReqId(layer, userID, key, type, value);
        mCallback.recordAnalyticsRequest(layer, key, mapKey, type, value, updateType, reqID);
        return reqID;
    }

    @Override
    public void internal_setRevID(String revID, String platform, boolean synced) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("revid", revID);
        params.put("initialPlatform", platform);

        sendMessage(obtainMessage(MESSAGE_SET_REVID, synced ? 1 : 0, 0, params));
    }

    @Override
    public void internal_trackRevenueInUsd(double amountInUsd, String name, String st1, String st2, Map<String, ?> params) {
        // Revenue is sent in USD cents; no value is sent when "ft" is 1.
        Long usdCents = Conversion.usdToCents(amountInUsd);
        // When params holds "ft" equal to the number 1, no value is sent. Otherwise the cents value
        // is used, for example 1.99 USD gives 199.
        Long vd = params != null && params.get("ft") instanceof Number && ((Number) params.get("ft")).intValue() == 1 ? null : usdCents;

        // The amount goes in v of an "mtu" event with the revenue name as st1; the handler flushes
        // both streams right after saving it.
        sendMessage(obtainMessage(
            MESSAGE_LOG_MTU_EVENT,
            beginJsonEvent("mtu", null, name, st1, st2, vd, null, params,
                LOG_EVENT_SOURCE_SDK)));

        // The copy keeps game_id out of the caller's map, and this second event is written to the
        // PPS stream rather than the analytics stream.
        if (mSendPenguinMTU) {
            Map<String, Object> penguinParams = CollectionUtil.createMap();
            CollectionUtil.putAll(penguinParams, params);
            penguinParams.put("game_id", mPPSAppName);
            sendMessage(obtainMessage(
                    MESSAGE_LOG_MTU_EVENT_TO_PENGUIN,
                    beginJsonEvent("mtu", null, name, st1, st2, vd, null, penguinParams,
                            LOG_EVENT_SOURCE_SDK)));
        }
    }

    @Override
    public void internal_perfEvent(String name, String st1, String st2, String st3, String s, Map<String, Object> params) {
        if (!TextUtils.isEmpty(mUnityVersion)) {
            params.put("unity_ver", mUnityVersion);
        }
        sendMessage(obtainMessage(
            MESSAGE_PERFORMANCE_EVENT,
            beginJsonEvent("perf", name, st1, st2, st3, null, null, params, LOG_EVENT_SOURCE_SDK)));
    }

    @Override
    public void setUserIdentifier(String userID) {
        mLog.i("ID.USER.SET", "userID", userID);
        sendMessage(obtainMessage(MESSAGE_SET_USER_ID, userID));
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        if (properties != null) {
            if (properties.containsKey(KEY_USAGE_SHARING)) {
                mUsageSharing = ConfigUtil.getBoolean(properties, KEY_USAGE_SHARING, true);

                final SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putBoolean(KEY_USAGE_SHARING, mUsageSharing);
                editor.apply();
                internal_logEvent(null, "PRIVACY", mUsageSharing ? "USAGE_SHARING_ENABLED" : "USAGE_SHARING_DISABLED", null, null, null, null);
            }
            // The old state is read before the write, so the callback fires only when the key
            // already existed and the value changed: a first-ever write of false is silent, and a
            // later change to true reports true.
            if (properties.containsKey(KEY_INTERNAL_TARGETED_ADS) && !mShortcircuitEATargetedMarketing) {
                final boolean hadInternalTargetedAdsKey = mSharedPrefs.contains(KEY_INTERNAL_TARGETED_ADS);
                final boolean oldInternalTargetedAds = mSharedPrefs.getBoolean(KEY_INTERNAL_TARGETED_ADS, true);

                mInternalTargetedAds = ConfigUtil.getBoolean(properties, KEY_INTERNAL_TARGETED_ADS, true);

                final SharedPreferences.Editor editor = mSharedPrefs.edit();
                editor.putBoolean(KEY_INTERNAL_TARGETED_ADS, mInternalTargetedAds);
                editor.apply();
                // The device-level value is written straight to the PPS stream from the calling
                // thread, without a flush.
                unsync_doUpdatePSValue(null, true, KEY_INTERNAL_TARGETED_ADS, null, "bool", mInternalTargetedAds? "true" : "false", "upsert");
                internal_logEvent(null, "PRIVACY", mInternalTargetedAds ? "INTERNAL_TARGETED_ADS_ENABLED" : "INTERNAL_TARGETED_ADS_DISABLED", null, null, null, null);

                if (hadInternalTargetedAdsKey && (oldInternalTargetedAds != mInternalTargetedAds)) {
                    mCallback.internalTargetedAdsChanged(mInternalTargetedAds);
                }
            }
        }
    }

    @Override
    public Map<String, Object> getCustomProperties() {
        final boolean usageSharing = mSharedPrefs.getBoolean(KEY_USAGE_SHARING, true);
        final boolean internalTargetedAds = mSharedPrefs.getBoolean(KEY_INTERNAL_TARGETED_ADS, true);
        final boolean reallyInternalTargetedAds = mShortcircuitEATargetedMarketing ? false : internalTargetedAds;

        Map<String, Object> properties = new HashMap<String, Object>();

        properties.put(KEY_USAGE_SHARING, usageSharing);
        properties.put(KEY_INTERNAL_TARGETED_ADS, reallyInternalTargetedAds);

        return properties;
    }

    @Override
    public String getAnalyticsDeviceIdentifier() {
        return mDeviceId.get();
    }

    @Override
    public String getAnalyticsApplicationName() {
        return mAppName;
    }

    @Override
    public String getAnalyticsEnvironment() {
        return mEnvironment;
    }

    @Override
    public String getRevenueIdentifier() {
        // Null while no revID has been set or loaded, as the initial RevIDInfo carries a null ID.
        RevIDInfo info = mRevID.get();
        return (info != null) ? info.id : null;
    }

    @Override
    public String getSessionIdentifier() {
        // Null after each session start or stop until the server returns a new session ID.
        return mSessionID.get();
    }

    @Override
    public void handleMessage(final Message msg) {
        // Runtime message processing.
        if (msg.what == MESSAGE_START_SESSION) {
            // Preempt the task queue and capture appSetId information
            mLog.i("GLUANALYTICS.MESSAGE_START_SESSION");
            // arg1 is captured because the Message can be recycled before the listener runs.
            final int arg = msg.arg1;
            Task<AppSetIdInfo> task = AppSet.getClient(mApplicationContext).getAppSetIdInfo();
            // Success and failure both go on to the real session start, posted at the front of the
            // queue; on failure the session starts with a null app set ID.
            task.addOnCompleteListener(new OnCompleteListener<AppSetIdInfo>() {
                @Override
                public void onComplete(Task<AppSetIdInfo> task) {
                    if (task.isSuccessful()) {
                        AppSetIdInfo appSetIdInfo = task.getResult();
                        mAppSetId = appSetIdInfo.getId();
                    } else {
                        Exception e = task.getException();
                        mLog.i("GLUANALYTICS.MESSAGE_START_SESSION.ERROR", "e", e.getMessage());
                        mAppSetId = null;
                    }
                    sendMessageAtFrontOfQueue(obtainMessage(MESSAGE_START_SESSION_REAL, arg, 0));
                }
            });
        } else if (msg.what == MESSAGE_STOP_SESSION) {
            // Order matters: SESSION_STOP is logged and the timers cancelled, both streams are
            // flushed, later evt events are set to flush at once, the session ID is cleared, and a
            // final session request is made whose result is discarded.
            unsync_doStopSession();
            unsync_flushNow();
            mSessionStopCalled.set(true);
            mSessionID.set(null);
            unsync_sessionID(getAnalyticsDeviceIdentifier(), true);
            // While in the background, any late MESSAGE_SET_SESSION_ID is ignored.
            mAppForeground = false;
        } else if (msg.what == MESSAGE_START_SESSION_REAL) {
            mLog.i("GLUANALYTICS.MESSAGE_START_SESSION_REAL");

            mAppForeground = true;
            // The old session ID is cleared so events logged before the new one arrives carry no
            // sess_id.
            mSessionID.set(null);
            mSessionStopCalled.set(false);

            int arg1 = msg.arg1;
            if (arg1 == ARG1_APP_START) {
                mLog.i("GLUANALYTICS.appStart");

                // Grab the advertising identifiers.
                final AnalyticsData.AdvertisingIdInfo adid =
                    GoogleAdvertisingIDUtil.getAdvertisingIdInfo(mApplicationContext);

                // When no advertising info is available, the previous advertising ID and tracking
                // flag are kept.
                if (adid != null) {
                    mGoogleAdvertisingId = upperCase(adid.advertisingId);
                    mAdTrackingLimited = adid.adTrackingLimited;
                }

                mAndroidId = upperCase(AnalyticsData.getAndroidId(mApplicationContext));

                mIsAmazonDevice = false;

                // getInt throws SettingNotFoundException when limit_ad_tracking is missing, and
                // only that case clears mIsAmazonDevice; any non-zero value, such as 1, means
                // tracking is limited.
                try {
                    ContentResolver cr = mApplicationContext.getContentResolver();
                    mAmazonLimitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") == 0 ? false : true;
                    mAmazonAdvertisingId = Settings.Secure.getString(cr, "advertising_id");
                    mIsAmazonDevice = true;
                }
                catch (Settings.SettingNotFoundException e) {
                    mIsAmazonDevice = false;
                    mAmazonAdvertisingId = null;
                    mAmazonLimitAdTracking = false;
                }

                // Figure out the device ID.
                final DeviceIdInfo deviceId = getDeviceId(
                    mSharedPrefs, mGoogleAdvertisingId, mAndroidId, mAppSetId,
                    mAmazonAdvertisingId, UUID.randomUUID().toString());
                mDeviceId.set(deviceId.deviceId);

                // Get the launch overhead
                if (mPerformance != null) {
                    mPerformance.internal_LogLaunchOverhead();
                }

                // Figure out the revID.
                String revId = null;
                boolean synced = false;

                // With revIDs disabled, mRevID keeps its earlier value and the callback receives a
                // null revID.
                if (mRevIDEnabled) {
                    final RevIDInfo revIDInfo = getRevID(
                        mSharedPrefs, deviceId.deviceId, mAndroidId);
                    mRevID.set(revIDInfo);
                    revId = revIDInfo.id;
                    synced = revIDInfo.synced;
                }

                mLog.i("LIFECYCLE.INIT.ID", "s", deviceId.deviceId, "source", deviceId.source,
                       "revID", revId, "synced", synced,
                       "gaid", mGoogleAdvertisingId, "androidID", mAndroidId, "appSetId", mAppSetId);
                mCallback.onInit(deviceId.deviceId, deviceId.source, revId,
                                 mGoogleAdvertisingId, mAndroidId, mAppSetId);

                // Perform application start actions.
                unsync_doAppStart();
                unsync_logDefaultSegmentationValues(mUserId, mRuntimeConfig, true);

                mCallback.onUserIdChanged(mUserId, revId);

                // Send the identifiers to the cache service.
                sendDataToCacheService();
            }

            // Both slots start as null and are passed to the boot time lookup only when tomography
            // is on; null slots and a null boot time are left out of the session start data.
            Long[] bootTimeExtras = new Long[2];
            Long bootTimeSeconds = mTomographyEnabled ?
                    AnalyticsData.getDeviceBootTimeSec(bootTimeExtras) : null;

			// Log a session start event.
            unsync_doLogEvent("evt", "SESSION_START", "APP", "SESSION_START", null, null, null,
                    buildSessionStartData(mAndroidId, mGoogleAdvertisingId, mAppSetId, mIsAmazonDevice,
                            mAmazonLimitAdTracking, mAdTrackingLimited, mNetworkReachability.getNetworkType(),
                            bootTimeSeconds, bootTimeExtras[0], bootTimeExtras[1]));

            // Set the next heartbeat.
            unsync_heartbeat();
            unsync_sessionIDStart(getAnalyticsDeviceIdentifier());
        } else if (msg.what == MESSAGE_LOG_EVT_EVENT) {
            // Log an event.
            unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, (JSONStringer)msg.obj);
            if (mSessionStopCalled.get())
            {
                unsync_flushNow();
            }
        } else if (msg.what == MESSAGE_LOG_EVT_EVENT_WITH_GCS_USER) {
            LogEventWithGCSUser logEvent = (LogEventWithGCSUser)msg.obj;

            if (logEvent != null) {
                // The uid written is the one taken from the event's params, not mUserId.
                unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, logEvent.json, logEvent.userID);
                if (mSessionStopCalled.get())
                {
                    unsync_flushNow();
                }
            }
        } else if (msg.what == MESSAGE_PPS_UPDATE_VALUE) {
            // Update a PPS value.
            final PSValueUpdate psValueUpdate = (PSValueUpdate)msg.obj;
            // An empty user ID in the update falls back to mUserId as it is when the message is
            // handled.
            final String userID = !TextUtils.isEmpty(psValueUpdate.userID) ? psValueUpdate.userID : mUserId;

            // Only logs an error when the needed ID is missing; the record is still written.
            unsync_assertCanUpdatePSValue(userID, psValueUpdate.isDeviceValue, psValueUpdate.json);

            unsync_endJsonEventAndLog(mPPSRecordStream, mPPSStreamName, psValueUpdate.json, userID);

            // Flush these records right away.
            mPPSRecordStream.flush();
        } else if (msg.what == MESSAGE_GLUID_ADD_IDENTITY) {
            // Update GluId value.
            final GluIDAddIdentity gluIDAddIdentity = (GluIDAddIdentity)msg.obj;

            // The current mUserId is the uid, and the GluID stream is flushed at once.
            unsync_endJsonEventAndLog(mGluIDRecordStream, mGluIDStreamName, gluIDAddIdentity.json, mUserId);

            // Flush these records right away.
            mGluIDRecordStream.flush();
        } else if (msg.what == MESSAGE_LOG_MTU_EVENT) {
            // Log an mtu event.
            unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, (JSONStringer)msg.obj);
            unsync_flushNow();
        } else if (msg.what == MESSAGE_LOG_MTU_EVENT_TO_PENGUIN) {
            try {
                JSONStringer json = (JSONStringer)msg.obj;
                // Completed with mUserId but saved to the PPS stream, not the analytics stream.
                unsync_endJsonEvent(json, mUserId);
                String eventData = json.toString();
                mPPSRecordStream.saveRecord(mPPSStreamName, eventData);
                mPPSRecordStream.flush();
            } catch (JSONException e) {
                throw Common.propagate(e);
            }
        } else if (msg.what == MESSAGE_PERFORMANCE_EVENT) {
            unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, (JSONStringer)msg.obj);
            unsync_flushNow();
        } else if (msg.what == MESSAGE_HEARTBEAT) {
            // Recurring heartbeat.
            unsync_heartbeat();
        } else if (msg.what == MESSAGE_SESSION_ID) {
            // The periodic refresh; unsync_sessionIDStart schedules the next one, so the chain
            // continues until a stop removes it.
            unsync_sessionIDStart(getAnalyticsDeviceIdentifier());
        } else if (msg.what == MESSAGE_SET_SESSION_ID) {
            // Ignored while in the background. A changed ID notifies the callback and the cache
            // service. Against the stored last ID, a new one bumps the count: last "A" with count
            // 3, then "B" arrives, stores "B" and count 4, and "B" again leaves both unchanged.
            if (mAppForeground) {
                final String newSessionID = (String) msg.obj;
                final String oldSessionID = mSessionID.getAndSet(newSessionID);

                if (!TextUtils.equals(newSessionID, oldSessionID)) {
                    mLog.i("ID.SESSION.SET", "sessionID", newSessionID);
                    mCallback.onUpdateSessionId();
                    sendDataToCacheService();
                }

                final String lastSessionID = readLastSessionID(mSharedPrefs);
                if (!TextUtils.equals(newSessionID, lastSessionID)) {
                    writeLastSessionID(mSharedPrefs, newSessionID);

                    // Count each new session ID as a new session.
                    final long previousSessions = readSessionCount(mSharedPrefs);
                    writeSessionCount(mSharedPrefs, previousSessions + 1);
                }
            }
        } else if (msg.what == MESSAGE_SET_REVID) {
            // Set the revenue ID manually.
            final Map<String, Object> map = (Map<String, Object>) msg.obj;
            final String newRevID = (String) map.get("revid");
            final String platform = (String) map.get("initialPlatform");
            final boolean synced = msg.arg1 != 0;

            // An empty revID is rejected before anything changes.
            if (TextUtils.isEmpty(newRevID)) {
                mLog.e("ID.REVID.ERROR", "e", "revID can't be empty");
                return;
            }

            // The new pair is stored before the comparison, so a repeated ID with a different
            // synced flag replaces the in-memory flag but returns before the preferences are
            // written.
            final RevIDInfo old = mRevID.getAndSet(
                new RevIDInfo(newRevID, synced));
            if (TextUtils.equals(newRevID, old.id)) {
                return;
            }

            // when revID changes, send the identifiers to the cache service
            sendDataToCacheService();

            writeRevID(mSharedPrefs, newRevID, synced, mAndroidId);
            mLog.i("ID.REVID.SET", "revID", newRevID, "synced", synced);

            // Upload an orphan record if requested.
            final long sessionCount = readSessionCount(mSharedPrefs);
            final boolean acceptableSessionCount = sessionCount <= mSessionLimitOrphanEvent;

            // If we just received a synced revID
            // and we previously have an unsynced revID
            // and the session count is within sessionLimitOrphanEvent
            // track an ORPHAN_REVID event
            if (!TextUtils.isEmpty(old.id) && !old.synced &&
                    synced && acceptableSessionCount) {
                mLog.i("ID.REVID.ORPHAN", "revID", newRevID, "oldRevID", old.id);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("revid", old.id);
                params.put("initialPlatform", platform);

                unsync_doLogEvent("evt", null, "SDK", "ORPHAN_REVID", null, null, null,
                                  params);
            }
        } else if (msg.what == MESSAGE_DESTROY) {
            // Handled after every message queued before destroy.
            mCallback.onDestroy();
        } else if (msg.what == MESSAGE_SET_USER_ID) {
            final String userID = (String) msg.obj;
            final String oldUserID = mUserId;

            mUserId = userID;

            final boolean userIDChanged = !TextUtils.equals(mUserId, oldUserID);

            // Only a real change notifies the callback, writes the user-level PPS values for the
            // new user and updates the cache service; device values are not sent again.
            if (userIDChanged) {
                mCallback.onUserIdChanged(mUserId, getRevenueIdentifier());

                unsync_logDefaultSegmentationValues(userID, mRuntimeConfig, false);

                // when userid changes, send the identifiers to the cache service
                sendDataToCacheService();
            }
        } else if (msg.what == MESSAGE_LOG_CPU_EVENT) {
            // Log a cpu event.
            @SuppressWarnings("unchecked") final Map<String, ?> params =
                    (Map<String, ?>) msg.obj;
            // Parameters from internal_logCpuEvent become the json_data of a "cpu" event and are
            // flushed at once.
            unsync_doLogEvent("cpu", null, "SDK", null, null, null, null, params);
            unsync_flushNow();
        } else if (msg.what == MESSAGE_LOG_EVT_PINPOINT) {
            // Update a marketing attribute.
            final PSValueUpdate psValueUpdate = (PSValueUpdate)msg.obj;

            // Neither the user ID nor the device flag is changed here; the update goes out as it
            // was built and is flushed at once.
            unsync_assertCanUpdatePSValue(psValueUpdate.userID, psValueUpdate.isDeviceValue, psValueUpdate.json);
            unsync_endJsonEventAndLog(mPPSRecordStream, mPPSStreamName, psValueUpdate.json, psValueUpdate.userID);
            mPPSRecordStream.flush();
        } else {
            // Unknown message.
            mLog.e("ASYNC.MESSAGE.ERROR", "m", "Unknown message", "v", msg.what);
        }

    }

    /**
     * Turns a map into alternating keys and values in the map's iteration order; {a=1, b=2} can
     * give [a, 1, b, 2], and an empty map gives an empty array.
     */
    private static String[] flatten(final Map<String, String> fields) {
        String[] flat = new String[fields.size() * 2];

        int index = 0;
        for (final Map.Entry<String, String> entry : fields.entrySet()) {
            flat[index++] = entry.getKey();
            flat[index++] = entry.getValue();
        }

        return flat;
    }

    private static String upperCase(final String value) {
        // The English locale keeps upper-casing from following the device locale, so IDs and
        // checksums compare the same on every device.
        return (value != null) ? value.toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * A stored ID whose checksum still matches the current Android ID wins. Otherwise the first
     * non-empty source is used, in order advertising ID, the advertising_id setting with "AMID-",
     * app set ID with "ASID-", Android ID, then "UUID-" plus the random UUID. Setting value "abc"
     * gives "AMID-ABC"; the result is upper-cased and persisted.
     */
    private static DeviceIdInfo getDeviceId(final SharedPreferences sp, final String googleAdvertisingID, final String androidID,
            final String appSetId, final String amazonID, final String uuid) {

        final String currentDeviceID = readAnalyticsDeviceIdentifier(sp, androidID);

        if (!isEmptyDeviceId(currentDeviceID)) {
            return new DeviceIdInfo(upperCase(currentDeviceID), "sharedPreferences");
        }

        String newDeviceID = null;
        String source = "none";

        if (!isEmptyDeviceId(googleAdvertisingID)) {
            newDeviceID = googleAdvertisingID;
            source = "googleAdvertisingID";
        } else if (!isEmptyDeviceId(amazonID)) {
            newDeviceID = "AMID-" + amazonID;
            source = "amazonId";
        } else if (!isEmptyDeviceId(appSetId)) {
            newDeviceID = "ASID-" + appSetId;
            source = "appSetId";
        } else if (!isEmptyDeviceId(androidID)) {
            newDeviceID = androidID;
            source = "androidID";
        } else if (!isEmptyDeviceId(uuid)) {
            newDeviceID = ("UUID-" + uuid);
            source = "uuid";
        }

        final String finalDeviceID = upperCase(newDeviceID);
        // A null result removes both stored keys instead of writing a checksum.
        writeAnalyticsDeviceIdentifier(sp, finalDeviceID, androidID);

        return new DeviceIdInfo(finalDeviceID, source);
    }

    /**
     * A valid stored revID is reused; otherwise a new unsynced one is made from the device ID and
     * the current seconds, such as "ABC_1000", and persisted at once.
     */
    private static RevIDInfo getRevID(final SharedPreferences sp, final String deviceID, final String androidID) {
        final RevIDInfo currentRevID = readRevID(sp, androidID);

        if (currentRevID != null && !TextUtils.isEmpty(currentRevID.id)) {
            return currentRevID;
        }

        final RevIDInfo newRevID = new RevIDInfo(String.format(Locale.ENGLISH, "%s_%d", deviceID, timestampSec()), false);
        writeRevID(sp, newRevID.id, newRevID.synced, androidID);

        return newRevID;
    }

    /**
     * For example null, "" and "0000-00" are all empty, while "0A" is not.
     */
    private static boolean isEmptyDeviceId(final String deviceID) {
        // IDs made only of '-' and '0' count as empty.
        return deviceID == null
            || deviceID.replaceAll("[-0]", "").length() == 0;
    }

    private static String analyticsDeviceIdentifierVerifyString(final String deviceID, final String androidID) {
        // The Android ID is appended so a stored ID fails its check once the Android ID changes; a
        // null Android ID adds nothing.
        return deviceID + (androidID != null ? androidID : "");
    }

    /**
     * Returns null when either key is missing or the checksum no longer matches, which makes
     * getDeviceId choose a new ID.
     */
    private static String readAnalyticsDeviceIdentifier(final SharedPreferences sp, final String androidID) {
        final String deviceID = sp.getString(SPKEY_DEVICE_ID, null);
        final String checksum = sp.getString(SPKEY_DEVICE_ID_CHECKSUM, null);

        if (deviceID == null || checksum == null) {
            return null;
        }

        final String test = hmacSHA256(analyticsDeviceIdentifierVerifyString(deviceID, androidID), PWD_CRYPTO_CHECKSUM);

        if (!test.equalsIgnoreCase(checksum)) {
            return null;
        }

        return deviceID;
    }

    /**
     * The ID and its checksum are written or removed together in one apply, so they stay in step.
     */
    private static void writeAnalyticsDeviceIdentifier(final SharedPreferences sp, final String deviceID, final String androidID) {
        final SharedPreferences.Editor editor = sp.edit();

        if (deviceID == null) {
            editor.remove(SPKEY_DEVICE_ID).remove(SPKEY_DEVICE_ID_CHECKSUM);
        } else {
            final String checksum = hmacSHA256(analyticsDeviceIdentifierVerifyString(deviceID, androidID), PWD_CRYPTO_CHECKSUM);
            editor.putString(SPKEY_DEVICE_ID, deviceID)
                .putString(SPKEY_DEVICE_ID_CHECKSUM, checksum);
        }

        editor.apply();
    }

    private static String revIDVerifyString(final String revID, final boolean synced, final String androidID) {
        // For example revID "R1", synced true and Android ID "AB" give "R1-true-AB"; a null
        // Android ID leaves a trailing "-".
        return String.format("%s-%s-%s", revID, synced, (androidID != null ? androidID : ""));
    }

    /**
     * The synced flag is read first, defaulting to false, so a flag that was altered fails the
     * checksum and the whole revID is dropped.
     */
    private static RevIDInfo readRevID(final SharedPreferences sp, final String androidID) {
        final String revID = sp.getString(SPKEY_REVID, null);
        final boolean synced = sp.getBoolean(SPKEY_REVID_SYNCED, false);
        final String checksum = sp.getString(SPKEY_REVID_CHECKSUM, null);

        if (revID == null || checksum == null) {
            return null;
        }

        final String test = hmacSHA256(revIDVerifyString(revID, synced, androidID), PWD_CRYPTO_CHECKSUM);

        if (!test.equalsIgnoreCase(checksum)) {
            return null;
        }

        return new RevIDInfo(revID, synced);
    }

    /**
     * All three keys are written or removed in a single apply, so the checksum always covers the
     * stored ID and flag.
     */
    private static void writeRevID(final SharedPreferences sp, final String revID, final boolean synced, final String androidID) {
        final SharedPreferences.Editor editor = sp.edit();

        if (revID == null) {
            editor.remove(SPKEY_REVID).remove(SPKEY_REVID_CHECKSUM).remove(SPKEY_REVID_SYNCED);
        } else {
            final String checksum = hmacSHA256(revIDVerifyString(revID, synced, androidID), PWD_CRYPTO_CHECKSUM);
            editor.putString(SPKEY_REVID, revID)
                .putBoolean(SPKEY_REVID_SYNCED, synced)
                .putString(SPKEY_REVID_CHECKSUM, checksum);
        }

        editor.apply();
    }

    /**
     * Written with apply, so the new count may reach disk after this returns.
     */
    private static void writeSessionCount(final SharedPreferences sp, final long sessionCount) {
        final SharedPreferences.Editor editor = sp.edit();

        editor.putLong(SPKEY_SESSION_COUNT, sessionCount);

        editor.apply();
    }

    public static long readSessionCount(final SharedPreferences sp) {
        return sp.getLong(SPKEY_SESSION_COUNT, 0);
    }

    public static void writeLastSessionID(final SharedPreferences sp, final String sessionID) {
        final SharedPreferences.Editor editor = sp.edit();

        editor.putString(SPKEY_SESSION_ID, sessionID);

        editor.apply();
    }

    public static String readLastSessionID(final SharedPreferences sp) {
        // An empty string is returned when no session ID has been stored.
        return sp.getString(SPKEY_SESSION_ID, "");
    }

    /**
     * Computes a 32-byte HMAC-SHA256 of the UTF-8 text, prints it as hex and upper-cases it; both
     * input byte arrays are zeroed in the finally block even on failure, and readers compare the
     * result ignoring case.
     */
    private static String hmacSHA256(final String src, final String key) {
        byte[] keyBytes = key.getBytes(Charset.forName("UTF-8"));
        byte[] srcBytes = src.getBytes(Charset.forName("UTF-8"));
        byte[] hmacBytes = new byte[32];

        try {
            Crypto.hmacSHA256(srcBytes, 0, srcBytes.length, keyBytes, hmacBytes, 0);
        } catch (final InvalidKeyException | NoSuchAlgorithmException | ShortBufferException e) {
            throw Common.propagate(e);
        } finally {
            Arrays.fill(keyBytes, (byte) 0);
            Arrays.fill(srcBytes, (byte) 0);
        }

        return upperCase(Common.printBytes(hmacBytes, 0, hmacBytes.length));
    }

    /**
     * Builds the table of extra fields per event type: one shared set for apa, evt, mtu, pgr and
     * perf, the shared set plus OS, model, manufacturer and carrier for cpu, and a PPS set for
     * p_eng, glu_id and mkt. Empty values are skipped, so array lengths vary.
     */
    private static Map<String, String[]> buildExtraFields(final String gameName, final String env, final String buildTag,
                                                          final String ppsMarketplace, final String ppsEnvironment, final Map<String, Object> runtimeConfig) {
        // Figure out what common extra fields we want to dump into the json events.
        Map<String, String> commonExtraFields = CollectionUtil.createMap();
        CollectionUtil.putIfNotEmpty(commonExtraFields, "kt_v", ConfigUtil.getString(runtimeConfig, "longSdkVersion"));
        CollectionUtil.putIfNotEmpty(commonExtraFields, "v_maj", ConfigUtil.getString(runtimeConfig, "applicationVersion"));
        CollectionUtil.putIfNotEmpty(commonExtraFields, "v_min", buildTag);
        CollectionUtil.putIfNotEmpty(commonExtraFields, "v_rev", ConfigUtil.getString(runtimeConfig, "applicationVersionCode"));
        CollectionUtil.putIfNotEmpty(commonExtraFields, "game_name", gameName);
        CollectionUtil.putIfNotEmpty(commonExtraFields, "env", env);

        Map<String, String[]> allExtraFields = CollectionUtil.createMap();

        final String[] commonModes = { "apa", "evt", "mtu", "pgr", "perf" };
        // Flattened once and shared by reference across the five common types.
        final String[] commonValues = flatten(commonExtraFields);

        for (final String mode : commonModes) {
            allExtraFields.put(mode, commonValues);
        }

        // The cpu set starts from a copy so its extra keys do not leak into the common set.
        Map<String, String> cpuExtraFields = CollectionUtil.shallowClone(commonExtraFields);
        CollectionUtil.putIfNotEmpty(cpuExtraFields, "os", ConfigUtil.getString(runtimeConfig, "osVersion"));
        CollectionUtil.putIfNotEmpty(cpuExtraFields, "d", ConfigUtil.getString(runtimeConfig, "deviceModel"));
        CollectionUtil.putIfNotEmpty(cpuExtraFields, "m", ConfigUtil.getString(runtimeConfig, "deviceManufacturer"));
        CollectionUtil.putIfNotEmpty(cpuExtraFields, "c", ConfigUtil.getString(runtimeConfig, "carrierName"));
        allExtraFields.put("cpu", flatten(cpuExtraFields));

        Map<String, String> ppsExtraFields = CollectionUtil.createMap();
        CollectionUtil.putIfNotEmpty(ppsExtraFields, "os", ppsMarketplace);
        CollectionUtil.putIfNotEmpty(ppsExtraFields, "game_name", gameName);
        CollectionUtil.putIfNotEmpty(ppsExtraFields, "env", env);
        CollectionUtil.putIfNotEmpty(ppsExtraFields, "tu", ppsEnvironment);

        String[] ppsExtraValues = flatten(ppsExtraFields);
        allExtraFields.put("p_eng", ppsExtraValues);
        allExtraFields.put("glu_id", ppsExtraValues);
        allExtraFields.put("mkt", ppsExtraValues);

        return allExtraFields;
    }

    /**
     * The tier is added only when configured, and the GPU and core fields only when the tier
     * fallback flag is set; supported ABIs are joined with commas, so ["arm64-v8a", "x86"] gives
     * "arm64-v8a,x86".
     */
    private static Map<String, Object> buildPartialCpuData(final Map<String, Object> runtimeConfig) {
        Map<String, Object> partialCpuData = CollectionUtil.createMap();
        CollectionUtil.putIfNotEmpty(partialCpuData, "p", ConfigUtil.getString(runtimeConfig, "deviceName"));
        Long tier = ConfigUtil.getNullableLong(runtimeConfig, "deviceTier", null);
        if (tier != null) {
            partialCpuData.put("tier", tier);
            if (ConfigUtil.getBoolean(runtimeConfig, "deviceTierFallback")) {
                partialCpuData.put("tierfb", 1);
                CollectionUtil.putIfNotEmpty(
                        partialCpuData, "gpuv", ConfigUtil.getString(runtimeConfig, "gpuDeviceVendor"));
                CollectionUtil.putIfNotEmpty(
                        partialCpuData, "gpur", ConfigUtil.getString(runtimeConfig, "gpuDeviceName"));
                CollectionUtil.putIfNotNull(
                        partialCpuData, "cores", ConfigUtil.getNullableLong(runtimeConfig, "cpuCoreCount", null));
            }
        }
        CollectionUtil.putIfNotEmpty(
            partialCpuData, "ln", ConfigUtil.getString(runtimeConfig, "localeLanguageCode"));

        List<Object> abiList = ConfigUtil.getList(runtimeConfig, "supportedABIs");
        if (abiList != null) {
            StringBuilder abiConcat = new StringBuilder();
            boolean first = true;
            for (Object abi : abiList) {
                if (!first) {
                    abiConcat.append(",");
                }
                first = false;
                // Each ABI entry must be non-null, since toString is called on it.
                abiConcat.append(abi.toString());
            }
            CollectionUtil.putIfNotEmpty(partialCpuData, "abi", abiConcat.toString());
        }

        return partialCpuData;
    }

    /**
     * With the mIsAmazonDevice flag set, opt_out is always written as 1 or 0 from the settings
     * flag. Otherwise it is written only as 1 when tracking is limited; false or unknown leaves it
     * out. isAmazon and, on that branch, didAmazonOptOut are unboxed, so they must not be null.
     */
    private static Map<String, Object> buildSessionStartData(final String androidID, final String gaid, final String appSetId,
            final Boolean isAmazon, final Boolean didAmazonOptOut, final Boolean didOptOut, final String networkType,
            final Long deviceBootTimeSec, Long realtime, Long monotonicRaw)
    {
        Map<String, Object> map = CollectionUtil.createMap();

        CollectionUtil.putIfNotEmpty(map, "idfa", gaid);
        CollectionUtil.putIfNotEmpty(map, "android_id", androidID);
        CollectionUtil.putIfNotEmpty(map, "app_set_id", appSetId);

        if (isAmazon) {
            map.put("opt_out", didAmazonOptOut ? 1 : 0);
        }
        else if (didOptOut != null && didOptOut) {
            map.put("opt_out", 1);
        }

        CollectionUtil.putIfNotEmpty(map, "conn_type", networkType);

        if (deviceBootTimeSec != null) {
            map.put("deviceBootTimeSec", deviceBootTimeSec);
        }

        if (realtime != null) {
            map.put("realtime", realtime);
        }

        if (monotonicRaw != null) {
            map.put("monotonicRaw", monotonicRaw);
        }

        return map;
    }

    private static long timestampSec() {
        // Whole seconds since the epoch, with the remainder dropped: 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }

    private static String readBodyAsString(final URLConnection uc) throws IOException {
        // Reads the whole response body into a String through a buffered stream.
        return IOUtils.toString(new BufferedInputStream(uc.getInputStream()));
    }

    private static void configureConnection(HttpsURLConnection connection) {
        // The TLS adjustment is applied before the other settings; connecting and reading each
        // time out after 60 seconds.
        GluTLS12SocketFactory.fixTLSPre21(connection);

        connection.setUseCaches(false);
        connection.setAllowUserInteraction(false);
        connection.setConnectTimeout(60 * 1000);
        connection.setReadTimeout(60 * 1000);
    }

    /**
     * Gives "<base>/v1/sessions/games/<app>/devices/<id>" with both segments form-encoded, so a
     * space becomes "+", for example "My Game" becomes "My+Game".
     */
    private URL buildSessionIDURL(final String deviceID) {
        try {
            final String URLFormat = "%s/v1/sessions/games/%s/devices/%s";
            final String URLData = String.format(URLFormat, mSessionIDBaseAddress, URLEncoder.encode(mPPSAppName, "UTF-8"), URLEncoder.encode(deviceID, "UTF-8"));

            return new URL(URLData);
        }
        catch (UnsupportedEncodingException e) {
            throw Common.propagate(e);
        }
        catch (MalformedURLException e) {
            throw Common.propagate(e);
        }
    }

    /**
     * The same "p_eng" shape as internal_updatePSValue, but it always reports the request to the
     * callback and hashes with mUserId.
     */
    private JSONStringer beginUpdatePSValue(final boolean isDeviceValue, final String name, final String mapKey, final String type, final String value, String updateType) {
        // Update PPS.
        final String ppsLayer = isDeviceValue ? "DPS" : "PPS";

        try {
            final JSONStringer json = beginJsonEvent("p_eng", name, ppsLayer, "UPDATE", mPPSAppName, value, type, null, LOG_EVENT_SOURCE_SDK);

            CollectionUtil.putIfNotEmpty(json, "su", updateType);
            CollectionUtil.putIfNotEmpty(json, "c", mapKey);
            CollectionUtil.putIfNotEmpty(json, "req_id", createReqIdAndForwardToGCS(ppsLayer, mUserId, name, mapKey, type, value, updateType));

            return json;
        } catch (JSONException e) {
            throw Common.propagate(e);
        }
    }

    /**
     * Only logs; a missing user ID for a PPS value or a missing device ID for a DPS value does not
     * stop the write.
     */
    private void unsync_assertCanUpdatePSValue(String userID, final boolean isDeviceValue, final JSONStringer json) {
        if (!isDeviceValue) {
            if (TextUtils.isEmpty(userID)) {
                mLog.e("PPS.UPDATE.ERROR", "m", "user ID is empty", "v", json.toString());
            }
        } else {
            if (TextUtils.isEmpty(getAnalyticsDeviceIdentifier())) {
                mLog.e("DPS.UPDATE.ERROR", "m", "s is empty", "v", json.toString());
            }
        }
    }

    /**
     * Writes to the PPS stream without flushing; unsync_logDefaultSegmentationValues flushes once
     * at the end.
     */
    private void unsync_doUpdatePSValue(String userID, final boolean isDeviceValue, final String name, final String mapKey, final String type, final String value, String updateType) {
        final JSONStringer json = beginUpdatePSValue(isDeviceValue, name, mapKey, type, value, updateType);

        unsync_assertCanUpdatePSValue(userID, isDeviceValue, json);

        unsync_endJsonEventAndLog(mPPSRecordStream, mPPSStreamName, json, userID);
    }


    /**
     * Logs, in order, the one-time install event, the cpu event with the advertising, Android and
     * app set IDs, and APP_START; it then starts the geo request when enabled and records this
     * launch time.
     */
    private void unsync_doAppStart() {
        // Check the application installed variable.

        boolean installed = false;

        // A stored value of another type makes getBoolean throw; it is logged and treated as not
        // installed, so the install event is sent again and the key rewritten.
        try {
            installed = mSharedPrefs.getBoolean(SPKEY_APP_INSTALLED, false);
        } catch (RuntimeException e) {
            mLog.e("LIFECYCLE.INIT.ERROR", "m", "bad-boolean-property", "k", SPKEY_APP_INSTALLED, "e", e);
        }

        // Emit the install event if needed.
        if (!installed) {
            unsync_doLogEvent("apa", null, null, null, null, null, null, null);
            // The flag is written only after the event has been saved to the stream.
            mSharedPrefs.edit().putBoolean(SPKEY_APP_INSTALLED, true).apply();
        }

        // Emit the CPU event.
        Map<String, Object> cpuData = CollectionUtil.shallowClone(mPartialCpuData);
        CollectionUtil.putIfNotEmpty(cpuData, "idfa", mGoogleAdvertisingId);
        CollectionUtil.putIfNotEmpty(cpuData, "android_id", mAndroidId);
        CollectionUtil.putIfNotEmpty(cpuData, "asid", mAppSetId);

        Map<String, Object> params = CollectionUtil.createMap();
        CollectionUtil.putIfNotEmpty(params, "conn_type", mNetworkReachability.getNetworkType());

        unsync_doLogEvent("cpu", null, null, null, null, null, null, cpuData);

        unsync_doLogEvent("evt", "APP_START", "APP", "APP_START", null, null, null, params);

        if (mSendGeoEvent) {
            unsync_logGeoInfoAsync(mGeoLookUpUrl);
        }

        unsync_cacheLaunchTime();
    }
    /**
     * Both timers are removed so no heartbeat or session refresh fires while in the background.
     */
    private void unsync_doStopSession() {
        unsync_doLogEvent("evt", "SESSION_STOP", "APP", "SESSION_STOP", null, null, null, null);
        // Clear out the heartbeat and session ID timers.
        removeMessages(MESSAGE_HEARTBEAT);
        removeMessages(MESSAGE_SESSION_ID);
    }

    private JSONStringer beginJsonEvent(final String eventType, final String n, final String st1, final String st2, final String st3, final Object v, final Object l,
            final Map<String, ?> params, final String source) {
        return beginJsonEvent(eventType, n, st1, st2, st3, v, l, params, source, true);
    }

    /**
     * Opens a JSON object with the seconds timestamp and leaves it open; unsync_endJsonEvent must
     * close it before toString. String v and l are written only when non-empty, other values when
     * non-null: v of 199L gives "v":199, while v of "" is left out. Extra fields for the event
     * type come last.
     */
    private JSONStringer beginJsonEvent(final String eventType, final String n, final String st1, final String st2, final String st3, final Object v, final Object l,
            final Map<String, ?> params, final String source, final Boolean includeI) {
        try {
            final long timestamp = timestampSec();
            final JSONStringer json = new JSONStringer();

            json.object();
            json.key("ts").value(timestamp);

            CollectionUtil.putIfNotEmpty(json, "event_type", eventType);
            CollectionUtil.putIfNotEmpty(json, "n", n);
            CollectionUtil.putIfNotEmpty(json, "st1", st1);
            CollectionUtil.putIfNotEmpty(json, "st2", st2);
            CollectionUtil.putIfNotEmpty(json, "st3", st3);
            if (includeI)
                CollectionUtil.putIfNotEmpty(json, "i", source);

            if (v instanceof String) {
                CollectionUtil.putIfNotEmpty(json, "v", (String)v);
            }
            else {
                CollectionUtil.putIfNotNull(json, "v", v);
            }

            if (l instanceof String) {
                CollectionUtil.putIfNotEmpty(json, "l", (String)l);
            }
            else {
                CollectionUtil.putIfNotNull(json, "l", l);
            }

            // Params are written as a nested json_data object only when non-empty.
            if (params != null && !CollectionUtil.isEmpty(params)) {
                json.key("json_data");
                CollectionUtil.writeSanitizedMap(json, params);
            }

            String[] extraFields = mExtraFields.get(eventType);
            if (extraFields != null) {
                for (int ii = 0, l2 = extraFields.length; ii < l2; ii += 2) {
                    json.key(extraFields[ii]).value(extraFields[ii + 1]);
                }
            }

            return json;
        } catch (JSONException e) {
            throw Common.propagate(e);
        }
    }

    /**
     * The IDs are read when the message is handled, not when the event was built, so a session ID
     * that arrives in between is still attached.
     */
    private void unsync_endJsonEvent(JSONStringer json, String userID) throws JSONException {
        CollectionUtil.putIfNotEmpty(json, "s", getAnalyticsDeviceIdentifier());
        CollectionUtil.putIfNotEmpty(json, "revid", getRevenueIdentifier());
        CollectionUtil.putIfNotEmpty(json, "uid", userID);
        CollectionUtil.putIfNotEmpty(json, "sess_id", getSessionIdentifier());
        json.endObject();
    }

    private void unsync_endJsonEventAndLog(final IRecordStream recordStream, final String streamName, final JSONStringer json) {
        unsync_endJsonEventAndLog(recordStream, streamName, json, mUserId);
    }

    /**
     * Wraps any JSON failure in an unchecked exception, which propagates out of handleMessage; the
     * record is saved only after the object has been closed.
     */
    private void unsync_endJsonEventAndLog(final IRecordStream recordStream, final String streamName, final JSONStringer json, String userID) {
        String eventData = "";

        try {
            unsync_endJsonEvent(json, userID);
            eventData = json.toString();
        } catch (JSONException e) {
            throw Common.propagate(e);
        }

        // Save the record.
        recordStream.saveRecord(streamName, eventData);
    }

    /**
     * A synchronous shortcut for events built and saved on the looper, always with the SDK source
     * and mUserId.
     */
    private void unsync_doLogEvent(final String eventType, final String n, final String st1, final String st2, final String st3, final Long v, final Long l,
            final Map<String, ?> params) {
        final JSONStringer json =
            beginJsonEvent(eventType, n, st1, st2, st3, v, l, params, LOG_EVENT_SOURCE_SDK);
        unsync_endJsonEventAndLog(mAnalyticsRecordStream, mAnalyticsStreamName, json);
    }

    /**
     * Adds only non-empty identifiers as query parameters, then makes the request on the executor.
     * A successful response fills StringStore and mGeoLocation; a missing ipaddress or isocode key
     * ends in the general catch and is only logged.
     */
    private void unsync_logGeoInfoAsync(final URL baseURL) {
        // Fire-and forget geo request.
        String deviceId = getAnalyticsDeviceIdentifier();
        String revId = getRevenueIdentifier();

        Uri.Builder uriBuilder = Uri.parse(baseURL.toString()).buildUpon();
        if (!TextUtils.isEmpty(deviceId)) {
            uriBuilder.appendQueryParameter("s", deviceId);
        }
        if (!TextUtils.isEmpty(mUserId)) {
            uriBuilder.appendQueryParameter("playerId", mUserId);
        }
        if (!TextUtils.isEmpty(mAppName)) {
            uriBuilder.appendQueryParameter("gameName", mAppName);
        }
        if (!TextUtils.isEmpty(revId)) {
            uriBuilder.appendQueryParameter("revId", revId);
        }
        if (!TextUtils.isEmpty(mPPSAppName)) {
            uriBuilder.appendQueryParameter("gameId", mPPSAppName);
        }

        URL url;
        try {
            url = new URL(uriBuilder.build().toString());
        } catch (MalformedURLException e) {
            throw Common.propagate(e);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpsURLConnection connection = null;

                try {
                    connection = (HttpsURLConnection)url.openConnection();
                    configureConnection(connection);
                    connection.connect();
                    Map<String, Object> decoded = CollectionUtil.parseJsonObject(readBodyAsString(connection));

                    String ipaddress = decoded.get("ipaddress").toString();
                    String isocode = decoded.get("isocode").toString();

                    StringStore.set(StringStore.Key.LOCATION_IP_ADDRESS, ipaddress);
                    StringStore.set(StringStore.Key.LOCATION_ISO_CODE, isocode);

                    mGeoLocation.set(new GeoLocation(ipaddress, isocode));
                    mLog.i("GeoLocation", "IP", ipaddress, "Country", isocode);

                    mLog.i("HTTP.GEO_PUBLISH.OK", "url", url);
                } catch (IOException ex) {
                    // A failure caused by an unknown host is logged at info level with its message
                    // only; other I/O failures are logged as errors with the exception.
                    final UnknownHostException uhe = Common.unknownHostCause(ex);
                    if (uhe != null) {
                        mLog.i("HTTP.GEO_PUBLISH.ERROR", "url", url, "e", uhe.getMessage());
                    } else {
                        mLog.e("HTTP.GEO_PUBLISH.ERROR", "url", url, "e", ex);
                    }
                } catch (Exception ex) {
                    mLog.e("HTTP.GEO_PUBLISH.ERROR", "url", url, "e", ex);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Runs on the executor. A non-200 HTTP status or a status.code other than 2000 is logged and
     * ends the request. Otherwise the sessionId is posted back to the looper, unless the results
     * are being discarded, as after a stop.
     */
    private void unsync_sessionID(final String deviceId, final boolean discardResults) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                URL url = null;
                HttpsURLConnection connection = null;

                try {
                    url = buildSessionIDURL(deviceId);
                    connection = (HttpsURLConnection)url.openConnection();
                    configureConnection(connection);
                    connection.connect();
                    int status = connection.getResponseCode();

                    if (status != HttpsURLConnection.HTTP_OK) {
                        mLog.e("HTTP.GET_SESSION.ERROR", "url", url, "e", "status: " + status);
                        return;
                    }

                    Map<String, Object> response = CollectionUtil.parseJsonObject(readBodyAsString(connection));
                    long successCode = ConfigUtil.getLong(response, "status.code");

                    if (successCode != 2000) {
                        String errorMessage = ConfigUtil.getString(response, "status.errorMessage");
                        mLog.e("HTTP.GET_SESSION.ERROR", "url", url, "status.code",
                                successCode, "e", errorMessage);
                        return;
                    }

                    mLog.v("HTTP.GET_SESSION.OK", "url", url);

                    if (!discardResults) {
                        String sessionID = ConfigUtil.getString(response, "data.sessionId");
                        sendMessage(obtainMessage(MESSAGE_SET_SESSION_ID, sessionID));
                    }

                } catch (IOException ioe) {
                    final UnknownHostException uhe = Common.unknownHostCause(ioe);
                    if (uhe != null) {
                        mLog.i("HTTP.GET_SESSION.ERROR", "url", url, "e", uhe.getMessage());
                    } else {
                        mLog.e("HTTP.GET_SESSION.ERROR", "url", url, "e", ioe);
                    }

                } catch (Exception ex) {
                    mLog.e("HTTP.GET_SESSION.ERROR", "url", url, "e", ex);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void unsync_scheduleHeartbeat() {
        // Schedule the next heartbeat.
        removeMessages(MESSAGE_HEARTBEAT);
        sendEmptyMessageDelayed(MESSAGE_HEARTBEAT, HEARTBEAT_PERIOD_MS);
    }

    /**
     * The next heartbeat is scheduled before the flush, so a slow flush does not delay the
     * schedule.
     */
    private void unsync_heartbeat() {
        // Send the heartbeat element and schedule another heartbeat.
        unsync_doLogEvent("pgr", null, null, null, null, null, null, null);
        unsync_scheduleHeartbeat();
        unsync_flushNow();
    }

    /**
     * The PPS stream is flushed before the analytics stream.
     */
    private void unsync_flushNow() {
        mPPSRecordStream.flush();
        mAnalyticsRecordStream.flush();
    }

    /**
     * Asks for a session ID now and makes sure only one refresh is pending.
     */
    private void unsync_sessionIDStart(final String deviceID) {
        unsync_sessionID(deviceID, false);

        removeMessages(MESSAGE_SESSION_ID);
        sendEmptyMessageDelayed(MESSAGE_SESSION_ID, SESSION_ID_PERIOD_MS);
    }

    /**
     * User-level values go out only for a known user and device-level values only when asked for,
     * at app start; for example an anonymous start sends only the device values, and a user change
     * sends only the user values.
     */
    private void unsync_logDefaultSegmentationValues(String userID, final Map<String, Object> runtimeConfig, final boolean updateDeviceProperties) {
        final boolean isAnon = TextUtils.isEmpty(userID);
        final Long firstInstallTime = getFirstInstallTime();

        // Player values, only for a known user.
        if (!isAnon) {
            unsync_doUpdatePSValue(userID, false, "AndroidPlayer", null, "bool", "true", "insert");
            unsync_doUpdatePSValue(userID, false, "AppVersion", null, "version", ConfigUtil.getString(runtimeConfig, "applicationVersion"), "upsert");

            if (firstInstallTime != null) {
                unsync_doUpdatePSValue(userID, false, "installTimestamp", null, "timestamp", String.valueOf(firstInstallTime), "insert");
            }
        }

        // Device values, only when requested (on app start).
        if (updateDeviceProperties) {
            unsync_doUpdatePSValue(userID, true, "deviceMake", null, "string", ConfigUtil.getString(runtimeConfig, "deviceManufacturer"), "upsert");
            unsync_doUpdatePSValue(userID, true, "deviceModel", null, "string", ConfigUtil.getString(runtimeConfig, "deviceModel"), "upsert");
            unsync_doUpdatePSValue(userID, true, "deviceOS", null, "string", ConfigUtil.getString(runtimeConfig, "osVersion"), "upsert");
            unsync_doUpdatePSValue(userID, true, "deviceCarrier", null, "string", ConfigUtil.getString(runtimeConfig, "carrierName"), "upsert");
            unsync_doUpdatePSValue(userID, true, "deviceAppVersion", null, "version", ConfigUtil.getString(runtimeConfig, "applicationVersion"), "upsert");

            if (firstInstallTime != null) {
                unsync_doUpdatePSValue(userID, true, "deviceInstallTimestamp", null, "timestamp", String.valueOf(firstInstallTime), "insert");
            }

            final Long lastLaunchTime = unsync_getLastLaunchTime();
            if (lastLaunchTime != null) {
                unsync_doUpdatePSValue(userID, true, "deviceLastLaunchTimestamp", null, "timestamp", String.valueOf(lastLaunchTime), "upsert");
            }

        }

        mPPSRecordStream.flush();
    }

    private Long getFirstInstallTime() {
        // Converts the package's first install time to seconds; it gives null only when the
        // package lookup fails.
        try {
            PackageInfo packageInfo = mApplicationContext.getPackageManager()
                    .getPackageInfo(mApplicationContext.getPackageName(), 0);
            return packageInfo.firstInstallTime / 1000L;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private Long unsync_getLastLaunchTime() {
        // Null when no launch has been recorded yet, so deviceLastLaunchTimestamp is then skipped.
        return mSharedPrefs.contains(SPKEY_LAST_LAUNCH_TIMESTAMP) ? Long.valueOf(mSharedPrefs.getLong(SPKEY_LAST_LAUNCH_TIMESTAMP, 0L)) : null;
    }

    /**
     * Called at the end of each app start, before the default segmentation values are sent.
     */
    private void unsync_cacheLaunchTime() {
        long launchTime = timestampSec();
        mSharedPrefs.edit().putLong(SPKEY_LAST_LAUNCH_TIMESTAMP, launchTime).apply();
    }

    /**
     * Does nothing once destroy has cleared the cache service; otherwise it sends the current IDs
     * and any stored IP address.
     */
    private void sendDataToCacheService() {
        if (mCacheService == null) return;

        // mUserId may be null here.
        mCacheService.putData(getAnalyticsDeviceIdentifier(), getAnalyticsApplicationName(),
                mUserId, getRevenueIdentifier(), getSessionIdentifier(),
                StringStore.get(StringStore.Key.LOCATION_IP_ADDRESS));
    }

    /**
     * Pairs the chosen device ID with a label for where it came from, which is logged and passed
     * to onInit.
     */
    private static class DeviceIdInfo {
        public final String deviceId;
        public final String source;

        public DeviceIdInfo(String deviceId, String source) {
            this.deviceId = deviceId;
            this.source = source;
        }
    }

    /**
     * Carries a built glu_id event from the calling thread to the looper.
     */
    private static class GluIDAddIdentity {
        public final JSONStringer json;

        public GluIDAddIdentity(JSONStringer json) {
            this.json = json;
        }
    }

    /**
     * Carries an event together with the user ID taken from its params, which the handler uses in
     * place of mUserId.
     */
    private static class LogEventWithGCSUser {
        public final JSONStringer json;
        public final String userID;

        public LogEventWithGCSUser(JSONStringer json, String userID) {
            this.json = json;
            this.userID = userID;
        }
    }

    /**
     * Carries a PPS, DPS or marketing update, with the user ID given by the caller and whether it
     * is a device value, to the looper.
     */
    private static class PSValueUpdate {
        public final JSONStringer json;
        public final String userID;
        public final boolean isDeviceValue;

        public PSValueUpdate(final JSONStringer json, final String userID, final boolean isDeviceValue) {
            this.json = json;
            this.userID = userID;
            this.isDeviceValue = isDeviceValue;
        }
    }

    /**
     * Immutable, so MESSAGE_SET_REVID swaps the whole pair atomically and a reader always sees an
     * ID and a synced flag that belong together.
     */
    private static class RevIDInfo {
        public final String id;
        public final boolean synced;

        public RevIDInfo(String id, boolean synced) {
            this.id = id;
            this.synced = synced;
        }
    }
}
