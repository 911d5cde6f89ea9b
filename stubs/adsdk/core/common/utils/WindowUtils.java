// Stand-in for the ad SDK's window setup (an ad service, not rebuilt): keeps the screen on and hides the system bars.
package adsdk.core.common.utils;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils {
    public static void applyOnCreate(Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void applyOnAttached(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
