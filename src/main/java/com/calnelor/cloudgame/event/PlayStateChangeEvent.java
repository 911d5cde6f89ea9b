package com.calnelor.cloudgame.event;

/**
 * The stream status code and latency, posted on meaningful changes.
 */
public class PlayStateChangeEvent {
    private final int status;
    private final int value;

    public PlayStateChangeEvent(int status, int value) {
        this.status = status;
        this.value = value;
    }

    public int getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }
}
