// Stand-in for AppLovin's SDK settings (an ad service): keeps what the app sets.
package com.applovin.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Values are only stored and never read; AppLovin's SDK acts on them.
 */
public class AppLovinSdkSettings {
    private boolean mVerboseLogging;
    private boolean mCreativeDebuggerEnabled = true;
    private List<String> mTestDeviceAdvertisingIds;
    private final Map<String, String> mExtraParameters = new HashMap<>();

    public AppLovinSdkSettings(Context context) {
    }

    public void setVerboseLogging(boolean verboseLogging) {
        mVerboseLogging = verboseLogging;
    }

    public void setCreativeDebuggerEnabled(boolean enabled) {
        mCreativeDebuggerEnabled = enabled;
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        mTestDeviceAdvertisingIds = ids;
    }

    public void setExtraParameter(String key, String value) {
        mExtraParameters.put(key, value);
    }
}
