package app.kad.sdk;

/**
 * The body of an API request.
 */
public class ControllerIdRequest {
    public int id;
}
