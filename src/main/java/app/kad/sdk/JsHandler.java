package app.kad.sdk;

/**
 * Handles a message that a page sends through the JavaScript bridge; the callback answers it.
 */
public interface JsHandler {
    void handle(String data, JsCallback callback);
}
