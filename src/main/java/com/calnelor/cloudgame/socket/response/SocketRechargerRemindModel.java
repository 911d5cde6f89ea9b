package com.calnelor.cloudgame.socket.response;

/**
 * The server's reminder that the paid time runs out: task, seconds left, pay type and whether it can switch.
 */
public class SocketRechargerRemindModel {
    public Data mData;

    public static class Data {
        public String tid;
        public long remainTime;
        public int configId;
        public boolean canSwitch;
        public int payType;
    }
}
