package app.kad.sdk;

/**
 * Details of a player event.
 */
public class StatusDetail {
    public final String desc;

    public StatusDetail(String desc) {
        this.desc = desc;
    }
}
