/*
 * One process-wide holder for the id of the controller that is being edited.
 */
package app.kad.sdk;

/**
 * The id of the controller being edited.
 */
public class EditControllerCache {
    private static final EditControllerCache INSTANCE = new EditControllerCache();
    /**
     * The id is -1 until setControllerId is called.
     */
    private int controllerId = -1;

    public static EditControllerCache getInstance() {
        return INSTANCE;
    }

    public int getControllerId() {
        return controllerId;
    }

    public void setControllerId(int controllerId) {
        this.controllerId = controllerId;
    }
}
