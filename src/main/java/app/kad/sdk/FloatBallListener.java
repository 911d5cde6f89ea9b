package app.kad.sdk;

/**
 * The float-ball menu's actions on the game screen.
 */
public interface FloatBallListener {
    void requestQuit();
    void quitGame();
    void replay();
    void toggleKeyboard();
    void setKeyboardSwitch(boolean on);
    void setSomatosensoryMode(int mode);
}
