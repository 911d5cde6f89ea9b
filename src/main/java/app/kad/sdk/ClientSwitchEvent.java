package app.kad.sdk;

/**
 * The session was taken over by another client.
 */
public class ClientSwitchEvent {
}
