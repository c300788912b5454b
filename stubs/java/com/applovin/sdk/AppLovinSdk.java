// Stand-in for AppLovin's SDK (an ad service, not rebuilt here): one instance per SDK key that keeps
// its settings and user id; initializeSdk answers initialized on the main looper.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdk {
    public static final String VERSION = "stand-in";

    private static final Map<String, AppLovinSdk> sInstances = new HashMap<>();

    private final AppLovinSdkSettings mSettings;
    private String mMediationProvider;
    private String mUserIdentifier;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk(AppLovinSdkSettings settings) {
        mSettings = settings;
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = sInstances.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(settings);
            sInstances.put(sdkKey, sdk);
        }
        return sdk;
    }

    public void setMediationProvider(String mediationProvider) {
        mMediationProvider = mediationProvider;
    }

    public void initializeSdk(final SdkInitializationListener listener) {
        // Answers on the next main-loop turn without contacting a server, unlike the real SDK.
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public AppLovinSdkSettings getSettings() {
        return mSettings;
    }

    /** The debugger is a screen of the real SDK; there is nothing to show here. */
    public void showMediationDebugger() {
    }

    public void setUserIdentifier(String userIdentifier) {
        mUserIdentifier = userIdentifier;
    }
}
