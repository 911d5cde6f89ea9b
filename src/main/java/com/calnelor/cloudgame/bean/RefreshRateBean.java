/*
 * Holds a frame rate mapped through FpsEnum.of, so an unknown value such as 45 becomes FPS_60.
 */
package com.calnelor.cloudgame.bean;

/**
 * A chosen frame rate.
 */
public class RefreshRateBean {
    private final FpsEnum fps;

    public RefreshRateBean(int fps) {
        this.fps = FpsEnum.of(fps);
    }

    public FpsEnum getFps() {
        return fps;
    }
}
