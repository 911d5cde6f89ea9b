// Stand-in for the ad SDK's resource lookup (an ad service, not rebuilt): finds the app's resources by name.
package adsdk.core.lib.util;

public class ResourceUtils extends adsdk.core.common.utils.ResourceUtils {
    public static int getViewId(String name) {
        return getId(name);
    }

    public static int getStringId(String name) {
        return find(null, name, "string");
    }
}
