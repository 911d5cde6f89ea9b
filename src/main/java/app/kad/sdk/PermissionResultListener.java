package app.kad.sdk;

import java.util.List;

/**
 * The answer to a permission request: all granted, or the refused ones (hasAlways when the user chose not to be asked again).
 */
public interface PermissionResultListener {
    void onGranted(List<String> allPermissions, boolean isAll);

    void onDenied(List<String> deniedPermissions, boolean hasAlways);
}
