package com.calnelor.cloudgame.gameplay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** All the texts shown under a view, joined. */
final class SettingsPanelTestViewsText {
    private SettingsPanelTestViewsText() {
    }

    static String of(View root) {
        if (root instanceof TextView) {
            return root.getVisibility() == View.VISIBLE ? ((TextView) root).getText().toString() : "";
        }
        StringBuilder sb = new StringBuilder();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                sb.append(of(((ViewGroup) root).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
