package app.kad.sdk;

/**
 * The body of an API request.
 */
public class LikeRequest {
    public int fileId;
    public boolean isLike;
}
