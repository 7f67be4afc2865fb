package app.contract;

import core.net.ResponseCallback;

/**
 * Data of the main status page.
 */
public interface StartupModel {
    /**
     * Checks the stored session against the server.
     */
    void checkSession(ResponseCallback<Object> callback);

    /**
     * Loads and caches the app start parameters.
     */
    void loadConfig(ResponseCallback<Object> callback);
}
