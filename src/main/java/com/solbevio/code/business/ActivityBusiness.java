package com.solbevio.code.business;

import android.app.Activity;

import com.solbevio.code.util.ActivityUtil;

/**
 * Activity stack of the account screens. It keeps its own list, separate from
 * ActivityUtil.getInstance(), and hands the work on to an ActivityUtil.
 */
public class ActivityBusiness {

    private static ActivityBusiness instance;
    private final ActivityUtil stack = new ActivityUtil();

    public static synchronized ActivityBusiness getInstance() {
        if (instance == null) {
            instance = new ActivityBusiness();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        stack.addActivity(activity);
    }

    public void finishAllActivity() {
        stack.finishAllActivity();
    }
}
