// Stand-in for ironSource ad quality's mediation networks (an ad service).
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityMediationNetwork {
    SELF_MEDIATED
}
