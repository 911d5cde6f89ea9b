package app.kad.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import com.calnelor.cloudgame.R;

/**
 * Builds the app's confirm and hint dialogs.
 */
public final class ConfirmDialogBuilder {
    private ConfirmDialogBuilder() {
    }

    public interface OnConfirmClickListener {
        void onClick(View view);
    }

    /**
     * A dialog with a title, an optional text and a confirm button; a null cancel text leaves the
     * cancel button out. Each button closes the dialog, then tells its listener.
     */
    public static Dialog createConfirmDialog(Context context, String title, String confirm, String cancel, String content,
                                             OnConfirmClickListener onConfirm, OnConfirmClickListener onCancel) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hint);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        TextView text = dialog.findViewById(R.id.tv_content);
        text.setText(content);
        text.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        TextView sure = dialog.findViewById(R.id.tv_sure);
        sure.setText(confirm);
        sure.setOnClickListener(v -> {
            dialog.dismiss();
            if (onConfirm != null) {
                onConfirm.onClick(v);
            }
        });
        TextView cancelView = dialog.findViewById(R.id.tv_cancel);
        cancelView.setVisibility(cancel == null ? View.GONE : View.VISIBLE);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(v -> {
            dialog.dismiss();
            if (onCancel != null) {
                onCancel.onClick(v);
            }
        });
        return dialog;
    }

    /** A message with one button. */
    public static Dialog createHintDialog(Context context, String content, String button, OnConfirmClickListener onClick) {
        return createConfirmDialog(context, content, button, null, null, onClick, null);
    }
}
