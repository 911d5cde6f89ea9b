/*
 * Player states with the integer code each carries: codes 0 to 2 mark connection progress, and
 * negative codes mark failures.
 */
package app.kad.sdk;

/**
 * The stream player's states.
 */
public enum PlayerStatus {
    START(0), HANDSHAKE_SUCCESS(1), RECV_FIRST_IDR(2), UNKNOW_ERROR(-1), CONNECT_FAILED(-2), PARAM_ERROR(-3),
    NETWORK_ERROR(-4), DECODER_ERROR(-5), ICE_FAILURE(-6), UDP_FLOW_LIMIT(-7);

    public final int statusCode;

    PlayerStatus(int statusCode) {
        this.statusCode = statusCode;
    }
}
