package app.kad.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import com.calnelor.cloudgame.R;
import com.calnelor.cloudgame.http.bean.MyControllerBean;

/**
 * Names a controller layout.
 */
public class ControllerNameDialog extends Dialog {
    public static final int STYLE_DEFAULT = 0;

    public interface Callback {
        void onCreateNew(Object bean);

        void onSave(Object bean);

        void onCancel();
    }

    /** Names a new controller (id 0) or renames one; an empty name is refused. */
    public ControllerNameDialog(Context context, MyControllerBean bean, int style, Callback callback) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_config_keyboard_name);
        EditText name = findViewById(R.id.id_input_keyboard_name);
        name.setText(bean.controllerName);
        findViewById(R.id.id_cancel).setOnClickListener(v -> {
            dismiss();
            callback.onCancel();
        });
        bindSave(this, name, text -> {
            bean.controllerName = text;
            if (bean.controllerID == 0) {
                callback.onCreateNew(bean);
            } else {
                callback.onSave(bean);
            }
        });
    }

    /** Gets the trimmed name that the save button accepted. */
    interface NameListener {
        void onNamed(String name);
    }

    /** The save button closes the dialog and hands on the trimmed name; an empty name is refused. */
    static void bindSave(Dialog dialog, EditText name, NameListener onSaved) {
        dialog.findViewById(R.id.id_save).setOnClickListener(v -> {
            String text = name.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(dialog.getContext(), R.string.edit_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            dialog.dismiss();
            onSaved.onNamed(text);
        });
    }
}
