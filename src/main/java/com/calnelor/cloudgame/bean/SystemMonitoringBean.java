/*
 * Immutable snapshot of a session for the monitor. Seven strings name the area, server, game,
 * instance, user and both IP addresses, and three StreamInfoBean values give the video, audio and
 * network figures.
 */
package com.calnelor.cloudgame.bean;

/**
 * What the system monitor shows of the session.
 */
public class SystemMonitoringBean {
    public final String areaName;
    public final String serverName;
    public final String gameName;
    public final String instanceId;
    public final String userId;
    public final String serverIp;
    public final String clientIp;
    public final StreamInfoBean video;
    public final StreamInfoBean audio;
    public final StreamInfoBean network;

    /**
     * Arguments are stored in the order given. The seven strings share one type, so a swapped pair
     * still compiles and only shows up as wrong text in SystemMonitorDialog.
     */
    public SystemMonitoringBean(String areaName, String serverName, String gameName, String instanceId, String userId,
                                String serverIp, String clientIp, StreamInfoBean video, StreamInfoBean audio,
                                StreamInfoBean network) {
        this.areaName = areaName;
        this.serverName = serverName;
        this.gameName = gameName;
        this.instanceId = instanceId;
        this.userId = userId;
        this.serverIp = serverIp;
        this.clientIp = clientIp;
        this.video = video;
        this.audio = audio;
        this.network = network;
    }
}
