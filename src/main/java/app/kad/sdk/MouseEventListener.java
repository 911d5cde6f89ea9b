/*
 * Receives a physical mouse's scroll steps, button changes and relative moves.
 */
package app.kad.sdk;

/**
 * A physical mouse's input.
 */
public interface MouseEventListener {
    void onScroll(char direct);
    void onButton(boolean isDown, byte mouseButton);
    void onMove(short deltaX, short deltaY);
}
