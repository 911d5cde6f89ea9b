// Stand-in for the ad SDK's resource lookup (an ad service, not rebuilt): finds the app's resources by name.
package adsdk.core.common.utils;

import android.content.Context;

public class ResourceUtils {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    protected static int find(Context context, String name, String type) {
        Context c = context != null ? context : appContext;
        return c.getResources().getIdentifier(name, type, c.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return find(context, name, "layout");
    }

    public static int getId(String name) {
        return find(null, name, "id");
    }

    public static int getDrawableId(String name) {
        return find(null, name, "drawable");
    }
}
