package app.kad.sdk;

/**
 * The body of an API request.
 */
public class BindGameRequest {
    public int keyboard_id;
    public int keyboard_type;
    public int game_id;
    public int do_operation;
}
