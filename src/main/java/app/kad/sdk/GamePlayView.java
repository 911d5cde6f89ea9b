/*
 * Lists the calls the game screen must answer: setup and config updates, pause and resume, key
 * dispatch, player release, controller visibility and the results of loading or saving a gamepad
 * layout.
 */
package app.kad.sdk;

import android.view.KeyEvent;
import com.calnelor.cloudgame.bean.GamePlayConfigBean;
import com.calnelor.cloudgame.http.model.HandleModel;

/**
 * The game screen as its start class and its presenter see it.
 */
public interface GamePlayView {
    void initGamePlayView(GamePlayConfigBean data);
    void updateGamePlayConfig(GamePlayConfigBean data);
    void onResumeForGamePlay();
    void onPauseForGamePlay();
    boolean dispatchKeyEventForGamePlay(KeyEvent event);
    void releasePlayer();
    void setControllerVisibility(int visibility);
    void onHandleLoaded(HandleModel.HandleBean bean);
    void onHandleSaved();
    /**
     * Receives the layout type that failed to save, together with the error.
     */
    void onSaveFailed(int type, ApiError error);
}
