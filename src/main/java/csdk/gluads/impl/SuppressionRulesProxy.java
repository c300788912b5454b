/*
 * Wraps the next IAdvertising in an AdvertisingProxy chain and, for interstitial and banner ads,
 * asks a JavaScript rules evaluator whether a load or show may proceed. The constructor reads a
 * disable flag, the rules and the debug flag from config and records the app's first install time.
 * When rules are enabled, it also reads the evaluator script from assets and creates a JsEvaluator
 * on the UI thread. load and show build a JSON parameter object from timestamps plus properties
 * collected by setCustomProperties. On the UI thread they then call canLoadAd or canShowAd, and
 * either forward to the next IAdvertising or report a suppressed placement event. An evaluator
 * error lets the call through.
 */
package csdk.gluads.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PlacementEvent;
import csdk.gluads.jsevaluator.JsEvaluator;
import csdk.gluads.jsevaluator.interfaces.JsCallback;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.JsonUtil;
import csdk.gluads.util.log.YLogger;
import csdk.gluads.util.log.YLoggerFactory;
import csdk.gluads.util.log.YLoggers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class SuppressionRulesProxy extends AdvertisingProxy
{

    /**
     * Only these ad types are evaluated; any other type passes straight to the next IAdvertising.
     */
    private static final List<String> SUPPORTED_AD_TYPES = Arrays.asList("interstitial", "banner");
    private JsEvaluator mJsEvaluator;
    /**
     * Read from key "suppressionRules" inside the "csdk.gluAds.disabled" map. When true, the
     * evaluator and script are never created and every call passes through.
     */
    private final boolean mSuppressionRulesDisabled;
    private final YLogger mLog = YLoggerFactory.getLogger(getClass());
    private final Object lock = new Object();
    /**
     * JSON text of the configured rules. It is null when rules are disabled, and "{}" when config
     * has no rules map.
     */
    private final String mSuppressionRules;
    private final Long mInstallTimestamp;
    private final long mInitializationTimestamp;
    private final boolean mDebug;

    /**
     * Set only when a non-banner show is allowed. It is sent as lastAdDismissedTimeInMs and is 0
     * until the first such show.
     */
    private AtomicLong mLastAdShownTimestamp;
    /**
     * Accumulates every property ever set through setCustomProperties. A later value for the same
     * key overwrites the earlier one.
     */
    private ConcurrentHashMap<String, Object> mCustomData;
    private String mSuppressionRulesEvaluatorJsScript;


    public SuppressionRulesProxy(final Callable<Activity> activityGetter, final  Map<String, Object> config, final long initializationTimestamp) {

        final Context context = Common.call(activityGetter);
        mSuppressionRulesDisabled = ConfigUtil.getBoolean(ConfigUtil.getMap(config, "csdk.gluAds.disabled"), "suppressionRules");
        // Must follow the assignment of mSuppressionRulesDisabled, because
        // getSuppressionRulesFromConfig reads that field.
        mSuppressionRules = getSuppressionRulesFromConfig(config);
        mDebug = ConfigUtil.getBoolean(config, "csdk.gluAds.debug.all");
        mLastAdShownTimestamp = new AtomicLong(0);
        mInitializationTimestamp = initializationTimestamp;
        mInstallTimestamp = getFirstInstallTime(context);
        mCustomData = new ConcurrentHashMap<>();

        if (!mSuppressionRulesDisabled) {
            mSuppressionRulesEvaluatorJsScript = getSuppressionRulesJsScriptAsString(context);
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mJsEvaluator = new JsEvaluator(context);
                }
            });
        }

    }


    @Override
    public void load(final String advertisementType, final String placement, final Map<String, Object> extra) {

        if (mSuppressionRulesDisabled || !SUPPORTED_AD_TYPES.contains(advertisementType)) {
            super.load(advertisementType, placement, extra);
            return;
        }
        /*
         * Skip the suppression rules check if the ad has already been loaded.
        */
        if (isLoaded(advertisementType, placement, extra)) {
            // An ad that is already loaded is reported as loadFinished immediately. The rules are
            // not evaluated and no load is forwarded.
            super.listener().onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadFinished", null, extra));
            return;
        }
        // The parameters, next target and listener are captured at call time, not when the script
        // later runs on the UI thread.
        final String suppressionRulesParameters = buildSuppressionRulesParameters();
        final IAdvertising advertising = super.next();
        final IAdvertisingListener listener = super.listener();

        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Arguments after the callback are passed in order: the JS function name, the ad
                // type, the rules JSON, the parameters JSON and the debug flag as "true" or
                // "false".
                mJsEvaluator.callFunction(mSuppressionRulesEvaluatorJsScript, new JsCallback() {
                    @Override
                    public void onResult(String value) {
                        // Boolean.valueOf is true only for "true", ignoring case. Any other result
                        // string, including null, suppresses the load.
                        boolean canLoad = Boolean.valueOf(value);
                        if (canLoad) {
                            advertising.load(advertisementType, placement, extra);
                        } else {
                            // A suppressed load is reported as loadStarted carrying an error, and
                            // the next IAdvertising never sees the call.
                            listener.onPlacementEvent(new PlacementEvent(advertisementType, placement, "loadStarted", new Exception("Load suppressed"), extra));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Evaluation failures are logged with the mediationNetwork value from
                        // extra, and the load then proceeds as if allowed.
                        mLog.w("SUPPRESSION_RULES.CHECK.FAILED", "l", ConfigUtil.getString(extra, "mediationNetwork"), "m", message);
                        advertising.load(advertisementType, placement, extra);
                    }

                }, "canLoadAd", advertisementType, mSuppressionRules, suppressionRulesParameters, String.valueOf(mDebug));
            }
        });
    }

    @Override
    public void show(final String advertisementType, final String placement, final Map<String, Object> extra) {

        if (mSuppressionRulesDisabled || !SUPPORTED_AD_TYPES.contains( advertisementType )) {
            super.show(advertisementType, placement, extra);
            return;
        }
        /*
         * If the ad has not loaded, skip the suppression rules check and
         * notify the listener that the ad was not ready.
         */
        if (!isLoaded(advertisementType, placement, extra)) {
            // Showing an ad that is not loaded is reported as showStarted with a "Not ready"
            // error, without evaluating rules or forwarding.
            Exception error = new IllegalStateException( "Not ready" );
            super.listener().onPlacementEvent(new PlacementEvent(advertisementType, placement, "showStarted", error, extra));
            return;
        }
        final String suppressionRulesParameters = buildSuppressionRulesParameters();
        final IAdvertising advertising = super.next();
        final IAdvertisingListener listener = super.listener();

        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mJsEvaluator.callFunction(mSuppressionRulesEvaluatorJsScript, new JsCallback() {
                    @Override
                    public void onResult(String value) {
                        boolean canShow = Boolean.valueOf(value);
                        if (canShow) {
                            // The timestamp is recorded before the ad is actually shown.
                            if (!advertisementType.equals("banner")) {
                                // Banners never update this timestamp, so only interstitial shows
                                // affect lastAdDismissedTimeInMs.
                                mLastAdShownTimestamp.set(System.currentTimeMillis());
                            }
                            advertising.show(advertisementType, placement, extra);
                        } else {
                            listener.onPlacementEvent(new PlacementEvent(advertisementType, placement, "showStarted", new Exception("Show suppressed"), extra));
                        }
                    }

                    @Override
                    public void onError(String message) {
                        mLog.w("SUPPRESSION_RULES.CHECK.FAILED", "l", ConfigUtil.getString(extra, "mediationNetwork"), "m", message);
                        // The show proceeds on error, but the last-shown timestamp is not updated
                        // on this path.
                        advertising.show(advertisementType, placement, extra);
                    }

                }, "canShowAd", advertisementType, mSuppressionRules, suppressionRulesParameters, String.valueOf(mDebug));
            }
        });

    }

    /**
     * The evaluator is destroyed on the UI thread only if rules are enabled. The next IAdvertising
     * is destroyed immediately on the calling thread.
     */
    @Override
    public void destroy() {
        if (!mSuppressionRulesDisabled)
            Common.runOnUIThread(new Runnable() {
                @Override
                public void run() {                    mJsEvaluator.destroy();
                }
            });
        super.next().destroy();
    }

    @Override
    public void setCustomProperties(Map<String, Object> properties) {
        // A null map is ignored entirely and is not forwarded down the chain.
        if (properties == null) {
            return;
        }
        synchronized (lock) {
            mCustomData.putAll(properties);
        }

        // Properties are forwarded to the next IAdvertising as well, after being merged into
        // mCustomData.
        super.setCustomProperties(properties);
    }

    /**
     * Returns the asset's bytes decoded with the platform default charset. If opening or reading
     * throws IOException, it returns an empty string.
     */
    private static String getSuppressionRulesJsScriptAsString(final Context context) {

        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("js/SuppressionRulesEvaluator.js");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException ex) {
            return "";
        } finally {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException ex) {}
            }
        }
    }

    /**
     * Builds a JSON object of fixed timing keys, then merges the custom properties last. For
     * example, a custom property named currentTimeInMs replaces the computed current time.
     * appInstallTimeInMs is null when the package lookup failed.
     */
    private String buildSuppressionRulesParameters() {

        Map<String, Object> rulesMap = Common.createMap();
        rulesMap.put("appInstallTimeInMs", mInstallTimestamp);
        rulesMap.put("currentLaunchTimeInMs", mInitializationTimestamp);
        rulesMap.put("currentTimeInMs", System.currentTimeMillis());
        rulesMap.put("lastAdDismissedTimeInMs", mLastAdShownTimestamp.get());
        rulesMap.putAll(mCustomData);
        return JsonUtil.toJson( rulesMap );
    }

    private String getSuppressionRulesFromConfig(Map<String, Object> config) {

        if (mSuppressionRulesDisabled)
        {
            YLoggers.sdkConfiguration(mLog, "suppressionRules", "l", "gluAds", "enabled", false);
            return null;
        }

        Map<String, Object> rulesObject = ConfigUtil.getMap(config, "csdk.gluAds.suppressionRules");
        // A missing rules map becomes "{}", so the script always receives a JSON object when rules
        // are enabled.
        return rulesObject != null ? JsonUtil.toJson(rulesObject) : "{}";
    }

    /**
     * Returns the package's firstInstallTime in milliseconds, or null if the package manager
     * cannot find this package.
     */
    private Long getFirstInstallTime(final Context context)
    {
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            return info.firstInstallTime;
        }
        catch (PackageManager.NameNotFoundException e) {}
        return null;
    }


}
