/*
 * Turns activity lifecycle events into calls to a single callback, tagged with one of the four
 * event names. mActivities holds the activities that are currently started. The first one added
 * reports APPLICATION_RESUME, and removing the last one reports APPLICATION_PAUSE, while each
 * activity's own resume and pause are passed on as ACTIVITY_RESUME and ACTIVITY_PAUSE.
 * Registration happens only when the application context is an Application, which is what
 * isRunning reports.
 */
package csdk.glucentralservices.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static final String APPLICATION_RESUME = "onApplicationResumed";
    public static final String APPLICATION_PAUSE = "onApplicationPaused";
    public static final String ACTIVITY_RESUME = "onActivityResumed";
    public static final String ACTIVITY_PAUSE = "onActivityPaused";

    private Application mApplication;
    private Set<Activity> mActivities;
    private IAction2<String, Activity> mOnActivityCallback;

    public ActivityLifecycleCallbacks(Context context, IAction2<String, Activity> onActivityCallback) {
        Context contextApp = context.getApplicationContext();
        if (contextApp instanceof Application) {
            mOnActivityCallback = onActivityCallback; 
            mActivities = new HashSet<>();
            mApplication = (Application) contextApp;
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isRunning() {
        return mApplication != null;
    }

    /**
     * Unregistering and clearing state are posted to the UI thread, so events already queued may
     * still arrive before this runs.
     */
    public void destroy() {
        final ActivityLifecycleCallbacks callbacks = this;
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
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
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(mOnActivityCallback != null && addActivity(activity)){
            // The size is 1 only just after the first activity is added to an empty set.
            if(mActivities.size() == 1){
                mOnActivityCallback.apply(APPLICATION_RESUME, activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mOnActivityCallback.apply(ACTIVITY_RESUME, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mOnActivityCallback.apply(ACTIVITY_PAUSE, activity);
        // Records an activity that started before registration, so its later onActivityStopped can
        // still remove it and report APPLICATION_PAUSE; an activity already in the set is
        // unchanged.
        addActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(mOnActivityCallback != null && mActivities.remove(activity) && mActivities.size() == 0){
            mOnActivityCallback.apply(APPLICATION_PAUSE, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Returns false after destroy, or when the activity is already in the set.
     */
    private boolean addActivity(Activity activity) {
        return mActivities != null && mActivities.add(activity);
    }
}
