/*
 * Turns per-activity start and stop events into application-level resume and pause notifications
 * by tracking the set of started activities. The constructor registers with the Application
 * reached through the context; if the application context is not an Application, nothing is
 * registered and isRunning reports false. onActivityStarted fires APPLICATION_RESUME when the set
 * grows to one entry, and onActivityStopped fires APPLICATION_PAUSE when it empties. destroy
 * unregisters and clears all state, after which every callback does nothing.
 */
package csdk.gluads.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GluActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public static final String APPLICATION_PAUSE = "onApplicationPaused";
    public static final String APPLICATION_RESUME = "onApplicationResumed";

    private Application mApplication;
    private IAction2<String, Activity> mOnActivityCallback;
    private Set<Activity> mActivities;

    public GluActivityLifecycleCallbacks(Context context, IAction2<String, Activity> onActivityCallback) {
        // Registration must happen on the Application, so any Activity or other context is first
        // reduced to its application context.
        context = context.getApplicationContext();
        if (context instanceof Application) {
            mOnActivityCallback = onActivityCallback;
            mActivities = new HashSet<Activity>();
            mApplication = (Application) context;
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isRunning() {
        return mApplication != null;
    }

    public void destroy() {
        final GluActivityLifecycleCallbacks callbacks = this;
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // After teardown the fields are null, and the null checks in the callbacks make
                // any later event a no-op.
                if (mApplication != null) {
                    mApplication.unregisterActivityLifecycleCallbacks(callbacks);
                }
                mApplication = null;
                mOnActivityCallback = null;
                mActivities = null;
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

    @Override
    public void onActivityStarted(Activity activity) {
        // addActivity returns true only for an activity not yet in the set, so a repeated start
        // does not fire resume twice.
        if (mOnActivityCallback != null  &&  addActivity(activity)) {
            if (mActivities.size() == 1) {
                mOnActivityCallback.apply(APPLICATION_RESUME, activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) { }

    @Override
    public void onActivityPaused(Activity activity) {
        // Adds a paused activity that was never counted as started, so its later stop still finds
        // it in the set.
        addActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // remove returns false for an activity that was never counted, so stopping it cannot fire
        // a pause.
        if (mOnActivityCallback != null  &&  mActivities.remove(activity)) {
            if (mActivities.size() == 0) {
                mOnActivityCallback.apply(APPLICATION_PAUSE, activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

    @Override
    public void onActivityDestroyed(Activity activity) { }

    private boolean addActivity(Activity activity) {
        // Returns false once destroy has cleared the set.
        return mActivities != null ? mActivities.add(activity) : false;
    }
}
