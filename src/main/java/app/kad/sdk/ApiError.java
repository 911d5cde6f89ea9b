package app.kad.sdk;

/**
 * A failed API call: the server's code and message, or -1 and the network error.
 */
public class ApiError extends RequestError {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public String getMessage() {
        return getErrorMessage();
    }
}
