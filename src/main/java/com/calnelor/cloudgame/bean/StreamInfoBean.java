/*
 * Immutable set of one stream's resolution, frame rate, bitrate and codec, all kept as display
 * strings rather than numbers, so any formatting happens before construction. The getters return
 * them unchanged.
 */
package com.calnelor.cloudgame.bean;

/**
 * One stream's figures for the system monitor.
 */
public class StreamInfoBean {
    private final String resolution;
    private final String fps;
    private final String bitrate;
    private final String codec;

    public StreamInfoBean(String resolution, String fps, String bitrate, String codec) {
        this.resolution = resolution;
        this.fps = fps;
        this.bitrate = bitrate;
        this.codec = codec;
    }

    public String getResolution() {
        return resolution;
    }

    public String getFps() {
        return fps;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getCodec() {
        return codec;
    }
}
