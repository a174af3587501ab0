package csdk.gluads.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Tells the action "onApplicationResumed" when the first activity resumes and "onApplicationPaused" when the last
 * resumed one pauses.
 */
public class GluActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final Application mApplication;
    private final IAction2<String, Activity> mAction;
    private int mResumed;

    public GluActivityLifecycleCallbacks(Context context, IAction2<String, Activity> action) {
        mApplication = (Application) context.getApplicationContext();
        mAction = action;
        mApplication.registerActivityLifecycleCallbacks(this);
    }

    public void destroy() {
        mApplication.unregisterActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mResumed++ == 0) {
            mAction.apply("onApplicationResumed", activity);
        }
    }

    /** An activity resumed before registration is not counted: its pause also tells the application paused. */
    @Override
    public void onActivityPaused(Activity activity) {
        if (mResumed > 0) {
            mResumed--;
        }
        if (mResumed == 0) {
            mAction.apply("onApplicationPaused", activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
