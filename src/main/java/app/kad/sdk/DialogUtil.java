package app.kad.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;

/**
 * Shows the app's dialogs.
 */
public final class DialogUtil {
    private DialogUtil() {
    }

    /** Shows the dialog unless its screen is closing. */
    public static void showDialog(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /** Shows a dialog with no frame of its own: its layout draws its background. */
    public static void applyDialogStyle(AlertDialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showDialog(dialog);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
