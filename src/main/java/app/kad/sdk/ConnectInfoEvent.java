package app.kad.sdk;

/**
 * Connection details changed.
 */
public class ConnectInfoEvent {
}
