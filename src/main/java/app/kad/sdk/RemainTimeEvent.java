package app.kad.sdk;

/**
 * The session time left, in seconds (sticky).
 */
public class RemainTimeEvent {
    public final int seconds;

    public RemainTimeEvent(int seconds) {
        this.seconds = seconds;
    }
}
