package app.kad.sdk;

/**
 * Asks the cloud side to end the session.
 */
public class CloudExitEvent {
    private boolean confirm;

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }
}
