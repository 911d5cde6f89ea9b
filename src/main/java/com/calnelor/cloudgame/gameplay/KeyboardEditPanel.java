package com.calnelor.cloudgame.gameplay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import app.kad.sdk.KeyboardControlListener;
import app.kad.sdk.KeyboardToolbar;
import com.calnelor.cloudgame.http.model.KeyBoardModel;

/**
 * The keyboard editor's menu (items 10 save, 11 reset, 12 apply). While keys are being added, the key picked on the
 * PC keyboard becomes a key of the layout.
 */
public class KeyboardEditPanel implements KeyboardToolbar.KeyPickListener {
    public interface OnItemSelectedListener {
        void onItemSelected(int item);
    }

    protected final Activity activity;
    protected final FrameLayout root;
    private final int[] items;
    public View panelView;
    private OnItemSelectedListener listener;
    private KeyboardControlListener controlListener;

    public KeyboardEditPanel(Activity activity, FrameLayout root, KeyboardControlListener controlListener) {
        this(activity, root, new int[]{10, 11, 12});
        this.controlListener = controlListener;
    }

    protected KeyboardEditPanel(Activity activity, FrameLayout root, int[] items) {
        this.activity = activity;
        this.root = root;
        this.items = items;
    }

    /** Adds the hidden menu: save (name), reset and apply; each item closes it and tells the listener. */
    public void init() {
        panelView = LayoutInflater.from(activity).inflate(R.layout.layout_edit_panel, root, false);
        int[] ids = {R.id.tv_edit_save, R.id.tv_edit_reset, R.id.tv_edit_apply};
        for (int i = 0; i < ids.length; i++) {
            int item = items[i];
            panelView.findViewById(ids[i]).setOnClickListener(v -> {
                panelView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onItemSelected(item);
                }
            });
        }
        panelView.setVisibility(View.GONE);
        root.addView(panelView);
    }

    public void show() {
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
    }

    public void hide() {
        panelView.setVisibility(View.GONE);
    }

    /** Does what the menu's save item does (the editor's top bar saves this way). */
    public void save() {
        if (listener != null) {
            listener.onItemSelected(items[0]);
        }
    }

    @Override
    public void onKeyPicked(String text, int scanCode) {
        KeyBoardModel.KeyBoardBaseBean key = new KeyBoardModel.KeyBoardBaseBean();
        key.text = text;
        key.propertyArray = new String[]{text};
        key.scanCodes.add(scanCode);
        controlListener.onKeyboardChanged(key);
    }

    public boolean isShowing() {
        return panelView.getVisibility() == View.VISIBLE;
    }

    /** Keeps the menu above the keys after the layout changed. */
    public void refresh() {
        if (isShowing()) {
            panelView.bringToFront();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the text typed on the PC keyboard as the menu's title. */
    public void updateText(KeyBoardModel.KeyBoardTextBean text) {
        ((TextView) panelView.findViewById(R.id.tv_edit_title)).setText(text.text);
    }
}
