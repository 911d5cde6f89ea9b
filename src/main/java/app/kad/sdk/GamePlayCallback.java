package app.kad.sdk;

/**
 * What the settings panel asks of the game screen.
 */
public interface GamePlayCallback extends FloatBallListener, MouseModeListener {
    void showKeyboardConfig(int controllerType);
}
