/*
 * Extends the keyboard editor's menu for the gamepad: it passes menu items 1, 2 and 3, relabels
 * the reset item as cancel, and appends rows of buttons, one per HandleController.KEYS entry.
 * Tapping a button builds a new key named after that button and hands it to the
 * HandleControlListener.
 */
package com.calnelor.cloudgame.gameplay;

import android.app.Activity;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.kad.sdk.HandleControlListener;
import com.calnelor.cloudgame.http.model.HandleModel;

/**
 * The gamepad editor's menu (items 1 save, 2 cancel, 3 apply), with the gamepad's buttons: the one tapped becomes a
 * key of the layout.
 */
public class HandleEditPanel extends KeyboardEditPanel {
    private final HandleControlListener controlListener;

    public HandleEditPanel(Activity activity, FrameLayout root, HandleControlListener controlListener) {
        super(activity, root, new int[]{1, 2, 3});
        this.controlListener = controlListener;
    }

    @Override
    public void init() {
        super.init();
        ((TextView) panelView.findViewById(R.id.tv_edit_reset)).setText(R.string.cancel);
        LinearLayout row = null;
        // A new row starts every 4 buttons, so the 16 names fill 4 rows, and i = 0 creates the
        // first row before any button is added to it.
        for (int i = 0; i < HandleController.KEYS.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(activity);
                ((ViewGroup) panelView).addView(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            String name = HandleController.KEYS[i];
            TextView button = new TextView(activity);
            button.setText(name);
            button.setTextColor(Color.WHITE);
            button.setPadding(16, 12, 16, 12);
            button.setOnClickListener(v -> {
                HandleModel.KeyBean key = new HandleModel.KeyBean();
                key.text = name;
                // The name is also the key's only property, which HandleController.codesOf maps to
                // its button flag.
                key.propertyArray = new String[]{name};
                controlListener.onHandleChanged(key);
            });
            row.addView(button);
        }
    }
}
