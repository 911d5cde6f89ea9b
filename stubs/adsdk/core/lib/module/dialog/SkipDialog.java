// Stand-in for the ad SDK's skip dialog (an ad service, not rebuilt): a message, a cancel and a confirm button.
package adsdk.core.lib.module.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import adsdk.core.lib.util.ResourceUtils;

public class SkipDialog extends Dialog {
    public interface OnConfirmListener {
        void onClick();
    }

    public SkipDialog(Activity activity) {
        super(activity);
        setContentView(ResourceUtils.getLayoutId(activity, "dm_ads_skip_dialog"));
        findViewById(ResourceUtils.getViewId("dm_ads_skip_dialog_cancel")).setOnClickListener(v -> dismiss());
    }

    public void setMessage(String message) {
        ((TextView) findViewById(ResourceUtils.getViewId("dm_ads_skip_dialog_msg"))).setText(message);
    }

    /** An empty text keeps the button's own word. */
    public void setCancelText(String text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(ResourceUtils.getViewId("dm_ads_skip_dialog_cancel"))).setText(text);
        }
    }

    public void setConfirmButton(String text, OnConfirmListener listener) {
        TextView confirm = findViewById(ResourceUtils.getViewId("dm_ads_skip_dialog_confirm"));
        if (!TextUtils.isEmpty(text)) {
            confirm.setText(text);
        }
        confirm.setOnClickListener(v -> {
            listener.onClick();
            dismiss();
        });
    }
}
