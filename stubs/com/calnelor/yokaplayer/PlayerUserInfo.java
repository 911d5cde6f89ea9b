// Stand-in for the stream player's status details (a streaming engine, not rebuilt).
package com.calnelor.yokaplayer;

public class PlayerUserInfo {
    public String desc;

    public PlayerUserInfo(String desc) {
        this.desc = desc;
    }
}
