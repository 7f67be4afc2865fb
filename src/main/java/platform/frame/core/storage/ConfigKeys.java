package platform.frame.core.storage;

import core.util.common.UserSession;

/**
 * Config keys that belong to the logged-in user.
 */
public class ConfigKeys {

    /**
     * Key of the user's notification setting ("-1" off, "0" silent, "1" voice, "2" vibrate).
     */
    public static String getNotificationKey() {
        return "notification_type_" + UserSession.getInstance().getUserGuid();
    }

    /**
     * Key of the user's incoming-call identification switch ("1" on).
     */
    public static String phoneServiceKey() {
        return "phone_service_" + UserSession.getInstance().getUserGuid();
    }
}
