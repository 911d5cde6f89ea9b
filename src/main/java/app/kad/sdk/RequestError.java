/*
 * Immutable carrier for a failed request's message, set once in the constructor.
 */
package app.kad.sdk;

/**
 * A failed request and why.
 */
public class RequestError {
    private final String errorMessage;

    public RequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
