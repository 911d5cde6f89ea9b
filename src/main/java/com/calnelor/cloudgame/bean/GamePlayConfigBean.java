/*
 * Plain holder of one game session's settings: public fields with getters, setters only for
 * screening and togetherPlayMode, and a toString that prints a subset for logging.
 */
package com.calnelor.cloudgame.bean;

import com.calnelor.cloudgame.socket.response.SocketStartGameResponse;

/**
 * A game session's configuration, handed to the game screen as JSON.
 */
public class GamePlayConfigBean {
    /**
     * Every field is public and starts as null, 0 or false until the caller fills it; nothing here
     * checks or fills in missing values.
     */
    public String areaName;
    public String mId;
    public String gameInfo;
    public String gameAccount;
    public boolean reconnect;
    public String lanIp;
    public String connectTime;
    public int gameId;
    public int mouseMode;
    public int keyboard;
    public int keyboardType;
    public int keyboradUserId;
    /**
     * Typed with the IP details class of the start-game socket response, so this bean depends on
     * that response type.
     */
    public SocketStartGameResponse.SocketStartGameIp gameIpInfo;
    public String gameName;
    public String transmitMode;
    public int playMode;
    public int run_mode;
    public boolean is_free;
    /**
     * screening and togetherPlayMode are the only fields with setters here, matching the values a
     * ProjectionScreenControlEvent carries.
     */
    public boolean screening;
    public int togetherPlayMode;

    public String getAreaName() {
        return areaName;
    }

    public String getmId() {
        return mId;
    }

    public String getGameInfo() {
        return gameInfo;
    }

    public String getGameAccount() {
        return gameAccount;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public String getLanIp() {
        return lanIp;
    }

    public String getConnectTime() {
        return connectTime;
    }

    public int getGameId() {
        return gameId;
    }

    public int getMouseMode() {
        return mouseMode;
    }

    public int getKeyboard() {
        return keyboard;
    }

    public int getKeyboardType() {
        return keyboardType;
    }

    public int getKeyboradUserId() {
        return keyboradUserId;
    }

    public SocketStartGameResponse.SocketStartGameIp getGameIpInfo() {
        return gameIpInfo;
    }

    public String getTransmitMode() {
        return transmitMode;
    }

    public int getPlayMode() {
        return playMode;
    }

    /**
     * Getter names mirror the field names, underscores included, as in getRun_mode and isIs_free.
     */
    public int getRun_mode() {
        return run_mode;
    }

    public boolean isIs_free() {
        return is_free;
    }

    public boolean isScreening() {
        return screening;
    }

    public void setScreening(boolean screening) {
        this.screening = screening;
    }

    public int getTogetherPlayMode() {
        return togetherPlayMode;
    }

    public void setTogetherPlayMode(int togetherPlayMode) {
        this.togetherPlayMode = togetherPlayMode;
    }

    @Override
    public String toString() {
        // Prints only gameId, gameName, areaName, transmitMode, playMode, togetherPlayMode,
        // screening and reconnect; the account, IP and other fields stay out of the log line.
        return "GamePlayConfigBean{gameId=" + gameId + ", gameName=" + gameName + ", areaName=" + areaName
                + ", transmitMode=" + transmitMode + ", playMode=" + playMode + ", togetherPlayMode=" + togetherPlayMode
                + ", screening=" + screening + ", reconnect=" + reconnect + "}";
    }
}
