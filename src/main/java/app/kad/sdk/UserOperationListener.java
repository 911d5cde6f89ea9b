package app.kad.sdk;

/**
 * Told by the player on each idle check; count is the number of checks without user input.
 */
public interface UserOperationListener {
    void onIdleTick(long count);
}
