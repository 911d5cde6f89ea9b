package app.kad.sdk;

/**
 * The presenter side of a screen.
 */
public class BasePresenter<V> {
    private V view;

    public interface ViewAction<V> {
        void run(V view);
    }

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /** Runs the action while a view is attached. */
    public void runOnView(ViewAction<V> action) {
        if (view != null) {
            action.run(view);
        }
    }
}
