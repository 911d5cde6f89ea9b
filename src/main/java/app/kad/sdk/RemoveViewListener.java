package app.kad.sdk;

/**
 * Asks to remove a key view from its layout.
 */
public interface RemoveViewListener {
    void onRemoveView();
}
