package app.kad.sdk;

/**
 * Clipboard text from the remote side.
 */
public interface ClipEventListener {
    void onYokaClipCopyText(String text);
    void onClipTextReceived(long startTime, String[] text);
}
