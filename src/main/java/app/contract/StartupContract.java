package app.contract;

/**
 * Presenter of the main status page: init() checks the session, then loads the config.
 */
public interface StartupContract {
    void init();

    void start();
}
