package com.nordanix.plugins.gluanalytics;

import java.util.Map;

/**
 * The identifiers and properties that an analytics backend answers queries with.
 */
public interface IAnalyticsParametersGetter {
    String getAnalyticsApplicationName();

    String getAnalyticsDeviceIdentifier();

    String getAnalyticsEnvironment();

    /**
     * Values are typed Object, so a caller must check each value's type before using it.
     */
    Map<String, Object> getCustomProperties();

    String getRevenueIdentifier();

    String getSessionIdentifier();
}
