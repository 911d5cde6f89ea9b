package app.kad.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.calnelor.cloudgame.R;

/**
 * Shows when the stream's jitter is high.
 */
public class QualityMonitor {
    /** Jitter in ms above which the stream counts as unstable. */
    public static final int UNSTABLE_JITTER = 50;
    public final TextView hint;

    public QualityMonitor(Activity activity, FrameLayout root, boolean reconnect) {
        hint = new TextView(activity);
        hint.setText(R.string.network_unstable);
        hint.setTextColor(Color.WHITE);
        hint.setBackgroundColor(0x99000000);
        hint.setPadding(16, 8, 16, 8);
        hint.setVisibility(View.GONE);
        root.addView(hint, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    /** Shows the unstable-network hint while the jitter is high. */
    public void reportJitter(int jitter) {
        hint.setVisibility(jitter > UNSTABLE_JITTER ? View.VISIBLE : View.GONE);
    }
}
