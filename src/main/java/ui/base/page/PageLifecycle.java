package ui.base.page;

/**
 * Lifecycle calls a page hands on to its presenter.
 */
public interface PageLifecycle {
    default void start() {
    }

    default void onDestroy() {
    }
}
