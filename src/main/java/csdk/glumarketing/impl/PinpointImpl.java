/*
 * The constructor writes the Pinpoint app id, Cognito identity pool and region from the config
 * into the given preferences. It then drops the shared manager and rebuilds it through
 * getPinpointManager, which reads those values back only from the Consts.BRAZE_DATA_STORAGE file.
 * Lifecycle calls drive the Pinpoint session and the in-app message handler together: on start and
 * resume both are resumed, while on pause and destroy the handler goes first and the session
 * follows. Each Pinpoint call is skipped while the manager is null, but the handler is still
 * called.
 */
package csdk.glumarketing.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.pinpoint.PinpointConfiguration;
import com.amazonaws.mobileconnectors.pinpoint.PinpointManager;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsClient;
import com.amazonaws.mobileconnectors.pinpoint.analytics.AnalyticsEvent;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.pinpoint.model.ChannelType;

import csdk.glumarketing.Consts;
import csdk.glumarketing.eventbus.GluEventBus;
import csdk.glumarketing.eventbus.IMarketingInternalCallback;
import csdk.glumarketing.util.ConfigUtil;
import csdk.glumarketing.util.SharedPreferencesUtil;

import java.util.Map;

/**
 * Pinpoint back end: events and sessions go to the AWS Pinpoint SDK, and the in-app messages that
 * the marketing service lists for this game are shown on the events that trigger them. The other
 * calls do nothing here.
 */
public class PinpointImpl extends DummyMarketing {
    /**
     * Retry interval in seconds handed to the handler when the config gives none.
     */
    private static final int DEFAULT_IAM_RETRY_IN_SEC = 5;

    /**
     * One manager per process. The push service, which may run without the game, builds it from
     * the values cached in the "glu-braze" preferences.
     */
    private static PinpointManager sPinpointManager;

    /**
     * Null when the settings were incomplete at construction; each Pinpoint call below checks it.
     */
    private final PinpointManager mPinpointManager;
    private final PinpointIAMHandler mIAMHandler;

    public PinpointImpl(final Activity activity, final Map<String, Object> config,
                        final SharedPreferences sharedPreferences, final GluEventBus eventBus) {
        final Context context = activity.getApplicationContext();
        // A key missing from the config caches null, which removes the stored value, so
        // getPinpointManager then returns null. apply updates the in-memory preferences at once,
        // so the read a few lines later sees these values.
        SharedPreferencesUtil.cacheValue(sharedPreferences, Consts.KEY_PINPOINT_APP_ID,
                ConfigUtil.getString(config, Consts.KEY_PINPOINT_APP_ID));
        SharedPreferencesUtil.cacheValue(sharedPreferences, Consts.KEY_PINPOINT_COGNITO_POOL_ID,
                ConfigUtil.getString(config, Consts.KEY_PINPOINT_COGNITO_POOL_ID));
        SharedPreferencesUtil.cacheValue(sharedPreferences, Consts.KEY_PINPOINT_COGNITO_REGION,
                ConfigUtil.getString(config, Consts.KEY_PINPOINT_COGNITO_REGION));
        // Clears the manager so that the next line builds one from the values just stored, not one
        // built earlier from older cached values. This uses the same class lock as
        // getPinpointManager.
        synchronized (PinpointImpl.class) {
            sPinpointManager = null;
        }
        mPinpointManager = getPinpointManager(context);

        // getInteger may give null; then 5 is used.
        final Integer iamRetryInSec = ConfigUtil.getInteger(config, Consts.KEY_PINPOINT_IAM_RETRY_IN_SEC);
        mIAMHandler = new PinpointIAMHandler(
                ConfigUtil.getString(config, Consts.KEY_MARKETING_SERVICE_APPLICATION_ID),
                ConfigUtil.getString(config, Consts.KEY_MARKETING_SERVICE_ENVIRONMENT),
                eventBus,
                GluEventBus.GLOBAL_TOKEN,
                context,
                iamRetryInSec != null ? iamRetryInSec : DEFAULT_IAM_RETRY_IN_SEC);
    }

    /**
     * Returns null when the app id, identity pool or region is not configured.
     */
    public static synchronized PinpointManager getPinpointManager(final Context context) {
        // Built once and then reused until the constructor clears it; the synchronized method
        // keeps two callers from building two managers.
        if (sPinpointManager == null) {
            final Context appContext = context.getApplicationContext();
            final SharedPreferences prefs = appContext.getSharedPreferences(Consts.BRAZE_DATA_STORAGE, Context.MODE_PRIVATE);
            final String appId = SharedPreferencesUtil.getCachedValue(prefs, Consts.KEY_PINPOINT_APP_ID);
            final String identityPoolId = SharedPreferencesUtil.getCachedValue(prefs, Consts.KEY_PINPOINT_COGNITO_POOL_ID);
            final String region = SharedPreferencesUtil.getCachedValue(prefs, Consts.KEY_PINPOINT_COGNITO_REGION);
            // Nothing is cached while any value is missing, so a later call tries again after the
            // values are stored.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(identityPoolId) || TextUtils.isEmpty(region)) {
                return null;
            }
            // The one region serves both the Pinpoint configuration and the Cognito credentials.
            final Regions regions = Regions.fromName(region);
            sPinpointManager = new PinpointManager(new PinpointConfiguration(appContext, appId, regions, ChannelType.GCM,
                    new CognitoCachingCredentialsProvider(appContext, identityPoolId, regions)));
        }
        return sPinpointManager;
    }

    @Override
    public void init(final IMarketingInternalCallback callback) {
        if (mPinpointManager != null) {
            mPinpointManager.getSessionClient().startSession();
        }
        // The handler is resumed even without a manager, so in-app messages do not depend on
        // Pinpoint being configured.
        mIAMHandler.onSessionResume();
    }

    @Override
    public void onApplicationResume() {
        if (mPinpointManager != null) {
            mPinpointManager.getSessionClient().resumeSession();
        }
        mIAMHandler.onSessionResume();
    }

    @Override
    public void onApplicationPause() {
        // The handler is paused before the session, which is the reverse of the order on resume.
        mIAMHandler.onSessionPause();
        if (mPinpointManager != null) {
            mPinpointManager.getSessionClient().pauseSession();
        }
    }

    @Override
    public void onDestroy() {
        mIAMHandler.onSessionStop();
        if (mPinpointManager != null) {
            mPinpointManager.getSessionClient().stopSession();
        }
    }

    /**
     * Numbers become metrics and other values attributes; the event may trigger an in-app message.
     */
    @Override
    public void logEvent(final String eventName, final Map<String, Object> extra) {
        // A null or empty name reaches neither Pinpoint nor the handler.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (mPinpointManager != null) {
            final AnalyticsClient analyticsClient = mPinpointManager.getAnalyticsClient();
            final AnalyticsEvent event = analyticsClient.createEvent(eventName);
            if (extra != null) {
                for (Map.Entry<String, Object> entry : extra.entrySet()) {
                    // For example, {score: 3, mode: "hard"} gives metric score 3.0 and attribute
                    // mode "hard"; entries with null values are skipped.
                    if (entry.getValue() instanceof Number) {
                        event.addMetric(entry.getKey(), ((Number) entry.getValue()).doubleValue());
                    } else if (entry.getValue() != null) {
                        event.addAttribute(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
            }
            analyticsClient.recordEvent(event);
        }
        // The handler gets the raw extra map, null included, whether or not Pinpoint recorded the
        // event.
        mIAMHandler.triggerIAMEvent(eventName, extra);
    }

    @Override
    public void flushData() {
        if (mPinpointManager != null) {
            // Asks the analytics client to submit the events recorded so far.
            mPinpointManager.getAnalyticsClient().submitEvents();
        }
    }
}
