package app.kad.sdk;

/**
 * The controller preview\u2019s buttons.
 */
public interface ControllerActionListener {
    void use();
    void close();
    void edit();
}
