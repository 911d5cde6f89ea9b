/*
 * Asks the user to confirm hanging up, reusing the generic hint layout with its title, text and
 * button labels replaced; confirming dismisses the dialog and then calls the listener, while
 * cancel only dismisses it.
 */
package com.calnelor.cloudgame.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;
import com.calnelor.cloudgame.R;

/**
 * Confirms a hang-up.
 */
public class HangUpConfirmDialog extends Dialog {
    public interface OnConfirmListener {
        void onConfirm(boolean hangUp);
    }

    /** Asks whether to hang up (keep the machine running after leaving); confirm tells the listener. */
    public HangUpConfirmDialog(Context context, OnConfirmListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hint);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.hang_up);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.hang_up_confirm);
        ((TextView) findViewById(R.id.tv_sure)).setText(R.string.confirm);
        ((TextView) findViewById(R.id.tv_cancel)).setText(R.string.cancel);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_sure).setOnClickListener(v -> {
            dismiss();
            // Always passes true, and cancelling never reaches the listener, so the listener never
            // receives false from this dialog.
            listener.onConfirm(true);
        });
    }
}
