package app.kad.sdk;

import com.calnelor.cloudgame.application.CloudGameApplication;

/**
 * The app's string resources, read without a screen at hand.
 */
public final class ResUtil {
    private ResUtil() {
    }

    public static String getString(int resId) {
        return CloudGameApplication.getInstance().getString(resId);
    }
}
