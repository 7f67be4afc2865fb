package app.contract;

/**
 * Size of the app's caches, as shown on the system settings page.
 */
public interface CacheInfo {

    /**
     * Human-readable size, e.g. "0B" or "1.20M".
     */
    String getCacheSize();
}
