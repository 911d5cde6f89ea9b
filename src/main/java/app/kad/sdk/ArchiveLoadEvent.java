package app.kad.sdk;

/**
 * The result of loading the game archive.
 */
public class ArchiveLoadEvent {
    private final boolean success;

    public ArchiveLoadEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
