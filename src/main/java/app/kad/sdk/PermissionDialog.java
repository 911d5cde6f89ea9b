package app.kad.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.calnelor.cloudgame.R;

/**
 * Tells why a permission is needed before the system asks for it: confirm goes on to the request,
 * cancel (or closing the dialog) gives up.
 */
public class PermissionDialog extends Dialog {
    private PermissionCallbacks.Listener listener;
    /** The request code whose reason the dialog shows (3 camera, otherwise storage). */
    public final int permissionCode;

    public PermissionDialog(Activity activity, int permissionCode) {
        super(activity);
        this.permissionCode = permissionCode;
        setContentView(R.layout.dialog_permission);
        ((TextView) findViewById(R.id.tv_permission_text)).setText(permissionCode == 3
                ? R.string.permission_camera_reason : R.string.permission_storage_reason);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> cancel());
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
    }

    public void setListener(PermissionCallbacks.Listener listener) {
        this.listener = listener;
    }
}
