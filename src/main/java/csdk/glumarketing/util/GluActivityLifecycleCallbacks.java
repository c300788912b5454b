/*
 * Tracks activity lifecycles for the whole Application and reports them to one two-argument
 * callback: per-activity resume and pause events, plus application-level resume and pause when the
 * set of started activities goes from empty to one and back to empty. Registration happens in the
 * constructor only when the context's application context is an Application; otherwise every field
 * stays null and isRunning is false. destroy unregisters on the main thread and clears the fields,
 * after which the set-based checks send no more events.
 */
package csdk.glumarketing.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GluActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{

    /**
     * Event names passed as the first callback argument, next to the activity.
     */
    public static final String ACTIVITY_RESUME = "onActivityResumed";
    public static final String ACTIVITY_PAUSE = "onActivityPaused";
    public static final String APPLICATION_RESUME = "onApplicationResumed";
    public static final String APPLICATION_PAUSE = "onApplicationPaused";

    private Application mApplication;
    /**
     * Activities currently counted as started; changes in its size drive the application-level
     * events.
     */
    private Set<Activity> mActivities;
    private IAction2<String, Activity> mOnActivityCallback;

    public GluActivityLifecycleCallbacks(Context context, IAction2<String, Activity> callback){
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application){
            mOnActivityCallback = callback;
            mActivities = new HashSet<Activity>();
            mApplication = (Application)appContext;
            mApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isRunning(){
        return mApplication != null;
    }

    public void destroy(){
        final GluActivityLifecycleCallbacks callbacks = this;
        // Runs on the main thread, where lifecycle callbacks are delivered, so the fields are not
        // cleared in the middle of a callback.
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mApplication != null) mApplication.unregisterActivityLifecycleCallbacks(callbacks);
                mApplication = null;
                mOnActivityCallback = null;
                mActivities = null;
            }
        });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState){
    }

    @Override
    public void onActivityStarted(Activity activity){
        // Fires only when the activity was newly added and is now the only one. Example: A starts,
        // size becomes 1, APPLICATION_RESUME; B then starts, size becomes 2, no event.
        if ((mOnActivityCallback != null) && addActivity(activity) && (mActivities.size() == 1)){
            mOnActivityCallback.apply(APPLICATION_RESUME, activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity){
        mOnActivityCallback.apply(ACTIVITY_RESUME, activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mOnActivityCallback.apply(ACTIVITY_PAUSE, activity);
        // The set ignores duplicates, so an activity already counted stays counted once.
        addActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity){
        // Removing an untracked activity returns false and sends nothing. Example: with A and B
        // started, B stops (size 1, no event), then A stops (size 0, APPLICATION_PAUSE with A).
        if ((mOnActivityCallback != null) && mActivities.remove(activity) && (mActivities.size() == 0)){
            mOnActivityCallback.apply(APPLICATION_PAUSE, activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState){
    }

    @Override
    public void onActivityDestroyed(Activity activity){
    }

    private boolean addActivity(Activity a){
        // After destroy the set is null, so nothing is added and the start check stays false.
        return (mActivities != null) ? mActivities.add(a) : false;
    }
}
