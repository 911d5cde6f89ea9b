package app.kad.sdk;

/**
 * The body of an API request.
 */
public class UploadControllerRequest {
    public int fileId;
    public String name;
}
