// Stand-in for AppLovin MAX's ad description (an ad service).
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();

    double getRevenue();

    String getRevenuePrecision();

    String getPlacement();

    String getCreativeId();

    String getAdUnitId();

    MaxAdFormat getFormat();
}
