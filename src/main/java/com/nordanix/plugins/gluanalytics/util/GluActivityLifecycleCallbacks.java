/*
 * Derives application-level foreground and background events from activity callbacks by keeping
 * the set of activities that have started but not yet stopped. The first activity entering an
 * empty set triggers the resume callback, and the last one leaving it triggers the pause callback;
 * each receives the activity involved. The constructor registers the callbacks only when the
 * application context is an Application. destroy undoes that registration and clears all state,
 * after which every callback does nothing.
 */
package com.nordanix.plugins.gluanalytics.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GluActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	public static final String APPLICATION_PAUSE = "onApplicationPaused";
	public static final String APPLICATION_RESUME = "onApplicationResumed";

	/**
	 * Non-null only while registered, and isRunning reports exactly this.
	 */
	private Application mApplication;
	private Set<Activity> mActivities;
	private IAction2<String, Activity> mOnActivityCallback;

	public GluActivityLifecycleCallbacks(Context appContext, IAction2<String, Activity> onActivityCallback) {
		Context applicationContext = appContext.getApplicationContext();
		if (applicationContext instanceof Application) {
			mOnActivityCallback = onActivityCallback;
			mActivities = new HashSet<Activity>();
			mApplication = (Application) applicationContext;
			mApplication.registerActivityLifecycleCallbacks(this);
		}
	}

	public boolean isRunning() {
		return (mApplication != null);
	}

	public void destroy() {
		// Captured because inside the anonymous Runnable, this would refer to the Runnable rather
		// than the registered callbacks object.
		final GluActivityLifecycleCallbacks callbacks = this;
		Common.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (mApplication != null) {
					mApplication.unregisterActivityLifecycleCallbacks(callbacks);
				}
				// Clearing all three fields makes isRunning false and turns any late callback into
				// a no-op.
				mApplication = null;
				mOnActivityCallback = null;
				mActivities = null;
			}
		});
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if ((mOnActivityCallback != null) && addActivity(activity)) {
			// Example: A starts, the set becomes {A} and resume fires. B starts, the set becomes
			// {A, B} and nothing fires. A repeated start of A is not added, so it fires nothing.
			if (mActivities.size() == 1) {
				mOnActivityCallback.apply(APPLICATION_RESUME, activity);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Track the activity here as well, in case it was not seen when started
		addActivity(activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// An activity first seen when paused is in the set, so its stop can still empty the set.
		// Example: with A and B started, stopping A leaves {B}, and stopping B fires pause with B.
		if ((mOnActivityCallback != null) && mActivities.remove(activity)) {
			if (mActivities.size() == 0) {
				mOnActivityCallback.apply(APPLICATION_PAUSE, activity);
			}
		}
	}

	private boolean addActivity(Activity activity) {
		// Returns false once destroy has cleared the set, so late callbacks do not throw.
		return (mActivities != null) ? mActivities.add(activity) : false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
