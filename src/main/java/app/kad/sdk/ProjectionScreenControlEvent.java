/*
 * Immutable message that pairs the together-play mode number with whether screen casting is on;
 * both are fixed at construction.
 */
package app.kad.sdk;

/**
 * Together-play mode and screen casting set by the host.
 */
public class ProjectionScreenControlEvent {
    private final int togetherPlayMode;
    private final boolean screening;

    public ProjectionScreenControlEvent(int togetherPlayMode, boolean screening) {
        this.togetherPlayMode = togetherPlayMode;
        this.screening = screening;
    }

    public int getTogetherPlayMode() {
        return togetherPlayMode;
    }

    public boolean isScreening() {
        return screening;
    }
}
