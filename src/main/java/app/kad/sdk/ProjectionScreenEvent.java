package app.kad.sdk;

/**
 * Screen casting switched on or off.
 */
public class ProjectionScreenEvent {
    private final boolean screening;

    public ProjectionScreenEvent(boolean screening) {
        this.screening = screening;
    }

    public boolean isScreening() {
        return screening;
    }
}
