package app.kad.sdk;

/**
 * The body of an API request.
 */
public class CollectRequest {
    public int fileId;
    public boolean isColl;
}
