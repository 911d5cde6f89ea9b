package com.calnelor.cloudgame.socket.response;

/**
 * The server's answer to a game start.
 */
public class SocketStartGameResponse {
    public SocketStartGameIp data;

    /** The stream server: its address and base port. */
    public static class SocketStartGameIp {
        public String ip;
        public int port;
    }
}
