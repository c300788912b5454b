package com.nordanix.plugins.gluanalytics.util;

/**
 * Callback with no arguments and no result.
 */
public interface IAction {
	public void apply();
}
