package com.calnelor.cloudgame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.calnelor.cloudgame.gameplay.R;

/**
 * What a list shows instead of rows: a load error with retry, or its empty state.
 */
public class NetworkErrorView extends LinearLayout {
    private final ImageView image;
    private final TextView text;
    private final TextView button;

    public NetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        text = new TextView(context);
        text.setTextColor(0xFF79A6B6);
        button = new TextView(context);
        button.setTextColor(0xFF14D6FF);
        button.setPadding(24, 16, 24, 16);
        addView(image);
        addView(text);
        addView(button);
    }

    /** The error message and a retry button. */
    public void showNetworkError(String message, OnClickListener onRetry) {
        image.setImageResource(R.mipmap.icon_network_error);
        text.setText(message);
        button.setText(R.string.retry);
        button.setVisibility(VISIBLE);
        button.setOnClickListener(onRetry);
    }

    /** The empty state: its image (none for 0), text, and the click that fills it. */
    public void showEmpty(int imageRes, String message, OnClickListener onClick) {
        image.setVisibility(imageRes == 0 ? GONE : VISIBLE);
        image.setImageResource(imageRes);
        text.setText(message);
        button.setVisibility(GONE);
        setOnClickListener(onClick);
    }
}
