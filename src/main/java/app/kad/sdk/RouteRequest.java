package app.kad.sdk;

/**
 * Asks the host app to open one of its pages, such as "/buy".
 */
public class RouteRequest {
    private final String path;
    private final boolean finishCurrent;

    public RouteRequest(String path) {
        this(path, true);
    }

    public RouteRequest(String path, boolean finishCurrent) {
        this.path = path;
        this.finishCurrent = finishCurrent;
    }

    public String getPath() {
        return path;
    }

    public boolean isFinishCurrent() {
        return finishCurrent;
    }
}
