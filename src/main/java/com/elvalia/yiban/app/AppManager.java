/*
 * Keeps every live BaseActivity on one static stack, pushed in onCreate and removed in onDestroy,
 * so code can find an open screen by class name or finish all screens at once.
 */
package com.elvalia.yiban.app;

import android.content.Context;

import com.elvalia.yiban.base.BaseActivity;

import java.util.Stack;

/**
 * Activity栈管理
 */
public class AppManager {

    private static Stack<BaseActivity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(BaseActivity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activityStack.remove(activity);
    }

    /**
     * 按类名取栈中最近的Activity，没有时返回null
     */
    public BaseActivity getActivityByName(String name) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            // Scans from the top of the stack, so when two screens share a class the newer one is
            // returned.
            if (activityStack.get(i).getClass().getSimpleName().equals(name)) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    /**
     * 退出应用：结束所有Activity
     */
    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            // Popping before finish means the later onDestroy call to removeActivity finds nothing
            // left to remove.
            activityStack.pop().finish();
        }
    }
}
