/*
 * A play-only gamepad button. Touch down sends a key-down for each scan code through the
 * ControllerListener, and lift or cancel sends a key-up; once a hold passes 1 s, key-downs repeat
 * every 100 ms. It has no edit mode and no click modes. The pressed flag, shared by handleTouch
 * and repeatRunnable, ends a repeat chain.
 */
package com.calnelor.cloudgame.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.kad.sdk.ControllerListener;
import app.kad.sdk.PrefsUtil;

import com.calnelor.cloudgame.gameplay.GameplayState;

/**
 * 只能点击
 */
public class ControllerHandleOnlyTapTextView extends AppCompatTextView {
    /**
     * While it is null, neither press nor release is sent.
     */
    public ControllerListener controllerListener;

    //扫描码
    public int[] scanCodes;

    //长按是否已抬起
    public boolean pressed = false;

    //震动
    public final Vibrator vibrator;

    public ControllerHandleOnlyTapTextView(Context context) {
        this(context, null);
    }

    public ControllerHandleOnlyTapTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControllerHandleOnlyTapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Registering a listener makes the view clickable, so super.onTouchEvent treats it as a
        // pressable button.
        setOnClickListener(ControllerHandleOnlyTapTextView::onViewClick);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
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
        // Always returns false so super.onTouchEvent still runs. Down sends a press and starts
        // repeating after 1 s. Up or cancel sends a release and sets pressed, which ends the repeat.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                vibrate();
                pressed = false;
                onActionDown();
                // Clearing any waiting repeat first keeps a single repeat chain per hold.
                handler.removeCallbacks(repeatRunnable);
                handler.postDelayed(repeatRunnable, 1000);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onActionUp();
                pressed = true;
                break;
            default:
                break;
        }

        return false;
    }

    //震动
    private void vibrate() {
        // Vibration follows the keyboard_vibrator_switch preference and counts as on when the
        // preference is unset.
        boolean enableVibrator = PrefsUtil.getBoolean(getContext(), "keyboard_vibrator_switch", true);
        if (!enableVibrator) {
            return;
        }
        vibrator.vibrate(10);
    }

    /**
     * 处理点击按下事件
     */
    private void onActionDown() {

        if (controllerListener == null) {
            return;
        }
        Log.e("OnlyTapTextView", "--->onActionDown()");
        dispatchKeys(true);
    }

    /**
     * 处理释放按键事件
     */
    private void onActionUp() {
        if (controllerListener == null) {
            return;
        }
        Log.e("OnlyTapTextView", "--->onActionUp()");
        dispatchKeys(false);
    }

    public final Handler handler = new Handler();

    /**
     * Each run sends another key-down and schedules itself 100 ms later until pressed is true. For
     * example, a 1.25 s hold sends key-downs at 0, 1.0, 1.1 and 1.2 s.
     */
    public final Runnable repeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (pressed) {
                return;
            }
            onActionDown();
            handler.postDelayed(repeatRunnable, 100);
        }
    };

    /**
     * Sends the same state for each scan code in array order; a null array sends nothing.
     */
    private void dispatchKeys(final boolean pressed) {
        if (scanCodes == null) {
            Log.e("OnlyTapTextView", "--->mScanCodeArray == null");
            return;
        }

        for (int keyCode : scanCodes) {
            controllerListener.onKeyEvent(pressed, keyCode);
            Log.e("OnlyTapTextView", "--->onHandleEvent" + keyCode);
        }
    }

    private static void onViewClick(View v) {
        if (GameplayState.moving) {
            return;
        }
    }

    public void setControllerListener(ControllerListener controllerListener) {
        this.controllerListener = controllerListener;
    }

    public void setScanCodeArray(int[] scanCodeArray) {
        scanCodes = scanCodeArray;
    }


}
