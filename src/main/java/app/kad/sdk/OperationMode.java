package app.kad.sdk;

/**
 * What touches on the game surface do: play, or move and scale the picture.
 */
public enum OperationMode {
    COMMOMN, ADJUST
}
