package base.frame.core.config;

import platform.frame.core.storage.ConfigKeys;

/**
 * Config keys of the message plugin.
 */
public final class AppConfigKeys {
    private AppConfigKeys() {
    }

    /** Key of the signed-in user's notification setting (the one the notification settings page writes). */
    public static String getDefaultKey() {
        return ConfigKeys.getNotificationKey();
    }
}
