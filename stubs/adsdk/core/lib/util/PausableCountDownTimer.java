// Stand-in for the ad SDK's countdown (an ad service, not rebuilt): ticks every second on the main thread and can
// pause and resume where it stopped.
package adsdk.core.lib.util;

import android.os.Handler;
import android.os.Looper;

public abstract class PausableCountDownTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                running = false;
                onFinish();
                return;
            }
            onTick(remaining);
            remaining -= 1000;
            handler.postDelayed(this, 1000);
        }
    };

    public PausableCountDownTimer(long totalMillis) {
        this.remaining = totalMillis;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public PausableCountDownTimer start() {
        resume();
        return this;
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void resume() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void cancel() {
        pause();
    }
}
