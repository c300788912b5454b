/*
 * Wraps Firebase Analytics for the plugin. initialize reads config flags, may build the default
 * FirebaseApp from config values, gets the analytics instance, marks the object initialized,
 * replays any calls queued before that, and then requests an FCM token for the callback. logEvent
 * and allowPersonalizedAds forward straight to the internal_ methods once initialized; before that
 * they add a closure to mQueue under the object's lock. The internal_ methods do nothing when
 * Firebase is disabled or no analytics instance was obtained, and events are also dropped for
 * under-age users.
 */
package com.nordanix.plugins.gluanalytics;

import android.content.Context;
import android.os.Bundle;

import com.nordanix.plugins.gluanalytics.util.CollectionUtil;
import com.nordanix.plugins.gluanalytics.util.ConfigUtil;
import com.nordanix.plugins.gluanalytics.util.IAction;
import com.nordanix.plugins.gluanalytics.util.YLogger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

/**
 * Manages the communication to Firebase.
 */
public class GluFirebase {
    /**
     * Static, so it is shared by every instance: once one instance has called initializeApp, later
     * instances with skipInit false skip that branch.
     */
    private static boolean FIRAppHasBeenConfigured = false;
    private static final String FIREBASE_PATH_PREFIX = "csdk.gluAnalytics.firebase.";

    private final YLogger mLog = YLogger.create(this.getClass());
    private Context mContext = null;
    private boolean mFirebaseInitialized;
    private boolean mFirebaseEnabled;
    private boolean mDisableTrackRevenue;
    private boolean mUnderAgeUser;
    private IAnalyticsCallback mAnalyticsCallback;

    private FirebaseAnalytics mFirebaseAnalytics;

    private final Queue<IAction> mQueue;

    private boolean mSendRevID;

    public GluFirebase(Context context) {
        this.mContext = context;
        mFirebaseInitialized = false;
        mFirebaseEnabled = false;
        mDisableTrackRevenue = false;
        mUnderAgeUser = false;
        mQueue = new ArrayDeque<>();
    }

    /**
     * Initialize this object.
     * 이 객체를 초기화.
     * @param config Configuration information for this object. 이 객체에 대한 구성 정보.
     */
    public void initialize(final Map<String, Object> config, final IAnalyticsCallback analyticsCallback) {
        mAnalyticsCallback = analyticsCallback;

        // The config key is a disable flag, so the default of false leaves Firebase enabled.
        mFirebaseEnabled = !ConfigUtil.getBoolean(config, "csdk.gluAnalytics.disabled.firebase", false);
		mLog.i("FirebaseApp", "Enabled", mFirebaseEnabled);

        // Defaults to true: the SDK builds its own FirebaseApp only when config sets skipInit to
        // false.
        boolean skipInit = ConfigUtil.getBoolean(config, FIREBASE_PATH_PREFIX + "skipInit", true);
		// Defaults to true, so "trackRevenue" events are dropped unless config sets this to false.
		mDisableTrackRevenue = ConfigUtil.getBoolean(config, FIREBASE_PATH_PREFIX + "disableTrackRevenueEvent", true);
        mSendRevID = ConfigUtil.getBoolean(config, FIREBASE_PATH_PREFIX + "sendRevID", true);

		// Here only the existing default app's name is logged; if no default app exists,
		// getInstance throws and the catch logs it.
		if (mFirebaseEnabled && skipInit)
        {
            try {
                mLog.i("FirebaseApp", "initializeApp", FirebaseApp.getInstance().getName(), "m", "Firebase initialized outside GluAnalytics SDK");
            } catch (Throwable e) {
                mLog.i("FirebaseApp", "Throwable", e.getMessage());
            }
        }
        else if (mFirebaseEnabled && !FIRAppHasBeenConfigured && !skipInit)
        {
            try {
                FirebaseOptions.Builder optionsBuilder = new FirebaseOptions.Builder();
                optionsBuilder.setApplicationId(ConfigUtil.getString(config, FIREBASE_PATH_PREFIX + "googleAppID", null));
                optionsBuilder.setApiKey(ConfigUtil.getString(config, FIREBASE_PATH_PREFIX + "APIKey", null));
                optionsBuilder.setDatabaseUrl(ConfigUtil.getString(config, FIREBASE_PATH_PREFIX + "databaseURL", null));
                optionsBuilder.setStorageBucket(ConfigUtil.getString(config, FIREBASE_PATH_PREFIX + "storageBucket", null));
                optionsBuilder.setGcmSenderId(ConfigUtil.getString(config, FIREBASE_PATH_PREFIX + "GCMSenderID", null ));
                optionsBuilder.setProjectId(ConfigUtil.getString(config, FIREBASE_PATH_PREFIX + "projectID", null));
                // Keys absent from config pass null to the builder; if build or initializeApp
                // throws, the catch leaves FIRAppHasBeenConfigured false, so a later instance may
                // try again.
                FirebaseApp.initializeApp(mContext, optionsBuilder.build());
                FIRAppHasBeenConfigured = true;
                mLog.i("FirebaseApp", "initializeApp", FirebaseApp.getInstance().getName());
            } catch (Throwable e) {
                mLog.i("FirebaseApp", "Throwable", e.getMessage());
            }
        }

        try {
            // If no default FirebaseApp exists this throws, mFirebaseAnalytics stays null, and
            // every internal_ method then returns without sending.
            mFirebaseAnalytics = (FirebaseApp.getInstance() != null)?FirebaseAnalytics.getInstance(mContext):null;
        } catch (Throwable e) {
            mLog.i("FirebaseApp", "Throwable", e.getMessage());
        }

        // Set even if Firebase setup failed, and set before the flush, so calls made during the
        // flush go straight through instead of queueing.
        mFirebaseInitialized = true;

        flushCachedQueue();

        if(mFirebaseEnabled)
            fetchDeviceToken();
    }

    /**
     * The lock guards only queue access, not apply, so other threads may add actions while one
     * runs. Each action stays at the head while it runs and is polled on the next pass. For a
     * queue [A, B]: pass one skips the poll and applies A; pass two polls A and applies B; pass
     * three polls B, finds the queue empty and returns.
     */
    private void flushCachedQueue() {
        boolean skipPop = true;

        while (true) {
            IAction action = null;
            synchronized(this) {
                if (! skipPop) {
                    mQueue.poll();
                }
                skipPop = false;
                if (mQueue.isEmpty()) {
                    return;
                }
                action = mQueue.peek();
            }
            action.apply();
        }
    }

    /**
     * The == test also matches a null key when skip is null. Only String, Long, Double and Boolean
     * values are copied; any other type, such as an Integer, is logged as an error and left out.
     */
    private Bundle getEventExtrasSkipKey(Map<String, Object> map, String skip) {
        Bundle extraBundle = new Bundle();

        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                if (key == skip || (key != null && key.equals(skip)))
                    continue;
                Object value = entry.getValue();
                if (value instanceof String)
                    extraBundle.putString(key, (String)value);
                else if (value instanceof Long)
                    extraBundle.putLong(key, (Long)value);
                else if (value instanceof Double)
                    extraBundle.putDouble(key, (Double)value);
                else if (value instanceof Boolean)
                    extraBundle.putBoolean(key, (Boolean)value);
                else
                    mLog.e("getEventExtrasSkipKey", "Unknonwn value type.");
            }
        }

        return extraBundle;
    }

    /**
     * Log an event to Firebase.
     * Firebase의 이벤트를 로깅.
     * @param eventName Name of the event. 이벤트 이름.
     * @param extra Extra map of data to add to the event. 이벤트 추가 맵 추가 데이터.
     */
    public void logEvent(final String eventName, final Map<String, Object> extra) {
        if (mFirebaseInitialized) {
            internal_logEvent(eventName, extra);
        } else {
            synchronized(this) {
                // The shallow copy keeps later changes to the caller's map out of the queued
                // event, though the values themselves are shared.
                Map<String, Object> extraCopy = CollectionUtil.shallowClone(extra);
                mQueue.add(new IAction() { public void apply() {
                    internal_logEvent(eventName, extraCopy); } });
            }
        }

    }

    public void updateUnderAgeUserStatus(final boolean pIsUnderAgeUser) {
        // Takes effect on the next internal call, including queued calls replayed later by
        // initialize.
        mUnderAgeUser = pIsUnderAgeUser;
    }

    public void allowPersonalizedAds(final boolean state) {
        if (mFirebaseInitialized) {
            internal_allowPersonalizedAds(state);
        } else {
            synchronized(this) {
                mQueue.add(new IAction() {public void apply() {
                    internal_allowPersonalizedAds(state);
                }});
            }
        }
    }

    /**
     * internal function - performs the action of logging to Firebase
     */
    public void internal_logEvent(String eventName, Map<String, Object> data) {
        // Nothing is sent for under age users.
        if (!mFirebaseEnabled || mFirebaseAnalytics == null || mUnderAgeUser) return;

        if (mDisableTrackRevenue) {
            // An exact, case-sensitive match on the event name.
            if (eventName.equals("trackRevenue")) {
                return;
            }
        }

        // The event name is passed as the skip key, so an extra whose key equals the event name is
        // not sent.
        Bundle firebaseData = getEventExtrasSkipKey(data, eventName);
        mFirebaseAnalytics.logEvent(eventName, firebaseData);
    }

    /**
     * For internal use only. DO NOT CALL THIS METHOD!
     * setting state to be false to represents Consent Mode for Firebase.
     */
    public void internal_allowPersonalizedAds(boolean state) {
        if (!mFirebaseEnabled || mFirebaseAnalytics == null) return;

        // The boolean is turned into "true" or "false" because setUserProperty takes a string
        // value.
        String pers_ads_flag = state==true? "true" : "false";
        mFirebaseAnalytics.setUserProperty("allow_personalized_ads", pers_ads_flag);
        mLog.i("allowPersonalizedAds", "state", pers_ads_flag);
    }

    public void internal_SetRevID(String revID) {
        // The rev ID is sent only when Firebase is enabled, sendRevID is true (its default) and an
        // analytics instance exists.
        if(mFirebaseEnabled&&mSendRevID&&mFirebaseAnalytics != null){
            if(!mUnderAgeUser) {
                mFirebaseAnalytics.setUserId(revID);
                mLog.i("internalsetrevid", "revid", revID);
            }else{
                // An under-age user gets an empty user ID in place of revID.
                mFirebaseAnalytics.setUserId("");
            }
        }
    }

    private void fetchDeviceToken() {
        try {
            if(FirebaseApp.getInstance() != null){
                // getToken completes asynchronously; the listener runs later and hands the token
                // to the callback stored by initialize.
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    // On failure the message is logged and setPushToken is not
                                    // called.
                                    mLog.i("FirebaseApp", "Fetching FCM registration token failed", task.getException().getMessage());
                                    return;
                                }

                                // Get new FCM registration token
                                String token = task.getResult();
                                mAnalyticsCallback.setPushToken(token);
                            }
                        });
            }
        } catch (Exception e) {
            mLog.i("FirebaseApp", "Throwable", e.getMessage());
        }
    }
}
