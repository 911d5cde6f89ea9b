/*
 * Writes the app's log lines to Android's log, under the shared tag unless a call passes its own
 * tag.
 */
package app.kad.sdk;

import android.util.Log;

/**
 * The app's log.
 */
public final class LogUtil {
    private static final String TAG = "CloudGame";

    private LogUtil() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into "null" here; the other methods pass the message
        // on unchanged.
        Log.i(tag, String.valueOf(message));
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(Throwable e) {
        // Logs the whole stack trace as one error line.
        Log.e(TAG, Log.getStackTraceString(e));
    }

    public static void printException(Throwable e) {
        e(e);
    }
}
