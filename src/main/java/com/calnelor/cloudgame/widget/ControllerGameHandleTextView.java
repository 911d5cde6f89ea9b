/*
 * An on-screen gamepad button with two jobs, chosen by the shared GameplayState.editMode flag. In
 * play it turns touches into key-down and key-up events for each of its scan codes through the
 * ControllerListener. In edit mode the user can drag it, resize it, rename it, change its press
 * mode or delete it. Touches go through onTouchEvent to handleTouch, and taps reach handleClick
 * through the click listener; held keys repeat through the Handler and repeatRunnable until the
 * pressed flag becomes true. Edits are written into the HandleModel.KeyBean given by setHandleKey,
 * which must be set before any edit path runs.
 */
package com.calnelor.cloudgame.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import app.kad.sdk.ControllerListener;
import app.kad.sdk.DensityUtil;
import app.kad.sdk.DialogUtil;
import app.kad.sdk.PrefsUtil;
import app.kad.sdk.RemoveViewListener;

import com.calnelor.cloudgame.gameplay.GameplayState;
import com.calnelor.cloudgame.gameplay.R;
import com.calnelor.cloudgame.http.model.HandleModel;

import java.util.List;

/**
 * 游戏内手柄View
 */
@SuppressLint("AppCompatCustomView")
public class ControllerGameHandleTextView extends AppCompatTextView {

    //点击模式：0 即时，1 锁定，2 抬起
    public int clickType = 0;

    /**
     * Model entry for this button: the edit paths read and write its position, size, text, press
     * type and property names.
     */
    public HandleModel.KeyBean handleKey;

    //扫描码
    public List scanCodes;

    //长按是否已抬起
    public boolean pressed = false;

    //单击是否按下
    public boolean toggled = false;

    /**
     * Called when the user deletes the button from the edit dialog; while it is null, delete does
     * nothing and the dialog stays open.
     */
    public RemoveViewListener removeListener;

    //震动
    public final Vibrator vibrator;

    /**
     * Receives every key event; while it is null, sendPress and sendRelease return without sending
     * anything.
     */
    public ControllerListener controllerListener;

    // 背景图资源
    public int normalBackground = 0;
    /**
     * Resource ids used by lock mode: each toggle in handleClick sets one of them, and
     * setBackgrounds fills both.
     */
    public int pressedBackground = 0;

    public ControllerGameHandleTextView(Context context) {
        this(context, null);
    }

    public ControllerGameHandleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllerGameHandleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Every click, whether it comes from super.onTouchEvent or from performClick in edit mode,
        // goes to handleClick.
        setOnClickListener(v -> handleClick(v));

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When handleTouch returns true the event stops here and the base class never sees it, so
        // no click fires from it; that is why edit mode calls performClick itself.
        if (handleTouch(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 按键的touch功能
     *
     * @return true if event is handled partially or totally.
     */
    private boolean handleTouch(MotionEvent event) {
        // In edit mode every event is consumed: down remembers the grab point, move drags the
        // view, and up either opens the editor or saves the new spot.
        if (GameplayState.editMode) {//编辑模式
            // 触点在父控件中的坐标
            final int targetLeft = ((int) event.getX()) + getLeft();
            final int targetTop = ((int) event.getY()) + getTop();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // downX/downY is where inside the view the finger grabbed it; moveTo subtracts
                    // it so the view's corner does not jump under the finger.
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                    downScreenX = (int) event.getX() + getLeft();
                    downScreenY = (int) event.getY() + getTop();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveTo(targetLeft, targetTop);
                    break;
                case MotionEvent.ACTION_UP:
                    // A lift within 8 px of the down point on both axes counts as a tap. For
                    // example, down at (200,300) and up at (206,295) opens the edit dialog, while
                    // up at (220,300) saves the drag.
                    final boolean shouldPerformClick = Math.abs(targetLeft - downScreenX) <= 8 && Math.abs(targetTop - downScreenY) <= 8;
                    if (shouldPerformClick) {
                        performClick();
                    } else {
                        savePositionToModel();
                    }
                    break;
            }
            return true;
        }
        // Outside edit mode the method returns false, so super.onTouchEvent still runs and still
        // fires the click listener.
        switch (clickType) {
            case 1:
                // Lock mode leaves the touch to the base class; the resulting click reaches
                // handleClick, which toggles the key.
                return false;
            case 0:
            // Mode 2 has no case of its own and lands here, so each action below checks for it.
            default:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (clickType == 2) {
                            // In mode 2 the release was already scheduled on down, so the lift
                            // adds nothing.
                            return false;
                        }
                        releaseKeys();
                        // Setting pressed stops repeatRunnable at its next run.
                        pressed = true;
                        break;
                    case MotionEvent.ACTION_DOWN:
                        vibrateIfEnabled();
                        if (clickType == 2) {
                            sendPress();
                            // Mode 2 sends a short press: the key-up follows 50 ms after the
                            // key-down, however long the finger stays.
                            postDelayed(this::releaseKeys, 50);
                            return false;
                        }
                        pressed = false;
                        sendPress();
                        // Removing first keeps one repeat chain alive if a new down arrives before
                        // the last one ended; the first repeat comes after a 1 s hold.
                        handler.removeCallbacks(repeatRunnable);
                        handler.postDelayed(repeatRunnable, 1000);
                        break;
                    default:
                        break;
                }
        }
        return false;
    }

    /**
     * 处理键盘的点击
     */
    public final void handleClick(View v) {
        // In edit mode a tap opens the editor whatever the click mode.
        if (GameplayState.editMode) {
            showEditDialog();
        } else {
            //单击模式
            switch (clickType) {
                case 0:
                    // Modes 0 and 2 already sent their keys from handleTouch, so their clicks do
                    // nothing here.
                    break;
                case 1:
                    Log.e("GameHandleTextView", "onClick:" + toggled);
                    // Lock mode: a tap while toggled sets pressed, which ends the repeat chain,
                    // and sends the release. Otherwise the tap clears pressed and starts the
                    // repeat chain, whose first key-down comes after 1 s. Each branch also
                    // switches the background between the two from setBackgrounds.
                    if (toggled) {
                        pressed = true;
                        setBackgroundResource(pressedBackground);
                        releaseKeys();
                    } else {
                        pressed = false;
                        setBackgroundResource(normalBackground);
                        handler.postDelayed(repeatRunnable, 1000);
                    }
                    toggled = !toggled;//取反
                    vibrateIfEnabled();
                    break;
                case 2:
                    break;
            }
        }
    }

    public final void vibrateIfEnabled() {
        // Vibration is on unless the keyboard_vibrator_switch preference is false; an unset
        // preference counts as on. Any exception from the vibrator is caught and printed, so it
        // does not escape into touch handling.
        boolean enableVibrator = PrefsUtil.getBoolean(getContext(), "keyboard_vibrator_switch", true);
        if (!enableVibrator) return;
        try {
            vibrator.vibrate(10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理点击按下事件
     */
    public final void sendPress() {
        if (controllerListener == null) {
            return;
        }
        sendKeys(true);
    }

    /**
     * 处理释放按键事件
     */
    private void releaseKeys() {
        sendRelease();
    }

    /**
     * Grab point inside the view (downX/downY) and in parent coordinates
     * (downScreenX/downScreenY), both set on ACTION_DOWN in edit mode.
     */
    public int downX;
    public int downY;
    public int downScreenX;
    public int downScreenY;

    /**
     * Drag step: keeps the grab point under the finger, clamps the view inside the parent's last
     * measured size and moves it with setLeft/Top/Right/Bottom. The layout params do not hold this
     * yet; savePositionToModel commits it on lift.
     */
    public final void moveTo(int targetLeft, int targetTop) {// 根据手指移动的位置为childview 设置新的位置
        // 获取父控件的宽高
        final int parentWidth = ((ViewGroup) getParent()).getMeasuredWidth();
        final int parentHeight = ((ViewGroup) getParent()).getMeasuredHeight();
        // 改变后的左上右下坐标值
        int left = targetLeft - downX;
        int top = targetTop - downY;
        int right = (targetLeft - downX) + getMeasuredWidth();
        int bottom = (targetTop - downY) + getMeasuredHeight();
        // 考虑, 越界问题
        if (left < 0) {
            left = 0;
        }        //如果子控件左边缘加上子控件的宽度大于父控件的宽度
        if (left > parentWidth - getMeasuredWidth()) {
            left = parentWidth - getMeasuredWidth();
        }        //上边缘不能小于0
        if (top < 0) {
            top = 0;
        }        //如果上边缘大于父控件的高度减去当前控件的高度，那么子控件还是继续在屏幕下方不动
        if (top > parentHeight - getMeasuredHeight()) {
            top = parentHeight - getMeasuredHeight();
        }        //如果right大于屏幕的宽度，那么 right 为固定值
        if (right > parentWidth) {
            right = parentWidth;
        }        //当手指滑动到屏幕的最左边时，右边缘可能小于控件的宽度，
        // 小于的时候就让right为控件的宽度
        if (right < getMeasuredWidth()) {
            right = getMeasuredWidth();
        }        //下方的
        if (bottom > parentHeight) {
            bottom = parentHeight;
        }        //当手指往上滑动，bottom的值小于当前控件的高度，让它的值为当前空间的高度
        if (bottom < getMeasuredHeight()) {
            bottom = getMeasuredHeight();
        }        //设置好新的位置
        setLeft(left);
        setTop(top);
        setRight(right);
        setBottom(bottom);
    }

    /**
     * 发送释放按键事件
     */
    public final void sendRelease() {
        if (controllerListener == null) {
            return;
        }
        sendKeys(false);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the view,
     * so repeatRunnable runs on that thread.
     */
    public final Handler handler = new Handler();

    /**
     * Key repeat: after the first delay it sends a key-down every 100 ms until pressed is true. A
     * 1.35 s hold in mode 0 gives key-downs at 0, 1.0, 1.1, 1.2 and 1.3 s; the run at 1.4 s sees
     * pressed and ends the chain.
     */
    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                return;
            }
            sendPress();
            handler.postDelayed(repeatRunnable, 100);
        }
    };

    /**
     * 发送按键
     */
    public final void sendKeys(final boolean pressed) {
        // Sends the same press or release for each scan code in list order, casting each element
        // to Integer as setScanCodeArray supplies; callers have already checked controllerListener
        // for null.
        if (scanCodes == null)
            return;

        for (Object keyCode : scanCodes) {
            controllerListener.onKeyEvent(pressed, (Integer) keyCode);
        }
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    // ------------------ 编辑状态 --------------------
    public final void savePositionToModel() {
        // Copies the dragged position into the RelativeLayout margins so the next layout pass
        // keeps it; this is why the parent must give RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.topMargin = getTop();
        params.leftMargin = getLeft();
        setLayoutParams(params);

        // The model keeps the spot twice: showX/showY in dp, and x/y as fractions of the screen
        // size. For example, left 540 px on a 1080 px wide screen gives x 0.5. The context must be
        // an Activity for the screen-size calls.
        handleKey.showX = DensityUtil.px2dp(getContext(), getLeft());
        handleKey.showY = DensityUtil.px2dp(getContext(), getTop());
        //x y 按屏幕宽高比例转换
        handleKey.x = (float) getLeft() / DensityUtil.getScreenWidth((Activity) getContext());
        handleKey.y = (float) getTop() / DensityUtil.getScreenHeight((Activity) getContext());
        GameplayState.moving = false;
    }

    /**
     * 显示编辑dialog
     */
    public final void showEditDialog() {
        GameplayState.moving = false;
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_handle_controller_view, null);
        AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        // With touch-outside and back-key cancel both off, the dialog closes only through its own
        // back or delete buttons.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setView(contentView);
        DialogUtil.applyDialogStyle(alertDialog);
        // 调整 dialog 大小
        Window window = alertDialog.getWindow();
        if (window != null) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = DensityUtil.dp2px(getContext(), 400);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.1f;
            window.setAttributes(attributes);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        //编辑名称
        final TextView editNameView = contentView.findViewById(R.id.id_edit_name);
        editNameView.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.id_delete_keyboard).setOnClickListener(v -> deleteHandle(alertDialog, v));
        contentView.findViewById(R.id.id_back).setOnClickListener(v -> dismissOnBack(alertDialog, v));
        final TextView handleCommandView = contentView.findViewById(R.id.id_handle_command);
        handleCommandView.setVisibility(View.VISIBLE);
        // The command line joins the key names with '+', so [LB, A] shows LB+A; with no names the
        // view keeps its layout text.
        if (handleKey.propertyArray.length > 0) {
            StringBuilder cmds = new StringBuilder(); // 命令
            for (int index = 0; index < handleKey.propertyArray.length; index++) {
                cmds.append(handleKey.propertyArray[index]);
                if (index != handleKey.propertyArray.length - 1) {
                    cmds.append("+");
                }
            }
            handleCommandView.setText(getContext().getString(R.string.handle_cmd, cmds.toString()));
        }
        //
        final TextView handleView = contentView.findViewById(R.id.id_handle_view);
        final ViewGroup.LayoutParams handleViewParams = handleView.getLayoutParams();
        handleViewParams.width = DensityUtil.dp2px(getContext(), handleKey.width);
        handleViewParams.height = DensityUtil.dp2px(getContext(), handleKey.height);
        handleView.setLayoutParams(handleViewParams);
        // Preview text size is a quarter of the average side in sp, so a 60x60 key gives 15 sp.
        final float textSize = (handleKey.width + handleKey.height) / 2.0f / 4.0f;
        // A single known name picks its drawable, and a single unknown name sets none. No names or
        // several names use the base drawable.
        switch (handleKey.propertyArray.length) {
            case 1:
                switch (handleKey.propertyArray[0]) {
                    case "A":
                    case "B":
                    case "X":
                    case "Y":
                    case "LS":
                    case "RS":
                    case "Start":
                    case "Pause":
                        handleView.setBackgroundResource(R.drawable.selector_handle_base);
                        break;
                    case "LT":
                        handleView.setBackgroundResource(R.drawable.selector_handle_lt);
                        break;
                    case "RT":
                        handleView.setBackgroundResource(R.drawable.selector_handle_rt);
                        break;
                    case "LB":
                        handleView.setBackgroundResource(R.drawable.selector_handle_lb);
                        break;
                    case "RB":
                        handleView.setBackgroundResource(R.drawable.selector_handle_rb);
                        break;
                }
                break;
            case 0:
            default:
                handleView.setBackgroundResource(R.drawable.selector_handle_base);
        }
        handleView.setText(handleKey.text);
        handleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        //手柄编辑重命名
        editNameView.setOnClickListener(v -> onNameClick(handleView, v));
        final SeekBar seekBar = contentView.findViewById(R.id.id_seekbar);
        // The seek bar is offset by 44: progress 0 means a 44 dp key, and key size is always
        // progress + 44.
        seekBar.setProgress(handleKey.width - 44);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each step resizes the preview and this view to a square of value dp with text at
                // value/4 - 2 sp; for example, progress 16 gives 60 dp and 13 sp.
                int value = progress + 44;
                float tSize = value / 4.0f - 2.0f;
                handleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tSize);

                handleViewParams.width = DensityUtil.dp2px(getContext(), value);
                handleViewParams.height = DensityUtil.dp2px(getContext(), value);
                handleView.setLayoutParams(handleViewParams);

                setTextSize(TypedValue.COMPLEX_UNIT_SP, tSize);
                ViewGroup.LayoutParams params = getLayoutParams();
                params.width = DensityUtil.dp2px(getContext(), value);
                params.height = DensityUtil.dp2px(getContext(), value);
                setLayoutParams(params);

                int parentW = ((ViewGroup) getParent()).getMeasuredWidth();
                int parentH = ((ViewGroup) getParent()).getMeasuredHeight();
                //如果左边缘加上控件的宽度大于父控件的宽度，那么左边缘往左移动
                if (getLeft() + params.width > parentW) {
                    int left = getLeft();
                    int needMargin = getLeft() + params.width - parentW;
                    left = left - needMargin;
                    setLeft(left);
                }        //当前控件的下边大于父控件的高度
                if (getTop() + params.height > parentH) {
                    int top = getTop();
                    int needMargin = getTop() + params.height - parentH;
                    top = top - needMargin;
                    setTop(top);
                }        //设置好新的位置
                // Position is saved before the size fields so the model's x/y match the shifted
                // view. textSize is stored as text with an f suffix, such as "13.0f".
                savePositionToModel();
                handleKey.width = value;
                handleKey.height = value;
                handleKey.textSize = tSize + "f";
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final RadioGroup pressContent = contentView.findViewById(R.id.id_radio_group);
        pressContent.setVisibility(View.VISIBLE);
        // The radio choice mirrors typePress. The listener is added only after check, so setting
        // the initial choice does not write back to the model.
        switch (handleKey.typePress) {
            case 0:
                pressContent.check(R.id.id_in_time);
                break;
            case 1:
                pressContent.check(R.id.id_press_lock);
                break;
            case 2:
                pressContent.check(R.id.id_press_up);
                break;
        }
        pressContent.setOnCheckedChangeListener((group, checkedId) -> onPressTypeChanged(group, checkedId));
    }

    public final void onNameClick(TextView preview, View v) {
        showEditNameDialog(preview);
    }

    /**
     * 改变按键名称
     */
    public final void showEditNameDialog(TextView preview) {
        final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_config_keyboard_name, null);
        EditText nameInput = dialogView.findViewById(R.id.id_input_keyboard_name);
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
        alertDialog.setView(dialogView);
        DialogUtil.applyDialogStyle(alertDialog);
        dialogView.findViewById(R.id.id_cancel).setOnClickListener((v) -> dismissDialog(alertDialog, v));
        dialogView.findViewById(R.id.id_save).setOnClickListener((v) -> saveName(nameInput, preview, alertDialog, v));
    }

    public final void saveName(EditText editText, TextView preview, AlertDialog alertDialog, View v) {
        // A blank name shows a toast and leaves the dialog open; a valid name updates the model,
        // this button and the preview.
        String name = editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(getContext(), R.string.edit_name_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        handleKey.text = name;
        setText(name);
        preview.setText(name);
        alertDialog.dismiss();
    }

    public static void dismissOnBack(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    public static void dismissDialog(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
    }

    public final void deleteHandle(AlertDialog dialog, View view) {
        // Without a remove listener the tap does nothing and the dialog stays open.
        if (removeListener != null) {
            removeListener.onRemoveView();
            dialog.dismiss();
        }
    }


    /**
     * 设置 点击类型
     */
    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setHandleKey(HandleModel.KeyBean handleKey) {
        this.handleKey = handleKey;
    }

    public void setRemoveViewListener(RemoveViewListener removeViewListener) {
        this.removeListener = removeViewListener;
    }

    public void setScanCodeArray(List<Integer> scanCodes) {
        this.scanCodes = scanCodes;
    }

    /**
     * 单击类型的修改
     */
    public final void onPressTypeChanged(RadioGroup group, int checkedId) {
        // Maps each radio id to press type 0, 2 or 1 and applies it at once; an unknown id leaves
        // typePress unchanged but still reapplies it.
        if (checkedId == R.id.id_in_time) {
            handleKey.typePress = 0;
        } else if (checkedId == R.id.id_press_up) {
            handleKey.typePress = 2;
        } else if (checkedId == R.id.id_press_lock) {
            handleKey.typePress = 1;
        }

        setClickType(handleKey.typePress);
    }

    public void setBackgrounds(int normalBackgroundResId, int pressedBackgroundResId) {
        this.normalBackground = normalBackgroundResId;
        this.pressedBackground = pressedBackgroundResId;
        // The pressed resource is shown first; lock-mode taps then switch between the two.
        setBackgroundResource(pressedBackgroundResId);
    }
}
