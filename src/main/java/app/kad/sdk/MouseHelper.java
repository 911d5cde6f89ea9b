package app.kad.sdk;

/**
 * Turns a mouse's input into moves, buttons and scroll for a listener.
 */
public abstract class MouseHelper {
    protected MouseEventListener listener;

    public void setListener(MouseEventListener listener) {
        this.listener = listener;
    }

    public abstract void start();

    public abstract void release();
}
