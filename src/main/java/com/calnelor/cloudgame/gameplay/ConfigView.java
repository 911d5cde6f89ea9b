/*
 * Builds the keyboard/gamepad configuration toolbar and wires its buttons. show() inflates the top
 * bar into the given parent without attaching it, tints two ranges of the tip text and sends every
 * button to onClick. Presses either act on the GameController directly (adding keys, starting a
 * combination key) or go to the optional ActionCallback and SaveCallback that the owner sets. The
 * close button asks through a confirm dialog whether to save or exit. show() must run before
 * getView() or updateAlphaVisibility(), since both read views that show() creates.
 */
package com.calnelor.cloudgame.gameplay;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.kad.sdk.ConfirmDialogBuilder;
import app.kad.sdk.DialogUtil;

import com.calnelor.yokaplayer.view.YokaCaptureGLSurfaceView;

/**
 * 键盘/手柄 配置样式
 */
public class ConfigView implements View.OnClickListener {

    /**
     * Receives 2 from the reset button and 3 from the close dialog's exit handler; while it is
     * null those presses do nothing.
     */
    public ActionCallback actionCallback;
    public final Context context;
    public final GameController gameController;
    public View configView;
    public ViewGroup parent;
    /**
     * Called by the save button and by the close dialog's save handler; while it is null both do
     * nothing.
     */
    public SaveCallback saveCallback;

    public ConfigView(Context context, GameController gameController) {
        this.context = context;
        this.gameController = gameController;
    }

    public void show(ViewGroup parent) {
        this.parent = parent;
        // Inflated with attachToRoot false, so the caller must add getView() to a layout itself;
        // parent is kept for updateAlphaVisibility.
        configView = LayoutInflater.from(context).inflate(R.layout.layout_config_keyboard_or_handle_top, parent, false);
        configView.findViewById(R.id.id_close_config).setOnClickListener(this);
        TextView tipView = configView.findViewById(R.id.id_config_tip);
        // Two span objects are needed because setting the same span instance a second time moves
        // it instead of adding a second range.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.c_2BABE7));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.c_2BABE7));
        //建立一个SpannableString对象,用来设置部分文字的颜色
        SpannableString tipText = new SpannableString(context.getString(R.string.config_keyboard_tip));
        // The offsets 4–9 and 14–19 assume the tip string has at least 19 characters, otherwise
        // setSpan throws IndexOutOfBoundsException, so a changed string resource may need new
        // offsets.
        tipText.setSpan(colorSpan, 4, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置字体颜色
        tipText.setSpan(colorSpan2, 14, 19, Spanned.SPAN_INCLUSIVE_INCLUSIVE);//设置字体颜色
        tipView.setText(tipText);
        //添加组合键
        configView.findViewById(R.id.tv_add_combinations_key).setVisibility(View.VISIBLE);
        configView.findViewById(R.id.id_add_key).setOnClickListener(this);
        configView.findViewById(R.id.id_reset).setOnClickListener(this);
        configView.findViewById(R.id.id_save).setOnClickListener(this);
        configView.findViewById(R.id.id_change_alpha).setOnClickListener(this);
        configView.findViewById(R.id.tv_add_combinations_key).setOnClickListener(this);
        // Runs last, once configView exists, to decide whether the alpha button shows.
        updateAlphaVisibility();
    }

    public View getView() {
        return configView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The reset, save and alpha branches fall through silently when their callback is null or
        // the context is not a BaseGamePlayActivity.
        if (id == R.id.id_close_config) {
            //退出配置样式  保存数据或取消
            DialogUtil.showDialog(ConfirmDialogBuilder.createConfirmDialog(context, context.getString(R.string.edit_no_save),
                    context.getString(R.string.save), context.getString(R.string.exit),
                    context.getString(R.string.edit_no_save_tip), this::onConfirmSave, this::onCancelClicked));
        } else if (id == R.id.id_add_key) {
            gameController.addKey(1);
        } else if (id == R.id.id_reset && actionCallback != null) {
            actionCallback.onAction(2);
        } else if (id == R.id.id_save && saveCallback != null) {
            saveCallback.onSave();
        } else if (id == R.id.id_change_alpha && context instanceof BaseGamePlayActivity) {
            ((BaseGamePlayActivity) context).showAlphaDialog();
        } else if (id == R.id.tv_add_combinations_key) {
            // The key is added before combination mode starts, in that order.
            gameController.addKey(2);
            gameController.startCombinationKey();
        }
    }

    public void setActionCallback(ActionCallback callback) {
        this.actionCallback = callback;
    }

    public interface ActionCallback {
        void onAction(int action);
    }

    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    public interface SaveCallback {
        void onSave();
    }

    /**
     * Handler for the dialog's save choice; it does what the save button does.
     */
    private void onConfirmSave(View v) {
        if (saveCallback != null) {
            saveCallback.onSave();
        }
    }

    private void onCancelClicked(View v) {
        if (actionCallback != null) {
            actionCallback.onAction(3);
        }
    }

    /**
     * Shows the alpha button only when id_keyboard_root holds at least one child that is not a
     * capture surface; an empty root, or one with only capture surfaces, hides it. Needs parent
     * and configView from show().
     */
    public void updateAlphaVisibility() {
        ViewGroup pixelLayout = parent.findViewById(R.id.id_keyboard_root);
        int visibility = View.GONE;
        for (int i = 0; i < pixelLayout.getChildCount(); i++) {
            View view = pixelLayout.getChildAt(i);
            if (!(view instanceof YokaCaptureGLSurfaceView)) {
                visibility = View.VISIBLE;
                break;
            }
        }
        configView.findViewById(R.id.id_change_alpha).setVisibility(visibility);
    }
}
