/*
 * The layout editor of an on-screen keyboard reports an edited key's data and the end of editing,
 * on top of the key presses it inherits.
 */
package app.kad.sdk;

import com.calnelor.cloudgame.http.model.KeyBoardModel;

/**
 * The keyboard layout editor's callbacks.
 */
public interface KeyboardControlListener extends KeyboardListener {
    void onKeyboardChanged(KeyBoardModel.KeyBoardBaseBean data);
    void onKeyboardEditFinished();
}
