/*
 * Shows the server notice's title and content in a confirm dialog with an acknowledge button.
 * release drops the notice, so show must come before it.
 */
package app.kad.sdk;

import android.app.Activity;
import android.app.Dialog;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.bean.TipRes;

/**
 * The server's notice at session start.
 */
public class TipDialog {
    private TipRes tip;
    public Dialog dialog;

    public TipDialog(TipRes tip) {
        this.tip = tip;
    }

    public void show(Activity activity) {
        dialog = ConfirmDialogBuilder.createConfirmDialog(activity, tip.title, activity.getString(R.string.know), null,
                tip.content, null, null);
        DialogUtil.showDialog(dialog);
    }

    public void release() {
        tip = null;
    }
}
