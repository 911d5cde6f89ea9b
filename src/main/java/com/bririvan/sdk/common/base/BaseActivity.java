/*
 * Base activity that turns the window title-less and full-screen before the content is created,
 * stores the activity and its application context in public fields, and initialises ResourceUtils
 * so subclasses can look up resources by name. Subclasses must call super.onCreate before using
 * context or ResourceUtils. The shared clickListener forwards clicks to onClick, which does
 * nothing here.
 */
package com.bririvan.sdk.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import adsdk.core.common.utils.ViewClickListener;
import adsdk.core.common.utils.WindowUtils;
import adsdk.core.common.utils.ResourceUtils;
import adsdk.core.common.utils.ViewUtils;

public class BaseActivity extends FragmentActivity {

    public Activity activity;
    public Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // super.onCreate and before subclass setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        activity = this;
        // The application context outlives the activity, but starting activities from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        context = getApplicationContext();
        ResourceUtils.init(this);
        WindowUtils.applyOnCreate(getWindow());
    }

    // 处理点击的事件回调
    public ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View view) {
            // Subclasses override onClick to handle views that use this listener.
            BaseActivity.this.onClick(view);
        }
    };

    public void onClick(View view) {};

    @Override
    public void finish() {
        super.finish();
        ViewUtils.onFinish(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowUtils.applyOnAttached(getWindow());
    }
}
