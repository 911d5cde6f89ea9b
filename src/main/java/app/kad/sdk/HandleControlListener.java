package app.kad.sdk;

import com.calnelor.cloudgame.http.model.HandleModel;

/**
 * Sticks of an on-screen gamepad and the gamepad layout editor's callbacks.
 */
public interface HandleControlListener extends HandleListener {
    void onThumbChanged(float x, float y, int stick);
    void onHandleChanged(HandleModel.HandleBaseBean bean);
    void onHandleEditFinished();
}
