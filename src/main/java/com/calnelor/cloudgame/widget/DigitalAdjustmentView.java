/*
 * A plus/minus stepper that holds a whole number from 1 to 10, starting at 5. It shows the number
 * in a text view and reports each change to an optional ValueListener. Both buttons and
 * setCurValue go through updateValue, which also greys out and disables the button that would
 * leave the range.
 */
package com.calnelor.cloudgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.calnelor.cloudgame.gameplay.R;

public class DigitalAdjustmentView extends LinearLayout {
    /**
     * Stays within 1..10. initViews shows it before any listener can be set, so that first update
     * reports nothing.
     */
    public int curValue = 5;//当前的值
    public TextView valueText;//数值的
    public ImageView addButton, subButton;

    public DigitalAdjustmentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.view_digital_adjustment, this);
        initViews();
    }

    public final void initViews() {
        addButton = findViewById(R.id.iv_add);
        subButton = findViewById(R.id.iv_sub);
        valueText = findViewById(R.id.tv_value);

        addButton.setOnClickListener(this::onAddClick);

        subButton.setOnClickListener(this::onSubClick);

        setCurValue(curValue);
    }


    public final void onSubClick(View view) {
        // Clamped at 1, where the sub button is disabled anyway.
        int value = Math.max(1, curValue - 1);
        updateValue(value);
    }

    public ValueListener changeListener;

    public void setChangeListener(ValueListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * 设置当前的值
     */
    public void setCurValue(int curValue) {
        // The buttons clamp, but values outside 1..10 here, such as 0 or 11, throw
        // IndexOutOfBoundsException.
        if (curValue > 10 || curValue < 1) {
            throw new IndexOutOfBoundsException("取值错误");
        }
        updateValue(curValue);
    }

    public final void onAddClick(View view) {
        int value = Math.min(10, curValue + 1);
        updateValue(value);
    }

    /**
     * 更新显示并回调
     */
    public final void updateValue(int value) {
        // First re-enables the button that was disabled if the old value sat at a bound. Then it
        // stores and reports the new value, and disables the button at the new bound. For example,
        // going from 10 to 9 re-enables add and disables neither button.
        if (curValue == 1) {
            subButton.setImageResource(R.mipmap.ic_sub_white);
            subButton.setEnabled(true);
        } else if (curValue == 10) {
            addButton.setImageResource(R.mipmap.ic_add_white);
            addButton.setEnabled(true);
        }
        this.curValue = value;
        valueText.setText(String.valueOf(value));
        if (changeListener != null) {
            changeListener.onValueChanged(curValue);
        }
        if (curValue == 1) {
            subButton.setImageResource(R.mipmap.ic_sub_gray);
            subButton.setEnabled(false);
        } else if (curValue == 10) {
            addButton.setImageResource(R.mipmap.ic_add_gray);
            addButton.setEnabled(false);
        }

    }

    /**
     * Called with the new value after it is stored, even when setCurValue passes the current value
     * again.
     */
    public interface ValueListener {
        void onValueChanged(int value);
    }

}
