/*
 * Asks the system for the permissions behind a request code and reports the result to a listener.
 * Code 3 means the camera, and any other code means storage. A one-off launcher is registered for
 * each request and removed again after its single result.
 */
package app.kad.sdk;

import android.Manifest;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Asks for the permissions behind a permission code (3: camera, 7: storage) and reports the answer.
 */
public final class PermissionRequester {
    private PermissionRequester() {
    }

    public static String[] permissionsOf(int permissionCode) {
        return permissionCode == 3 ? new String[]{Manifest.permission.CAMERA}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    public static void request(ComponentActivity activity, int permissionCode, PermissionResultListener listener) {
        String[] permissions = permissionsOf(permissionCode);
        // A one-element array lets the result callback reach the launcher it belongs to, so that
        // it can unregister it.
        ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        // The key includes the code, so requests for different codes get separate registrations.
        // Because no lifecycle owner is passed, the registration stays until it is unregistered.
        launcher[0] = activity.getActivityResultRegistry().register("permission_" + permissionCode,
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    List<String> denied = new ArrayList<>();
                    boolean hasAlways = false;
                    for (String permission : permissions) {
                        // A permission missing from the result map counts as denied.
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            denied.add(permission);
                            // A denied permission whose rationale the system will no longer show
                            // means the user chose not to be asked again; one such permission is
                            // enough to set the flag.
                            hasAlways |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                        }
                    }
                    if (denied.isEmpty()) {
                        // The listener gets the whole requested set, and isAll is always true on
                        // this path.
                        listener.onGranted(Arrays.asList(permissions), true);
                    } else {
                        listener.onDenied(denied, hasAlways);
                    }
                });
        ((ActivityResultLauncher<String[]>) launcher[0]).launch(permissions);
    }
}
