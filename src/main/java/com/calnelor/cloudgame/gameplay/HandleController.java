package com.calnelor.cloudgame.gameplay;

import android.content.Context;
import android.widget.RelativeLayout;
import app.kad.sdk.ApiError;
import app.kad.sdk.ApiManager;
import app.kad.sdk.BitmapCallback;
import app.kad.sdk.ControllerListener;
import app.kad.sdk.DensityUtil;
import app.kad.sdk.GameData;
import app.kad.sdk.HandleListener;
import app.kad.sdk.ResultCallback;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.http.model.HandleModel;
import com.calnelor.cloudgame.widget.handlerocker.RockerCallback;
import com.calnelor.cloudgame.widget.handlerocker.RockerView;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The on-screen gamepad: draws a layout (keys, direction pads, sticks) and sends its buttons and sticks.
 */
public class HandleController extends GameController {
    public static final int LEFT_STICK = 13107;
    public static final int RIGHT_STICK = 17476;
    private static final Map<String, Integer> BUTTONS = new HashMap<>();
    /** The gamepad's buttons and triggers, as a key of a layout names them. */
    public static final String[] KEYS = {"Up", "Down", "Left", "Right", "Start", "Pause", "LS", "RS", "LB", "RB", "A", "B", "X", "Y", "LT", "RT"};

    static {
        int[] flags = {0x1, 0x2, 0x4, 0x8, 0x10, 0x20, 0x40, 0x80, 0x100, 0x200, 0x1000, 0x2000, 0x4000, 0x8000, 4369, 8738};
        for (int i = 0; i < KEYS.length; i++) {
            BUTTONS.put(KEYS[i], flags[i]);
        }
    }

    /** A direction pad's piece on the screen: dragging it in the editor moves its pad. */
    private static final class PadPiece {
        final HandleModel.DirectionBean pad;
        final HandleModel.KeyBean key;
        int drawnX;
        int drawnY;

        PadPiece(HandleModel.DirectionBean pad, HandleModel.KeyBean key) {
            this.pad = pad;
            this.key = key;
            drawnX = key.showX;
            drawnY = key.showY;
        }
    }

    private final HandleListener listener;
    private final RockerCallback rockerCallback;
    private HandleModel.HandleBean currentHandle;
    /** The layout as it was last shown or saved, for reset. */
    private HandleModel.HandleBean saved;
    private final List<PadPiece> pieces = new ArrayList<>();
    private GameControlPanel.Callback saveCallback;

    public HandleController(Context context, HandleListener listener, RockerCallback rockerCallback, RelativeLayout rootLayer,
                            RelativeLayout handleLayer, GameControlPanel presenter) {
        super(context, rootLayer, handleLayer, presenter);
        this.listener = listener;
        this.rockerCallback = rockerCallback;
    }

    /** The button flags (or trigger codes) a key presses. */
    public static List<Integer> codesOf(String[] properties) {
        List<Integer> codes = new ArrayList<>();
        for (String p : properties) {
            Integer code = BUTTONS.get(p);
            if (code != null) {
                codes.add(code);
            }
        }
        return codes;
    }

    private static HandleModel.KeyBean key(String text, int x, int y, int size) {
        HandleModel.KeyBean key = new HandleModel.KeyBean();
        key.text = text;
        key.propertyArray = new String[]{text};
        key.showX = x;
        key.showY = y;
        key.width = key.height = size;
        return key;
    }

    /** The gamepad shown when no layout is chosen; its keys stay clear of the float ball at the right edge. */
    public static HandleModel.HandleBean defaultHandle() {
        HandleModel.HandleBean bean = new HandleModel.HandleBean();
        bean.name = "default";
        HandleModel.HandleListBean list = bean.handleListBean;
        int[][] abxy = {{600, 220}, {650, 170}, {550, 170}, {600, 120}};
        String[] names = {"A", "B", "X", "Y"};
        for (int i = 0; i < 4; i++) {
            list.keyList.add(key(names[i], abxy[i][0], abxy[i][1], 48));
        }
        list.keyList.add(key("LB", 20, 20, 48));
        list.keyList.add(key("LT", 80, 20, 48));
        list.keyList.add(key("RT", 670, 20, 48));
        list.keyList.add(key("RB", 730, 20, 48));
        list.keyList.add(key("Pause", 340, 20, 40));
        list.keyList.add(key("Start", 420, 20, 40));
        HandleModel.DirectionBean pad = new HandleModel.DirectionBean();
        pad.showX = 160;
        pad.showY = 250;
        pad.width = pad.height = 120;
        list.directionList.add(pad);
        HandleModel.RockerBean left = new HandleModel.RockerBean();
        left.showX = 40;
        left.showY = 120;
        left.width = left.height = 120;
        list.rockerList.add(left);
        HandleModel.RockerBean right = new HandleModel.RockerBean();
        right.stick = RIGHT_STICK;
        right.showX = 440;
        right.showY = 250;
        right.width = right.height = 120;
        list.rockerList.add(right);
        return bean;
    }

    public HandleModel.HandleBean getCurrentHandle() {
        return currentHandle;
    }

    /** Loads a gamepad layout; the result reaches the game screen through the presenter (mode 2: show it). */
    public void loadHandle(int id, int mode) {
        ApiManager.getInstance().getApiService().getHandle(id).enqueue(new ResultCallback<HandleModel>() {
            @Override
            public void onSuccess(HandleModel model) {
                presenter.dispatchResult(0, mode, model, null);
            }

            @Override
            public void onFailure(ApiError error) {
                presenter.dispatchResult(1, 2, null, new GameData(error.code, error.getMessage()));
            }
        });
    }

    public void showDefault(int showMode, int position, MyControllerBean bean, BitmapCallback callback) {
        showHandle(showMode, defaultHandle(), position, bean, callback);
    }

    /**
     * Draws a gamepad layout on the key layer (or, with a callback, only its thumbnail; mode 3 previews it). On the key
     * layer a copy of it becomes the layout in use, which editing changes.
     */
    public void showHandle(int showMode, HandleModel.HandleBean bean, int position, MyControllerBean controller, BitmapCallback callback) {
        RelativeLayout layer = callback != null ? new RelativeLayout(context) : showMode == 3 ? handleLayer : rootLayer;
        if (layer == rootLayer) {
            saved = bean;
            bean = currentHandle = new Gson().fromJson(new Gson().toJson(bean), HandleModel.HandleBean.class);
        }
        draw(layer, bean);
        if (callback != null) {
            callback.onBitmapReady(controller, snapshot(layer));
        }
    }

    /** A pad piece dragged in the editor (away from where it was drawn) takes its pad along by as much. */
    private void syncPads() {
        for (PadPiece piece : pieces) {
            if (piece.key.showX != piece.drawnX || piece.key.showY != piece.drawnY) {
                piece.pad.showX += piece.key.showX - piece.drawnX;
                piece.pad.showY += piece.key.showY - piece.drawnY;
                piece.drawnX = piece.key.showX;
                piece.drawnY = piece.key.showY;
            }
        }
    }

    private void draw(RelativeLayout layer, HandleModel.HandleBean bean) {
        if (layer == rootLayer) {
            syncPads();
            pieces.clear();
        }
        ControllerListener keys = (pressed, code) -> listener.onGamepadKey(pressed, code);
        for (HandleModel.KeyBean key : bean.handleListBean.keyList) {
            addKeyView(layer, key, codesOf(key.propertyArray), keys, R.drawable.selector_handle_base);
        }
        for (HandleModel.DirectionBean pad : bean.handleListBean.directionList) {
            int third = pad.width / 3;
            String[] dirs = {"Up", "Left", "Right", "Down"};
            int[][] at = {{1, 0}, {0, 1}, {2, 1}, {1, 2}};
            for (int i = 0; i < 4; i++) {
                HandleModel.KeyBean piece = key(dirs[i], pad.showX + at[i][0] * third, pad.showY + at[i][1] * third, third);
                addKeyView(layer, piece, codesOf(new String[]{dirs[i]}), keys, R.drawable.selector_handle_base);
                if (layer == rootLayer) {
                    pieces.add(new PadPiece(pad, piece));
                }
            }
        }
        List<HandleModel.RockerBean> rockers = new ArrayList<>(bean.handleListBean.rockerList);
        rockers.addAll(bean.handleListBean.halfScreenRockerList);
        for (HandleModel.RockerBean rocker : rockers) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dp2px(context, rocker.width),
                    DensityUtil.dp2px(context, rocker.height));
            params.leftMargin = DensityUtil.dp2px(context, rocker.showX);
            params.topMargin = DensityUtil.dp2px(context, rocker.showY);
            layer.addView(new RockerView(context, rocker, rockerCallback), params);
        }
    }

    public void bindCallback(String pixelValue, int position, GameControlPanel.Callback callback) {
        saveCallback = callback;
    }

    /**
     * Adds (at the next free place for a new key) or moves a piece of the layout being edited, then redraws it; a key
     * picked while combination is on joins the combination key.
     */
    public void updateHandleBean(int showMode, HandleModel.HandleBaseBean bean) {
        if (currentHandle == null) {
            currentHandle = new HandleModel.HandleBean();
        }
        HandleModel.HandleListBean list = currentHandle.handleListBean;
        if (bean instanceof HandleModel.KeyBean && !joinCombination(bean) && !list.keyList.contains(bean)) {
            place(bean, list.keyList.size());
            list.keyList.add((HandleModel.KeyBean) bean);
        } else if (bean instanceof HandleModel.RockerBean && !list.rockerList.contains(bean)) {
            list.rockerList.add((HandleModel.RockerBean) bean);
        } else if (bean instanceof HandleModel.DirectionBean && !list.directionList.contains(bean)) {
            list.directionList.add((HandleModel.DirectionBean) bean);
        }
        presenter.removeNonCaptureViews();
        draw(rootLayer, currentHandle);
    }

    /** Shows a controller from the library: its saved layout, or the default gamepad for id 0; type 1 opens the editor on it. */
    public void showController(MyControllerBean bean, int position, int type, BitmapCallback callback) {
        if (bean.controllerID <= 0) {
            showDefault(type, position, bean, callback);
            if (type == 1) {
                presenter.enterHandleEdit();
            }
        } else if (callback != null || type == 3 || type == 1) {
            ApiManager.getInstance().getApiService().getHandle(bean.controllerID).enqueue(new ResultCallback<HandleModel>() {
                @Override
                public void onSuccess(HandleModel model) {
                    showHandle(type, model.data, position, bean, callback);
                    if (type == 1 && callback == null) {
                        presenter.enterHandleEdit();
                    }
                }
            });
        } else {
            loadHandle(bean.controllerID, 2);
        }
    }

    public void hide() {
        currentHandle = null;
        exitEdit();
    }

    public void applyHandleBean(HandleModel.HandleBean bean) {
        showHandle(0, bean, -1, null, null);
    }

    /** Puts the layout back as it was last shown or saved. */
    public void restoreDefault() {
        if (saved != null) {
            showHandle(0, saved, -1, null, null);
        }
    }

    @Override
    protected HandleModel.KeyBean addEmptyKey() {
        HandleModel.KeyBean key = new HandleModel.KeyBean();
        key.text = "";
        updateHandleBean(0, key);
        return key;
    }

    /** A deleted key leaves the layout; a deleted pad piece takes its whole pad along. */
    @Override
    protected void removeKey(HandleModel.KeyBean key) {
        if (currentHandle == null) {
            return;
        }
        currentHandle.handleListBean.keyList.remove(key);
        for (PadPiece piece : pieces) {
            if (piece.key == key && currentHandle.handleListBean.directionList.remove(piece.pad)) {
                presenter.removeNonCaptureViews();
                draw(rootLayer, currentHandle);
                return;
            }
        }
    }

    /** Saves the layout being edited under a name; id 0 creates a new one. */
    public void save(String name, int id, ConfigView.SaveCallback callback) {
        if (currentHandle == null) {
            currentHandle = new HandleModel.HandleBean();
        }
        syncPads();
        currentHandle.id = id;
        currentHandle.name = name;
        ApiManager.getInstance().getApiService().saveHandle(currentHandle).enqueue(new ResultCallback<HandleModel>() {
            @Override
            public void onSuccess(HandleModel model) {
                currentHandle.id = model.data.id;
                saved = model.data;
                presenter.dispatchResult(0, 1, model, null);
                done(callback, saveCallback);
            }

            @Override
            public void onFailure(ApiError error) {
                presenter.dispatchResult(1, 1, null, new GameData(error.code, error.getMessage()));
            }
        });
    }

    static void done(ConfigView.SaveCallback callback, GameControlPanel.Callback bound) {
        if (callback != null) {
            callback.onSave();
        }
        if (bound != null) {
            bound.execute();
        }
    }
}
