/*
 * Starts and stops the Anzu SDK and builds its native-ad manager. createAnzu reads the disabled
 * flags and app key from config. If Anzu is switched off or has no key, it broadcasts the disabled
 * privacy stage and returns a disabled future. Otherwise it registers the "added" stage with an
 * action that, given a PrivacyStatus, hands the application context to com.anzu.sdk.Anzu by
 * reflection and calls the native init with the privacy flags. The static isAnzuAvailable flag and
 * cached context link that action to destroyAnzu.
 */
package csdk.gluads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import csdk.gluads.impl.AdvertisingImpl;
import csdk.gluads.impl.DummyAdvertising;
import csdk.gluads.util.AdvertisingUtil;
import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.Futures;
import csdk.gluads.util.IAction1;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class EAAnzu {
    /**
     * Set inside the init action once SetContext has run or been skipped; destroyAnzu calls the
     * native destroy only when this is true.
     */
    private static boolean isAnzuAvailable = false;
    /**
     * Application context last given to SetContext; the reference comparison below skips the
     * reflective call when the same context comes back.
     */
    private static Context currentContext;

    private static void log(String s) {
        Log.d("GluAds: EAAnzu: ", s);
    }

    private static void logNoImpl() {
        log("Can't find com.anzu.sdk.Anzu");
    }

    static public Future<?> createAnzu(
            final Callable<Activity> activityGetter,
            Map<String, Object> config,
            final CustomSettings customSettings,
            final boolean isDebug,
            final PrivacyStatus privacyStatus,
            final AdvertisingImpl advertisingImpl
    ) {
        Map<String, Object> configDisabled = GluAdsFactory.configDisabled(config);
        Map<String, Object> configSdk = ConfigUtil.configSdk(config);
        final String appKey = ConfigUtil.getString(configSdk, "anzu.appKey");
        // Resolved before the disabled check because both branches pass the activity to
        // updatePrivacyInfoAndBroadcast.
        final Activity activity = Common.call(activityGetter);
        // TextUtils.isEmpty is true for both a null and an empty key, so a missing "anzu.appKey"
        // entry disables Anzu just as the disabled flag does.
        if (ConfigUtil.getBoolean(configDisabled, Consts.SDK_ANZU)|| TextUtils.isEmpty(appKey)){
            log("createAnzu failed: disabled or app key is missing");
            AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_ANZU, Consts.SDK_DISABLED, null, advertisingImpl);
            return GluAdsFactory.disabledFuture();
        }

        // The action receives a PrivacyStatus whose GDPR, consent, under-age and CCPA fields are
        // passed straight to the native init.
        AdvertisingUtil.updatePrivacyInfoAndBroadcast(activity, Consts.SDK_ANZU, Consts.SDK_PRIVACY_STAGE_ADDED, new IAction1<PrivacyStatus>() {
            @Override
            public void apply(PrivacyStatus ps) {

                try {
                    Context context = activity.getApplicationContext();
                    // On the first run currentContext is null, so SetContext is always invoked
                    // once.
                    if (currentContext != context){
                        Class<?> clazz = Class.forName("com.anzu.sdk.Anzu");
                        Method setContext = clazz.getMethod("SetContext", Context.class);
                        setContext.invoke(null, context);
                        currentContext =  context;
                    }
                    isAnzuAvailable = true;
                    String appId = activity.getApplicationContext().getPackageName();
                    log("createAnzu: initializing Anzu SDK with appId: " + appId);
                    GluAdsNativeBridge.initAnzuSDK(appId, appKey, isDebug, ps.gdprApplies, ps.hasConsent, ps.underAgeUser, ps.ccpaApplies, ps.ccpaOptOut);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    logNoImpl();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, advertisingImpl);
        // Succeeds as soon as the action is registered, whether or not the native init has run or
        // worked.
        return Futures.successful(Consts.SDK_ANZU);
    }

    static public void destroyAnzu() {
        log("destroy");

        if (isAnzuAvailable) {
            GluAdsNativeBridge.destroyAnzuSDK();
        } else {
            logNoImpl();
        }
    }

    static public IAdvertising createNativeAdManager(
            final Callable<Activity> activityGetter,
            Map<String, Object> config,
            final boolean debug
    ) {
        Map<String, Object> configDisabled = ConfigUtil.configDisabled(config);
        if (ConfigUtil.getBoolean(configDisabled, Consts.SDK_ANZU)) {
            log("createNativeAdManager failed: Anzu is disabled");
            return new DummyAdvertising();
        }


        Map<String, Object> configSdk = ConfigUtil.configSdk(config);
        String urlScheme = ConfigUtil.getString(configSdk, "anzu.urlScheme", "anzu.electronicarts");
        // Evaluates to true when debug is true; otherwise it falls back to the "debug.anzu" config
        // entry, which defaults to false.
        boolean debugToUse = debug ? debug : ConfigUtil.getBoolean(configSdk, "debug.anzu", false);
        try {
            return new EAAnzuNativeAdManager(activityGetter, debugToUse, urlScheme);
        } catch (Exception e) {
            return null;
        }

    }
}
