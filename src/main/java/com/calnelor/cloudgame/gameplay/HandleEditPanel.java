package com.calnelor.cloudgame.gameplay;

import android.app.Activity;
import android.widget.FrameLayout;
import app.kad.sdk.HandleControlListener;

/**
 * The gamepad editor's menu (items 1 save, 2 cancel, 3 apply).
 */
public class HandleEditPanel extends KeyboardEditPanel {
    public HandleEditPanel(Activity activity, FrameLayout root, HandleControlListener controlListener) {
        super(activity, root, new int[]{1, 2, 3});
    }
}
