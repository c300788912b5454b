// Stand-in for AppLovin MAX's signal collection listener (an ad service).
package com.applovin.mediation.adapter.listeners;

public interface MaxSignalCollectionListener {
    void onSignalCollectionFailed(String errorMessage);
}
