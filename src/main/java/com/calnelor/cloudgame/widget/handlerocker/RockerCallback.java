package com.calnelor.cloudgame.widget.handlerocker;

/**
 * A rocker's stick position, -1 to 1 on each axis.
 */
public interface RockerCallback {
    void onRocker(int stick, float x, float y);
}
