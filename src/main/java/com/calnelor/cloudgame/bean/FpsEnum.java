package com.calnelor.cloudgame.bean;

/**
 * The stream frame rates.
 */
public enum FpsEnum {
    FPS_30(30, 30), FPS_60(60, 60), FPS_90(90, 90), FPS_120(120, 120);

    private final int value;
    private final int monitor;

    FpsEnum(int value, int monitor) {
        this.value = value;
        this.monitor = monitor;
    }

    public int getValue() {
        return value;
    }

    /** The display refresh rate that suits this frame rate. */
    public int getMonitor() {
        return monitor;
    }

    /** The play URL's frame-rate parameter. */
    public String getLink() {
        return "&fps=" + value;
    }

    public static FpsEnum of(int fps) {
        for (FpsEnum e : values()) {
            if (e.value == fps || e.monitor == fps) {
                return e;
            }
        }
        return FPS_60;
    }
}
