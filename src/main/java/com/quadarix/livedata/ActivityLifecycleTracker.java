/*
 * Keeps a set of the host app's activities that are currently counted as active and tells a
 * listener whether that set is non-empty. Lifecycle callbacks feed the set: created, started and
 * resumed add an activity; paused, stopped and destroyed remove it. The listener is told true
 * after every add and false after every removal that leaves the set empty, so it can hear the same
 * value many times in a row.
 */
package com.quadarix.livedata;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quadarix.core.MPDebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks and informs if host application has active activities.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "a";

    /**
     * Holds each activity at most once, because addActivity checks for it before adding.
     */
    private final List activeActivities = new ArrayList();
    private final ActiveStateListener stateListener;

    ActivityLifecycleTracker(ActiveStateListener listener) {
        stateListener = listener;
    }

    /**
     * After the add the size is at least one, so the listener always gets true here, even when the
     * activity was already present. For example, create A gives [A] and true, and resume A keeps
     * [A] and sends true again.
     */
    private int addActivity(Activity activity) {
        if(!activeActivities.contains(activity))
            activeActivities.add(activity);

        if(activeActivities.size() > 0){
            MPDebugLog.LogI(TAG, "Has active activity");
            stateListener.onApplicationStateChanged(true);
        }

        return activeActivities.size();
    }

    /**
     * Removing an absent activity changes nothing, but the listener still hears false if the set
     * is empty. For example, pause A gives [] and false, and stop A sends false again.
     */
    private int removeActivity(Activity activity) {
        activeActivities.remove(activity);
        if(activeActivities.size() <= 0){
            MPDebugLog.LogW(TAG, "No active activity");
            stateListener.onApplicationStateChanged(false);
        }

        return activeActivities.size();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstance) {
        addActivity(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        removeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A paused activity no longer counts as active, even though it may still be visible.
        removeActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle activityState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        addActivity(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        removeActivity(activity);
    }

    interface ActiveStateListener {
        /**
         * Get notified when the application state changes.
         *
         * @param isActive True if has any active activities.
         */
        void onApplicationStateChanged(boolean isActive);
    }
}
