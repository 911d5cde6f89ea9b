package app.kad.sdk;

/**
 * The outcome of a controller layout request, handed to the game screen when it failed.
 */
public class GameData extends ApiError {
    public GameData(int code, String message) {
        super(code, message);
    }
}
