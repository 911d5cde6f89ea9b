package app.kad.sdk;

/**
 * Kinds of statistics messages from the player.
 */
public enum StatisticsType {
    REPORT, VIDEO, NETWORK
}
