package platform.mobile.gesture.lock.util.password;

import core.config.AppConfig;

/**
 * The gesture-password switch (read by UserSession.isGesturePasswordEnabled).
 */
public class GesturePasswordUtil {

    /**
     * "1" on, "0" off.
     */
    public static void setEnabled(String enabled) {
        AppConfig.setConfigValue("gesture_password_enabled", enabled);
    }
}
