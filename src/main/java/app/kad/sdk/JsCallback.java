package app.kad.sdk;

/**
 * Carries an answer back into the page that sent a bridge message.
 */
public interface JsCallback {
    void call(String data);
}
