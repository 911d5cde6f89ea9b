package app.kad.sdk;

/**
 * A change of the cloud machine status (1: resolution refreshed, 2: exit).
 */
public class CloudPcStatusEvent {
    private int status;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
