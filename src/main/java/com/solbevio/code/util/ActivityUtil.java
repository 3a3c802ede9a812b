/*
 * Registers activities through addActivity so they can all be finished in one call. A shared
 * static instance is available, but the constructor is public, so separate registries can exist.
 */
package com.solbevio.code.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A stack of open activities that can be finished together. Activities are held weakly.
 */
public class ActivityUtil {

    private static ActivityUtil instance;
    /**
     * Weak references let registered activities be collected; entries are never removed one by
     * one, only all together by finishAllActivity.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public ActivityUtil() {
    }

    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            // Entries whose activity was collected, or is already finishing, are skipped.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // The list is emptied after each call, so earlier registrations are not finished twice.
        activities.clear();
    }

    /**
     * Finishes every registered activity and the caller's own activity.
     */
    public void AppExit(Context context) {
        finishAllActivity();
        // The caller's own activity is finished even if it was never registered.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            ((Activity) context).finish();
        }
    }
}
