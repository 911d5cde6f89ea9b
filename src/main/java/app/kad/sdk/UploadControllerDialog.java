package app.kad.sdk;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.EditText;
import com.calnelor.cloudgame.gameplay.R;
import com.calnelor.cloudgame.http.bean.MyControllerBean;

/**
 * Uploads a controller of mine to the library under a name.
 */
public class UploadControllerDialog extends Dialog {
    public static final int MODE_UPLOAD = 1;

    public interface OnDialogListener {
        /** Gets the name typed; the bean keeps its name until the upload succeeds. */
        void onConfirm(Object data);

        void onNegative(Object data);

        void onCancel();
    }

    /** Asks for the name to share the controller under; an empty name is refused. */
    public UploadControllerDialog(Context context, MyControllerBean bean, int mode, OnDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_config_name);
        EditText name = findViewById(R.id.id_input_keyboard_name);
        name.setText(bean.controllerName);
        findViewById(R.id.id_close_dialog).setOnClickListener(v -> cancel());
        setOnCancelListener(d -> listener.onCancel());
        findViewById(R.id.id_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onNegative(bean);
        });
        ControllerNameDialog.bindSave(this, name, listener::onConfirm);
    }
}
