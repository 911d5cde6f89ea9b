/*
 * Keeps the Application in a static field for code without a Context and registers ActivityStack
 * for every activity's lifecycle.
 */
package com.calnelor.cloudgame.application;

import android.app.Application;

import app.kad.sdk.ActivityStack;

public class CloudGameApplication extends Application {
    private static CloudGameApplication instance;

    public static CloudGameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this assignment runs.
        instance = this;
        registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }
}
