// Stand-in for AppLovin MAX's rewarded adapter listener (an ad service).
package com.applovin.mediation.adapter.listeners;

import com.applovin.mediation.adapter.MaxAdapterError;

public interface MaxRewardedAdapterListener {
    void onRewardedAdLoadFailed(MaxAdapterError error);
}
