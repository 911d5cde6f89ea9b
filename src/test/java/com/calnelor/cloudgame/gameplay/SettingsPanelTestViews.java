/*
 * Static helpers let the panel tests search a view tree. find and text both build on all.
 */
package com.calnelor.cloudgame.gameplay;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Walks a view tree: the views of a type, the first with a text, all the visible texts joined. */
final class SettingsPanelTestViews {
    private SettingsPanelTestViews() {
    }

    /**
     * The search is depth first, adding a view before its children. List order therefore follows
     * the tree, which callers depend on when they index the result.
     */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Only a whole-text match counts. The first match in tree order is returned, or null when
     * nothing matches.
     */
    static View find(View root, String text) {
        return all(root, TextView.class).stream().filter(v -> text.equals(v.getText().toString())).findFirst().orElse(null);
    }

    /**
     * Texts are joined with no separator. Only each TextView's own visibility is checked, not its
     * parents'.
     */
    static String text(View root) {
        StringBuilder sb = new StringBuilder();
        all(root, TextView.class).stream().filter(v -> v.getVisibility() == View.VISIBLE).forEach(v -> sb.append(v.getText()));
        return sb.toString();
    }
}
