// Stand-in for AppLovin MAX's interstitial adapter listener (an ad service).
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxInterstitialAdapterListener {
    void onInterstitialAdLoadFailed(MaxAdapterError error);
}
