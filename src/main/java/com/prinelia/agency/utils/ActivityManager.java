package com.prinelia.agency.utils;

import android.app.Activity;

import java.util.Vector;

/**
 * Holds the screens that are alive (BaseActivity adds and removes them). Not to be confused with
 * android.app.ActivityManager, which the callers also import.
 */
public class ActivityManager {

    private static ActivityManager instance;
    private Vector<Activity> activities = new Vector<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有页面
     */
    public void removeActivity() {
        // A copy, since each finished screen removes itself in onDestroy.
        for (Activity activity : new Vector<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
