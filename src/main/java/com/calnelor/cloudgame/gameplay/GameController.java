package com.calnelor.cloudgame.gameplay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import app.kad.sdk.ControllerListener;
import app.kad.sdk.DensityUtil;
import app.kad.sdk.PrefsUtil;
import com.calnelor.cloudgame.http.model.HandleModel;
import com.calnelor.cloudgame.http.model.KeyBoardModel;
import com.calnelor.cloudgame.widget.ControllerGameHandleTextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the keyboard and gamepad controllers share: the layers, editing with its top bar, key views.
 */
public abstract class GameController {
    /** An on-screen controller is being edited; mode changes wait until it ends. */
    public static boolean enabled;

    public final Context context;
    public final RelativeLayout rootLayer;
    public final RelativeLayout handleLayer;
    public final GameControlPanel presenter;
    public ConfigView configView;
    public boolean combination;
    /** The combination key that the keys picked join while combination is on. */
    protected HandleModel.KeyBean comboKey;

    protected GameController(Context context, RelativeLayout rootLayer, RelativeLayout handleLayer, GameControlPanel presenter) {
        this.context = context;
        this.rootLayer = rootLayer;
        this.handleLayer = handleLayer;
        this.presenter = presenter;
    }

    /**
     * Adds a key to the layout being edited: 1 each key the user picks next, 2 an empty combination key that the keys
     * picked next join. A keyboard's keys are picked on the PC keyboard, a gamepad's among the buttons of its menu.
     */
    public void addKey(int type) {
        combination = false;
        comboKey = type == 2 ? addEmptyKey() : null;
        ((BaseGamePlayActivity) context).pickKey(this instanceof KeyboardController ? 0 : 1);
    }

    /** Adds a key with no text and nothing to press to the layout being edited (a combination key to fill). */
    protected abstract HandleModel.KeyBean addEmptyKey();

    /** Takes a deleted key out of the layout being edited. */
    protected abstract void removeKey(HandleModel.KeyBean key);

    /** While combination is on, a picked key joins the combination key (label, buttons, scan codes) instead of being added. */
    protected boolean joinCombination(HandleModel.HandleBaseBean picked) {
        if (!combination || comboKey == null || picked == comboKey || !(picked instanceof HandleModel.KeyBean)) {
            return false;
        }
        HandleModel.KeyBean key = (HandleModel.KeyBean) picked;
        comboKey.text = comboKey.text.isEmpty() ? key.text : comboKey.text + "+" + key.text;
        List<String> properties = new ArrayList<>(Arrays.asList(comboKey.propertyArray));
        properties.addAll(Arrays.asList(key.propertyArray));
        comboKey.propertyArray = properties.toArray(new String[0]);
        if (comboKey instanceof KeyBoardModel.KeyBoardBaseBean && key instanceof KeyBoardModel.KeyBoardBaseBean) {
            ((KeyBoardModel.KeyBoardBaseBean) comboKey).scanCodes.addAll(((KeyBoardModel.KeyBoardBaseBean) key).scanCodes);
        }
        return true;
    }

    /** A new key's place: the next cell of a grid over the screen, so that new keys do not cover each other. */
    protected static void place(HandleModel.HandleBaseBean key, int index) {
        key.showX = 100 + index % 8 * 70;
        key.showY = 60 + index / 8 % 4 * 70;
    }

    /** The next keys chosen join the combination key just added. */
    public void startCombinationKey() {
        combination = true;
    }

    /** Puts the layout into editing, with the ConfigView top bar over it. */
    public void enterEdit(ConfigView.SaveCallback onSave, ConfigView.ActionCallback onAction) {
        enabled = true;
        GameplayState.editMode = true;
        ViewGroup parent = (ViewGroup) rootLayer.getParent();
        configView = new ConfigView(context, this);
        configView.show(parent);
        configView.setSaveCallback(onSave);
        configView.setActionCallback(onAction);
        parent.addView(configView.getView());
    }

    public void exitEdit() {
        enabled = false;
        GameplayState.editMode = false;
        combination = false;
        if (configView != null && configView.getView().getParent() != null) {
            ((ViewGroup) configView.getView().getParent()).removeView(configView.getView());
        }
        configView = null;
    }

    /** A key view at its dp position and size. */
    protected ControllerGameHandleTextView addKeyView(ViewGroup layer, HandleModel.KeyBean key, List<Integer> codes,
                                                      ControllerListener listener, int background) {
        ControllerGameHandleTextView view = new ControllerGameHandleTextView(context);
        view.setHandleKey(key);
        view.setText(key.text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, (key.width + key.height) / 8f);
        view.setScanCodeArray(codes);
        view.setClickType(key.typePress);
        view.setControllerListener(listener);
        view.setBackgrounds(background, background);
        view.setRemoveViewListener(() -> {
            layer.removeView(view);
            removeKey(key);
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, key.width),
                DensityUtil.dp2px(context, key.height));
        params.leftMargin = DensityUtil.dp2px(context, key.showX);
        params.topMargin = DensityUtil.dp2px(context, key.showY);
        view.setAlpha((100 - PrefsUtil.getInt(context, "CURRENT_KEY_ALPHA", 20)) / 100f);
        layer.addView(view, params);
        return view;
    }

    /** An off-screen layer laid out at the key layer's size and drawn, for a controller's thumbnail. */
    protected Bitmap snapshot(View layer) {
        layer.measure(View.MeasureSpec.makeMeasureSpec(rootLayer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rootLayer.getHeight(), View.MeasureSpec.EXACTLY));
        layer.layout(0, 0, rootLayer.getWidth(), rootLayer.getHeight());
        int w = Math.max(1, layer.getWidth()), h = Math.max(1, layer.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(bitmap));
        return bitmap;
    }
}
