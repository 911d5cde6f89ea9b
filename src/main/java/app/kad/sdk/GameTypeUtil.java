package app.kad.sdk;

/**
 * Tells a cloud computer session from a single game.
 */
public final class GameTypeUtil {
    /** The game id under which the whole cloud computer is streamed. */
    public static final int CLOUD_PC_GAME_ID = 1;

    private GameTypeUtil() {
    }

    public static boolean isCloudPc(int gameId) {
        return gameId == CLOUD_PC_GAME_ID;
    }
}
