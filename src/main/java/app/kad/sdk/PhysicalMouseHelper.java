package app.kad.sdk;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.cloudgame.gameplay.R;

/**
 * A physical mouse captured by the game screen: its events arrive at the surface that asks for the capture.
 */
public class PhysicalMouseHelper extends MouseHelper implements View.OnCapturedPointerListener {
    private final Activity activity;
    private int buttons;

    public PhysicalMouseHelper(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        activity.findViewById(R.id.surface_view).setOnCapturedPointerListener(this);
    }

    @Override
    public void release() {
        activity.findViewById(R.id.surface_view).setOnCapturedPointerListener(null);
    }

    @Override
    public boolean onCapturedPointer(View view, MotionEvent event) {
        return handle(event);
    }

    /** Relative moves, button changes (1 left, 3 right, 2 middle, as the game screen numbers them) and wheel steps of a captured mouse. */
    public boolean handle(MotionEvent event) {
        if (listener == null) {
            return false;
        }
        float dx = event.getAxisValue(MotionEvent.AXIS_RELATIVE_X), dy = event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
        if (dx == 0 && dy == 0) {
            dx = event.getX();
            dy = event.getY();
        }
        if (dx != 0 || dy != 0) {
            listener.onMove((short) dx, (short) dy);
        }
        int state = event.getButtonState();
        int[][] map = {{MotionEvent.BUTTON_PRIMARY, 1}, {MotionEvent.BUTTON_SECONDARY, 3}, {MotionEvent.BUTTON_TERTIARY, 2}};
        for (int[] b : map) {
            if ((state & b[0]) != (buttons & b[0])) {
                listener.onButton((state & b[0]) != 0, (byte) b[1]);
            }
        }
        buttons = state;
        float wheel = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
        if (wheel != 0) {
            listener.onScroll((char) (wheel > 0 ? 1 : 65535));
        }
        return true;
    }
}
