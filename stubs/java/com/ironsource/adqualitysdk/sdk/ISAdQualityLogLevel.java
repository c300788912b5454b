// Stand-in for ironSource ad quality's log levels (an ad service).
package com.ironsource.adqualitysdk.sdk;

public enum ISAdQualityLogLevel {
    DEBUG
}
