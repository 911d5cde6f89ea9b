/*
 * Coordinates a keyboard controller and a gamepad (handle) controller that draw over a root
 * RelativeLayout. Before a new layout is drawn it removes the overlay children and keeps the
 * capture surfaces. show() records the chosen bean and position in the session and the activity,
 * and applyPendingBean later rebuilds that layout. Load and save results arrive through
 * dispatchResult and are passed to the attached GamePlayView via runOnView. Editing runs through
 * enterKeyboardEdit or enterHandleEdit, then createKeyboard or createHandle, which end in
 * finishEdit. initialize must be called first, because every other method uses the controllers and
 * layers it sets.
 */
package com.calnelor.cloudgame.gameplay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.kad.sdk.BasePresenter;
import app.kad.sdk.BitmapCallback;
import app.kad.sdk.GameData;
import app.kad.sdk.GamePlayView;
import app.kad.sdk.GameSession;
import app.kad.sdk.HandleControlListener;
import app.kad.sdk.HandleListener;
import app.kad.sdk.KeyboardControlListener;
import app.kad.sdk.KeyboardListener;
import app.kad.sdk.LogUtil;

import com.calnelor.cloudgame.bean.BaseBean;
import com.calnelor.cloudgame.bean.BaseModel;
import com.calnelor.cloudgame.http.bean.MyControllerBean;
import com.calnelor.cloudgame.http.model.HandleModel;
import com.calnelor.cloudgame.http.model.KeyBoardModel;
import com.calnelor.cloudgame.widget.handlerocker.RockerCallback;
import com.calnelor.yokaplayer.view.YokaCaptureGLSurfaceView;

public class GameControlPanel extends BasePresenter {

    public Context context;

    public RelativeLayout rootLayer;
    public GameSession session;
    public RelativeLayout handleLayer;

    public KeyboardController keyboardController;
    public HandleController handleController;
    public BaseBean currentBean;
    /**
     * Position passed to the last show(). It is -1 until then, so isSelected matches only -1.
     */
    public int selectedId = -1;

    /**
     * 初始化执行器
     */
    public void initialize(Context context, KeyboardListener clickKeyListener,
                           HandleListener selectJoystickListener, RelativeLayout rootLayer,
                           RelativeLayout handleLayer, RockerCallback rockerCallback,
                           GameSession session) {
        this.context = context;
        this.rootLayer = rootLayer;
        this.session = session;
        this.handleLayer = handleLayer;
        keyboardController = new KeyboardController(context, clickKeyListener, rootLayer, handleLayer, this);
        // Both controllers share the same two layers and get this panel back.
        handleController = new HandleController(context, selectJoystickListener, rockerCallback, rootLayer, handleLayer, this);
    }

    /**
     * Mode 2 acts only while GameController.enabled is false: it clears the overlays and either
     * resends the cached handle to the view or loads the handle for id. Mode 3 always clears and
     * resends the cached handle. Other modes are ignored.
     */
    public void onModeChanged(int id, int mode) {
        if (mode == 2) {
            if (!GameController.enabled) {
                removeNonCaptureViews();
                if (handleController.getCurrentHandle() != null) {
                    runOnView(view -> sendCurrentBean((GamePlayView) view));
                } else {
                    handleController.loadHandle(id, 1);
                }
            }
        } else if (mode == 3) {
            removeNonCaptureViews();
            runOnView(view -> sendCurrentBean((GamePlayView) view));
        }
    }

    private void sendCurrentBean(GamePlayView view) {
        view.onHandleLoaded(handleController.getCurrentHandle());
    }

    public void removeNonCaptureViews() {
        // 从后往前移除，下标0的子View保留
        for (int i = rootLayer.getChildCount() - 1; i > 0; i--) {
            View child = rootLayer.getChildAt(i);
            if (!(child instanceof YokaCaptureGLSurfaceView)) {
                rootLayer.removeView(child);
            }
        }
    }

    /**
     * viewType 0 is the handle path, where baseModel is cast to HandleModel and any other class
     * throws ClassCastException. Any other viewType reports myFeedbackData to the view through
     * onSaveFailed with mode as the code, so mode 2 gives onSaveFailed(2, data). Unknown modes do
     * nothing.
     */
    public void dispatchResult(int viewType, int mode, BaseModel baseModel, GameData myFeedbackData) {
        switch (mode) {
            case 1: {
                if (viewType == 0) {
                    // Mode 1 on the handle path only signals that the save succeeded; no model is
                    // read.
                    runOnView(view -> ((GamePlayView) view).onHandleSaved());
                } else {
                    runOnView(view -> sendTypeOne(myFeedbackData, (GamePlayView) view));
                }
                break;
            }
            case 2: {
                if (viewType == 0) {
                    HandleModel model = (HandleModel) baseModel;
                    if (model != null) {
                        runOnView((view) -> sendHandleModel(model, (GamePlayView) view));
                    }
                } else {
                    runOnView((view) -> sendTypeTwo(myFeedbackData, (GamePlayView) view));
                }
                break;
            }
            case 3: {
                if (viewType == 0) {
                    HandleModel model = (HandleModel) baseModel;
                    runOnView(view -> sendHandleData(model, (GamePlayView) view));
                } else {
                    runOnView(view -> sendTypeThree(myFeedbackData, (GamePlayView) view));
                }
                break;
            }
        }
    }

    private static void sendHandleModel(HandleModel model, GamePlayView view) {
        view.onHandleLoaded(model.data);
    }

    private static void sendTypeOne(GameData data, GamePlayView view) {
        view.onSaveFailed(1, data);
    }

    private static void sendTypeTwo(GameData data, GamePlayView view) {
        view.onSaveFailed(2, data);
    }

    private static void sendTypeThree(GameData data, GamePlayView view) {
        view.onSaveFailed(3, data);
    }

    private static void sendHandleData(HandleModel model, GamePlayView view) {
        view.onHandleLoaded(model.data);
    }

    public void resetView() {
        removeNonCaptureViews();
        keyboardController.reset();
    }

    /**
     * Records the chosen bean and position, shows fl_keyboard next to rootLayer, and tells the
     * session and the activity the controller type: 1 for a HandleBean, 0 for a KeyBoardListBean.
     * Any other bean, null included, leaves the session's type as it was and skips the activity.
     */
    public void show(BaseBean currentBean, int position) {
        try {
            // The fields are set first, so they keep their new values even if a later step throws
            // and is only logged below.
            this.currentBean = currentBean;
            this.selectedId = position;
            View keyboardFrame = ((ViewGroup) rootLayer.getParent()).findViewById(R.id.fl_keyboard);
            keyboardFrame.setVisibility(View.VISIBLE);
            session.setSelectedPosition(selectedId);
            int controllerType = -1;
            if (this.currentBean instanceof HandleModel.HandleBean) {
                session.setControllerType(1);
                controllerType = 1;
            } else if (this.currentBean instanceof KeyBoardModel.KeyBoardListBean) {
                session.setControllerType(0);
                controllerType = 0;
            }

            if (context instanceof BaseGamePlayActivity && controllerType != -1) {
                ((BaseGamePlayActivity) context).setControllerIds(selectedId, controllerType);
            }
        } catch (Exception e) {
            LogUtil.printException(e);
        }
    }

    public void showKeyboard(int showMode) {
        // Delegates to handleController with -1 as position and null for the last two arguments.
        handleController.showDefault(showMode, -1, null, null);
    }

    /**
     * 显示手柄，创建手柄
     */
    public void showHandleBean(int showMode, HandleModel.HandleBean bean) {
        handleController.showHandle(showMode, bean, -1, null, null);
    }

    /**
     * 设置手柄监听
     */
    public void bindHandleCallback(String pixelValue, int position, Callback callback) {
        handleController.bindCallback(pixelValue, position, callback);
    }

    /**
     * 更新手柄
     */
    public void updateHandleBean(int showMode, HandleModel.HandleBaseBean bean) {
        handleController.updateHandleBean(showMode, bean);
    }

    /**
     * 设置键盘监听
     */
    public void bindKeyboardCallback(String pixelValue, int position, Callback callBack) {
        keyboardController.bindCallback(pixelValue, position, callBack);
    }

    public void resetKeyboard() {
        keyboardController.restoreDefault();
    }

    /**
     * 更新键盘
     */
    public void updateKeyBean(KeyBoardModel.KeyBoardBaseBean baseBean) {
        keyboardController.updateKeyBean(baseBean);
    }

    public void showController(MyControllerBean bean, int position, int type, BitmapCallback callback) {
        // Type 2 draws over the current overlays; any other type clears them first.
        if (type != 2) {
            removeNonCaptureViews();
        }
        handleController.showController(bean, position, type, callback);
    }

    public void updateController(MyControllerBean bean, int position, int type, BitmapCallback callback) {
        // Unlike showController, this goes to keyboardController and never clears the overlays.
        keyboardController.showController(bean, position, type, callback);
    }

    public void hideHandle() {
        removeNonCaptureViews();
        handleController.hide();
    }

    public boolean isSelected(int position) {
        return selectedId  == position;
    }

    public void onConfigToggled(boolean isVisible) {
        // The overlays are cleared in both cases. When hiding, context must be a
        // BaseGamePlayActivity or the cast throws.
        removeNonCaptureViews();
        if (isVisible) {
            keyboardController.show();
        } else {
            ((BaseGamePlayActivity) context).onKeyboardEditFinished();
        }
    }

    public interface Callback {
        void execute();
    }

    /** Saves the keyboard being edited under a name (id 0: a new one). */
    public void createKeyboard(String name, int id, ConfigView.SaveCallback callback) {
        // finishEdit is handed to save as its completion action and is not called here.
        keyboardController.save(name, id, () -> finishEdit(keyboardController, callback));
    }

    /** Saves the gamepad being edited under a name (id 0: a new one). */
    public void createHandle(String name, int id, ConfigView.SaveCallback callback) {
        handleController.save(name, id, () -> finishEdit(handleController, callback));
    }

    private void finishEdit(GameController controller, ConfigView.SaveCallback callback) {
        // Leaves edit mode before the caller's callback runs, then tells the view. For the
        // keyboard controller the view must implement KeyboardControlListener, otherwise
        // HandleControlListener, or the cast throws.
        controller.exitEdit();
        if (callback != null) {
            callback.onSave();
        }
        runOnView(view -> {
            // An identity comparison against the field decides which listener is called.
            if (controller == keyboardController) {
                ((KeyboardControlListener) view).onKeyboardEditFinished();
            } else {
                ((HandleControlListener) view).onHandleEditFinished();
            }
        });
    }

    /** Starts editing a keyboard layout: save does what the editor menu's save does, reset restores it, exit leaves editing. */
    public void enterKeyboardEdit() {
        // The save lambda reads keyboardEditPanel when it is invoked, not now, so the panel only
        // has to exist by the time save fires.
        keyboardController.enterEdit(() -> ((BaseGamePlayActivity) context).keyboardEditPanel.save(),
                action -> onEditAction(keyboardController, action));
    }

    /** Starts editing a gamepad layout, as enterKeyboardEdit does for keyboards. */
    public void enterHandleEdit() {
        handleController.enterEdit(() -> ((BaseGamePlayActivity) context).handleEditPanel.save(),
                action -> onEditAction(handleController, action));
    }

    private void onEditAction(GameController controller, int action) {
        // Action 2 restores the controller's defaults and 3 cancels editing in the activity; any
        // other action is ignored.
        if (action == 2) {
            if (controller == keyboardController) {
                resetKeyboard();
            } else {
                handleController.restoreDefault();
            }
        } else if (action == 3) {
            ((BaseGamePlayActivity) context).cancelEditing();
        }
    }

    /** Records the layout being edited (type 0 keyboard, 1 gamepad) for applyPendingBean, as show() records a chosen one. */
    public void showEdited(int type) {
        if (type == 0) {
            KeyBoardModel.KeyBoardListBean keyboard = keyboardController.getCurrent();
            // With nothing being edited, show() gets a null bean and position 0, so it records
            // them but sets no controller type.
            show(keyboard, keyboard == null ? 0 : keyboard.id);
        } else {
            HandleModel.HandleBean handle = handleController.getCurrentHandle();
            show(handle, handle == null ? 0 : handle.id);
        }
    }

    public void applyPendingBean() {
        // Rebuilds whichever layout show() last recorded. A null or other bean does nothing and
        // leaves the overlays in place.
        if (currentBean instanceof HandleModel.HandleBean) {
            HandleModel.HandleBean bean = (HandleModel.HandleBean) currentBean;
            removeNonCaptureViews();
            handleController.applyHandleBean(bean);
        } else if (currentBean instanceof KeyBoardModel.KeyBoardListBean) {
            KeyBoardModel.KeyBoardListBean bean = (KeyBoardModel.KeyBoardListBean) currentBean;
            removeNonCaptureViews();
            keyboardController.applyKeyBoardBean(bean);
        }
    }
}
