// Stand-in for a sign-in SDK's helper (com.nirvana.tools.core.AppUtils), which the build cannot have:
// the app's version name from the PackageManager.
package com.nirvana.tools.core;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppUtils {
    private AppUtils() {
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
