package shared.frame.ejs.miniapp.util;

/**
 * Mini apps (EPTH5). They are pages served by the platform and opened on demand through
 * MiniAppUtil, so there is nothing to install or preload on the device.
 */
public class MiniAppManager {

    /**
     * Nothing to set up: mini apps need no local runtime.
     */
    public static void initMiniApps() {
    }

    /**
     * Nothing to preload: each mini app is fetched when it is opened.
     */
    public static void loadMiniApps() {
    }
}
