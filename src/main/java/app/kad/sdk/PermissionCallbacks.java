package app.kad.sdk;

/**
 * Callbacks of the permission explanation dialog.
 */
public final class PermissionCallbacks {
    private PermissionCallbacks() {
    }

    public interface Listener {
        void onConfirm();

        void onCancel();
    }
}
