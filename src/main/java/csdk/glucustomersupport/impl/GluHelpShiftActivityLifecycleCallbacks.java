/*
 * Tracks which activities are currently started to find when the whole app moves to the foreground
 * or background. It reports APPLICATION_RESUME through the supplied callback when the first
 * tracked activity starts, and APPLICATION_PAUSE when stopping removes the last one. The
 * constructor registers the object with the Application. destroy unregisters it and clears the
 * fields, after which every callback does nothing.
 */
package csdk.glucustomersupport.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import csdk.glucustomersupport.util.GluUtil;
import csdk.glucustomersupport.util.IAction2;

import java.util.HashSet;
import java.util.Set;

public class GluHelpShiftActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public static final String APPLICATION_RESUME = "onApplicationResumed";
    public static final String APPLICATION_PAUSE = "onApplicationPaused";

    private Application mApplication;
    private IAction2<String, Activity> mOnActivityCallback;
    private Set<Activity> mActivities;

    /**
     * If the application context is not an Application, nothing is registered and all fields stay
     * null, so isRunning returns false and every callback is a no-op.
     */
    public GluHelpShiftActivityLifecycleCallbacks(Context context, IAction2<String, Activity> onActivityCallback) {
        context = context.getApplicationContext();
        if (context instanceof Application) {
            mOnActivityCallback = onActivityCallback;
            mActivities = new HashSet<>();
            mApplication = ((Application)context);
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * True only between a successful registration in the constructor and the moment destroy's
     * runnable clears mApplication.
     */
    public boolean isRunning() {
        return mApplication != null;
    }

    public void destroy() {
        final Application.ActivityLifecycleCallbacks callbacks = this;

        // The unregister call and the clearing of the fields happen inside the runnable given to
        // GluUtil.runOnUIThread; lifecycle callbacks can still arrive until it runs.
        GluUtil.runOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mApplication != null) {
                            mApplication.unregisterActivityLifecycleCallbacks(callbacks);
                        }

                        mApplication = null;
                        mOnActivityCallback = null;
                        mActivities = null;
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mOnActivityCallback != null) {
            // addActivity returns false for an activity already in the set, so only a 0-to-1
            // transition reports resume. Example: A starts (size 1, RESUME), B starts (size 2,
            // nothing), A stops (size 1), B stops (size 0, PAUSE).
            if (addActivity(activity)) {
                if (mActivities.size() == 1) {
                    mOnActivityCallback.apply(APPLICATION_RESUME, activity);
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing also records the activity, so one whose start was never seen, such as one
        // started before registration, is tracked and its later stop can report APPLICATION_PAUSE.
        // A repeat add changes nothing.
        addActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mOnActivityCallback != null) {
            // Stopping an activity that was never recorded does nothing; pause is reported only
            // when the removal empties the set.
            if (mActivities.remove(activity)) {
                if (mActivities.size() == 0) {
                    mOnActivityCallback.apply(APPLICATION_PAUSE, activity);
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Returns false after destroy or when the constructor did not register, which keeps the
     * callbacks from touching a null set.
     */
    private boolean addActivity(Activity activity) {
        return mActivities != null ? mActivities.add(activity) : false;
    }
}
