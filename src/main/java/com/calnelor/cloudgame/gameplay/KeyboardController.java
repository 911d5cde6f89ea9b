/*
 * Holds the on-screen keyboard layout being edited and draws its keys, whose presses send scan
 * codes to the KeyboardListener. Layouts come from the API or start empty; applyKeyBoardBean keeps
 * the loaded layout as saved and a Gson copy as current, so edits change only the copy until save
 * sends it and the server's result becomes saved. Keys added in the editor get grid places from
 * GameController.place, and each change redraws through show, which first clears the presenter's
 * non-capture views.
 */
package com.calnelor.cloudgame.gameplay;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.Toast;
import app.kad.sdk.ApiError;
import app.kad.sdk.ApiManager;
import app.kad.sdk.BitmapCallback;
import app.kad.sdk.KeyboardListener;
import app.kad.sdk.ResultCallback;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.http.model.HandleModel;
import com.calnelor.cloudgame.http.model.KeyBoardModel;
import com.google.gson.Gson;

/**
 * The on-screen keyboard keys: draws a keyboard layout and sends its scan codes.
 */
public class KeyboardController extends GameController {
    private final KeyboardListener listener;
    /**
     * The layout in use and being edited; null until one is applied or a key is added.
     */
    private KeyBoardModel.KeyBoardListBean current;
    /**
     * The layout as last loaded or saved; restoreDefault rebuilds current from it.
     */
    private KeyBoardModel.KeyBoardListBean saved;
    private GameControlPanel.Callback saveCallback;

    public KeyboardController(Context context, KeyboardListener listener, RelativeLayout rootLayer, RelativeLayout handleLayer,
                              GameControlPanel presenter) {
        super(context, rootLayer, handleLayer, presenter);
        this.listener = listener;
    }

    public KeyBoardModel.KeyBoardListBean getCurrent() {
        return current;
    }

    public void reset() {
        current = saved = null;
    }

    public void bindCallback(String pixelValue, int position, GameControlPanel.Callback callback) {
        saveCallback = callback;
    }

    /** Puts the layout back as it was last loaded or saved. */
    public void restoreDefault() {
        // A Gson round trip copies saved, so later edits do not reach it; with nothing saved the
        // result is an empty layout.
        current = saved == null ? new KeyBoardModel.KeyBoardListBean() : new Gson().fromJson(new Gson().toJson(saved), KeyBoardModel.KeyBoardListBean.class);
        show();
    }

    /**
     * Adds a key to the layout being edited at the next free place (or keeps the one already there; a key picked
     * while combination is on joins the combination key), then redraws it.
     */
    public void updateKeyBean(KeyBoardModel.KeyBoardBaseBean key) {
        if (current == null) {
            current = new KeyBoardModel.KeyBoardListBean();
        }
        // While combination is on, joinCombination merges the key into the combination key and
        // returns true, so the key is not added. Otherwise a key already in the list keeps its
        // place. A new 9th key (size 8) lands at x 100, y 130.
        if (!joinCombination(key) && !current.keyList.contains(key)) {
            place(key, current.keyList.size());
            current.keyList.add(key);
        }
        show();
    }

    /** Shows a keyboard from the library (or, with a callback, only its thumbnail); type 1 opens the editor on it. */
    public void showController(MyControllerBean bean, int position, int type, BitmapCallback callback) {
        // Type 2 leaves the current views in place; every other type clears them first.
        if (type != 2) {
            presenter.removeNonCaptureViews();
        }
        // An id of 0 or less needs no request: an empty layout is applied at once.
        if (bean.controllerID <= 0) {
            applyKeyBoardBean(new KeyBoardModel.KeyBoardListBean());
            if (type == 1) {
                presenter.enterKeyboardEdit();
            }
            return;
        }
        ApiManager.getInstance().getApiService().getKeyboard(bean.controllerID).enqueue(new ResultCallback<KeyBoardModel>() {
            @Override
            public void onSuccess(KeyBoardModel model) {
                if (callback != null) {
                    // A thumbnail is drawn on a fresh off-screen layer, so neither current nor the
                    // screen changes.
                    RelativeLayout layer = new RelativeLayout(context);
                    draw(layer, model.data);
                    callback.onBitmapReady(bean, snapshot(layer));
                } else if (type == 3) {
                    // Type 3 draws onto handleLayer as a preview without making the layout
                    // current.
                    draw(handleLayer, model.data);
                } else {
                    applyKeyBoardBean(model.data);
                    if (type == 1) {
                        presenter.enterKeyboardEdit();
                    }
                }
            }

            @Override
            public void onFailure(ApiError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Redraws the current layout. */
    public void show() {
        presenter.removeNonCaptureViews();
        // With no current layout the views are only cleared.
        if (current != null) {
            draw(rootLayer, current);
        }
    }

    public void applyKeyBoardBean(KeyBoardModel.KeyBoardListBean bean) {
        saved = bean;
        current = new Gson().fromJson(new Gson().toJson(bean), KeyBoardModel.KeyBoardListBean.class);
        show();
    }

    private void draw(RelativeLayout layer, KeyBoardModel.KeyBoardListBean bean) {
        for (KeyBoardModel.KeyBoardBaseBean key : bean.keyList) {
            addKeyView(layer, key, key.scanCodes, listener::inputKeyboard, R.drawable.selector_handle_base);
        }
    }

    @Override
    protected HandleModel.KeyBean addEmptyKey() {
        KeyBoardModel.KeyBoardBaseBean key = new KeyBoardModel.KeyBoardBaseBean();
        key.text = "";
        // Going through updateKeyBean gives the key a grid place and a redraw; addKey has just
        // switched combination off, so the key is added rather than joined.
        updateKeyBean(key);
        return key;
    }

    @Override
    protected void removeKey(HandleModel.KeyBean key) {
        if (current != null) {
            current.keyList.remove(key);
        }
    }

    /** Saves the layout being edited under a name; id 0 creates a new one. */
    public void save(String name, int id, ConfigView.SaveCallback callback) {
        if (current == null) {
            current = new KeyBoardModel.KeyBoardListBean();
        }
        current.id = id;
        current.name = name;
        ApiManager.getInstance().getApiService().saveKeyboard(current).enqueue(new ResultCallback<KeyBoardModel>() {
            @Override
            public void onSuccess(KeyBoardModel model) {
                // current takes the id the server assigned, matching the layout now held in saved.
                current.id = model.data.id;
                saved = model.data;
                Toast.makeText(context, R.string.save_success, Toast.LENGTH_SHORT).show();
                // Runs the caller's callback first, then the one bound by bindCallback.
                HandleController.done(callback, saveCallback);
            }

            @Override
            public void onFailure(ApiError error) {
                Toast.makeText(context, context.getString(R.string.save_failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
