package com.amazon.muse.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.os.Bundle;

/**
 * Follows the activities started and stopped, and reports when the application enters the
 * foreground (an activity started or the overlay shown) and the background (the last activity
 * stopped, or the UI hidden).
 */
public abstract class AbstractApplicationLifecycleHelper implements Application.ActivityLifecycleCallbacks {
    private int startedActivities = 0;
    private boolean inForeground = false;
    private boolean activityStartedBefore = false;

    protected AbstractApplicationLifecycleHelper(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * @param firstActivity true when the first activity of this process brought the app forward
     */
    protected abstract void applicationEnteredForeground(boolean firstActivity);

    protected abstract void applicationEnteredBackground();

    public synchronized void setOverlayInForeground() {
        enterForeground(false);
    }

    public synchronized void handleOnTrimMemory(int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            enterBackground();
        }
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        startedActivities++;
        enterForeground(!activityStartedBefore);
        activityStartedBefore = true;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            enterBackground();
        }
    }

    private void enterForeground(boolean firstActivity) {
        if (!inForeground) {
            inForeground = true;
            applicationEnteredForeground(firstActivity);
        }
    }

    private void enterBackground() {
        if (inForeground) {
            inForeground = false;
            applicationEnteredBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
