// Stand-in for AppLovin MAX's reward (an ad service).
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();

    String getLabel();
}
