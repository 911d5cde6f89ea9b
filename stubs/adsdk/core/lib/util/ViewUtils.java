// Stand-in for the ad SDK's view helpers (an ad service, not rebuilt): show and hide.
package adsdk.core.lib.util;

public class ViewUtils extends adsdk.core.common.utils.ViewUtils {
}
