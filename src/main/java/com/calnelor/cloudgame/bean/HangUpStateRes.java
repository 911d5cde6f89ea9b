package com.calnelor.cloudgame.bean;

/**
 * The hang-up state: automatic, or a manual window with the seconds left in it.
 */
public class HangUpStateRes {
    public int state;
    public int remaining_time;
    public boolean auto;

    public HangUpStateRes(int state, int remaining_time, boolean auto) {
        this.state = state;
        this.remaining_time = remaining_time;
        this.auto = auto;
    }

    public boolean isAuto() {
        return auto;
    }

    public int getRemaining_time() {
        return remaining_time;
    }
}
