package app.kad.sdk;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window settings of the game screen.
 */
public final class WindowUtil {
    private WindowUtil() {
    }

    /** Lets the content reach into the display cutout, or keeps it out. */
    public static void setCutoutEnabled(Activity activity, boolean enabled) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.layoutInDisplayCutoutMode = enabled ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        activity.getWindow().setAttributes(params);
    }
}
