package csdk.gluads.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

/**
 * Tells the action "onApplicationResumed" when the first activity starts and "onApplicationPaused" when the last
 * started one stops, so moving between the app's own activities tells neither.
 */
public class GluActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Application mApplication;
    private final IAction2<String, Activity> mAction;
    /**
     * A set rather than a counter, so a repeated start or stop of one activity changes nothing.
     */
    private final Set<Activity> mStarted = new HashSet<>();

    public GluActivityLifecycleCallbacks(Context context, IAction2<String, Activity> action) {
        // Cast to Application because lifecycle callbacks register there. An application context
        // of another type throws ClassCastException.
        mApplication = (Application) context.getApplicationContext();
        mAction = action;
        // Registered from the constructor, so activities started earlier are never added.
        mApplication.registerActivityLifecycleCallbacks(this);
    }

    public void destroy() {
        // After this no action is told, and mStarted keeps whatever it held.
        mApplication.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Checked before adding, so only the first started activity tells resumed.
        if (mStarted.isEmpty()) {
            mAction.apply("onApplicationResumed", activity);
        }
        mStarted.add(activity);
    }

    /**
     * An activity started before registration is not counted: its stop also tells the application paused, unless a
     * counted activity is still started.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Removed before the check, so the last stop finds the set empty.
        mStarted.remove(activity);
        if (mStarted.isEmpty()) {
            mAction.apply("onApplicationPaused", activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
