package app.kad.sdk;

/**
 * The controller preview's buttons.
 */
public interface ControllerActionListener {
    void use();
    void close();
    void edit();
}
