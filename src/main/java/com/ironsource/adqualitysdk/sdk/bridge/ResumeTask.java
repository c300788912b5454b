/*
 * Delayed task posted by ActivityLifecycleTracker on a pause; when it runs, it marks the tracker
 * as paused and reports the activity to the listener as backgrounded.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;

final class ResumeTask extends BaseTask {
    private ActivityLifecycleTracker owner;
    private Activity activity;

    ResumeTask(ActivityLifecycleTracker tracker, Activity activity) {
        owner = tracker;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        owner.paused = true;
        if (owner.listener != null) {
            owner.listener.onActivityBackground(activity);
        }
    }
}
