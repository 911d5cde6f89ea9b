// Stand-in for the ad SDK's file URI helper (an ad service, not rebuilt).
package adsdk.core.lib.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriUtils {
    public static Uri getUri(Context context, File file) {
        return Uri.fromFile(file);
    }
}
