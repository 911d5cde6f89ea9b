package com.calnelor.cloudgame.widget.handlerocker;

import android.widget.FrameLayout;
import app.kad.sdk.GamepadInputHandler;
import app.kad.sdk.HandleControlListener;

/**
 * Passes the on-screen sticks to the game screen.
 */
public class RockerController implements RockerCallback {
    private final GamepadInputHandler inputHandler;
    private final FrameLayout rootView;
    private final HandleControlListener listener;

    public RockerController(GamepadInputHandler inputHandler, FrameLayout rootView, HandleControlListener listener) {
        this.inputHandler = inputHandler;
        this.rootView = rootView;
        this.listener = listener;
    }

    /** Hands a stick's position to the game screen (13107 left stick, 17476 right stick). */
    @Override
    public void onRocker(int stick, float x, float y) {
        listener.onThumbChanged(x, y, stick);
    }
}
