package app.kad.sdk;

/**
 * The game screen went to the background or came back.
 */
public class GameBackgroundEvent {
    private final boolean background;

    public GameBackgroundEvent(boolean background) {
        this.background = background;
    }

    public boolean isBackground() {
        return background;
    }
}
