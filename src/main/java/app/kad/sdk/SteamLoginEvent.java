package app.kad.sdk;

/**
 * The status of the game platform login (1003 ends the session).
 */
public class SteamLoginEvent {
    private final int status;

    public SteamLoginEvent(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
