/*
 * Shows a controller preview layer over the game, built once from a layout and added to the given
 * root, where it stays hidden until show(). The use, close and edit buttons each hide the layer
 * and then pass the action to the listener from the most recent showControllerPreview call. The
 * container holds the previewed keys, and it is emptied each time the layer is hidden or a new
 * preview starts.
 */
package app.kad.sdk;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.http.bean.MyControllerBean;

/**
 * The controller preview over the game: the controller's keys with use, close and edit; the game gets no input meanwhile.
 */
public class OverlayPanel {
    private final View overlay;
    private final RelativeLayout container;
    private ControllerActionListener listener;

    public OverlayPanel(Activity activity, FrameLayout root) {
        overlay = LayoutInflater.from(activity).inflate(R.layout.layout_controller_preview, root, false);
        container = overlay.findViewById(R.id.rl_preview_keys);
        overlay.findViewById(R.id.tv_preview_use).setOnClickListener(v -> finish(ControllerActionListener::use));
        overlay.findViewById(R.id.tv_preview_close).setOnClickListener(v -> finish(ControllerActionListener::close));
        overlay.findViewById(R.id.tv_preview_edit).setOnClickListener(v -> finish(ControllerActionListener::edit));
        overlay.setVisibility(View.GONE);
        root.addView(overlay);
    }

    /**
     * Hides the layer before calling the listener, so the listener can show the preview again
     * without it being hidden afterwards. If no preview was set up, a button only hides the layer.
     */
    private void finish(BasePresenter.ViewAction<ControllerActionListener> action) {
        hide();
        if (listener != null) {
            action.run(listener);
        }
    }

    /** The layer the previewed controller is drawn on. */
    public RelativeLayout getContainer() {
        return container;
    }

    public boolean isShowing() {
        return overlay.getVisibility() == View.VISIBLE;
    }

    public void show() {
        overlay.setVisibility(View.VISIBLE);
        overlay.bringToFront();
    }

    public void hide() {
        overlay.setVisibility(View.GONE);
        // Hiding also drops the drawn keys, so each preview must draw them again.
        container.removeAllViews();
    }

    /**
     * Stores the listener and the name and clears the old keys, but does not make the layer
     * visible; show() does that.
     */
    public void showControllerPreview(MyControllerBean bean, int pendingSlot, ControllerActionListener listener) {
        this.listener = listener;
        container.removeAllViews();
        ((TextView) overlay.findViewById(R.id.tv_preview_name)).setText(bean.controllerName);
    }
}
