// Stand-in for the public API of ironSource's ad-quality SDK (an ad service; its internals under
// .bridge stay out of the build): it keeps the app key, the user id and the revenue reports, and
// logs each under the tag "IronSourceAdQuality". Before initialize, calls are ignored.
package com.ironsource.adqualitysdk.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IronSourceAdQuality {
    private static final String TAG = "IronSourceAdQuality";
    private static final IronSourceAdQuality sInstance = new IronSourceAdQuality();

    private String mAppKey;
    private ISAdQualityConfig mConfig;
    private String mUserId;
    private final List<ISAdQualityCustomMediationRevenue> mRevenues = new ArrayList<>();

    public static IronSourceAdQuality getInstance() {
        return sInstance;
    }

    public synchronized void initialize(Activity activity, String appKey, ISAdQualityConfig config) {
        mAppKey = appKey;
        mConfig = config;
        Log.i(TAG, "initialize appKey=" + appKey + " testMode=" + config.isTestMode() + " logLevel=" + config.getLogLevel());
    }

    public synchronized void changeUserId(String userId) {
        if (mAppKey == null) {
            return;
        }
        mUserId = userId;
        Log.i(TAG, "changeUserId " + userId);
    }

    public synchronized void sendCustomMediationRevenue(ISAdQualityCustomMediationRevenue revenue) {
        if (mAppKey == null) {
            return;
        }
        mRevenues.add(revenue);
        Log.i(TAG, "sendCustomMediationRevenue " + revenue);
    }
}
