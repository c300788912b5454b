/*
 * Turns activity lifecycle callbacks into background and resume reports for an ActivityCallback. A
 * pause posts a ResumeTask to a main-thread handler with a 500 ms delay, and every other callback
 * clears that handler's queue, so the task fires only if 500 ms pass after a pause with no other
 * lifecycle event. The callbacks are registered with the ActivityTracker singleton in the
 * constructor and unregistered by release.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class ActivityLifecycleTracker {
    /**
     * Set to true by ResumeTask when it fires and cleared by the next resume, so each background
     * report is paired with at most one resume report.
     */
    boolean paused = false;
    ActivityCallback listener;
    private Handler handler;
    private ActivityLifecycleAdapter lifecycleCallbacks;

    public ActivityLifecycleTracker(ActivityCallback activityCallback) {
        this.listener = activityCallback;
        this.handler = new Handler(Looper.getMainLooper());
        this.lifecycleCallbacks = new ActivityLifecycleAdapter() {
            @Override
            public final void onActivityCreated(Activity activity, Bundle bundle) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityStarted(Activity activity) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityResumed(Activity activity) {
                // A resume after a pause whose task was cancelled in time reports nothing.
                if (paused) {
                    paused = false;
                    if (listener != null) {
                        listener.onActivityResume(activity);
                    }
                }
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityPaused(Activity activity) {
                handler.postDelayed(new ResumeTask(ActivityLifecycleTracker.this, activity), 500L);
            }

            @Override
            public final void onActivityStopped(Activity activity) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public final void onActivityDestroyed(Activity activity) {
                handler.removeCallbacksAndMessages(null);
            }
        };
        ActivityTracker.getInstance().addCallback(this.lifecycleCallbacks);
    }

    public final void release() {
        handler.removeCallbacksAndMessages(null);
        if (lifecycleCallbacks != null) {
            ActivityTracker.getInstance().removeCallback(lifecycleCallbacks);
            // Nulling the field makes a second release skip unregistering.
            lifecycleCallbacks = null;
        }
    }
}
