package app.kad.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler.
 */
public final class HandlerUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HandlerUtil() {
    }

    /** Runs the task now on the main thread, or posts it there from another thread. */
    public static void run(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static void postDelayed(long delayMillis, Runnable task) {
        MAIN.postDelayed(task, delayMillis);
    }

    public static void removeCallbacks(Runnable task) {
        if (task != null) {
            MAIN.removeCallbacks(task);
        }
    }
}
