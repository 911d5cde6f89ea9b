package com.calnelor.cloudgame.application;

import android.app.Application;

public class CloudGameApplication extends Application {
    private static CloudGameApplication instance;

    public static CloudGameApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
