package com.calnelor.cloudgame.gameplay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a view by its text. */
final class SettingsPanelTestViews {
    private SettingsPanelTestViews() {
    }

    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
