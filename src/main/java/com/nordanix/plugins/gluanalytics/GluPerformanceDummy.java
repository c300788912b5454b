package com.nordanix.plugins.gluanalytics;

import java.util.Map;

/**
 * This is a no-op implementation used where tracking is off. Every call is accepted without
 * recording anything.
 */
public class GluPerformanceDummy implements IPerformance {

	// Required usual implementations
	public void destroy() {
		// nothing.
	}

	public void onResume() {
		// nothing.
	}

	public void onPause() {
		// nothing.
	}

	public void internal_SetAnalytics(IAnalytics analytics) {
		// nothing.
	}

	public void internal_LogLaunchOverhead() {
		// nothing.
	}

	// Override analytics functions to do nothing
	public void perfSampleStart(String placement, int placementType, Map<String, ?> userData) {
		// nothing.
	}

	public void perfSampleEnd(String placement, Map<String, ?> userData) {
		// nothing.
	}

	/**
	 * A fresh PerfMeasure keeps its field defaults instead of the -1 values used for unavailable
	 * metrics.
	 */
	public PerfMeasure perfGetValues() {
		return new PerfMeasure();
	}

	/**
	 * This always reports success, even for placements that do not exist.
	 */
	public boolean perfSampleAction(String placement, int perfAction) { 
		return true;
	}
}
