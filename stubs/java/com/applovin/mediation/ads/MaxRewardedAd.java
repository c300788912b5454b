// Stand-in for AppLovin MAX's rewarded ad (an ad service), one per ad unit; see FullscreenAd. A
// shown video plays to its end and rewards the user; the ad unit carries no reward of its own
// (empty label, amount 0), so the app's placement decides it.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends FullscreenAd {
    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();

    private MaxRewardedAdListener mListener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            sInstances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    @Override
    MaxAdListener listener() {
        return mListener;
    }

    /**
     * customData is dropped here; AppLovin MAX passes it on to server-side reward callbacks.
     */
    public void showAd(String placement, String customData) {
        show(placement);
    }

    @Override
    void onShown(MaxAd ad) {
        mListener.onRewardedVideoStarted(ad);
        mListener.onRewardedVideoCompleted(ad);
        mListener.onUserRewarded(ad, new MaxReward() {
            public int getAmount() { return 0; }
            public String getLabel() { return ""; }
        });
    }
}
