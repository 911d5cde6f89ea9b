// Stand-in for the cloud-game stream player (a streaming engine and renderer, not rebuilt): it keeps what it is
// given (URL, listeners, render data, volume) and writes each call it receives to the log and to calls.
package com.calnelor.yokaplayer;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.kad.sdk.ClipEventListener;
import app.kad.sdk.GamepadKind;
import app.kad.sdk.PlayerEventListener;
import app.kad.sdk.UserOperationListener;

public class YokaCapturePlayer {
    public final List<String> calls = new ArrayList<>();
    public PlayerEventListener playerListener;
    public ClipEventListener clipListener;
    public Object renderViewListener;
    public UserOperationListener userOperationListener;
    public long userOperationInterval;
    public String url;
    public boolean playing;
    public boolean statsEnabled;
    public int volume = 100;
    public float[] renderData = {0f, 0f, 1f, 1f};

    private void call(Object... parts) {
        String line = Arrays.deepToString(parts);
        calls.add(line);
        Log.i("YokaPlayer", line);
    }

    public void setYokaPlayerListener(PlayerEventListener listener) {
        playerListener = listener;
    }

    public void setYokaClipListener(ClipEventListener listener) {
        clipListener = listener;
    }

    public void setRenderViewEventListener(Object listener) {
        renderViewListener = listener;
    }

    public void setUserOperationListener(long intervalMillis, UserOperationListener listener) {
        userOperationInterval = intervalMillis;
        userOperationListener = listener;
    }

    public void resetUserOperationCheck() {
        call("resetUserOperationCheck");
    }

    public void setEnabledStats(boolean enabled) {
        statsEnabled = enabled;
    }

    public void start(String url, Object options) {
        this.url = url;
        playing = true;
        call("start", url);
    }

    public void stop() {
        playing = false;
        call("stop");
    }

    public void synLockState(int state) {
        call("synLockState", state);
    }

    public void sendKeyboardEvent(int keyCode, boolean down) {
        call("key", keyCode, down);
    }

    public void sendMouseButton(boolean down, byte button) {
        call("mouseButton", down, button);
    }

    public void sendMouseScroll(char direction) {
        call("mouseScroll", (int) direction);
    }

    public void sendMouseMoveEvent(short dx, short dy) {
        call("mouseMove", dx, dy);
    }

    public void sendControllerInput(boolean active, short activeMask, short index, short buttonFlags, byte leftTrigger,
                                    byte rightTrigger, short leftX, short leftY, short rightX, short rightY, GamepadKind kind) {
        call("pad", active, activeMask, index, buttonFlags, leftTrigger, rightTrigger, leftX, leftY, rightX, rightY, kind);
    }

    public void sendControllerRumble(short controller, short lowFreq, short highFreq) {
        call("rumble", controller, lowFreq, highFreq);
    }

    public void sendUpdateVideoProp(float quality, int width, int height, int fps) {
        call("videoProp", quality, width, height, fps);
    }

    public void setRenderData(float[] data) {
        if (data != null) {
            renderData = data.clone();
        }
        call("renderData", renderData);
    }

    public float[] getRenderData() {
        return renderData.clone();
    }

    public void setVolume(int volume) {
        this.volume = volume;
        call("volume", volume);
    }

    public void copyClipText(String text) {
        call("clip", text);
    }
}
