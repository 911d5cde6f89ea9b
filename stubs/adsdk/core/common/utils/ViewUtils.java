// Stand-in for the ad SDK's view helpers (an ad service, not rebuilt): show, hide, the back icon.
package adsdk.core.common.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

public class ViewUtils {
    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void initBackIcon(ImageView backIcon) {
        if (backIcon != null) {
            backIcon.setImageResource(ResourceUtils.getDrawableId("dm_ads_back"));
        }
    }

    public static void onFinish(Activity activity) {
        LogUtils.debug("finish " + activity.getClass().getSimpleName());
    }
}
