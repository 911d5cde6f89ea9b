package com.calnelor.cloudgame.bean;

/**
 * A resolution and frame rate pair; the default is 1080p at 60 fps.
 */
public class ResolutionRefreshBean {
    public final String resolution;
    public final int fps;

    public ResolutionRefreshBean(String resolution, int fps) {
        this.resolution = resolution;
        this.fps = fps;
    }

    public static ResolutionRefreshBean getDefault() {
        return new ResolutionRefreshBean("&s=1920x1080", 60);
    }
}
