// Stand-in for the ad SDK's click listener (an ad service, not rebuilt): forwards a click, dropping repeats within 500 ms.
package adsdk.core.lib.util;

import android.os.SystemClock;
import android.view.View;

public abstract class SafeClickListener implements View.OnClickListener {
    private long lastClick = -1000;

    public abstract void onSafeClick(View view);

    @Override
    public void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick >= 500) {
            lastClick = now;
            onSafeClick(view);
        }
    }
}
