package app.kad.sdk;

/**
 * The user continues (true) or stops (false) screen casting.
 */
public class ScreenCastingEvent {
    private final boolean casting;

    public ScreenCastingEvent(boolean casting) {
        this.casting = casting;
    }

    public boolean isCasting() {
        return casting;
    }
}
