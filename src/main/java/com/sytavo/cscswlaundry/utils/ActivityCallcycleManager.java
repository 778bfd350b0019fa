/*
 * A single shared instance, once registered with the Application, adds each activity when it is
 * created and removes it when it is destroyed. This lets killAllActivities finish every activity
 * still alive. Registering again first unregisters from the previous application and empties the
 * list. The other lifecycle callbacks do nothing.
 */
package com.sytavo.cscswlaundry.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of live activities, so that all of them can be closed at once.
 */
public class ActivityCallcycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityCallcycleManager INSTANCE = new ActivityCallcycleManager();
    /**
     * Holds strong references until onActivityDestroyed, and in creation order.
     */
    private final List<Activity> activities = new ArrayList<>();
    private Application application;

    public static ActivityCallcycleManager getInstance() {
        return INSTANCE;
    }

    public void registerActivityLifecycleCallbacks(Application application) {
        // Unregistering first prevents a double registration, which would record each activity
        // twice.
        unregisterActivityLifecycleCallbacks();
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void unregisterActivityLifecycleCallbacks() {
        if (application != null) application.unregisterActivityLifecycleCallbacks(this);
        application = null;
        // Clearing the list keeps activities from the old registration from being finished later.
        activities.clear();
    }

    public void killAllActivities() {
        // The loop runs over a copy, so the list can change meanwhile without a
        // ConcurrentModificationException; finished activities stay listed until they are
        // destroyed.
        for (Activity activity : new ArrayList<>(activities)) activity.finish();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
