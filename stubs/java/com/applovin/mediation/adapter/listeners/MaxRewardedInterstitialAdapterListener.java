// Stand-in for AppLovin MAX's rewarded interstitial adapter listener (an ad service).
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedInterstitialAdapterListener {
    void onRewardedInterstitialAdLoadFailed(MaxAdapterError error);
}
