/*
 * Declares what a performance sampler offers: lifecycle calls, a link to an analytics backend, and
 * samples that are started, ended or acted on by placement name.
 */
package com.nordanix.plugins.gluanalytics;

import java.util.Map;

/**
 * Performance sampling behind the analytics backend.
 */
public interface IPerformance {
    void destroy();

    void onResume();

    void onPause();

    void internal_SetAnalytics(IAnalytics analytics);

    void internal_LogLaunchOverhead();

    void perfSampleStart(String placement, int placementType, Map<String, ?> userData);

    void perfSampleEnd(String placement, Map<String, ?> userData);

    PerfMeasure perfGetValues();

    boolean perfSampleAction(String placement, int perfAction);
}
