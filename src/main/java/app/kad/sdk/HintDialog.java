package app.kad.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.bean.HintDialogBean;

/**
 * A hint with a confirm button (and a cancel one unless it has a single button).
 */
public class HintDialog {
    private final HintDialogBean bean;
    private final View.OnClickListener onConfirm;
    public Dialog dialog;

    public HintDialog(HintDialogBean bean, View.OnClickListener onConfirm) {
        this.bean = bean;
        this.onConfirm = onConfirm;
    }

    /** Shows the title, text and tip; the confirm button tells the listener. */
    public void show(Context context) {
        String content = TextUtils.isEmpty(bean.tip) ? bean.content : bean.content + "\n" + bean.tip;
        String confirm = bean.confirmText != null ? bean.confirmText : context.getString(R.string.confirm);
        String cancel = bean.singleButton ? null : bean.cancelText != null ? bean.cancelText : context.getString(R.string.cancel);
        dialog = ConfirmDialogBuilder.createConfirmDialog(context, bean.title, confirm, cancel, content,
                onConfirm == null ? null : onConfirm::onClick, null);
        DialogUtil.showDialog(dialog);
    }
}
