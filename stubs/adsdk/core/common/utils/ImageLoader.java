// Stand-in for the ad SDK's image loader (an ad service, not rebuilt): shows a drawable resource.
package adsdk.core.common.utils;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {
    public static void load(Context context, int resId, ImageView imageView) {
        if (imageView != null && resId != 0) {
            imageView.setImageResource(resId);
        }
    }
}
