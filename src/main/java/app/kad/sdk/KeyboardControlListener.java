package app.kad.sdk;

import com.calnelor.cloudgame.http.model.KeyBoardModel;

/**
 * The keyboard layout editor\u2019s callbacks.
 */
public interface KeyboardControlListener extends KeyboardListener {
    void onKeyboardChanged(KeyBoardModel.KeyBoardBaseBean data);
    void onKeyboardEditFinished();
}
