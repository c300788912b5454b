/*
 * Works out which ad network and which ad component (banner, interstitial, rewarded video or
 * bidding configuration) an adapter serves by searching its lowercased class string, then turns
 * those two indexes into names, versions, log prefixes and debug-message text. The constructor
 * resolves the network index first, because the network name and the enabled check both read it.
 * It then takes the enabled flag either from the bidding config map or from the network kill
 * switches. At run time, checkAndApplyKillSwitch gates loads, log writes tagged info entries and
 * may raise a debug message, and sendImpressionNetworkTracking broadcasts the network name. The
 * static lookups need no instance.
 */
package com.mopub.mobileads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import csdk.gluads.util.log.YLogger;

import java.util.Map;

@SuppressWarnings({"WeakerAccess", "SameParameterValue", "Since15"})
public class AdapterSettings {

    // Log prefixes that log puts before every entry name; the *_TOAST strings start with a space
    // so they read correctly after a network display name in the debug message.
    public static final String INT_LOG = "INTERSTITIAL.";
    public static final String RV_LOG = "REWARDED_INTERSTITIAL.";
    public static final String BAN_LOG = "BANNER.";
    public static final String INT_TOAST = " interstitial";
    public static final String RV_TOAST = " rewarded video";
    public static final String BAN_TOAST = " banner";

    // Component indexes chosen by determineComponentIndexFromClass; ADVANCED_BIDDING_INDEX takes a
    // separate branch in the constructor.
    public static final int BANNER_INDEX = 0;
    public static final int INTERSTITIAL_INDEX = 1;
    public static final int REWARDED_VIDEO_INDEX = 2;
    public static final int ADVANCED_BIDDING_INDEX = 3;

    // Network indexes run from 0 to 6 in steps of one; every network switch in this class keys on
    // them, and -1 means no network matched.
    public static final int ADCOLONY_INDEX = 0;
    public static final int ADMOB_INDEX = ADCOLONY_INDEX + 1;
    public static final int APPLOVIN_INDEX = ADMOB_INDEX + 1;
    public static final int FACEBOOK_AUDIENCE_NETWORK_INDEX = APPLOVIN_INDEX + 1;
    public static final int IRONSOURCE_INDEX = FACEBOOK_AUDIENCE_NETWORK_INDEX + 1;
    public static final int TAPJOY_INDEX = IRONSOURCE_INDEX + 1;
    public static final int UNITY_ADS_INDEX = TAPJOY_INDEX + 1;

    // Network display names that log joins with a component toast string to form the debug message
    // text.
    public final static String ADCOLONY_TOAST = "AdColony";
    public final static String ADMOB_TOAST = "AdMob";
    public final static String APPLOVIN_TOAST = "AppLovin";
    public final static String FACEBOOK_AUDIENCE_NETWORK_TOAST = "Facebook Audience Network";
    public final static String IRONSOURCE_TOAST = "ironSource";
    public final static String TAPJOY_TOAST = "Tapjoy";
    public final static String UNITY_ADS_TOAST = "Unity Ads";

    // Lowercase substrings searched for in the lowercased class string, with toLowerCase running
    // once at class load; ADMOB_INDEX is found through "google" rather than through its own name.
    public final static String SDK_ADCOLONY_LC = "adColony".toLowerCase();
    public final static String SDK_UNITY_ADS_LC = "unity";
    public final static String SDK_ADMOB_LC = "google";
    public final static String SDK_APPLOVIN_LC = "appLovin".toLowerCase();
    public final static String SDK_FACEBOOK_AUDIENCE_NETWORK_LC = "facebook";
    public final static String SDK_IRONSOURCE_LC = "ironSource".toLowerCase();
    public final static String SDK_TAPJOY_LC = "tapjoy".toLowerCase();

    private boolean mEnabled;
    private int mNetworkIndex;
    private int mComponentIndex;
    private boolean mIsDebug;
    private String mLogComponentPrefix;
    private String mToastComponent;
    private String mToastNetwork;
    // Network name from determineNetworkFromIndex, used for log extras, the impression broadcast
    // and the bidding check; it is null when the class matched no network.
    private String mNetwork;
    private Context mContext;
    private YLogger mLog;

    public AdapterSettings(@NonNull Context context, @Nullable Map<String, String> rawConfig, @NonNull Class<?> adapterClass) {
        mNetworkIndex = determineNetworkIndex(adapterClass);
        mNetwork = determineNetworkFromIndex(mNetworkIndex);
        mComponentIndex = determineComponentIndexFromClass(adapterClass);

        // Bidding configuration classes take their enabled flag from rawConfig and skip the debug
        // and toast setup, so mIsDebug stays false and log never raises a debug message for them.
        if (mComponentIndex == ADVANCED_BIDDING_INDEX) {

            mEnabled = AdapterUtil.isAdvancedBiddingEnabled(mNetwork, rawConfig);

        } else {

            // mNetworkIndex must already be set at this point, because determineNetworkEnabled
            // switches on it.
            mEnabled = determineNetworkEnabled();
            mIsDebug = determineNetworkDebug();

            // An unmatched component index (-1) matches no case, so the log prefix and toast text
            // stay null.
            switch (mComponentIndex) {
                case BANNER_INDEX:
                    mLogComponentPrefix = BAN_LOG;
                    mToastComponent = BAN_TOAST;
                    break;
                case INTERSTITIAL_INDEX:
                    mLogComponentPrefix = INT_LOG;
                    mToastComponent = INT_TOAST;
                    break;
                case REWARDED_VIDEO_INDEX:
                    mLogComponentPrefix = RV_LOG;
                    mToastComponent = RV_TOAST;
                    break;
            }

            switch (mNetworkIndex) {
                case ADCOLONY_INDEX:
                    mToastNetwork = AdapterSettings.ADCOLONY_TOAST;
                    break;
                case ADMOB_INDEX:
                    mToastNetwork = AdapterSettings.ADMOB_TOAST;
                    break;
                case APPLOVIN_INDEX:
                    mToastNetwork = AdapterSettings.APPLOVIN_TOAST;
                    break;
                case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                    mToastNetwork = AdapterSettings.FACEBOOK_AUDIENCE_NETWORK_TOAST;
                    break;
                case IRONSOURCE_INDEX:
                    mToastNetwork = AdapterSettings.IRONSOURCE_TOAST;
                    break;
                case TAPJOY_INDEX:
                    mToastNetwork = AdapterSettings.TAPJOY_TOAST;
                    break;
                case UNITY_ADS_INDEX:
                    mToastNetwork = AdapterSettings.UNITY_ADS_TOAST;
                    break;
            }
        }

        // The context and logger are stored after the determine* calls, which do not use them; log
        // and sendImpressionNetworkTracking rely on both.
        mContext = context;
        mLog = AdapterUtil.getLogger(adapterClass);
    }

    // Tests the lowercased Class.toString, which includes "class " and the package, against each
    // SDK substring in a fixed order and returns the first hit. It returns -1 for null or no
    // match. The order decides overlaps: a class string containing both "google" and "unity" gives
    // ADMOB_INDEX (1), because the google check runs first.
    public static int determineNetworkIndex(Class<?> adapterClass) {
        int i = -1;

        if (adapterClass == null) {
            return i;
        }

        String androidClassNameLC = adapterClass.toString().toLowerCase();
        if (androidClassNameLC.contains(SDK_ADCOLONY_LC)) {
            i = ADCOLONY_INDEX;
        } else if (androidClassNameLC.contains(SDK_ADMOB_LC)) {
            i = ADMOB_INDEX;
        } else if (androidClassNameLC.contains(SDK_APPLOVIN_LC)) {
            i = APPLOVIN_INDEX;
        } else if (androidClassNameLC.contains(SDK_FACEBOOK_AUDIENCE_NETWORK_LC)) {
            i = FACEBOOK_AUDIENCE_NETWORK_INDEX;
        } else if (androidClassNameLC.contains(SDK_IRONSOURCE_LC)) {
            i = IRONSOURCE_INDEX;
        } else if (androidClassNameLC.contains(SDK_TAPJOY_LC)) {
            i = TAPJOY_INDEX;
        } else if (androidClassNameLC.contains(SDK_UNITY_ADS_LC)) {
            i = UNITY_ADS_INDEX;
        }

        return i;
    }

    // Maps the network index to the name constants in AdapterReleaseInfo, which differ from the
    // names given by determineNetworkFromIndex, so the two lookups are not interchangeable.
    // Returns null for a null class or no match.
    public static String getAdapterNetworkName(Class<?> adapterClass) {
        String sa = null;
        int i = determineNetworkIndex(adapterClass);

        if (i < 0) {
            return sa;
        }

        switch (i) {
            case ADCOLONY_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_ADCOLONY;
                break;
            case ADMOB_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_ADMOB;
                break;
            case APPLOVIN_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_APPLOVIN;
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_FACEBOOK_AUDIENCE_NETWORK;
                break;
            case IRONSOURCE_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_IRONSOURCE;
                break;
            case TAPJOY_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_TAPJOY;
                break;
            case UNITY_ADS_INDEX:
                sa = AdapterReleaseInfo.NETWORK_NAME_UNITY_ADS;
                break;
        }

        return sa;
    }

    // Same index lookup as getAdapterNetworkName, but into the version constants; returns null
    // when no network matches.
    public static String getAdapterVersion(Class<?> adapterClass) {
        String sa = null;
        int i = determineNetworkIndex(adapterClass);

        if (i < 0) {
            return sa;
        }

        switch (i) {
            case ADCOLONY_INDEX:
                sa = AdapterReleaseInfo.VERSION_ADCOLONY;
                break;
            case ADMOB_INDEX:
                sa = AdapterReleaseInfo.VERSION_ADMOB;
                break;
            case APPLOVIN_INDEX:
                sa = AdapterReleaseInfo.VERSION_APPLOVIN;
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                sa = AdapterReleaseInfo.VERSION_FACEBOOK_AUDIENCE_NETWORK;
                break;
            case TAPJOY_INDEX:
                sa = AdapterReleaseInfo.VERSION_TAPJOY;
                break;
            case IRONSOURCE_INDEX:
                sa = AdapterReleaseInfo.VERSION_IRONSOURCE;
                break;
            case UNITY_ADS_INDEX:
                sa = AdapterReleaseInfo.VERSION_UNITY_ADS;
                break;
        }

        return sa;
    }

    // Returns true when the adapter is disabled, after logging DISABLE.CONFIG and failing the
    // listener with INTERNAL_ERROR, so a true result means the load has already been reported as
    // failed. False means loading may go on. A null listener only skips the callback.
    public boolean checkAndApplyKillSwitch(AdLifecycleListener.LoadListener loadListener) {
        // disabled
        if (!isEnabled()) {
            log("DISABLE.CONFIG");
            if (loadListener != null) {
                loadListener.onAdLoadFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
            return true;
        }
        // enabled
        return false;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    // Writes an info entry named by the component prefix plus statMsg, always appending the
    // network as the extra pair "l", mNetwork. For example, extras ("a", 1) reach the logger as
    // ["a", 1, "l", mNetwork].
    public void log(String statMsg, Object... extras) {
        String nameTrail = mLogComponentPrefix + statMsg;

        // the network is appended as the extra "l"
        if ((extras != null) && (extras.length > 0)) {
            // A new array two slots longer leaves the caller's extras array untouched while adding
            // the pair at its end.
            Object[] extrasAr = new Object[extras.length + 2];
            System.arraycopy(extras, 0, extrasAr, 0, extras.length);
            extrasAr[extras.length] = "l";
            extrasAr[extras.length + 1] = mNetwork;
            mLog.i(nameTrail, extrasAr);
        } else {
            mLog.i(nameTrail, "l", mNetwork);
        }

        // Only messages containing SHOW.OK raise the debug message; its text is the network
        // display name followed by the component toast string.
        if (mIsDebug && statMsg.contains("SHOW.OK")) {
            AdapterUtil.showDebugMessage(mIsDebug, mContext, mToastNetwork + mToastComponent);
        }
    }

    // Sends the name from determineNetworkFromIndex, which is null when the class matched no
    // network.
    public void sendImpressionNetworkTracking() {
        AdapterUtil.broadcastNetworkIntent(mContext, mNetwork);
    }

    // Uses the same substring order as determineComponentIndexFromClass but returns a component
    // name. The "adapterconfiguration" test runs first, so a configuration class whose name also
    // contains "banner" still counts as bidding.
    private String determineComponentFromClass(Class<?> adapterClass) {
        if (adapterClass == null) {
            return null;
        }

        String androidClassNameLC = adapterClass.toString().toLowerCase();
        String componentName = null;

        if (androidClassNameLC.contains("adapterconfiguration")) {
            componentName = "advancedBidding";
        } else if (androidClassNameLC.contains("banner")) {
            componentName = "banner";
        } else if (androidClassNameLC.contains("interstitial")) {
            componentName = "interstitial";
        } else if (androidClassNameLC.contains("rewardedvideo")) {
            componentName = "rewardedInterstitial";
        }

        return componentName;
    }

    // Returns -1 for null or no match. The first matching substring wins, so a class string
    // containing both "banner" and "interstitial" gives BANNER_INDEX (0).
    private int determineComponentIndexFromClass(Class<?> adapterClass) {
        int index = -1;

        if (adapterClass == null) {
            return index;
        }

        String androidClassNameLC = adapterClass.toString().toLowerCase();

        if (androidClassNameLC.contains("adapterconfiguration")) {
            index = ADVANCED_BIDDING_INDEX;
        } else if (androidClassNameLC.contains("banner")) {
            index = BANNER_INDEX;
        } else if (androidClassNameLC.contains("interstitial")) {
            index = INTERSTITIAL_INDEX;
        } else if (androidClassNameLC.contains("rewardedvideo")) {
            index = REWARDED_VIDEO_INDEX;
        }

        return index;
    }

    // Reads the toast flag from the rewarded-video debug settings, whatever the component is.
    private boolean determineNetworkDebug() {

        return AdapterUtil.debugSettingsForRewardedVideos().isToastEnabled;
    }

    // Starts as enabled, so an unmatched network (-1) is never switched off. Each known network
    // reads its own flag from the rewarded-video kill switches, regardless of component.
    private boolean determineNetworkEnabled() {
        KillSwitches killSwitches = null;
        boolean enabled = true;

        switch (mNetworkIndex) {
            case ADCOLONY_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.adColonyEnabled);
                break;
            case ADMOB_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.adMobEnabled);
                break;
            case APPLOVIN_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.appLovinEnabled);
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.facebookAudienceNetworkEnabled);
                break;
            case IRONSOURCE_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.ironSourceEnabled);
                break;
            case TAPJOY_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.tapjoyEnabled);
                break;
            case UNITY_ADS_INDEX:
                killSwitches = AdapterUtil.killSwitchForRewardedVideos();
                enabled = AdapterUtil.isEnabled(killSwitches.unityAdsEnabled);
                break;
        }

        return enabled;
    }

    // Gives the network name used in logs, the impression broadcast and the bidding check; returns
    // null for any index outside 0 to 6.
    public static String determineNetworkFromIndex(int index) {
        String network = null;

        switch (index) {
            case ADCOLONY_INDEX:
                network = "adColony";
                break;
            case ADMOB_INDEX:
                network = "adMob";
                break;
            case APPLOVIN_INDEX:
                network = "appLovin";
                break;
            case FACEBOOK_AUDIENCE_NETWORK_INDEX:
                network = "facebookAudienceNetwork";
                break;
            case IRONSOURCE_INDEX:
                network = "ironSource";
                break;
            case TAPJOY_INDEX:
                network = "tapjoy";
                break;
            case UNITY_ADS_INDEX:
                network = "unityAds";
                break;
        }

        return network;
    }
}
